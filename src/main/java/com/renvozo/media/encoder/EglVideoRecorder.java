/*
 * Renders a GL texture into a recorder's input surface through EGL, and feeds audio to that
 * recorder from a separate thread. Call initEncoder first, then updateGlContext on the rendering
 * thread while its context is current, then drawFrame for each frame. Recorder callbacks only set
 * flags that drawFrame acts on during the next frame, so all EGL surface work stays on the
 * rendering thread. Audio is pulled from the AudioDataSource in chunks of up to 2048 bytes until
 * it is stopped.
 */
package com.renvozo.media.encoder;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.util.Log;
import android.view.Surface;

import com.renvozo.opengl.FlyGlUtils;
import com.renvozo.opengl.FlyTextureProgram;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.FloatBuffer;

public class EglVideoRecorder {
    /**
     * A full-viewport quad as x,y pairs ordered bottom-left, bottom-right, top-left, top-right;
     * TEXTURE_COORDS maps the whole texture onto it in the same order.
     */
    public static final float[] VERTEX_COORDS = new float[]{
            -1.0f, -1.0f, 1.0f, -1.0f, -1.0f, 1.0f, 1.0f, 1.0f
    };

    public static final float[] TEXTURE_COORDS = new float[]{
            0.0f, 0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f
    };

    public static final FloatBuffer VERTEX_BUFFER = FlyGlUtils.createFloatBuffer(EglVideoRecorder.VERTEX_COORDS);
    public static final FloatBuffer TEXTURE_BUFFER = FlyGlUtils.createFloatBuffer(EglVideoRecorder.TEXTURE_COORDS);

    public static final float COLOR_MASK[] = {1.0f, 0f, 0f, 1f};
    /**
     * A 4x4 identity is passed as the draw transform, so the texture is drawn without rotation,
     * scaling or flip.
     */
    public static final float IDENTITY_MATRIX[] =  {
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 1.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };

    public interface AudioDataSource {
        public int dataForAudioEncoder(ByteBuffer audioBuffer, int capacity);
    }

    protected RecordEncoder encoder;

    EGLSurface eglSurface;
    EGLConfig eglConfig;
    EGLContext eglContext;
    EGLDisplay eglDisplay;
    EGLSurface previousDrawSurface;
    EGLSurface previousReadSurface;
    int[] configAttribs;
    FlyTextureProgram textureProgram;
    Surface surface;
    RecordEncoder.SurfaceSize viewSize;
    Thread encodeThread;
    AudioDataSource audioDataSource;
    MediaEncoder config;

    boolean surfaceNeeded = false;
    boolean surfaceReleaseRequested = false;

    int[] textureId = new int[1];

    /**
     * Runs until stopAudio is set. Each pass clears the direct buffer, asks the source for up to
     * 2048 bytes, copies the returned count into audioBuffer and forwards that many bytes; zero or
     * negative returns write nothing.
     */
    Runnable audioRunnable = new Runnable() {

         @Override
         public void run() {
             while (!stopAudio) {
                 ((Buffer) audioByteBuffer).clear();
                 int ret = audioDataSource.dataForAudioEncoder(audioByteBuffer, audioBuffer.length);
                 if (ret > 0) {
                     audioByteBuffer.get(audioBuffer, 0, ret);
                     encoder.writeAudioData(audioBuffer, ret);
                 }
             }
         }
    };
    /**
     * Volatile because the audio listener writes it and the audio thread reads it.
     */
    volatile boolean stopAudio = false;
    byte[] audioBuffer = new byte[2048];
    ByteBuffer audioByteBuffer = ByteBuffer.allocateDirect(2048);

    /**
     * Asks for an RGBA8888, OpenGL ES 2 config flagged recordable, which a surface feeding a video
     * encoder needs, and returns the first match.
     */
    private EGLConfig chooseEglConfig() {
        configAttribs = new int[]{
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGLExt.EGL_RECORDABLE_ANDROID, 1,
                EGL14.EGL_NONE
        };

        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        if (!EGL14.eglChooseConfig(eglDisplay, configAttribs, 0, configs, 0, configs.length, numConfigs, 0)) {
            throw new RuntimeException("failed to find valid RGB8888 EGL14 EGLConfig");
        }

        return configs[0];
    }


    public RecordEncoder getEncoder() {
        return encoder;
    }

    public void drawFrame(int texture, long timestamp) {
        // release
        boolean previousSuccess = false;
        // A pending release only destroys the surface and skips drawing for this frame; nothing is
        // drawn again until surfaceNeeded creates a new one.
        if (surfaceReleaseRequested) {
            surfaceReleaseRequested = false;
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
            return;
        }

        // init
        if (surfaceNeeded) {
            surfaceNeeded = false;
            int[] surfaceAttribs = {
                    EGL14.EGL_NONE
            };
            // Wraps the encoder input surface stored in onRecordPrepare, and caches the encoder's
            // video size for the viewport.
            eglSurface = EGL14.eglCreateWindowSurface(eglDisplay, eglConfig, surface, surfaceAttribs, 0);
            if (eglSurface == EGL14.EGL_NO_SURFACE) {
                throw new RuntimeException("create eglSurface failed");
            }
            viewSize = encoder.getVideoSize();
        }

        // run
        if (eglSurface != null) {

            // save current egl surfaces
            previousDrawSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_DRAW);
            // The surfaces current on entry are captured so the caller's drawing target can be
            // restored once the frame is submitted.
            previousReadSurface = EGL14.eglGetCurrentSurface(EGL14.EGL_READ);

            // make recording current
            for (int i = 0; i < 3; i++) {
                // Tries up to three times to bind the recording surface with the shared context,
                // then throws.
                if ((previousSuccess = EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext))) {
                    break;
                }
            }
            if (!previousSuccess) {
                throw new RuntimeException("make current with video input surface failed");
            }

