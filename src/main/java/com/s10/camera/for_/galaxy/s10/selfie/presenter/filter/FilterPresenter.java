/*
 * Applies a chosen filter and loads the filter list for the selfie suit type. applyFilter saves
 * the filter id in FilterPrefs first. When the selected suit has id "0", it hands the FilterEntity
 * to the current TakeModeHelper. Otherwise it writes the filter into the "0" suit of the data
 * source and asks the base presenter to refresh the suit effect. loadFilters parses the bundled
 * filter config on the single background executor and stores it in FilterDataManager. It then
 * finds the saved selection again and passes the list to the view if the view is still attached.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.filter;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.s10.camera.for_.galaxy.s10.bean.FilterEntity;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AssetPathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.GsonProvider;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.selfie.contract.filter.FilterContract;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.model.FilterDataManager;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.util.FilterPrefs;
import com.s10.camera.for_.galaxy.s10.selfie.util.OxygenSuitSpManager;

import java.util.List;

public class FilterPresenter extends FilterContract.FilterPresenter {

    @Override
    public void applyFilter(String id, FilterEntity filterEntity) {
        // The id is saved before any early return, so it persists even when no suit is selected or
        // no base presenter exists; loadFilters later reads it back to choose the starting index.
        FilterPrefs.setCurrentFilterId(id);
        OxygenSuitBean oxygenSuitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getSuitType());
        if (oxygenSuitBean == null) {
            return;
        }
        // A selected suit with id "0" takes the direct path: the filter goes to the live
        // TakeModeHelper, and if the helper is of another type or the base presenter is null, only
        // the saved pref changes.
        if (oxygenSuitBean.getId().equals("0")) {
            // take_mode 模式
            BaseModeHelper baseModeHelper = getBasePresenter() == null ? null : getBasePresenter().getHelper().getCurrentHelper();
            if (baseModeHelper instanceof TakeModeHelper) {
                ((TakeModeHelper) baseModeHelper).applyFilterEntity(filterEntity);
            }
        } else {
            if (getBasePresenter() == null) {
                return;
            }
            // Here the filter is written into the data-source entry with id "0", not into the
            // selected suit, and only the first such entry is changed; if none has id "0", nothing
            // is written but refreshSuitEffect still runs.
            List<OxygenSuitBean> list = OxygenSuitModelProxy.getInstance().getDataSource(getSuitType());
            for (OxygenSuitBean bean : list) {
                if (bean.getId().equals("0")) {
                    bean.getNativeOxygenSuitBean().setFilter(filterEntity.toOxygenSuitItemBean());
                    break;
                }
            }
            // 更新数据
            getBasePresenter().refreshSuitEffect();
        }
    }

    @Override
    public void loadFilters() {
        ExecutorManager.getSingleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                String string = AssetPathUtil.readAssetText("selfie/filter/filters_config.json");
                List<FilterEntity> entities = GsonProvider.getInstance().getGson().fromJson(string, new TypeToken<List<FilterEntity>>() {
                }.getType());
                FilterDataManager.getInstance().setFilterEntities(entities);
                // 找到当前选中的
                String currentId = FilterPrefs.getCurrentFilterId();
                // The index stays 0, the first entry, when no id is saved or none matches; the
                // match ignores case, so a saved "F02" selects an entity with id "f02".
                int index = 0;
                if (!TextUtils.isEmpty(currentId)) {
                    for (int i = 0; i < entities.size(); i++) {
                        if (entities.get(i).getId().equalsIgnoreCase(currentId)) {
                            index = i;
                            break;
                        }
                    }
                }
                // The third argument to showFilters is true unless the id from
                // OxygenSuitSpManager.getSuitId(true) equals "0".
                final boolean alone = TextUtils.equals(OxygenSuitSpManager.getSuitId(true), "0");
                // Attachment is checked only after the asset is read, since the view may detach
                // meanwhile; showFilters is then called on the executor thread.
                if (isViewAttached()) {
                    getView().showFilters(entities, index, !alone);
                }
            }
        });
    }

    /**
     * Both lookups in applyFilter use this value, so overriding it points them at another suit
     * type.
     */
    public OxygenSuitModelProxy.TypeEnum getSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }
}
