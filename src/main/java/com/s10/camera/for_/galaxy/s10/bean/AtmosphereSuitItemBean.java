/*
 * Describes one atmosphere effect item parsed by Gson, with its ID, Type, default alpha and names
 * per language, and tracks the strength chosen for it. The JSON alpha is the starting value:
 * getAlpha and getSuggestAlpha copy it in lazily, setAlpha and updateSuggestAlpha override the
 * current and suggested values, and resetAlpha sets both back. Items whose seek bar is disabled,
 * such as type Time, report 100 from both getters. toOxygenSuitItemBean turns the item into an
 * OxygenSuitItemBean that carries id, type and the effective alpha.
 */
package com.s10.camera.for_.galaxy.s10.bean;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AssetPathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.LanguageUtil;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.ItemLangBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;

import java.io.Serializable;
import java.util.List;

public class AtmosphereSuitItemBean extends AbsSubNodeBean implements Serializable, Cloneable {

    @SerializedName("ID")
    private String id;
    @SerializedName("Type")
    private String type;
    private int alpha;

    private List<ItemLangBean> lang_data;

    private String mAssetsThumb;

    /**
     * Integer.MIN_VALUE means no suggested alpha has been taken from alpha yet.
     */
    private int mSuggestAlpha = Integer.MIN_VALUE;
    /**
     * -1 means no current alpha yet, so setAlpha(-1) also makes the next getAlpha reload the
     * default.
     */
    private int mCurrentAlpha = -1;

    @Override
    public boolean enableSeekBar() {
        // An item missing a type or an id never gets a seek bar; items that pass both checks,
        // other than Time, defer to the parent class.
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(id)) {
            return false;
        }
        if ("Time".equals(type)) {
            return false;
        }
        return super.enableSeekBar();
    }


    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setAlpha(int alpha) {
        mCurrentAlpha = alpha;
    }

    @Override
    public int getAlpha() {
        if (!enableSeekBar()) {
            return 100;
        }
        // Example with JSON alpha 70: the first call resets and returns 70; after setAlpha(40) it
        // returns 40 while getSuggestAlpha still gives 70, until resetAlpha sets both back to 70.
        if (mCurrentAlpha == -1) {
            resetAlpha();
        }
        return mCurrentAlpha;
    }

    @Override
    public void resetAlpha() {
        mSuggestAlpha = mCurrentAlpha = alpha;
    }

    @Override
    public int getSuggestAlpha() {
        if (!enableSeekBar()) {
            return 100;
        }
        if (mSuggestAlpha == Integer.MIN_VALUE) {
            mSuggestAlpha = alpha;
        }
        return mSuggestAlpha;
    }

    @Override
    public float getNoneEffectNativeProgress() {
        return 0;
    }

    @Override
    public void updateSuggestAlpha(int suggestAlpha) {
        mSuggestAlpha = suggestAlpha;
    }

    @Override
    public boolean isSeekBarTwoSide() {
        return false;
    }

    @Override
    public boolean isInside() {
        // 大气效果全是内部的
        return true;
    }

    @Override
    public boolean isOriginal() {
        // Only the id "0" counts as the original item.
        return "0".equals(id);
    }

    @Override
    public String getItemSDCardThumb() {
        return "";
    }

    @Override
    public String getItemAssetsThumb() {
        if (mAssetsThumb == null) {
            // The path for the asset folder selfie/atmosphere/<type>/<id> is built once and then
            // reused, so a later change to type or id does not rebuild it.
            mAssetsThumb = AssetPathUtil.getAssetPath(String.format("selfie/atmosphere/%s/%s", type, id), "bg_cover_thumb");
        }
        return mAssetsThumb;
    }

    @Override
    public String getItemName() {
        if (lang_data == null) {
            return null;
        }
        String en = null;
        String language = LanguageUtil.getLanguageCode();
        // Returns the first entry for the device language that has a non-empty name. Otherwise it
        // returns the name of the last en entry, which may be empty or null, or null when there is
        // no en entry.
        for (ItemLangBean langBean : lang_data) {
            if ("en".equals(langBean.getLangKey())) {
                en = langBean.getName();
            }
            if (language.equals(langBean.getLangKey())) {
                if (!TextUtils.isEmpty(langBean.getName())) {
                    return langBean.getName();
                }
            }
        }
        return en;
    }

    @Override
    public int getUIColor() {
        return Color.TRANSPARENT;
    }

    @NonNull
    public OxygenSuitItemBean toOxygenSuitItemBean() {
        OxygenSuitItemBean oxygenSuitItemBean = new OxygenSuitItemBean();
        oxygenSuitItemBean.setId(getId());
        oxygenSuitItemBean.setType(getType());
        // Uses getAlpha rather than the raw field, so an unset value is first reset from alpha and
        // items without a seek bar pass 100.
        oxygenSuitItemBean.setAlpha(getAlpha());
        return oxygenSuitItemBean;
    }
}
