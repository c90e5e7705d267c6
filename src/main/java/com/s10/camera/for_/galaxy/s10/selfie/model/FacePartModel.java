/*
 * Builds and holds the face-shaping menu as a two-level list of packages and sub items, which
 * loadDataSource reads from JSON assets and the AbsFolderModel base keeps. Each top-level JSON
 * entry becomes its own package holding only itself. The slim-face type is the exception and
 * becomes a folder over a separate slim-face list, and three more slim-face lists are parsed into
 * fields that callers fetch. The boolean given at construction picks the mode: selfie mode applies
 * saved alphas and the saved slim-face type at load and writes alphas back in storeAlpha and
 * destroy, while album mode uses defaults. Per-type enable flags and a change flag are kept
 * alongside for callers to query.
 */
package com.s10.camera.for_.galaxy.s10.selfie.model;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.config2.CameraSupportChecker;
import com.s10.camera.for_.galaxy.s10.common.utils.CountryLocator;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AssetPathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.GsonProvider;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsFolderModel;
import com.s10.camera.for_.galaxy.s10.selfie.util.FacePartPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Description: 美形数据模型层
 */
public class FacePartModel extends AbsFolderModel<FacePartPackageBean, FacePartSubItemBean> {
    /**
     * Main list of face-part entries; the _TW variant replaces it when CountryLocator.isTaiwan()
     * is true, and the slim-face data file supplies the sub items of the slim-face folder.
     */
    private static final String FACE_PART_DATA_JSON_PATH = "selfie/face_shape/face_part_data.json";
    private static final String FACE_PART_DATA_JSON_PATH_TW = "selfie/face_shape/face_part_data_tw.json";
    private static final String FACE_PART_SLIM_FACE_DATA_JSON_PATH = "selfie/face_shape/face_part_slim_face_data.json";

    /**
     * Extra slim-face lists, parsed into mSlimFaceAR, mSlimFaceAlei and mSlimFaceNew and handed
     * out only through getters; they are never added to the data source.
     */
    private static final String FACE_PART_SLIM_FACE_AR_JSON_PATH = "selfie/face_shape/face_part_slim_face_ar.json";
    private static final String FACE_PART_SLIM_FACE_ALEI_JSON_PATH = "selfie/face_shape/face_part_slim_face_alei.json";
    private static final String FACE_PART_SLIM_FACE_NEW_JSON_PATH = "selfie/face_shape/face_part_slim_face_new.json";

    /**
     * Only read and written through its getter and setter here; nulled on destroy.
     */
    private FacePartSubItemBean mSelectFacePartSubItemBean;

    /**
     * 每个tab的开关
     */
    @SuppressLint("UseSparseArrays")
    private HashMap<Integer, Boolean> mEnableMap = new HashMap<>(32);
    /**
     * 是否是从美颜中进来的
     */
    private boolean mIsFromSelfie;

    /**
     * 瘦脸模板的二级列表
     */
    private FacePartPackageBean mSlimFacePackageBean;

    /**
     * True when loaded state differs from defaults. A restored alpha that differs from the JSON
     * value sets it, and so does a saved slim-face type other than the default. Album loads force
     * it to false, and callers may also set it.
     */
    private boolean mIsAnythingChange;

    /**
     * Null until loadDataSource runs and again after destroy; if a parse throws, the assignment is
     * skipped and the field keeps its previous value.
     */
    private List<FacePartSubItemBean> mSlimFaceAR;
    private List<FacePartSubItemBean> mSlimFaceAlei;
    private List<FacePartSubItemBean> mSlimFaceNew;

    /**
     * Package-private; FacePartModelProxy builds one instance with true and one with false.
     */
    FacePartModel(boolean isFromSelfie) {
        this.mIsFromSelfie = isFromSelfie;
    }

