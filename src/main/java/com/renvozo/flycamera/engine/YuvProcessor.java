/*
 * Hands camera YUV frames from a producer thread to a render thread through rotating byte arrays
 * guarded by one lock. releaseBuffer copies each incoming frame into writeBuffer and signals.
 * pause waits for that signal, swaps writeBuffer with readBuffer, optionally converts readBuffer
 * to RGBA, and lets the CameraParams listener build a CameraFrame. It then publishes that frame as
 * readyFrame and calls the completion callback, and takeFrame hands the frame out once.
 * setPreviewSize must run before frames arrive, since it allocates the arrays, and setOutputSize
 * must run before RGBA conversion is used.
 */
package com.renvozo.flycamera.engine;

import android.os.Handler;

import com.renvozo.flycamera.CameraFrame;
import com.renvozo.flycamera.CameraOptions;
import com.renvozo.flycamera.Size;
import com.renvozo.flycamera.YuvConverter;
import com.renvozo.flycamera.engine.callback.CompleteCallback;
import com.renvozo.flycamera.engine.callback.Counter;
import com.renvozo.flycamera.engine.callback.ErrorHandler;
import com.renvozo.flycamera.engine.frame.FrameStats;
import com.renvozo.flycamera.gles.EglCore;
import com.renvozo.flycamera.gles.EglRenderTarget;
import com.renvozo.flycamera.gles.RenderSurface;
import com.renvozo.flycamera.log.Logger2;
import com.renvozo.flycamera.log.TraceUtil;

import java.nio.ByteBuffer;

/**
 * Pull YUV data from camera
 */
public class YuvProcessor implements FrameProducer {
    /**
     * Monitor for the wait/notify handshake between releaseBuffer and pause, and for every buffer
     * swap and readyFrame hand-off.
     */
    private final Object lock = new Object();
    private CameraOptions.CameraParams listener = null;
    private CameraOptions.FrameData frameInfo = null;
    private Size previewSize = null;
    private boolean mirrorHorizontal = false;
    /**
     * Rotation of the last frame, 90 until start or pause replaces it; pause compares it with
     * targetOrientation to choose flips during RGBA conversion.
     */
    private int orientation = 90;
    private int targetOrientation = 90;
    private CompleteCallback renderListener = null;
    private Counter orientationProvider = null;
    //Producer & Consumer
    private volatile boolean frameReady;
    /**
     * When true, releaseBuffer drops incoming data and pause returns without waiting once no frame
     * is pending.
     */
    private volatile boolean stopped;
    private int frameWidth;
    private int frameHeight;
    private int previewWidth;
    private int previewHeight;
    private boolean rgbaEnabled;
    private byte[] tempBuffer;
    /**
     * The four equally sized YUV arrays rotate roles: writeBuffer takes camera copies, readBuffer
     * is being processed, spareBuffer holds the data behind readyFrame, and pendingBuffer holds
     * the array of the frame last returned by takeFrame, which stays out of rotation until the
     * next takeFrame.
     */
    private byte[] spareBuffer;
    private byte[] pendingBuffer;
    private byte[] rgbaBuffer;
    private volatile byte[] writeBuffer;//Producer
    private volatile byte[] readBuffer;//Consumer
    private volatile CameraFrame readyFrame;
    private FrameStats statsRecorder;

    @Override
    public RenderSurface initialize(EglCore core, Handler handler, int width, int height) {
        // Returns a new EglRenderTarget for the given core and size; the handler is not used.
        return new EglRenderTarget(core, width, height);
    }

    @Override
    public void close2() {

    }

    @Override
    public void setPreviewSize(int w, int h) {
        frameWidth = w;
        frameHeight = h;
        // One frame at 12 bits per pixel, e.g. 1280x720 gives 1382400 bytes; releaseBuffer rejects
        // any array of another length.
        int size = w * h * 3 / 2;
        // Each array is reallocated only when the size changes, so repeating the same size keeps
        // the existing arrays.
        if (writeBuffer == null || writeBuffer.length != size) {
            writeBuffer = new byte[size];
        }
        if (readBuffer == null || readBuffer.length != size) {
            readBuffer = new byte[size];
        }

        if (pendingBuffer == null || pendingBuffer.length != size) {
            pendingBuffer = new byte[size];
        }

        if (spareBuffer == null || spareBuffer.length != size) {
            spareBuffer = new byte[size];
        }
    }


