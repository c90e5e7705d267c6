/*
 * Image session for album photos. It decodes the photo path from the album data into a
 * NativeBitmap sized by the preview width. That bitmap serves as the processing input and, until
 * replaced, as the displayed image. Camera data is refused, and the Bitmap accessors and the
 * effect bitmap return null.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.renvozo.core.imageloader.MteImageLoader;
import com.renvozo.core.types.NativeBitmap;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.DefaultImageSession;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.IAlbumData;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ICameraData;
import com.s10.camera.for_.galaxy.s10.selfie.util.PreviewSizeHelper;

public class PhotoProcessor extends DefaultImageSession {

    private NativeBitmap mOriginalBitmap;
    private NativeBitmap mCurrentBitmap;
    private Drawable mDrawable;


    /**
     * Fails on null data, an empty path, or a decode that yields null or a zero-sized image; the
     * fields change only on success, so an earlier bitmap stays in place after a failure.
     */
    @Override
    protected boolean loadAlbumData(IAlbumData data) {
        if (data == null) {
            return false;
        }
        String photoPath = data.getPhotoPath();
        if (TextUtils.isEmpty(photoPath)) {
            return false;
        }
        NativeBitmap nativeBitmap = MteImageLoader.loadImageFromFileToNativeBitmap(photoPath
                , PreviewSizeHelper.getPreviewWidth(), true, false);
        if (nativeBitmap == null || nativeBitmap.getWidth() <= 0 || nativeBitmap.getHeight() <= 0) {
            return false;
        }
        mOriginalBitmap = nativeBitmap;
        // Both fields start as the same object; setDisplayBitmap later points mCurrentBitmap
        // elsewhere, while mOriginalBitmap keeps the decoded photo as the processing input.
        mCurrentBitmap = nativeBitmap;
        return true;
    }

    @Override
    protected boolean loadCameraData(ICameraData iCameraData) {
        return false;
    }

    @Override
    public NativeBitmap getNativeBitmap() {
        return mOriginalBitmap;
    }

    /**
     * Result bitmaps passed to this session are not stored.
     */
    @Override
    public void setNativeBitmap(NativeBitmap result) {

    }

    @Override
    public Bitmap getBitmap() {
        return null;
    }

    @Override
    public Bitmap getBitmapView() {
        return null;
    }

    @Override
    public NativeBitmap getOriginalNativeBitmap() {
        return mCurrentBitmap;
    }

    @Override
    public NativeBitmap getEffectNativeBitmap() {
        return null;
    }

    @Override
    public void setDisplayBitmap(NativeBitmap nativeBitmap) {
        mCurrentBitmap = nativeBitmap;
    }

    @Override
    public void clear() {
        BitmapUtil.recycleBitmap(mOriginalBitmap);
        BitmapUtil.recycleBitmap(mCurrentBitmap);
        // The drawable is only dereferenced, not recycled.
        mDrawable = null;
    }

    @Override
    public void setDrawable(Drawable drawable) {
        mDrawable = drawable;
    }

    @Override
    public Drawable getDrawable() {
        return mDrawable;
    }
}
