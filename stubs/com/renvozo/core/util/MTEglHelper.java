// Stand-in for the core EGL helper (creates a pbuffer EGL context current on the calling thread).
// No EGL here: it records the requested size and whether a context is "current".
package com.renvozo.core.util;

public class MTEglHelper {
    private int width;
    private int height;
    private boolean created;

    public boolean createGLContext(int width, int height) {
        this.width = width;
        this.height = height;
        created = true;
        return true;
    }

    public void releaseGLContext() {
        created = false;
    }

    public boolean isCreated() {
        return created;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
