/*
 * Holds one background preset read from JSON (id, color, localized names) and layers the user's
 * edits over its configured defaults. Sub-item alpha lookups check the user map first, then the
 * defaults recorded through onCreateDefaultSubItemAlpha, and return -1 when neither has a value.
 * Overall, makeup and atmosphere alpha, item changes and resets are forwarded to the
 * NativeOxygenSuitBean attached by setNativeOxygenSuitBean. Until it is attached, those delegating
 * calls do nothing or return 0 or null; onUserChangeSubItemAlpha still records the value locally.
 * A separate per-type flag map remembers whether the user adjusted anything of that type.
 */
package com.s10.camera.for_.galaxy.s10.bean;

import android.graphics.Color;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AssetPathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.LanguageUtil;
import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.IOxygenItem;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.ItemLangBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.NativeOxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 氧气套装，背景预设
 */
public class OxygenSuitBean implements IOxygenItem {

    /**
     * Id of the original preset; when id equals it, getAlpha and getMakeUpAlpha report 100 without
     * consulting the native bean.
     */
    public static final String ORIGINAL_ID = "0";
    /**
     * Checked only by isRealOriginal; isOriginal does not treat this id as original, so the two
     * flags never hold together.
     */
    public static final String REAL_ORIGINAL_ID = "pure";
    public static final String ORIGINAL_COLOR = "#D3B381";
    public static final String CLASSIC_COLOR = "#99D7E6";

    /**
     * Besides identifying the preset, id is the folder name in the asset paths built by
     * getConfigJson and getItemAssetsThumb.
     */
    @SerializedName("ID")
    private String id;

    /**
     * Parsed by getUIColor, so it must be in a form Color.parseColor accepts, such as the hex
     * constants above.
     */
    private String color;

    /**
     * Name entries searched by getItemName; setItemName replaces the whole list with one English
     * entry.
     */
    private List<ItemLangBean> lang_data;

    /**
     * Filled on the first getItemAssetsThumb call and reused afterwards.
     */
    private String mAssetsThumb;

    // 按类型记录用户是否调整过
    private Map<String, Boolean> mIsAnythingChangeMap;
    /**
     * 加载成功之后採用的具体数值
     */
    private NativeOxygenSuitBean mNativeOxygenSuitBean;

    ///////////////////////////////////////////////////////////////////////////
    // 配置文件里面的默认参数
    ///////////////////////////////////////////////////////////////////////////
    private Map<String, Map<String, Integer>> mDefaultTypeAlphaMap;
    ///////////////////////////////////////////////////////////////////////////
    // 用户选择的参数
    ///////////////////////////////////////////////////////////////////////////
    private Map<String, Map<String, Integer>> mTypeAlphaMap;

    /**
     * 只做展示用的的数据Bean
     */
    private OxygenSuitItemBean mAlbumDefocusBean = null;

    /**
     * After this, getAlbumDefocusBean returns null until onUserChangeDefocus stores a new bean.
     */
    public void clearAlbumEditDefocusBean() {
        mAlbumDefocusBean = null;
    }

    public OxygenSuitItemBean getAlbumDefocusBean() {
        return mAlbumDefocusBean;
    }

    @Override
    public int getAlpha() {
        // The original preset always reports full strength, even before any native bean is
        // attached.
        if (isOriginal()) {
            return 100;
        }
        if (mNativeOxygenSuitBean == null) {
            return 0;
        }
        return mNativeOxygenSuitBean.getAlpha();
    }

    public String getConfigJson() {
        // Relative asset path; for id "12" this yields "selfie/oxygen_suit/12/configuration.json".
        return String.format("selfie/oxygen_suit/%s/configuration.json", id);
    }

    /**
     * A null bean or an absent or empty default map gives -1; otherwise the lookup goes by the
     * bean's id.
     */
    public int getDefaultSubItemAlpha(String category, AbsSubNodeBean bean) {
        if (bean == null || (mDefaultTypeAlphaMap == null || mDefaultTypeAlphaMap.isEmpty())) {
            return -1;
        }
        return getDefaultSubItemAlpha(category, bean.getId());
    }

    public int getDefaultSubItemAlpha(String category, String id) {
        // -1 means no configured default; empty category or id counts as a miss too.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(id) || (mDefaultTypeAlphaMap == null || mDefaultTypeAlphaMap.isEmpty())) {
            return -1;
        }
        Map<String, Integer> map = mDefaultTypeAlphaMap.get(category);
        if (map == null) {
            return -1;
        }
        // For defaults {"lip":{"5":60}}, ("lip","5") gives 60 and ("lip","6") gives -1.
        return map.get(id) == null ? -1 : map.get(id);
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getItemAssetsThumb() {
        if (mAssetsThumb == null) {
            // The path is worked out once and cached, so later calls skip AssetPathUtil.
            mAssetsThumb = AssetPathUtil.getAssetPath(String.format("selfie/oxygen_suit/%s", id), "bg_cover_thumb");
        }
        return mAssetsThumb;
    }

