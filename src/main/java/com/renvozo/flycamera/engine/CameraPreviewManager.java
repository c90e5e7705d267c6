/*
 * Builds and runs a camera preview pipeline: a SurfaceEngine (renderManager) produces frames from
 * the preview surface, and a RenderEngine (engineController) runs the segment and texture-modifier
 * detectors and output receivers over them. The inner RenderListener links the two. Android
 * SurfaceHolder callbacks and onResume/onPause decide when the surface is handed to renderManager
 * and when the pipeline is stopped. In double-thread mode, RenderListener issues asynchronous
 * prepare and stop calls and blocks the calling thread on lock objects until engineController
 * reports back. After init error code 1 it switches engineController to renderManager's render
 * handler and uses synchronous calls. Most public setters forward to renderManager,
 * engineController, a detector or the optional encode receiver.
 */
package com.renvozo.flycamera.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;

import com.renvozo.media.TimeMapper;
import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.CameraOptions;
import com.renvozo.flycamera.Encoder;
import com.renvozo.flycamera.RenderTarget;
import com.renvozo.flycamera.Size;
import com.renvozo.flycamera.engine.callback.ResultListener;
import com.renvozo.flycamera.engine.callback.StateListener;
import com.renvozo.flycamera.engine.callback.StatusListener;
import com.renvozo.flycamera.engine.listener.FrameListener;
import com.renvozo.flycamera.engine.detector.impl.SegmentDetector;
import com.renvozo.flycamera.engine.detector.impl.TextureModifierDetector;
import com.renvozo.flycamera.engine.frame.OrientationState;
import com.renvozo.flycamera.engine.frame.RenderContext;
import com.renvozo.flycamera.engine.output.OutputReceiver;
import com.renvozo.flycamera.engine.receiver.texture.EncodeTextureOutputReceiver;
import com.renvozo.flycamera.engine.receiver.texture.ScreenTextureOutputReceiver;
import com.renvozo.flycamera.gles.EglSurface;
import com.renvozo.flycamera.gles.exception.MTEglRuntimeException;
import com.renvozo.flycamera.log.Logger2;
import com.renvozo.flycamera.log.TraceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * flycamera 层的渲染管理器，负责对渲染引擎的调度，根据相机层的相应设置
 * 对渲染层是否进行初始化，对渲染层生命周期进行管理
 *
 */

public class CameraPreviewManager {

    private SurfaceEngine renderManager;
    private RenderEngine engineController;

    /**
     * Checked in onEglCreated; while true, every EGL creation builds a new GLResourceLoader.
     * Nothing in this class sets it to false.
     */
    private boolean shouldCreateEngine = true;

    private MTSurfaceView surfaceView;
    /**
     * Stays null when the API level is below 18 or construction fails, so every record-related
     * setter checks for null first and getRecordInfo then returns null.
     */
    private EncodeTextureOutputReceiver recordEngine;

    private StatusListener errorNotifier;
    private FrameData.GLListener glListener;

    private SegmentDetector segmentDetector;
    private TextureModifierDetector textureModifier;
    private CameraOptions.FrameCallback frameCallback;

    private RenderListener renderListener;
    /**
     * Exists only between onEglCreated and onPrepared; volatile because runOnGlThread reads it
     * from caller threads.
     */
    private volatile GLResourceLoader renderEngine = null;

    /** Surface 是否已创建 */
    private volatile boolean surfaceCreated = false;
    /** 是否已暂停 */
    private boolean paused = true;

    /**
     * When true, real surfaceChanged sizes reach renderManager; when false, only resizeSurface
     * sizes do.
     */
    private boolean surfaceSizeEnabled = true;

