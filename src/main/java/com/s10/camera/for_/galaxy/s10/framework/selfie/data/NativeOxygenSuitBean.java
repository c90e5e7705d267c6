/*
 * Makeup suit read from JSON: its id, a suggested alpha, default makeup and atmosphere item lists,
 * and single defocus and filter items. The default lists stay as loaded, and a user copy of each
 * is built lazily on the first read or change. Choosing an item replaces the entry of the same
 * type in the user copy. Alpha changes are applied to the matching item in the user copy. Two
 * suit-level alphas use -1 to mean unset and fall back to the suggested alpha.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.data;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 套装
 *
 */
public class NativeOxygenSuitBean extends BaseBean {

    @SerializedName("ID")
    private String id;

    private int    alpha;

    /**
     * Default makeup items as read from JSON. The user list below starts as a shallow copy of this
     * one, so both lists hold the same item objects.
     */
    private List<OxygenSuitItemBean> makeup     = new ArrayList<>();

    private List<OxygenSuitItemBean> atmosphere = new ArrayList<>();

    private OxygenSuitItemBean       defocus;

    private OxygenSuitItemBean       filter;

    /**
     * -1 means not yet set. getAlpha replaces it with alpha on the first read, so -1 can never be
     * kept as a real value.
     */
    private int mCurrentAlpha = -1;

    private int mMakeupAlpha = -1;

    /** 用户操作后的美妆 */
    private List<OxygenSuitItemBean> mUserMakeup;

    /** 用户操作后的气氛 */
    private List<OxygenSuitItemBean> mUserAtmosphere;

    /** 初始化用户设置的美妆 */
    public void initUserMakeup(List<OxygenSuitItemBean> userMakeup) {
        // Keeps the caller's list itself, not a copy, so later user changes also modify the list
        // that was passed in.
        mUserMakeup = userMakeup;
    }

    /** 初始化用户设置的气氛 */
    public void initUserAtmosphere(List<OxygenSuitItemBean> userAtmosphere) {
        mUserAtmosphere = userAtmosphere;
    }

    /** 用户变化某类别美妆素材 */
    public void onUserChangeMakeupItem(OxygenSuitItemBean newBean) {
        if (newBean == null) {
            return;
        }
        // Creates the user list from the defaults if it does not exist yet, then swaps out the
        // first item of the same type. For example, [Mouth a, EyeBrow b] plus Mouth c gives
        // [EyeBrow b, Mouth c], because the new item is always appended at the end.
        List<OxygenSuitItemBean> userMakeup = getUserMakeup(false);
        OxygenSuitItemBean oldItemBean = null;
        for (OxygenSuitItemBean itemBean : userMakeup) {
            if (TextUtils.equals(newBean.getType(), itemBean.getType())) {
                oldItemBean = itemBean;
                break;
            }
        }
        if (oldItemBean != null) {
            userMakeup.remove(oldItemBean);
        }
        userMakeup.add(newBean);
    }

    public void onUserChangeAtmosphereItem(OxygenSuitItemBean bean) {
        if (bean == null) {
            return;
        }
        List<OxygenSuitItemBean> userAtmosphere = getUserAtmosphere(false);
        OxygenSuitItemBean oldItemBean = null;
        for (OxygenSuitItemBean itemBean : userAtmosphere) {
            if (TextUtils.equals(bean.getType(), itemBean.getType())) {
                oldItemBean = itemBean;
                break;
            }
        }
        if (oldItemBean != null) {
            userAtmosphere.remove(oldItemBean);
        }
        // If no item matches the type, the list simply grows by one entry.
        userAtmosphere.add(bean);
    }

