// Stand-in for the flycamera hardware video encoder (MediaCodec/MediaMuxer behind an input
// Surface). The host has no codec and GL draws nothing, so the frame that would be drawn into the
// input surface is handed over as ARGB pixels (drawFrame) and notifyVideoFrame encodes it at its
// time, in plain Java (H.264 MP4 over JCodec, Mp4Frames) on a worker thread, at the set video size
// and frame rate. Audio data is taken and dropped (the file has no audio track).
package com.renvozo.flycamera;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import com.renvozo.media.Mp4Frames;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * startRecord opens the MP4 writer at the set size and frame rate; drawFrame keeps a copy of the
 * latest pixels, and each notifyVideoFrame queues a write of that copy on the single worker
 * thread, which repeats it until the frame count reaches timeUs*frameRate/1000000+1 (0.1 s at 30
 * fps gives 4), so gaps repeat the last frame and late calls add none. stop also runs on that
 * worker, after every queued write; onFirstFrame, onProgress, onRecordUpdate and the stop reports
 * come from the worker, the start reports from the caller's thread.
 */
public class Encoder {
    /** stop codes of Listener.onStop: 0 done, 7 maximum record time reached */
    private static final int STOP_OK = 0;
    private static final int STOP_NO_FRAME = 2;
    private static final int STOP_MAX_TIME = 7;
    private static final int PREPARE_ERROR = 1;

