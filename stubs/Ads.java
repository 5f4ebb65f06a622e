/*
 * Stand-in for the ad service, which is not rebuilt here: it shows no ad and logs that one was
 * asked for.
 */
package stubs;

import android.util.Log;

public class Ads {
    public static void show() {
        Log.i("Ads", "an ad was asked for; the stand-in shows none");
    }
}
