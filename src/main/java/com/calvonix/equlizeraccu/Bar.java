package com.calvonix.equlizeraccu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * The bar of one equalizer band; its middle stands for 0 mB.
 */
public class Bar extends SeekBar {

    public Bar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefaultEQPosition() {
        // Integer division: a max of 100 gives 50, and an odd max of 101 also gives 50.
        setProgress(getMax() / 2);
    }
}
