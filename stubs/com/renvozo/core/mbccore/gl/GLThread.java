// Stand-in for the mbccore GL thread (a HandlerThread owning an EGL context, optionally shared with
// another context). No EGL here: the thread and its handler are real, the EGL core is the flycamera
// EGL stand-in.
package com.renvozo.core.mbccore.gl;

import android.opengl.EGLContext;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.flycamera.gles.EglCore;

import java.util.concurrent.CountDownLatch;

public class GLThread {
    protected final Object mGLLock = new Object();
    protected HandlerThread mGlHandlerThread;
    protected Handler mGlHandler;
    protected EglCore mEglCore;
    protected boolean mHasReleased;

    public GLThread(@NonNull String name, int priority, @Nullable EGLContext sharedContext) {
        mGlHandlerThread = new HandlerThread(name, priority);
        mGlHandlerThread.start();
        mGlHandler = new Handler(mGlHandlerThread.getLooper());
        mEglCore = new EglCore.EglCoreBuilder().build();
    }

    /**
     * Runs the task on the GL thread and returns once it has run (at once if already released).
     */
    public void runSync(final Runnable runnable) {
        final CountDownLatch latch = new CountDownLatch(1);
        synchronized (mGLLock) {
            if (mHasReleased) {
                return;
            }
            mGlHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        latch.countDown();
                    }
                }
            });
        }
        try {
            latch.await();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public void release() {
        synchronized (mGLLock) {
            mGlHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mEglCore != null) {
                        mEglCore.release();
                        mEglCore = null;
                    }
                }
            });
            mHasReleased = true;
            mGlHandlerThread.quitSafely();
        }
    }
}
