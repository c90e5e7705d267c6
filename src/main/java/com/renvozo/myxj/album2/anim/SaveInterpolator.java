package com.renvozo.myxj.album2.anim;

import android.animation.TimeInterpolator;

/**
 * Alpha of the "saved" tip: fades in over the first 15%, holds, fades out over the last 15%.
 */
public class SaveInterpolator implements TimeInterpolator {
    private static final float EDGE = 0.15f;

    @Override
    public float getInterpolation(float input) {
        if (input < EDGE) {
            return input / EDGE;
        }
        if (input > 1f - EDGE) {
            return (1f - input) / EDGE;
        }
        return 1f;
    }
}
