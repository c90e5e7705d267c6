/*
 * Wraps one native media-filter object behind a long pointer and forwards every query to
 * MediaEditJNI, passing the pointer together with this instance. The public constructor allocates
 * the native object and marks it owned. release deletes the object only when it is owned, then
 * zeroes the pointer, and finalize routes through release. Callers open a file path with a
 * black_width value and then read the show and real sizes, duration, average frame rate, rotation,
 * video rate and per-stream durations from the native side.
 */
package com.renvozo.media.tools.filter;

public class MediaFilter {
    /**
     * When true, release must delete the native object; it is cleared before the delete, so a
     * second release cannot delete the same object again.
     */
    protected transient boolean ownsNative;

    protected MediaFilter(long pointer, boolean memoryOwn) {
        ownsNative = memoryOwn;
        nativePointer = pointer;
    }

    private transient long nativePointer;

    /**
     * Synchronized so the pointer check, the ownership clear and the zeroing all happen under one
     * lock; a pointer that is not owned is zeroed without being deleted.
     */
    public synchronized void release() {
        if (nativePointer != 0) {
            if (ownsNative) {
                ownsNative = false;
                MediaEditJNI.delete_MediaFilter(nativePointer);
            }
            nativePointer = 0;
        }
    }

    public MediaFilter() {
        this(MediaEditJNI.new_MediaFilter(), true);
    }

    public boolean open(String path, long black_width) {
        return MediaEditJNI.MediaFilter_open(nativePointer, this, path, black_width);
    }

    public int init() {
        return MediaEditJNI.MediaFilter_init(nativePointer, this);
    }

    public void close() {
        MediaEditJNI.MediaFilter_close(nativePointer, this);
    }

    public int getMediaShowHeight() {
        return MediaEditJNI.MediaFilter_getMeidaShowHight(nativePointer, this);
    }

    public int getMediaShowWidth() {
        return MediaEditJNI.MediaFilter_getMediaShowWidth(nativePointer, this);
    }

    public int getMediaRealHeight() {
        return MediaEditJNI.MediaFilter_getMediaRealHight(nativePointer, this);
    }

    @Override
    protected void finalize() {
        release();
    }

    public int getMediaRealWidth() {
        return MediaEditJNI.MediaFilter_getMediaRealWidth(nativePointer, this);
    }

    public double getMediaDuration() {
        return MediaEditJNI.MediaFilter_getMediaDuration(nativePointer, this);
    }

    public float getAverFrameRate() {
        return MediaEditJNI.MediaFilter_getAverFrameRate(nativePointer, this);
    }

    public int getMediaRotate() {
        return MediaEditJNI.MediaFilter_getMediaRotate(nativePointer, this);
    }

    public long getMediaVideoRate() {
        return MediaEditJNI.MediaFilter_getMediaVideoRate(nativePointer, this);
    }

    public int getVideoStreamDuration() {
        return MediaEditJNI.MediaFilter_getVideoStreamDuration(nativePointer, this);
    }

    public int getAudioStreamDuration() {
        return MediaEditJNI.MediaFilter_getAudioStreamDuration(nativePointer, this);
    }
}
