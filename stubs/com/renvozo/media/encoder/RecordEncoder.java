// Stand-in for the media SDK's surface-input hardware A/V encoder (MediaCodec + muxer). The host
// has no encoder input surface, so this keeps the settings and reports the encoder life cycle to
// its listeners; frames drawn into its surface are not encoded and no file is written. The MV core
// player only uses it in hardware save mode.
package com.renvozo.media.encoder;

import android.graphics.SurfaceTexture;
import android.view.Surface;

/**
 * startRecording does nothing while already recording. On a null or empty path it reports
 * ILLEGAL_OUTPUT_PATH to onRecordPrepare and stays idle. Otherwise it creates a Surface over
 * SurfaceTexture(0), only if enableSurfaceInput came first, and reports prepare, input surface
 * ready, audio start and record start in that order, each with OK. stopRecording reports audio
 * stop, surface release and record stop. Only release frees the surface. writeAudioData only
 * counts bytes, and this class never calls onRecordProgress or onVideoFileAvailable.
 */
public class RecordEncoder {

    public static class RecordStatus {
        public static final int OK = 0;
        public static final int PREPARE_ERROR = 1;
        public static final int ILLEGAL_OUTPUT_PATH = 2;
        public static final int ENCODER_ERROR = 3;
        public static final int STOP_ERROR = 4;
    }

    public static class SurfaceSize {
        public final int width;
        public final int height;

        public SurfaceSize(int width, int height) {
            this.width = width;
            this.height = height;
        }
    }

    public interface RecordListener {
        void onVideoFileAvailable();

        void onRecordPrepare(int status);

        void onRecordStart(int status);

        void onRecordProgress(long currentTime);

        void onRecordStop(int status);
    }

    public interface RecordStateListener {
        void onInputSurfaceReady();

        void onInputSurfaceRelease();
    }

    public interface AudioThreadListener {
        void onAudioStart();

        void onAudioStop();
    }

    private boolean surfaceInput;
    private long videoBitrate;
    private String outputPath;
    private int videoWidth;
    private int videoHeight;
    private int orientation;
    private int frameRate;
    private int audioSampleRate;
    private int audioBitrate;
    private long maxDuration;
    private int debugMode;
    private long videoTimestamp;
    private long audioBytes;
    private Surface inputSurface;
    private boolean recording;
    private RecordListener recordListener;
    private RecordStateListener recordStateListener;
    private AudioThreadListener audioThreadListener;

    public void enableSurfaceInput() {
        surfaceInput = true;
    }

    public void setVideoBitrate(long videoBitrate) {
        this.videoBitrate = videoBitrate;
    }

    public void setOutputPath(String outputPath) {
        this.outputPath = outputPath;
    }

    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    public void setAudioSampleRate(int audioSampleRate) {
        this.audioSampleRate = audioSampleRate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setDebugMode(int debugMode) {
        this.debugMode = debugMode;
    }

    public void setRecordListener(RecordListener recordListener) {
        this.recordListener = recordListener;
    }

    public void setRecordStateListener(RecordStateListener recordStateListener) {
        this.recordStateListener = recordStateListener;
    }

    public void setAudioThreadListener(AudioThreadListener audioThreadListener) {
        this.audioThreadListener = audioThreadListener;
    }

    public Surface getInputSurface() {
        return inputSurface;
    }

    public SurfaceSize getVideoSize() {
        return new SurfaceSize(videoWidth, videoHeight);
    }

    public void setVideoTimestamp(long videoTimestamp) {
        this.videoTimestamp = videoTimestamp;
    }

    public void writeAudioData(byte[] data, int length) {
        audioBytes += length;
    }

    public synchronized void startRecording() {
        if (recording) {
            return;
        }
        if (outputPath == null || outputPath.isEmpty()) {
            if (recordListener != null) {
                recordListener.onRecordPrepare(RecordStatus.ILLEGAL_OUTPUT_PATH);
            }
            return;
        }
        if (surfaceInput) {
            inputSurface = new Surface(new SurfaceTexture(0));
        }
        recording = true;
        videoTimestamp = 0;
        audioBytes = 0;
        if (recordListener != null) {
            recordListener.onRecordPrepare(RecordStatus.OK);
        }
        if (surfaceInput && recordStateListener != null) {
            recordStateListener.onInputSurfaceReady();
        }
        if (audioThreadListener != null) {
            audioThreadListener.onAudioStart();
        }
        if (recordListener != null) {
            recordListener.onRecordStart(RecordStatus.OK);
        }
    }

    public synchronized void stopRecording() {
        if (!recording) {
            return;
        }
        recording = false;
        if (audioThreadListener != null) {
            audioThreadListener.onAudioStop();
        }
        if (surfaceInput && recordStateListener != null) {
            recordStateListener.onInputSurfaceRelease();
        }
        if (recordListener != null) {
            recordListener.onRecordStop(RecordStatus.OK);
        }
    }

    public synchronized void release() {
        if (inputSurface != null) {
            inputSurface.release();
            inputSurface = null;
        }
    }
}
