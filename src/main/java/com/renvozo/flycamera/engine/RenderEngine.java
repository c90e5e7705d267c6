/*
 * Runs OpenGL drawing on its own HandlerThread. start() creates the thread and handler, prepare()
 * builds an EglCore and prepares each OutputReceiver, and each queued RenderContext is then either
 * read back into capture bitmaps or drawn and passed to frame listeners and output receivers.
 * Public calls post messages or runnables to the handler, so their work runs on the render thread;
 * the sync variants run the same handlers on the caller's thread. Frames pass through a two-slot
 * blocking queue, and each frame message takes one context from its head. State goes
 * THREAD_RUNNING at start, GL_CREATED after prepare, back to THREAD_RUNNING on stop, and
 * THREAD_QUITED on destroy.
 */
package com.renvozo.flycamera.engine;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.RestrictTo;

import com.renvozo.flycamera.Drawer;
import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.GlConstants;
import com.renvozo.flycamera.ImageReader2;
import com.renvozo.flycamera.RenderTarget;
import com.renvozo.flycamera.engine.frame.FrameState;
import com.renvozo.flycamera.engine.frame.OrientationState;
import com.renvozo.flycamera.engine.frame.PingPongFbo;
import com.renvozo.flycamera.engine.frame.PreviewInfo;
import com.renvozo.flycamera.engine.frame.RenderContext;
import com.renvozo.flycamera.engine.frame.SyncLock;
import com.renvozo.flycamera.engine.listener.FrameListener;
import com.renvozo.flycamera.engine.output.OutputReceiver;
import com.renvozo.flycamera.gles.EglCore;
import com.renvozo.flycamera.gles.EglSurface;
import com.renvozo.flycamera.gles.exception.MTEglCheckRuntimeException;
import com.renvozo.flycamera.log.Logger2;
import com.renvozo.flycamera.log.TraceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

/**
 * 负责OpenGl相关的绘制逻辑
 * 1.绘制线程的开启和释放
 * 2.EGL的创建与销毁
 * 3.渲染的前置准备，如绘制程序的初始化
 * 4.图像的绘制，包括水印的绘制，以及向OutputReceiver的输出
 * 5.生命周期与绘制的监听通知
 */
public class RenderEngine {
    //判定是否已经开启过绘制线程

    private volatile boolean started;

    /**
     * 绘制的消息循环
     */
    private Handler renderHandler;
    /**
     * MSG_ON_PREPARE message
     * prepare的消息
     */
    private static final int MSG_ON_PREPARE = 1;
    /**
     * MSG_ON_FRAME_AVAILABLE message
     * frame可用的消息
     */
    private static final int MSG_ON_FRAME_AVAILABLE = 2;
    /**
     * MSG_ON_STOP message
     * 停止的消息
     */
    private static final int MSG_ON_STOP = 3;
    /**
     * MSG_ON_RELEASE message
     * 销毁的消息
     */
    private static final int MSG_ON_RELEASE = 4;
    /**
     * 绘制线程
     */
    private HandlerThread renderThread;

    /**
     * EGLCore
     */
    private EglCore eglCore;

    /**
     * 生命周期的listener
     */
    private LifeListener lifeListener;

    /**
     * 水印的处理类
     */
    private final WaterMarkTexture waterMark;
    /**
     * 渲染目标
     */
    private RenderTarget renderTarget;

    /**
     * Created in start(). Its drawers exist only between handlePrepare and handleStop, so drawing
     * needs a successful prepare first.
     */
    private RenderPrograms programs;

    //为true时，只处理需要截图的帧
    private volatile boolean reusable;

    /**
     * 设置的旋转角度，初始值为90
     */
    private int rotation;

    /**
     * 是否正在stop,正在stop直接return
     */
    private volatile boolean stopping;

    /**
     * Bound of consumeQueue. A producer calling enqueueFrame blocks in put while two contexts are
     * already waiting.
     */
    private final int capacity = 2;


