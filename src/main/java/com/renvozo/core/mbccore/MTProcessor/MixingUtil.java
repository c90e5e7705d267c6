/*
 * Blends two same-sized NativeBitmaps, a layer over a base, under a mask or a mixing ratio through
 * native code; it also offers skin-mask mixing, mask cutout and alpha blending. The
 * mixingWidthMask overloads funnel into two native entry points: a Bitmap-mask form with a blur
 * length, and a NativeBitmap-mask form with blur length, radius and mask channel. In the mixing
 * methods a null input yields false, with or without a log line. A width or height mismatch
 * between the two images being mixed is logged and thrown as a RuntimeException. Mask sizes are
 * never compared in Java.
 */
package com.renvozo.core.mbccore.MTProcessor;

import android.graphics.Bitmap;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NDebug;
import com.renvozo.core.types.NativeBitmap;

public class MixingUtil extends MBCCoreConfigJni {
  /**
   * Used in two roles: as the default blur length of the four-argument overload and as the radius
   * chosen when enableGaussian is true.
   */
  public static final int DEFAULT_GAUSSIAN_BLUR_LENGTH = 32;

  /**
   * Same as the five-argument form with a blur length of {@link #DEFAULT_GAUSSIAN_BLUR_LENGTH}.
   */
  public static boolean mixingWidthMask(NativeBitmap layer,
                                        NativeBitmap base, Bitmap mask,
                                        float opacity){
    // Delegates with blurLength 32 to the Bitmap-mask overload below.
    return mixingWidthMask(layer, base, mask, opacity, DEFAULT_GAUSSIAN_BLUR_LENGTH);
  }

  /**
   * @param layer  图像图像
   * @param base  基底图像
   * @param mask mask图，raw数据
   * @param opacity 混合时layer的混合强度
   * @param blurLength 基底高斯模糊半径长度
   * @return 是否成功
   */
  public static boolean mixingWidthMask(NativeBitmap layer,
                                        NativeBitmap base, Bitmap mask,
                                        float opacity,
                                        int blurLength){

    boolean returnValue = false;
    // All three inputs must be non-null, or the error is logged and false is returned. The size
    // check that follows compares only layer with base, so a mask of any size reaches native code.
    if(layer != null && base != null && mask != null) {
      if(layer.getWidth() == base.getWidth() && layer.getHeight() == base.getHeight()) {
        returnValue = nativeMixingWidthMask_bitmap(layer.nativeInstance(), base.nativeInstance(), mask,
            opacity, blurLength);
      } else {
        String message = "ERROR:MixingUtil mixingWidthMask the bitmap size is not equal with each other";
        NDebug.e(NDebug.TAG, message);
        // Throws rather than returning false, so a caller that only tests the boolean must still
        // expect this exception when sizes differ.
        throw new RuntimeException("ERROR:size error ,effectBitmap size =" + layer.getWidth()
            + "*" + layer.getHeight() + ",  dstImage size=" + base.getWidth() + "*"
            + base
            .getHeight());
      }
    } else {
      String message = "ERROR:MixingUtil mixingWidthMask ,input object should not be NULL";
      NDebug.e(NDebug.TAG, message);
    }


    return returnValue;
  }


  /**
   * Constants declare.
   */
  public enum MtChannelTypeEnum {
    MT_RED,
    MT_GREEN,
    MT_BLUE,
    MT_ALPHA,
  }

  /**
   * @param layer  图像图像
   * @param base  基底图像
   * @param mask mask图，raw数据
   * @param opacity 混合时layer的混合强度
   * @param blurLength 基底高斯模糊半径长度
   * @param enableGaussian true时radius取{@link #DEFAULT_GAUSSIAN_BLUR_LENGTH}，否则取-1
   * @return 是否成功
   */
  public static boolean mixingWidthMask(NativeBitmap layer,
                                        NativeBitmap base, NativeBitmap mask,
                                        float opacity,
                                        int           blurLength,
                                        boolean       enableGaussian){
    // Resolves to the six-argument overload whose last parameter is an int radius, so the mask's
    // red channel is used. enableGaussian true gives radius 32; false gives -1.
    return mixingWidthMask( layer,  base,  mask,
         opacity,
         blurLength,
         enableGaussian ? DEFAULT_GAUSSIAN_BLUR_LENGTH : -1);
  }

  /**
   * @param layer  图像图像
   * @param base  基底图像
   * @param mask mask图，raw数据
   * @param opacity 混合时layer的混合强度
   * @param blurLength 基底高斯模糊半径长度
   * @param enableGaussian true时radius取{@link #DEFAULT_GAUSSIAN_BLUR_LENGTH}，否则取-1
   * @param resultChannelEnum mask数据的通道值
   * @return 是否成功
   */
  public static boolean mixingWidthMask(NativeBitmap layer,
                                        NativeBitmap base, NativeBitmap mask,
                                        float opacity,
                                        int           blurLength,
                                        boolean       enableGaussian,
                                        MtChannelTypeEnum resultChannelEnum){
    // Same radius rule as the overload above, but the caller chooses the mask channel, e.g.
    // MT_ALPHA sends channel 3.
    return mixingWithMaskAndChannelType(layer, base, mask,
         opacity,
         blurLength,
         enableGaussian ? DEFAULT_GAUSSIAN_BLUR_LENGTH : -1,
         resultChannelEnum);
  }

