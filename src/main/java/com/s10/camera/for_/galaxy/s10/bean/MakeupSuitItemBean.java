/*
 * Represents one makeup suit item read from JSON, with its id and type under the keys ID and Type,
 * localised names and a default strength alpha. Three fields are filled lazily. mAssetsThumb
 * caches the thumbnail asset path built from type and id. mCurrentAlpha holds the current
 * strength, with -1 meaning unset. mSuggestAlpha holds a suggested strength, with
 * Integer.MIN_VALUE meaning unset. resetAlpha copies the JSON alpha into both strength fields.
 */
package com.s10.camera.for_.galaxy.s10.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AssetPathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.LanguageUtil;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.ItemLangBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;

import java.util.List;

public class MakeupSuitItemBean extends AbsSubNodeBean implements Cloneable {

    @SerializedName("ID")
    private String id;
    @SerializedName("Type")
    private String type;
    private List<ItemLangBean> lang_data;
    private int alpha;
    private String mAssetsThumb;
    private int mSuggestAlpha = Integer.MIN_VALUE;
    private int mCurrentAlpha = -1;

    @Override
    public int getAlpha() {
        // The lazy first read goes through resetAlpha, which also overwrites any suggestion stored
        // by updateSuggestAlpha.
        if (mCurrentAlpha == -1) {
            resetAlpha();
        }
        return mCurrentAlpha;
    }

    @Override
    public void setAlpha(int alpha) {
        mCurrentAlpha = alpha;
    }


    @Override
    public String getId() {
        return this.id;
    }

    @Override
    public String getItemAssetsThumb() {
        if (null == this.mAssetsThumb) {
            // Built once and cached: type 2 with id 5, for example, passes the folder
            // selfie/makeup/suitItem/2/5 and the name bg_cover_thumb to AssetPathUtil.
            this.mAssetsThumb = AssetPathUtil.getAssetPath(String.format("selfie/makeup/suitItem/%s/%s", this.type, this.id),
                    "bg_cover_thumb");
        }
        return this.mAssetsThumb;
    }

    /**
     * Same language lookup as getFilterShowName: a non-empty name in the device language wins,
     * otherwise the last en name is used, or null if there is none or lang_data is null.
     */
    @Override
    public String getItemName() {
        if (null == this.lang_data) {
            return null;
        }
        String lText = null;
        String shortLang = LanguageUtil.getLanguageCode();
        for (ItemLangBean temp : this.lang_data) {
            if ("en".equals(temp.getLangKey())) {
                lText = temp.getName();
            }
            if (shortLang.equals(temp.getLangKey()) && !TextUtils.isEmpty(temp.getName())) {
                return temp.getName();
            }
        }
        return lText;
    }

    @Override
    public String getItemSDCardThumb() {
        return "";
    }

    @Override
    public int getSuggestAlpha() {
        // A first read with no earlier update takes the JSON alpha; later reads keep whatever
        // updateSuggestAlpha or resetAlpha stored.
        if (mSuggestAlpha == Integer.MIN_VALUE) {
            mSuggestAlpha = alpha;
        }
        return mSuggestAlpha;
    }

    @Override
    public void updateSuggestAlpha(int alpha) {
        mSuggestAlpha = alpha;
    }

    @Override
    public String getType() {
        return this.type;
    }

    @Override
    public boolean isSeekBarTwoSide() {
        return false;
    }

    @Override
    public float getNoneEffectNativeProgress() {
        return 0;
    }

    @Override
    public int getUIColor() {
        return 0;
    }

    @Override
    public boolean isInside() {
        return true;
    }

    @Override
    public void resetAlpha() {
        mCurrentAlpha = alpha;
        mSuggestAlpha = alpha;
    }

    @Override
    public boolean isOriginal() {
        // Only the item whose id is the string 0 counts as original.
        return "0".equals(this.id);
    }

    @NonNull
    public OxygenSuitItemBean toOxygenSuitItemBean() {
        OxygenSuitItemBean bean = new OxygenSuitItemBean();
        bean.setId(getId());
        bean.setType(getType());
        // getAlpha may initialise the strength here, which resets the suggestion as a side effect.
        bean.setAlpha(getAlpha());
        return bean;
    }
}
