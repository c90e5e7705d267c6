/*
 * Exposes native image operations as static helpers. Several come in pairs that take either a
 * NativeBitmap, passed as its native handle, or an Android Bitmap: max and min filters, and CASDA.
 * Others cover face-region average brightness, skin-mask creation, and drawing face data or inter
 * points onto an image. Each helper checks its inputs for null and forwards the numbers unchanged
 * to native code; where face data is optional it goes as handle 0. createSkinMaskBitmap builds on
 * createSkinMask, turning the native result into a Bitmap and recycling the native bitmap.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

public class MteBaseEffectUtil extends MBCCoreConfigJni
{
  /**
   * Integer drawing codes; no method of this class refers to them itself.
   */
  public static final int FACE_DRAW_TYPE_NONE = 0;
  public static final int FACE_DRAW_TYPE_RECT = 1;
  public static final int FACE_DRAW_TYPE_ORI  = 3;
  public static final int FACE_DRAW_TYPE_39 = 39;
  public static final int FACE_DRAW_TYPE_83 = 83;

  /**
   * @param bitmap 需要做最大值滤波的图像,可为RGB或者RGBA
   * @param maxRadius 最大值滤波半径
   * @return 是否执行成功
   */
  public static boolean maxFilter(NativeBitmap bitmap, int maxRadius) {
    boolean returnValue = false;
    // A null image returns false without a native call; otherwise the radius is forwarded
    // unchanged and the native result returned. The min filter and CASDA overloads follow the same
    // pattern.
    if (bitmap != null) {
      returnValue = nativeMaxFilter(bitmap.nativeInstance(), maxRadius);
    }
    return returnValue;
  }

  public static boolean maxFilter(Bitmap bitmap, int maxRadius) {
    boolean returnValue = false;
    if (bitmap != null) {
      returnValue = nativeMaxFilter_bitmap(bitmap,maxRadius);
    }
    return returnValue;
  }

  /**
   * @param bitmap 需要做最小值滤波的图像,可为RGB或者RGBA
   * @param minRadius 最小值滤波半径
   * @return 是否执行成功
   */
  public static boolean minFilter(NativeBitmap bitmap, int minRadius) {
    boolean returnValue = false;
    if (bitmap != null) {
      returnValue = nativeMinFilter(bitmap.nativeInstance(), minRadius);
    }
    return returnValue;
  }

  public static boolean minFilter(Bitmap bitmap, int minRadius) {
    boolean returnValue = false;
    if (bitmap != null) {
      returnValue = nativeMinFilter_bitmap(bitmap, minRadius);
    }
    return returnValue;
  }

  /**
   * @param bitmap 需要做CA 操作的图像(RGBA原图)
   * @param sinTheta CASDA参数
   * @param cosTheta CASDA参数
   * @param Saratio CASDA参数
   */
  public static boolean CASDA(NativeBitmap bitmap, int sinTheta, int cosTheta, int Saratio) {
    boolean returnValue = false;
    if (bitmap != null) {
      returnValue = nativeCASDA(bitmap.nativeInstance(), sinTheta, cosTheta, Saratio);
    }
    return returnValue;
  }


  public static boolean CASDA(Bitmap bitmap, int sinTheta, int cosTheta, int Saratio) {
    boolean returnValue = false;
    if (bitmap != null) {
      returnValue = nativeCASDA_bitmap(bitmap, sinTheta, cosTheta, Saratio);
    }
    return returnValue;
  }


  /**
   * @param image 需要被统计平均亮度的处理图像
   * @param maskFaceData 人脸数据位置信息,计算bitmap数据平均亮度
   * @param radius 传给native的半径参数
   * @return 返回图像人脸区域平均亮度值
   */
  public static int[] avgFaceBright(NativeBitmap image, FaceData maskFaceData, int radius) {
    // A null image returns null; otherwise the array comes straight from native code.
    int[] returnValue = null;
    if (image != null) {
      returnValue = nativeAvgFaceBright(image.nativeInstance(),maskFaceData == null ? 0 : maskFaceData
          .nativeInstance(), radius);
    }
    return returnValue;
  }

  public static NativeBitmap createSkinMask(NativeBitmap image,FaceData faceData,int channelInfo){
    NativeBitmap returnValue = null;
    if(image != null) {
      // An empty NativeBitmap is allocated first and filled by native code through its handle, so
      // it reaches the caller only when native creation succeeds.
      returnValue = NativeBitmap.createBitmap();
      // If mask creation fails, the bitmap is recycled and null is returned.
      if (!nativeCreateSkinMask(image.nativeInstance(),faceData == null ? 0 : faceData
          .nativeInstance(),returnValue.nativeInstance(),channelInfo)) {
        returnValue.recycle();
        returnValue = null;
      }
    }

    return returnValue;
  }

  public static Bitmap createSkinMaskBitmap(NativeBitmap image , FaceData faceData ,int channelInfo){
    NativeBitmap nativeBitmap = createSkinMask(image,faceData,channelInfo);
    // The Bitmap is taken before the native bitmap is recycled; a null from createSkinMask gives
    // null here with nothing to recycle.
    Bitmap returnValue = nativeBitmap != null ? nativeBitmap.getImage() : null;
    if (nativeBitmap != null) {
      nativeBitmap.recycle();
    }
    return returnValue;
  }

  /**
   * @param image 需要绘制的图像
   * @param faceData 人脸数据
   * @param drawPointStyle 画点类型
   * @param drawPointLineSize 画点像素大小
   * @param drawLineSize 画线像素大小
   * @param drawFaceRectLine 是否画人脸框
   * @return 返回false
   */
  public static boolean drawFaceData(NativeBitmap image, FaceData faceData, int drawPointStyle,
      int drawPointLineSize, int drawLineSize, int drawFaceRectLine) {
    // The native boolean is discarded, so the return value says nothing about whether drawing
    // happened.
    if (image != null && faceData != null) {
      nativeDrawFaceData(image.nativeInstance(), faceData.nativeInstance(), drawPointStyle,
          drawPointLineSize, drawLineSize, drawFaceRectLine);
    }
    return false;
  }

  public static boolean drawInterPoint(NativeBitmap image, InterFacePoint interFacePoint,
      int size, int outColor, int InnerColor) {
    // Needs both image and points non-null to draw; like drawFaceData, it returns false in every
    // case and ignores the native result.
    if (image != null && interFacePoint != null) {
      nativeDrawInterPoint(image.nativeInstance(), interFacePoint.nativeInstance(), size, outColor,
          InnerColor);
    }
    return false;
  }

  private static native boolean nativeCASDA(long bitmap, int sinTheta, int cosTheta, int Saratio);

  private static native boolean nativeCASDA_bitmap(Bitmap bitmap, int sinTheta, int cosTheta, int Saratio);

  private static native boolean nativeMaxFilter(long bitmap, int maxRadius);

  private static native boolean nativeMaxFilter_bitmap(Bitmap bitmap, int maxRadius);

  private static native boolean nativeMinFilter(long bitmap, int maxRadius);

  private static native boolean nativeMinFilter_bitmap(Bitmap bitmap, int maxRadius);


  private static native int[] nativeAvgFaceBright(long image,long maskFaceData, int radius);

  private static native boolean nativeCreateSkinMask(long image,long maskFaceData,long outSkinAlphaData,int channelInfo);

  private static native boolean nativeDrawFaceData(long image, long faceData, int drawPointStyle,
      int drawPointLineSize, int drawLineSize, int drawFaceRectLine);

  private static native boolean nativeDrawInterPoint(long image, long interFacePoint, int size,
      int outColor, int InnerColor);
}
