/*
 * Feeds engine-rendered camera frames into a video encoder's input surface. The encoder's
 * listeners drive the receiver's life: a successful prepare captures the input surface and video
 * size, a start registers the receiver with the engine and resets timing, and a stop removes it.
 * For each frame, onOutputTexture rebases the surface texture timestamp to zero and applies the
 * speed or a TimeMapper, then the start offset. When sped up, it drops frames closer than one
 * interval. It then draws the rotated, optionally mirrored texture and an optional watermark, and
 * swaps with that presentation time. renderToFramebuffer can first copy a texture into a private
 * framebuffer, which the next output frame draws instead of the render target.
 */
package com.renvozo.flycamera.engine.receiver.texture;

import android.annotation.TargetApi;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.view.Surface;

import com.renvozo.media.TimeMapper;
import com.renvozo.flycamera.Drawer;
import com.renvozo.flycamera.Encoder;
import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.GlConstants;
import com.renvozo.flycamera.GlUtils;
import com.renvozo.flycamera.RenderTarget;
import com.renvozo.flycamera.Size;
import com.renvozo.flycamera.engine.RenderEngine;
import com.renvozo.flycamera.engine.RenderPrograms;
import com.renvozo.flycamera.engine.WaterMarkTexture;
import com.renvozo.flycamera.engine.frame.OrientationState;
import com.renvozo.flycamera.engine.frame.PreviewInfo;
import com.renvozo.flycamera.engine.frame.RenderContext;
import com.renvozo.flycamera.engine.output.OutputReceiver;
import com.renvozo.flycamera.gles.EglCore;
import com.renvozo.flycamera.gles.ReaderEglSurface;
import com.renvozo.flycamera.log.Logger2;

import java.nio.FloatBuffer;

@TargetApi(18)
public class EncodeTextureOutputReceiver extends OutputReceiver implements FrameData.FrameOutput {
    /**
     * Target rotation in degrees for drawFrame; it is compared with the preview orientation, so it
     * should be a multiple of 90.
     */
    private int orientation = 90;
    private boolean mirrored;
    private Encoder encoder;
    private boolean paused = false;
    /**
     * Start offset in nanoseconds; frames whose mapped timestamp is earlier are skipped, and the
     * rest are shifted back by it.
     */
    private long startOffset = 0;
    private TimeMapper timeMapper;
    /**
     * First raw timestamp of a recording, in nanoseconds; -1 means not yet captured, and it is
     * reset on each video start.
     */
    private long baseTimestamp = -1;
    private SurfaceTexture surfaceTexture;
    private ReaderEglSurface windowSurface;
    private boolean watermarkEnabled = false;
    /**
     * Minimum spacing in nanoseconds between kept frames when dropping applies; lastFrameTime
     * holds the timestamp of the last kept frame.
     */
    private float frameInterval;
    private float lastFrameTime;
    private float recordSpeed = 1.0f;
    private RenderEngine engine;
    private FloatBuffer watermarkBuffer = null;
    /**
     * Private copy texture and framebuffer built by renderToFramebuffer; zero ids mean none is
     * allocated, and hasFrame marks a copy that has not yet been drawn.
     */
    private int textureId = 0, frameWidth = 0, frameHeight = 0, framebuffer = 0;
    private boolean hasFrame = false;
    private Size videoSize;
    private Surface inputSurface;
    /**
     * Volatile because encoder listener callbacks write it, while isReady and renderToFramebuffer
     * read it, possibly on another thread.
     */
    private volatile boolean recording;

    @TargetApi(18)
    public EncodeTextureOutputReceiver() {
        // The encoder is created and its listeners installed here, so inputSurface is set only
        // after the encoder reports a successful prepare.
        setupEncoder();
    }

