/*
 * Builds the list of oxygen suits from a bundled JSON asset, attaches to each suit its own config
 * parsed from a second asset, and seeds that suit's default sub-item alphas from it. Values saved
 * through OxygenSuitSpManager are then laid over the defaults, and mFromSelfie is passed to every
 * such call to tell the selfie and album variants apart. Only the selfie variant restores saved
 * alphas and user makeup lists. The per-item edit methods forward to whichever suit the base model
 * has selected. destroy writes suit alphas, the slider mode and the user makeup and atmosphere
 * lists before the base-class teardown runs.
 */
package com.s10.camera.for_.galaxy.s10.selfie.model;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AssetPathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.GsonProvider;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.NativeOxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsOxygenModel;
import com.s10.camera.for_.galaxy.s10.selfie.util.OxygenSuitSpManager;

import java.util.List;

public class OxygenSuitModel extends AbsOxygenModel<OxygenSuitBean> {

    /**
     * Asset holding the suit list; each entry names a further asset through getConfigJson.
     */
    private static final String OXYGEN_SUIT_JSON_PATH = "selfie/oxygen_suit/oxygen_suits.json";

    /**
     * Only stored and returned here; no other method of this model reads it.
     */
    private OxygenSuitBean mRecordBean;

    /**
     * Starts true (global slider) and is replaced by the saved mode at the end of loadDataSource.
     */
    private boolean isOverAllType = true;

    /**
     * Chooses the selfie or album variant for every OxygenSuitSpManager read and write, and
     * enables the selfie-only restore steps.
     */
    private boolean mFromSelfie;

    OxygenSuitModel(boolean fromSelfie) {
        mFromSelfie = fromSelfie;
    }

    /**
     * Returns null when the asset is missing or empty. It also returns null when parsing fails,
     * because the list stays null, the loop and initAlpha are skipped, and only the slider mode is
     * still read.
     */
    @Override
    protected List<OxygenSuitBean> loadDataSource() {
        String oxygen = AssetPathUtil.readString(OXYGEN_SUIT_JSON_PATH);
        if (TextUtils.isEmpty(oxygen)) {
            return null;
        }

        List<OxygenSuitBean> oxygenSuitBeanList = null;
        try {
            oxygenSuitBeanList = GsonProvider.getInstance().getGson().fromJson(oxygen, new com.google.gson.reflect.TypeToken<List<OxygenSuitBean>>() {
            }.getType());
        } catch (Exception e) {
            Debug.c(e);
        }
        // The saved selected id is read once and compared with every suit in the loop below.
        String id = OxygenSuitSpManager.getSuitId(mFromSelfie);
        if (oxygenSuitBeanList != null && !oxygenSuitBeanList.isEmpty()) {
            for (OxygenSuitBean oxygenSuitBean : oxygenSuitBeanList) {
                // Every match calls setSelectBean, so with duplicate ids the last match ends up
                // selected; no match leaves the current selection as it was.
                if (TextUtils.equals(id, oxygenSuitBean.getId())) {
                    setSelectBean(oxygenSuitBean);
                }
                String nativePath = oxygenSuitBean.getConfigJson();
                String nativeOxygenSuitJson = AssetPathUtil.readString(nativePath);
                NativeOxygenSuitBean nativeOxygenSuitBean = null;
                // A missing or unparsable config leaves null, which is still stored on the suit,
                // and that suit then gets no default sub-item alphas.
                try {
                    nativeOxygenSuitBean = GsonProvider.getInstance().getGson().fromJson(nativeOxygenSuitJson, NativeOxygenSuitBean.class);
                } catch (Exception e) {
                    Debug.c(e);
                }
                oxygenSuitBean.setNativeOxygenSuitBean(nativeOxygenSuitBean);
                if (nativeOxygenSuitBean != null) {
                    // Defaults come from the asset values, atmosphere items first and then makeup
                    // items, keyed by each item's type and id.
                    List<OxygenSuitItemBean> atmosphere = nativeOxygenSuitBean.getAtmosphere();
                    if (atmosphere != null) {
                        for (OxygenSuitItemBean oxygenSuitItemBean : atmosphere) {
                            oxygenSuitBean.onCreateDefaultSubItemAlpha(oxygenSuitItemBean.getType(), oxygenSuitItemBean.getId(), oxygenSuitItemBean.getAlpha());
                        }
                    }
                    List<OxygenSuitItemBean> makeup = nativeOxygenSuitBean.getMakeup();
                    if (makeup != null) {
                        for (OxygenSuitItemBean oxygenSuitItemBean : makeup) {
                            oxygenSuitBean.onCreateDefaultSubItemAlpha(oxygenSuitItemBean.getType(), oxygenSuitItemBean.getId(), oxygenSuitItemBean.getAlpha());
                        }
                    }
                    // Only suit "0" in the selfie variant gets saved user edits back: each saved
                    // alpha is applied as a user change before the whole saved list is installed
                    // on the suit.
                    if (mFromSelfie && "0".equals(oxygenSuitBean.getId())) {
                        List<OxygenSuitItemBean> makeUpItemList = OxygenSuitSpManager.loadMakeupData(oxygenSuitBean.getId(), mFromSelfie);
                        if (makeUpItemList != null) {
                            for (OxygenSuitItemBean oxygenSuitItemBean : makeUpItemList) {
                                oxygenSuitBean.onUserChangeSubItemAlpha(oxygenSuitItemBean.getType(), oxygenSuitItemBean.getId(), oxygenSuitItemBean.getAlpha());
                            }
                            oxygenSuitBean.initUserMakeup(makeUpItemList);
                        }

                        List<OxygenSuitItemBean> atmosUpItemList = OxygenSuitSpManager.loadAtmosphereData(oxygenSuitBean.getId(), mFromSelfie);
                        if (atmosUpItemList != null) {
                            for (OxygenSuitItemBean oxygenSuitItemBean : atmosUpItemList) {
                                oxygenSuitBean.onUserChangeSubItemAlpha(oxygenSuitItemBean.getType(), oxygenSuitItemBean.getId(), oxygenSuitItemBean.getAlpha());
                            }
                            oxygenSuitBean.initUserAtmosphere(atmosUpItemList);
                        }
                    }
                }
            }
        }
        // Runs after every suit has its config, so saved overall alphas override what the JSON
        // set.
        initAlpha(oxygenSuitBeanList);
        // Read even when the list failed to load, so the slider mode always reflects what was
        // saved.
        isOverAllType = OxygenSuitSpManager.getSeekBarType(mFromSelfie);
        return oxygenSuitBeanList;
    }

