/*
 * Inflates the main layout, collects its Bar children in layout order, attaches an Equalizer, a
 * BassBoost and a Virtualizer, and hands them all, with the refresh icon, to Refresh. The tests
 * expect a tap on that icon to reset the bands, bars and effects. The layout is also kept in a
 * static field so code outside the activity can reach it.
 */
package com.calvonix.equlizeraccu;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import stubs.Ads;

/**
 * The equalizer screen: five band bars and the refresh icon, over the global output mix.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so it holds the layout of the most recently created MainActivity and stays null
     * until the first onCreate.
     */
    private static ViewGroup mainLayout;

    Equalizer equalizer;
    BassBoost bassBoost;
    Virtualizer virtualizer;
    ArrayList<Bar> EQBars = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mainLayout = (ViewGroup) findViewById(R.id.main);

        // Only direct children are scanned, and the list keeps their layout order; Start prints
        // bar i next to band i.
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            if (mainLayout.getChildAt(i) instanceof Bar) {
                EQBars.add((Bar) mainLayout.getChildAt(i));
            }
        }

        equalizer = new Equalizer(0, 0);
        bassBoost = new BassBoost(0, 0);
        virtualizer = new Virtualizer(0, 0);

        new Refresh(this, equalizer, (ImageView) findViewById(R.id.refresh), EQBars,
                virtualizer, bassBoost).setClickable();
    }

    public static ViewGroup getMainLayout() {
        return mainLayout;
    }

    public static void showAds() {
        Ads.show();
    }
}
