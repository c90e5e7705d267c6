/*
 * Produces camera frames from GL output. initialize creates an RGBA ImageReader whose surface is
 * wrapped in a ReaderEglSurface for rendering, sized so its height is at most 640. When an image
 * arrives, onImageAvailable reads plane 0 and fills the shared FrameData with it and a pooled byte
 * buffer, then passes it to the CameraParams listener; the frame it returns is held until
 * takeFrame claims it. start supplies the listener, frame data and frame info and enables
 * processing, stop disables it, and releaseBuffer returns the pooled buffer and closes the image.
 */
package com.renvozo.flycamera.engine;

import android.graphics.PixelFormat;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.support.v4.util.Pools;
import android.view.Surface;

import com.renvozo.flycamera.CameraFrame;
import com.renvozo.flycamera.CameraOptions;
import com.renvozo.flycamera.Size;
import com.renvozo.flycamera.engine.callback.CompleteCallback;
import com.renvozo.flycamera.engine.callback.Counter;
import com.renvozo.flycamera.engine.callback.ErrorHandler;
import com.renvozo.flycamera.engine.frame.FrameStats;
import com.renvozo.flycamera.gles.EglCore;
import com.renvozo.flycamera.gles.ReaderEglSurface;
import com.renvozo.flycamera.gles.RenderSurface;
import com.renvozo.flycamera.log.Logger2;
import com.renvozo.flycamera.log.TraceUtil;
import com.renvozo.library.yuvutils.YuvUtils;

import java.nio.ByteBuffer;

@RequiresApi(api = Build.VERSION_CODES.KITKAT)
public class ImageReaderProducer implements ImageReader.OnImageAvailableListener, FrameProducer {
    private FrameStats tracer;
    private CompleteCallback consumer;
    private ErrorHandler errorListener;
    private CameraOptions.CameraParams listener = null;    // 人脸特效算法处理，回调接口
    private CameraOptions.FrameData frame = null;    // 给到人脸算法的一帧数据参数
    private Size frameInfo = null;    // 帧信息
    private int rotation = 90;        // 设备方向（默认为纵向）
    private ImageReader imageReader = null;
    private Surface surface; //for producer
    /**
     * Volatile because it is written on the reader's handler thread and read by takeFrame; a newer
     * frame replaces one not yet taken.
     */
    private volatile CameraFrame pendingFrame;
    /**
     * Checked at several points during onImageAvailable and processFrame, so stop takes effect
     * partway through a frame.
     */
    private volatile boolean stopping;
    private Counter orientationProvider;
    private final int maxDimension = 640;
    private int pixelStride;
    private int rowStride;
    private int frameBytes;
    private int previewWidth, previewHeight;
    private int outputWidth, outputHeight;
    private boolean mirrored;
    /**
     * Holds up to four released buffers; processFrame reuses one only when its length equals
     * frameSize.
     */
    private Pools.SynchronizedPool<byte[]> bufferPool = new Pools.SynchronizedPool<>(4);
    private byte[] unusedBuffer;
    private byte[] grayBuffer;
    // passed to the ImageReader as its maximum number of images
    private int imageFormat;
    /**
     * width and height are the reader size chosen by computeSize; frameSize is their product, the
     * byte length of each pooled buffer.
     */
    private int width, height, frameSize;
    /**
     * Set only when acquireNextImage throws UnsupportedOperationException while an error listener
     * is present, and never cleared, so every later callback closes the reader again.
     */
    private boolean failed;
    private boolean initialized;

    public ImageReaderProducer() {
        this.unusedBuffer = null;
        this.grayBuffer = null;
        this.width = 480;
        this.height = 640;
        this.frameSize = 0;
        this.failed = false;
        this.initialized = false;
        this.frameBytes = 0;
        this.rowStride = 0;
        this.imageFormat = 1;
    }

