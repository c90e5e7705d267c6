/*
 * Pairs a filter list view with a presenter that loads filters and applies one by name and entity;
 * the view receives the list, an index and a disable flag.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract.filter;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.bean.FilterEntity;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

import java.util.List;

public interface FilterContract {
    interface FilterView extends MvpView {
        void showFilters(List<FilterEntity> filterEntities, int index, boolean disable);
    }

    abstract class FilterPresenter extends BasePresenter<FilterView> {
        public abstract void loadFilters();

        public abstract void applyFilter(String name, FilterEntity entity);
    }
}