    /**
     * Frames waiting for the render thread. handlePrepare and handleStop clear it together with
     * pending frame messages, so queued contexts and messages stay paired.
     */
    private ArrayBlockingQueue<RenderContext> consumeQueue;
    /**
     * 绘制监听者的集合
     */
    private final List<FrameListener> frameListeners = new ArrayList<>();

    /**
     * 生命周期的状态，默认为线程退出
     */
    @NonNull
    private State state = State.THREAD_QUITED;

    /**
     * OutputReceivers
     */
    private final List<OutputReceiver> outputReceivers = new ArrayList<>();

    /**
     * 准备请求
     */
    private PrepareRequest prepareRequest;

    /**
     * Receives type 1 when building the EglCore fails with EGL_BAD_MATCH; it is called without a
     * null check, so it must be set before prepare.
     */
    private ErrorCallback errorCallback;

    /**
     * 下一次输出前是否需要先makeCurrent
     */
    private boolean firstOutputPending = true;

    /**
     * Target of every public post and send. start() points it at the render handler and setHandler
     * can replace it. prepare, stop, enqueueFrame and the output receiver calls use it without a
     * null check, so start or setHandler must run first.
     */
    private Handler handler;

    /**
     * Copies both lists, so later changes to the caller's lists don't reach the engine. Thread,
     * drawers and EGL are created later by start and prepare.
     */
    public RenderEngine(List<FrameListener> frameListeners, List<OutputReceiver> outputReceivers) {
        this.frameListeners.addAll(frameListeners);
        this.outputReceivers.addAll(outputReceivers);
        waterMark = new WaterMarkTexture();
        consumeQueue = new ArrayBlockingQueue<>(capacity);
    }

    /**
     * Writes the source texture into slot 0 of the shared id array from programs, then draws it
     * with the primary drawer into targetFBO using the fixed coordinate and matrix constants.
     */
    private void drawTextureToTarget(int textureId, int targetFBO) {
        final Drawer drawer = programs.getPrimaryDrawer();
        int[] textureIds = programs.getTextureIds();
        textureIds[0] = textureId;
        drawer.draw(GlConstants.VERTEX_COORDS, GlConstants.TEXTURE_COORDS, textureIds, GLES20.GL_TEXTURE_2D, targetFBO,
                GlConstants.MVP_MATRIX, GlConstants.TEXTURE_MATRIX);
    }

    /**
     * Stores the new rotation and tells renderTarget.update whether it changed. For example,
     * rotation starts at 90, so a preview orientation of 0 marks the first frame as changed and
     * later frames at 0 as unchanged.
     */
    private void updateRenderTarget(RenderTarget renderTarget, int rotation, int fboW, int fboH) {
        if (renderTarget == null) {
            Logger2.error(TAG, "not initialized");
            return;
        }
        //更新旋转角度
        boolean rotationChanged = false;
        if (this.rotation != rotation) {
            rotationChanged = true;
            this.rotation = rotation;
            Logger2.warn(TAG, "see this log only if using 1:1 resolution and rotating the device");
        }
        renderTarget.update(fboW, fboH, rotationChanged);
    }


    /**
     * Calls onPrepared with the previous state. Its only caller is handleStop, before any resource
     * is released.
     */
    private void notifyStateChanged(State oldState) {
        if (lifeListener != null) {
            lifeListener.onPrepared(oldState);
        } else {
            Logger2.debug(TAG, "notifyPrepareSuccess OnEngineLifeListener is null");
        }
    }

    private void notifyEglCreated(EglSurface eglSurface) {
        if (lifeListener != null) {
            lifeListener.onEglCreated(eglSurface);
        } else {
            Logger2.debug(TAG, "notifyPrepareSuccess OnEngineLifeListener is null");
        }
    }

    private void notifyStopAfter(State oldState) {
        if (lifeListener != null) {
            lifeListener.onStopped(oldState);
        } else {
            Logger2.debug(TAG, "notifyStopAfter OnEngineLifeListener is null");
        }
    }

