/*
 * Singleton model that loads makeup categories and their sub items from JSON assets and marks
 * which sub item each category has selected. Selection and the change flag come from the selfie
 * suit currently chosen in OxygenSuitModelProxy: a category picks the sub item whose id the suit's
 * user makeup gives for it, or an original item if none is given. onUserChangeOxygenSuit reapplies
 * alphas and selections from a newly chosen suit to the already loaded list. destroy clears the
 * singleton, so the next getInstance builds a fresh, unloaded model.
 */
package com.s10.camera.for_.galaxy.s10.selfie.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.s10.camera.for_.galaxy.s10.bean.MakeupSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AssetPathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.GsonProvider;
import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.MakeupPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsFolderModel;

import java.util.ArrayList;
import java.util.List;

public class MakeupModel extends AbsFolderModel<MakeupPackageBean, MakeupSuitItemBean> {

    private static final String MAKEUP_TYPE_JSON_PATH = "selfie/makeup/makeup_type_data.json";

    /**
     * Volatile for the double-checked lock in getInstance; destroy sets it back to null.
     */
    private static volatile MakeupModel sSelf = null;

    private MakeupModel() {
    }

    public static MakeupModel getInstance() {
        if (sSelf == null) {
            synchronized (MakeupModel.class) {
                if (sSelf == null) {
                    sSelf = new MakeupModel();
                }
            }
        }
        return sSelf;
    }

    @Override
    public void destroy() {
        super.destroy();
        sSelf = null;
    }

