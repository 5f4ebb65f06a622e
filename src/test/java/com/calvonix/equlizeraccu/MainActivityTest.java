/*
 * Robolectric tests of the equalizer screen. Each test reaches MainActivity the way a real launch
 * would: through OpenActivity, with today's launch already recorded so that no update request is
 * made. The tests then check the bars and refresh icon, what a refresh tap resets, and the error
 * popup that appears when the band reset fails.
 */
package com.calvonix.equlizeraccu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Opens MainActivity from the intent that OpenActivity sends on a second launch of the day. */
    private static MainActivity open() {
        // A value of 1 under "1" plus today's date makes OpenActivity treat this as a repeat
        // launch and start MainActivity at once, as secondLaunchOfTheDayMakesNoRequest checks.
        OpenActivityTest.updates().edit().putInt("1" + OpenActivityTest.today(), 1).commit();
        Intent main = shadowOf(OpenActivityTest.launch()).getNextStartedActivity();
        return Robolectric.buildActivity(MainActivity.class, main).setup().get();
    }

    private static PopupWindow latestPopup() {
        // Null when no popup has been shown during the test, which
        // refreshResetsBandsBarsAndEffects relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void opensWithFiveBarsAndTheRefreshIcon() {
        MainActivity m = open();
        // The layout is expected to hold exactly five Bar children directly under R.id.main.
        assertEquals(5, m.EQBars.size());
        View icon = m.findViewById(R.id.refresh);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        assertTrue(icon.getAnimation() instanceof RotateAnimation);
    }

    /**
     * Moves bands, bars and effects away from their defaults, taps the refresh icon and runs the
     * spin's first frame; the bars and effects are reset whether or not the bands could be.
     */
    private static MainActivity tapRefresh(boolean bandsThrow) {
        MainActivity m = open();
        for (short band = 0; band < 5; band++) {
            // Every band is set to 300 mB, so a reset to 0 can be seen afterwards.
            m.equalizer.setBandLevel(band, (short) 300);
        }
        for (Bar bar : m.EQBars) {
            bar.setProgress(90);
        }
        m.virtualizer.setEnabled(true);
        m.bassBoost.setEnabled(true);
        if (bandsThrow) {
            // Releasing the equalizer is how the bandsThrow case makes the refresh's band reset
            // fail.
            m.equalizer.release();
        }
        m.findViewById(R.id.refresh).performClick();
        // launch paused the choreographer, so the reset only happens once the clock is moved on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        for (Bar bar : m.EQBars) {
            assertEquals(bar.getMax() / 2, bar.getProgress());
        }
        assertFalse(m.virtualizer.getEnabled());
        assertFalse(m.bassBoost.getEnabled());
        // Ads only writes a log line, so an entry under its tag is how the test sees that an ad
        // was asked for.
        assertFalse(ShadowLog.getLogsForTag("Ads").isEmpty());
        return m;
    }

    @Test
    public void refreshResetsBandsBarsAndEffects() {
        MainActivity m = tapRefresh(false);
        for (short band = 0; band < 5; band++) {
            assertEquals(0, m.equalizer.getBandLevel(band));
        }
        // With the bands reset successfully, no error popup may appear.
        assertNull(latestPopup());
    }

    @Test
    public void failedBandResetShowsTheDialog() {
        MainActivity m = tapRefresh(true);
        assertTrue(latestPopup().isShowing());
        assertEquals(m.getString(R.string.eq_error),
                ((TextView) latestPopup().getContentView()).getText().toString());
    }
}
