/*
 * Makeup category group, read from JSON through the "Type" and "Index" keys. The type string is
 * the group id, and it also selects a localized name and an assets icon from a fixed set of seven
 * categories. Any other value gets an empty string for both.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.data;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.util.a.ResUtils;
import com.s10.camera.for_.galaxy.s10.bean.MakeupSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.R;

/**
 * 美妆功能分组的实体类
 *
 */
public class MakeupPackageBean extends AbsPackageBean<MakeupSuitItemBean> {

    @SerializedName("Type")
    private String type;

    @SerializedName("Index")
    private int    index;

    @Override
    public boolean isInside() {
        return false;
    }

    @Override
    public int getUIColor() {
        return 0;
    }

    @Override
    public String getId() {
        return type;
    }

    @Override
    public String getName() {
        // Type must be non-null here, because a switch on a null String throws
        // NullPointerException. For example, "Blusher" maps to the cheek-colour name, and an
        // unknown value returns "" rather than null.
        switch (type) {
        case "Mouth":
            return ResUtils.getString(R.string.selfie_camera_makeup_lip_stick);
        case "Blusher":
            return ResUtils.getString(R.string.selfie_camera_makeup_cheek_color);
        case "EyeBrow":
            return ResUtils.getString(R.string.selfie_camera_makeup_eyebrow);
        case "EyeLine":
            return ResUtils.getString(R.string.selfie_camera_makeup_eye_liner);
        case "EyePupil":
            return ResUtils.getString(R.string.selfie_camera_makeup_pupil);
        case "EyeLash":
            return ResUtils.getString(R.string.selfie_camera_makeup_eye_lash);
        case "EyeShadow":
            return ResUtils.getString(R.string.selfie_camera_makeup_eye_shadow);
        default:
            return "";
        }
    }

    @Override
    public String getItemAssetsThumb() {
        // Covers the same seven types as getName, in a different order. An unmatched or unknown
        // type returns "". A null type throws, as in getName.
        switch (type) {
        case "Mouth":
            return ResUtils.getString(R.string.icon_selfie_makeup_type_mouth);
        case "EyeLine":
            return ResUtils.getString(R.string.icon_selfie_makeup_type_eye_line);
        case "EyePupil":
            return ResUtils.getString(R.string.icon_selfie_makeup_type_eye_pupil);
        case "EyeShadow":
            return ResUtils.getString(R.string.icon_selfie_makeup_type_eye_shadow);
        case "EyeLash":
            return ResUtils.getString(R.string.icon_selfie_makeup_type_eye_lash);
        case "EyeBrow":
            return ResUtils.getString(R.string.icon_selfie_makeup_type_eye_brow);
        case "Blusher":
            return ResUtils.getString(R.string.icon_selfie_makeup_type_blusher);
        default:
            return "";
        }
    }

    @Override
    public String getItemSDCardThumb() {
        return null;
    }

}
