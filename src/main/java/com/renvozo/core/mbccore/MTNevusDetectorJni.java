/*
 * Wraps a native skin and nevus detector whose handle is created in the constructor and freed by
 * release, which finalize also calls. After init, detect takes a source image, a FaceData, the
 * handle of an InterFacePoint locator and two classification type ints. It returns either a new
 * Bitmap from native code or a NativeBitmap that native code fills. The static alphaBlending
 * overloads check that all four images are non-null and match the source's width and height before
 * blending natively. Unlike InterFacePoint, it does not extend MBCCoreConfigJni, so nothing here
 * loads the native libraries or retries after a link error.
 */
package com.renvozo.core.mbccore;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class MTNevusDetectorJni {

    /**
     * Native handle, set to 0 after release so that later release calls do nothing.
     */
    private long nativeInstance;

    private static native boolean nativeAlphaBlending_nativeBitmap(long handle, long refHandle0, long refHandle1, long refHandle2);

    private static native boolean nativeAlphaBlending(Bitmap srcBitmap, Bitmap refBitmap0, Bitmap refBitmap1, Bitmap refBitmap2);

    private static native long nativeCreate();

    private static native void nativeRelease(long handle);

    private static native boolean nativeInit(long handle);

    private static native Bitmap nativeDetect(long handle, Bitmap bitmap, long handleFaceData, long handlePoint, int randType, int randColorType);

    private static native boolean nativeDetect_nativeBitmap(long handle, long handleSrcBitmap, long handleDstBitmap, long handleFaceData, long handlePoint, int randType, int randColorType);

    public MTNevusDetectorJni() {
        nativeInstance = nativeCreate();
    }

    /**
     * Passes the handle to native initialisation and returns its result.
     */
    public boolean init() {
        return nativeInit(nativeInstance);
    }

    public void release() {
        // Zeroing the handle keeps a second release, including the one from finalize, from freeing
        // it again.
        if (nativeInstance != 0) {
            nativeRelease(nativeInstance);
            nativeInstance = 0;
        }
    }

    /**
     * 主方法，用于检测皮肤
     *
     * @param src       输入图片,Bitmap类型 ARGB
     * @param faceData  脸部数据 FaceData类型
     * @param landmarks 脸部定位数据 CInterFacePoint 类型
     * @param randType 皮肤属性划分类型
     * @param randColorType 皮肤颜色划分类型
     */
    public Bitmap detect(Bitmap src, FaceData faceData, InterFacePoint landmarks, int randType, int randColorType) {
        // Nothing is checked here: the faceData and landmarks handles are read directly, so both
        // must be non-null.
        return nativeDetect(nativeInstance, src, faceData.nativeInstance(), landmarks.nativeInstance(), randType, randColorType);
    }

    public static boolean alphaBlending(Bitmap srcBitmap, Bitmap refBitmap0, Bitmap refBitmap1, Bitmap refBitmap2){
        // Any null image returns false before any size check or native call.
        if(srcBitmap == null || refBitmap0 == null || refBitmap1 == null || refBitmap2 == null) return false;
        // Each reference must match the source in both width and height; e.g. a 720x1280 source
        // with one 720x1279 reference logs an error and returns false without calling native code.
        if(srcBitmap.getWidth() != refBitmap0.getWidth() || srcBitmap.getWidth() != refBitmap1.getWidth() || srcBitmap.getWidth() != refBitmap2.getWidth()||
                srcBitmap.getHeight() != refBitmap0.getHeight() || srcBitmap.getHeight() != refBitmap1.getHeight() || srcBitmap.getHeight() != refBitmap2.getHeight()){
            NDebug.e("lier", "MTNevusDetectorJni alphaBlending, srcBitmap width != refBitmap width");
            return false;
        }
        return nativeAlphaBlending(srcBitmap, refBitmap0, refBitmap1, refBitmap2);
    }

    public static boolean alphaBlending(NativeBitmap srcBitmap, NativeBitmap refBitmap0, NativeBitmap refBitmap1, NativeBitmap refBitmap2) {
        if (srcBitmap == null || refBitmap0 == null || refBitmap1 == null || refBitmap2 == null) {
            return false;
        }
        // Same size rule as the Bitmap overload, applied to the NativeBitmap dimensions before
        // their handles go to native code.
        if (srcBitmap.getWidth() != refBitmap0.getWidth() || srcBitmap.getWidth() != refBitmap1.getWidth()
                || srcBitmap.getWidth() != refBitmap2.getWidth() || srcBitmap.getHeight() != refBitmap0.getHeight()
                || srcBitmap.getHeight() != refBitmap1.getHeight() || srcBitmap.getHeight() != refBitmap2.getHeight()){
            NDebug.e("lier", "MTNevusDetectorJni alphaBlending, srcBitmap width != refBitmap width");
            return false;
        }
        return nativeAlphaBlending_nativeBitmap(srcBitmap.nativeInstance(), refBitmap0.nativeInstance(), refBitmap1.nativeInstance(), refBitmap2.nativeInstance());
    }

    public NativeBitmap detect(NativeBitmap src, FaceData faceData, InterFacePoint landmarks, int randType, int randColorType) {
        // Only src and faceData are checked; landmarks still has its handle read below, so it must
        // be non-null.
        if (src == null || faceData == null) {
            NDebug.e("lier", "MTNevusDetectorJni detect, src = null or faceData = null");
            return null;
        }
        // An empty NativeBitmap is created as the destination and returned whatever boolean the
        // native detection gives.
        NativeBitmap result = NativeBitmap.createBitmap();
        nativeDetect_nativeBitmap(nativeInstance, src.nativeInstance(), result.nativeInstance(), faceData.nativeInstance(), landmarks.nativeInstance(), randType, randColorType);
        return result;
    }

    @Override
    protected void finalize() throws Throwable {
        // Runs release before super.finalize; the zero check inside release means an already
        // released handle is not freed twice.
        release();
        super.finalize();
    }
}
