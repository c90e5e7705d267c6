/*
 * Java handle for a native effect track, built either from an existing pointer or by the native
 * side from an input file, a start time and a duration. Every factory and clone returns null
 * instead of a wrapper when the native pointer is 0. dispose zeroes mNativeContext after freeing,
 * so the handle no longer points at the released object. The config directory path is kept in a
 * Java field and is also passed to native code.
 */
package com.renvozo.mtmvcore.application.media;

import com.renvozo.media.mtmvcore.MTITrack;

public class MTVFXTrack extends MTITrack {
    /**
     * Holds only what setConfigDirPath last stored. It is null until that method is called and is
     * never read back from native code.
     */
    private String configPath = null;

    public MTVFXTrack(long nativeInstance) {
        super(nativeInstance);
    }


    /**
     * @param nativeInstance ptr
     * @return MTVFXTrack
     */
    public static MTVFXTrack create(long nativeInstance) {
        if (nativeInstance == 0) {
            return null;
        }
        return new MTVFXTrack(nativeInstance);
    }

    public static MTVFXTrack create(String inputFilePath, long startTime, long trackDuration) {
        if (inputFilePath == null) return null;

        long vfxTrackNativeInstance = MTVFXTrack.nativeCreate(inputFilePath,
                startTime, trackDuration);

        if (vfxTrackNativeInstance != 0)
            return new MTVFXTrack(vfxTrackNativeInstance);
        else
            return null;
    }

    private static native long nativeCreate(String inputFilePath, long startTime, long trackDuration);

    @Override
    public MTVFXTrack clone() {
        long ptr = nativeClone(mNativeContext);
        if (ptr == 0)
            return null;
        else
            return new MTVFXTrack(ptr);
    }

    public void dispose() {
        nativeDispose(mNativeContext);
        mNativeContext = 0;
    }

    public String getConfigDirPath() {
        return configPath;
    }

    public boolean saveToFile(String path) {
        return nativeSaveToFile(mNativeContext, path);
    }


    public void setConfigDirPath(String path) {
        configPath = path;
        nativeSetConfigDirPath(mNativeContext, path);
    }

    private native long nativeClone(long nativeInstance);

    private native void nativeDispose(long nativeInstance);

    private native boolean nativeSaveToFile(long nativeInstance, String path);

    private native void nativeSetConfigDirPath(long nativeInstance, String path);
}
