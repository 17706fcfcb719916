/*
 * A Scroller whose startScroll stretches or shrinks each requested scroll duration by a settable
 * factor, leaving flings and everything else to the base class.
 */
package com.evsario.ui.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class ScrollerCustomDuration extends Scroller {

    /**
     * The default of 1 keeps durations unchanged; values above 1 slow scrolls and values below 1
     * speed them up.
     */
    private double mScrollFactor = 1;

    public ScrollerCustomDuration(Context context) {
        super(context);
    }

    public ScrollerCustomDuration(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }

    @SuppressLint("NewApi")
    public ScrollerCustomDuration(Context context, Interpolator interpolator,
                                  boolean flywheel) {
        super(context, interpolator, flywheel);
    }

    /**
     * Set the factor by which the duration will change
     */
    public void setScrollDurationFactor(double scrollFactor) {
        mScrollFactor = scrollFactor;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // With factor 2, 250 ms becomes 500 ms; the cast truncates, so 0.5 on 333 ms gives 166.
        super.startScroll(startX, startY, dx, dy, (int) (duration * mScrollFactor));
    }

}
