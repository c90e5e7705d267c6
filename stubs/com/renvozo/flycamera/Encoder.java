// Stand-in for the flycamera hardware video encoder (MediaCodec/MediaMuxer behind an input
// Surface). No codec here: it keeps the settings it was given, reports the record life cycle to
// its listeners and, on stop, leaves an (empty) file at the output path.
package com.renvozo.flycamera;

import android.view.Surface;

import java.io.File;
import java.io.IOException;

public class Encoder {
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
    private boolean recording;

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
        return null;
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

    public void notifyVideoFrame(long timeUs) {
        lastVideoTimeUs = timeUs;
        if (listener != null) {
            listener.onProgress(timeUs / 1000L, maxRecordTime);
        }
    }

    public boolean isRecording() {
        return recording;
    }

    public void startRecord() {
        recording = true;
        lastVideoTimeUs = 0;
        if (listener != null) {
            listener.onPrepare(0);
        }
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
        if (!recording) {
            return;
        }
        recording = false;
        if (videoListener != null) {
            videoListener.onVideoShouldStop();
        }
        int result = 0;
        if (outputPath != null) {
            try {
                File file = new File(outputPath);
                if (file.getParentFile() != null) {
                    file.getParentFile().mkdirs();
                }
                file.createNewFile();
            } catch (IOException e) {
                result = -1;
            }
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
