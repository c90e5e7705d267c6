/*
 * Flat list adapter of atmosphere packages backed by AtmosphereModelProxy. The constructor uses
 * the data source if it is already loaded; otherwise it registers itself as the model's load
 * listener, and onDataModelLoadComplete later unregisters and fills the list. Clicks go to
 * mListener and, when the user made them, to statistics. Subclasses pick another data source by
 * overriding getAtmosphereSourceType.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.AtmospherePackageBean;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsFolderModel;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;

import java.util.ArrayList;

public class SelfieAtmosphereTypeAdapter extends AbstractPackageAdapter<AtmospherePackageBean, SelfieAtmosphereTypeAdapter.AtmosphereTypeViewHolder> implements AbsFolderModel.IOnDataModelListener {

    /**
     * Binds the base holder's thumbnail, name and selection-mark fields to the views of
     * selfie_type_package_item.
     */
    public class AtmosphereTypeViewHolder extends AbstractPackageAdapter.PackageViewHolder {
        public AtmosphereTypeViewHolder(View itemView) {
            super(itemView);
            thumbIcon = (IconFontView) itemView.findViewById(R.id.iv_selfie_package_thmub);
            nameView = (TextView) itemView.findViewById(R.id.tv_selfie_package_name);
            selectedMark = itemView.findViewById(R.id.v_selfie_round);
        }
    }

    /**
     * getAtmosphereSourceType is called from the constructor, so an override runs before the
     * subclass has set its own fields; the shown overrides only return constants.
     */
    public SelfieAtmosphereTypeAdapter() {
        ArrayList<AtmospherePackageBean> dataSource = AtmosphereModelProxy.getInstance().getDataSource(getAtmosphereSourceType());
        // A null data source means the model has not loaded yet, so initData is skipped until
        // onDataModelLoadComplete arrives.
        if (dataSource == null) {
            AtmosphereModelProxy.getInstance().setOnDataModelListener(this, getAtmosphereSourceType());
        } else {
            // The data is already present, so no load callback is needed and the listener slot for
            // this source type is cleared before the list is filled.
            AtmosphereModelProxy.getInstance().setOnDataModelListener(null, getAtmosphereSourceType());
            initData(dataSource);
        }
    }

    protected AtmosphereModelProxy.TypeEnum getAtmosphereSourceType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public AtmosphereTypeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selfie_type_package_item, parent, false);
        return new AtmosphereTypeViewHolder(layoutView);
    }

    /**
     * Unregisters first so the callback acts once, then fills the list from the data the model has
     * just loaded.
     */
    @Override
    public void onDataModelLoadComplete() {
        AtmosphereModelProxy.getInstance().setOnDataModelListener(null, getAtmosphereSourceType());
        initData(AtmosphereModelProxy.getInstance().getDataSource(getAtmosphereSourceType()));
    }

    /**
     * The listener hears both user and programmatic selections; only a userAction selection with a
     * non-null bean is counted in statistics.
     */
    @Override
    protected void onItemClick(boolean userAction, AtmospherePackageBean itemBean, View view) {
        if (mListener != null) {
            mListener.onItemSelected(userAction, itemBean, view);
        }
        if (userAction && itemBean != null) {
            SelfieStatistics.reportAtmosphereSelect(itemBean);
        }
    }

}