  /**
   * @param layer  图像图像
   * @param base  基底图像
   * @param mask mask图，raw数据
   * @param opacity 混合时layer的混合强度
   * @param blurLength 基底高斯模糊半径长度
   * @param radius 基底提取高频信息
   * @param resultChannelEnum mask数据的通道值
   * @return 是否成功
   */
  public static boolean mixingWithMaskAndChannelType(NativeBitmap layer,
                                        NativeBitmap base, NativeBitmap mask,
                                        float opacity,
                                        int           blurLength,
                                        int           radius,
                                        MtChannelTypeEnum resultChannelEnum){
    boolean returnValue = false;
    // A null image logs and returns false, and a layer-base size mismatch throws.
    // resultChannelEnum must be non-null, since its ordinal is read once these checks pass.
    if(layer != null && base != null && mask != null) {
      if(layer.getWidth() == base.getWidth() && layer.getHeight() == base.getHeight()) {
           returnValue = nativeMixingWidthMask(layer.nativeInstance(), base.nativeInstance(), mask.nativeInstance(),
            opacity,
            blurLength, radius, resultChannelEnum.ordinal());
      } else {
        String message = "ERROR:MixingUtil mixingWidthMask the bitmap size is not equal with each other";
        NDebug.e(NDebug.TAG, message);
        throw new RuntimeException("ERROR:size error ,effectBitmap size =" + layer.getWidth()
            + "*" + layer.getHeight() + ",  dstImage size=" + base.getWidth() + "*"
            + base
            .getHeight());
      }
    } else {
      String message = "ERROR:MixingUtil mixingWidthMask ,input object should not be NULL";
      NDebug.e(NDebug.TAG, message);
    }

    return returnValue;
  }




  /**
   * @param layer  图像图像
   * @param base  基底图像
   * @param mask mask图，raw数据，使用红色通道
   * @param opacity 混合时layer的混合强度
   * @param blurLength 基底高斯模糊半径长度
   * @param radius 基底提取高频信息
   * @return 是否成功
   */
  public static boolean mixingWidthMask(NativeBitmap layer,
                                        NativeBitmap base, NativeBitmap mask,
                                        float opacity,
                                        int           blurLength,
                                        int           radius){
    boolean returnValue = false;
    if(layer != null && base != null && mask != null) {
      if(layer.getWidth() == base.getWidth() && layer.getHeight() == base.getHeight()) {
        // Same checks as mixingWithMaskAndChannelType, with the channel fixed to MT_RED.
        returnValue = nativeMixingWidthMask(layer.nativeInstance(), base.nativeInstance(), mask.nativeInstance(),
            opacity,
            blurLength, radius, MtChannelTypeEnum.MT_RED.ordinal());
      } else {
        String message = "ERROR:MixingUtil mixingWidthMask the bitmap size is not equal with each other";
        NDebug.e(NDebug.TAG, message);
        throw new RuntimeException("ERROR:size error ,effectBitmap size =" + layer.getWidth()
            + "*" + layer.getHeight() + ",  dstImage size=" + base.getWidth() + "*"
            + base
            .getHeight());
      }
    } else {
      String message = "ERROR:MixingUtil mixingWidthMask ,input object should not be NULL";
      NDebug.e(NDebug.TAG, message);
    }

    return returnValue;
  }





  /**
   * These native entry points receive image handles from nativeInstance(), except the cutout and
   * Bitmap-mask mix, which take the mask as an Android Bitmap.
   */
  private static native boolean nativeMixWithSkinMask(long effectInstance, long dstInstance,
      long faceDataInstance);

  private static native boolean nativeAlphaMix(long effectInstance, long dstInstance, float alpha);

  private static native boolean nativeAlphaMix_result(long effectInstance, long dstInstance, long saveInstance, float alpha);

  private static native boolean nativeCutoutWithMask(long instance, Bitmap mask);

  private static native boolean nativeMixingWidthMask_bitmap(long layerInstance, long baseInstance,
                                                             Bitmap mask,
                                                             float opacity,
                                                             int blurLength);


  private static native boolean nativeMixingWidthMask(long layerInstance,
                                        long base, long mask,
                                        float opacity ,
                                        int           blurLength,
                                        int           radius,
                                        int channelInfo);

  private static native boolean nativeBlendWithAlphaOfEffect(long bitmap,
      long effectBitmap);