    /**
     * Listeners are called in list order, each with the same preview info and frame params.
     */
    private void dispatchDrawTexture(final PreviewInfo previewInfo, final FrameData.FrameParams pic) {
        for (int i = 0, count = frameListeners.size(); i < count; i++) {
            frameListeners.get(i).onDrawTexture(this, previewInfo, pic);
        }
    }


    /**
     * Sends the output texture to each receiver, with tracker start and end calls around it when a
     * tracker is set. isReady is checked only for the first receiver after firstOutputPending is
     * set, or for every receiver on every frame when there are two or more. A receiver that isn't
     * ready is skipped, and no onOutputEnd is sent for it. With one receiver, only the first frame
     * after prepare or after a receiver change is checked.
     */
    private void dispatchOutputTexture(RenderContext context, final FrameData.FrameParams pic, int textureId) {

        for (int i = 0, count = outputReceivers.size(); i < count; i++) {
            OutputReceiver outputReceiver = outputReceivers.get(i);
            if (pic.outputTracker != null) {
                pic.outputTracker.onOutputStart(outputReceiver.getName());
            }
            if (firstOutputPending || count > 1) {
                if (firstOutputPending) {
                    firstOutputPending = false;
                }
                if (!outputReceiver.isReady()) {
                    Logger2.error(TAG, "onOutPutTexture makeCurrent failed!" + outputReceiver);
                    continue;
                }
            }
            outputReceiver.onOutputTexture(this, context, pic, textureId);
            if (pic.outputTracker != null) {
                pic.outputTracker.onOutputEnd(outputReceiver.getName());
            }
        }
    }

