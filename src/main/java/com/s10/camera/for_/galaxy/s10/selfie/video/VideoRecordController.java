package com.s10.camera.for_.galaxy.s10.selfie.video;

/**
 * Tracks one recording session for the camera screen: the clip path, the recorded time and the
 * min/max limits. The recorder itself is the service VideoRecordController.
 */
public class VideoRecordController {

    public interface VideoRecordListener {
        void onReachMinLimit();

        void onReachMaxLimit();
    }

    public interface VideoDiscListener {
        void onDiscChanged(VideoDisc disc, boolean disableWhenConcatenating);
    }

    private final VideoConfig config;
    private VideoRecordListener recordListener;
    private VideoDiscListener discListener;
    private final VideoDisc videoDisc;
    private String tempDirectory;
    private String currentPath;
    private boolean minReached;
    private boolean maxReached;
    private boolean completed;

    public VideoRecordController(VideoConfig config, VideoRecordListener recordListener, VideoDiscListener discListener) {
        this.config = config;
        this.recordListener = recordListener;
        this.discListener = discListener;
        this.videoDisc = new VideoDisc(config.getMaxDuration());
    }

    public VideoConfig getConfig() {
        return config;
    }

    public void setTempDirectory(String tempDirectory) {
        this.tempDirectory = tempDirectory;
    }

    public String getTempDirectory() {
        return tempDirectory;
    }

    /**
     * Starts a clip at the given path.
     */
    public void setCurrentPath(String path) {
        currentPath = path;
        completed = false;
        minReached = false;
        maxReached = false;
        videoDisc.reset();
        videoDisc.setActionState(VideoDisc.VideoDicActionStateEnum.RECORDING);
    }

    /**
     * Each limit is reported once per clip.
     */
    public void updateProgress(long duration) {
        videoDisc.setDuration(duration);
        if (!minReached && duration >= config.getMinDuration()) {
            minReached = true;
            if (recordListener != null) {
                recordListener.onReachMinLimit();
            }
        }
        if (!maxReached && duration >= config.getMaxDuration()) {
            maxReached = true;
            if (recordListener != null) {
                recordListener.onReachMaxLimit();
            }
        }
        if (discListener != null) {
            discListener.onDiscChanged(videoDisc, false);
        }
    }

    public VideoDisc getVideoDisc() {
        return videoDisc;
    }

    /**
     * The recorder has written the clip.
     */
    public void onRecordFinished(boolean success) {
        videoDisc.setActionState(success ? VideoDisc.VideoDicActionStateEnum.FINISHED
                : VideoDisc.VideoDicActionStateEnum.IDLE);
    }

    /**
     * The user or the limit has ended the session.
     */
    public void complete() {
        completed = true;
        if (videoDisc.getActionState() == VideoDisc.VideoDicActionStateEnum.RECORDING) {
            videoDisc.setActionState(VideoDisc.VideoDicActionStateEnum.FINISHED);
        }
    }

    public boolean isCompleted() {
        return completed;
    }

    /**
     * True once a clip has been started in this session.
     */
    public boolean isPrepared() {
        return currentPath != null;
    }

    public void release() {
        recordListener = null;
        discListener = null;
        videoDisc.reset();
    }
}
