/*
 * Base for container writers. It holds the resolved output path, the format, frame and sample
 * counters, and one timing slot per track, all protected for subclasses.
 */
package com.renvozo.media.encoder;

import android.util.Log;

import com.renvozo.library.util.PathResolver;

public abstract class Muxer {
    public enum FORMAT {
        MPEG4, HLS
    }

    protected String outputPath;
    protected FORMAT format;
    protected int frameIndex;
    protected int sampleIndex;
    protected long lastPts;
    protected long trackTimes[];
    private final int trackCount;

    protected Muxer(String outputPath, FORMAT format, int trackCount) {
        Log.i("Muxer", "Created muxer for output: " + outputPath);

        // Stores the resolved path, so getOutputPath can differ from the argument.
        this.outputPath = PathResolver.resolve(outputPath);
        this.format = format;
        this.frameIndex = 0;
        this.sampleIndex = 0;
        this.lastPts = -1;
        this.trackCount = trackCount;
        // One zeroed entry per track; a negative trackCount throws NegativeArraySizeException.
        trackTimes = new long[trackCount];
        for (int i = 0; i < trackTimes.length; i++) {
            trackTimes[i] = 0;
        }
    }

    public void release() {

    }

    public String getOutputPath() {
        return outputPath;
    }
}
