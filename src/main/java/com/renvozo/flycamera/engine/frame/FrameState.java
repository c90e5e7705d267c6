/*
 * Holds one frame's flip, mirror and rotation values plus two FrameData.CaptureCallback
 * references; reset returns them to false, 0 and null, and copyFrom copies the references, so both
 * objects then share the same callbacks.
 */
package com.renvozo.flycamera.engine.frame;

import android.support.annotation.NonNull;

import com.renvozo.flycamera.FrameData;

public class FrameState {
    public boolean flipped;

    public boolean mirrored;

    public int rotation;

    public FrameData.CaptureCallback cropRect;

    public FrameData.CaptureCallback outputRect;

    public void reset() {
        cropRect = null;
        outputRect = null;
        rotation = 0;
        mirrored = false;
        flipped = false;
    }

    public void copyFrom(@NonNull FrameState other) {
        cropRect = other.cropRect;
        outputRect = other.outputRect;
        rotation = other.rotation;
        mirrored = other.mirrored;
        flipped = other.flipped;
    }
}
