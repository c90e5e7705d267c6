/*
 * Saves the slim-face type and each face part's alpha in the SP_FacePartSPManger preferences, so a
 * later session can restore them. Alphas are keyed by each item's integer type. A read returns
 * Integer.MIN_VALUE when the item is null or nothing was stored.
 */
package com.s10.camera.for_.galaxy.s10.selfie.util;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.d.SharedPreferencesUtils;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.common.utils.CountryLocator;

import java.util.Locale;

/**
 * 记录用户上次保存美型时的瘦脸类别和各部位程度值
 */

public class FacePartPrefs {
    public static int getSlimFaceType() {
        // Falls back to getDefaultSlimFaceType while no type has been saved, so the default is
        // chosen by the region check on each such read.
        return SharedPreferencesUtils.get("SP_FacePartSPManger", "KEY_SLIM_FACE_TYPE", getDefaultSlimFaceType());
    }

    public static void setSlimFaceType(int slimFaceType) {
        SharedPreferencesUtils.put("SP_FacePartSPManger", "KEY_SLIM_FACE_TYPE", slimFaceType);
    }

    public static void saveFacePartAlpha(FacePartSubItemBean item){
        if (item == null){
            return;
        }
        // Only alphas the user changed are written. Otherwise any value stored earlier for that
        // type stays as it was.
        if (item.isAlphaChangeByUser()){
            Debug.b("FacePartSPManger", "isAlphaChangeByUser:"+item.getIntType());
            SharedPreferencesUtils.put("SP_FacePartSPManger", String.format(Locale.getDefault(), "KEY_FACE_PART_ALPHA_%d", item.getIntType()), item.getAlpha());
        }else {
            Debug.c("FacePartSPManger", "use default AlphaChange"+item.getIntType());
        }
    }

    public static int getFacePartAlpha(FacePartSubItemBean item){
        if (item == null){
            return Integer.MIN_VALUE;
        }
        return SharedPreferencesUtils.get("SP_FacePartSPManger", String.format(Locale.getDefault(), "KEY_FACE_PART_ALPHA_%d", item.getIntType()), Integer.MIN_VALUE);
    }


    public static int getDefaultSlimFaceType()
    {
        if (CountryLocator.isTaiwan())
        {
            return 103;
        }
        else
        {
            return 102;
        }
    }


}