    /**
     * Reads frames back into bitmaps for the frame state's callbacks. cropRect gets the input
     * framebuffer and outputRect gets the output framebuffer, and the frame state is reset at the
     * end. When mirrored is set, the active texture is first drawn again into the input
     * framebuffer at pic's target size, and listeners draw before the output is read. Otherwise
     * both framebuffers are read as they are, at the engine target size.
     */
    private void takeCapture(RenderContext renderFrame, PingPongFbo textureCache) {
        Logger2.debug(TAG, "takeCapture");
        final FrameData.FrameParams pic = renderFrame.config;
        final FrameState mCapture = renderFrame.frameState;
        final PreviewInfo previewInfo = renderFrame.previewInfo;
        final boolean forceRule = previewInfo.isHint();
        // force is true only when hint and disable-auto-mirror are both set.
        final boolean force = forceRule && previewInfo.isDisableAutoMirror();
        int rotation = 0;// 当前图像相对于预览图像的顺时针旋转角度
        // Rotation stays 0 unless the frame state's rotation is 0, in which case it is 90 minus
        // the corrected orientation. For example, a corrected orientation of 270 gives -180, and
        // 90 gives 0.
        if (mCapture.rotation == 0) {
            rotation += 90 - previewInfo.getCorrectedOrientation();
        }
        final Object cUserData = pic.cameraFrame != null ? pic.cameraFrame.userData : null;
        // A new reader is built for each capture on top of the primary drawer.
        ImageReader2 imageReader = new ImageReader2(programs.getPrimaryDrawer());
        ImageReader2.ReadOptions readOptions = new ImageReader2.ReadOptions();
        readOptions.rotation = rotation;
        readOptions.force = force;
        readOptions.width = renderTarget.getWidth();
        readOptions.height = renderTarget.getHeight();
        // Watermark options are set only when flipped is set. A null watermark info gives
        // orientation 0 and no position.
        if (mCapture.flipped) {
            OrientationState waterMarkInfo = waterMark.getWaterMarkInfo();
            readOptions.waterMarkTexture = waterMark.getTextureId();
            readOptions.waterMarkOrientation = waterMarkInfo == null ? 0 : waterMarkInfo.getRotation();
            readOptions.waterMarkPosition = waterMarkInfo == null ? null : waterMarkInfo.getSize();
        }
        if (mCapture.mirrored) {
            // Replaces the engine target size from above with the size of pic's own render target.
            readOptions.width = pic.renderTarget.getWidth();
            readOptions.height = pic.renderTarget.getHeight();
            Logger2.debug(TAG, "capture buffer w,h:" + readOptions.width + "," + readOptions.height + " SurfaceTextureSize w,h:"
                    + previewInfo.getSurfaceTextureSizeValue().width + " " + previewInfo.getSurfaceTextureSizeValue().height + " forceRefresh:"
                    + mCapture.mirrored);
            // Applies the viewport first, so the redraw covers the texture viewport.
            previewInfo.getTextureViewport().apply();
            drawTextureToTarget(textureCache.getActiveTexture(), pic.renderTarget.getInputFramebuffer());

            Logger2.debug(TAG, "takeCapture draw2DTextureToTarget end");

            if (mCapture.cropRect != null) {
                readOptions.framebuffer = pic.renderTarget.getInputFramebuffer();
                readOptions.texture = pic.renderTarget.getInputTexture();
                Bitmap inputImage = imageReader.read(readOptions);
                Logger2.debug(TAG, "takeCapture originalImage read end");
                mCapture.cropRect.onCaptureCompleted(inputImage, cUserData);
                Logger2.debug(TAG, "takeCapture originalImage onCaptureCompleted end");
            }

            // When only the input image was asked for, the frame state is reset and the method
            // returns before any listener draws.
            if (mCapture.outputRect == null) {
                mCapture.reset();
                Logger2.debug(TAG, "takeCapture end");
                return;
            }

            // Listeners draw here, so the output framebuffer read below holds their result.
            dispatchDrawTexture(previewInfo, pic);
            Logger2.debug(TAG, "takeCapture filteredImageCallback dispatcherDrawTexture end");
        } else {
            // Without mirrored, nothing is drawn again and the input framebuffer is read as it
            // already is.
            if (mCapture.cropRect != null) {
                readOptions.framebuffer = pic.renderTarget.getInputFramebuffer();
                readOptions.texture = pic.renderTarget.getInputTexture();
                Bitmap inputImage = imageReader.read(readOptions);
                Logger2.debug(TAG, "takeCapture originalImage read end");
                mCapture.cropRect.onCaptureCompleted(inputImage, cUserData);
                Logger2.debug(TAG, "takeCapture originalImage onCaptureCompleted end");
            }

            if (mCapture.outputRect == null) {
                mCapture.reset();
                Logger2.debug(TAG, "takeCapture end");
                return;
            }
        }
        // Both paths end here and read the output framebuffer with the same rotation, force, size
        // and watermark options.
        readOptions.framebuffer = pic.renderTarget.getOutputFramebuffer();
        readOptions.texture = pic.renderTarget.getOutputTexture();
        Bitmap outputImage = imageReader.read(readOptions);
        Logger2.debug(TAG, "takeCapture filteredImageCallback read end");
        mCapture.outputRect.onCaptureCompleted(outputImage, cUserData);
        Logger2.debug(TAG, "takeCapture filteredImageCallback onCaptureCompleted end");
        // The frame state is reset after its callback, so the same request is not captured again.
        mCapture.reset();
        Logger2.debug(TAG, "takeCapture end");
    }