    /**
     * 背景预设不需要获取SDCard路径
     */
    @Override
    public String getItemSDCardThumb() {
        return null;
    }

    @Override
    public String getItemName() {
        // 优先返回当前语言的名称，否则回退到英文名称
        if (null == lang_data) {
            return null;
        }
        // The current language's entry returns as soon as it has a non-empty name; the English
        // name is kept as the fallback. With language "fr" and entries en "Sky" and fr "", the
        // result is "Sky".
        String language = LanguageUtil.getLanguageCode();
        String defaultName = null;
        for (ItemLangBean langBean : lang_data) {
            if ("en".equals(langBean.getLangKey())) {
                defaultName = langBean.getName();
            }
            if (language.equals(langBean.getLangKey())) {
                if (!TextUtils.isEmpty(langBean.getName())) {
                    return langBean.getName();
                }
            }
        }
        return defaultName;
    }

    public int getMakeUpAlpha() {
        // Same rule as getAlpha: 100 for the original preset, 0 before loading, otherwise the
        // native makeup alpha.
        if (isOriginal()) {
            return 100;
        }
        if (mNativeOxygenSuitBean == null) {
            return 0;
        }
        return mNativeOxygenSuitBean.getMakeupAlpha();
    }

    public NativeOxygenSuitBean getNativeOxygenSuitBean() {
        return mNativeOxygenSuitBean;
    }

    @Override
    public float getNoneEffectNativeProgress() {
        return 0;
    }

    /**
     * 获取建议Alpha
     */
    public int getSuggestAlpha() {
        if (mNativeOxygenSuitBean == null) {
            return 0;
        }
        return mNativeOxygenSuitBean.getSuggestAlpha();
    }

    @Override
    public int getUIColor() {
        // An empty or unparseable color yields 0; a parse error is logged instead of thrown.
        if (TextUtils.isEmpty(color)) {
            return 0;
        }
        int colorInt = 0;
        try {
            colorInt = Color.parseColor(color);
        } catch (Exception e) {
            Debug.b(e);
        }
        return colorInt;
    }

    public List<OxygenSuitItemBean> getUserAtmosphere() {
        // null here means the native bean is not loaded yet, not that the list is empty.
        if (mNativeOxygenSuitBean == null) {
            return null;
        }
        return mNativeOxygenSuitBean.getAtmosphere();
    }

    public List<OxygenSuitItemBean> getUserMakeup() {
        if (mNativeOxygenSuitBean == null) {
            return null;
        }
        return mNativeOxygenSuitBean.getMakeup();
    }

    public int getUserSubItemAlpha(String category, AbsSubNodeBean bean) {
        // A null bean falls through to getDefaultSubItemAlpha, which returns -1 for it; with no
        // user edits at all, the defaults answer.
        if (bean == null || (mTypeAlphaMap == null || mTypeAlphaMap.isEmpty())) {
            return getDefaultSubItemAlpha(category, bean);
        }
        return getUserSubItemAlpha(category, bean.getId());
    }

