/*
 * Stores a rotation, 0 by default, and a Size, null by default, by plain assignment; the Size
 * object is kept by reference, not copied.
 */
package com.renvozo.flycamera.engine.frame;

import com.renvozo.flycamera.Size;

public class OrientationState {
    private int rotation = 0;
    private Size size = null;

    public Size getSize() {
        return size;
    }

    public void setRotation(int orientation) {
        this.rotation = orientation;
    }

    public void setSize(Size sizeChange) {
        this.size = sizeChange;
    }

    public int getRotation() {
        return rotation;
    }

}
