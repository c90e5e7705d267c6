/*
 * Lists the face-part numbers that are reported with a photo, and resolves their names and face
 * shapes by forwarding to MakeupTypeHolder.FaceLiftEffects.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.model.type;

import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder.FaceLiftEffects;

/**
 * The face-part types reported with a photo, in report order.
 */
public class FacePartTypes {
    /**
     * Holds 19 numbers; the slim-face folder 2 and the weight parameters 20..22 are not in the
     * list, while all three slim-face templates are.
     */
    public static final int[] ids = {
            FaceLiftEffects.SKIN, FaceLiftEffects.BIG_EYE, FaceLiftEffects.JAW,
            FaceLiftEffects.EYE_DISTANCE, FaceLiftEffects.SLIM_NOSE, FaceLiftEffects.MOUTH,
            FaceLiftEffects.CLARITY, FaceLiftEffects.TONES, FaceLiftEffects.EYE_CORNER,
            FaceLiftEffects.BRIGHT_EYE, FaceLiftEffects.LONG_NOSE, FaceLiftEffects.BROW,
            FaceLiftEffects.TEETH, FaceLiftEffects.LONG_LEG, FaceLiftEffects.EYE_BAG,
            FaceLiftEffects.BRONZER, FaceLiftEffects.SLIM_FACE_AR, FaceLiftEffects.SLIM_FACE_ALEI,
            FaceLiftEffects.SLIM_FACE_NEW};

    public static String getPartName(int type) {
        // Returns "" for a number with no name, never null.
        return FaceLiftEffects.getEffectName(type);
    }

    public static String getFaceShape(int type) {
        // Returns null for every number except 101, 102 and 103.
        return FaceLiftEffects.getFaceShapeName(type);
    }
}