    /**
     * Sizes are converted to normalized device units, where the output spans 2: a 200-pixel mark
     * on a 1080-pixel width is about 0.37 wide. pos 0 to 3 picks top-left, top-right, bottom-left
     * and bottom-right, and any other value throws.
     */
    private FloatBuffer buildWatermarkVertices(int pos, Size waterMarkSize, Size outputSize, boolean filp) {
        float markWidth = (float) waterMarkSize.width / outputSize.width * 2f;
        float markHeight = (float) waterMarkSize.height / outputSize.height * 2f;
        // Flipping adds 2 modulo 4, which swaps top and bottom corners: 1 becomes 3, and 3 becomes
        // 1.
        if (filp) {
            pos += 2;
            pos %= 4;
        }
        float markLeft, markBottom;
        switch (pos) {
            case 0:
                markLeft = -1.0f;
                markBottom = 1.0f - markHeight;
                break;
            case 1:
                markLeft = 1.0f - markWidth;
                markBottom = 1.0f - markHeight;
                break;
            case 2:
                markLeft = -1.0f;
                markBottom = -1.0f;
                break;
            case 3:
                markLeft = 1.0f - markWidth;
                markBottom = -1.0f;
                break;
            default:
                throw new RuntimeException("invalid water mark position");
        }
        float markRight = markLeft + markWidth;
        float markTop = markBottom + markHeight;

        return GlUtils.createFloatBuffer(new float[]{});
    }

    /**
     * Sets the viewport to the output size and draws one texture. It uses the mirror matrix when
     * needInvert is set and a rotation matrix chosen from the orientation difference.
     */
    private void drawFrame(Drawer drawer, boolean needInvert, int texId, int width, int height, int dstOrientation,
                           RenderTarget textureTarget, int textureOrientation) {
        GLES20.glViewport(0, 0, width, height);
        final float[] textureMatrix = needInvert ? GlConstants.MATRIX_MIRROR : GlConstants.MATRIX_IDENTITY;
        int[] textures = new int[1];
        // A texId of 0 means there is no private copy, so the render target's own texture is
        // drawn.
        if (texId == 0) {
            textures[0] = textureTarget.getTextureId();
        } else {
            textures[0] = texId;
        }
        // rotation between texture and output, picked in 90-degree steps
        int orientationDiff = (dstOrientation - textureOrientation + 360) % 360;
        // Example: output 90 and texture 270 give (90 - 270 + 360) % 360 = 180, so rotation index
        // 2 is used; both orientations must be multiples of 90 for the index to fit.
        drawer.draw(GlConstants.VERTEX_BUFFER, GlConstants.TEXTURE_BUFFER, textures, GLES20.GL_TEXTURE_2D, 0,
                textureMatrix, GlConstants.MATRIX_ROTATIONS[orientationDiff / 90]);
    }

    private void setupEncoder() {
        encoder = new Encoder();

        encoder.initialize();
        encoder.setEnabled(true);
        encoder.setRecordListener(new Encoder.RecordListener() {
            @Override
            public void onRecordPrepare(int result) {
                Logger2.debug(getName(), "onRecordPrepare");
                // Only a zero result captures the input surface and video size, which onPrepare
                // and onOutputTexture depend on.
                if (result == 0) {
                    inputSurface = encoder.getInputSurface();
                    videoSize = encoder.getVideoSize();
                }
            }

            @Override
            public void onRecordStart(int result) {
                Logger2.debug(getName(), "onRecordStart");
            }

            @Override
            public void onRecordStop(int result) {
                Logger2.debug(getName(), "onRecordStop");
            }

            @Override
            public void onRecordUpdate(long videoTs, long audioTs) {

            }

            @Override
            public void onRecordReset() {

            }
        });
        encoder.setVideoListener(new Encoder.VideoListener() {
            @Override
            public void onVideoShouldStart() {
                Logger2.debug(getName(), "onVideoShouldStart");
                // Without an input surface from a successful prepare, recording never starts and
                // the receiver is not registered.
                if (inputSurface == null) {
                    return;
                }
                // Clearing the base makes the first frame of this recording land at timestamp
                // zero.
                baseTimestamp = -1;
                recording = true;
                // Requires setEngine to have been called before the encoder starts video.
                getEngine().addOutputReceiver(EncodeTextureOutputReceiver.this);

                int fps = encoder.getFrameRate();
                // A missing or non-positive frame rate falls back to 24 fps.
                if (fps <= 0) {
                    fps = 24;
                }
                // The interval is in nanoseconds: 30 fps gives about 33,333,333 ns.
                frameInterval = 1.0f / fps * 1000000000f;
                // Starting just over one interval in the past lets the first frame, at timestamp
                // 0, pass the drop check.
                lastFrameTime = -frameInterval - 1;
            }

            @Override
            public void onVideoShouldStop() {
                Logger2.debug(getName(), "onVideoShouldStop");
                if (inputSurface == null) {
                    return;
                }
                recording = false;
                getEngine().removeOutputReceiver(EncodeTextureOutputReceiver.this);
            }
        });
    }