            // draw
            textureId[0] = texture;
            // The viewport uses the encoder's video size, not the screen's, so the full quad fills
            // the encoded frame.
            GLES20.glViewport(0, 0, viewSize.width, viewSize.height);
            textureProgram.draw(VERTEX_BUFFER, TEXTURE_BUFFER, textureId, GLES20.GL_TEXTURE_2D, 0, COLOR_MASK, IDENTITY_MATRIX);

            // pts
            encoder.setVideoTimestamp(timestamp);

            // eglPresentationTimeANDROID takes nanoseconds, so timestamp is treated as
            // microseconds: 33,333 becomes 33,333,000 ns.
            EGLExt.eglPresentationTimeANDROID(eglDisplay, eglSurface, timestamp * 1000);
            EGL14.eglSwapBuffers(eglDisplay, eglSurface);

            // restore
            for (int i = 0; i < 3; i++) {
                // Rebinds the surfaces captured on entry, again with up to three attempts, so the
                // caller keeps drawing to its own target.
                if ((previousSuccess = EGL14.eglMakeCurrent(eglDisplay, previousDrawSurface, previousReadSurface, eglContext))) {
                    break;
                }
            }
            if (!previousSuccess) {
                throw new RuntimeException("make current with screen surface failed");
            }

        }

    }

    public void initEncoder(MediaEncoder config) {
        this.config = config;
        // The encoder takes video frames from its input surface; the 1,200,000 bps bitrate set
        // here is replaced when applyConfig runs at the end of this method.
        encoder = new RecordEncoder();
        encoder.enableSurfaceInput();
        encoder.setVideoBitrate(1200 * 1000L);
        encoder.setRecordListener(new RecordEncoder.RecordListener() {
            @Override
            public void onVideoFileAvailable() {

            }

            @Override
            public void onRecordPrepare(int err) {
                if (err == 0) {
                    // Keeps the input surface only on a zero error code; drawFrame later wraps it
                    // in an EGL window surface.
                    surface = encoder.getInputSurface();
                }
            }

            @Override
            public void onRecordStart(int err) {

            }

            @Override
            public void onRecordProgress(long currentTime) {
            }

            @Override
            public void onRecordStop(int reason) {

            }
        });
        encoder.setRecordStateListener(new RecordEncoder.RecordStateListener() {
            @Override
            public void onInputSurfaceReady() {
                // Only flags the need; the EGL surface is created by the next drawFrame on the
                // rendering thread.
                surfaceNeeded = true;
            }

            @Override
            public void onInputSurfaceRelease() {
                // release
                surfaceReleaseRequested = true;
            }
        });
        encoder.setAudioThreadListener(new RecordEncoder.AudioThreadListener() {
            @Override
            public void onAudioStart() {
                // start audio
                if (encodeThread != null) {
                    // Stops and joins any audio thread still running before a new one starts, so
                    // this listener does not leave two threads feeding the encoder.
                    stopAudio = true;
                    try {
                        encodeThread.join();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                stopAudio = false;
                encodeThread = new Thread(audioRunnable);
                encodeThread.start();
            }

            @Override
            public void onAudioStop() {
                // stop audio
                stopAudio = true;
                try {
                    // Waits for the audio loop to finish its current chunk before dropping the
                    // thread reference.
                    encodeThread.join();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                encodeThread = null;
            }
        });
        applyConfig(config);
    }

    public void setAudioDataSource(AudioDataSource audioDataSource) {
        this.audioDataSource = audioDataSource;
    }

    public MediaEncoder getConfig() {
        return config;
    }

    public void applyConfig(MediaEncoder config) {
        encoder.setOutputPath(config.getOutputPath());
        encoder.setVideoSize(config.getVideoWidth(), config.getVideoHeight());
        encoder.setOrientation(config.getOrientation());
        encoder.setFrameRate(config.getFrameRate());
        encoder.setAudioSampleRate(config.getAudioSampleRate());
        encoder.setVideoBitrate(config.getVideoBitrate());
        encoder.setAudioBitrate(config.getAudioBitrate());
        encoder.setMaxDuration(config.getMaxDuration());
    }

    /**
     * Must run on the thread whose GL context is current, because the recorder renders with that
     * same context and display and builds its texture program there.
     */
    public void updateGlContext() {
        Log.d("FlyAVRecorder", "updateGLContext");
        textureProgram = new FlyTextureProgram(1);
        eglContext = EGL14.eglGetCurrentContext();
        eglDisplay = EGL14.eglGetCurrentDisplay();
        eglConfig = chooseEglConfig();
    }

    public void releaseGlContext() {
        Log.d("FlyAVRecorder", "beforeReleaseGLContext");
        if (textureProgram != null) {
            textureProgram.release();
            textureProgram = null;
        }
        // Destroying a live surface also sets surfaceNeeded, so after updateGlContext the next
        // drawFrame recreates it from the same input surface.
        if (eglSurface != null) {
            EGL14.eglDestroySurface(eglDisplay, eglSurface);
            eglSurface = null;
            surfaceNeeded = true;
        }
        previousDrawSurface = null;
        previousReadSurface = null;
        eglDisplay = null;
        eglContext = null;
    }
}