    /**
     * Integer.MIN_VALUE from the store means nothing was saved, and the JSON value is kept. The
     * makeup alpha falls back to the overall alpha: saved alpha 70 with no makeup alpha sets both
     * to 70, while saved 70 and makeup 40 set 70 and 40. The album variant returns at once and
     * keeps the JSON values.
     */
    private void initAlpha(List<OxygenSuitBean> beanList) {
        if (beanList == null) {
            return;
        }

        if (!mFromSelfie) {
            return;
        }

        for (OxygenSuitBean oxygenSuitBean : beanList) {
            int alpha = OxygenSuitSpManager.getAlpha(oxygenSuitBean, mFromSelfie);
            if (alpha != Integer.MIN_VALUE) {
                oxygenSuitBean.setAlpha(alpha);
            }
            int makeup_alpha = OxygenSuitSpManager.getMakeUpAlpha(oxygenSuitBean, mFromSelfie);
            if (makeup_alpha != Integer.MIN_VALUE) {
                oxygenSuitBean.setMakeUpAlpha(makeup_alpha);
            } else if (alpha != Integer.MIN_VALUE) {
                oxygenSuitBean.setMakeUpAlpha(alpha);
            }

        }
    }

    /**
     * This and the edit methods below act on the selected suit only; with nothing selected they do
     * nothing, and isAnythingChange reports false.
     */
    public void onUserChangeDefocus(OxygenSuitItemBean bean) {
        OxygenSuitBean oxygenSuitBean = getSelectBean();
        if (oxygenSuitBean == null) {
            return;
        }
        oxygenSuitBean.onUserChangeDefocus(bean);
    }

    public void onUserChangeSubItemAlpha(String type, String id, int alpha) {
        OxygenSuitBean oxygenSuitBean = getSelectBean();
        if (oxygenSuitBean == null) {
            return;
        }
        oxygenSuitBean.onUserChangeSubItemAlpha(type, id, alpha);
    }

    public void onUserChangeSubItem(AbsSubNodeBean absSubNodeBean) {
        OxygenSuitBean oxygenSuitBean = getSelectBean();
        if (oxygenSuitBean == null) {
            return;
        }
        oxygenSuitBean.onUserChangeSubItem(absSubNodeBean);
    }

    public void setIsAnythingChange(String oxygenId, boolean change) {
        OxygenSuitBean oxygenSuitBean = getSelectBean();
        if (oxygenSuitBean == null) {
            return;
        }
        oxygenSuitBean.setIsAnythingChange(oxygenId, change);
    }

