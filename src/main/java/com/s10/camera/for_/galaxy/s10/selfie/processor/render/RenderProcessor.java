/*
 * Renders a still image through a GPU pipeline and hands the result back as a bitmap. loadBitmap
 * uploads the image as a source texture, sizes two framebuffer/texture pairs (A and B) to it and,
 * when twinOn is set, also builds a downscaled one-byte-per-pixel buffer. onDrawFrame copies the
 * source into pair A, then runs the filter and makeup stages in the order set by renderOrder. Each
 * stage writes into A or B, and swapProcTextures then makes the pair holding the result pair A. An
 * optional mirrored copy follows, and pair A is read back into a NativeBitmap for the Callback.
 * Every GLES20 call here needs the GL context to be current on the calling thread.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor.render;

import android.opengl.GLES20;

import com.renvozo.core.processor.ImageEditProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.flycamera.GlConstants;
import com.renvozo.flycamera.GlUtils;
import com.renvozo.flycamera.Drawer;
import com.renvozo.library.yuvutils.YuvUtils;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.MTFilterControl;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.TextureUtil;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.SessionMarker;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieLog;

import java.lang.ref.WeakReference;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class RenderProcessor implements SessionMarker {

    private static final String TAG = "d";

    /**
     * These coordinates are used instead of GlConstants.TEXTURE_BUFFER whenever a mirrored copy is requested.
     */
    public static final float[] TEXTURE_COORDS = new float[]{
            1.0f, 0.0f,
            0.0f, 0.0f,
            1.0f, 1.0f,
            0.0f, 1.0f};

    // 用于纹理坐标的FloatBuffer
    public static final FloatBuffer TEXTURE_BUFFER = GlUtils.createFloatBuffer(TEXTURE_COORDS);

    private static int DEFAULT_WIDTH = 1080;
    private static int DEFAULT_HEIGHT = 1920;

    private Drawer imageProcessor;

    private MakeupRealTimeRenderer makeupRenderer;
    private MTFilterControl filterControl;

    private boolean glInitialized;
    /**
     * 窗口尺寸
     */
    private int width;
    private int height;
    /**
     * 原始纹理
     */
    private int oriTexture;

    /**
     * 处理中的纹理、A、B两个之间交替
     */
    private int procTextureA;
    private int procTextureB;
    private int fboA;
    private int fboB;

    /**
     * opengl后用于ymk处理的Ya buffer
     */
    ByteBuffer yuvBuffer;
    private int yuvWidth;
    private int yuvHeight;

    private FaceData faceData;

    private Callback callback;
    private FrameListener frameListener;

    private Hook hook = new Hook() {
    };

    private boolean mHasBitmap;

    public RenderProcessor(Options options) {
        if (options == null) {
            return;
        }

        if (options.isEnabled()) {
            // The makeup renderer exists only when the options enable it; otherwise renderAr does
            // nothing. When options is null, the early return leaves both this and filterControl
            // null, and initGlResource creates the filter control later.
            makeupRenderer = options.getRenderer() != null ? options.getRenderer() : new MakeupRealTimeRenderer();
        }

        filterControl = options.getFilterControl() != null ? options.getFilterControl() : new MTFilterControl();

        // These read the Options fields directly, because an outer class can access the private
        // members of its nested class.
        mOrientation = options.orientation;
        mIsFrontCamera = options.frontCamera;
        mRotate = options.rotate;
        mMirror = options.mirror;
    }

    public MTFilterControl getFilterControl() {
        return this.filterControl;
    }

    private final WeakReference<RenderProcessor> selfRef = new WeakReference<>(this);

    private void copyOriToProcA(boolean mirror) {
        // The viewport must match the framebuffer size, or the copy covers only part of the target
        // or spills past it.
        GLES20.glViewport(0, 0, width, height);
        SelfieLog.log(">>>copyOriTextureToProcTextureA mOriTexture=" + GLES20.glIsTexture(oriTexture) + " mFBOA=" + GLES20.glIsTexture(fboA));
        imageProcessor.draw(GlConstants.VERTEX_BUFFER, mirror ? TEXTURE_BUFFER : GlConstants.TEXTURE_BUFFER,
                new int[]{oriTexture}, GLES20.GL_TEXTURE_2D, fboA, GlConstants.MVP_MATRIX, GlConstants.TEXTURE_MATRIX);
    }

    private void copyProcToFboB(boolean mirror) {
        // 切换到ProcFrameBufferB，并将当前的纹理绘制到这个FrameBuffer上
        GLES20.glViewport(0, 0, width, height);
        imageProcessor.draw(GlConstants.VERTEX_BUFFER, mirror ? TEXTURE_BUFFER : GlConstants.TEXTURE_BUFFER,
                new int[]{procTextureA}, GLES20.GL_TEXTURE_2D, fboB, GlConstants.MVP_MATRIX, GlConstants.TEXTURE_MATRIX);
    }

    /**
     * 交换ProcTextureA/B的数据
     *
     * @param procTexture 当前处理中的纹理
     */
    private void swapProcTextures(int procTexture) {
        // The texture ids and framebuffer ids are swapped together, so each framebuffer stays
        // paired with its own texture. Example: A=(tex 5, fbo 7), B=(tex 6, fbo 8), and a stage
        // returns 6; after the swap, A=(6, 8) holds the result and B=(5, 7) is free. If the stage
        // returns 5, nothing changes. Passing 0 always swaps.
        if (procTexture == procTextureB || procTexture == 0) {
            int temp = procTextureA;
            procTextureA = procTextureB;
            procTextureB = temp;
            temp = fboA;
            fboA = fboB;
            fboB = temp;
        }
    }

    private NativeBitmap readPixels(int fbo) {
        // Returns null when no image has been loaded or the resources were released, since width
        // and height are then 0.
        NativeBitmap nativeBitmap = null;
        if (width != 0 && height != 0) {
            // Waits for all queued draws to finish, so the read sees the final pixels.
            GLES20.glFinish();
            // Four bytes per RGBA pixel; a 1080x1920 frame needs 8,294,400 bytes. The framebuffer
            // passed in stays bound after this method returns.
            ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            ((Buffer) buffer).rewind();
            ((Buffer) buffer).position(0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fbo);
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
            nativeBitmap = NativeBitmap.createBitmap(width, height);
            nativeBitmap.copyPixelsFromBuffer(buffer);
            ((Buffer) buffer).clear();
        }
        return nativeBitmap;
    }

    private void resetProcTextures() {
        // A texture id of 0 forces the swap, so the pair just drawn into as B becomes A, which is
        // the pair that onDrawFrame reads back.
        swapProcTextures(0);
    }

    /**
     * mMirror flips the first copy of the source. mRotate adds a final flipped copy. When both are
     * set, the small twin buffer is also rotated.
     */
    private boolean mRotate, mMirror;

    // 渲染模块顺序，0：先filter再ar
    private int renderOrder = 0;

    public void setRenderOrder(int renderOrder) {
        // Read on every onDrawFrame, so it takes effect from the next frame.
        this.renderOrder = renderOrder;
    }

    public void loadBitmap(NativeBitmap oriBitmap, FaceData faceData, boolean releaseBitmap, final boolean twinOn) {
        // An invalid bitmap returns before mHasBitmap is set, so onDrawFrame keeps reporting null
        // unless an earlier load succeeded.
        if (!BitmapUtil.isValid(oriBitmap)) {
            return;
        }

        // Stored as a copy, so later changes to the caller's face data do not reach the renderers.
        this.faceData = faceData == null ? null : faceData.copy();
        // 初始化GL资源
        initGlResource();

        int oriBitmapW = oriBitmap.getWidth();
        int oriBitmapH = oriBitmap.getHeight();

        // The source texture is rebuilt on every load. It must be created before the bitmap can be
        // recycled further down.
        if (oriTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{oriTexture}, 0);
            oriTexture = 0;
        }
        SelfieLog.log(">>>oriBitmap isAvailable=" + BitmapUtil.isValid(oriBitmap));
        oriTexture = TextureUtil.createTexture(oriBitmap, false, GLES20.GL_RGBA);

        // The framebuffers are rebuilt only when the size changes. releaseGlResource sets width
        // and height to 0, so the first load after a release always lands here.
        if (width != oriBitmapW || height != oriBitmapH) {
            width = oriBitmapW;
            height = oriBitmapH;

            // The new pairs are allocated before the old ones are deleted, and only then do the
            // fields take the new ids.
            final int[] textures = new int[2];
            final int[] fboArray = new int[2];
            GlUtils.createFramebuffers(fboArray, textures, width, height);

            if (procTextureA != 0) {
                GLES20.glDeleteTextures(1, new int[]{procTextureA}, 0);
                procTextureA = 0;
            }

            if (procTextureB != 0) {
                GLES20.glDeleteTextures(1, new int[]{procTextureB}, 0);
                procTextureB = 0;
            }

            if (fboA != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{fboA}, 0);
                fboA = 0;
            }
            if (fboB != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{fboB}, 0);
                fboB = 0;
            }

            procTextureA = textures[0];
            procTextureB = textures[1];
            fboA = fboArray[0];
            fboB = fboArray[1];
        }

        if (twinOn) {
            if (yuvBuffer != null) {
                ((Buffer) yuvBuffer).clear();
            }
            NativeBitmap yuvBitmap = oriBitmap;

            // Only images with a side over 640 are scaled, keeping the aspect ratio and making the
            // longer side 640. Examples: 1080x1920 becomes (int)(640*1080/1920)=360 by 640, and
            // 1920x1080 becomes 640x360.
            if (!(oriBitmap.getWidth() <= 640 && oriBitmap.getHeight() <= 640)) {
                if (oriBitmap.getWidth() > oriBitmap.getHeight()) {
                    yuvBitmap = oriBitmap.scale(640, (int) (640 * oriBitmap.getHeight() * 1.0f / oriBitmap.getWidth()));
                } else {
                    yuvBitmap = oriBitmap.scale((int) (640 * oriBitmap.getWidth() * 1.0f / oriBitmap.getHeight()), 640);
                }

                // The original is no longer needed here because the GPU texture was already made
                // from it.
                if (releaseBitmap) {
                    oriBitmap.recycle();
                }
            }

            if (mMirror && mRotate) {
                ImageEditProcessor.rotate(yuvBitmap, 2);
            }

            // If this check fails, the method returns without setting mHasBitmap.
            if (!BitmapUtil.isValid(yuvBitmap)) {
                return;
            }

            yuvWidth = yuvBitmap.getWidth();
            yuvHeight = yuvBitmap.getHeight();

            // Holds an RGBA copy of the twin bitmap, four bytes per pixel.
            ByteBuffer byteBuffer = ByteBuffer.allocateDirect(yuvWidth * yuvHeight * 4);
            yuvBitmap.copyPixelsToBuffer(byteBuffer);
            // Recycles the twin when it is a scaled copy, or when it is the caller's bitmap and
            // releaseBitmap is set. This covers the unscaled release case in place of the else
            // branch below.
            if (yuvBitmap != oriBitmap || releaseBitmap) {
                yuvBitmap.recycle();
            }

            // Holds one byte per pixel. YuvUtils.a receives the RGBA copy together with
            // yuvWidth*4, the byte length of one of its rows.
            yuvBuffer = ByteBuffer.allocateDirect(yuvWidth * yuvHeight);
            YuvUtils.a(byteBuffer, yuvWidth * 4, yuvBuffer, yuvWidth, yuvHeight);
            ((Buffer) byteBuffer).clear();
        } else if (releaseBitmap) {
            oriBitmap.recycle();
        }

        mHasBitmap = true;

        SelfieLog.log(">>>loadBitmap");
    }


    //**********************
    // nevus
    //**********************

    private int nevusTexture;
    private int nevusWidth;
    private int nevusHeight;

    /**
     * nevus mask texture
     */
    public void setNevusMask(NativeBitmap bitmap, boolean releaseBitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        if (nevusTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{nevusTexture}, 0);
            nevusTexture = 0;
        }

        this.nevusWidth = bitmap.getWidth();
        this.nevusHeight = bitmap.getHeight();
        nevusTexture = TextureUtil.createTexture(bitmap, releaseBitmap, GLES20.GL_LUMINANCE);
    }

    public void setFrameListener(FrameListener frameListener) {
        this.frameListener = frameListener;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public MakeupRealTimeRenderer getMakeupRenderer() {
        return makeupRenderer;
    }

    //**********************
    // mask texture
    //**********************
    private int rtEffectTexture;

    /**
     * effect mask texture set
     */
    public void setRtEffectMask(NativeBitmap bitmap, boolean releaseBitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }

        if (rtEffectTexture != 0) {
            GLES20.glDeleteTextures(1, new int[]{rtEffectTexture}, 0);
            rtEffectTexture = 0;
        }

        rtEffectTexture = TextureUtil.createTexture(bitmap, releaseBitmap, GLES20.GL_LUMINANCE);
    }

    /**
     * 初始化GL资源
     */
    public void initGlResource() {
        // Safe to call repeatedly; a second call returns at once. loadBitmap calls it, so callers
        // rarely need to.
        if (!glInitialized) {
            this.imageProcessor = new Drawer(1);
            if (filterControl == null) {
                filterControl = new MTFilterControl();
            }
            glInitialized = true;

            SelfieLog.log(">>>initGLResource mIsInitGLResource=" + glInitialized);
        }
    }

    /**
     * 释放GL资源
     */
    public void releaseGlResource() {
        // Deletes every GL object this class owns and zeroes its id, so a later release cannot
        // delete it twice. Zeroing glInitialized makes onDrawFrame report null until the next
        // loadBitmap.
        if (glInitialized) {
            if (nevusTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{nevusTexture}, 0);
                nevusTexture = 0;
            }
            if (rtEffectTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{rtEffectTexture}, 0);
                rtEffectTexture = 0;
            }
            if (fboA != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{fboA}, 0);
                fboA = 0;
            }
            if (fboB != 0) {
                GLES20.glDeleteFramebuffers(1, new int[]{fboB}, 0);
                fboB = 0;
            }
            if (procTextureA != 0) {
                GLES20.glDeleteTextures(1, new int[]{procTextureA}, 0);
                procTextureA = 0;
            }
            if (procTextureB != 0) {
                GLES20.glDeleteTextures(1, new int[]{procTextureB}, 0);
                procTextureB = 0;
            }
            if (oriTexture != 0) {
                GLES20.glDeleteTextures(1, new int[]{oriTexture}, 0);
                oriTexture = 0;
            }
            width = 0;
            height = 0;
            glInitialized = false;

            SelfieLog.log(">>>releaseGLResource mIsInitGLResource=" + glInitialized);
        }

        // The twin buffer is dropped even if GL was never initialized.
        if (yuvBuffer != null) {
            ((Buffer) yuvBuffer).clear();
            yuvBuffer = null;
        }
    }

    /**
     * The makeup renderer's own valid rectangle, saved before each AR pass so it can be restored
     * afterwards.
     */
    private int[] validRect;
    private int mOrientation;
    private boolean mIsFrontCamera;

    public void renderAr() {
        // AR runs only when a makeup renderer exists and face data was loaded.
        if (makeupRenderer != null && faceData != null) {
            validRect = makeupRenderer.getValidRect();

            if (yuvBuffer != null) {
                // For this pass the valid area is set to the whole image. The orientation is the
                // stored one plus 90, modulo 360; for example, 270 gives 0 and 90 gives 180.
                makeupRenderer.setValidRect(width, height, 0, 0, width, height);
                makeupRenderer.setDeviceOrientation((mOrientation + 90) % 360, mIsFrontCamera);
                makeupRenderer.setTextureOrientation((mOrientation + 90) % 360, mIsFrontCamera, false);
                makeupRenderer.updateFaceData(yuvBuffer, 0, faceData, yuvWidth, yuvHeight, 0, true);
            } else {
                makeupRenderer.setValidRect(width, height, 0, 0, width, height);
                makeupRenderer.setDeviceOrientation(0, true);
                // Without a twin buffer, fixed values are used: orientation 0 with the
                // front-camera flag set, and the full-size image dimensions.
                makeupRenderer.updateFaceData(null, faceData, width, height, 0, true);
            }

            int outputTexture = makeupRenderer.onDrawFrame(procTextureA, procTextureB, width, height, fboA, fboB);
            swapProcTextures(outputTexture);

            // The saved rectangle is restored only if it has at least six entries and positive
            // first two values; otherwise the full-image rectangle set above stays in place.
            if (validRect != null && validRect.length >= 6
                    && validRect[0] > 0 && validRect[1] > 0) {
                makeupRenderer.setValidRect(validRect[0], validRect[1], validRect[2], validRect[3], validRect[4], validRect[5]);
            }
        }
    }

    public void renderFilter() {
        // Skipped when the filter control has no effect renderer.
        if (filterControl != null && filterControl.getEffectRender() != null) {

            filterControl.getEffectRender().setNevusMaskTexture(nevusTexture, nevusWidth, nevusHeight);
            filterControl.getEffectRender().getRtEffectMaskTexture().skinMaskTexture = rtEffectTexture;
            filterControl.getEffectRender().flushRtEffectMaskTexture();
            filterControl.getEffectRender().setFaceData(faceData);
            // A null twin buffer can reach this call when twinOn was off for the first load.
            filterControl.getEffectRender().setImageWithByteBuffer(yuvBuffer, 0, yuvWidth, yuvHeight, yuvWidth, 1);
            int outputTexture = filterControl.getEffectRender().renderToTexture(fboA, procTextureA, fboB, procTextureB, width, height);
            swapProcTextures(outputTexture);

            // 渲染后解除nevus纹理
            filterControl.getEffectRender().setNevusMaskTexture(0, nevusWidth, nevusHeight);
        }
    }

    /**
     * 接收上一级的绘制回调，接入filter和ar处理
     */
    public void onDrawFrame() {
        // The callback always gets an answer, even when there is nothing to draw.
        if (!mHasBitmap || !glInitialized) {
            if (callback != null) {
                callback.onResult(null);
            }
            return;
        }

        // glGetError also clears the error flag it returns, so each log line reports only errors
        // raised since the previous check.
        SelfieLog.log(">>>onDrawFrame=" + GLES20.glGetError());

        // Every frame starts again from the untouched source texture, so effects never pile up
        // across frames.
        copyOriToProcA(mMirror);
        SelfieLog.log(">>>onDrawFrame afterCopy=" + GLES20.glGetError());

        if (renderOrder == 0) {
            renderFilter();
            SelfieLog.log(">>>onDrawFrame renderToTextureFilter=" + GLES20.glGetError());
            renderAr();
            SelfieLog.log(">>>onDrawFrame renderToTextureAR=" + GLES20.glGetError());
        } else {
            renderAr();
            renderFilter();
        }

        if (mRotate) {
            // Draws A flipped into B, then resetProcTextures swaps the pairs so that
            // readPixels(fboA) reads the flipped copy.
            copyProcToFboB(true);
            resetProcTextures();
        }

        if (callback != null) {
            // Pixels are read only when someone is listening for the result.
            NativeBitmap nativeBitmap = readPixels(fboA);
            callback.onResult(nativeBitmap);
        }
    }


    public interface Callback {
        void onResult(NativeBitmap nativeBitmap);
    }

    public interface FrameListener {
    }

    public interface Hook {
    }

    /**
     * 渲染器配置选项
     */
    public static class Options {

        private MakeupRealTimeRenderer renderer;

        private MTFilterControl filterControl;

        private int sourceType;
        private int targetType;
        private int orientation;
        private boolean enabled;
        private boolean mirror;
        private boolean rotate;
        private boolean faceDetect;
        private boolean trackFace;
        private boolean frontCamera;

        public Options() {
        }

        /**
         * Copies every builder field into the new Options, so the builder can be reused
         * afterwards.
         */
        private Options(Builder builder) {
            setSourceType(builder.sourceType);
            setTargetType(builder.targetType);
            setMirror(builder.mirror);
            setRotate(builder.rotate);
            setFaceDetect(builder.faceDetect);
            setTrackFace(builder.trackFace);
            setEnabled(builder.enabled);
            setFilterControl(builder.filterControl);
            setRenderer(builder.renderer);
            setOrientation(builder.orientation);
            setFrontCamera(builder.frontCamera);
        }

        public void setSourceType(int sourceType) {
            this.sourceType = sourceType;
        }

        public void setRenderer(MakeupRealTimeRenderer renderer) {
            this.renderer = renderer;
        }

        public void setFilterControl(MTFilterControl filterControl) {
            this.filterControl = filterControl;
        }

        public void setMirror(boolean mirror) {
            this.mirror = mirror;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public MTFilterControl getFilterControl() {
            return filterControl;
        }

        public void setTargetType(int targetType) {
            this.targetType = targetType;
        }

        public MakeupRealTimeRenderer getRenderer() {
            return renderer;
        }

        public void setOrientation(int orientation) {
            this.orientation = orientation;
        }

        public void setFaceDetect(boolean faceDetect) {
            this.faceDetect = faceDetect;
        }

        public void setRotate(boolean rotate) {
            this.rotate = rotate;
        }

        public void setTrackFace(boolean trackFace) {
            this.trackFace = trackFace;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public void setFrontCamera(boolean frontCamera) {
            this.frontCamera = frontCamera;
        }

        /**
         * Each with method sets one field and returns the same builder, so calls can be chained
         * before build.
         */
        public static class Builder {

            private MakeupRealTimeRenderer renderer;

            private MTFilterControl filterControl;

            private int sourceType;
            private int targetType;
            private int orientation;
            private boolean enabled;
            private boolean mirror;
            private boolean rotate;
            private boolean faceDetect;
            private boolean trackFace;
            private boolean frontCamera;

            public Builder() {
            }

            public Builder withSourceType(int sourceType) {
                this.sourceType = sourceType;
                return this;
            }

            public Builder withRenderer(MakeupRealTimeRenderer renderer) {
                this.renderer = renderer;
                return this;
            }

            public Builder withFilterControl(MTFilterControl filterControl) {
                this.filterControl = filterControl;
                return this;
            }

            public Builder withMirror(boolean mirror) {
                this.mirror = mirror;
                return this;
            }

            public Options build() {
                return new Options(this);
            }

            public Builder withTargetType(int targetType) {
                this.targetType = targetType;
                return this;
            }

            public Builder withRotate(boolean rotate) {
                this.rotate = rotate;
                return this;
            }

            public Builder withOrientation(int orientation) {
                this.orientation = orientation;
                return this;
            }

            public Builder withFaceDetect(boolean faceDetect) {
                this.faceDetect = faceDetect;
                return this;
            }

            public Builder withTrackFace(boolean trackFace) {
                this.trackFace = trackFace;
                return this;
            }

            public Builder withEnabled(boolean enabled) {
                this.enabled = enabled;
                return this;
            }

            public Builder withFrontCamera(boolean frontCamera) {
                this.frontCamera = frontCamera;
                return this;
            }
        }

    }


}
