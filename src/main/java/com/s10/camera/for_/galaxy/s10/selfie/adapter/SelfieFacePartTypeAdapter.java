/*
 * Shows the selfie face-part packages as a flat list, tracks which one is selected and marks
 * packages whose chosen item has a nonzero alpha. Data comes from FacePartModelProxy for the
 * source given by getDataSourceType: the constructor uses it at once if loaded, and otherwise
 * registers for onDataModelLoadComplete, unregistering when the data arrives. Clicks move the
 * highlight, scroll to the new selection and are passed to the inherited listener.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsFolderModel;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;

import java.util.ArrayList;

public class SelfieFacePartTypeAdapter extends AbstractPackageAdapter<FacePartPackageBean, SelfieFacePartTypeAdapter.FacePartViewHolder> implements AbsFolderModel.IOnDataModelListener {
    /**
     * Package drawn in the highlight color; compared by reference, and null until something
     * selects it.
     */
    private FacePartPackageBean mSelectBean;

    public SelfieFacePartTypeAdapter() {
        ArrayList<FacePartPackageBean> list = FacePartModelProxy.getInstance().getDataSource(getDataSourceType());
        if (list == null) {
            FacePartModelProxy.getInstance().setOnDataModelListener(this, getDataSourceType());
        } else {
            FacePartModelProxy.getInstance().setOnDataModelListener((AbsFolderModel.IOnDataModelListener) null, getDataSourceType());
            initData(list);
        }
    }

    /**
     * Source key passed to every FacePartModelProxy call in this adapter.
     */
    protected FacePartModelProxy.TypeEnum getDataSourceType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    protected void onBindViewHolder(SelfieFacePartTypeAdapter.FacePartViewHolder holder, FacePartPackageBean bean, int position) {
        super.onBindViewHolder(holder, bean, position);
        // The selected package gets color_2 on both icon and name; this method sets no color for
        // other rows.
        if (mSelectBean == bean) {
            holder.thumbIcon.setTextColor(com.renvozo.library.util.a.ResUtils.getColor(R.color.color_2));
            holder.nameView.setTextColor(com.renvozo.library.util.a.ResUtils.getColor(R.color.color_2));
        }
        // The round mark hides when the chosen item's alpha is 0 and shows otherwise; a package
        // with no chosen item leaves the mark as the base binding left it.
        if (bean != null && bean.getSelectSubItemBean() != null) {
            int alpha = bean.getSelectSubItemBean().getAlpha();
            holder.selectedMark.setVisibility(alpha == 0 ? View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onChangeAlphaUp() {
        super.onChangeAlphaUp();
        int postion = getItemPosition(mSelectBean);
        if (postion >= 0) {
            notifyItemChanged(postion);
        }
    }

    @Override
    public void onChangeAlphaUp(FacePartPackageBean data) {
        super.onChangeAlphaUp(data);
        int postion = getItemPosition(data);
        if (postion >= 0) {
            notifyItemChanged(postion);
        }
    }

    @Override
    public SelfieFacePartTypeAdapter.FacePartViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.selfie_type_package_item, parent, false);
        return new SelfieFacePartTypeAdapter.FacePartViewHolder(itemView);
    }

    @Override
    public void onDataModelLoadComplete() {
        FacePartModelProxy.getInstance().setOnDataModelListener((AbsFolderModel.IOnDataModelListener) null, getDataSourceType());
        initData(FacePartModelProxy.getInstance().getDataSource(getDataSourceType()));
    }

    @Override
    protected void onItemClick(boolean isSelect, FacePartPackageBean bean, View itemView) {
        // Computed before mSelectBean is overwritten, so it tells whether the click changed the
        // selection.
        boolean isUpdate = mSelectBean != bean;
        // Type 2 packages never take the selection or scroll the list, yet the click is still
        // passed on. For other packages both old and new rows are redrawn, and the list scrolls
        // only when the selection really changed.
        if (bean != null && bean.getType() != 2) {
            int preSelectPosition = getItemPosition(mSelectBean);
            int postion = getItemPosition(bean);
            mSelectBean = bean;
            if (preSelectPosition >= 0) {
                notifyItemChanged(preSelectPosition);
            }
            if (postion >= 0) {
                notifyItemChanged(postion);
            }
            if (isUpdate) {
                autoScrollToPosition(postion, 0, true);
            }
        }
        // mListener is inherited; it hears every click, including null and type 2 packages.
        if (mListener != null) {
            mListener.onItemSelected(isSelect, bean, itemView);
        }
    }

    /**
     * Sets the highlight without redrawing any row; the list must be refreshed for it to show.
     */
    public void setSelectBean(FacePartPackageBean bean) {
        this.mSelectBean = bean;
    }

    /**
     * Binds the package item layout's icon, name and round mark into the inherited holder fields.
     */
    public class FacePartViewHolder extends AbstractPackageAdapter.PackageViewHolder {
        public FacePartViewHolder(View itemView) {
            super(itemView);
            thumbIcon = (IconFontView) itemView.findViewById(R.id.iv_selfie_package_thmub);
            nameView = (TextView) itemView.findViewById(R.id.tv_selfie_package_name);
            selectedMark = itemView.findViewById(R.id.v_selfie_round);
        }
    }
}
