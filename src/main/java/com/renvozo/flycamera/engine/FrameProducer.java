package com.renvozo.flycamera.engine;

import android.os.Handler;

import com.renvozo.flycamera.CameraFrame;
import com.renvozo.flycamera.CameraOptions;
import com.renvozo.flycamera.Size;
import com.renvozo.flycamera.engine.callback.CompleteCallback;
import com.renvozo.flycamera.engine.callback.Counter;
import com.renvozo.flycamera.engine.callback.ErrorHandler;
import com.renvozo.flycamera.engine.frame.FrameStats;
import com.renvozo.flycamera.gles.EglCore;
import com.renvozo.flycamera.gles.RenderSurface;

/**
 * A frame source driven by the engine: initialize supplies the surface to draw into, start hands
 * over the per-frame parameters, and takeFrame returns the latest result.
 */
public interface FrameProducer {

    /**
     * Initialize the producer with the specified EGL context and handler.
     *
     * @param eglCore The EGL core to use for contexts
     * @param handler The handler to use
     * @param width   The width of the frame to produce
     * @param height  The height of the frame to produce
     * @return The render surface backed by this producer
     */
    RenderSurface initialize(EglCore eglCore, Handler handler, int width, int height);

    /**
     * 通知producer关闭。
     */
    void close2();

    void setPreviewSize(int width, int height);


    void setTracer(FrameStats tracer);

    void setOrientationProvider(Counter orientationProvider);

    void setFrameConsumer(CompleteCallback consumer);

    void setErrorListener(ErrorHandler errorListener);

    void start(CameraOptions.CameraParams listener, CameraOptions.FrameData frameData,
               Size frameInfo, boolean cameraOpened, boolean continueDraw, int rotation, int cameraFacingId);

    void setMirrored(boolean mirrored);

    // feedback
    void releaseBuffer(byte[] buffer);

    /**
     * Gives back a buffer and the image object it came with once the consumer is done, so the
     * producer can reuse or close them.
     */
    void releaseBuffer(byte[] buffer, Object imageObject);

    void pause();

    void setOutputSize(int outputWith, int outpuHeight);

    void resume();

    // take the frame we recently produced.
    CameraFrame takeFrame();

    void stop();


    Size getOutputSize();

    Size getPreviewSize();

    boolean isMirrored();
}
