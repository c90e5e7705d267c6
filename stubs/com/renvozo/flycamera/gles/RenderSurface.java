// Stand-in for the flycamera EGL layer: a surface a frame producer renders into.
package com.renvozo.flycamera.gles;

public interface RenderSurface {
    boolean makeCurrent();

    void release();
}