    /**
     * 初始化Alpha
     */
    private void initAlpha(List<FacePartPackageBean> faceParts) {
        if (faceParts == null) {
            return;
        }

        // Album mode starts with no change recorded and applies no saved alphas.
        if (!mIsFromSelfie) {
            //设置相册的是否改变为false
            setIsAnythingChange(false);
        } else {
            for (FacePartPackageBean facePart : faceParts) {
                if (facePart.subNodes == null) {
                    continue;
                }

                for (FoldListView.SubNode boBean : facePart.subNodes) {
                    if (!(boBean instanceof FacePartSubItemBean)) {
                        continue;
                    }

                    FacePartSubItemBean subItemBean = (FacePartSubItemBean) boBean;
                    int alpha = FacePartPrefs.getFacePartAlpha(subItemBean);
                    // Integer.MIN_VALUE from the prefs is skipped. Only a stored value that
                    // differs from the JSON alpha is applied and marks a change: JSON 50 with
                    // stored 70 sets alpha 70, while stored 50 changes nothing.
                    if (alpha != Integer.MIN_VALUE && alpha != subItemBean.getAlpha()) {
                        setIsAnythingChange(true);
                        subItemBean.setAlpha(alpha);
                    }
                }
            }
        }
    }

    @Override
    public void destroy() {
        // Alphas are persisted (selfie mode only) before the base teardown and before the fields
        // are nulled; the enable flags are cleared last, so a reload starts with every tab
        // disabled.
        storeAlpha();
        super.destroy();
        mSlimFacePackageBean = null;
        mSelectFacePartSubItemBean = null;
        mSlimFaceAR = null;
        mSlimFaceAlei = null;
        mSlimFaceNew = null;
        resetItemEnable();
    }

    public List<FacePartSubItemBean> getARSlimFace() {
        return mSlimFaceAR;
    }

    public List<FacePartSubItemBean> getAleiSlimFace() {
        return mSlimFaceAlei;
    }

    public List<FacePartSubItemBean> getNewSlimFace() {
        return mSlimFaceNew;
    }

    public FacePartSubItemBean getSelectFacePartSubItemBean() {
        return mSelectFacePartSubItemBean;
    }

    public FacePartPackageBean getSlimFacePackageBean() {
        return mSlimFacePackageBean;
    }

    public boolean isAnythingChange() {
        return mIsAnythingChange;
    }

    /**
     * A null bean, or a type never passed to setBeanEnable since the last reset, counts as
     * disabled.
     */
    public boolean isBeanEnable(FacePartPackageBean bean) {
        if (bean == null) {
            return false;
        }
        Boolean isEnable = mEnableMap.get(bean.getType());
        return isEnable == null ? false : isEnable;
    }

    /**
     * True when at least one enabled tab has a selected sub item with nonzero alpha. For example,
     * enabled tabs with selected alphas 0 and 40 give true, while all zeros give false. Always
     * false while the base reports data not ready.
     */
    public boolean isCleanEnable() {
        if (!isDataReady()) {
            return false;
        }

        //清除按钮是否可点
        for (FacePartPackageBean bean : mDataSource) {
            if (mEnableMap.get(bean.getType()) != null && mEnableMap.get(bean.getType())) {
                //如果tab可点击, 再为判断一级列表的alpha是否不等于0
                if (bean.getSelectSubItemBean() != null && bean.getSelectSubItemBean().getAlpha() != 0) {
                    return true;
                }
            }
        }

        return false;
    }

