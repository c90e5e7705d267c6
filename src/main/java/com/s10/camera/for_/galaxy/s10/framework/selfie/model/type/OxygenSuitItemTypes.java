/*
 * Lists, as one flat string array, the suit item keys reported with a photo, built from the
 * MakeupTypeHolder constants.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.model.type;

import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder;

/**
 * The suit item types reported with a photo: the atmosphere categories, then the makeup parts.
 */
public class OxygenSuitItemTypes {
    /**
     * Holds 13 strings: six atmosphere categories (Defocus is not among them), then seven makeup
     * parts; the entries are copied from the individual constants, not from the KEYS arrays, so a
     * key added to KEYS does not appear here.
     */
    public static final String[] ids = {
            MakeupTypeHolder.AtmosphereCategory.DARK_CORNER, MakeupTypeHolder.AtmosphereCategory.LEAK_LIGHT,
            MakeupTypeHolder.AtmosphereCategory.NOISY_POINT, MakeupTypeHolder.AtmosphereCategory.WINDOW_LIGHT,
            MakeupTypeHolder.AtmosphereCategory.DUST, MakeupTypeHolder.AtmosphereCategory.TIME,
            MakeupTypeHolder.MakeUpKeys.MOUTH, MakeupTypeHolder.MakeUpKeys.BLUSHER,
            MakeupTypeHolder.MakeUpKeys.EYE_BROW, MakeupTypeHolder.MakeUpKeys.EYE_LINE,
            MakeupTypeHolder.MakeUpKeys.EYE_PUPIL, MakeupTypeHolder.MakeUpKeys.EYE_LASH,
            MakeupTypeHolder.MakeUpKeys.EYE_SHADOW};
}
