/*
 * Runs GL work on a dedicated HandlerThread that owns its own EGL context, built from the given
 * EglSurface with a 1x1 render target. The constructor blocks until that thread has tried to make
 * the context current. After that, postRunnable runs tasks on the loader thread, or hands them to
 * the render handler when the context never became current. release tears the context down on the
 * loader thread and stops the thread, after which posting only logs an error.
 */
package com.renvozo.flycamera.engine;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;

import com.renvozo.flycamera.gles.EglCore;
import com.renvozo.flycamera.gles.EglRenderTarget;
import com.renvozo.flycamera.gles.EglSurface;
import com.renvozo.flycamera.log.Logger2;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class GLResourceLoader {
    private static final String TAG = "GLResourceLoadThread";
    /**
     * Read into a local before each use because release nulls it; once it is null, postRunnable
     * and release only log and return.
     */
    private volatile Handler handler;
    private Handler renderHandler;
    private HandlerThread handlerThread;
    private EglCore eglCore;
    private EglRenderTarget eglSurface;
    /**
     * True only when makeCurrent succeeded on the loader thread; postRunnable reads it to choose
     * which thread runs a task.
     */
    private boolean contextReady;
    /**
     * Two parties, the constructing thread and the loader thread, so the constructor cannot return
     * before context creation has finished or failed.
     */
    private final CyclicBarrier contextBarrier = new CyclicBarrier(2);

    public GLResourceLoader(EglSurface surface, Handler renderhandler) {
        Logger2.debug(TAG, "[Lifecycle] new GLThread");
        handlerThread = new HandlerThread(TAG);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        this.renderHandler = renderhandler;
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "[Lifecycle] create context");
                try {
                    eglCore = new EglCore.EglCoreBuilder()
                            .setEglSurface(surface)
                            .build();
                    Logger2.warn(TAG, "[EGLLifecycle] EglCore build:" + eglCore);

                    eglSurface = new EglRenderTarget(eglCore, 1, 1);
                    Logger2.warn(TAG, "[EGLLifecycle] Surface mEGLSurface create:" + eglSurface);
                    contextReady = eglSurface.makeCurrent();
                    Logger2.debug(TAG, "create context end");
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger2.error(TAG, "create context error!");
                } finally {
                    // Awaited in finally so the constructor is released even when building the
                    // context throws; contextReady then stays false.
                    try {
                        contextBarrier.await();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger2.error(TAG, "create context await error!  InterruptedException");
                    } catch (BrokenBarrierException e) {
                        e.printStackTrace();
                        Logger2.error(TAG, "create context await error!  BrokenBarrierException");
                    }
                }
            }
        });
        long startWaitTime = System.currentTimeMillis();
        Logger2.debug(TAG, "start waiting create gl resource thread:" + startWaitTime);
        try {
            // Blocks the caller until the loader thread reaches its own await; an interrupt or
            // broken barrier is only logged, and the constructor returns anyway.
            contextBarrier.await();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger2.debug(TAG, "waitting shared context created InterruptedException");
        } catch (BrokenBarrierException e) {
            e.printStackTrace();
            Logger2.debug(TAG, "waitting shared context created BrokenBarrierException");
        } finally {
            Logger2.debug(TAG, "[Lifecycle] waitting shared context created " + (System.currentTimeMillis() - startWaitTime));
        }
    }

    /**
     * Posts a runnable to the loader thread that releases its EGL resources,
     * and then quits the HandlerThread to finish the thread's execution.
     */
    public void release() {
        Logger2.debug(TAG, "[Lifecycle] release");
        Handler currentHandler = handler;
        if (currentHandler == null) {
            Logger2.error(TAG, "release error! mHandler is null");
            return;
        }
        currentHandler.post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "[Lifecycle] destroy context");
                // Makes the surface current before releasing it, and releases the surface before
                // the core it was made from.
                if (eglSurface != null || eglCore != null) {
                    if (eglSurface != null) {
                        eglSurface.makeCurrent();
                        eglSurface.release();
                        eglSurface = null;
                    }
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                    contextReady = false;
                }
                Logger2.debug(TAG, "[Lifecycle] release success");
                // Below API 18 there is no quitSafely, and quit discards queued messages, so the
                // thread is quit from inside this teardown runnable instead.
                if (Build.VERSION.SDK_INT < 18) {
                    handlerThread.quit();
                    handlerThread = null;
                    handler = null;
                }

            }
        });

        // quitSafely lets messages already due, including the teardown just posted, run before the
        // looper exits; nulling handler at once makes later posts fail fast.
        if (Build.VERSION.SDK_INT >= 18) {
            handlerThread.quitSafely();
            handlerThread = null;
            handler = null;
        }
    }


    public void postRunnable(Runnable task) {
        postRunnable(task, false);
    }

    /**
     * @param task       A runnable to post to the loader thread
     * @param clearQueue True if pending callbacks and messages whose token is the task should be removed
     *                   before posting this runnable, false if other items should be kept.
     */
    public void postRunnable(final Runnable task, boolean clearQueue) {
        Logger2.debug(TAG, "postRunnable:" + task);
        Handler currentHandler = handler;
        if (currentHandler == null) {
            Logger2.error(TAG, "postRunnable error! mHandler is null");
            return;
        }
        // The task itself is the token of its wrapper, so this drops earlier wrappers for the same
        // task that have not yet run.
        if (clearQueue) {
            Logger2.debug(TAG, "postRunnable clearCallback");
            currentHandler.removeCallbacksAndMessages(task);
        }
        // Posting at the current uptime runs the wrapper as soon as possible while letting the
        // task serve as the message token.
        currentHandler.postAtTime(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "postRunnable mIsSharedContextWork:" + contextReady);
                // Without a current context the task is forwarded to the render handler, so it
                // still runs, on that thread instead.
                if (contextReady) {
                    task.run();
                    Logger2.debug(TAG, "postRunnable run end");
                } else {
                    Logger2.error(TAG, "postRunnable to renderHandler! mIsSharedContextWork is false");
                    renderHandler.post(task);
                }
            }
        }, task, SystemClock.uptimeMillis());
    }
}