    //读取根列表的数据
    @Override
    protected ArrayList<FacePartPackageBean> loadDataSource() {
        // An empty asset, a failed parse or an empty list returns null; the slim-face assets are
        // only read once this main list has parsed.
        String jsonAssetStr = AssetPathUtil.readAsset(CountryLocator.isTaiwan() ? FACE_PART_DATA_JSON_PATH_TW : FACE_PART_DATA_JSON_PATH);
        if (TextUtils.isEmpty(jsonAssetStr)) {
            return null;
        } else {
            ArrayList<FacePartSubItemBean> jsonResult = null;
            try {
                jsonResult = GsonProvider.getInstance().getGson()
                                         .fromJson(jsonAssetStr,
                                                 new TypeToken<List<FacePartSubItemBean>>() {
                                                 }.getType());
            } catch (Exception e) {
                Debug.c(e);
            }

            if (jsonResult == null || jsonResult.isEmpty()) {
                return null;
            } else {
                // A missing or unparsable slim-face file leaves slimFaceFaith null, which sends
                // the slim-face entry down the ordinary one-item path below.
                String jsonAssetStr2 = AssetPathUtil.readAsset(FACE_PART_SLIM_FACE_DATA_JSON_PATH);
                ArrayList<FacePartSubItemBean> slimFaceFaith = null;
                try {
                    slimFaceFaith = GsonProvider.getInstance().getGson()
                            .fromJson(jsonAssetStr2,
                                    new TypeToken<List<FacePartSubItemBean>>() {
                                    }.getType());
                } catch (Exception e) {
                    Debug.c(e);
                }

                jsonAssetStr = AssetPathUtil.readAsset(FACE_PART_SLIM_FACE_AR_JSON_PATH);
                try {
                    mSlimFaceAR = GsonProvider.getInstance().getGson()
                            .fromJson(jsonAssetStr,
                                    new TypeToken<List<FacePartSubItemBean>>() {
                                    }.getType());
                } catch (Exception e) {
                    Debug.c(e);
                }

                jsonAssetStr = AssetPathUtil.readAsset(FACE_PART_SLIM_FACE_ALEI_JSON_PATH);
                try {
                    mSlimFaceAlei = GsonProvider.getInstance().getGson()
                            .fromJson(jsonAssetStr,
                                    new TypeToken<List<FacePartSubItemBean>>() {
                                    }.getType());
                } catch (Exception e) {
                    Debug.c(e);
                }

                jsonAssetStr = AssetPathUtil.readAsset(FACE_PART_SLIM_FACE_NEW_JSON_PATH);
                try {
                    mSlimFaceNew = GsonProvider.getInstance().getGson()
                            .fromJson(jsonAssetStr,
                                    new TypeToken<List<FacePartSubItemBean>>() {
                                    }.getType());
                } catch (Exception e) {
                    Debug.c(e);
                }

                ArrayList<FacePartPackageBean> result = new ArrayList<>();
                for (FacePartSubItemBean subItemBean : jsonResult) {

                    // Entries whose int type equals 17 are dropped whenever
                    // CameraSupportChecker.isSupported() returns true.
                    int vensuscamerainstallFaceShap = 17;
                    if (subItemBean.getIntType() == vensuscamerainstallFaceShap && CameraSupportChecker.isSupported()) {
                        continue;
                    }

                    FacePartPackageBean facePartPackageBean;
                    ArrayList<FacePartSubItemBean> folderBean;

                    //瘦脸单独处理一下,其他的按照正常的来
                    int slimFaceType = 2;
                    // Type 2 with a non-empty slim-face list becomes a visible, closed folder
                    // whose sub nodes are that list. This package is also kept in
                    // mSlimFacePackageBean for resetSlimFaceSelect.
                    if (slimFaceType == subItemBean.getIntType() && slimFaceFaith != null && !slimFaceFaith.isEmpty()) {
                        facePartPackageBean = new FacePartPackageBean();
                        facePartPackageBean.isVisible = true;
                        facePartPackageBean.isOpen = false;
                        facePartPackageBean.setType(subItemBean.getIntType());
                        facePartPackageBean.subNodes = slimFaceFaith;

                        if (mIsFromSelfie) {
                            for (FacePartSubItemBean slimFaceBean : slimFaceFaith) {
                                // Selects the template whose type matches the saved slim-face
                                // type. The loop does not break, so if several match, the last one
                                // stays selected; if none matches, no selection is set.
                                int selectedType = FacePartPrefs.getSlimFaceType();
                                if (slimFaceBean.getIntType() == selectedType) {
                                    facePartPackageBean.setSelectSubItemBean(slimFaceBean);

                                    //选中的不是默认瘦脸模板时标记为已改变
                                    if (selectedType != FacePartPrefs.getDefaultSlimFaceType()) {
                                        setIsAnythingChange(true);
                                    }
                                }
                            }
                        } else {
                            //相册模式下选中默认的瘦脸模板
                            for (FacePartSubItemBean slimFaceBean : slimFaceFaith) {
                                // Album mode ignores the saved type and selects the default
                                // slim-face template.
                                int defaultSlimFaceType = FacePartPrefs.getDefaultSlimFaceType();
                                if (slimFaceBean.getIntType() == defaultSlimFaceType) {
                                    facePartPackageBean.setSelectSubItemBean(slimFaceBean);
                                }
                            }
                        }

                        mSlimFacePackageBean = facePartPackageBean;
                    } else {
                        // Every other entry becomes a package of one sub item, itself, which is
                        // also its selection.
                        facePartPackageBean = new FacePartPackageBean();
                        facePartPackageBean.setType(subItemBean.getIntType());
                        folderBean = new ArrayList<>();
                        folderBean.add(subItemBean);
                        facePartPackageBean.setSelectSubItemBean(subItemBean);
                        facePartPackageBean.subNodes = folderBean;
                    }

                    result.add(facePartPackageBean);
                }

                // Runs after the slim-face step may already have set the change flag; selfie mode
                // can only add to it, and album mode resets it to false.
                initAlpha(result);
                return result;
            }
        }
    }