    public int getUserSubItemAlpha(String category, String id) {
        // Order of resolution: user value, then configured default, then -1. With user
        // {"lip":{"5":30}} and defaults {"lip":{"5":60,"6":40}}, ("lip","5") gives 30, ("lip","6")
        // gives 40 and ("eye","1") gives -1.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(id)) {
            return getDefaultSubItemAlpha(category, id);
        }
        if (mTypeAlphaMap == null || mTypeAlphaMap.isEmpty()) {
            return getDefaultSubItemAlpha(category, id);
        }
        Map<String, Integer> map = mTypeAlphaMap.get(category);
        if (map == null) {
            return getDefaultSubItemAlpha(category, id);
        }
        return map.get(id) == null ? getDefaultSubItemAlpha(category, id) : map.get(id);
    }

    public void initUserAtmosphere(List<OxygenSuitItemBean> data) {
        // Initial user selections are dropped if they arrive before the native bean is attached.
        if (mNativeOxygenSuitBean == null) {
            return;
        }
        mNativeOxygenSuitBean.initUserAtmosphere(data);
    }

    public void initUserMakeup(List<OxygenSuitItemBean> data) {
        if (mNativeOxygenSuitBean == null) {
            return;
        }
        mNativeOxygenSuitBean.initUserMakeup(data);
    }

    public boolean isAnythingChange(String key) {
        // A missing map or key reads as unchanged (false).
        if (mIsAnythingChangeMap == null) {
            return false;
        }
        Boolean map = mIsAnythingChangeMap.get(key);
        if (map == null) {
            return false;
        }
        return map.booleanValue();
    }

    @Override
    public boolean isInside() {
        return true;
    }

    @Override
    public boolean isOriginal() {
        return ORIGINAL_ID.equals(id);
    }

    public boolean isRealOriginal() {
        return REAL_ORIGINAL_ID.equals(id);
    }

    public void onCreateDefaultSubItemAlpha(String category, String id, int alpha) {
        // Records a configured default, creating the outer map and the per-category map on first
        // use; a repeated id overwrites its earlier value.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(id)) {
            return;
        }
        if (mDefaultTypeAlphaMap == null) {
            mDefaultTypeAlphaMap = new HashMap<>(16);
        }
        Map<String, Integer> map = mDefaultTypeAlphaMap.get(category);
        if (map == null) {
            map = new HashMap<String, Integer>(2);
        }
        map.put(id, alpha);
        // Putting the inner map back is needed when it was just created, since it is not yet in
        // the outer map.
        mDefaultTypeAlphaMap.put(category, map);
    }

    public void onUserChangeDefocus(OxygenSuitItemBean oxygenSuitBean) {
        mAlbumDefocusBean = oxygenSuitBean;
    }

    public void onUserChangeSubItem(AbsSubNodeBean item) {
        // Dispatch is by runtime type: makeup and atmosphere items are converted with
        // toOxygenSuitItemBean and forwarded, and any other type is ignored.
        if (mNativeOxygenSuitBean == null) {
            return;
        }
        if (item instanceof MakeupSuitItemBean) {
            mNativeOxygenSuitBean.onUserChangeMakeupItem(((MakeupSuitItemBean) item).toOxygenSuitItemBean());
        }
        if (item instanceof AtmosphereSuitItemBean) {
            mNativeOxygenSuitBean.onUserChangeAtmosphereItem(((AtmosphereSuitItemBean) item).toOxygenSuitItemBean());
        }
    }

    public void onUserChangeSubItemAlpha(String category, String id, int alpha) {
        // The value goes to the native bean when attached and always into mTypeAlphaMap, so
        // getUserSubItemAlpha sees it before loading as well.
        if (TextUtils.isEmpty(category) || TextUtils.isEmpty(id)) {
            return;
        }
        if (mNativeOxygenSuitBean != null) {
            mNativeOxygenSuitBean.onUserChangeSubItemAlpha(category, id, alpha);
        }
        if (mTypeAlphaMap == null) {
            mTypeAlphaMap = new HashMap<>(16);
        }
        Map<String, Integer> map = mTypeAlphaMap.get(category);
        if (map == null) {
            map = new HashMap<String, Integer>(2);
        }
        map.put(id, alpha);
        mTypeAlphaMap.put(category, map);
    }

    /**
     * Does nothing; per-group resets go through resetAtmosphereAlpha and resetMakeupAlpha.
     */
    @Override
    public void resetAlpha() {
    }

    public void resetAtmosphereAlpha() {
        // With no native bean this returns before touching mTypeAlphaMap, so user overrides stay
        // in place.
        if (mNativeOxygenSuitBean == null) {
            return;
        }
        if (mTypeAlphaMap != null) {
            // Removing each atmosphere category makes later lookups fall back to the configured
            // defaults.
            for (String key : MakeupTypeHolder.AtmosphereCategory.keys) {
                mTypeAlphaMap.remove(key);
            }
        }
        mNativeOxygenSuitBean.resetAtmosphereAlpha();
    }

    public void resetMakeupAlpha() {
        if (mNativeOxygenSuitBean == null) {
            return;
        }
        if (mTypeAlphaMap != null) {
            // Same as the atmosphere reset, but over the makeup category keys.
            for (String key : MakeupTypeHolder.MakeUpKeys.keys) {
                mTypeAlphaMap.remove(key);
            }
        }
        mNativeOxygenSuitBean.resetMakeupAlpha();
    }

    @Override
    public void setAlpha(int alpha) {
        if (mNativeOxygenSuitBean == null) {
            return;
        }
        mNativeOxygenSuitBean.setAlpha(alpha);
    }

    public void setColor(String color) {
        this.color = color;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置管理某一类型的Items调整情况
     *
     * @param key 类型
     * @param b   true 任何一项有在调整 false 任何一项没有调整过
     */
    public void setIsAnythingChange(String key, boolean b) {
        // The map is created on first use; a later call for the same key overwrites the flag.
        if (mIsAnythingChangeMap == null) {
            mIsAnythingChangeMap = new HashMap<>(16);
        }
        mIsAnythingChangeMap.put(key, b);
    }

    /**
     * 只设置英文名称
     */
    public void setItemName(String itemName) {
        // Previous localized names are discarded, so getItemName afterwards returns itemName
        // whatever the device language.
        lang_data = new ArrayList<>();
        ItemLangBean langBean = new ItemLangBean();
        langBean.setLangKey("en");
        langBean.setName(itemName);
        lang_data.add(langBean);
    }

    public void setMakeUpAlpha(int alpha) {
        if (mNativeOxygenSuitBean == null) {
            return;
        }
        mNativeOxygenSuitBean.setMakeupAlpha(alpha);
    }

    public void setNativeOxygenSuitBean(NativeOxygenSuitBean bean) {
        // Attaching the bean enables every delegating getter, setter and reset above; passing null
        // disables them again.
        mNativeOxygenSuitBean = bean;
    }
}
