package com.s10.camera.for_.galaxy.s10.selfie.video;

/**
 * Duration limits of one video mode, in seconds, and the directory the recorder writes into.
 */
public class VideoConfig {

    /**
     * Directory of the recorded files; the recorder builds the file path from it at start time.
     */
    public String directory;

    private final float maxDuration;
    private final float minDuration;

    public VideoConfig(float maxDuration, float minDuration) {
        this.maxDuration = maxDuration;
        this.minDuration = minDuration;
    }

    /**
     * The longest recording in milliseconds, e.g. 15 s gives 15000.
     */
    public long getMaxDuration() {
        return (long) (maxDuration * 1000);
    }

    /**
     * The shortest recording in milliseconds.
     */
    public long getMinDuration() {
        return (long) (minDuration * 1000);
    }

    /**
     * The length the shutter button's ring stands for, in milliseconds.
     */
    public long getDurationConfig() {
        return getMaxDuration();
    }
}