    private boolean enabled;
    private RecordListener recordListener;
    private VideoListener videoListener;
    private Listener listener;
    private SimpleListener simpleListener;
    private final Size videoSize = new Size();
    private int videoBitrate;
    private int frameRate = 30;
    private int iFrameInterval;
    private long maxRecordTime;
    private float recordSpeed = 1f;
    private String outputPath;
    private boolean autoStartPreview;
    private int recordMode;
    private boolean audioEnabled;
    private int audioChannelCount;
    private int audioSampleRate;
    private int audioFormat;
    private long lastVideoTimeUs;
    private long audioBytes;
    private volatile boolean recording;
    private Surface inputSurface;
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "Encoder");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Mp4Frames.Writer writer;
    private int[] surfaceFrame;
    private int surfaceWidth;
    private int surfaceHeight;

    public void initialize() {
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setSimpleListener(SimpleListener simpleListener) {
        this.simpleListener = simpleListener;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public Size getVideoSize() {
        return videoSize;
    }

    public void setVideoSize(int width, int height) {
        videoSize.width = width;
        videoSize.height = height;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public void setIFrameInterval(int iFrameInterval) {
        this.iFrameInterval = iFrameInterval;
    }

    public void setMaxRecordTime(long maxRecordTime) {
        this.maxRecordTime = maxRecordTime;
    }

    public void setRecordSpeed(float recordSpeed) {
        this.recordSpeed = recordSpeed;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public void setAutoStartPreview(boolean autoStartPreview) {
        this.autoStartPreview = autoStartPreview;
    }

    public void startPreview() {
    }

    public void setRecordMode(int recordMode) {
        this.recordMode = recordMode;
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setAudioChannelCount(int audioChannelCount) {
        this.audioChannelCount = audioChannelCount;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public void setAudioFormat(int audioFormat) {
        this.audioFormat = audioFormat;
    }

    public void writeAudioData(byte[] buffer, int offset, int size) {
        audioBytes += size;
    }

    /**
     * What the renderer draws into the input surface for the next frame (ARGB, any size; it is
     * scaled to the video size).
     */
    public synchronized void drawFrame(int[] argb, int width, int height) {
        surfaceFrame = argb.clone();
        surfaceWidth = width;
        surfaceHeight = height;
    }

    /**
     * The frame drawn into the input surface is presented at timeUs (from the start of the
     * recording): it is encoded on the frame-rate grid (repeated or dropped to keep time), progress
     * is reported, and the recording stops by itself once the maximum record time is reached.
     */
    public synchronized void notifyVideoFrame(final long timeUs) {
        if (!recording) {
            return;
        }
        lastVideoTimeUs = timeUs;
        final Mp4Frames.Writer w = writer;
        final int[] frame = surfaceFrame;
        final int width = surfaceWidth;
        final int height = surfaceHeight;
        final long maxUs = maxRecordTime * 1000L;
        final boolean reachedMax = maxRecordTime > 0 && timeUs >= maxUs;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (w == null || frame == null) {
                    return;
                }
                boolean first = w.getFrameCount() == 0;
                long time = reachedMax ? Math.max(0, maxUs - 1) : timeUs;
                long due = time * frameRate / 1000000L + 1;
                try {
                    while (w.getFrameCount() < due) {
                        w.write(frame, width, height);
                    }
                } catch (IOException e) {
                    return;
                }
                if (first && listener != null) {
                    listener.onFirstFrame();
                }
                if (listener != null) {
                    listener.onProgress(timeUs, maxUs);
                }
                if (recordListener != null) {
                    recordListener.onRecordUpdate(timeUs, timeUs);
                }
            }
        });
        if (reachedMax) {
            stop(STOP_MAX_TIME);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public synchronized void startRecord() {
        if (recording) {
            return;
        }
        lastVideoTimeUs = 0;
        audioBytes = 0;
        surfaceFrame = null;
        writer = null;
        int result = 0;
        try {
            writer = new Mp4Frames.Writer(new File(outputPath), videoSize.width, videoSize.height, frameRate);
        } catch (IOException | RuntimeException e) {
            result = PREPARE_ERROR;
        }
        if (listener != null) {
            listener.onPrepare(result);
        }
        if (result != 0) {
            if (recordListener != null) {
                recordListener.onRecordPrepare(result);
            }
            return;
        }
        recording = true;
        inputSurface = new Surface(new SurfaceTexture(0));
        if (recordListener != null) {
            recordListener.onRecordPrepare(0);
            recordListener.onRecordStart(0);
        }
        if (videoListener != null) {
            videoListener.onVideoShouldStart();
        }
        if (simpleListener != null) {
            simpleListener.onEncodeStarted();
        }
        if (listener != null) {
            listener.onStart(0);
        }
    }

    public void stopRecord() {
        stop(STOP_OK);
    }

    /**
     * Ends the file on the worker (after the frames queued before it) and reports the stop there;
     * a recording that got no frame is deleted and reported as an error.
     */
    private synchronized void stop(final int code) {
        if (!recording) {
            return;
        }
        recording = false;
        if (videoListener != null) {
            videoListener.onVideoShouldStop();
        }
        final Mp4Frames.Writer w = writer;
        writer = null;
        final Surface surface = inputSurface;
        inputSurface = null;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                int result = code;
                try {
                    if (w.getFrameCount() == 0) {
                        w.close();
                        new File(outputPath).delete();
                        result = STOP_NO_FRAME;
                    } else {
                        w.finish();
                    }
                } catch (IOException e) {
                    result = PREPARE_ERROR;
                }
                if (surface != null) {
                    surface.release();
                }
                if (simpleListener != null) {
                    simpleListener.onEncodeStopped();
                }
                if (recordListener != null) {
                    recordListener.onRecordStop(result);
                }
                if (listener != null) {
                    listener.onStop(result);
                }
            }
        });
    }

    public void release() {
        stopRecord();
    }

    public interface RecordListener {
        void onRecordPrepare(int result);

        void onRecordStart(int result);

        void onRecordStop(int result);

        void onRecordUpdate(long videoTs, long audioTs);

        void onRecordReset();
    }

    public interface VideoListener {
        void onVideoShouldStart();

        void onVideoShouldStop();
    }

    public interface Listener {
        void onPrepare(int stateCode);

        void onStart(int stateCode);

        void onProgress(long curTime, long totalTime);

        void onFirstFrame();

        void onStop(int stateCode);
    }

    public interface SimpleListener {
        void onEncodeStarted();

        void onEncodeStopped();
    }
}