    /**
     * Returns the count passed to onFrameRendered. It returns -1 when the frame is skipped: null
     * context or fbo, state not GL_CREATED, stopping, reusable with a non-capture frame, zero
     * target width, or stopping set partway through drawing. It returns 2 after a capture, 1 after
     * a normal draw of a dirty context, and 0 after a normal draw that isn't dirty.
     */
    private int handleFrameAvailable(RenderContext renderContext) {
        PingPongFbo textureCache = null;
        if (renderContext != null) {
            textureCache = renderContext.fbo;
        }
        if (textureCache == null) {
            return -1;
        }
        final FrameData.FrameParams pic = renderContext.config;
        // Assigned before the state checks, so even skipped frames point at the engine's current
        // target.
        pic.renderTarget = renderTarget;
        // Because && binds tighter than ||, the last test reads as (reusable && !enabled).
        if (!state.equals(State.GL_CREATED) || stopping || reusable && !renderContext.enabled) {
            Logger2.debug(TAG, "handleMessage MSG_ON_FRAME_AVAILABLE error, the curr state is " + state.getName() + " mIsStopping:" + stopping);
            return -1;
        }

        final PreviewInfo previewInfo = renderContext.previewInfo;
        //设置渲染的宽高
        int rotation = previewInfo.getOrientation();
        // The update runs under SyncLock.LOCK, so it doesn't overlap other code that synchronizes
        // on that lock.
        synchronized (SyncLock.LOCK) {
            updateRenderTarget(renderTarget, rotation, previewInfo.getCropWidth(), previewInfo.getCropHeight());
        }
        //这里添加判定，如果渲染目标的宽为0，则直接return
        int surfaceTextureWidth = pic.renderTarget.getWidth();
        if (surfaceTextureWidth == 0) {
            Logger2.error(TAG, "doubleBuffer width is null, return");
            // Binds framebuffer 0 and clears its color before skipping, so the default framebuffer
            // is left blank for this frame.
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            return -1;
        }

        int producedhCount = 0;

        if (renderContext.enabled) {
            // A capture frame clears reusable, so ordinary frames are drawn again after it.
            setReusable(false);
            takeCapture(renderContext, textureCache);
            producedhCount = 2;
        } else {
            previewInfo.getTextureViewport().apply();
            drawTextureToTarget(textureCache.getActiveTexture(), pic.renderTarget.getInputFramebuffer());
            // stopping is volatile and can be set from another thread, so it is checked again
            // between drawing stages.
            if (stopping) {
                Logger2.error(TAG, "draw dispatcherDrawTexture begin, return .the curr state is stopping");
                return -1;
            }
            dispatchDrawTexture(previewInfo, pic);

            // Read after the listeners have drawn, so receivers get the processed texture.
            int outTextureId = pic.renderTarget.getOutputTexture();

            if (stopping) {
                Logger2.error(TAG, "draw dispatcherOutputTexture begin, return .the curr state is stopping");
                return -1;
            }
            dispatchOutputTexture(renderContext, pic, outTextureId);
            if (renderContext.dirty) {
                producedhCount = 1;
            }
        }
        return producedhCount;
    }

    /**
     * Builds GL from scratch for the request's surface. It clears reusable and sets
     * firstOutputPending, releases any old EglCore, builds a new one, stops and prepares every
     * receiver with the request's user data, and creates a new target and new drawers. It then
     * drops queued frames and notifies, and sets GL_CREATED last.
     */
    private void handlePrepare(PrepareRequest prepareRequest) {
        Logger2.debug(TAG, "handlePrepare  mState:" + state.getName());
        setReusable(false);
        firstOutputPending = true;

        EglSurface eglSurface = prepareRequest.getEglSurface();
        Logger2.debug(TAG, "handlePrepare  " + eglSurface + " output size:" + outputReceivers.size());
        //记录prepare请求
        this.prepareRequest = prepareRequest;
        //释放旧的Eglcore
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        try {
            // On EGL_BAD_MATCH the method returns with eglCore null and state unchanged, so frames
            // keep being skipped. Any other EGL error is rethrown.
            eglCore = new EglCore.EglCoreBuilder().setEglSurface(eglSurface).build();
        } catch (MTEglCheckRuntimeException e) {
            Logger2.error(TAG, "egl core build error!" + e.getEglErrorCode());
            e.printStackTrace();
            // 12297: EGL_BAD_MATCH
            if (e.getEglErrorCode() == 12297) {
                errorCallback.onError(1, e.toString());
                return;
            }
            throw e;

        }
        Logger2.warn(TAG, "[EGLLifecycle] EglCore build:" + eglCore);
        // 为所有OutputReceiver 执行prepare
        for (int i = 0, count = outputReceivers.size(); i < count; i++) {
            OutputReceiver output = outputReceivers.get(i);
            // Each receiver is stopped before onPrepare, also on the first prepare.
            output.onStop();
            Object userData = prepareRequest.getUserData();
            output.onPrepare(eglCore, userData);
        }
        renderTarget = new RenderTarget();
        // programs is created in start(), so prepare must follow start.
        programs.initPrograms();
        if (handler != null) {
            // Frame messages and queued contexts from before this prepare are discarded together,
            // keeping the queue and messages paired.
            handler.removeMessages(MSG_ON_FRAME_AVAILABLE);
        }
        consumeQueue.clear();
        notifyEglCreated(eglSurface);
        state = State.GL_CREATED;
    }

