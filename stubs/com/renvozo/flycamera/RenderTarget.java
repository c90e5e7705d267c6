// Stand-in for the flycamera render target (input and output framebuffer/texture pair of the
// effect chain). GL draws nothing here: it keeps the sizes and hands out fixed ids.
package com.renvozo.flycamera;

public class RenderTarget {
    private int width;
    private int height;

    public void update(int width, int height, boolean rotationChanged) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getInputFramebuffer() {
        return 1;
    }

    public int getInputTexture() {
        return 1;
    }

    public int getOutputFramebuffer() {
        return 2;
    }

    public int getOutputTexture() {
        return 2;
    }

    public int getTextureId() {
        return getOutputTexture();
    }

    public void release() {
        width = 0;
        height = 0;
    }
}
