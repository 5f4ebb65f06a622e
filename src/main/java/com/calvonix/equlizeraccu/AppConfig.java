package com.calvonix.equlizeraccu;

/**
 * Settings of the app. URL is the update server's address; it points at this machine, and the
 * start and the tests set it to the update stand-in's address.
 */
public class AppConfig {
    /**
     * Not final, because tests and Start overwrite it before each launch.
     */
    public static String URL = "http://localhost:8080/update";
}
