/*
 * Turns an integer code into a new TimeInterpolator through one switch, so the expand and collapse
 * animations can take their easing from a stored number. Each call builds a fresh instance, and
 * nothing is cached or shared between callers. Codes 0 to 10 each name one interpolator; any other
 * value, negatives included, gives the linear one.
 */
package com.dralatia.expandviews;

import android.animation.TimeInterpolator;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;

/**
 * Interpolators for the expand and collapse animations.
 */
public class Utils {

    /**
     * Codes run 0 to 10 without gaps; the constants are private, so callers outside the class pass
     * the bare number.
     */
    private static final int ACCELERATE_DECELERATE_INTERPOLATOR = 0;
    private static final int ACCELERATE_INTERPOLATOR = 1;
    private static final int ANTICIPATE_INTERPOLATOR = 2;
    private static final int ANTICIPATE_OVERSHOOT_INTERPOLATOR = 3;
    private static final int BOUNCE_INTERPOLATOR = 4;
    private static final int DECELERATE_INTERPOLATOR = 5;
    private static final int FAST_OUT_LINEAR_IN_INTERPOLATOR = 6;
    private static final int FAST_OUT_SLOW_IN_INTERPOLATOR = 7;
    private static final int LINEAR_INTERPOLATOR = 8;
    private static final int LINEAR_OUT_SLOW_IN_INTERPOLATOR = 9;
    private static final int OVERSHOOT_INTERPOLATOR = 10;

    /**
     * Maps one of the constants above to its interpolator. Any other value gives a linear one.
     */
    public static TimeInterpolator createInterpolator(int interpolatorType) {
        switch (interpolatorType) {
            case ACCELERATE_DECELERATE_INTERPOLATOR:
                // No-argument constructors, so each interpolator uses its own class's default
                // factor or tension.
                return new AccelerateDecelerateInterpolator();
            case ACCELERATE_INTERPOLATOR:
                return new AccelerateInterpolator();
            case ANTICIPATE_INTERPOLATOR:
                return new AnticipateInterpolator();
            case ANTICIPATE_OVERSHOOT_INTERPOLATOR:
                return new AnticipateOvershootInterpolator();
            case BOUNCE_INTERPOLATOR:
                return new BounceInterpolator();
            case DECELERATE_INTERPOLATOR:
                return new DecelerateInterpolator();
            case FAST_OUT_LINEAR_IN_INTERPOLATOR:
                // These three come from the support library rather than the framework's animation
                // package.
                return new FastOutLinearInInterpolator();
            case FAST_OUT_SLOW_IN_INTERPOLATOR:
                return new FastOutSlowInInterpolator();
            case LINEAR_OUT_SLOW_IN_INTERPOLATOR:
                return new LinearOutSlowInInterpolator();
            case OVERSHOOT_INTERPOLATOR:
                return new OvershootInterpolator();
            // Code 8 shares the default branch, so for example 8 and 42 both give a
            // LinearInterpolator.
            case LINEAR_INTERPOLATOR:
            default:
                return new LinearInterpolator();
        }
    }
}
