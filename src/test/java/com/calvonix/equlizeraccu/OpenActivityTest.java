/*
 * Robolectric tests of the splash screen's update check against a local UpdateServer. Each test
 * points AppConfig.URL at a fresh server, launches from the launcher intent, and drives the main
 * looper in steps while Volley's network thread answers. It then checks where the app went: to
 * MainActivity when up to date, on an error or on a repeat launch the same day, or to the update
 * panel when a newer release is published. The "updates" preferences, keyed by "1" plus the date,
 * record that today's check ran.
 */
package com.calvonix.equlizeraccu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.*;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;

import stubs.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {

    private UpdateServer server;

    @After
    public void stopServer() {
        // Runs after every test, and each test calls serve first, so server is set here.
        server.stop();
    }

    /** Starts the update stand-in publishing that release and points the app at it. */
    private void serve(String version, String url) throws Exception {
        // Port 0 lets the system pick a free port, and url() reports the port it chose.
        server = new UpdateServer(0, version, url);
        AppConfig.URL = server.url();
    }

    /** Launches the app from its launcher intent, with frames run only as the clock advances. */
    static OpenActivity launch() {
        ShadowChoreographer.setPaused(true);
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(OpenActivity.class, launcher).setup().get();
    }

    /**
     * Runs the main looper while Volley's thread answers, until done holds or 20 s of app time
     * have passed; returns the texts that centeredUpText showed meanwhile.
     */
    static Set<String> advance(Activity a, BooleanSupplier done) throws InterruptedException {
        TextView up = (TextView) a.findViewById(R.id.centeredUpText);
        Set<String> texts = new HashSet<>();
        // Each step sleeps 10 ms of real time so Volley's thread, which runs on the real clock,
        // can deliver its reply, then moves the looper 100 ms. Texts are sampled before each step,
        // so the text left after the last step is not in the set.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            texts.add(up.getText().toString());
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return texts;
    }

    static SharedPreferences updates() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("updates", Context.MODE_PRIVATE);
    }

    static String today() {
        // The pattern dd-MMM-yyyy gives the day, the short month name in the default locale and
        // the full year; it must produce the same key that OpenActivity writes, or the preference
        // checks fail.
        return new SimpleDateFormat("dd-MMM-yyyy").format(new Date());
    }

    private static void assertWentToMain(Activity a) {
        // Leaving for MainActivity must both finish the splash and start MainActivity; either one
        // alone fails this check.
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void upToDateSplashCyclesThenOpensMainActivity() throws Exception {
        serve("1.0", "http://localhost/equalizer.apk");
        OpenActivity a = launch();
        Set<String> texts = advance(a, a::isFinishing);
        // The splash is expected to show exactly these two texts before it leaves.
        assertEquals(new HashSet<>(Arrays.asList("Loading...", "Please Wait ...")), texts);
        assertWentToMain(a);
        // One request on the first launch of the day, after which the day's key holds 1.
        assertEquals(1, server.requests);
        assertEquals(1, updates().getInt("1" + today(), 0));
    }

    @Test
    public void newerVersionShowsUpdatePanel() throws Exception {
        serve("2.0", "http://localhost/equalizer-2.0.apk");
        OpenActivity a = launch();
        View hid = a.findViewById(R.id.hidder);
        // The first call waits for the fade to start and the second for it to end; the second
        // lambda would throw on a null animation if it ran first.
        advance(a, () -> hid.getAnimation() != null);
        advance(a, () -> hid.getAnimation().hasEnded());
        Animation fade = hid.getAnimation();
        // fillAfter keeps the faded-out state after the animation ends.
        assertTrue(fade.hasEnded() && fade.getFillAfter());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.centeredUpText).getVisibility());
        assertFalse(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());

        a.findViewById(R.id.getIt).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // getIt hands the published release's url to a viewer through ACTION_VIEW.
        assertEquals("http://localhost/equalizer-2.0.apk", open.getDataString());
    }

    @Test
    public void secondLaunchOfTheDayMakesNoRequest() throws Exception {
        serve(null, null);
        updates().edit().putInt("1" + today(), 1).commit();
        OpenActivity a = launch();
        assertWentToMain(a);
        // Gives any stray request real time to reach the server before the count is read, since
        // Volley's thread does not follow the paused clock.
        Thread.sleep(300);
        assertEquals(0, server.requests);
    }

    @Test
    public void unreachableServerGoesToMainActivity() throws Exception {
        serve(null, null);
        // With the port closed, the request fails to connect.
        server.stop();
        OpenActivity a = launch();
        advance(a, a::isFinishing);
        assertWentToMain(a);
    }

    @Test
    public void invalidReplyStillOpensMainActivity() throws Exception {
        serve("2.0\"", null); // the quote leaves the reply invalid JSON
        OpenActivity a = launch();
        advance(a, a::isFinishing);
        assertWentToMain(a);
    }

    @Test
    public void errorStatusToastsThenOpensMainActivity() throws Exception {
        serve(null, null);
        // No context serves /missing, so HttpServer answers 404, which the test expects the app to
        // report with the toast "connection timed out".
        AppConfig.URL = AppConfig.URL.replace("/update", "/missing");
        OpenActivity a = launch();
        advance(a, a::isFinishing);
        assertEquals("connection timed out", ShadowToast.getTextOfLatestToast());
        assertWentToMain(a);
    }
}
