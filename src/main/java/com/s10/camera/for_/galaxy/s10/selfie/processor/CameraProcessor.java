/*
 * Image session for camera captures. It builds its working NativeBitmap from the camera data's
 * original preview bitmap. It also keeps the display and result NativeBitmaps that are set on it
 * during processing. The renderer and the filter control are static fields, shared by every
 * instance and set from outside through the static setters. loadAlbumData always returns false, so
 * this session can be filled only through loadCameraData.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.MTFilterControl;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.DefaultImageSession;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.IAlbumData;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ICameraData;

public class CameraProcessor extends DefaultImageSession {


    private NativeBitmap mOriginalBitmap;                     //数据加载的原图
    private NativeBitmap mCachedBitmap;                       //复用的原图
    private NativeBitmap mResultBitmap;                       //复用的结果图

    public static MTFilterControl sFilterControl;
    /**
     * Static references outlive every instance and stay set until replaced through the setters.
     */
    public static MakeupRealTimeRenderer sRenderer;


    public static void setRenderer(MakeupRealTimeRenderer renderer) {
        sRenderer = renderer;
    }

    public static void setFilterControl(MTFilterControl filterControl) {
        sFilterControl = filterControl;
    }

    public static MTFilterControl getFilterControl() {
        return sFilterControl;
    }

    public static MakeupRealTimeRenderer getRenderer() {
        return sRenderer;
    }

    @Override
    public Bitmap getBitmap() {
        if (getCameraData() == null) {
            return null;
        }
        return getCameraData().getPreviewOriginalBitmap();
    }

    @Override
    protected boolean loadAlbumData(IAlbumData data) {
        return false;
    }

    /**
     * Fails for null data or for an original bitmap that is null or recycled; otherwise it builds
     * a NativeBitmap from that bitmap under the same lock that getNativeBitmap takes.
     */
    @Override
    protected boolean loadCameraData(ICameraData data) {
        if (data == null) {
            return false;
        }
        if (data.getPreviewOriginalBitmap() == null || data.getPreviewOriginalBitmap().isRecycled()) {
            return false;
        }
        synchronized (this) {
            mOriginalBitmap = NativeBitmap.createBitmap(data.getPreviewOriginalBitmap());
        }
        return true;
    }

    @Override
    public NativeBitmap getNativeBitmap() {
        // Returns null whenever no camera data is set, even if a bitmap was loaded earlier.
        if (getCameraData() == null) {
            return null;
        }
        synchronized (this) {
            return mOriginalBitmap;
        }
    }

    @Override
    public void setNativeBitmap(NativeBitmap result) {
        // The render result stored here is what getEffectNativeBitmap returns.
        mResultBitmap = result;
    }

    @Override
    public Bitmap getBitmapView() {
        if (getCameraData() == null) {
            return null;
        }
        return getCameraData().getPreviewAfterBitmap();
    }

    @Override
    public NativeBitmap getOriginalNativeBitmap() {
        // Returns the bitmap last passed to setDisplayBitmap, not the loaded original.
        return mCachedBitmap;
    }

    @Override
    public NativeBitmap getEffectNativeBitmap() {
        return mResultBitmap;
    }

    @Override
    public void setDisplayBitmap(NativeBitmap nativeBitmap) {
        mCachedBitmap = nativeBitmap;
    }

    @Override
    public void clear() {
        if (getCameraData() != null) {
            getCameraData().clearPreviewOriginalBitmap(false);  //相机传入的bitmap不能释放
            getCameraData().clearPreviewAfterBitmap(false);  //相机传入的bitmap不能释放
        }
        // The three NativeBitmaps held by this session are recycled after the camera's references
        // are dropped.
        BitmapUtil.recycleBitmap(mOriginalBitmap);
        BitmapUtil.recycleBitmap(mResultBitmap);
        BitmapUtil.recycleBitmap(mCachedBitmap);
    }

    /**
     * Camera sessions keep no drawable, and getDrawable returns null.
     */
    @Override
    public void setDrawable(Drawable drawable) {

    }

    @Override
    public Drawable getDrawable() {
        return null;
    }
}
