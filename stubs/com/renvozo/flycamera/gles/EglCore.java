// Stand-in for the flycamera EGL layer (EGL display/context holder). No EGL here: building and
// releasing only record the state.
package com.renvozo.flycamera.gles;

public class EglCore {
    private final EglSurface sharedSurface;
    private boolean released;

    EglCore(EglSurface sharedSurface) {
        this.sharedSurface = sharedSurface;
    }

    public EglSurface getSharedSurface() {
        return sharedSurface;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }

    public static class EglCoreBuilder {
        private EglSurface eglSurface;

        public EglCoreBuilder setEglSurface(EglSurface eglSurface) {
            this.eglSurface = eglSurface;
            return this;
        }

        public EglCore build() {
            return new EglCore(eglSurface);
        }
    }
}