    @Override
    public void setTracer(FrameStats statsRecorder) {
        this.statsRecorder = statsRecorder;
    }

    @Override
    public void setOrientationProvider(Counter provider) {
        this.orientationProvider = provider;
    }

    @Override
    public void setFrameConsumer(CompleteCallback callback) {
        this.renderListener = callback;
    }

    @Override
    public void setErrorListener(ErrorHandler callback) {

    }

    @Override
    public void start(CameraOptions.CameraParams cameraParams, CameraOptions.FrameData frameData, Size viewSize, boolean mainThreadShared, boolean force, int frameOrientation, int frameOrientationFixed) {
        this.listener = cameraParams;
        this.frameInfo = frameData;
        this.previewSize = viewSize;
        // stopped takes the mainThreadShared argument, so passing true makes releaseBuffer ignore
        // frames from the start.
        this.stopped = mainThreadShared;

        mirrorHorizontal = force;
        orientation = frameOrientation;
        targetOrientation = frameOrientationFixed;
    }

    @Override
    public void setMirrored(boolean rgbaEnabled) {
        // This flag turns on the RGBA conversion in pause and is the value isMirrored reports.
        this.rgbaEnabled = rgbaEnabled;
    }

    @Override
    public void releaseBuffer(byte[] buffer) {
        // Rejected input is only logged, never queued.
        if (stopped) {
            Logger2.error("YUVPreviewDataProducer", "receiver ignore, is stopped!");
            return;
        }

        if (writeBuffer == null) {
            Logger2.warn("YUVPreviewDataProducer", "mWriteFrame not yet inited");
            return;
        }

        // The length must equal the size set in setPreviewSize exactly.
        if (buffer.length != writeBuffer.length) {
            Logger2.warn("YUVPreviewDataProducer", "camera yuv preview data size does not equal to cached frame:" + buffer.length + ":" + writeBuffer.length);
            return;
        }

        synchronized (lock) {
            // Copying under the lock stops pause from swapping writeBuffer away mid-copy; a frame
            // not yet consumed is overwritten, so only the newest is kept.
            System.arraycopy(buffer, 0, writeBuffer, 0, writeBuffer.length);
            frameReady = true;
            lock.notify();
        }
    }

    @Override
    public void releaseBuffer(byte[] buffer, Object info) {

    }

