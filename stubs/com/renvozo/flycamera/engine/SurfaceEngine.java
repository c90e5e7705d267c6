// Stand-in for the flycamera surface engine (the GL thread that owns the camera SurfaceTexture, the
// EGL window of the preview view and the frame producers, and feeds each camera frame to the render
// engine). GL draws nothing here: it runs the same life cycle on its own thread (GL ready, frames,
// stop, destroy), hands the camera texture to its outputs once GL is ready, gives each camera frame
// (NV21 bytes from onYuvData) to the frame data callback and then to the render engine, keeps the
// settings it was given, and for a capture hands the render engine the last camera frame, turned
// into a Bitmap as the framebuffer would hold it (rotated by the process orientation, mirrored
// unless auto mirror is disabled), to "read back". The same picture of each camera frame is drawn,
// centre-cropped, onto the preview view's surface, as the screen output of the render would be,
// and while the encoder records, into the encoder's input surface (Encoder.drawFrame).
package com.renvozo.flycamera.engine;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.SurfaceHolder;

import com.renvozo.flycamera.CameraOptions;
import com.renvozo.flycamera.Encoder;
import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.ImageReader2;
import com.renvozo.flycamera.Size;
import com.renvozo.flycamera.engine.callback.ResultListener;
import com.renvozo.flycamera.engine.callback.StateListener;
import com.renvozo.flycamera.engine.callback.StatusListener;
import com.renvozo.flycamera.engine.frame.PingPongFbo;
import com.renvozo.flycamera.engine.frame.RenderContext;
import com.renvozo.flycamera.engine.receiver.texture.EncodeTextureOutputReceiver;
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
    private volatile SurfaceHolder screen;
    private volatile boolean glReady;
    private volatile byte[] lastFrame;
    private CameraTexture cameraTexture;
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
        screen = holder;
        post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onGlReady(new EglSurface());
                }
                glReady = true;
                if (cameraTexture == null) {
                    cameraTexture = new CameraTexture();
                }
                if (textureOutput != null) {
                    textureOutput.setSurfaceTexture(cameraTexture);
                    textureOutput.onStart();
                }
                if (surfaceTextureListener != null) {
                    surfaceTextureListener.setSurfaceTexture(cameraTexture);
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
        screen = null;
        if (stateListener != null) {
            stateListener.onStart();
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
            handler = null;
        }
        if (cameraTexture != null) {
            cameraTexture.release();
            cameraTexture = null;
        }
    }

    public void sendDrawMessage() {
        byte[] frame = lastFrame;
        if (frame != null) {
            postFrame(false, null, null, 0, false, false);
        }
    }

    public void onYuvData(byte[] data) {
        final byte[] frame = data.clone();
        lastFrame = frame;
        if (!glReady) {
            return;
        }
        if (cameraTexture != null) {
            cameraTexture.timestamp = System.nanoTime();
        }
        final int width = frameWidth;
        final int height = frameHeight;
        post(new Runnable() {
            @Override
            public void run() {
                CameraOptions.FrameDataCallback callback = frameDataCallback;
                if (glReady && callback != null && frame.length >= width * height * 3 / 2) {
                    CameraOptions.FrameData frameData = new CameraOptions.FrameData();
                    frameData.data = frame;
                    frameData.width = width;
                    frameData.height = height;
                    frameData.sourceWidth = width;
                    frameData.sourceHeight = height;
                    frameData.valid = true;
                    callback.onFrameData(frameData);
                }
                if (textureOutput instanceof EncodeTextureOutputReceiver) {
                    Encoder encoder = ((EncodeTextureOutputReceiver) textureOutput).getEncoder();
                    int[] size = new int[2];
                    int[] argb = encoder.isRecording() ? framePixels(size) : null;
                    if (argb != null) {
                        encoder.drawFrame(argb, size[0], size[1]);
                    }
                }
                if (glReady) {
                    drawScreen();
                }
            }
        });
        postFrame(false, null, null, 0, false, false);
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
        int[] size = new int[2];
        int[] argb = framePixels(size);
        return argb == null ? null : Bitmap.createBitmap(argb, size[0], size[1], Bitmap.Config.ARGB_8888);
    }

    /**
     * The last camera frame as ARGB pixels, rotated by the process orientation and mirrored unless
     * auto mirror is disabled; its width and height go into size.
     */
    private int[] framePixels(int[] size) {
        byte[] frame = lastFrame;
        int width = frameWidth;
        int height = frameHeight;
        if (frame == null || width <= 0 || height <= 0 || frame.length < width * height * 3 / 2) {
            return null;
        }
        int rotation = ((processOrientation % 360) + 360) % 360 / 90 * 90;
        boolean mirror = !disableAutoMirrorWhenCapturing;
        int outWidth = rotation % 180 == 0 ? width : height;
        int outHeight = rotation % 180 == 0 ? height : width;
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
                int outX;
                int outY;
                if (rotation == 90) {
                    outX = height - 1 - y;
                    outY = x;
                } else if (rotation == 180) {
                    outX = width - 1 - x;
                    outY = height - 1 - y;
                } else if (rotation == 270) {
                    outX = y;
                    outY = width - 1 - x;
                } else {
                    outX = x;
                    outY = y;
                }
                if (mirror) {
                    outX = outWidth - 1 - outX;
                }
                argb[outY * outWidth + outX] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        size[0] = outWidth;
        size[1] = outHeight;
        return argb;
    }

    /** Draws the last camera frame, centre-cropped, onto the preview view's surface. */
    private void drawScreen() {
        SurfaceHolder holder = screen;
        if (holder == null) {
            return;
        }
        Bitmap frame = frameBitmap();
        if (frame == null) {
            return;
        }
        Canvas canvas = holder.lockCanvas();
        if (canvas != null) {
            float scale = Math.max(canvas.getWidth() / (float) frame.getWidth(),
                    canvas.getHeight() / (float) frame.getHeight());
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale);
            matrix.postTranslate((canvas.getWidth() - frame.getWidth() * scale) / 2f,
                    (canvas.getHeight() - frame.getHeight() * scale) / 2f);
            canvas.drawBitmap(frame, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
            holder.unlockCanvasAndPost(canvas);
        }
        frame.recycle();
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }

    /** The camera texture; its timestamp is the time of the last camera frame. */
    private static class CameraTexture extends SurfaceTexture {
        volatile long timestamp;

        CameraTexture() {
            super(0);
        }

        /**
         * The Android SurfaceTexture returns the timestamp of the image latched by the latest
         * updateTexImage call. This override instead returns the System.nanoTime reading that
         * onYuvData stores when each camera frame arrives, and it is 0 until the first frame comes
         * in.
         */
        @Override
        public long getTimestamp() {
            return timestamp;
        }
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
