/*
 * Smooths the lips of a face in an image through native code, in two overloads: one passes a
 * NativeBitmap's native handle, the other passes an Android Bitmap directly. Both send optional
 * face data and lip points as handle 0 when null, time the native call in milliseconds and log the
 * image size together with that cost. A null image is logged and returns false without any native
 * call.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class LipSmoothProcessor extends MBCCoreConfigJni {

  /**
   * @param orgBitmap 需要用于磨皮的原图
   * @param orgFaceData 已经识别Native人脸
   * @param lipPoint 嘴唇密集点位信息
   * @param strength 水润程度
   * @return 是否执行磨皮
   */
  public static boolean lipSmooth(NativeBitmap orgBitmap, FaceData orgFaceData,
      InterFacePoint lipPoint, float strength) {
    boolean returnValue = false;
    if (orgBitmap != null) {
      // Wall-clock timing via currentTimeMillis; the measured cost covers only the native call,
      // and the log message is built after it returns.
      long time = System.currentTimeMillis();
      returnValue = nativeLipSmooth(orgBitmap.nativeInstance(),
          orgFaceData == null ? 0 : orgFaceData.nativeInstance(),
          lipPoint == null ? 0 : lipPoint.nativeInstance(),
          strength);
      long cost = System.currentTimeMillis() - time;
      NDebug.i(NDebug.TAG, "effectcore lipSmooth(" + orgBitmap.getWidth() + "*" + orgBitmap
          .getHeight() + ") use" + cost + " ms");
    } else {
      NDebug.i(NDebug.TAG, "effectcore lipSmooth bitmap is null.");
    }
    return returnValue;
  }

  public static boolean lipSmooth(Bitmap orgBitmap, FaceData orgFaceData,
      InterFacePoint lipPoint, float strength) {
    // Same flow as the NativeBitmap overload; only the native entry point that receives the bitmap
    // differs.
    boolean returnValue = false;
    if (orgBitmap != null) {
      long time = System.currentTimeMillis();
      returnValue = nativeLipSmooth_bitmap(orgBitmap,
          orgFaceData == null ? 0 : orgFaceData.nativeInstance(),
          lipPoint == null ? 0 : lipPoint.nativeInstance(),
          strength);
      long cost = System.currentTimeMillis() - time;
      NDebug.i(NDebug.TAG, "effectcore lipSmooth(" + orgBitmap.getWidth() + "*" + orgBitmap
          .getHeight() + ") use" + cost + " ms");
    } else {
      NDebug.i(NDebug.TAG, "effectcore lipSmooth bitmap is null.");
    }
    return returnValue;
  }

  private static native boolean nativeLipSmooth_bitmap(Bitmap orgBitmap, long orgFaceData,
      long interLocalPoint, float progress);

  private static native boolean nativeLipSmooth(long orgBitmap, long orgFaceData,
      long interLocalPoint, float progress);
}
