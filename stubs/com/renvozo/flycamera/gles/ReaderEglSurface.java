// Stand-in for the flycamera EGL layer: a window EGL surface over a Surface/SurfaceHolder/
// SurfaceTexture. No EGL here: it keeps the native window object and counts swaps.
package com.renvozo.flycamera.gles;

public class ReaderEglSurface implements RenderSurface {
    private final EglCore eglCore;
    private Object window;
    private final boolean releaseWindow;
    private long presentationTime;
    private int swapCount;

    public ReaderEglSurface(EglCore eglCore, Object window, boolean releaseWindow) {
        this.eglCore = eglCore;
        this.window = window;
        this.releaseWindow = releaseWindow;
    }

    @Override
    public boolean makeCurrent() {
        return window != null && eglCore != null && !eglCore.isReleased();
    }

    public boolean swapBuffers() {
        swapCount++;
        return window != null;
    }

    public void setPresentationTime(long nsecs) {
        presentationTime = nsecs;
    }

    public long getPresentationTime() {
        return presentationTime;
    }

    public int getSwapCount() {
        return swapCount;
    }

    public void releaseSurface() {
        window = null;
    }

    @Override
    public void release() {
        window = null;
    }
}