    public void resetItemEnable() {
        mEnableMap.clear();
    }

    /**
     * Reselects the default slim-face template and returns the selection held before the reset
     * (possibly null), so the caller can tell what was replaced. Returns null when no slim-face
     * folder was built.
     */
    public FacePartSubItemBean resetSlimFaceSelect() {
        if (mSlimFacePackageBean != null && mSlimFacePackageBean.subNodes != null) {
            FacePartSubItemBean currentSubItemBean = mSlimFacePackageBean.getSelectSubItemBean();
            for (FoldListView.SubNode node : mSlimFacePackageBean.subNodes) {
                if (!(node instanceof FacePartSubItemBean)) {
                    continue;
                }

                FacePartSubItemBean bean = (FacePartSubItemBean) node;
                if (FacePartPrefs.getDefaultSlimFaceType() == bean.getIntType()) {
                    mSlimFacePackageBean.setSelectSubItemBean(bean);
                    // Written to prefs in selfie mode only.
                    if (mIsFromSelfie) {
                        FacePartPrefs.setSlimFaceType(FacePartPrefs.getDefaultSlimFaceType());
                    }
                    break;
                }
            }

            return currentSubItemBean;
        }

        return null;
    }

    /**
     * Only ever stores true; flags are cleared only all together by resetItemEnable.
     */
    public void setBeanEnable(FacePartPackageBean bean) {
        if (bean == null) {
            return;
        }
        mEnableMap.put(bean.getType(), true);
    }

    public void setIsAnythingChange(boolean isAnythingChange) {
        mIsAnythingChange = isAnythingChange;
    }

    public void setSelectFacePartSubItemBean(FacePartSubItemBean bean) {
        mSelectFacePartSubItemBean = bean;
    }

    /**
     * 美颜模式下保存每一项的alpha
     */
    public void storeAlpha() {
        // Album mode never writes alphas here, so album edits do not alter the values that selfie
        // loads restore.
        if (!mIsFromSelfie) {
            return;
        }

        List dataSource = getDataSource();
        if (dataSource == null) {
            return;
        }

        // Saves the alpha of every FacePartSubItemBean in every package, including every slim-face
        // template, not only the selected ones.
        for (FacePartPackageBean bean : (List<FacePartPackageBean>) dataSource) {
            if (bean.subNodes == null) {
                continue;
            }
            for (FoldListView.SubNode subItemBean : bean.subNodes) {
                if (!(subItemBean instanceof FacePartSubItemBean)) {
                    continue;
                }

                FacePartPrefs.saveFacePartAlpha((FacePartSubItemBean) subItemBean);
            }
        }
    }
}
