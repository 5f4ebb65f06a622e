/*
 * Runs the whole app once under Robolectric and prints what a user would see. The splash is driven
 * until it either leaves or starts fading in the update panel, and the run then follows whichever
 * path was taken: it taps getIt and prints the url that opens, or it opens MainActivity, taps
 * refresh and prints each bar's position next to its band level.
 */
package com.calvonix.equlizeraccu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.UpdateServer;

/**
 * The app's start, with Robolectric as its host: the update stand-in publishes -Drelease (by
 * default the app's own version) with -Durl, the app starts from its launcher, and what its
 * screens show is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void run() throws Exception {
        // The version is read from the package manager, so the default release matches whatever
        // versionName the build declares.
        String own = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("com.calvonix.equlizeraccu", 0).versionName;
        UpdateServer server = new UpdateServer(0, System.getProperty("release", own),
                System.getProperty("url", "http://localhost/equalizer.apk"));
        AppConfig.URL = server.url();
        OpenActivity a = OpenActivityTest.launch();
        // advance stops as soon as the splash finishes or the panel's fade starts, whichever comes
        // first, and returns every splash text it saw along the way.
        System.out.println("Splash: " + text(a, R.id.centeredText) + " " + OpenActivityTest.advance(a,
                () -> a.isFinishing() || a.findViewById(R.id.hidder).getAnimation() != null)
                + " " + text(a, R.id.bottomTxt));
        Intent next = shadowOf(a).getNextStartedActivity();
        // No started activity means the splash stayed on screen, which here means the update panel
        // is showing.
        if (next == null) {
            a.findViewById(R.id.getIt).performClick();
            System.out.println(a.getString(R.string.new_version) + "; [" + text(a, R.id.getIt)
                    + "] opens " + shadowOf(a).getNextStartedActivity().getDataString());
        } else {
            MainActivity m = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            m.findViewById(R.id.refresh).performClick();
            // Moving the paused looper 50 ms runs the spin's first frame, when the reset takes
            // place.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            System.out.println("MainActivity, after a tap on refresh:");
            // Bar i is printed next to band i, so the list order taken from the layout decides the
            // pairing; the short index matches the parameter type of getBandLevel.
            for (short band = 0; band < m.EQBars.size(); band++) {
                Bar bar = m.EQBars.get(band);
                System.out.println("band " + band + ": bar " + bar.getProgress() + "/" + bar.getMax()
                        + ", " + m.equalizer.getBandLevel(band) + " mB");
            }
        }
        server.stop();
    }
}
