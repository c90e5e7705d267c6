/*
 * Base for components that record the preview into a video file. Subclasses implement startRecord,
 * stopRecord and isRecording; this class supplies main-thread helpers that share one Handler and
 * the rule for building the output path. RecordConfig carries each recording's settings, including
 * the preview manager's regions and renderer chains, and Builder collects listeners and options
 * for the recorder it builds.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;

import java.io.File;

/**
 * Camera component that records the preview into a video file. {@link Builder#build()} gives the
 * hardware (surface-encoder) implementation.
 */
public abstract class MTVideoRecorder extends CameraComponent {

    public enum ErrorCode {
        UNKNOWN,
        STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE,
        AUDIO_PERMISSION_DENIED,
        STORAGE_FULL,
        STOP_ERROR_RECORD_NOT_START
    }

    /**
     * Called on the main thread; times are in milliseconds.
     */
    public interface RecordListener {
        void onRecordStart();

        void onRecordTimeUpdate(long currentTime);

        void onRecordFinish(String videoFile, boolean isMaxRecordTime);

        void onRecordError(ErrorCode errorCode);
    }

    public interface AuxRecordListener extends RecordListener {
        void onTotalTimeUpdate(long totalTime);
    }

    public static class Builder {
        RecordListener recordListener;
        AuxRecordListener auxRecordListener;
        boolean autoStartPreview;
        /**
         * Defaults to 1, the hardware recorder.
         */
        int recorderType = 1;

        /**
         * 1 is the hardware recorder, the only kind there is.
         */
        public Builder setRecorderType(int recorderType) {
            this.recorderType = recorderType;
            return this;
        }

        public Builder setAutoStartPreview(boolean autoStartPreview) {
            this.autoStartPreview = autoStartPreview;
            return this;
        }

        public Builder setRecordListener(RecordListener recordListener) {
            this.recordListener = recordListener;
            return this;
        }

        public MTVideoRecorder build() {
            // Always constructs HardwareVideoRecorder and hands it this builder.
            return new HardwareVideoRecorder(this);
        }
    }

    /**
     * Bezier control points of a speed curve, all in [0, 1].
     */
    public static class SpeedCurve {
        private final float x1;
        private final float y1;
        private final float x2;
        private final float y2;

        public SpeedCurve(float x1, float y1, float x2, float y2) {
            this.x1 = x1;
            this.y1 = y1;
            this.x2 = x2;
            this.y2 = y2;
        }

        public float getX1() {
            return x1;
        }

        public float getY1() {
            return y1;
        }

        public float getX2() {
            return x2;
        }

        public float getY2() {
            return y2;
        }
    }

    /**
     * What to record. The file is {@code videoDir/videoName.mp4}; orientation -1 means from the
     * device, a max record time of -1 keeps the recorder default, a size of 0 crops from the preview.
     */
    public static class RecordConfig {
        /**
         * Set only by the constructor; with videoName it gives the output file through
         * buildVideoPath.
         */
        private final String videoDir;
        private String videoName;
        private int orientation = -1;
        private boolean recordAudio = true;
        private boolean audioMuted;
        private boolean muteOnPermissionDenied;
        private boolean flipDisabled;
        private int videoWidth;
        private int videoHeight;
        private int videoBitrate;
        private float recordSpeed = 1f;
        private float playbackSpeed = 1f;
        private float audioPitch = 1f;
        private SpeedCurve speedCurve;
        private float[] recordMapping;
        private long maxRecordTime = -1;
        private Bitmap watermarkBitmap;
        private int watermarkWidth;
        private int watermarkHeight;
        private int watermarkOrientation;
        /**
         * Starts as an empty array rather than null.
         */
        private MTCameraPreviewManager.Region[] regions = new MTCameraPreviewManager.Region[0];
        private MTCameraPreviewManager.FrameRenderer[] recordEffect;

        public RecordConfig(String videoDir) {
            this.videoDir = videoDir;
            // The default name is the construction time in milliseconds, so two configs created in
            // the same millisecond with the same directory get the same file.
            this.videoName = String.valueOf(System.currentTimeMillis());
        }

        public RecordConfig setVideoName(String videoName) {
            this.videoName = videoName;
            return this;
        }

        public RecordConfig setOrientation(int orientation) {
            this.orientation = orientation;
            return this;
        }

        public RecordConfig setMaxRecordTime(long maxRecordTime) {
            this.maxRecordTime = maxRecordTime;
            return this;
        }

        public RecordConfig setRecordAudio(boolean recordAudio) {
            this.recordAudio = recordAudio;
            return this;
        }

        public RecordConfig setRecordEffect(MTCameraPreviewManager.FrameRenderer[] recordEffect) {
            this.recordEffect = recordEffect;
            return this;
        }

        public RecordConfig setRecordSpeed(float recordSpeed) {
            this.recordSpeed = recordSpeed;
            return this;
        }

        public RecordConfig setPlaybackSpeed(float playbackSpeed) {
            this.playbackSpeed = playbackSpeed;
            return this;
        }

        public String getVideoDir() {
            return videoDir;
        }

        public String getVideoName() {
            return videoName;
        }

        public int getOrientation() {
            return orientation;
        }

        public boolean isRecordAudio() {
            return recordAudio;
        }

        public boolean isAudioMuted() {
            return audioMuted;
        }

        public boolean isMuteOnPermissionDenied() {
            return muteOnPermissionDenied;
        }

        public boolean isFlipDisabled() {
            return flipDisabled;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public int getVideoBitrate() {
            return videoBitrate;
        }

        public float getRecordSpeed() {
            return recordSpeed;
        }

        public float getPlaybackSpeed() {
            return playbackSpeed;
        }

        public float getAudioPitch() {
            return audioPitch;
        }

        public SpeedCurve getSpeedCurve() {
            return speedCurve;
        }

        public float[] getRecordMapping() {
            return recordMapping;
        }

        public long getMaxRecordTime() {
            return maxRecordTime;
        }

        public Bitmap getWatermarkBitmap() {
            return watermarkBitmap;
        }

        public int getWatermarkWidth() {
            return watermarkWidth;
        }

        public int getWatermarkHeight() {
            return watermarkHeight;
        }

        public int getWatermarkOrientation() {
            return watermarkOrientation;
        }

        public MTCameraPreviewManager.Region[] getRegions() {
            return regions;
        }

        public MTCameraPreviewManager.FrameRenderer[] getRecordEffect() {
            return recordEffect;
        }
    }

    /**
     * One handler bound to the main looper serves every helper, so removeMainThreadTask can cancel
     * what the post helpers queued.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void startRecord(RecordConfig recordConfig);

    public abstract void stopRecord();

    public abstract boolean isRecording();

    /**
     * Runs at once when already on the main thread.
     */
    protected void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs inline before this method returns; from any other
        // thread it is queued and runs later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    protected void runOnMainThreadDelayed(Runnable runnable, long delayMillis) {
        // Always posts, even on the main thread, so the runnable waits at least delayMillis.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    protected void removeMainThreadTask(Runnable runnable) {
        // Removes every pending post of this exact runnable instance, delayed or not; a run that
        // already happened inline is not affected.
        mainHandler.removeCallbacks(runnable);
    }

    protected String buildVideoPath(String videoDir, String videoName) {
        // Example: "movies" and "clip" give "movies/clip.mp4"; with a null videoDir, File uses the
        // name alone.
        return new File(videoDir, videoName + ".mp4").getPath();
    }
}
