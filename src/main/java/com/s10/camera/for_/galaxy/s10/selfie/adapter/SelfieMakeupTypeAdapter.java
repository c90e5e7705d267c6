/*
 * Shows the selfie makeup packages from the MakeupModel singleton as a flat list and reports
 * selections. The constructor uses the model's data at once when loaded, and otherwise registers
 * for onDataModelLoadComplete, clearing the registration when the data arrives. Clicks go to the
 * inherited listener, and selecting a package also reports its id to SelfieStatistics.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.MakeupPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsFolderModel;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.model.MakeupModel;

import java.util.ArrayList;

public class SelfieMakeupTypeAdapter extends AbstractPackageAdapter<MakeupPackageBean, SelfieMakeupTypeAdapter.MakeupViewHolder> implements AbsFolderModel.IOnDataModelListener {
    public SelfieMakeupTypeAdapter() {
        // A null source means loading is still pending, so the adapter waits as the model's
        // listener.
        ArrayList<MakeupPackageBean> list = MakeupModel.getInstance().getDataSource();
        if (list == null) {
            MakeupModel.getInstance().setOnDataModelListener(this);
        } else {
            MakeupModel.getInstance().setOnDataModelListener(null);
            initData(list);
        }
    }

    @Override
    public SelfieMakeupTypeAdapter.MakeupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selfie_type_package_item, parent, false);
        return new SelfieMakeupTypeAdapter.MakeupViewHolder(itemView);
    }

    @Override
    public void onDataModelLoadComplete() {
        // Unregisters before building the list from the loaded data.
        MakeupModel.getInstance().setOnDataModelListener(null);
        initData(MakeupModel.getInstance().getDataSource());
    }

    @Override
    protected void onItemClick(boolean isSelect, MakeupPackageBean bean, View itemView) {
        // The listener hears every click, selecting or not, before any statistics report.
        if (mListener != null) {
            mListener.onItemSelected(isSelect, bean, itemView);
        }
        //统计
        if (isSelect && bean != null) {
            // Only selecting clicks that carry a package are counted, keyed by package id.
            SelfieStatistics.reportMakeupSelect(bean.getId());
        }
    }


    /**
     * Binds the shared package item layout's views into the inherited holder fields.
     */
    public class MakeupViewHolder extends AbstractPackageAdapter.PackageViewHolder {
        public MakeupViewHolder(View itemView) {
            super(itemView);
            thumbIcon = (IconFontView) itemView.findViewById(R.id.iv_selfie_package_thmub);
            nameView = (TextView) itemView.findViewById(R.id.tv_selfie_package_name);
            selectedMark = itemView.findViewById(R.id.v_selfie_round);
        }
    }
}
