package com.renvozo.flycamera;

/**
 * A processed camera frame handed from a frame producer to the render engine.
 */
public class CameraFrame {
    /** Rotation of the frame in degrees. */
    public int rotation;
    /** Caller data handed back with a capture result. */
    public Object userData;
}