    /** 用户变化了某素材的透明度，先在美妆中查找，找不到再在气氛中查找 */
    public void onUserChangeSubItemAlpha(String type, String id, int alpha) {
        boolean isMakeup = false;
        List<OxygenSuitItemBean> userMakeupBeans = getUserMakeup(false);
        for (OxygenSuitItemBean bean : userMakeupBeans) {
            // An item matches only when both type and id are equal. If neither list has a match,
            // nothing changes, but both user lists may still have been created as a side effect.
            if (TextUtils.equals(type, bean.getType()) && TextUtils.equals(id, bean.getId())) {
                // Items copied from the defaults are shared objects, so this also changes the
                // alpha of the matching default item.
                bean.setAlpha(alpha);
                isMakeup = true;
                break;
            }
        }
        if (!isMakeup) {
            List<OxygenSuitItemBean> userAtmosBeans = getUserAtmosphere(false);
            for (OxygenSuitItemBean bean : userAtmosBeans) {
                if (TextUtils.equals(type, bean.getType()) && TextUtils.equals(id, bean.getId())) {
                    bean.setAlpha(alpha);
                    break;
                }
            }
        }
    }


    @NonNull
    private List<OxygenSuitItemBean> getUserMakeup(boolean forceNew) {
        // forceNew throws away all user replacements and rebuilds the list as a fresh shallow copy
        // of the defaults. A null default list gives an empty list.
        if (forceNew || mUserMakeup == null) {
            mUserMakeup = new ArrayList<>();
            if (makeup != null) {
                mUserMakeup.addAll(makeup);
            }
        }
        return mUserMakeup;
    }

    @NonNull
    private List<OxygenSuitItemBean> getUserAtmosphere(boolean forceNew) {
        if (forceNew || mUserAtmosphere == null) {
            mUserAtmosphere = new ArrayList<>();
            if (atmosphere != null) {
                mUserAtmosphere.addAll(atmosphere);
            }
        }
        return mUserAtmosphere;
    }


    public List<OxygenSuitItemBean> getMakeup() {
        return getUserMakeup(false);
    }

    /**
     * Returns the raw default list, which can be null. getMakeup never returns null.
     */
    public List<OxygenSuitItemBean> getDefaultMakeup() {
        return makeup;
    }

    public List<OxygenSuitItemBean> getAtmosphere() {
        return getUserAtmosphere(false);
    }

    public OxygenSuitItemBean getDefocus() {
        return defocus;
    }

    public OxygenSuitItemBean getFilter() {
        return filter;
    }

    public String getId() {
        return id;
    }

    public void setFilter(OxygenSuitItemBean filter) {
        this.filter = filter;
    }

    public void resetAlpha() {
        mCurrentAlpha = alpha;
    }

    public int getAlpha() {
        if (-1 == mCurrentAlpha) {
            resetAlpha();
        }
        return mCurrentAlpha;
    }

    public void setAlpha(int alpha) {
        mCurrentAlpha = alpha;
    }

    /**
     * 重设美妆透明度
     */
    public void resetMakeUpAlpha() {
        // Resets the suit-level makeup alpha. The method differs from resetMakeupAlpha below only
        // by the capital U, and that one resets the alpha of each item instead.
        mMakeupAlpha = alpha;
    }

    public int getMakeupAlpha() {
        if (-1 == mMakeupAlpha) {
            resetMakeUpAlpha();
        }
        return mMakeupAlpha;
    }

    public void setMakeupAlpha(int alpha) {
        mMakeupAlpha = alpha;
    }

    /**
     * 重设所有美妆透明度
     */
    public void resetMakeupAlpha() {
        if (makeup == null) {
            return;
        }
        // First sets each default item back to its own default alpha, then rebuilds the user list
        // from the defaults. Any items the user swapped in are dropped. If makeup is null the
        // method returns early and the user list is left untouched.
        for (OxygenSuitItemBean bean : makeup) {
            bean.resetAlpha();
        }
        mUserMakeup = getUserMakeup(true);
    }

    /**
     * 重设所有气氛透明度
     */
    public void resetAtmosphereAlpha() {
        if (atmosphere == null) {
            return;
        }
        // Works the same way as resetMakeupAlpha, but on the atmosphere lists.
        for (OxygenSuitItemBean bean : atmosphere) {
            bean.resetAlpha();
        }
        mUserAtmosphere = getUserAtmosphere(true);
    }

    /**
     * 建议透明度
     */
    public int getSuggestAlpha() {
        // The alpha read from JSON. resetAlpha and resetMakeUpAlpha both return to this value.
        return alpha;
    }

}