    @Override
    protected ArrayList<MakeupPackageBean> loadDataSource() {
        // A missing asset, a failed parse or an empty category list returns null.
        String jsonStr = AssetPathUtil.readAsset(MAKEUP_TYPE_JSON_PATH);

        if (TextUtils.isEmpty(jsonStr)) {
            return null;
        }

        ArrayList<MakeupPackageBean> result = null;

        try {
            result = GsonProvider.getInstance().getGson()
                                 .fromJson(jsonStr,
                                         new TypeToken<List<MakeupPackageBean>>() {
                                         }.getType());
        } catch (Exception e) {
            Debug.c(e);
        }

        if (result == null || result.isEmpty()) {
            return null;
        }

        for (MakeupPackageBean makeupDefaultBean : result) {
            // Each category's items are read from a folder named by its id. A category whose item
            // file is missing, unparsable or empty stays in the result but gets no sub nodes or
            // selection here.
            jsonStr = AssetPathUtil.readAsset(
                    String.format("selfie/makeup/suitItem/%s/item_data.json",
                            makeupDefaultBean.getId()));

            ArrayList<MakeupSuitItemBean> makeupBeans = null;
            try {
                makeupBeans = GsonProvider.getInstance().getGson()
                                          .fromJson(jsonStr,
                                                  new TypeToken<List<MakeupSuitItemBean>>() {
                                                  }.getType());
            } catch (Exception e) {
                Debug.c(e);
            }

            if (makeupBeans == null || makeupBeans.isEmpty()) {
                continue;
            }

            makeupDefaultBean.subNodes = makeupBeans;

            // The selected selfie suit is looked up again for each category.
            OxygenSuitBean bean = OxygenSuitModelProxy.getInstance().getSelectBean(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);

            String selectId = null;

            List<OxygenSuitItemBean> userMakeupList = bean == null ? null
                    : bean.getNativeOxygenSuitBean() == null ? null
                    : bean.getNativeOxygenSuitBean().getMakeup();
            List<OxygenSuitItemBean> suggestMakeupList = bean == null ? null
                    : bean.getNativeOxygenSuitBean() == null ? null
                    : bean.getNativeOxygenSuitBean().getDefaultMakeup();


            //判断用户是否修改过
            if (userMakeupList != null && suggestMakeupList != null) {
                // For each key, the first user item and the first suggested item of that type are
                // compared, and a key missing from either list is skipped. A different id, or a
                // user item whose alpha differs from its own default alpha, marks MAKEUP as
                // changed. This check repeats for every category that has items.
                String[] keys = MakeupTypeHolder.MakeUpKeys.KEYS;

                int len = keys.length;
                for (int i = 0; i < len; i++) {
                    OxygenSuitItemBean userItemBean = null;

                    for (OxygenSuitItemBean item : userMakeupList) {
                        if (keys[i].equals(item.getType())) {
                            userItemBean = item;
                            break;
                        }
                    }

                    OxygenSuitItemBean suggestBean = null;
                    for (OxygenSuitItemBean item : suggestMakeupList) {
                        if (keys[i].equals(item.getType())) {
                            suggestBean = item;
                            break;
                        }
                    }

                    if (userItemBean == null || suggestBean == null) {
                        continue;
                    }

                    //id和建议的不一样，或者alpha被修改过
                    if (!TextUtils.equals(userItemBean.getId(), suggestBean.getId())
                        || userItemBean.getAlpha() != userItemBean.getDefaultAlpha()) {
                        OxygenSuitModelProxy.getInstance().setIsAnythingChange("MAKEUP", true, OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
                    }
                }
            }

            // The user item whose type equals this category's id supplies the id to select.
            if (userMakeupList != null) {
                for (OxygenSuitItemBean item : userMakeupList) {
                    if (TextUtils.equals(makeupDefaultBean.getId(), item.getType())) {
                        selectId = item.getId();
                        break;
                    }
                }
            }

            // First match wins. With no user id, the first original item is chosen, so items [A,
            // original B, original C] select B. With a user id, only the item with that id is
            // chosen, and if none has it the category gets no selection.
            for (MakeupSuitItemBean makeupBean : makeupBeans) {
                if ((TextUtils.isEmpty(selectId) && makeupBean.isOriginal()) ||
                    TextUtils.equals(selectId, makeupBean.getId())) {
                    makeupDefaultBean.setSelectSubItemBean(makeupBean);
                    break;
                }
            }
        }

        return result;
    }

    /**
     * Returns early, leaving alphas untouched, if the suit or its native bean is missing or
     * nothing is loaded yet.
     */
    public void onUserChangeOxygenSuit(OxygenSuitBean bean) {
        if (bean == null ||
            bean.getNativeOxygenSuitBean() == null) {
            return;
        }

        List<MakeupPackageBean> data = getDataSource();

        if (data == null || data.isEmpty()) {
            return;
        }

        //恢复默认
        resetAlpha();

        // The base resetAlpha runs before any suit values, so sub items the suit gives no value
        // for keep whatever that reset leaves.
        for (MakeupPackageBean packageBean : data) {
            if (packageBean.subNodes == null ||
                packageBean.subNodes.isEmpty()) {
                continue;
            }

            List<OxygenSuitItemBean> userMakeupList = bean.getNativeOxygenSuitBean().getMakeup();

            String selectId = null;
            if (userMakeupList != null) {
                for (OxygenSuitItemBean item : userMakeupList) {
                    if (TextUtils.equals(packageBean.getId(), item.getType())) {
                        selectId = item.getId();
                        break;
                    }
                }
            }

            for (FoldListView.SubNode node : packageBean.subNodes) {
                if (!(node instanceof MakeupSuitItemBean)) {
                    continue;
                }

                MakeupSuitItemBean subBean = (MakeupSuitItemBean) node;

                // Separator entries are skipped and receive no alpha or selection.
                if (subBean.isFolderSeparator()) {
                    continue;
                }

                //1.先设置用户设置的alpha
                int alpha = bean.getUserSubItemAlpha(packageBean.getId(), subBean);
                // Negative alphas from the suit are skipped. The user alpha is applied first, then
                // the suggested alpha through updateSuggestAlpha.
                if (alpha >= 0) {
                    subBean.setAlpha(alpha);
                }

                //2.再设置建议的alpha
                alpha = bean.getDefaultSubItemAlpha(packageBean.getId(), subBean);
                if (alpha >= 0) {
                    subBean.updateSuggestAlpha(alpha);
                }

                //3.设置选中的
                if ((TextUtils.isEmpty(selectId) && subBean.isOriginal()) ||
                    TextUtils.equals(selectId, subBean.getId())) {
                    // Unlike loadDataSource there is no break, so the last matching sub item is
                    // selected; a category with no match keeps its previous selection.
                    packageBean.setSelectSubItemBean(subBean);
                }
            }
        }
    }
}
