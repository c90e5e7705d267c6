/*
 * Reads a video's metadata once by opening a temporary VideoFilterEdit, copying its size,
 * rotation, duration, timing, bitrate and frame rate into fields, and then closing it. Every read
 * method afterwards returns those copies. Open fails when the helper cannot open the file or when
 * width, height or duration comes back zero. Show width and show height swap the stored sizes for
 * rotations of 90 and 270 degrees.
 */
package com.renvozo.media.tools.editor;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Environment;

import com.renvozo.media.tools.utils.debug.Logger;

import java.io.File;
import java.util.ArrayList;

@TargetApi(16)
class MediaCodecVideoImporter extends VideoImporter {

    private static final File externalDir = Environment.getExternalStorageDirectory();
    private static boolean sInitialized = false;
    private static MediaEditor sEditor = null;
    private Context context;
    private int videoWidth;
    private int videoHeight;
    private int rotation3 = 0;
    private double duration;
    private long startTime;
    private long endTime;
    private String sourcePath;
    private final int stateOne = STATE_TWO;
    private final int stateTwo = STATE_ONE;
    private boolean flagY = false;
    private boolean flagZ = false;
    private float[] matrix = new float[16];
    private long bitrate2 = 0L;
    private float frameRate2 = 0.0F;
    private int showMode2 = 0;
    private int showFlag = 0;
    ArrayList<Object> frames = new ArrayList<Object>(2);

    MediaCodecVideoImporter(Context pContext) {
        super();
        context = pContext;
        setTimeBase(4000000);
    }

    @Override
    public void onOpened() {

    }

    @Override
    protected boolean openInternal(String file) {
        boolean result = true;
        // A fresh helper is used for each open; its own open() rejects a null or missing path
        // before the native filter is touched.
        VideoFilterEdit transpond = new VideoFilterEdit(context);
        if (!transpond.open(file)) {
            Logger.b("Open file error!");
            result = false;
        } else {
            rotation3 = transpond.getVideoRotation();
            videoWidth = transpond.getVideoWidth2();
            videoHeight = transpond.getVideoHeight2();
            duration = transpond.getDuration();
            // getBitrate and getShowBitrate return the helper's readStartTime and readEndTime, and
            // getStartTime returns its readBitrate, so each field here receives the helper's
            // same-named value.
            startTime = transpond.getBitrate();
            endTime = transpond.getShowBitrate();
            bitrate2 = transpond.getStartTime();
            frameRate2 = transpond.getFrameRate();
            // The helper is closed before the zero checks, so the early false return leaves
            // nothing open, and sourcePath is set only when all three values are nonzero.
            transpond.close();
            transpond.onOpened();
            Logger.a("Message : " + videoHeight + " : " + videoWidth + " : " + duration + " " + rotation3);
            if (videoHeight == 0 || videoWidth == 0 || duration == 0)
                return false;
            else
                sourcePath = file;
        }
        return result;
    }

    @Override
    protected long readBitrate() {
        return bitrate2;
    }

    @Override
    protected int readShowHeight() {
        // Example: a 1920x1080 file with rotation 90 reports a show height of 1920 and a show
        // width of 1080.
        if (rotation3 == 90 || rotation3 == 270)
            return videoWidth;
        return videoHeight;
    }

    @Override
    protected void closeInternal() {
    }

    @Override
    protected int readWidth() {
        return videoWidth;
    }

    @Override
    protected int readHeight() {
        return videoHeight;
    }

    @Override
    protected double readDuration() {
        return duration;
    }

    @Override
    protected long readStartTime() {
        return startTime;
    }

    @Override
    protected long readEndTime() {
        return endTime;
    }

    @Override
    protected int readRotation() {
        return rotation3;
    }

    @Override
    protected float readFrameRate() {
        return frameRate2;
    }

    @Override
    protected int readShowWidth() {
        // Mirrors readShowHeight; other rotations, including 180, keep the stored width.
        if (rotation3 == 90 || rotation3 == 270)
            return videoHeight;
        return videoWidth;
    }
}
