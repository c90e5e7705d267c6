/*
 * A mutable GL viewport rectangle: copyFrom takes another viewport's four values, and apply passes
 * them to glViewport on the current GL context.
 */
package com.renvozo.flycamera;

import android.opengl.GLES20;

/**
 * A GL viewport rectangle.
 */
public class Viewport {
    public int x;
    public int y;
    public int width;
    public int height;

    public void copyFrom(Viewport other) {
        x = other.x;
        y = other.y;
        width = other.width;
        height = other.height;
    }

    public void apply() {
        GLES20.glViewport(x, y, width, height);
    }
}
