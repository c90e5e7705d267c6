/*
 * Loads atmosphere packages and their sub-items from bundled JSON assets, and keeps each package's
 * selected item in step with a chosen suit. loadDataSource builds the package list and preselects
 * each package's original item. onUserChangeOxygenSuit then resets alphas, copies user and default
 * alphas from the suit, and reselects items. cleanEnable reports whether any selection differs
 * from the originals. Storage, readiness and alpha reset are inherited from AbsFolderModel.
 */
package com.s10.camera.for_.galaxy.s10.selfie.model;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.s10.camera.for_.galaxy.s10.bean.AtmospherePackageBean;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AssetPathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.GsonProvider;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsFolderModel;

import java.util.ArrayList;
import java.util.List;

public class AtmosphereModel extends AbsFolderModel<AtmospherePackageBean, AtmosphereSuitItemBean> {

    private static final String ATMOSPHERE_TYPE_JSON_PATH = "selfie/atmosphere/atmosphere_type_data.json";

    @Override
    protected ArrayList<AtmospherePackageBean> loadDataSource() {
        String temp = AssetPathUtil.readAssetFile(ATMOSPHERE_TYPE_JSON_PATH);
        // An empty type file, a parse failure or an empty list all give null.
        if (TextUtils.isEmpty(temp))
            return null;

        ArrayList<AtmospherePackageBean> dataSource;
        try {
            dataSource = GsonProvider.getInstance().getGson().fromJson(temp, new TypeToken<List<AtmospherePackageBean>>() {
            }.getType());
        } catch (Exception e) {
            Debug.c(e);
            dataSource = null;
        }

        if (dataSource == null || dataSource.isEmpty())
            return null;

        for (AtmospherePackageBean bean : dataSource) {
            // Each package reads its items from a folder named by its id. A package whose file
            // yields no items keeps its subNodes unchanged and gets no preselection.
            temp = AssetPathUtil.readAssetFile(String.format("selfie/atmosphere/%s/item_data.json", bean.getId()));
            ArrayList<AtmosphereSuitItemBean> arrayList;
            try {
                arrayList = GsonProvider.getInstance().getGson().fromJson(temp, new TypeToken<List<AtmosphereSuitItemBean>>() {
                }.getType());
            } catch (Exception e) {
                Debug.c(e);
                arrayList = null;
            }
            if (arrayList != null && !arrayList.isEmpty()) {
                bean.subNodes = arrayList;
                for (AtmosphereSuitItemBean bean1 : arrayList) {
                    // Only the first original item is selected; the break stops later originals
                    // from replacing it.
                    if (bean1.isOriginal()) {
                        bean.setSelectSubItemBean(bean1);
                        break;
                    }
                }
            }
        }

        return dataSource;
    }

    public boolean cleanEnable() {
        if (!isDataReady())
            return true;

        // Returns true while data is not ready; otherwise it returns true only when some package
        // has a non-original item selected.
        for (AtmospherePackageBean node : mDataSource) {
            if (!node.getSelectSubItemBean().isOriginal()) {
                return true;
            }
        }

        return false;
    }

    public void onUserChangeOxygenSuit(OxygenSuitBean oxygenSuitBean) {
        if (oxygenSuitBean == null || oxygenSuitBean.getNativeOxygenSuitBean() == null)
            return;

        List<AtmospherePackageBean> dataSource = getDataSource();
        if (dataSource == null || dataSource.isEmpty())
            return;

        // resetAlpha runs before any suit alpha is applied, so the loop's setAlpha and
        // updateSuggestAlpha calls land after the reset.
        resetAlpha();

        for (AtmospherePackageBean packageBean : dataSource) {
            if (packageBean.subNodes == null || packageBean.subNodes.isEmpty())
                continue;

            List<OxygenSuitItemBean> atmosphereList = oxygenSuitBean.getNativeOxygenSuitBean().getAtmosphere();
            // selectId is the id of the suit's atmosphere entry whose type equals this package's
            // id. The first such entry wins, and null means there is none.
            String selectId = null;
            if (atmosphereList != null) {
                for (OxygenSuitItemBean itemBean : atmosphereList) {
                    if (TextUtils.equals(packageBean.getId(), itemBean.getType())) {
                        selectId = itemBean.getId();
                        break;
                    }
                }
            }

            for (FoldListView.SubNode node : packageBean.subNodes) {
                if (!(node instanceof AtmosphereSuitItemBean))
                    continue;

                AtmosphereSuitItemBean subNode = (AtmosphereSuitItemBean) node;
                if (subNode.isFolderSeparator())
                    continue;

                int alpha = oxygenSuitBean.getUserSubItemAlpha(packageBean.getId(), subNode);
                // Negative alphas are skipped, so the item keeps whatever alpha it had after
                // resetAlpha.
                if (alpha >= 0) {
                    subNode.setAlpha(alpha);
                }

                alpha = oxygenSuitBean.getDefaultSubItemAlpha(packageBean.getId(), subNode);
                if (alpha >= 0) {
                    subNode.updateSuggestAlpha(alpha);
                }

                // 如果当前氛围ID为空表示未选定 选中原图
                // 如果当前氛围ID和子节点ID一致则选中
                if ((TextUtils.isEmpty(selectId) && subNode.isOriginal())
                        || TextUtils.equals(selectId, subNode.getId())) {
                    packageBean.setSelectSubItemBean(subNode);
                }
            }
        }

    }

    @Override
    public void destroy() {
        super.destroy();
    }
}
