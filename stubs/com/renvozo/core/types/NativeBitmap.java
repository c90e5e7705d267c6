package com.renvozo.core.types;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the native core's image type: an ARGB_8888 android Bitmap held on the Java side.
 * nativeInstance() is a handle that {@link #fromInstance(long)} turns back into the image, so that
 * shadows of native methods can reach the pixels.
 */
public class NativeBitmap {

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, NativeBitmap> LIVE = new ConcurrentHashMap<>();

    private final long instance = NEXT.getAndIncrement();
    private Bitmap bitmap;

    private NativeBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        LIVE.put(instance, this);
    }

    public static NativeBitmap createBitmap() {
        return new NativeBitmap(null);
    }

    public static NativeBitmap createBitmap(int width, int height) {
        return new NativeBitmap(Bitmap.createBitmap(Math.max(1, width), Math.max(1, height), Bitmap.Config.ARGB_8888));
    }

    public static NativeBitmap createBitmap(Bitmap source) {
        return new NativeBitmap(source == null ? null : source.copy(Bitmap.Config.ARGB_8888, true));
    }

    public static NativeBitmap fromInstance(long instance) {
        return LIVE.get(instance);
    }

    public long nativeInstance() {
        return instance;
    }

    public int getWidth() {
        return bitmap == null ? 0 : bitmap.getWidth();
    }

    public int getHeight() {
        return bitmap == null ? 0 : bitmap.getHeight();
    }

    public boolean isRecycled() {
        return bitmap == null || bitmap.isRecycled();
    }

    public void recycle() {
        if (bitmap != null) {
            bitmap.recycle();
            bitmap = null;
        }
        LIVE.remove(instance);
    }

    /** The pixels as a new android Bitmap. */
    public Bitmap getImage() {
        return bitmap == null ? null : bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    /** Replaces the pixels with those of the given bitmap. */
    public void setImage(Bitmap source) {
        bitmap = source == null ? null : source.copy(Bitmap.Config.ARGB_8888, true);
    }

    public NativeBitmap copy() {
        return createBitmap(bitmap);
    }

    public NativeBitmap scale(int width, int height) {
        if (bitmap == null) {
            return createBitmap();
        }
        return new NativeBitmap(Bitmap.createScaledBitmap(bitmap, Math.max(1, width), Math.max(1, height), true));
    }

    public void copyPixelsToBuffer(Buffer buffer) {
        bitmap.copyPixelsToBuffer(buffer);
    }

    public void copyPixelsFromBuffer(Buffer buffer) {
        bitmap.copyPixelsFromBuffer(buffer);
    }
}
