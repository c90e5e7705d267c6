/*
 * Holds one filter entry read through Gson, with the JSON key ID going to id, along with its
 * per-language names, colour, pure flag and strength. getFilterShowName picks a display name from
 * the per-language list, and toOxygenSuitItemBean carries the id and strength over into an
 * OxygenSuitItemBean.
 */
package com.s10.camera.for_.galaxy.s10.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.LanguageUtil;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;

import java.util.List;

public class FilterEntity extends BaseBean {

    @SerializedName("ID")
    private String id;
    private List<LangDataBean> lang_data;
    private String color;
    private boolean isPure;
    private int alpha;

    public int getAlpha() {
        return this.alpha;
    }

    public String getColor() {
        return this.color;
    }

    /**
     * Returns the name of the first entry whose key matches the device language code and whose
     * name is non-empty. Failing that, it returns the name of the last en entry, which may itself
     * be null or empty. It returns null when there is no en entry or lang_data is null.
     */
    public String getFilterShowName() {
        if (null == this.lang_data) {
            return null;
        }
        String lText = null;
        String shortLang = LanguageUtil.getLanguageCode();
        for (LangDataBean temp : this.lang_data) {
            // Not returned at once: a later entry in the device language still wins over the en
            // fallback.
            if ("en".equals(temp.getLangKey())) {
                lText = temp.getName();
            }
            if (shortLang.equals(temp.getLangKey()) && !TextUtils.isEmpty(temp.getName())) {
                return temp.getName();
            }
        }
        return lText;
    }

    public String getId() {
        return this.id;
    }

    public List<LangDataBean> getLangData() {
        return this.lang_data;
    }

    public boolean isPure() {
        return this.isPure;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLangData(List<LangDataBean> langData) {
        this.lang_data = langData;
    }

    public void setPure(boolean pure) {
        this.isPure = pure;
    }

    @NonNull
    public OxygenSuitItemBean toOxygenSuitItemBean() {
        // Copies only id and alpha; colour, pure flag and names are not carried over.
        OxygenSuitItemBean bean = new OxygenSuitItemBean();
        bean.setId(getId());
        bean.setAlpha(getAlpha());
        return bean;
    }

    public static class LangDataBean {
        private String lang_key;
        private String name;

        public String getLangKey() {
            return this.lang_key;
        }

        public String getName() {
            return this.name;
        }

        public void setLangKey(String langKey) {
            this.lang_key = langKey;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
