/*
 * Maps the string and integer keys used by the makeup, atmosphere and face-shape panels to
 * renderer enum values and statistics names, through three independent nested holders. MakeUpKeys
 * and AtmosphereCategory resolve a key with a chain of equals checks, while FaceLiftEffects looks
 * it up in two SparseArray tables that its static initializer fills once, when the class is first
 * used. Each get* method only forwards to its to* counterpart or to another getter, so both names
 * always return the same answer. An unknown key gives null, except in getEffectName, which gives
 * an empty string.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.constant;

import android.util.SparseArray;

import com.renvozo.makeup.render.MakeupRealTimeRenderer.FaceLiftType;
import com.renvozo.makeup.render.MakeupRealTimeRenderer.O2CamEffectType;

/**
 * The makeup parts, atmosphere categories and face-part types of the panels, with the renderer
 * types and statistics names they map to.
 */
public class MakeupTypeHolder {

    /**
     * Makeup package types, as in selfie/makeup/makeup_type_data.json.
     */
    public static class MakeUpKeys {
        public static final String MOUTH = "Mouth";
        public static final String BLUSHER = "Blusher";
        public static final String EYE_BROW = "EyeBrow";
        public static final String EYE_LINE = "EyeLine";
        public static final String EYE_PUPIL = "EyePupil";
        public static final String EYE_LASH = "EyeLash";
        public static final String EYE_SHADOW = "EyeShadow";

        /**
         * The order here is the order of the makeup parts; keys and TYPES point to this same array
         * object, so an element written through any of the three names is seen through all of
         * them.
         */
        public static final String[] KEYS = {MOUTH, BLUSHER, EYE_BROW, EYE_LINE, EYE_PUPIL, EYE_LASH, EYE_SHADOW};
        public static final String[] keys = KEYS;
        public static final String[] TYPES = KEYS;

        /**
         * The constant is the receiver of equals, so a null key falls through to null instead of
         * throwing; matching is case-sensitive, so "EyeBrow" gives "makeup_eyebrow" but "eyebrow"
         * gives null.
         */
        public static String getStatisticsName(String key) {
            if (MOUTH.equals(key)) {
                return "makeup_mouth";
            } else if (BLUSHER.equals(key)) {
                return "makeup_blusher";
            } else if (EYE_BROW.equals(key)) {
                return "makeup_eyebrow";
            } else if (EYE_LINE.equals(key)) {
                return "makeup_eyeline";
            } else if (EYE_PUPIL.equals(key)) {
                return "makeup_eyepupil";
            } else if (EYE_LASH.equals(key)) {
                return "makeup_eyelash";
            } else if (EYE_SHADOW.equals(key)) {
                return "makeup_eyeshadow";
            }
            return null;
        }

        /**
         * The renderer parameter that scales the makeup part; null for an unknown key.
         */
        public static FaceLiftType toFaceLiftType(String key) {
            // Same equals chain as getStatisticsName: "Blusher" gives FL_MAKEUP_BLUSHER, while
            // null or any unlisted string gives null, so callers must check the result before
            // passing it to the renderer.
            if (MOUTH.equals(key)) {
                return FaceLiftType.FL_MAKEUP_MOUTH;
            } else if (BLUSHER.equals(key)) {
                return FaceLiftType.FL_MAKEUP_BLUSHER;
            } else if (EYE_BROW.equals(key)) {
                return FaceLiftType.FL_MAKEUP_EYEBROW;
            } else if (EYE_LINE.equals(key)) {
                return FaceLiftType.FL_MAKEUP_EYELINE;
            } else if (EYE_PUPIL.equals(key)) {
                return FaceLiftType.FL_MAKEUP_EYEPUPIL;
            } else if (EYE_LASH.equals(key)) {
                return FaceLiftType.FL_MAKEUP_EYELASH;
            } else if (EYE_SHADOW.equals(key)) {
                return FaceLiftType.FL_MAKEUP_EYESHADOW;
            }
            return null;
        }

        /**
         * Forwards to toFaceLiftType, so both names return the same value for every key.
         */
        public static FaceLiftType getFaceLiftType(String key) {
            return toFaceLiftType(key);
        }
    }

