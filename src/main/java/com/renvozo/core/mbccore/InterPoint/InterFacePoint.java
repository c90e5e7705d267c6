/*
 * Wraps a native face-landmark locator behind the handle in nativeInstance, which is created
 * through the inherited trySyncRunNativeMethod so that a missing native method reloads the
 * libraries and retries once. Callers reset the native state with a FaceData, then run it on
 * either an Android Bitmap or a NativeBitmap with that same FaceData. After that, getLandmarks
 * reads each face's points and turns the flat native float array into PointF pairs. The handle is
 * also exposed to other wrappers and is passed to the native finalizer when this object is
 * collected.
 */
package com.renvozo.core.mbccore.InterPoint;

import android.graphics.Bitmap;
import android.graphics.PointF;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

import java.util.ArrayList;

/**
 * 调用流程：
 * step1: 创建实例
 * step2: 调用 reset[faceData];
 * step3: 调用 run[inputData, faceData];
 */
public class InterFacePoint extends MBCCoreConfigJni {
    /**
     * Handle returned by nativeCreate; every native call here passes it as its first argument.
     */
    protected long nativeInstance;

    public enum PointTypeEnum {
        TYPE_171(171), TYPE_211(211), TYPE_310(310);

        /**
         * Value sent to native code as the type argument, e.g. TYPE_211 sends 211.
         */
        final int nativeInt;

        PointTypeEnum(int t) {
            nativeInt = t;
        }
    }

    private static native long nativeCreate();

    private static native void finalizer(long handle);

    private static native float[] nativeGetPoints(long handle, int index, int type);

    private static native boolean nativeReset(long handle, long handleFaceData);

    private static native boolean nativeRun(long handle, long inputData, long handleFaceData);

    private static native boolean nativeRunBitmap(long handle, Bitmap bitmap, long handleFaceData);

    /**
     * Lets other wrappers, such as the nevus detector, pass this locator's handle into their own
     * native calls.
     */
    public long nativeInstance() {
        return nativeInstance;
    }

    public InterFacePoint() {
        trySyncRunNativeMethod(new Runnable() {
            @Override
            public void run() {
                nativeInstance = nativeCreate();
            }
        });
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            NDebug.e(NDebug.TAG, "java finalize CInterFacePoint obj address=" + nativeInstance);
            finalizer(nativeInstance);
        } finally {
            super.finalize();
        }
    }

    /**
     * 获取特征控点
     *
     * @param faceIndex 脸部索引
     * @param pointType 控点类型 [171 | 211 | 310]
     */
    public ArrayList<PointF> getLandmarks(int faceIndex, PointTypeEnum pointType) {
        // A null type falls back to the 171-point set.
        if (pointType == null) {
            pointType = PointTypeEnum.TYPE_171;
        }

        float[] pointArrays = nativeGetPoints(nativeInstance, faceIndex, pointType.nativeInt);
        ArrayList<PointF> pointList = null;

        // A null or empty native result gives null, not an empty list, so callers must check
        // before iterating.
        if (pointArrays != null && pointArrays.length > 0) {
            pointList = new ArrayList<PointF>();
            // The array holds interleaved x,y values: 342 floats give 171 points, with point i
            // built from indices 2i and 2i+1; an odd trailing float is dropped by the integer
            // division.
            for (int i = 0; i < pointArrays.length / 2; ++i) {
                int index = i * 2;
                pointList.add(i, new PointF(pointArrays[index], pointArrays[index + 1]));
            }
        }
        return pointList;
    }

    /**
     * 重置脸部数据
     *
     * @param faceData 脸部信息
     */
    public boolean reset(FaceData faceData) {
        // faceData must be non-null because its handle is read directly.
        return nativeReset(nativeInstance, faceData.nativeInstance());
    }

    /**
     * 执行定位脸部特征点
     *
     * @param originalBmp 原始图片
     * @param faceData    脸部信息
     */
    public boolean run(Bitmap originalBmp, FaceData faceData) {
        boolean result = false;
        long lStart, lEnd;
        lStart = System.currentTimeMillis();
        // With a null bitmap no native call is made and false is returned; the timing log is
        // written only after a native run.
        if (originalBmp != null) {
            result = nativeRunBitmap(nativeInstance, originalBmp, faceData.nativeInstance());
            lEnd = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore CInterFacePoint(" + originalBmp.getWidth() + "*" + originalBmp.getHeight() + ") use" + (lEnd - lStart) + " ms");
        }
        return result;
    }

    public boolean run(NativeBitmap originalBmp, FaceData faceData) {
        boolean result = false;
        long lStart, lEnd;
        lStart = System.currentTimeMillis();
        // Same flow as the Bitmap overload, but the image is passed to native code by its
        // NativeBitmap handle.
        if (originalBmp != null) {
            result = nativeRun(nativeInstance, originalBmp.nativeInstance(), faceData.nativeInstance());
            lEnd = System.currentTimeMillis();
            NDebug.i(NDebug.TAG, "effectcore CInterFacePoint(" + originalBmp.getWidth() + "*" + originalBmp.getHeight() + ") use" + (lEnd - lStart) + " ms");
        }
        return result;
    }
}
