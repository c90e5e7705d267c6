/*
 * Holds the recorded length and state of one clip, and turns the length into a 0..1 share of the
 * maximum fixed at construction; its setters are package-private, so only classes in the video
 * package can change it.
 */
package com.s10.camera.for_.galaxy.s10.selfie.video;

/**
 * The recorded length of the current clip against the mode's maximum.
 */
public class VideoDisc {

    public enum VideoDicActionStateEnum {
        IDLE,
        RECORDING,
        FINISHED
    }

    private final long maxDuration;
    private long duration;
    private VideoDicActionStateEnum actionState = VideoDicActionStateEnum.IDLE;

    public VideoDisc(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    /**
     * Recorded time in milliseconds.
     */
    public long getDuration() {
        return duration;
    }

    void setDuration(long duration) {
        this.duration = duration;
    }

    /**
     * Recorded part of the maximum, from 0 to 1.
     */
    public float getProgress() {
        // Prevents a division by zero, and a negative share, when the maximum is 0 or negative.
        if (maxDuration <= 0) {
            return 0f;
        }
        // Example: 7500 ms of a 15000 ms maximum gives 0.5, while 20000 ms is clamped to 1.
        return Math.min(1f, duration * 1f / maxDuration);
    }

    public VideoDicActionStateEnum getActionState() {
        return actionState;
    }

    void setActionState(VideoDicActionStateEnum actionState) {
        this.actionState = actionState;
    }

    public void reset() {
        // Clears both the length and the state, so getProgress reads 0 and getActionState reads
        // IDLE afterwards.
        duration = 0;
        actionState = VideoDicActionStateEnum.IDLE;
    }
}