    /**
     * Duplicates are ignored. A new receiver is always added to the list but prepared right away
     * only in GL_CREATED; otherwise the next handlePrepare loop prepares it. It is given the user
     * data of the last stored prepare request.
     */
    private void handleAddOutputReceiver(final OutputReceiver output) {
        Logger2.debug(TAG, "handleAddOutputReceiver");
        if (outputReceivers.contains(output)) {
            Logger2.debug(TAG, "handleAddOutputReceiver failed, it was added!");
            return;
        }
        // Setting this makes the next output check isReady.
        firstOutputPending = true;
        outputReceivers.add(output);
        if (!state.equals(State.GL_CREATED)) {
            Logger2.debug(TAG, "the curr state is " + state.getName() + ",it isn't required to release the output gl resource");
            return;
        }
        output.onPrepare(eglCore, prepareRequest.getUserData());
    }

    /**
     * A receiver not in the list is ignored. Outside GL_CREATED it is only removed from the list,
     * with no GL call.
     */
    private void handleRemoveOutputReceiver(final OutputReceiver output) {
        Logger2.debug(TAG, "handleRemoveOutputReceiver");
        if (!outputReceivers.remove(output)) {
            Logger2.debug(TAG, "handleRemoveOutputReceiver failed, it is not exist!");
            return;
        }
        firstOutputPending = true;
        if (!state.equals(State.GL_CREATED)) {
            Logger2.debug(TAG, "the curr state is " + state.getName() + ",it isn't required to release the output gl resource");
            return;
        }
        output.releaseGlResources();
    }

    /**
     * A wrong state is only logged. GL resources are released only when the old state was
     * GL_CREATED, so a second stop releases nothing. The order is: state set to THREAD_RUNNING,
     * stopping cleared, onPrepared, then receivers, target, drawers, queued frames and watermark
     * texture, and finally the EglCore, so the earlier GL releases run while the core still
     * exists. onStopped comes last.
     */
    private void handleStop() {
        Logger2.debug(TAG, "[Lifecycle] handleStop");
        if (!state.equals(State.GL_CREATED)) {
            Logger2.error(TAG, "the curr state is " + state.getName() + ", try stop error!");
        }
        final State oldState = state;
        // Leaving GL_CREATED first means any frame handled later fails the state check.
        state = State.THREAD_RUNNING;
        setStopping(false);
        notifyStateChanged(oldState);
        Logger2.debug(TAG, "[Lifecycle] handleStop notifyStopBefore end");
        if (oldState.equals(State.GL_CREATED)) {
            for (final OutputReceiver output : outputReceivers) {
                output.releaseGlResources();
            }
            if (renderTarget != null) {
                renderTarget.release();
            }
            if (programs != null) {
                programs.release();
            }
            if (consumeQueue != null) {
                if (handler != null) {
                    handler.removeMessages(MSG_ON_FRAME_AVAILABLE);
                }
                consumeQueue.clear();
            }
            if (waterMark != null) {
                waterMark.release();
            }
            // 释放mEglCore
            if (eglCore != null) {
                eglCore.release();
                eglCore = null;
            }

        }
        notifyStopAfter(oldState);

        Logger2.debug(TAG, "[Lifecycle] handleStop end");
    }

    /**
     * Removes all pending messages and runnables, then ends the looper, using quitSafely from API
     * 18 and quit below it. started stays true, so a later start() returns without creating a new
     * thread.
     */
    private void handleDestroy() {
        Logger2.debug(TAG, "[Lifecycle] handleDestroy");
        state = State.THREAD_QUITED;
        //释放渲染队列
        renderHandler.removeCallbacksAndMessages(null);
        if (Build.VERSION.SDK_INT >= 18) {
            renderThread.quitSafely();
        } else {
            renderThread.quit();
        }
        renderThread = null;
        renderHandler = null;
    }

