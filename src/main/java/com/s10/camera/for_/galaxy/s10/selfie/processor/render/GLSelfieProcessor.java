/*
 * Runs an offscreen OpenGL ES pipeline that applies filter and makeup effects to a still image and
 * returns the result as a NativeBitmap. The constructor builds the filter and makeup renderers
 * from Config and starts GLThread2. That thread creates the EGL context, calls the FrameListener
 * to set up GL resources, then loops over queued tasks and draw requests until stopRendering.
 * loadBitmap uploads the source texture, a ping-pong pair of textures with framebuffers, and an
 * optional downscaled one-byte-per-pixel buffer. onDrawFrame copies the source into pair A, runs
 * renderFilter and renderAr in the order set by setPipelineOrder, swaps the pairs after each pass
 * as the returned texture dictates, and reads A back for the ResultCallback.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor.render;

import android.opengl.GLES20;

import com.renvozo.core.mbccore.RegisterMBCFunctionsJni;
import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.MTEglHelper;
import com.renvozo.flycamera.GlConstants;
import com.renvozo.flycamera.GlUtils;
import com.renvozo.flycamera.Drawer;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.yuvutils.YuvUtils;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.RealtimeRendererCallBack;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.MTFilterControl;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.TextureUtil;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.SessionMarker;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieLog;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

public class GLSelfieProcessor implements SessionMarker {
    private static final String TAG = "";

    /**
     * Four texture corners in the order their comments mark. Used instead of
     * GlConstants.TEXTURE_BUFFER when copyOriTexture or drawProcTexture is passed true.
     */
    public static final float[] TEXTURE_COORDS = new float[]{
            1f, 0f,     // 0 bottom right
            0f, 0f,     // 1 bottom left
            1f, 1f,     // 2 top right
            0f, 1f      // 3 top left
    };
    public static final FloatBuffer TEXTURE_COORDS_BUFFER =
            GlUtils.createFloatBuffer(TEXTURE_COORDS);

    private static int DEFAULT_WIDTH = 1080;
    private static int DEFAULT_HEIGHT = 1920;

    private boolean mirrored;
    private boolean rotateYuv;
    private boolean mirrorX;
    private int deviceOrientation;

    private MTFilterControl filterControl;
    private MakeupRealTimeRenderer makeupRenderer;
    /**
     * 0 runs the filter before the makeup pass; any other value reverses the order.
     */
    private int pipelineOrder = 0;
    private Drawer filterRenderer;

    /**
     * GL names owned by this processor: the uploaded source image, two ping-pong textures with
     * their framebuffers, and two masks. 0 means not allocated, and releaseGLResource deletes
     * whatever is non-zero.
     */
    private int oriTexture;
    private int procTextureA;
    private int procTextureB;
    private int procFramebufferA;
    private int procFramebufferB;
    private int nevusMaskTexture;
    private int skinMaskTexture;
    /**
     * Size of the current source image and of the ping-pong textures. It is 0 before the first
     * load and after release, which makes readBitmap return null and forces the next load to
     * reallocate.
     */
    private int width;
    private int height;
    private int maskWidth;
    private int maskHeight;
    /**
     * Size of the downscaled copy that yuvBuffer was built from, at most 640 on the longer side.
     */
    private int yuvWidth;
    private int yuvHeight;
    /**
     * One byte per pixel of the downscaled image, filled in loadBitmap when buildYuv is set. It is
     * null otherwise and after release, which selects the second branch in renderAr.
     */
    ByteBuffer yuvBuffer;
    /**
     * The makeup renderer's own valid rect, saved before each makeup pass and restored after it.
     */
    private int[] validRect;
    private FaceData faceData;

    private boolean bitmapLoaded;
    /**
     * Set by initGLResource and cleared by releaseGLResource; onDrawFrame and setStateListener
     * read it.
     */
    private boolean glInitialized;

    /**
     * Built-in FrameListener. The constructor hands it to startRendering, so its callbacks run on
     * GLThread2.
     */
    private FrameListener renderer = new FrameListener() {
        @Override
        public void onSurfaceCreated() {
            // The constructor starts the GL thread, so the listener may be set before or after this.
            synchronized (GLSelfieProcessor.this) {
                // Initialization and onReady run under the processor's monitor, the same one
                // setStateListener takes. A listener registered concurrently is therefore notified
                // either here or by setStateListener seeing glInitialized.
                initGLResource();
                if (stateListener != null) {
                    stateListener.onReady();
                }
            }
        }

        @Override
        public void onSurfaceDestroyed() {
            // Frees GL objects while GLThread2 still holds the EGL context, then notifies the
            // listener.
            releaseGLResource();
            if (stateListener != null) {
                stateListener.onRelease();
            }
        }

        @Override
        public void onFrame() {
            onDrawFrame();
        }
    };
    private GLThread2 glThread;
    /**
     * Weak self-reference handed to GLThread2, so the thread does not keep the processor
     * reachable. Once the processor is collected, the loop skips every callback.
     */
    private final WeakReference<GLSelfieProcessor> selfRef;
    private ResultCallback resultCallback;
    private StateListener stateListener;
    /**
     * Captured into InputInfoCallback when initRenderer runs, so it must be set before GL
     * initialization to reach the makeup renderer.
     */
    private com.renvozo.library.camera.component.ar.AugmentedRealityComponent.InputInfoMainListener arListener;

    /**
     * Called on GLThread2 from the FrameListener callbacks, or on the caller's thread when
     * setStateListener is called after initialization.
     */
    public interface StateListener {
        void onReady();

        void onRelease();
    }

    /**
     * Called from onDrawFrame with the rendered image, or with null when no bitmap is loaded or GL
     * is not initialized.
     */
    public interface ResultCallback {
        void onResult(NativeBitmap result);
    }

    public interface FrameListener {
        /**
         * Called on the rendering thread once its GL context has been created.
         */
        void onSurfaceCreated();

        /**
         * Called on the rendering thread before its GL context is released.
         */
        void onSurfaceDestroyed();

        /**
         * Called to draw the current frame.
         */
        void onFrame();
    }

    /**
     * Construction settings. The builder path copies every field, while the public no-arg
     * constructor leaves all of them at false, 0 or null.
     */
    public static class Config {
        private boolean enableFaceDetect;
        private int width;
        private int height;
        private boolean enableSkin;
        private MTFilterControl m_filterControl;
        private boolean enableBeauty;
        private boolean enableMakeup;
        private boolean keepAspect;
        private int orientation;
        private MakeupRealTimeRenderer m_makeupRenderer;
        private boolean mirrored;

        public Config() {

        }

        private Config(ConfigBuilder builder) {
            this.setWidth(builder.width);
            this.setHeight(builder.height);
            this.setKeepAspect(builder.keepAspect);
            this.setEnableFaceDetect(builder.enableFaceDetect);
            this.setEnableSkin(builder.enableSkin);
            this.setEnableBeauty(builder.enableBeauty);
            this.setEnableMakeup(builder.enableMakeup);
            this.setFilterControl(builder.filterControl);
            this.setMakeupRenderer(builder.makeupRenderer);
            this.setOrientation(builder.orientation);
            this.setMirrored(builder.mirrored);
        }

        public int getWidth() {
            return width;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setMakeupRenderer(MakeupRealTimeRenderer makeupRenderer) {
            m_makeupRenderer = makeupRenderer;
        }

        public void setFilterControl(MTFilterControl filterControl) {
            m_filterControl = filterControl;
        }

        public void setKeepAspect(boolean keepAspect) {
            this.keepAspect = keepAspect;
        }

        public int getHeight() {
            return height;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setEnableFaceDetect(boolean enableFaceDetect) {
            this.enableFaceDetect = enableFaceDetect;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public void setEnableSkin(boolean enableSkin) {
            this.enableSkin = enableSkin;
        }

        public boolean isEnableMakeup() {
            return enableMakeup;
        }

        public MTFilterControl getFilterControl() {
            return m_filterControl;
        }

        public void setEnableBeauty(boolean enableBeauty) {
            this.enableBeauty = enableBeauty;
        }

        public MakeupRealTimeRenderer getMakeupRenderer() {
            return m_makeupRenderer;
        }

        public void setEnableMakeup(boolean enableMakeup) {
            this.enableMakeup = enableMakeup;
        }

        public void setMirrored(boolean mirrored) {
            this.mirrored = mirrored;
        }

        public static class ConfigBuilder {
            private boolean enableFaceDetect;
            private int width;
            private int height;
            private boolean enableSkin;
            private MTFilterControl filterControl;
            private boolean enableBeauty;
            private boolean enableMakeup;
            private boolean keepAspect;
            private int orientation;
            private MakeupRealTimeRenderer makeupRenderer;
            private boolean mirrored;

            public ConfigBuilder withWidth(int width) {
                this.width = width;
                return this;
            }

            public ConfigBuilder withKeepAspect(boolean keepAspect) {
                this.keepAspect = keepAspect;
                return this;
            }

            public Config build() {
                return new Config(this);
            }

            public ConfigBuilder withHeight(int height) {
                this.height = height;
                return this;
            }

            public ConfigBuilder withEnableFaceDetect(boolean enableFaceDetect) {
                this.enableFaceDetect = enableFaceDetect;
                return this;
            }

            public ConfigBuilder withEnableSkin(boolean enableSkin) {
                this.enableSkin = enableSkin;
                return this;
            }

            public ConfigBuilder withOrientation(int orientation) {
                this.orientation = orientation;
                return this;
            }

            public ConfigBuilder withEnableBeauty(boolean enableBeauty) {
                this.enableBeauty = enableBeauty;
                return this;
            }

            public ConfigBuilder withEnableMakeup(boolean enableMakeup) {
                this.enableMakeup = enableMakeup;
                return this;
            }

            public ConfigBuilder withMirrored(boolean mirrored) {
                this.mirrored = mirrored;
                return this;
            }
        }
    }

    public GLSelfieProcessor(Config config) {
        this.selfRef = new WeakReference<>(this);
        // With a null config, no renderers are created and no GL thread is started.
        if (config == null) {
            return;
        }
        // 本地美妆
        boolean isEnableMakeup = config.isEnableMakeup();
        if (isEnableMakeup) {
            // Makeup is set up only when enabled, reusing a supplied renderer or creating one.
            // Otherwise makeupRenderer stays null and renderAr does nothing.
            MakeupRealTimeRenderer localMakeupRenderer = config.getMakeupRenderer() != null ? config.getMakeupRenderer() : new MakeupRealTimeRenderer();
            this.makeupRenderer = localMakeupRenderer;
        }

        // 滤镜控制器
        if (config.getFilterControl() != null) {
            filterControl = config.getFilterControl();
            filterControl.clearCachedPaths();
        } else {
            this.filterControl = new MTFilterControl();
        }

        this.deviceOrientation = config.orientation;
        this.mirrored = config.mirrored;
        // Must come last: it starts GLThread2, whose onSurfaceCreated reads filterControl and
        // makeupRenderer, so both have to be assigned first.
        this.startRendering(this.renderer, config.getWidth(), config.getHeight());
    }

    /**
     * Swaps the A and B texture/framebuffer pairs when a pass returns texture B or 0. Example:
     * renderToTexture returns procTextureB, and the swap makes that texture procTextureA for the
     * next pass and for readBitmap. Any other returned value leaves the pairs as they are.
     */
    private void swapProcTextures(int index) {
        if (index == this.procTextureB || index == 0) {
            int temp = this.procTextureA;
            this.procTextureA = this.procTextureB;
            this.procTextureB = temp;

            temp = this.procFramebufferA;
            this.procFramebufferA = this.procFramebufferB;
            this.procFramebufferB = temp;
        }
    }

    /**
     * Draws the source texture into framebuffer A over the full image viewport, so every frame
     * starts from the unmodified source. correct picks TEXTURE_COORDS_BUFFER over the default
     * coordinates.
     */
    private void copyOriTexture(final boolean correct) {
        GLES20.glViewport(0, 0, width, height);
        SelfieLog.log(">>>copyOriTextureToProcTextureA mOriTexture=" + GLES20.glIsTexture(oriTexture) + "" + GLES20.glIsTexture(procFramebufferA));
        this.filterRenderer.draw(GlConstants.VERTEX_BUFFER,
                correct ? TEXTURE_COORDS_BUFFER : GlConstants.TEXTURE_BUFFER,
                new int[]{oriTexture},
                GLES20.GL_TEXTURE_2D,
                procFramebufferA,
                GlConstants.MVP_MATRIX,
                GlConstants.TEXTURE_MATRIX);
    }

    /**
     * Reads framebuffer fbo back as RGBA into a new NativeBitmap, using a new direct buffer of 4
     * bytes per pixel; a 1080x1920 image needs 8,294,400 bytes. Returns null while width or height
     * is 0.
     */
    private NativeBitmap readBitmap(final int fbo) {
        if (width == 0 || height == 0) {
            return null;
        }

        // Waits for all issued GL commands so the read sees the finished frame.
        GLES20.glFinish();
        ByteBuffer mFinalBuffer = ByteBuffer.allocateDirect(width * height * 4);
        mFinalBuffer.order(ByteOrder.LITTLE_ENDIAN);
        mFinalBuffer.rewind();
        mFinalBuffer.position(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mFinalBuffer);
        NativeBitmap map = NativeBitmap.createBitmap(width, height);
        map.copyPixelsFromBuffer(mFinalBuffer);
        mFinalBuffer.clear();

        return map;
    }


    /**
     * Draws texture A into framebuffer B. resetProcTextures then swaps so that framebuffer moves
     * into the A slot, where onDrawFrame reads it.
     */
    private void drawProcTexture(final boolean correct) {
        GLES20.glViewport(0, 0, width, height);
        this.filterRenderer.draw(GlConstants.VERTEX_BUFFER,
                correct ? TEXTURE_COORDS_BUFFER : GlConstants.TEXTURE_BUFFER,
                new int[]{procTextureA},
                GLES20.GL_TEXTURE_2D,
                procFramebufferB,
                GlConstants.MVP_MATRIX,
                GlConstants.TEXTURE_MATRIX);
    }

    /**
     * Does nothing without a makeup renderer. Otherwise it initializes the renderer and attaches a
     * callback object whose input-info callback wraps arListener as it is at this moment.
     */
    private void initRenderer() {
        if (makeupRenderer == null) {
            return;
        }

        makeupRenderer.init();
        makeupRenderer.registerFunc_O2Cam(RegisterMBCFunctionsJni.getCallBackFunctions());
        RendererCallBackImpl rendererCallBack = new RendererCallBackImpl();
        InputInfoCallback callback = new InputInfoCallback(arListener);
        rendererCallBack.setListenerInputInfoKeyCallback(callback);
        makeupRenderer.setRendererCallBackObj(rendererCallBack);
        makeupRenderer.setRendererCallBackTag(null, false);

    }

    /**
     * Returns at once when glInitialized is already set. It is called from both onSurfaceCreated
     * and loadBitmap, and whichever runs first does the setup.
     */
    private void initGLResource() {
        if (this.glInitialized) {
            return;
        }

        this.filterRenderer = new Drawer(1);

        // Covers the null-config path, where the constructor left filterControl unset.
        if (filterControl == null) {
            filterControl = new MTFilterControl();
        }

        // 初始化特效渲染库
        initRenderer();

        this.glInitialized = true;
        SelfieLog.log(">>>initGLResource mIsInitGLResource=" + glInitialized);
    }

    // 释放图片资源
    private void releaseGLResource() {
        // GL objects are deleted only when initialized; yuvBuffer below is dropped in every case.
        if (this.glInitialized) {
            if (this.makeupRenderer != null) {
                makeupRenderer.release();
            }

            if (this.filterControl != null) {
                filterControl.getEffectRender().release();
                filterControl.getEffectRender().setNevusMaskTexture(0, 0, 0);
                filterControl.clearCachedPaths();
            }

            if (this.nevusMaskTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{nevusMaskTexture}, 0);
                nevusMaskTexture = 0;
            }

            if (this.skinMaskTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{skinMaskTexture}, 0);
                skinMaskTexture = 0;
            }

            if (this.procFramebufferA != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{procFramebufferA}, 0);
                procFramebufferA = 0;
            }

            if (this.procFramebufferB != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{procFramebufferB}, 0);
                procFramebufferB = 0;
            }

            if (this.procTextureA != 0) {
                GLES20.glDeleteTextures(1, new int[]{procTextureA}, 0);
                procTextureA = 0;
            }

            if (this.procTextureB != 0) {
                GLES20.glDeleteTextures(1, new int[]{procTextureB}, 0);
                procTextureB = 0;
            }

            if (this.oriTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{oriTexture}, 0);
                oriTexture = 0;
            }

            // Zero size makes readBitmap return null and forces the next loadBitmap to allocate
            // fresh ping-pong textures.
            width = 0;
            height = 0;
            this.glInitialized = false;
            SelfieLog.log(">>>releaseGLResource mIsInitGLResource=" + glInitialized);
        }

        if (this.yuvBuffer != null) {
            yuvBuffer.clear();
            yuvBuffer = null;
        }
    }

    // 重置折中纹理索引
    private void resetProcTextures() {
        // Passing 0 always swaps the pairs.
        swapProcTextures(0);
    }

    /**
     * Only one GLThread2 per instance; a second startRendering throws.
     */
    private void ensureNotStarted() {
        if (glThread != null) {
            throw new IllegalStateException("setRenderer has already been called for this instance.");
        }
    }


    public MTFilterControl getFilterControl() {
        return filterControl;
    }


    public void setPipelineOrder(int index) {
        this.pipelineOrder = index;
    }

    /**
     * 替换原始图片
     *
     * @param bitmap 变更后的数据
     */
    public void loadBitmap(final NativeBitmap bitmap, final FaceData data, final boolean needRecycle, final boolean buildYuv) {
        // 图片不符合条件时不处理
        if (!BitmapUtil.isValid(bitmap)) {
            // An invalid bitmap leaves all state, including any earlier image, untouched.
            return;
        }

        // Stores data.copy(), or null when no face data is given; renderAr skips the makeup pass
        // while it is null.
        this.faceData = data == null ? null : data.copy();

        // 首次加载时初始化资源
        initGLResource();

        int newBitmapW = bitmap.getWidth();
        int newBitmapH = bitmap.getHeight();

        // Every GLES20 call here acts on the calling thread's current EGL context. The one shown
        // is created on GLThread2, so loading belongs on that thread, for example via queueEvent.
        if (this.oriTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{oriTexture}, 0);
            oriTexture = 0;
        }

        SelfieLog.log(">>>oriBitmap isAvailable=" + BitmapUtil.isValid(bitmap));
        // 加载原始图片纹理
        this.oriTexture = TextureUtil.createTexture(bitmap, false, GLES20.GL_RGBA);

        // Ping-pong buffers are reallocated only when the size changes. A same-size image reuses
        // them, and only the source texture is replaced.
        if (this.width != newBitmapW || this.height != newBitmapH) {
            this.width = newBitmapW;
            this.height = newBitmapH;

            // 当图片尺寸变化时，创建相应的fbo
            int[] fbos = new int[2];
            int[] textures = new int[2];
            // The new pairs are created before the old ones are deleted. Index 0 goes to A and
            // index 1 to B.
            GlUtils.createFramebuffers(fbos, textures, width, height);

            // 释放之前资源
            if (this.procTextureA != 0) {
                GLES20.glDeleteTextures(1, new int[]{procTextureA}, 0);
                procTextureA = 0;
            }

            if (this.procTextureB != 0) {
                GLES20.glDeleteTextures(1, new int[]{procTextureB}, 0);
                procTextureB = 0;
            }

            if (this.procFramebufferA != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{procFramebufferA}, 0);
                procFramebufferA = 0;
            }

            if (this.procFramebufferB != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{procFramebufferB}, 0);
                procFramebufferB = 0;
            }

            procTextureA = textures[0];
            procTextureB = textures[1];
            procFramebufferA = fbos[0];
            procFramebufferB = fbos[1];
        }

        if (buildYuv) {
            if (this.yuvBuffer != null) {
                yuvBuffer.clear();
            }

            NativeBitmap resultBitmap = bitmap;
            // Downscales so the longer side is 640 while keeping the aspect ratio: 1280x960
            // becomes 640x480 and 960x1280 becomes 480x640. A 640x480 image is used as it is.
            if (resultBitmap.getWidth() > 640 || resultBitmap.getHeight() > 640) {
                if (resultBitmap.getWidth() > resultBitmap.getHeight()) {
                    resultBitmap = resultBitmap.scale(640, (int) (640 * 1.0f * resultBitmap.getHeight() / resultBitmap.getWidth()));
                } else {
                    resultBitmap = resultBitmap.scale((int) (640 * 1.0f * resultBitmap.getWidth() / resultBitmap.getHeight()), 640);
                }
                // The caller's bitmap is recycled only when a scaled copy replaced it and
                // needRecycle is set; otherwise the caller keeps ownership.
                if (needRecycle) {
                    bitmap.recycle();
                }
            }
            if (this.mirrorX && this.rotateYuv) {
                ImageEditProcessor.rotate(resultBitmap, 2);
            }

            if (!BitmapUtil.isValid(resultBitmap)) {
                // Returns without setting bitmapLoaded, though the source texture and ping-pong
                // buffers were already replaced above.
                return;
            }

            this.yuvWidth = resultBitmap.getWidth();
            this.yuvHeight = resultBitmap.getHeight();

            // RGBA copy of the scaled image, 4 bytes per pixel. After copying, only a scaled copy
            // is recycled here, never the caller's original.
            ByteBuffer tempBuffer = ByteBuffer.allocateDirect(yuvWidth * yuvHeight * 4);
            resultBitmap.copyPixelsToBuffer(tempBuffer);
            if (resultBitmap != bitmap) {
                resultBitmap.recycle();
            }

            // Holds one byte per pixel, yuvWidth*yuvHeight bytes. YuvUtils.a gets the RGBA copy
            // with row stride yuvWidth*4 together with this buffer and the scaled size.
            this.yuvBuffer = ByteBuffer.allocateDirect(yuvWidth * yuvHeight);
            YuvUtils.a(tempBuffer, yuvWidth * 4, yuvBuffer, yuvWidth, yuvHeight);
            tempBuffer.clear();
        }

        // Set only after every step above succeeded; onDrawFrame reports null until then.
        this.bitmapLoaded = true;

        SelfieLog.log(">>>loadBitmap");
    }

    /**
     * 设置美妆部位
     *
     * @param map    预览图
     * @param mirror 是否镜像
     */
    public void setSkinMaskTexture(final NativeBitmap map, final boolean mirror) {
        // A null or recycled map keeps the current mask.
        if (map == null || map.isRecycled()) {
            return;
        }

        // 美妆部位处理
        if (this.skinMaskTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{skinMaskTexture}, 0);
            skinMaskTexture = 0;
        }

        // renderFilter hands this texture to the effect render on every frame.
        this.skinMaskTexture = TextureUtil.createTexture(map, mirror, GLES20.GL_RGBA);
    }


    public void setArListener(com.renvozo.library.camera.component.ar.AugmentedRealityComponent.InputInfoMainListener listener) {
        arListener = listener;
    }

    /**
     * 设置释放资源回调
     *
     * @param listener 回调
     */
    public synchronized void setStateListener(StateListener listener) {
        this.stateListener = listener;
        // When GL is already initialized, the listener is told at once on the caller's thread. The
        // monitor shared with onSurfaceCreated keeps the two paths from both missing it.
        if (listener != null && glInitialized) {
            listener.onReady();
        }
    }

    /**
     * Set the renderer callback.
     * <p/>
     * This method is used to register a renderer object that will be called to draw
     * the current preview. A GLThread will be created
     * <p/>
     * After setting the renderer, the GLThread will invoke the
     * <code>FrameListener.onFrame</code> callback.
     *
     */
    public void startRendering(FrameListener r, int w, int h) {
        ensureNotStarted();
        if (r == null) {
            throw new IllegalArgumentException("setRenderer: renderer can not be null!!!");
        }
        // Replaces the renderer field, so the thread calls back into r; the constructor passes the
        // built-in listener.
        renderer = r;
        glThread = new GLThread2(this.selfRef, w, h);
        glThread.start();
    }

    public void setResultCallback(final ResultCallback callback) {
        this.resultCallback = callback;
    }

    public void queueEvent(Runnable r) {
        // The task runs on GLThread2 at the start of its next pass, while the thread holds its
        // draw lock.
        this.glThread.queueTask(r);
    }

    public void requestRender(boolean update) {
        // update true asks for one onFrame call; false only wakes the thread to run tasks without
        // drawing.
        this.glThread.requestDraw(update);
    }

    public MakeupRealTimeRenderer getMakeupRenderer() {
        return this.makeupRenderer;
    }

    public void renderAr() {
        // 美妆处理
        if (this.makeupRenderer == null || faceData == null) {
            // Runs only with a makeup renderer and face data.
            return;
        }

        validRect = makeupRenderer.getValidRect();

        if (yuvBuffer != null) {
            // The valid rect spans the whole image while drawing, whichever branch runs.
            makeupRenderer.setValidRect(width, height, 0, 0, width, height);
            // Orientation is deviceOrientation plus 90, modulo 360: 0 gives 90 and 270 gives 0.
            makeupRenderer.setDeviceOrientation((this.deviceOrientation + 90) % 360, mirrored);
            makeupRenderer.setTextureOrientation((this.deviceOrientation + 90) % 360, this.mirrored, false);
            makeupRenderer.updateFaceData(yuvBuffer, 0, faceData, yuvWidth, yuvHeight, 0, true);
        } else {
            // Without the byte buffer, the renderer gets no image data, orientation 0 with
            // mirroring on, and face data sized to the full image.
            makeupRenderer.setValidRect(width, height, 0, 0, width, height);
            makeupRenderer.setDeviceOrientation(0, true);
            makeupRenderer.updateFaceData(null, faceData, width, height, 0, true);
        }

        // The returned texture id decides through swapProcTextures which pair is A afterwards.
        int result = makeupRenderer.onDrawFrame(procTextureA, procTextureB, width, height, procFramebufferA, procFramebufferB);

        swapProcTextures(result);

        // Restores the saved rect only when it has at least six entries and its first two are
        // positive.
        if (validRect != null && validRect.length >= 6 && validRect[0] > 0 && validRect[1] > 0) {
            makeupRenderer.setValidRect(validRect[0], validRect[1], validRect[2], validRect[3], validRect[4], validRect[5]);
        }
    }

    public void renderFilter() {
        // Runs only with a filter control that has an effect render.
        if (filterControl == null || filterControl.getEffectRender() == null) {
            return;
        }

        // 滤镜设置
        filterControl.getEffectRender().setNevusMaskTexture(nevusMaskTexture, maskWidth, maskHeight);
        filterControl.getEffectRender().getRtEffectMaskTexture().skinMaskTexture = skinMaskTexture;
        filterControl.getEffectRender().flushRtEffectMaskTexture();
        filterControl.getEffectRender().setFaceData(faceData);

        // yuvBuffer may be null here when the image was loaded without buildYuv.
        filterControl.getEffectRender().setImageWithByteBuffer(yuvBuffer, 0, yuvWidth, yuvHeight, yuvWidth, 1);

        // The result feeds swapProcTextures the same way as in the makeup pass.
        int result = filterControl.getEffectRender().renderToTexture(procFramebufferA, procTextureA, procFramebufferB, procTextureB, width, height);

        swapProcTextures(result);

        filterControl.getEffectRender().setNevusMaskTexture(0, maskWidth, maskHeight);
    }


    /**
     * Called on GLThread2 through FrameListener.onFrame. Every frame restarts from the source
     * image, so effects do not stack across frames.
     */
    public void onDrawFrame() {
        // Without a loaded bitmap and GL setup, the result callback still fires, with null.
        if (!this.bitmapLoaded || !this.glInitialized) {
            // 图片未完全加载
            if (this.resultCallback != null) {
                this.resultCallback.onResult(null);
            }
            return;
        }

        SelfieLog.log(">>>onDrawFrame=" + GLES20.glGetError());

        // 获取原始图片纹理(矩阵变换)
        this.copyOriTexture(this.mirrorX);

        SelfieLog.log(">>>onDrawFrame afterCopy=" + GLES20.glGetError());
        // 渲染滤镜
        if (pipelineOrder == 0) {
            this.renderFilter();
            SelfieLog.log(">>>onDrawFrame renderToTextureFilter=" + GLES20.glGetError());
            this.renderAr();
            SelfieLog.log(">>>onDrawFrame renderToTextureAR=" + GLES20.glGetError());
        } else {
            this.renderAr();
            this.renderFilter();
        }

        // rotateYuv adds one more draw from A into B and a swap, so the read below sees that copy.
        if (this.rotateYuv) {
            this.drawProcTexture(true);
            this.resetProcTextures();
        }

        // The read-back happens only when a callback is set, and it allocates a new buffer and
        // bitmap per frame.
        if (this.resultCallback != null) {
            final NativeBitmap oriBitmap = readBitmap(this.procFramebufferA);
            this.resultCallback.onResult(oriBitmap);
        }
    }

    public void stopRendering() {
        // Blocks until GLThread2 has run onSurfaceDestroyed and released its context; does nothing
        // when no thread was started.
        if (glThread != null) {
            glThread.stopGL();
        }
    }

    /**
     * Owns the EGL context and the loop: it runs queued tasks and pending draws under drawLock and
     * sleeps on drawLock when nothing is pending.
     */
    static class GLThread2 extends Thread {
        private ArrayList<Runnable> pendingTasks = new ArrayList<>();
        private volatile boolean running = true;
        private MTEglHelper eglHelper;
        /**
         * drawRequests counts wake-ups to process; renderRequests counts how many of them should
         * call onFrame. Both are guarded by drawLock.
         */
        private int drawRequests = 0;
        private int renderRequests = 0;
        private final Object drawLock = new Object();
        private final Object stopLock = new Object();
        private WeakReference<GLSelfieProcessor> rendererRef;
        /**
         * Surface size for createGLContext; the defaults are replaced by the constructor
         * arguments.
         */
        private int threadWidth = DEFAULT_WIDTH;
        private int threadHeight = DEFAULT_HEIGHT;

        private boolean stopRequested = false;

        public GLThread2(WeakReference<GLSelfieProcessor> surfaceRef, int w, int h) {
            rendererRef = surfaceRef;
            threadWidth = w;
            threadHeight = h;
        }

        private void runLoop() throws InterruptedException {
            eglHelper = new MTEglHelper();
            GLSelfieProcessor surface = null;
            boolean needInitial = true;
            while (true) {
                surface = rendererRef.get();
                // First pass only: creates the context and runs onSurfaceCreated, then adds one
                // draw request so the loop does not sleep before its first pass. That pass calls
                // onFrame only if a render was already requested.
                if (needInitial) {
                    if (surface != null && surface.renderer != null) {
                        eglHelper.createGLContext(threadWidth, threadHeight);
                        running = true;
                        surface.renderer.onSurfaceCreated();
                    }

                    synchronized (drawLock) {
                        drawRequests++;
                        needInitial = false;
                    }
                }


                synchronized (drawLock) {
                    // Tasks run before drawing, so work queued before requestRender is applied
                    // first. They run holding drawLock, so queueTask or requestDraw from another
                    // thread blocks meanwhile.
                    while (!pendingTasks.isEmpty()) {
                        Runnable r = pendingTasks.remove(0);
                        r.run();
                    }

                    // Each pass consumes one request. Calling requestRender(true) twice gives
                    // drawRequests 2 and renderRequests 2, so two passes each call onFrame;
                    // requestRender(false) gives a pass with no onFrame.
                    if (drawRequests > 0) {
                        if (renderRequests > 0) {
                            if (surface != null && surface.renderer != null) {
                                surface.renderer.onFrame();
                            }
                            --renderRequests;
                        }
                        --drawRequests;
                    }
                }

                // Teardown runs onSurfaceDestroyed before the context is released, so GL deletes
                // still have a context. It then releases the waiting stopGL and ends the loop.
                if (stopRequested) {
                    if (surface != null && surface.renderer != null) {
                        surface.renderer.onSurfaceDestroyed();
                        eglHelper.releaseGLContext();
                        running = false;
                    }
                    synchronized (stopLock) {
                        stopRequested = false;
                        stopLock.notify();
                        break;
                    }
                }


                synchronized (drawLock) {
                    // Sleeps only when nothing is pending; a notify from queueTask, requestDraw or
                    // stopGL wakes it.
                    if (drawRequests == 0 && pendingTasks.isEmpty()) {
                        drawLock.wait();
                    }
                }
            }
        }

        public void stopGL() {
            // running starts true, so a stop issued before the context exists still waits for the
            // loop.
            if (!running) {
                return;
            }
            synchronized (stopLock) {
                synchronized (drawLock) {
                    stopRequested = true;
                    // The extra draw request keeps the loop from sleeping again before it sees
                    // stopRequested.
                    drawRequests++;
                    drawLock.notify();
                }

                // Interrupts are logged and the wait resumes, so stopGL returns only after the
                // loop has cleared stopRequested.
                while (stopRequested) {
                    try {
                        stopLock.wait();
                    } catch (InterruptedException e) {
                        Debug.b(TAG, "stopGL InterruptedException e: " + e);
                        e.printStackTrace();
                    }
                }

            }
        }


        public void queueTask(Runnable r) {
            synchronized (drawLock) {
                pendingTasks.add(r);
                drawLock.notify();
            }
        }

        public void requestDraw(boolean update) {
            synchronized (drawLock) {
                drawRequests++;
                if (update) {
                    renderRequests++;
                }
                drawLock.notify();
            }
        }

        @Override
        public void run() {
            setName("GLThread " + getId());

            // An interrupt during the wait ends the loop without running onSurfaceDestroyed.
            try {
                runLoop();
            } catch (InterruptedException e) {
            } finally {
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Forwards the makeup renderer's input-info callbacks to a weakly held listener; once that
     * listener is collected, calls are dropped.
     */
    public static class InputInfoCallback implements
            RealtimeRendererCallBack.ListenerInputInfoKeyCallback {
        private WeakReference<com.renvozo.library.camera.component.ar.AugmentedRealityComponent.InputInfoMainListener> listenerRef;

        public InputInfoCallback(com.renvozo.library.camera.component.ar.AugmentedRealityComponent.InputInfoMainListener listener) {
            listenerRef = new WeakReference<>(listener);
        }

        @Override
        public void inputInfoKeyCallback(Object object, String[] ins) {
            if (listenerRef == null) {
                return;
            }
            final com.renvozo.library.camera.component.ar.AugmentedRealityComponent.InputInfoMainListener listener = listenerRef.get();
            if (listener == null) {
                return;
            }
            listener.onInputInfo(object, ins);
        }
    }

    /**
     * Subclass used as the callback object that initRenderer registers with the makeup renderer.
     */
    public static class RendererCallBackImpl extends RealtimeRendererCallBack {
    }
}
