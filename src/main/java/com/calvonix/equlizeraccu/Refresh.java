/*
 * Resets the audio effects when the refresh image is tapped. The equalizer bands go to 0
 * millibels, each Bar returns to its default position, and the virtualizer and bass boost are
 * disabled. A tap spins the image once over one second; the reset and MainActivity.showAds run
 * when that spin starts. Taps do nothing until setClickable has been called.
 */
package com.calvonix.equlizeraccu;

import android.content.Context;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import java.util.ArrayList;

public class Refresh
{
    private ArrayList<Bar> EQBars;
    private Equalizer equalizer;
    private BassBoost bassBoost;
    private Virtualizer virtualizer;
    private ImageView refresh;
    private Dialog dialog;


    public Refresh(Context context, Equalizer equalizer,
                   ImageView refresh, ArrayList<Bar> EQBars, Virtualizer virtualizer, BassBoost bassBoost)
    {
        this.equalizer = equalizer;
        this.refresh = refresh;
        this.EQBars = EQBars;
        this.virtualizer = virtualizer;
        this.bassBoost = bassBoost;
        dialog = new Dialog(context, MainActivity.getMainLayout());
    }

    public void setClickable()
    {
        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // startAnimation only schedules the spin for the next drawing pass, so this
                // listener, attached after refreshRotateAnimation returns, still receives
                // onAnimationStart.
                refreshRotateAnimation().setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        restart();
                        MainActivity.showAds();

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }
                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        });
    }

    public void restart()
    {
        try{
            // Every band is reset to 0 millibels. On a device with fewer than five bands,
            // setBandLevel throws and the dialog is shown. The bars and effects are reset anyway.
            equalizer.setBandLevel((short) 0, (short) 0);
            equalizer.setBandLevel((short) 1, (short) 0);
            equalizer.setBandLevel((short) 2, (short) 0);
            equalizer.setBandLevel((short) 3, (short) 0);
            equalizer.setBandLevel((short) 4, (short) 0);
            // This loop resets bands past the fifth, if the device has them; with exactly five
            // bands its body never runs.
            for (short band = 5; band < equalizer.getNumberOfBands(); band++)
                equalizer.setBandLevel(band, (short) 0);
        }
        catch (Exception e)
        {
            dialog.showDialog();
        }

        for(Bar bar : EQBars)
        {
            bar.setDefaultEQPosition();
        }

        virtualizer.setEnabled(false);
        bassBoost.setEnabled(false);
    }

    public RotateAnimation refreshRotateAnimation()
    {
        // The pivot is the view's centre in pixels. The view is laid out by the time a tap
        // arrives, so getWidth and getHeight are not zero here.
        RotateAnimation animation = new RotateAnimation(0, 360,
                refresh.getWidth()/2, refresh.getHeight()/2);
        animation.setRepeatCount(0);
        animation.setDuration(1000);
        refresh.startAnimation(animation);

        return animation;
    }
}
