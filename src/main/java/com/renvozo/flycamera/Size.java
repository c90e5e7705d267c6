/*
 * A mutable pixel width and height; toString gives, for example, 640x480 for width 640 and height
 * 480.
 */
package com.renvozo.flycamera;

/**
 * A width and height in pixels.
 */
public class Size {
    public int width;
    public int height;

    public Size() {
    }

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
