/*
 * Drives a native filter renderer for one effect type chosen at construction. The effect's ordinal
 * becomes a native instance handle, setters feed it image data derived from a source NativeBitmap,
 * filter values are set by key, and renderToOutTexture renders into a texture. Both enums reach
 * native code only as ordinals, so their constant order is part of the native contract. release
 * and finalize each pass the same handle to separate native calls.
 */
package com.renvozo.core.mbccore.MTProcessor;

import com.renvozo.core.mbccore.MBCCoreConfigJni;
import com.renvozo.core.types.NativeBitmap;

public class MTFilterRenderProcessor extends MBCCoreConfigJni {
  private long nativeInstance = 0L;

  public MTFilterRenderProcessor(MBCEffectTypeEnum mbcEffect) {
    // Sends the enum ordinal, so Effect_teethWhiting becomes 2; reordering or inserting constants
    // changes the value native code receives.
    nativeInstance = nativeInitialize(mbcEffect.ordinal());
  }

  public void setOrginalBitmap(NativeBitmap mOrginalData) {
    // The argument must be non-null, since copy() is called on it directly. One copy serves as
    // gray, histogram and original data, set in that order, and it is recycled once the three
    // native calls return.
    NativeBitmap scaledBitmap = mOrginalData.copy();
    setGrayData(scaledBitmap);
    setHistongrams(scaledBitmap);
    setOrginalData(scaledBitmap);
    scaledBitmap.recycle();
  }

  public void setOrginalData(NativeBitmap mOrginalData) {
    if (mOrginalData != null) {
      // A null bitmap is skipped silently here and in the other data setters, leaving the native
      // side unchanged.
      nativeOrginalData(nativeInstance, mOrginalData.nativeInstance());
    }
  }

  public void setGrayData(NativeBitmap mGrayData) {
    if (mGrayData != null) {
      nativeSetGrayData(nativeInstance, mGrayData.nativeInstance());
    }
  }

  public void setSkinMaskData(NativeBitmap mSkinMaskData) {
    if (mSkinMaskData != null) {
      nativeSetSkinMaskData(nativeInstance, mSkinMaskData.nativeInstance());
    }
  }


  public void setHistongrams(NativeBitmap bitmap) {
    if (bitmap != null) {
      nativeSetHistongramsData(nativeInstance, bitmap.nativeInstance());
    }
  }

  public enum MBCEffectTypeEnum {
    Effect_Edit,
    Effect_skinWhiting,
    Effect_teethWhiting
  }

  /**
   * setFilterValueWithKey sends these ordinals as filter keys, e.g. Type_Fade is 0 and
   * Type_TeethWhite is 12, so the constant order must stay in step with native code.
   */
  public enum MBCFilterTypeEnum {
    Type_Fade,
    Type_Light,
    Type_Dark,
    Type_HightLight,
    Type_Contrast,
    Type_Saturation,
    Type_Sharpen,
    Type_Temperature,
    Type_Shadow,
    Type_Particle,
    Type_SkinColor,
    Type_whiteColor,
    Type_TeethWhite
  }


  private native long nativeInitialize(int effectType);

  private native void nativeInitFilter(long nativeInstance);

  private native void nativeSetMaterialFolder(long nativeInstance, String folder);

  private native int nativeRenderToOutTexture(long nativeInstance, int textureID, int width,
      int height, int angle, int center, int topID);

  private native void nativeSetGrayData(long nativeInstance, long nativeBitmapData);

  private native void nativeOrginalData(long nativeInstance, long nativeBitmapData);

  private native void nativeSetSkinMaskData(long nativeInstance, long nativeBitmapData);

  private native void nativeSetHistongramsData(long nativeInstance, long nativeBitmapData);


  private native void nativeSetFilterValueWithKey(long nativeInstance, int filterKey, float value);

  private native void nativeRelease(long nativeInstance);

  private native void nativeFinalizer(long nativeInstance);

  @Override
  protected void finalize() throws Throwable {
    try {
      nativeFinalizer(nativeInstance);
    } finally {
      super.finalize();
    }
  }

  public void initFilter() {
    nativeInitFilter(nativeInstance);
  }

  public void setMaterialFolder(String folder) {
    nativeSetMaterialFolder(nativeInstance, folder);
  }

  public int renderToOutTexture(int textureID, int width, int height, int angle, int center,
      int topID) {
    return nativeRenderToOutTexture(nativeInstance, textureID, width, height, angle, center, topID);
  }

  public void setFilterValueWithKey(MBCFilterTypeEnum key, float value) {
    // The key must be non-null because ordinal() is called on it; the float value is forwarded
    // unchanged.
    nativeSetFilterValueWithKey(nativeInstance, key.ordinal(), value);
  }

  public void release() {
    nativeRelease(nativeInstance);
  }

}