    @Override
    public void onStart() {

    }

    public void setRecordSpeed(float speed) {
        // Zero, negative and near-zero speeds are rejected, since onOutputTexture divides
        // timestamps by this value.
        if (speed <= 1e-5f) {
            Logger2.error(getName(), "invalid record speed:" + speed);
            return;
        }
        recordSpeed = speed;
    }

    public void setOrientation(int degree) {
        this.orientation = degree;
    }

    public void setStartOffsetMs(long offset) {
        // Converts milliseconds to nanoseconds: 500 ms becomes 500,000,000.
        startOffset = offset * 1000000L;
    }

    @Override
    public void setSurfaceTexture(SurfaceTexture surfaceTexture) {
        this.surfaceTexture = surfaceTexture;
    }

    public void setTimeMapper(TimeMapper timeMapper) {
        this.timeMapper = timeMapper;
    }

    /**
     * While recording, copies texId into the private texture through the framebuffer, so the next
     * onOutputTexture draws this copy instead of the render target's texture.
     */
    public void renderToFramebuffer(RenderTarget current, int texId) {
        if (!recording) {
            return;
        }
        int[] ints = new int[1];
        // The texture and framebuffer are rebuilt when either is missing or the target size has
        // changed; the old ones are freed first.
        if (textureId == 0 || framebuffer == 0 || frameWidth != current.getWidth() || frameHeight != current.getHeight()) {
            releaseFramebuffer();

            frameWidth = current.getWidth();
            frameHeight = current.getHeight();
            GlUtils.createTexture(ints, frameWidth, frameHeight);
            textureId = ints[0];
            ints[0] = 0;

            GLES20.glGenFramebuffers(1, ints, 0);
            framebuffer = ints[0];
            ints[0] = 0;

            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                    GLES20.GL_TEXTURE_2D, textureId, 0);
            int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
            // An incomplete framebuffer aborts before drawing, leaving hasFrame unset.
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                Logger2.error(getName(), "bind fbo error");
                return;
            }
        }

        ints[0] = texId;
        Drawer drawer = engine.getPrograms().getPrimaryDrawer();
        drawer.draw(GlConstants.VERTEX_BUFFER, GlConstants.TEXTURE_BUFFER, ints, GLES20.GL_TEXTURE_2D, framebuffer,
                GlConstants.MATRIX_IDENTITY, GlConstants.MATRIX_COPY);
        hasFrame = true;
    }

    public void setEngine(RenderEngine engine) {
        this.engine = engine;
    }

    private RenderEngine getEngine() {
        return engine;
    }

    @Override
    public void onPrepare(EglCore egl, Object surface) {
        // Wraps the encoder's input surface, not the surface argument, so onRecordPrepare must
        // have succeeded first.
        windowSurface = new ReaderEglSurface(egl, inputSurface, false);
        Logger2.warn(getName(), "[EGLLifecycle] Surface mVideoWindowSurface create:"
                + windowSurface);
        windowSurface.makeCurrent();
    }

    public void setWatermarkEnabled(boolean enable) {
        this.watermarkEnabled = enable;
    }

    @Override
    public boolean onOutputTexture(RenderEngine engine, RenderContext ctx, FrameData.FrameParams frameParams, int textureId) {
        Logger2.debug(getName(), "onOutputTexture");
        // While paused, the frame is reported as handled without drawing or encoding.
        if (paused) {
            return true;
        }
        // Returns false when there is no usable timestamp or the render target has no size yet.
        if (surfaceTexture == null || surfaceTexture.getTimestamp() == 0) {
            Logger2.error(getName(), "invalid surface texture timestamp");
            return false;
        }
        if (frameParams.renderTarget.getWidth() == 0) {
            Logger2.warn(getName(), "texture not yet inited");
            return false;
        }

        long timestamp = surfaceTexture.getTimestamp();
        // A negative timestamp falls back to wall-clock time in nanoseconds.
        if (timestamp < 0) {
            timestamp = System.currentTimeMillis() * 1000000L;
        }
        if (baseTimestamp < 0) {
            baseTimestamp = timestamp;
        }
        timestamp = timestamp - baseTimestamp; // start from zero
        // With a TimeMapper, the mapper decides which frames are kept and what their output time
        // is. Otherwise time is divided by the speed, so at speed 2 one second of capture becomes
        // 0.5 s.
        if (timeMapper != null) {
            if (!timeMapper.accept(timestamp)) {
                return true;
            }
            timestamp = timeMapper.map(timestamp);
        } else {
            timestamp = (long) (timestamp / recordSpeed);
        }

        // Frames before the start offset are skipped; later frames shift back so output starts
        // near zero.
        if (timestamp < startOffset) {
            return true;
        }

        timestamp -= startOffset;
        // When sped up or mapped, frames closer than one interval to the last kept frame are
        // dropped. At 30 fps and speed 2, frames arriving every 33 ms map 16.7 ms apart, so about
        // every other frame is kept.
        if (recordSpeed > 1.01f || timeMapper != null) {
            // drop frames
            if (timestamp - lastFrameTime < frameInterval) {
                return true;
            }
        }
        lastFrameTime = timestamp;

        // The private copy is used only if renderToFramebuffer filled it since the last frame.
        // Clearing hasFrame makes later frames fall back to the render target until a new copy
        // arrives.
        int textureIdToUse = 0;
        if (hasFrame) {
            textureIdToUse = this.textureId;
        }
        hasFrame = false;

        RenderPrograms programs = engine.getPrograms();
        Drawer secondDrawer = programs.getSecondaryDrawer();
        Drawer firstDrawer = programs.getPrimaryDrawer();
        PreviewInfo info = ctx.previewInfo;
        drawFrame(firstDrawer, mirrored, textureIdToUse, videoSize.width, videoSize.height, orientation,
                frameParams.renderTarget, info.getOrientation());

        WaterMarkTexture waterMarkTexture = engine.getWaterMark();
        int[] markTextureIds = waterMarkTexture == null ? null : waterMarkTexture.getTextureIds();
        OrientationState orientationState = engine.getWaterMarkInfo();
        Size size = orientationState == null ? null : orientationState.getSize();
        int rotation = orientationState == null ? 0 : orientationState.getRotation();
        // The watermark is placed using the orientation state's rotation and size against the
        // video size.
        if (watermarkEnabled && size != null) {
            watermarkBuffer = buildWatermarkVertices(rotation, size, videoSize, false);
        } else {
            watermarkBuffer = null;
        }

        if (watermarkEnabled && watermarkBuffer != null && markTextureIds != null) {
            GLES20.glViewport(0, 0, videoSize.width, videoSize.height);
            // Premultiplied-alpha blending lays the watermark over the frame already drawn.
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
            secondDrawer.draw(watermarkBuffer, GlConstants.TEXTURE_BUFFER, markTextureIds, GLES20.GL_TEXTURE_2D, 0,
                    GlConstants.MATRIX_IDENTITY, GlConstants.MATRIX_WATERMARK);
            GLES20.glDisable(GLES20.GL_BLEND);
        }

        // The EGL presentation time is in nanoseconds, while the encoder is told microseconds.
        windowSurface.setPresentationTime(timestamp);
        encoder.notifyVideoFrame(timestamp / 1000L);

        // Swapping submits the drawn frame to the encoder's input surface.
        windowSurface.swapBuffers();
        return true;
    }

    @Override
    public void onStop() {

    }

    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    @Override
    public void releaseGlResources() {
        Logger2.debug(getName(), "onReleaseGlResources");
        windowSurface.release();
        windowSurface = null;
        releaseFramebuffer();
    }

    @Override
    public boolean isReady() {
        // Only while recording; making the encoder surface current routes the following draws to
        // it.
        if (!recording) {
            return false;
        }
        return windowSurface.makeCurrent();
    }

    @Override
    public String getName() {
        return "EncodeTextureOutputReceiver";
    }

    /**
     * Zeroing the ids and size forces the next renderToFramebuffer to allocate anew, and clearing
     * hasFrame stops a deleted texture from being drawn.
     */
    private void releaseFramebuffer() {
        int[] ints = new int[1];
        if (textureId != 0) {
            ints[0] = textureId;
            GLES20.glDeleteTextures(1, ints, 0);
            textureId = 0;
        }
        if (framebuffer != 0) {
            ints[0] = framebuffer;
            GLES20.glDeleteFramebuffers(1, ints, 0);
            framebuffer = 0;
        }
        frameWidth = 0;
        frameHeight = 0;
        hasFrame = false;
    }

    public Encoder getEncoder() {
        return encoder;
    }
}
