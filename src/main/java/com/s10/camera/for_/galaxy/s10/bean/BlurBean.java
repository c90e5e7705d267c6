/*
 * Holds one effect choice from the Defocus asset folder: its Type, ID, Alpha and names per
 * language, with setters so the object can also be filled by hand. getBlurShowName picks the
 * display name for the device language. getItemAssetsThumb builds the thumbnail path once and
 * caches it. toOxygenSuitItemBean copies type, id and alpha into an OxygenSuitItemBean. The nested
 * LangDataBean holds one pair of language key and name.
 */
package com.s10.camera.for_.galaxy.s10.bean;

import android.text.TextUtils;

import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AssetPathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.LanguageUtil;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;

import java.util.List;

public class BlurBean extends BaseBean {

    public static final String ORIGINAL_ID = "0";

    private String Type;
    private String ID;
    private int Alpha;

    private List<LangDataBean> lang_data;

    private String mAssetsThumb;

    public String getType() {
        return Type;
    }

    public int getAlpha() {
        return Alpha;
    }

    public void setAlpha(int alpha) {
        Alpha = alpha;
    }

    public String getID() {
        return ID;
    }

    public void setLangData(List<LangDataBean> data) {
        lang_data = data;
    }

    public List<LangDataBean> getLangData() {
        return lang_data;
    }

    public String getBlurShowName() {
        if (lang_data == null) {
            return null;
        }
        String en = null;
        String language = LanguageUtil.getLanguageCode();
        for (LangDataBean langBean : lang_data) {
            if ("en".equals(langBean.getLangKey())) {
                en = langBean.getName();
            }
            // An entry for the device language that has a non-empty name is returned at once.
            if (language.equals(langBean.getLangKey())) {
                if (!TextUtils.isEmpty(langBean.getName())) {
                    return langBean.getName();
                }
            }
        }

        // 没有匹配的语言时取第一个名称
        if (lang_data == null || lang_data.isEmpty()) {
            return en;
        }
        return lang_data.get(0).getName();
    }

    public boolean isOriginal() {
        // Only ID "0", ORIGINAL_ID, counts as original.
        return ORIGINAL_ID.equals(ID);
    }

    public String getItemAssetsThumb() {
        if (mAssetsThumb == null) {
            // Computed on the first call and then cached, so calling setID afterwards does not
            // change the returned path.
            mAssetsThumb = AssetPathUtil.getAssetPath(String.format("selfie/atmosphere/Defocus/%s", ID), "bg_cover_thumb");
        }

        return mAssetsThumb;
    }

    public void setType(String type) {
        Type = type;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public OxygenSuitItemBean toOxygenSuitItemBean() {
        OxygenSuitItemBean oxygenSuitItemBean = new OxygenSuitItemBean();
        oxygenSuitItemBean.setType(getType());
        oxygenSuitItemBean.setId(getID());
        // Copies the stored Alpha as it is, with no fallback to 100 for any type.
        oxygenSuitItemBean.setAlpha(getAlpha());

        return oxygenSuitItemBean;
    }

    public static class LangDataBean {
        private String lang_key;
        private String name;

        public String getLangKey() {
            return lang_key;
        }

        public void setLangKey(String lang_key) {
            this.lang_key = lang_key;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
