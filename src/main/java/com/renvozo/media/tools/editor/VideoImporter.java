/*
 * Base for video importers. open() and close() maintain the opened flag and guard the subclass
 * hooks openInternal and closeInternal. The public getters return a subclass read value only while
 * a file is open and log otherwise. Some getters cache that value in a field and return the cache
 * when closed, while others return 0. The listener interface receives open, progress, close and
 * finish events.
 */
package com.renvozo.media.tools.editor;

import com.renvozo.media.tools.utils.debug.Logger;

import java.io.File;
import java.util.ArrayList;

public abstract class VideoImporter {
    private static final String TAG = "b";
    ArrayList<Object> listeners = new ArrayList<Object>(2);
    private VideoImportListener listener;
    public boolean flagged = false;
    public final int STATE_NONE = 0;
    public final int STATE_ONE = 1;
    public final int STATE_TWO = 2;

    protected long startPosition = 0L;
    protected long endPosition = 0L;

    protected long cachedDuration = -1L;
    protected float frameRate = 0.0F;
    private long showHeight;
    private long bitrate;
    private long timeBase;
    private float playRate;
    boolean opened = false;
    protected int rotation = 0;
    public int showMode = 0;

    public VideoImporter() {
    }


    public interface VideoImportListener {
        void onOpened(VideoImporter importer);

        void onProgress(VideoImporter importer, double progress, double curPostion);

        void onClosed(VideoImporter importer);

        void onFinished(VideoImporter importer);
    }

    public void onOpened() {
    }

    public void setTimeBase(int i) {
        this.timeBase = (long) i;
    }

    public boolean open(String file) {
        // A null path fails before any open file is closed, while a missing file fails only after
        // the close below.
        if (file == null)
            return false;

        // Reopening goes through close(), so closeInternal runs before the new openInternal.
        if (opened) {
            close();
        }

        if (!new File(file).exists())
            return false;

        try {
            // Any Throwable from the subclass, native link errors included, leaves the importer
            // closed and returns false.
            opened = openInternal(file);
        } catch (Throwable e) {
            e.printStackTrace();
            opened = false;
        }
        return opened;
    }

    public void close() {
        // Closing twice, or closing before a successful open, throws IllegalStateException.
        if (!opened) {
            throw new IllegalStateException("Please open file first, then close");
        } else {
            closeInternal();
            opened = false;
        }
    }


    protected abstract boolean openInternal(String file);

    public int getVideoWidth2() {
        int temp = 0;

        if (this.opened) {
            temp = readWidth();
        } else {
            Logger.b(TAG, "video not opened [getVideoWidth()]");
        }

        return temp;
    }

    public int getVideoHeight2() {
        int h = 0;
        if (this.opened) {
            h = readHeight();
        } else
            Logger.b(TAG, "video not opened(getVideoHeight)");

        return h;
    }

    public long getBitrate() {
        if (this.opened) {
            // Returns readStartTime() and caches it in bitrate; while closed it returns the last
            // cached value, which is 0 before any successful read.
            bitrate = readStartTime();
        } else
            Logger.b(TAG, "video not opened(getVideoHeight)");

        return bitrate;
    }

    public long getShowBitrate() {
        if (this.opened) {
            // Same pattern, with readEndTime() cached in showHeight.
            showHeight = readEndTime();
        } else
            Logger.b(TAG, "video not opened(getVideoHeight)");

        return showHeight;
    }

    public float getFrameRate() {
        if (this.opened) {
            // The frame rate is cached in playRate in the same way.
            playRate = readFrameRate();
        } else
            Logger.b(TAG, "video not opened(getVideoHeight)");

        return playRate;
    }

    public double getDuration() {
        if (!opened) {
            Logger.b(TAG, "video not opened");
            return 0;
        }

        double duration = 0;
        // A read failure is printed and reported as 0.
        try {
            duration = readDuration();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        Logger.a(TAG, "duration " + duration);
        return duration;
    }

    public int getVideoRotation() {
        if (!opened) {
            Logger.b(TAG, "video not opened(getVideoRotation)");
            return 0;
        }

        // Rotation is 0 both when no file is open and when readRotation throws.
        int r = 0;
        try {
            r = readRotation();
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

        return r;
    }

    public int getShowWidth2() {
        int w = 0;
        if (this.opened) {
            w = readShowWidth();
        } else
            Logger.b(TAG, "video not opened(getShowWidth())");

        return w;
    }

    public int getShowHeight() {
        int h = 0;
        if (this.opened) {
            h = readShowHeight();
        } else
            Logger.b(TAG, "video not opened[getShowHeight]");

        return h;
    }

    public long getStartTime() {
        if (this.opened) {
            // Returns readBitrate() without caching it, and 0 while closed.
            return readBitrate();
        }
        return 0L;
    }

    protected abstract long readBitrate();

    protected abstract int readShowHeight();

    protected abstract void closeInternal();

    protected abstract int readWidth();

    protected abstract int readHeight();

    protected abstract double readDuration();

    protected abstract long readStartTime();

    protected abstract long readEndTime();

    protected abstract int readRotation();

    protected abstract float readFrameRate();

    protected abstract int readShowWidth();

    public VideoImporter.VideoImportListener getListener2() {
        return listener;
    }
}