    /**
     * 设置水印
     */
    public void setWaterMark(final Bitmap bitmap, final OrientationState waterMarkInfo) {
        Logger2.debug(TAG, "post setWaterMark");
        // Posted, so the texture upload runs on the render thread; the request is dropped when
        // handler is null.
        post(new Runnable() {
            @Override
            public void run() {
                Logger2.debug(TAG, "setWaterMark");
                Logger2.debug(TAG, "WaterMarkInfo: " + String.valueOf(waterMarkInfo));
                waterMark.setBitmap(bitmap);
                waterMark.setWaterMarkInfo(waterMarkInfo);
                waterMark.uploadBitmap();
            }
        });
    }

    /**
     * The volatile started flag makes repeated calls return early. The thread is created with
     * priority -2, and rotation is reset to 90.
     */
    public void start() {
        Logger2.debug(TAG, "start");
        if (started) {
            return;
        }
        started = true;
        renderThread = new HandlerThread(TAG, -2);
        renderThread.start();
        renderHandler = new RenderHandler(renderThread.getLooper());
        setHandler(renderHandler);
        rotation = 90;
        programs = new RenderPrograms();
        state = State.THREAD_RUNNING;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    /**
     * put blocks while the queue is full. The message carries the context, but the handler ignores
     * msg.obj and takes from the queue head, so frames are drawn in queue order. If put is
     * interrupted, no message is sent.
     */
    public void enqueueFrame(RenderContext renderContext) {
        try {
            consumeQueue.put(renderContext);
            Message msg = handler.obtainMessage(MSG_ON_FRAME_AVAILABLE, renderContext);
            handler.sendMessage(msg);
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger2.error(TAG, "put in consume queue failed");
        }
    }

    public void addOutputReceiver(final OutputReceiver outputReceiver) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleAddOutputReceiver(outputReceiver);
            }
        });
    }

    /**
     * Asynchronous; prepareSync runs the same work on the caller's thread.
     */
    public void prepare(PrepareRequest prepareRequest) {
        Logger2.debug(TAG, "prepare");
        Message msg = handler.obtainMessage(MSG_ON_PREPARE, prepareRequest);
        handler.sendMessage(msg);
    }

    public void setLifeListener(LifeListener listener) {
        this.lifeListener = listener;
    }

    public void setErrorCallback(ErrorCallback errorCallback) {
        this.errorCallback = errorCallback;
    }

    /**
     * Drops the runnable when handler is null.
     */
    public void post(Runnable runnable) {
        if (handler != null) {
            handler.post(runnable);
        }
    }

    /**
     * Read on the render thread between drawing stages; handleStop sets it back to false.
     */
    public void setStopping(boolean stopping) {
        this.stopping = stopping;
    }

    /**
     * A wrong state is only logged; MSG_ON_STOP is sent anyway.
     */
    public void stop() {
        Logger2.debug(TAG, "stop");
        if (!state.equals(State.GL_CREATED)) {
            Logger2.error(TAG, "try stop error, state error! the curr state is " + state.getName());
        }
        Message msg = handler.obtainMessage(MSG_ON_STOP);
        handler.sendMessage(msg);
    }

    /**
     * Puts the frame, then takes one from the head on the caller's thread. If older contexts are
     * still queued, the oldest is drawn instead of renderFrame, and put blocks when two are
     * already waiting.
     */
    void handleFrameSync(RenderContext renderFrame) {

        try {
            consumeQueue.put(renderFrame);
            handleFrameQueue();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger2.error(TAG, "put in consume queue failed");
        }
    }

    public void removeOutputReceiver(final OutputReceiver outputReceiver) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleRemoveOutputReceiver(outputReceiver);
            }
        });
    }

    /**
     * Runs handlePrepare on the calling thread, so the EglCore is built there and not on the
     * render thread.
     */
    void prepareSync(PrepareRequest prepareRequest) {
        handlePrepare(prepareRequest);
    }

    /**
     * While true, only frames with enabled set are drawn; a capture sets it back to false.
     */
    public void setReusable(boolean enable) {
        this.reusable = enable;
    }

    /**
     * Uses renderHandler, not handler. A wrong state is only logged and the release message is
     * sent anyway.
     */
    public void destroy() {
        Logger2.debug(TAG, "[Lifecycle] destroy,the curr state is " + state.getName());
        if (!state.equals(State.THREAD_RUNNING)) {
            Logger2.error(TAG, "[Lifecycle] destroy error! current state error");
        }
        Message msg = renderHandler.obtainMessage(MSG_ON_RELEASE);
        renderHandler.sendMessage(msg);
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public OrientationState getWaterMarkInfo() {
        return waterMark == null ? null : waterMark.getWaterMarkInfo();
    }

    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    public WaterMarkTexture getWaterMark() {
        return waterMark;
    }

    /**
     * The drawers inside are null until prepare and after stop.
     */
    public RenderPrograms getPrograms() {
        return programs;
    }

    /**
     * Callbacks run on whichever thread handles the message. onPrepared is called from handleStop
     * with the state before stopping, onEglCreated from handlePrepare, onStopped after release,
     * and onFrameRendered with handleFrameAvailable's count.
     */
    public interface LifeListener {

        void onPrepared(State oldState);

        void onEglCreated(EglSurface glSurface);

        void onStopped(State oldState);

        void onFrameRendered(int phase, RenderContext context);
    }

    private static final String TAG = "MTRenderEngine";

    /**
     * Runs the engine's handlers on the render thread's looper; frame messages ignore msg.obj and
     * use the queue.
     */
    private class RenderHandler extends Handler {

        RenderHandler(Looper looper) {
            super(looper);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_ON_PREPARE:
                    handlePrepare((PrepareRequest) msg.obj);
                    break;
                case MSG_ON_FRAME_AVAILABLE:
                    handleFrameQueue();
                    break;
                case MSG_ON_STOP:
                    handleStop();
                    break;
                case MSG_ON_RELEASE:
                    handleDestroy();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each frame message or sync call takes one context, and take blocks while the queue is empty.
     * An interrupted take leaves the context null. Any other throwable still reports -1 with a
     * null context and ends the trace before being rethrown.
     */
    private void handleFrameQueue() {
        TraceUtil.beginTrace("MTRenderFrame");
        RenderContext renderContext = null;
        try {
            renderContext = consumeQueue.take();
        } catch (InterruptedException e) {
            e.printStackTrace();
            Logger2.error(TAG, "take fbo from consume queue failed");
        } catch (Throwable t) {
            int producedFrames = handleFrameAvailable(null);
            if (lifeListener != null) {
                lifeListener.onFrameRendered(producedFrames, null);
            }
            TraceUtil.endTrace();
            throw t;
        }
        // 取帧失败时renderContext为null，返回-1
        int producedFrames = handleFrameAvailable(renderContext);
        if (lifeListener != null) {
            lifeListener.onFrameRendered(producedFrames, renderContext);
        }
        TraceUtil.endTrace();
    }

    /**
     * Runs handleStop on the caller's thread.
     */
    void stopInternal() {
        handleStop();
    }

    /**
     * Holds the surface and user data for a prepare. The last request is kept, and its user data
     * also goes to receivers added later.
     */
    public static class PrepareRequest {

        private EglSurface eglSurface;

        private Object userData;

        public Object getUserData() {
            return userData;
        }

        public void setEglSurface(EglSurface eglSurface) {
            this.eglSurface = eglSurface;
        }

        public void setUserData(Object userData) {
            this.userData = userData;
        }

        public EglSurface getEglSurface() {
            return eglSurface;
        }
    }

    /**
     * Called from handlePrepare with type 1 when EglCore build fails with EGL_BAD_MATCH.
     */
    public interface ErrorCallback {

        void onError(int type, String exp);
    }
}
