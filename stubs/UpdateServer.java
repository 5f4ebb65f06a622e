/*
 * Stand-in for the maker's update server, which can't be had here. It publishes one release, a
 * version and its download url, or none, and answers a POST holding tag=requestUpdates with
 * {"newupdates": true, "version", "url"} or {"newupdates": false}.
 * Alone: java -cp target/classes stubs.UpdateServer PORT [VERSION URL]
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Scanner;

public class UpdateServer {

    private final HttpServer server;
    private final String version, url;
    public volatile int requests;

    public UpdateServer(int port, String version, String url) throws IOException {
        this.version = version;
        this.url = url;
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/update", this::answer);
        server.start();
    }

    private void answer(HttpExchange exchange) throws IOException {
        requests++;
        Scanner in = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
        String body = in.hasNext() ? in.next() : "";
        boolean asked = Arrays.asList(body.split("&")).contains("tag=requestUpdates");
        String json = version == null ? "{\"newupdates\":false}" : "{\"newupdates\":true,\"version\":\""
                + version + "\",\"url\":\"" + url + "\"}";
        byte[] out = (asked ? json : "{\"error\":\"no tag\"}").getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(asked ? 200 : 400, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** The address to post to. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort() + "/update";
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        UpdateServer s = new UpdateServer(Integer.parseInt(args[0]), args.length > 2 ? args[1] : null,
                args.length > 2 ? args[2] : null);
        System.out.println("update stand-in at " + s.url());
    }
}
