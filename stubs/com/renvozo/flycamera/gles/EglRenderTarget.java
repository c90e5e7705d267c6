// Stand-in for the flycamera EGL layer: an offscreen (pbuffer) EGL surface of a given size.
// No EGL here: making it current always succeeds.
package com.renvozo.flycamera.gles;

public class EglRenderTarget implements RenderSurface {
    private final EglCore eglCore;
    private final int width;
    private final int height;

    public EglRenderTarget(EglCore eglCore, int width, int height) {
        this.eglCore = eglCore;
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public boolean makeCurrent() {
        return eglCore != null && !eglCore.isReleased();
    }

    @Override
    public void release() {
    }
}