    /**
     * Atmosphere package types, as in selfie/atmosphere/atmosphere_type_data.json. The defocus
     * (blur) layer is kept apart from them.
     */
    public static class AtmosphereCategory {
        public static final String DARK_CORNER = "DarkCorner";
        public static final String LEAK_LIGHT = "LeakLight";
        public static final String NOISY_POINT = "NoisyPoint";
        public static final String WINDOW_LIGHT = "WindowLight";
        public static final String DUST = "Dust";
        public static final String TIME = "Time";
        public static final String DEFOCUS = "Defocus";

        /**
         * DEFOCUS is left out of this list, so a loop over KEYS, keys, TYPES or CATEGORIES never
         * reaches it, although toEffectType still maps it.
         */
        public static final String[] KEYS = {DARK_CORNER, LEAK_LIGHT, NOISY_POINT, WINDOW_LIGHT, DUST, TIME};
        public static final String[] keys = KEYS;
        public static final String[] TYPES = KEYS;
        public static final String[] CATEGORIES = KEYS;

        /**
         * The renderer layer of the category; null for an unknown one.
         */
        public static O2CamEffectType toEffectType(String type) {
            // Case-sensitive equals chain: "LeakLight" gives O2CamEffectType_LeakLight, while null
            // or an unlisted string gives null.
            if (DARK_CORNER.equals(type)) {
                return O2CamEffectType.O2CamEffectType_DarkCorner;
            } else if (LEAK_LIGHT.equals(type)) {
                return O2CamEffectType.O2CamEffectType_LeakLight;
            } else if (NOISY_POINT.equals(type)) {
                return O2CamEffectType.O2CamEffectType_NoisyPoint;
            } else if (WINDOW_LIGHT.equals(type)) {
                return O2CamEffectType.O2CamEffectType_WindowLight;
            } else if (DUST.equals(type)) {
                return O2CamEffectType.O2CamEffectType_Dust;
            } else if (TIME.equals(type)) {
                return O2CamEffectType.O2CamEffectType_Time;
            } else if (DEFOCUS.equals(type)) {
                // Defocus is reached only when its string is passed directly, because it is not
                // part of KEYS.
                return O2CamEffectType.O2CamEffectType_Defocus;
            }
            return null;
        }

        /**
         * Forwards to toEffectType and returns the same value for every type.
         */
        public static O2CamEffectType getEffectType(String type) {
            return toEffectType(type);
        }
    }

    /**
     * Face-part types of selfie/face_shape/*.json. 1, 10, 11, 13, 16 and 19 are beauty levels;
     * 2 is the slim-face folder whose templates are 101, 102 and 103; the others, and the
     * weights of the templates (20..22), are renderer face-lift parameters.
     */
    public static class FaceLiftEffects {
        /**
         * The gaps (3 and 4) and the jump to 101 are intentional key values, because these numbers
         * are also the keys of the NAMES and FACE_LIFT tables below.
         */
        public static final int SKIN = 1;
        public static final int SLIM_FACE_FOLDER = 2;
        public static final int BIG_EYE = 5;
        public static final int JAW = 6;
        public static final int EYE_DISTANCE = 7;
        public static final int SLIM_NOSE = 8;
        public static final int MOUTH = 9;
        public static final int CLARITY = 10;
        public static final int TONES = 11;
        public static final int EYE_CORNER = 12;
        public static final int BRIGHT_EYE = 13;
        public static final int LONG_NOSE = 14;
        public static final int BROW = 15;
        public static final int TEETH = 16;
        public static final int LONG_LEG = 17;
        public static final int EYE_BAG = 18;
        public static final int BRONZER = 19;
        public static final int SLIM_FACE = 20;
        public static final int NARROW_FACE = 21;
        public static final int CHIN = 22;
        public static final int SLIM_FACE_AR = 101;
        public static final int SLIM_FACE_ALEI = 102;
        public static final int SLIM_FACE_NEW = 103;

        /**
         * Holds a name for all 23 constants; the folder 2 is "slim_face", while the weight 20 is
         * "slim_face_weight", so the two slim-face entries cannot be told apart by number alone.
         */
        private static final SparseArray<String> NAMES = new SparseArray<>();
        /**
         * Holds only the 14 types the renderer deforms: SKIN, SLIM_FACE_FOLDER, CLARITY, TONES,
         * BRIGHT_EYE, TEETH and the templates 101..103 have no entry.
         */
        private static final SparseArray<FaceLiftType> FACE_LIFT = new SparseArray<>();

