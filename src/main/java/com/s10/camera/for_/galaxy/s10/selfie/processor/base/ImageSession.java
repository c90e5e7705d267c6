/*
 * Abstract contract for the image being edited. Input arrives through setCameraData or
 * setAlbumData, and ensureLoaded turns it into image data through the protected load hooks. That
 * data is then read or replaced as Bitmap, NativeBitmap and Drawable views until clear().
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor.base;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.renvozo.core.types.NativeBitmap;

public abstract class ImageSession {

    public abstract Bitmap getBitmap();

    public abstract void setAlbumData(IAlbumData data);

    public abstract void setCameraData(ICameraData data);

    public abstract NativeBitmap getNativeBitmap();

    public abstract void setNativeBitmap(NativeBitmap viewBitmap);

    public abstract void setDrawable(Drawable drawable);

    public abstract Drawable getDrawable();

    public abstract Bitmap getBitmapView();

    public abstract NativeBitmap getOriginalNativeBitmap();

    public abstract NativeBitmap getEffectNativeBitmap();

    public abstract void setDisplayBitmap(NativeBitmap displayBitmap);

    public abstract void clear();

    /**
     * The load hooks return true on success; DefaultImageSession calls only one of them per
     * ensureLoaded attempt.
     */
    protected abstract boolean loadCameraData(ICameraData cameraData);

    protected abstract boolean loadAlbumData(IAlbumData albumData);

    public abstract boolean ensureLoaded();

    public abstract ICameraData getCameraData();

    public abstract IAlbumData getAlbumData();
}
