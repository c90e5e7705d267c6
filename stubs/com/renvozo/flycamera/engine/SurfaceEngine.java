// Stand-in for the flycamera surface engine (the GL thread that owns the camera SurfaceTexture, the
// EGL window of the preview view and the frame producers, and feeds each camera frame to the render
// engine). GL draws nothing here: it runs the same life cycle on its own thread (GL ready, frames,
// stop, destroy), keeps the settings it was given, and for a capture hands the render engine the
// last camera frame (NV21 bytes from onYuvData, turned into a Bitmap) to "read back".
package com.renvozo.flycamera.engine;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import com.renvozo.flycamera.CameraOptions;
import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.ImageReader2;
import com.renvozo.flycamera.Size;
import com.renvozo.flycamera.engine.callback.ResultListener;
import com.renvozo.flycamera.engine.callback.StateListener;
import com.renvozo.flycamera.engine.callback.StatusListener;
import com.renvozo.flycamera.engine.frame.PingPongFbo;
import com.renvozo.flycamera.engine.frame.RenderContext;
import com.renvozo.flycamera.gles.EglSurface;

public class SurfaceEngine {
    private final boolean renderOnThread;
    private HandlerThread thread;
    private Handler handler;
    private StateListener stateListener;
    private ResultListener resultListener;
    private StatusListener errorListener;
    private FrameData.FrameOutput textureOutput;
    private FrameData.FrameOutput surfaceTextureListener;
    private CameraOptions.FrameDataCallback frameDataCallback;
    private CameraOptions.FirstFrameListener firstFrameListener;
    private Handler cameraHandler;
    private volatile boolean glReady;
    private volatile byte[] lastFrame;
    private int frameWidth;
    private int frameHeight;
    private int surfaceTextureWidth;
    private int surfaceTextureHeight;
    private int surfaceWidth;
    private int surfaceHeight;
    private int orientation;
    private int processOrientation = 90;
    private int renderMaxFps;
    private boolean reportFirstFrame = true;
    private boolean frameHint;
    private boolean hint;
    private boolean enableRGBADetection;
    private boolean disableAutoMirrorWhenCapturing;
    private boolean firstFrame = true;
    private final RectF validRect = new RectF();

