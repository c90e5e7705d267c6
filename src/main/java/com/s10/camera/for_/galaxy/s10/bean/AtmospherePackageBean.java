/*
 * Describes one Gson-parsed group of atmosphere effects whose items are AtmosphereSuitItemBean
 * entries. Its Type string serves as its id and also chooses its localized name and its icon, both
 * read from string resources. Only the six types DarkCorner, Dust, LeakLight, NoisyPoint, Time and
 * WindowLight are recognised, and any other type gets an empty name and an empty icon. The group
 * reports a null SD card thumbnail, a transparent UI color and isInside false.
 */
package com.s10.camera.for_.galaxy.s10.bean;

import android.graphics.Color;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.util.a.ResUtils;
import com.s10.camera.for_.galaxy.s10.framework.R;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;

public class AtmospherePackageBean extends AbsPackageBean<AtmosphereSuitItemBean> {

    /**
     * DarkCorner : 暗角
     * LeakLight : 漏光
     * NoisyPoint : 噪点
     * WindowLight : 窗光
     * Dust : 灰尘
     * Time: 时间戳
     */
    @SerializedName("Type")
    private String type;

    @SerializedName("Index")
    private int index;

    @Override
    public String getId() {
        // The type string is also the id, so two packages with the same Type have the same id.
        return type;
    }

    @Override
    public String getName() {
        int res;
        // type must be non-null here, because a switch on a null String throws
        // NullPointerException; an unknown type reaches the default and returns an empty string.
        switch (type) {
            case "DarkCorner":
                res = R.string.selfie_camera_atmosphere_dark_corner;
                break;
            case "Dust":
                res = R.string.selfie_camera_atmosphere_dust;
                break;
            case "LeakLight":
                res = R.string.selfie_camera_atmosphere_leak_light;
                break;
            case "NoisyPoint":
                res = R.string.selfie_camera_atmosphere_noisy_point;
                break;
            case "Time":
                res = R.string.selfie_camera_atmosphere_time;
                break;
            case "WindowLight":
                res = R.string.selfie_camera_atmosphere_window_light;
                break;
            default:
                return "";
        }
        return ResUtils.getString(res);
    }

    @Override
    public String getItemSDCardThumb() {
        return null;
    }

    @Override
    public String getItemAssetsThumb() {
        int res;
        switch (type) {
            case "DarkCorner":
                res = R.string.icon_selfie_atmosphere_dark_corner;
                break;
            case "Dust":
                res = R.string.icon_selfie_atmosphere_dust;
                break;
            case "LeakLight":
                res = R.string.icon_selfie_atmosphere_leak_light;
                break;
            case "NoisyPoint":
                res = R.string.icon_selfie_atmosphere_noisy_point;
                break;
            case "Time":
                // For Time the icon comes from the resource ending in text, not from one named
                // after the type.
                res = R.string.icon_selfie_atmosphere_text;
                break;
            case "WindowLight":
                res = R.string.icon_selfie_atmosphere_windown_light;
                break;
            default:
                return "";
        }
        // The icon is a string resource, so the thumb is resolved as text rather than as a
        // drawable id.
        return ResUtils.getString(res);
    }

    @Override
    public int getUIColor() {
        return Color.TRANSPARENT;
    }

    @Override
    public boolean isInside() {
        return false;
    }
}
