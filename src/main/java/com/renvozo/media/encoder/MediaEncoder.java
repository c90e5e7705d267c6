/*
 * An immutable set of output settings, built through Builder, with one mutable State attached to
 * each instance. Builder has setters only for size, video bitrate and frame rate. Orientation
 * therefore stays 0, audio stays at 44100 Hz and 128000 bps, and the maximum duration stays -1.
 * build() checks the path and the size before the private constructor copies every field. The only
 * part that changes after building is the State returned by getState(), which all holders of the
 * config share.
 */
package com.renvozo.media.encoder;

/**
 * Output settings of one hardware save: file, size, rates and limits. {@link #getState()} tracks
 * whether the encoder using these settings is running.
 */
public class MediaEncoder {

    /**
     * Run state of the encoder using this config; reset() returns it to idle for the next save.
     */
    public static class State {
        /**
         * set() stores any int without checking it against these two values.
         */
        public static final int IDLE = 0;
        public static final int RECORDING = 1;

        /**
         * Every new config starts idle.
         */
        private int value = IDLE;

        public int get() {
            return value;
        }

        public void set(int value) {
            this.value = value;
        }

        public void reset() {
            value = IDLE;
        }
    }

    public static class Builder {
        private final String outputPath;
        /**
         * Defaults are a portrait 360x640 frame, 2,000,000 bps video and 30 fps.
         */
        private int videoWidth = 360;
        private int videoHeight = 640;
        private int videoBitrate = 2000000;
        private int frameRate = 30;
        private int orientation;
        private int audioSampleRate = 44100;
        private int audioBitrate = 128000;
        private long maxDuration = -1;

        /**
         * The path is not checked here. A null or empty path fails only in build().
         */
        public Builder(String outputPath) {
            this.outputPath = outputPath;
        }

        /**
         * Size is accepted as given. For example, setSize(0, 640) passes here, and build() then
         * throws "invalid video size 0x640".
         */
        public Builder setSize(int width, int height) {
            this.videoWidth = width;
            this.videoHeight = height;
            return this;
        }

        public Builder setBitrate(int bitrate) {
            this.videoBitrate = bitrate;
            return this;
        }

        public Builder setFrameRate(int frameRate) {
            this.frameRate = frameRate;
            return this;
        }

        /**
         * Throws when there is no output path or the size is not positive.
         */
        public MediaEncoder build() {
            if (outputPath == null || outputPath.isEmpty()) {
                throw new IllegalArgumentException("output path must not be empty");
            }
            if (videoWidth <= 0 || videoHeight <= 0) {
                throw new IllegalArgumentException("invalid video size " + videoWidth + "x" + videoHeight);
            }
            return new MediaEncoder(this);
        }
    }

    private final String outputPath;
    private final int videoWidth;
    private final int videoHeight;
    private final int videoBitrate;
    private final int frameRate;
    private final int orientation;
    private final int audioSampleRate;
    private final int audioBitrate;
    private final long maxDuration;
    /**
     * The reference is final, but the value inside is changed through set() and reset().
     */
    private final State state = new State();

    /**
     * Fields are copied by value, so changing the Builder after build() does not alter this
     * config.
     */
    private MediaEncoder(Builder builder) {
        outputPath = builder.outputPath;
        videoWidth = builder.videoWidth;
        videoHeight = builder.videoHeight;
        videoBitrate = builder.videoBitrate;
        frameRate = builder.frameRate;
        orientation = builder.orientation;
        audioSampleRate = builder.audioSampleRate;
        audioBitrate = builder.audioBitrate;
        maxDuration = builder.maxDuration;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public int getOrientation() {
        return orientation;
    }

    public int getFrameRate() {
        return frameRate;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public int getVideoBitrate() {
        return videoBitrate;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    /**
     * -1 means no limit.
     */
    public long getMaxDuration() {
        return maxDuration;
    }

    public State getState() {
        return state;
    }
}