  /**
   * @param effectBitmap 将要被混合的最终图
   * @param dstImage 底图基效果图
   * @param faceData 已经检测后的人脸
   * @return 是否执行成功
   */
  public static boolean mixWithSkinMask(NativeBitmap effectBitmap, NativeBitmap dstImage,
      FaceData faceData) {
    // Starts as true but is always replaced by the native result or by false, so true comes back
    // only when native code returns true.
    boolean returnValue = true;
    // Face data is required along with both images; any null gives false without logging.
    if (effectBitmap != null && dstImage != null && faceData != null) {
      if (effectBitmap.getWidth() == dstImage.getWidth()
          && effectBitmap.getHeight() == dstImage.getHeight()) {
        returnValue = nativeMixWithSkinMask(effectBitmap.nativeInstance(), dstImage.nativeInstance(),
            faceData.nativeInstance());
      } else {
        String message = "ERROR:MixingUtil mixWithSkinMask the bitmap size is not equal with each other";
        NDebug.e(NDebug.TAG, message);
        throw new RuntimeException("ERROR:size error ,effectBitmap size =" + effectBitmap.getWidth()
            + "*" + effectBitmap.getHeight() + ",  dstImage size=" + dstImage.getWidth() + "*"
            + dstImage.getHeight());
      }
    } else {
      returnValue = false;
    }
    return returnValue;
  }


  /**
   * @param effectBitmap 变换后的result
   * @param dstImage 原有底图信息
   * @param ratio 混合率
   */
  public static boolean alphaMix(NativeBitmap effectBitmap, NativeBitmap dstImage, float ratio) {
    // Same pattern as mixWithSkinMask without face data: a null gives false, a mismatch throws,
    // otherwise the native result is returned with the ratio passed unchanged.
    boolean returnValue = true;
    if (effectBitmap != null && dstImage != null) {
      if (effectBitmap.getWidth() == dstImage.getWidth()
          && effectBitmap.getHeight() == dstImage.getHeight()) {
        returnValue = nativeAlphaMix(effectBitmap.nativeInstance(), dstImage.nativeInstance(), ratio);
      } else {
        String message = "ERROR:MixingUtil alphaMix the bitmap size is not equal with each other";
        NDebug.e(NDebug.TAG, message);
        throw new RuntimeException("ERROR:size error ,effectBitmap size =" + effectBitmap.getWidth()
            + "*" + effectBitmap.getHeight() + ",  dstImage size=" + dstImage.getWidth() + "*"
            + dstImage.getHeight());
      }
    } else {
      returnValue = false;
    }

    return returnValue;
  }


  // Only dstImage and saveImage are checked for null and compared in size.
  public static boolean alphaMix_result(NativeBitmap effectBitmap, NativeBitmap dstImage, NativeBitmap saveImage, float ratio) {
    boolean returnValue = true;
    if (dstImage != null && saveImage != null) {
      if (dstImage.getWidth() == saveImage.getWidth()
              && dstImage.getHeight() == saveImage.getHeight()) {
        // effectBitmap must be non-null here, since its native handle is read alongside the two
        // checked images.
        returnValue = nativeAlphaMix_result(effectBitmap.nativeInstance(), dstImage.nativeInstance(),saveImage.nativeInstance(), ratio);
      } else {
        String message = "ERROR:MixingUtil alphaMix the bitmap size is not equal with each other";
        NDebug.e(NDebug.TAG, message);
        throw new RuntimeException("ERROR:size error ,effectBitmap size =" + dstImage.getWidth()
                + "*" + dstImage.getHeight() + ",  dstImage size=" + saveImage.getWidth() + "*"
                + saveImage.getHeight());
      }
    } else {
      returnValue = false;
    }

    return returnValue;
  }


    /**
     * @param orgImage 将mask对应区域抠出来
     * @param mask 抠图mask
     */
  public static boolean cutoutWithMask(NativeBitmap orgImage, Bitmap mask) {
    boolean returnValue = false;
    // No size check is made. The mask goes to native code as an Android Bitmap, and a null
    // argument returns false without a native call.
    if (orgImage != null && mask != null) {
      returnValue = nativeCutoutWithMask(orgImage.nativeInstance(), mask);
    } 

    return returnValue;
  }

  /**
   * @param srcImage 底层基础图
   * @param effectImage 覆盖其上的图(具备alpha)
   * @return 是否成功
   */
  public static boolean blendWithAlphaOfEffect(NativeBitmap srcImage, NativeBitmap effectImage) {
    boolean returnValue = false;
    // Neither size nor format is compared in Java; a null argument returns false without a native
    // call.
    if (srcImage != null && effectImage != null) {
      returnValue = nativeBlendWithAlphaOfEffect(srcImage.nativeInstance(), effectImage.nativeInstance());
    } 
    return returnValue;
  }


}