    @Override
    public void pause() {
        synchronized (lock) {
            // Waits in 50 ms slices, so a missed notify delays the return by at most that long;
            // while stopped with nothing ready it returns without calling the completion callback.
            while (!frameReady) {
                if (stopped) {
                    return;
                }

                TraceUtil.beginTrace("MTFrameLock");
                try {
                    lock.wait(50);
                } catch (InterruptedException e) {
                    // An interrupt is only printed and the loop keeps waiting.
                    e.printStackTrace();
                }
                TraceUtil.endTrace();

            }
            // After the swap the camera writes into the other array while this frame is processed
            // outside the lock.
            byte[] temp = writeBuffer;
            writeBuffer = readBuffer;
            readBuffer = temp;
            frameReady = false;
        }


        CameraFrame currentFrame;
        if (listener != null) {
            int outputTexWidth;
            int outputTexHeight;

            // Converts only when enabled and readBuffer holds at least one full frame of
            // previewSize; otherwise the RGBA fields are cleared.
            if (rgbaEnabled && readBuffer.length >= previewSize.width * previewSize.height * 3 / 2) {
                boolean flipVertical = false;
                boolean flipHorizontalInternal = mirrorHorizontal;
                int dstOrientation = targetOrientation;
                // Example: orientation 270 with target 90 keeps destination 90 but toggles the
                // horizontal flip and flips vertically; orientation 0 with target 90 converts to 0
                // with no extra flips.
                if (orientation != targetOrientation) {
                    if (orientation == 90 || orientation == 270) {
                        flipHorizontalInternal = !flipHorizontalInternal;
                        flipVertical = true;
                    } else {
                        dstOrientation = orientation;
                    }
                }

                TraceUtil.beginTrace("MTNv21ToRGBA");
                YuvConverter.convert(readBuffer, rgbaBuffer, previewSize.width, previewSize.height, previewWidth, previewHeight, dstOrientation, flipHorizontalInternal, flipVertical, tempBuffer);
                TraceUtil.endTrace();

                outputTexWidth = previewWidth;
                outputTexHeight = previewHeight;
                // Width and height swap for targets other than 0 and 180: an output size of
                // 720x1280 at target 90 yields a 1280x720 RGBA image.
                if (targetOrientation != 0 && targetOrientation != 180) {
                    outputTexWidth = previewHeight;
                    outputTexHeight = previewWidth;
                }

                // wrap shares rgbaBuffer without copying, so the next conversion overwrites the
                // pixels this frame points to.
                frameInfo.rgbaBuffer = ByteBuffer.wrap(rgbaBuffer);
                frameInfo.rgbaWidth = outputTexWidth;
                frameInfo.rgbaHeight = outputTexHeight;
            } else {
                frameInfo.rgbaBuffer = null;
                frameInfo.rgbaWidth = 0;
                frameInfo.rgbaHeight = 0;
            }
            frameInfo.mirrored = false;
            frameInfo.rgbaEnabled = rgbaEnabled;
            frameInfo.data = readBuffer;
            frameInfo.width = previewSize.width;
            frameInfo.height = previewSize.height;
            frameInfo.tracer = statsRecorder;
            // The provider's count becomes both the frame's orientation and the stored field, so
            // the flip choice above uses the value read on the previous call.
            frameInfo.orientation = orientation = orientationProvider.getCount();

            // Data shorter than width*height*3/2 drops the frame as null instead of passing it to
            // the listener.
            if (frameInfo.data != null && (frameInfo.data.length < (frameInfo.width * frameInfo.height * 3 / 2))) {
                Logger2.error("YUVPreviewDataProducer", "yuvData is width height illegal");
                currentFrame = null;
            } else {
                currentFrame = listener.process(frameInfo);
                if (currentFrame != null) {
                    currentFrame.rotation = orientation;
                }
            }
        } else {
            currentFrame = null;
        }

        // Publishing replaces any readyFrame not yet taken; readBuffer moves to spareBuffer so the
        // processed data stays with readyFrame.
        synchronized (lock) {
            this.readyFrame = currentFrame;
            byte[] temp = spareBuffer;
            spareBuffer = readBuffer;
            readBuffer = temp;
        }
        // Called even when no frame was produced, so the consumer can get null from takeFrame.
        renderListener.onComplete();
    }

    @Override
    public void setOutputSize(int w, int h) {
        //make output size even
        w = w % 2 == 0 ? w : w - 1;
        // Odd sizes round down: 721x1281 becomes 720x1280.
        h = h % 2 == 0 ? h : h - 1;
        previewWidth = w;
        previewHeight = h;
        // 4 bytes per RGBA pixel; both arrays are reallocated on every call.
        rgbaBuffer = new byte[w * h * 4];
        tempBuffer = new byte [w * h * 3 / 2];
    }

    @Override
    public void resume() {
        synchronized (lock) {
            // Wakes a pause blocked in wait so it rechecks frameReady and stopped.
            lock.notifyAll();
        }
    }

    @Override
    public CameraFrame takeFrame() {
        synchronized (lock) {
            // Each ready frame is returned once; a second call before the next pause returns null.
            if (readyFrame != null) {
                CameraFrame result = readyFrame;
                readyFrame = null;
                byte[] temp = pendingBuffer;
                pendingBuffer = spareBuffer;
                spareBuffer = temp;
                return result;
            } else {
                return null;
            }
        }
    }

    @Override
    public void stop() {
        // The flag is set before waking pause so its loop sees it on the recheck.
        stopped = true;
        resume();
    }

    @Override
    public Size getOutputSize() {
        // Reflects the even-rounded values from setOutputSize.
        return new Size(previewWidth, previewHeight);
    }

    @Override
    public Size getPreviewSize() {
        return new Size(frameWidth, frameHeight);
    }

    @Override
    public boolean isMirrored() {
        return rgbaEnabled;
    }
}