        static {
            // SparseArray.put replaces an existing key, so a repeated constant value here would
            // silently overwrite the earlier name.
            NAMES.put(SKIN, "skin");
            NAMES.put(SLIM_FACE_FOLDER, "slim_face");
            NAMES.put(BIG_EYE, "big_eye");
            NAMES.put(JAW, "jaw");
            NAMES.put(EYE_DISTANCE, "eye_distance");
            NAMES.put(SLIM_NOSE, "slim_nose");
            NAMES.put(MOUTH, "mouth");
            NAMES.put(CLARITY, "clarity");
            NAMES.put(TONES, "tones");
            NAMES.put(EYE_CORNER, "eye_corner");
            NAMES.put(BRIGHT_EYE, "bright_eye");
            NAMES.put(LONG_NOSE, "long_nose");
            NAMES.put(BROW, "brow");
            NAMES.put(TEETH, "teeth");
            NAMES.put(LONG_LEG, "long_leg");
            NAMES.put(EYE_BAG, "eye_bag");
            NAMES.put(BRONZER, "bronzer");
            NAMES.put(SLIM_FACE, "slim_face_weight");
            NAMES.put(NARROW_FACE, "narrow_face");
            NAMES.put(CHIN, "chin");
            NAMES.put(SLIM_FACE_AR, "slim_face_natural");
            NAMES.put(SLIM_FACE_ALEI, "slim_face_oval");
            NAMES.put(SLIM_FACE_NEW, "slim_face_v");

            // Only these keys get a renderer type; toFaceLiftType returns null for every other
            // number.
            FACE_LIFT.put(BIG_EYE, FaceLiftType.FL_BIG_EYE);
            FACE_LIFT.put(JAW, FaceLiftType.FL_JAW);
            FACE_LIFT.put(EYE_DISTANCE, FaceLiftType.FL_EYE_DISTANCE);
            FACE_LIFT.put(SLIM_NOSE, FaceLiftType.FL_SLIM_NOSE);
            FACE_LIFT.put(MOUTH, FaceLiftType.FL_MOUTH);
            FACE_LIFT.put(EYE_CORNER, FaceLiftType.FL_EYE_CORNER);
            FACE_LIFT.put(LONG_NOSE, FaceLiftType.FL_LONG_NOSE);
            FACE_LIFT.put(BROW, FaceLiftType.FL_BROW);
            FACE_LIFT.put(LONG_LEG, FaceLiftType.FL_LONG_LEG);
            FACE_LIFT.put(EYE_BAG, FaceLiftType.FL_EYE_BAG);
            FACE_LIFT.put(BRONZER, FaceLiftType.FL_BRONZERS);
            FACE_LIFT.put(SLIM_FACE, FaceLiftType.FL_SLIM_FACE);
            FACE_LIFT.put(NARROW_FACE, FaceLiftType.FL_NARROW_FACE);
            FACE_LIFT.put(CHIN, FaceLiftType.FL_CHIN);
        }

        /**
         * The two-argument get returns its default for a missing key, so an unused number such as
         * 3 gives "" instead of null.
         */
        public static String getEffectName(int type) {
            return NAMES.get(type, "");
        }

        /**
         * Unlike getEffectName, this returns null for a number with no entry, for example 4.
         */
        public static String getStatisticsName(int type) {
            return NAMES.get(type);
        }

        /**
         * Forwards to getStatisticsName, so it also returns null for an unknown number.
         */
        public static String getStatisticName(int type) {
            return getStatisticsName(type);
        }

        /**
         * The face shape of a slim-face template (101..103), else null.
         */
        public static String getFaceShapeName(int type) {
            // Only the three template numbers pass: 102 gives "slim_face_oval", but 20 gives null
            // even though NAMES has "slim_face_weight" for it.
            if (type == SLIM_FACE_AR || type == SLIM_FACE_ALEI || type == SLIM_FACE_NEW) {
                return NAMES.get(type);
            }
            return null;
        }

        /**
         * The renderer face-lift parameter of the type; null for the beauty levels and folders.
         */
        public static FaceLiftType toFaceLiftType(int type) {
            // A plain table lookup: 5 gives FL_BIG_EYE, while 1 (SKIN) or 101 gives null, because
            // FACE_LIFT has no entry for them.
            return FACE_LIFT.get(type);
        }

        /**
         * Forwards to toFaceLiftType and returns the same value for every type.
         */
        public static FaceLiftType getFaceLiftType(int type) {
            return toFaceLiftType(type);
        }
    }
}