    public CameraPreviewManager(Context context,
                                boolean renderOnThread,
                                StatusListener errorListener) {

        // Stored before the encode receiver is created, so a failure there can already be reported
        // through it.
        errorNotifier = errorListener;

        List<FrameListener> detectors = createDetectors();
        List<OutputReceiver> processors = createFrameProcessors();
        // Detector and receiver lists are built first; createDetectors also fills segmentDetector
        // and textureModifier, which the setters use later.
        engineController = new RenderEngine(detectors, processors);
        renderManager = new SurfaceEngine(renderOnThread);

        renderListener = new RenderListener();
        // All listeners are registered before releaseResources starts both engines, so no early
        // state or frame callback is missed.
        renderManager.setStateListener(renderListener);
        renderManager.setFrameResultListener(renderListener);
        engineController.setLifeListener(renderListener);
        engineController.setErrorCallback(renderListener);

        renderListener.releaseResources();

        // The encode receiver is only attempted on API 18 (JELLY_BEAN_MR2) and up. Either catch
        // reports status 17 and leaves recordEngine null; the preview itself carries on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            try {
                recordEngine = new EncodeTextureOutputReceiver();
                recordEngine.setEngine(engineController);
                renderManager.setTextureOutput(recordEngine);
            } catch (NoClassDefFoundError error) {
                error.printStackTrace();
                Logger2.error("CameraPreviewManager", "hardcode initialization " +
                        "failure! NoClassDefFoundError mMTErrorNotifier：" + errorNotifier);
                if (errorNotifier != null) {
                    errorNotifier.onStatus(17, error.toString());
                }
            } catch (Throwable error) {
                error.printStackTrace();
                Logger2.error("CameraPreviewManager", "hardcode initialization " +
                        "failure! Throwable");
                if (errorNotifier != null) {
                    errorNotifier.onStatus(17, error.toString());
                }
            }
        }

        // The view is created last, after both engines are started, so its surface callbacks find
        // a running renderManager.
        surfaceView = new MTSurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceCallback());

    }

    /**
     * Connects the view's surface lifecycle to renderManager; surfaceCreated sets the flag and
     * defers to tryNotifySurfaceCreated.
     */
    private class SurfaceCallback implements SurfaceHolder.Callback {

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            Logger2.debug("CameraPreviewManager", "[Lifecycle] surfaceCreated");
            surfaceCreated = true;
            tryNotifySurfaceCreated();
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            Logger2.debug("CameraPreviewManager", "[Lifecycle] surfaceChanged");
            // Skipped while surface-change forwarding is off; resizeSurface then supplies the size
            // instead.
            if (surfaceSizeEnabled) {
                renderManager.onSurfaceChanged(holder, format, width, height);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            Logger2.debug("CameraPreviewManager", "[Lifecycle] surfaceDestroyed");
            // Cleared before the stop check so a following onResume will not hand a destroyed
            // surface to the engine.
            surfaceCreated = false;
            // 有可能出现surfaceDestroyed在onPause之前的情况，此时mIsPaused = false，需要stopEngine
            if (!paused) {
                Logger2.debug("CameraPreviewManager", "[Lifecycle] surfaceDestroyed mIsPaused is false, try stopEngine");
                renderListener.stopEngine();
            }
        }
    }

    /**
     * Handles callbacks from both engines and owns the thread-mode flags and the three lock
     * objects. stopEngine, onStateChanged, onGlReady, onEglCreated, onError and onStopped form
     * wait/notify pairs on these locks.
     */
    private class RenderListener implements StateListener,
            ResultListener, RenderEngine.LifeListener,
            RenderEngine.ErrorCallback {

        /**
         * Starts true, so prepare, stop and frames go through engineController asynchronously;
         * onError turns it off for good.
         */
        private volatile boolean isDoubleThreadMode = true;
        /**
         * Set by onError so that the thread still waiting in onGlReady redoes preparation
         * synchronously after it wakes.
         */
        private volatile boolean pendingRecreate = false;

        /**
         * stopLock: onStateChanged waits, onStopped notifies. prepareLock: onGlReady waits,
         * onEglCreated or onError notifies. releaseLock: stopEngine waits, onStateChanged
         * notifies.
         */
        private final Object stopLock = new Object();
        private final Object prepareLock = new Object();
        private final Object releaseLock = new Object();

        @Override
        public void onFrameRendered(int index, RenderContext context) {
            // The frame callback sees the context before the buffer at index is handed back to
            // renderManager through returnFbo.
            if (frameCallback != null) {
                frameCallback.onFrameRendered(index, context);
            }
            renderManager.returnFbo(index, context);
        }

        @Override
        public void onError(int error, String message) {
            Logger2.error("CameraPreviewManager", "onRenderEngineError!" + error);
            // Only error code 1 triggers a mode switch; other codes are only logged.
            if (error == 1) {
                Logger2.error("CameraPreviewManager", "onRenderEngineError mIsDoubleThreadMode:"
                        + isDoubleThreadMode);
                // A second init failure, already in single-thread mode, has no fallback left and
                // is thrown.
                if (!isDoubleThreadMode) {
                    throw new MTEglRuntimeException("single thread mode init error! " + message);
                }

                // Moves engineController onto renderManager's render handler before the flags
                // change. Notifying prepareLock then wakes onGlReady, which sees pendingRecreate
                // and prepares again synchronously.
                engineController.setHandler(renderManager.getRenderHandler());
                isDoubleThreadMode = false;
                pendingRecreate = true;
                synchronized (prepareLock) {
                    prepareLock.notify();
                }
                // 切换为单线程模式，并通知外部
                if (errorNotifier != null) {
                    errorNotifier.onStatus(18, message);
                }
            }
        }

        @Override
        public void onStart() {
            Logger2.debug("CameraPreviewManager", "onSurfaceEngineDestroy");
            engineController.destroy();
        }

        @Override
        public void onStateChanged(State state) {
            Logger2.debug("CameraPreviewManager", "[Lifecycle] onSurfaceEngineStopBefore");
            long time = System.currentTimeMillis();
            // stop() is issued while holding stopLock, so onStopped on the engine thread
            // cannot notify before this thread is waiting. Single-thread mode stops inline and
            // does not wait.
            synchronized (stopLock) {
                try {
                    // The wait ends when onStopped notifies stopLock. In single-thread mode
                    // stopInternal runs on this thread, so there is nothing to wait for.
                    if (isDoubleThreadMode) {
                        engineController.stop();
                        // 等待渲染引擎停止
                        stopLock.wait();
                    } else {
                        engineController.stopInternal();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Logger2.error("CameraPreviewManager", "[Lifecycle] handleStop interrupted!");
                } finally {
                    Logger2.debug("CameraPreviewManager", "[Lifecycle] stop others. cost time:" + (System.currentTimeMillis() - time));
                    // Runs even after an interrupt. It is the only notify on releaseLock, so it is
                    // what lets stopEngine return.
                    synchronized (releaseLock) {
                        releaseLock.notifyAll();
                    }
                }
            }
        }

        @Override
        public void onResult(RenderContext context) {
            // Double-thread mode queues the frame for engineController's thread; single-thread
            // mode handles it before returning.
            if (isDoubleThreadMode) {
                engineController.enqueueFrame(context);
            } else {
                engineController.handleFrameSync(context);
            }
        }

        @Override
        public void onGlReady(EglSurface eglSurface) {
            Logger2.debug("CameraPreviewManager", "onSurfaceEngineEglContextCreated");
            // The request carries the EGL surface plus the view's SurfaceHolder as user data.
            RenderEngine.PrepareRequest request = new RenderEngine.PrepareRequest();
            request.setEglSurface(eglSurface);
            request.setUserData(surfaceView.getHolder());

            long start = System.currentTimeMillis();
            if (isDoubleThreadMode) {
                // prepare is issued while holding prepareLock, so neither onEglCreated nor
                // onError can notify before the wait begins.
                synchronized (prepareLock) {
                    try {
                        engineController.prepare(request);
                        prepareLock.wait();

                        // True only when onError woke the wait. renderManager is restarted, then
                        // the same request is prepared synchronously, and the flag is cleared.
                        if (pendingRecreate) {
                            renderManager.restart();
                            engineController.prepareSync(request);
                            pendingRecreate = false;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        Logger2.error("CameraPreviewManager", "render engine prepare interrupted exception!");
                    } finally {
                        Logger2.debug("CameraPreviewManager", "surface prepare wait cost time:"
                                + (System.currentTimeMillis() - start));
                    }
                }
            } else {
                engineController.prepareSync(request);
            }
        }

        /**
         * Starts engineController first, then renderManager; called once from the constructor.
         */
        void releaseResources() {
            engineController.start();
            renderManager.start();
        }

        // 渲染结束 释放GL资源
        @Override
        public void onPrepared(State previousState) {
            Logger2.debug("CameraPreviewManager", "[Lifecycle] onRenderEngineStopBefore");
            // Blocks until queued GL commands finish, so the loader's resources are released only
            // after pending work that may use them is done.
            GLES20.glFinish();
            if (renderEngine != null) {
                renderEngine.release();
                renderEngine = null;
            }
            // onGLReleased fires only when GL had reached GL_CREATED, matching the earlier
            // onGLCreated call.
            if (previousState.equals(State.GL_CREATED)) {
                FrameData.GLListener listener = glListener;
                if (listener != null) {
                    listener.onGLReleased();
                }
            }
            Logger2.debug("CameraPreviewManager", "[Lifecycle] releaseGLResources success");
        }

        @Override
        public void onEglCreated(EglSurface eglSurface) {
            Logger2.debug("CameraPreviewManager", "onRenderEnginePrepareAfter");
            if (shouldCreateEngine) {
                // A loader still set here means onPrepared has not cleared it yet; it is logged
                // and then replaced.
                if (renderEngine != null) {
                    Logger2.error("CameraPreviewManager", "has it finished the onRenderEngineStopAfter method??");
                }
                renderEngine = new GLResourceLoader(eglSurface, renderManager.getRenderHandler());
            }
            FrameData.GLListener listener = glListener;
            if (listener != null) {
                listener.onGLCreated();
            }
            // notifyAll releases the onGlReady wait after the loader exists and
            // GLListener.onGLCreated has run.
            synchronized (prepareLock) {
                prepareLock.notifyAll();
            }
        }

        /**
         * Blocks the caller holding releaseLock until onStateChanged's finally block notifies it.
         * Called from onPause, and from surfaceDestroyed when the manager is not paused.
         */
        void stopEngine() {
            long start = System.currentTimeMillis();
            synchronized (releaseLock) {
                // Marks engineController as stopping before renderManager is told to stop.
                engineController.setStopping(true);
                renderManager.stop();
                try {
                    releaseLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    Logger2.debug("CameraPreviewManager", "[Lifecycle] stopEngine wait ar release cost time:" + (System.currentTimeMillis() - start));
                }
            }
        }

        @Override
        public void onStopped(State state) {
            Logger2.debug("CameraPreviewManager", "[Lifecycle] onRenderEngineStopAfter");
            synchronized (stopLock) {
                stopLock.notifyAll();
            }
        }

        void destroyEngine() {
            renderManager.destroy();
        }
    }

    /**
     * The order of this list is the order the detectors are passed to RenderEngine.
     */
    private List<FrameListener> createDetectors() {
        List<FrameListener> list = new ArrayList<FrameListener>();
        segmentDetector = new SegmentDetector();
        list.add(segmentDetector);

        textureModifier = new TextureModifierDetector();
        list.add(textureModifier);
        return list;
    }

    /**
     * Screen output is the only receiver at construction; addOutputReceiver appends more through
     * engineController.
     */
    private List<OutputReceiver> createFrameProcessors() {
        List<OutputReceiver> list = new ArrayList<OutputReceiver>();
        list.add(new ScreenTextureOutputReceiver());
        return list;
    }

    /**
     * Surface creation and onResume can arrive in either order. Each calls this, and only the
     * second, once both flags agree, passes the holder to renderManager.
     */
    private void tryNotifySurfaceCreated() {
        Logger2.debug("CameraPreviewManager", "[Lifecycle] tryNotifySurfaceCreated invoked");
        if (surfaceCreated && !paused) {
            Logger2.debug("CameraPreviewManager", "[Lifecycle] notify MTSurfaceEngine surface is created");
            renderManager.onSurfaceCreated(surfaceView.getHolder());
        } else {
            Logger2.debug("CameraPreviewManager", "[Lifecycle] can not notify MTSurfaceEngine surfaceCreated due to mIsPaused=" + paused + " mSurfaceCreated=" + surfaceCreated);
        }
    }

    public void startPreview() {
        renderManager.sendDrawMessage();
    }

    public void setFrameRate(int frequency) {
        renderManager.setOrientation(frequency);
    }

    public View getView() {
        return surfaceView;
    }

    public void resetIsFirstFrame() {
        Logger2.debug("CameraPreviewManager", "resetIsFirstFrame");
        renderManager.resetFirstFrame();
    }

    /**
     * Returns null when the encode receiver was never created.
     */
    public Encoder getRecordInfo() {
        if (recordEngine != null) {
            return recordEngine.getEncoder();
        }
        return null;
    }

    public void setSurfaceTextureListener(FrameData.FrameOutput frameOutput) {
        Logger2.debug("CameraPreviewManager", "setSurfaceTextureListener");
        renderManager.setSurfaceTextureListener(frameOutput);

    }

    public void setTextureModifier(FrameData.TextureModifier surfaceTextureHandler) {
        Logger2.debug("CameraPreviewManager", "setTextureModifier");
        textureModifier.setTextureModifier(surfaceTextureHandler);
    }

    public void setSegmentDetectCallback(CameraOptions.SegmentDetectCallback callback) {
        Logger2.debug("CameraPreviewManager", "setSegmentDetectCallback");
        segmentDetector.setSegmentDetectCallback(callback);
    }

    public void post(Runnable runnable) {
        engineController.post(runnable);
    }

    public void setFrameCallback(CameraOptions.FrameCallback callback) {
        this.frameCallback = callback;
    }

    public void setGLListener(FrameData.GLListener glListener) {
        Logger2.debug("CameraPreviewManager", "setGLListener");
        this.glListener = glListener;
    }

    /**
     * The field is copied once so a concurrent onPrepared clearing it cannot cause a null call.
     * Without a loader, the command goes to engineController.post.
     */
    public void runOnGlThread(Runnable command) {
        GLResourceLoader loader = renderEngine;
        if (loader != null) {
            loader.postRunnable(command);
        } else {
            post(command);
        }
    }

    public void setRenderingEnabled(boolean enabled) {
        renderManager.setReportFirstFrame(enabled);
    }

    /**
     * Also switches which path delivers sizes: surfaceChanged when enabled, resizeSurface when
     * not.
     */
    public void setSurfaceChangeEnabled(boolean enabled) {
        surfaceSizeEnabled = enabled;
        renderManager.setFrameHint(enabled);
    }

    public void setRecordWithWaterMark(boolean xWatermark) {
        Logger2.debug("CameraPreviewManager", "setRecordWithWaterMark");
        if (recordEngine != null) {
            recordEngine.setWatermarkEnabled(xWatermark);
        }
    }

    public void setXMirrorWhenRecord(boolean xMirrorWhenRecord) {
        Logger2.debug("CameraPreviewManager", "setXMirrorWhenRecord");
        if (recordEngine != null) {
            recordEngine.setMirrored(xMirrorWhenRecord);
        }
    }

    public void setPreviewMode(int mode) {
        renderManager.setRenderMaxFps(mode);
    }

    public void setEnableRGBADetection(boolean enableRGBADetection) {
        Logger2.debug("CameraPreviewManager", "setEnableRGBADetection");
        renderManager.setEnableRGBADetection(enableRGBADetection);
    }

    public void setPreviewSize(int previewWidth, int previewHeight) {
        Logger2.debug("CameraPreviewManager", "setPreviewSize");
        renderManager.setPreviewSize(previewWidth, previewHeight);
    }

    public void setDisableAutoMirrorWhenCapturing(boolean disableAutoMirrorWhenCapturing) {
        Logger2.debug("CameraPreviewManager", "setDisableAutoMirrorWhenCapturing");
        renderManager.setDisableAutoMirrorWhenCapturing(disableAutoMirrorWhenCapturing);
    }

    public void receiveYuv(byte[] bytes) {
        TraceUtil.beginTrace("MTReceiveYuv");
        renderManager.onYuvData(bytes);
        TraceUtil.endTrace();
    }

    public void initYUV(int width, int height, int fmt) {
        Logger2.debug("CameraPreviewManager", "initYUV");
        renderManager.initYuvProcessor(width, height, fmt);
    }

    public void setSurfaceTextureSize(int textureWidth, int textureHeight) {
        Logger2.debug("CameraPreviewManager", "setSurfaceTextureSize");
        renderManager.setSurfaceTextureSize(textureWidth, textureHeight);
    }

    public void setRecordOrientation(int recordOrientation) {
        Logger2.debug("CameraPreviewManager", "setRecordOrientation");
        if (recordEngine != null) {
            recordEngine.setOrientation(recordOrientation);
        }
    }

    public void setRecordDuration(long startPositionMs) {
        if (recordEngine != null) {
            recordEngine.setStartOffsetMs(startPositionMs);
        }
    }

    public void setProcessOrientation(int processOrientation) {
        Logger2.debug("CameraPreviewManager", "setProcessOrientation");
        renderManager.setProcessOrientation(processOrientation);
    }

    public void setRecordTarget(RenderTarget target, int renderMode) {
        if (recordEngine != null) {
            recordEngine.renderToFramebuffer(target, renderMode);
        }
    }

    public void addFrameListener(TimeMapper timeMapper) {
        if (recordEngine != null) {
            recordEngine.setTimeMapper(timeMapper);
        }
    }

    public void onReserved(int param) {

    }

    /**
     * Clearing paused lets an already-created surface reach renderManager right away.
     */
    public void onResume() {
        Logger2.debug("CameraPreviewManager", "[Lifecycle] onResume");
        paused = false;
        tryNotifySurfaceCreated();
    }

    /**
     * paused is set before stopping so a later surfaceDestroyed does not call stopEngine a second
     * time.
     */
    public void onPause() {
        Logger2.debug("CameraPreviewManager", "[Lifecycle] onPause");
        paused = true;
        renderListener.stopEngine();
    }

    /**
     * Only destroys renderManager; engineController.destroy runs from RenderListener.onStart.
     */
    public void onDestroy() {
        Logger2.debug("CameraPreviewManager", "[Lifecycle] onDestroy");
        renderListener.destroyEngine();
    }

    public void setHint(boolean enabled) {
        Logger2.debug("CameraPreviewManager", "setHint");
        renderManager.setHint(enabled);
    }

    public void setErrorNotifier(StatusListener errorNotifier) {
        this.errorNotifier = errorNotifier;
        renderManager.setErrorListener(errorNotifier);
    }

    public void addOutputReceiver(OutputReceiver receiver) {
        engineController.addOutputReceiver(receiver);
    }

    public void capture(FrameData.CaptureCallback captureCallback,
                        FrameData.CaptureCallback videoCallback,
                        int rotation,
                        boolean shouldMirror,
                        boolean shouldFlip,
                        Size surfaceSize) {
        Logger2.debug("CameraPreviewManager", "capture");
        renderManager.captureImage(captureCallback,
                videoCallback,
                rotation,
                shouldMirror,
                shouldFlip,
                surfaceSize);
        // Marks engineController reusable right after the capture request is handed to
        // renderManager.
        engineController.setReusable(true);
    }

    public void setWaterMark(Bitmap bitmap, int orientation, Size screenSize) {
        Logger2.debug("CameraPreviewManager", "setWaterMark");
        // The orientation and screen size are bundled into an OrientationState for
        // engineController.
        OrientationState state = new OrientationState();
        state.setRotation(orientation);
        state.setSize(screenSize);
        engineController.setWaterMark(bitmap, state);
    }

    public void setFrameDataCallback(CameraOptions.FrameDataCallback callback, int frameWidth, int frameHeight) {
        Logger2.debug("CameraPreviewManager", "setFrameDataCallback");
        renderManager.setCameraConfig(callback, frameWidth, frameHeight);
    }

    public void resizeSurface(Rect rect) {
        // Used only while surface-change forwarding is off. The rect's size goes out with a null
        // holder and format 0; for example, a Rect(0, 0, 1080, 1920) becomes 1080 by 1920.
        if (!surfaceSizeEnabled) {
            renderManager.onSurfaceChanged(null, 0, rect.width(), rect.height());
        }
    }

    public void setValidRect(RectF frameRect) {
        Logger2.debug("CameraPreviewManager", "setValidRect");
        renderManager.setValidRect(frameRect);
    }

    public void setFirstFrameRenderCallback(CameraOptions.FirstFrameListener listener) {
        Logger2.debug("CameraPreviewManager", "setFirstFrameRenderCallback");
        renderManager.setFirstFrameListener(listener);
    }

    public void setCallbackHandler(Handler handler) {
        renderManager.setCameraHandler(handler);
    }

    public void setRecordSpeed(float speed) {
        Logger2.debug("CameraPreviewManager", "setRecordSpeed");
        if (recordEngine != null) {
            recordEngine.setRecordSpeed(speed);
        }
    }
}