    @Override
    public RenderSurface initialize(EglCore eglCore, Handler handler, int width, int height) {
        // Cleared until start runs, so images arriving before start are dropped in
        // onImageAvailable.
        initialized = false;
        Size size = computeSize(width, height);
        this.width = size.width;
        this.height = size.height;
        // imageFormat serves as maxImages here (1 by default), so an acquired image has to be
        // closed through releaseBuffer before acquireNextImage can return another.
        imageReader = ImageReader.newInstance(this.width, this.height, PixelFormat.RGBA_8888, imageFormat);

        surface = imageReader.getSurface();
        imageReader.setOnImageAvailableListener(this, handler);
        frameSize = this.width * this.height;
        Logger2.debug("ImageReaderProducer", "image reader width,height:" + this.width + "," + this.height);
        // GL output rendered into the returned surface lands in the ImageReader and triggers
        // onImageAvailable on the given handler.
        return new ReaderEglSurface(eglCore, surface, false);
    }

    /**
     * Rounds odd values up by one, e.g. 479 becomes 480, so both dimensions stay even.
     */
    private int alignEven(int value) {
        return value % 2 != 0 ? value + 1 : value;
    }

    /**
     * Heights below 640 are kept, made even; otherwise the height becomes 640 and the width
     * shrinks by the same ratio, e.g. 720x1280 gives ratio 2.0 and a size of 360x640.
     */
    private Size computeSize(int widthIn, int heightIn) {
        Size size = new Size();
        if (heightIn < this.maxDimension) {
            size.width = this.alignEven(widthIn);
            size.height = this.alignEven(heightIn);
        } else {
            float yuvRatio = (float) heightIn / (float) this.maxDimension * 1.0F;
            size.width = this.alignEven((int) ((float) widthIn / yuvRatio));
            size.height = this.maxDimension;
        }

        return size;
    }

    @Override
    public void close2() {
        closeReader();
    }

    public void setImageFormat(int format) {
        imageFormat = format;
    }

    @Override
    public void setPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    @Override
    public void setTracer(FrameStats tracer) {
        this.tracer = tracer;
    }

    @Override
    public void setOrientationProvider(Counter orientationProvider) {
        this.orientationProvider = orientationProvider;
    }

    @Override
    public void setFrameConsumer(CompleteCallback consumer) {
        this.consumer = consumer;
    }

    @Override
    public void setErrorListener(ErrorHandler errorListener) {
        this.errorListener = errorListener;
    }

    @Override
    public void start(CameraOptions.CameraParams listener, CameraOptions.FrameData frameData,
                      Size frameInfo, boolean cameraOpened, boolean continueDraw, int rotation, int cameraFacingId) {
        this.listener = listener;
        this.frame = frameData;
        this.frameInfo = frameInfo;
        this.rotation = rotation;
        this.stopping = cameraOpened;
        initialized = true;
    }

    private void closeReader() {
        if (imageReader != null) {
            imageReader.close();
            imageReader = null;
        }
    }

    @Override
    public void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    @Override
    public void releaseBuffer(byte[] buffer) {

    }

