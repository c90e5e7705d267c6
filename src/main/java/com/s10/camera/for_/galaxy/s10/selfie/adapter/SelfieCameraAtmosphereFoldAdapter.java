/*
 * Foldable atmosphere panel for the selfie camera. Head nodes are atmosphere packages and
 * sub-nodes are their suit items, both taken from AtmosphereModelProxy. Construction registers for
 * the model's load callback and then calls initData, which closes every folder and builds the node
 * list as soon as data exists. Sub-item clicks update the package's selection, refresh the
 * affected rows and notify AtmosphereFoldListener. The change flag in OxygenSuitModelProxy decides
 * whether reset is enabled, and reset clears alpha and selection in the model.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.a.ResUtils;
import com.renvozo.library.util.c.DeviceHelper;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.AtmospherePackageBean;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsFolderModel;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.FolderResetBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.ArrayList;

public class SelfieCameraAtmosphereFoldAdapter
        extends PackageFoldAdapter<PackageFoldAdapter.BasePackageViewHolder, AtmospherePackageBean, PackageFoldAdapter.BaseSubItemViewHolder, AtmosphereSuitItemBean>
        implements AbsFolderModel.IOnDataModelListener {

    /**
     * Receives expand, sub-item and header events; it may stay null, so every use is null-checked.
     */
    private AtmosphereFoldListener mListener;

    /**
     * Registration comes before initData; if data is already loaded, initData clears it again, so
     * the load callback only matters when the data was missing at construction.
     */
    public SelfieCameraAtmosphereFoldAdapter(Context context) {
        super(context);
        AtmosphereModelProxy.getInstance().setOnDataModelListener(this, getAtmosphereSourceType());
        initData();
    }

    private void initData() {
        // Does nothing while the model has no data for this source, and the tree stays empty until
        // onDataModelLoadComplete.
        ArrayList<AtmospherePackageBean> all = AtmosphereModelProxy.getInstance().getDataSource(getAtmosphereSourceType());
        if (all != null) {
            AtmosphereModelProxy.getInstance().setOnDataModelListener(null, getAtmosphereSourceType());
            for (AtmospherePackageBean bean : all) {
                // Every folder starts closed, so the panel opens showing only package heads.
                bean.isOpen = false;
            }
            // The new FolderResetBean backs the reset button row, which onSubItemClick refreshes
            // through position 0.
            setNodeList(all, new FolderResetBean(), null);
        }
    }

    protected AtmosphereModelProxy.TypeEnum getAtmosphereSourceType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected OxygenSuitModelProxy.TypeEnum getSuitSourceType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    /**
     * Reset is enabled once the suit model has recorded a change under the ATMOSPHERE key for this
     * source.
     */
    @Override
    protected boolean isShowResetEnable() {
        return OxygenSuitModelProxy.getInstance().isAnythingChange("ATMOSPHERE", getSuitSourceType());
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onBindHeadNodeViewHolder(BasePackageViewHolder holder, AtmospherePackageBean bean) {
        if (bean == null) {
            return;
        }

        // The marker shows unless the selected item is the original one; a package with no
        // selection, or with a non-original one, shows it.
        boolean showSelect = !(bean.getSelectSubItemBean() != null && bean.getSelectSubItemBean().isOriginal());

        // An open head becomes a back icon at 30sp and never shows the marker; a closed head shows
        // its thumbnail glyph at 40sp.
        if (bean.isOpen) {
            holder.icon.setText(ResUtils.getString(R.string.icon_actionbar_back));
            holder.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceHelper.spToPx(30));
            showSelect = false;
        } else {
            holder.icon.setText(bean.getItemAssetsThumb());
            holder.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceHelper.spToPx(40));
        }

        holder.selectUi.setVisibility(showSelect ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onBindSubNodeViewHolder(BaseSubItemViewHolder holder, AtmospherePackageBean headNode, AtmosphereSuitItemBean bean) {
        if (headNode == null || bean == null) {
            return;
        }

        AtmosphereSuitItemBean selectSubItem = headNode.getSelectSubItemBean();
        // Items are matched by type and id, not by reference, so an equal item held in another
        // instance still counts as selected.
        boolean selected = selectSubItem != null
                && TextUtils.equals(selectSubItem.getType(), bean.getType())
                && TextUtils.equals(selectSubItem.getId(), bean.getId());
        holder.selectUi.setVisibility(selected ? View.VISIBLE : View.GONE);

        // Original items get the original glyph in white, with a white thumbnail; the others show
        // the suit select glyph.
        if (bean.isOriginal()) {
            holder.selectUi.setTextColor(ResUtils.getColor(R.color.white_1));
            holder.selectUi.setText(R.string.icon_selfie_beauty_original);
            holder.originalThumb.setTextColor(ResUtils.getColor(R.color.white_1));
        } else {
            holder.selectUi.setText(R.string.icon_selfie_suit_panel_select);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeadNodeView(LayoutInflater ll, ViewGroup parentView) {
        View layoutView = ll.inflate(R.layout.selfie_camera_makeup_package_item, parentView, false);
        return new BasePackageViewHolder(layoutView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateSubNodeView(LayoutInflater ll, ViewGroup parentView) {
        View layoutView = ll.inflate(R.layout.selfie_camera_makeup_sub_item, parentView, false);
        return new BaseSubItemViewHolder(layoutView);
    }

    @Override
    public void onDataModelLoadComplete() {
        initData();
        notifyDataSetChanged();
    }

    @Override
    protected void onHeadNodeExpandChange(AtmospherePackageBean headBean, int aimPosition) {
        // The model records which folder is open for this source before the listener is told.
        AtmosphereModelProxy.getInstance().setOpenFolderBean(headBean, getAtmosphereSourceType());
        if (mListener != null) {
            mListener.onHeadExpandChanged(headBean, aimPosition);
        }
    }

    @Override
    protected void onHeaderNodeClick() {
        super.onHeaderNodeClick();
        if (mListener != null) {
            mListener.onHeaderClicked();
        }
    }

    @Override
    protected void onSubItemClick(AtmospherePackageBean atmospherePackageBean, AtmosphereSuitItemBean itemBean, boolean originalClick, boolean isUserAction) {
        if (atmospherePackageBean != null && itemBean != null) {
            // Clicking the item that is already selected is ignored: no change flag, no refresh
            // and no listener call.
            if (atmospherePackageBean.getSelectSubItemBean() == itemBean) {
                return;
            }
            // The first real change sets the ATMOSPHERE change flag and refreshes row 0, so the
            // reset button becomes enabled.
            if (!isShowResetEnable()) {
                OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", true, getSuitSourceType());
                notifyItemChanged(0);// 恢复按钮更新
            }
            // Both rows are queued for refresh while the old selection is still stored; the new
            // selection is written right after, before RecyclerView rebinds them, so the rebound
            // rows show the new state.
            notifyItemChanged(getSubNodeAdapterPosition((AtmosphereSuitItemBean) atmospherePackageBean.getSelectSubItemBean()));// 反选之前的sub选中状态
            notifyItemChanged(getHeadNodeAdapterPosition(atmospherePackageBean));// 同步更新head状态

            atmospherePackageBean.setSelectSubItemBean(itemBean);

            if (mListener != null) {
                mListener.onSubItemSelected(itemBean, originalClick, isUserAction);
            }
        }
    }

    @Override
    public void reset() {
        // After the base reset, alpha is cleared and the selection is reset in the model; the
        // whole list is redrawn only when resetSelect returns true.
        super.reset();
        AtmosphereModelProxy.getInstance().resetAlpha(getAtmosphereSourceType());
        if (AtmosphereModelProxy.getInstance().resetSelect(getAtmosphereSourceType())) {
            notifyDataSetChanged();
        }
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnMakeupFoldListener(AtmosphereFoldListener listener) {
        mListener = listener;
    }

    /**
     * Callbacks to the host: a folder opened or closed with its target position, a suit item
     * chosen, and a head clicked.
     */
    public interface AtmosphereFoldListener {
        void onHeadExpandChanged(AtmospherePackageBean atmospherePackageBean, int aimPosition);

        void onSubItemSelected(AtmosphereSuitItemBean itemBean, boolean isOriginal, boolean isUserAction);

        void onHeaderClicked();
    }
}