    public boolean isAnythingChange(String oxygenId) {
        OxygenSuitBean oxygenSuitBean = getSelectBean();
        if (oxygenSuitBean == null) {
            return false;
        }
        return oxygenSuitBean.isAnythingChange(oxygenId);
    }

    public void clearAlbumEditDefocusBean() {
        OxygenSuitBean oxygenSuitBean = getSelectBean();
        if (oxygenSuitBean == null) {
            return;
        }
        oxygenSuitBean.clearAlbumEditDefocusBean();
    }

    /**
     * @return 当前数据类型{true：全局类型 false：分类型}
     */
    public boolean getIsOverAllType() {
        return isOverAllType;
    }

    /**
     * 设置当前数据类型
     *
     * @param isOverAllType {true：全局类型 false：分类型}
     */
    public void setIsOverAllType(boolean isOverAllType) {
        this.isOverAllType = isOverAllType;
    }

    /**
     * 存储美妆系列滑杆的值
     */
    public void storeMakeupAndAtmosphere() {
        // For each suit with a user list, every item takes its current user alpha when that alpha
        // is not negative. For example, 55 replaces the item's alpha, while -1 leaves its previous
        // value. The list is then saved under the suit id. Suits without user lists are skipped.
        List<OxygenSuitBean> dataSource = getDataSource();
        if (dataSource == null || dataSource.isEmpty()) {
            return;
        }
        for (OxygenSuitBean oxygenSuitBean : dataSource) {
            List<OxygenSuitItemBean> userMakeup = oxygenSuitBean.getUserMakeup();
            if (userMakeup != null) {
                for (OxygenSuitItemBean makeupItemBean : userMakeup) {
                    int alpha = oxygenSuitBean.getUserSubItemAlpha(makeupItemBean.getType(), makeupItemBean.getId());
                    if (alpha >= 0) {
                        makeupItemBean.setAlpha(alpha);
                    }
                }
                OxygenSuitSpManager.saveMakeupData(oxygenSuitBean.getId(), userMakeup, mFromSelfie);
            }
            List<OxygenSuitItemBean> userAtmosphere = oxygenSuitBean.getUserAtmosphere();
            if (userAtmosphere != null) {
                for (OxygenSuitItemBean atmosUpItemBean : userAtmosphere) {
                    int alpha = oxygenSuitBean.getUserSubItemAlpha(atmosUpItemBean.getType(), atmosUpItemBean.getId());
                    if (alpha >= 0) {
                        atmosUpItemBean.setAlpha(alpha);
                    }
                }
                OxygenSuitSpManager.saveAtmosphereData(oxygenSuitBean.getId(), userAtmosphere, mFromSelfie);
            }
        }
    }

    public OxygenSuitBean getRecordBean() {
        return mRecordBean;
    }

    public void setRecordBean(OxygenSuitBean oxygenSuitBean) {
        mRecordBean = oxygenSuitBean;
    }

    /**
     * Only later loads and saves use the new value; values already loaded are not read again.
     */
    public void setFromSelfie(boolean fromSelfie) {
        mFromSelfie = fromSelfie;
    }

    @Override
    public void destroy() {
        storeAlpha();
        //store makeup and atmosphere alpha
        storeMakeupAndAtmosphere();
        super.destroy();
    }

    /**
     * Alpha and makeup alpha are saved per suit. The slider mode is written once per suit with the
     * same value, so with an empty or null list it is not written at all.
     */
    public void storeAlpha() {
        List<OxygenSuitBean> dataSource = getDataSource();
        if (dataSource == null) {
            return;
        }
        for (OxygenSuitBean bean : dataSource) {
            OxygenSuitSpManager.saveAlpha(bean, mFromSelfie);
            OxygenSuitSpManager.saveMakeUpAlpha(bean, mFromSelfie);
            OxygenSuitSpManager.saveSeekBarType(isOverAllType, mFromSelfie);
        }
    }


    /**
     * Ignored until the data is ready or when the id is empty; the first suit with that id becomes
     * selected, and no match keeps the current selection.
     */
    public void setSelectOxygen(String id) {
        if (!isDataReady() || TextUtils.isEmpty(id)) {
            return;
        }
        List<OxygenSuitBean> dataSource = getDataSource();
        for (OxygenSuitBean bean : dataSource) {
            if (id.equals(bean.getId())) {
                setSelectBean(bean);
                return;
            }
        }
    }
}
