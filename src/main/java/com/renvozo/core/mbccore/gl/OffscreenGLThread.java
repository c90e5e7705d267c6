/*
 * Runs GL work on a dedicated handler thread whose EGL context is bound to an offscreen surface,
 * sized 1280x720 unless the caller gives a size. A task posted from the constructor creates the
 * surface and makes it current. release posts the teardown before quitting the thread.
 */
package com.renvozo.core.mbccore.gl;

import android.opengl.EGLContext;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class OffscreenGLThread extends GLThread {
    private static final int WIDTH = 1280;
    private static final int HEIGHT = 720;
    /**
     * Created and released only inside tasks posted to the GL handler, so it is touched on the GL
     * thread alone.
     */
    private EglOffscreenSurface mOffscreenSurface;

    public OffscreenGLThread(@NonNull String name, int priority) {
        this(name, priority, null);
    }

    public OffscreenGLThread(@NonNull String name, @NonNull EGLContext context) {
        this(name, 3, context);
    }

    public OffscreenGLThread(@NonNull String name, int priority, @Nullable EGLContext context) {
        this(name, priority, context, WIDTH, HEIGHT);
    }

    public OffscreenGLThread(@NonNull String name, int priority, @Nullable EGLContext context, final int surfaceWidth, final int surfaceHeight) {
        super(name, priority, context);
        // Posted rather than run inline so the surface is created and made current on the GL
        // thread itself; tasks posted afterwards queue behind it and find the context bound.
        mGlHandler.post(new Runnable() {
            @Override
            public void run() {
                mOffscreenSurface = new EglOffscreenSurface(mEglCore, surfaceWidth, surfaceHeight);
                mOffscreenSurface.makeCurrent();
            }
        });
    }

    @Override
    public void release() {
        synchronized (mGLLock) {
            mGlHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mOffscreenSurface != null) {
                        mOffscreenSurface.release();
                        mOffscreenSurface = null;
                    }
                    if (mEglCore != null) {
                        mEglCore.release();
                        mEglCore = null;
                    }
                }
            });
            mHasReleased = true;
            // quitSafely lets tasks already in the queue, including the teardown posted above, run
            // before the looper stops.
            mGlHandlerThread.quitSafely();
        }
    }
}