    public SurfaceEngine(boolean renderOnThread) {
        this.renderOnThread = renderOnThread;
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void setFrameResultListener(ResultListener listener) {
        this.resultListener = listener;
    }

    public void setErrorListener(StatusListener listener) {
        this.errorListener = listener;
    }

    public void setTextureOutput(FrameData.FrameOutput output) {
        this.textureOutput = output;
    }

    public void setSurfaceTextureListener(FrameData.FrameOutput output) {
        this.surfaceTextureListener = output;
    }

    public synchronized void start() {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread("MTSurfaceEngine");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    /** Used when the render engine falls back to running on this thread. */
    public void restart() {
        glReady = true;
    }

    public Handler getRenderHandler() {
        return handler;
    }

    public void onSurfaceCreated(SurfaceHolder holder) {
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onGlReady(new EglSurface());
                }
                glReady = true;
                if (textureOutput != null) {
                    textureOutput.onStart();
                }
                if (surfaceTextureListener != null) {
                    surfaceTextureListener.onStart();
                }
            }
        });
    }

    public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    public void stop() {
        post(new Runnable() {
            @Override
            public void run() {
                glReady = false;
                if (stateListener != null) {
                    stateListener.onStateChanged(State.THREAD_RUNNING);
                }
            }
        });
    }

    public synchronized void destroy() {
        if (stateListener != null) {
            stateListener.onStart();
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
    }

    public void sendDrawMessage() {
        byte[] frame = lastFrame;
        if (frame != null) {
            postFrame(false, null, null, 0, false, false);
        }
    }

    public void onYuvData(byte[] data) {
        lastFrame = data;
        if (glReady) {
            postFrame(false, null, null, 0, false, false);
        }
    }

    public void initYuvProcessor(int width, int height, int format) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setPreviewSize(int width, int height) {
        frameWidth = width;
        frameHeight = height;
    }

    public void setSurfaceTextureSize(int width, int height) {
        surfaceTextureWidth = width;
        surfaceTextureHeight = height;
    }

    public void returnFbo(int index, RenderContext context) {
        if (index >= 0 && firstFrame && reportFirstFrame) {
            firstFrame = false;
        }
    }

    public void resetFirstFrame() {
        firstFrame = true;
    }

    public void setReportFirstFrame(boolean enabled) {
        reportFirstFrame = enabled;
    }

    public void setFrameHint(boolean enabled) {
        frameHint = enabled;
    }

    public void setHint(boolean enabled) {
        hint = enabled;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setProcessOrientation(int orientation) {
        this.processOrientation = orientation;
    }

    public void setRenderMaxFps(int fps) {
        renderMaxFps = fps;
    }

    public void setEnableRGBADetection(boolean enable) {
        enableRGBADetection = enable;
    }

    public void setDisableAutoMirrorWhenCapturing(boolean disable) {
        disableAutoMirrorWhenCapturing = disable;
    }

    public void setCameraConfig(CameraOptions.FrameDataCallback callback, int frameWidth, int frameHeight) {
        this.frameDataCallback = callback;
    }

    public void setValidRect(RectF rect) {
        validRect.set(rect);
    }

    public void setFirstFrameListener(CameraOptions.FirstFrameListener listener) {
        this.firstFrameListener = listener;
    }

    public void setCameraHandler(Handler handler) {
        this.cameraHandler = handler;
    }

    /**
     * Renders the next frame as a capture: the original image goes to captureCallback and the
     * effect image to videoCallback (either may be null).
     */
    public void captureImage(final FrameData.CaptureCallback captureCallback,
                             final FrameData.CaptureCallback videoCallback,
                             final int rotation, final boolean mirror, final boolean flip, Size surfaceSize) {
        ImageReader2.setSourceFrame(frameBitmap());
        if (glReady && resultListener != null) {
            postFrame(true, captureCallback, videoCallback, rotation, mirror, flip);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    ImageReader2 reader = new ImageReader2(null);
                    ImageReader2.ReadOptions options = new ImageReader2.ReadOptions();
                    if (captureCallback != null) {
                        captureCallback.onCaptureCompleted(reader.read(options), null);
                    }
                    if (videoCallback != null) {
                        videoCallback.onCaptureCompleted(reader.read(options), null);
                    }
                }
            });
        }
    }

    private void postFrame(final boolean capture, final FrameData.CaptureCallback captureCallback,
                           final FrameData.CaptureCallback videoCallback, final int rotation,
                           final boolean mirror, final boolean flip) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!glReady || resultListener == null) {
                    return;
                }
                RenderContext context = new RenderContext(new PingPongFbo(processOrientation));
                int width = surfaceTextureWidth > 0 ? surfaceTextureWidth : frameWidth;
                int height = surfaceTextureHeight > 0 ? surfaceTextureHeight : frameHeight;
                context.previewInfo.setSurfaceTextureSize(width, height);
                context.previewInfo.setCaptureTextureSize(width, height);
                context.previewInfo.setOrientation(processOrientation);
                context.previewInfo.setHint(hint);
                context.previewInfo.setDisableAutoMirror(disableAutoMirrorWhenCapturing);
                context.previewInfo.updateMatrices();
                context.fbo.resize(processOrientation, context.previewInfo.getCropWidth(),
                        context.previewInfo.getCropHeight());
                context.dirty = true;
                context.enabled = capture;
                if (capture) {
                    context.frameState.cropRect = captureCallback;
                    context.frameState.outputRect = videoCallback;
                    context.frameState.rotation = rotation;
                    context.frameState.mirrored = mirror;
                    context.frameState.flipped = flip;
                }
                resultListener.onResult(context);
            }
        });
    }

    private Bitmap frameBitmap() {
        byte[] frame = lastFrame;
        int width = frameWidth;
        int height = frameHeight;
        if (frame == null || width <= 0 || height <= 0 || frame.length < width * height * 3 / 2) {
            return null;
        }
        int[] argb = new int[width * height];
        int frameSize = width * height;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int luma = Math.max((frame[y * width + x] & 0xff) - 16, 0);
                int uvIndex = frameSize + (y >> 1) * width + (x & ~1);
                int v = (frame[uvIndex] & 0xff) - 128;
                int u = (frame[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * luma;
                int r = clamp((y1192 + 1634 * v) >> 10);
                int g = clamp((y1192 - 833 * v - 400 * u) >> 10);
                int b = clamp((y1192 + 2066 * u) >> 10);
                argb[y * width + x] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888);
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    private void post(Runnable runnable) {
        Handler current = handler;
        if (current != null) {
            current.post(runnable);
        } else {
            runnable.run();
        }
    }
}
