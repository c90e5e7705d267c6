package com.renvozo.widget.layeredimageview;

/**
 * The gesture a layer is attached to, detached from or updated with.
 */
public class GestureState {
    public int action;
    public int mode;
}
