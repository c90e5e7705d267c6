/*
 * Adapts Android's MediaMuxer to the Muxer base and supports only the MPEG4 format; HLS is
 * rejected with IllegalArgumentException.
 */
package com.renvozo.media.encoder;

import android.annotation.TargetApi;
import android.media.MediaMuxer;

import java.io.IOException;

public class Mp4Muxer extends Muxer
{
	private MediaMuxer mediaMuxer;
	private boolean started;

	/**
	 * MediaMuxer needs API 18. An IOException while creating the output is rethrown unchecked, so
	 * callers see a RuntimeException.
	 */
	@TargetApi(18)
	public Mp4Muxer(String outputPath, FORMAT format, int trackCount) {
		super(outputPath, format, trackCount);
		try {
			switch (format) {
				case MPEG4:
					mediaMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
					break;
                default:
                    throw new IllegalArgumentException("Unrecognized format!");
			}
		} catch (IOException e) {
			throw new RuntimeException("MediaMuxer creation failed", e);
		}
		started = false;
	}

    public static Mp4Muxer create(String outputPath, FORMAT format, int trackCount) {
        return new Mp4Muxer(outputPath, format, trackCount);
    }

	@TargetApi(18) @Override
	public void release() {
        super.release();
        // An IllegalStateException from MediaMuxer.release is only logged, so release still
        // returns normally.
        try {
            mediaMuxer.release();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
	}
}