    @Override
    public void releaseBuffer(byte[] buffer, Object image) {
        if (buffer != null) {
            this.bufferPool.release(buffer);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && null != image && image instanceof Image) {
            try {
                ((Image) image).close();
            } catch (Exception e) {
                Logger2.error("ImageReaderProducer", "close image error!" + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    @Override
    public void pause() {

    }

    @Override
    public void setOutputSize(int outputWith, int outpuHeight) {
        this.outputWidth = outputWith;
        this.outputHeight = outpuHeight;
    }

    @Override
    public void resume() {

    }

    @Override
    public CameraFrame takeFrame() {
        // Hands out the held frame once: the field is cleared, so a second call returns null until
        // another image is processed.
        if (pendingFrame != null) {
            CameraFrame frame = this.pendingFrame;
            pendingFrame = null;
            return frame;
        } else {
            return null;
        }
    }

    @Override
    public void stop() {
        stopping = true;
    }

    @Override
    public Size getOutputSize() {
        return new Size(this.outputWidth, this.outputHeight);
    }

    @Override
    public Size getPreviewSize() {
        return new Size(this.previewWidth, this.previewHeight);
    }

    @Override
    public boolean isMirrored() {
        return mirrored;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public void onImageAvailable(ImageReader imageReader) {
        TraceUtil.beginTrace("MTReader");
        try {
            // Every early return below still calls consumer.onComplete, and consumer is used with
            // no null check, so it must be set before images arrive.
            if (stopping || !initialized) {
                consumer.onComplete();
                Logger2.error("ImageReaderProducer", "onImageAvailable begin，" +
                        " return .the curr state is stopping " +
                        "mIsInited：" + initialized + " mIsStopping:" + stopping);
                return;
            }
            ByteBuffer buffer = null;

            Image image = null;
            try {
                image = imageReader.acquireNextImage();
                // The acquired image rides on the shared frame data and stays open until
                // releaseBuffer closes it.
                frame.image = image;
                if (tracer != null)
                    tracer.markEnd("Acquire_Next_Image");
            } catch (IllegalStateException e) {
                Logger2.error("ImageReaderProducer", "acquireNextImage IllegalStateException:" + e.toString());
            } catch (UnsupportedOperationException ex) {
                Logger2.error("ImageReaderProducer", "acquireNextImage UnsupportedOperationException:" + ex.toString());
                // Without an error listener this case also leaves image null and falls through to
                // the null-image branch.
                if (errorListener != null) {
                    errorListener.onError(ex);
                    consumer.onComplete();
                    failed = true;
                    return;
                }
            }

            if (null == image) {
                Logger2.error("ImageReaderProducer", "onImageAvailable image is null");
                consumer.onComplete();
                return;
            }
            Image.Plane[] planes = null;
            try {
                planes = image.getPlanes();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }

            if (null == planes) {
                Logger2.error("ImageReaderProducer", "onImageAvailable planes is null");
                consumer.onComplete();
                return;
            }
            // frameInfo receives the image's own size, while processFrame reports the reader size
            // fields width and height.
            int width = image.getWidth();
            int height = image.getHeight();
            frameInfo.width = width;
            frameInfo.height = height;
            pixelStride = planes[0].getPixelStride();
            rowStride = planes[0].getRowStride();
            // Row stride can exceed width times pixel stride because of row padding, e.g. 480 RGBA
            // pixels need 1920 bytes but a row may be longer, so frameBytes includes that padding.
            frameBytes = rowStride * height;
            buffer = planes[0].getBuffer();
            if (stopping) {
                consumer.onComplete();
                Logger2.error("ImageReaderProducer", "onImageAvailable processFaceData begin, return .the curr state is stopping");
                return;
            }
            processFrame(buffer);

            consumer.onComplete();
        } finally {
            // closeReader checks for null, so calling close2 again on later callbacks closes the
            // reader only once.
            if (failed)
                close2();
            TraceUtil.endTrace();
        }
    }

    private void processFrame(ByteBuffer buffer) {
        frame.valid = true;

        // Stays null when there is no listener, which clears any frame still held.
        CameraFrame pendingFrame = null;
        if (null != listener) {
            frame.buffer = buffer;
            frame.sourceWidth = width;
            frame.sourceHeight = height;
            frame.mirrored = mirrored;

            grayBuffer = bufferPool.acquire();
            // A pooled buffer of another length, left from a different reader size, is dropped and
            // replaced by a fresh one.
            if (grayBuffer == null || grayBuffer.length != frameSize) {
                grayBuffer = new byte[frameSize];
            }

            TraceUtil.beginTrace("MTArgbToGray");
            YuvUtils.a(buffer, rowStride, grayBuffer, width, height);
            TraceUtil.endTrace();

            frame.data = grayBuffer;
            frame.width = width;
            frame.height = height;
            // Rotation is refreshed from the provider on each frame; the offset is taken relative
            // to 90, e.g. 270 gives 180.
            rotation = orientationProvider.getCount();
            // frame传递至算法，用于处理人脸特效
            frame.rotationOffset = rotation - 90; // 这里是补偿值
            frame.rowStride = rowStride;
            frame.tracer = tracer;

            // Returning here leaves the previously held pendingFrame untouched.
            if (stopping) {
                Logger2.debug("ImageReaderProducer", "onImageAvailable processFaceData onData begin, return .the curr state is stopping");
                return;
            }
            // 人脸后处理特效
            pendingFrame = listener.process(frame);
            if (null != pendingFrame) {
                // Stamps the returned frame with the rotation read for this image.
                pendingFrame.rotation = rotation;
            }
        }

        this.pendingFrame = pendingFrame;
    }
}
