/*
 * Drives a two-level folding list of makeup packages and their suit items for the selfie camera,
 * fed by the MakeupModel singleton. Construction registers the adapter as the model's load
 * listener and tries to build the nodes at once; if the model has no data yet, the listener stays
 * registered and onDataModelLoadComplete builds them later. Head rows show either the package
 * thumbnail or a back glyph when expanded, and sub rows show a check mark on the package's
 * selected item. Clicks update the selection stored on each package bean, set the shared MAKEUP
 * change flag in OxygenSuitModelProxy, and are passed to an optional MakeupFoldListener.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.MakeupSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.MakeupPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsFolderModel;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.FolderResetBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.MakeupModel;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.ArrayList;

public class SelfieCameraMakeupFoldAdapter extends PackageFoldAdapter<PackageFoldAdapter.BasePackageViewHolder, MakeupPackageBean, PackageFoldAdapter.BaseSubItemViewHolder, MakeupSuitItemBean> implements AbsFolderModel.IOnDataModelListener {
    /**
     * Optional receiver of expand, header and item-selection events; every use checks it for null.
     */
    private MakeupFoldListener mListener;

    public SelfieCameraMakeupFoldAdapter(Context context) {
        super(context);
        MakeupModel.getInstance().setOnDataModelListener(this);

        initData();
    }

    /**
     * Builds the node list from the model, or does nothing while the model still returns null.
     * Once data exists the listener is cleared so later loads no longer rebuild this adapter, and
     * every package is collapsed before setNodeList so no folder starts expanded.
     */
    private void initData() {
        ArrayList<MakeupPackageBean> list = MakeupModel.getInstance().getDataSource();
        if (list == null) {
            return;
        }
        MakeupModel.getInstance().setOnDataModelListener(null);
        for (MakeupPackageBean bean : list) {
            bean.isOpen = false;
        }
        FolderResetBean resetBean = new FolderResetBean();
        setNodeList(list, resetBean, null);
    }

    /**
     * Selects which source's change flag the MAKEUP checks read and write; here it is always the
     * selfie type.
     */
    protected OxygenSuitModelProxy.TypeEnum getSuitSourceType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    protected boolean isShowResetEnable() {
        // Reset is offered only when the proxy reports a MAKEUP change for this adapter's source
        // type.
        return OxygenSuitModelProxy.getInstance().isAnythingChange("MAKEUP", getSuitSourceType());
    }

    @Override
    protected void onBindHeadNodeViewHolder(BasePackageViewHolder holder, MakeupPackageBean bean) {
        if (bean == null) {
            return;
        }
        MakeupSuitItemBean selectedItemData = bean.getSelectSubItemBean();
        // The mark shows when no item is selected or the selected item is not the original one; an
        // open folder forces it hidden because its icon becomes the back glyph.
        boolean selectMarkVisible = selectedItemData == null || !selectedItemData.isOriginal();
        if (bean.isOpen) {
            // Expanded heads use the back glyph at 30sp and collapsed heads the package thumbnail
            // text at 40sp, both converted to pixels because setTextSize is given COMPLEX_UNIT_PX.
            holder.icon.setText(com.renvozo.library.util.a.ResUtils.getString(R.string.icon_actionbar_back));
            holder.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.renvozo.library.util.c.DeviceHelper.spToPx(30f));
            selectMarkVisible = false;
        } else {
            holder.icon.setText(bean.getItemAssetsThumb());
            holder.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, com.renvozo.library.util.c.DeviceHelper.spToPx(40f));
        }
        holder.selectUi.setVisibility(selectMarkVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onBindSubNodeViewHolder(PackageFoldAdapter.BaseSubItemViewHolder viewHolder, MakeupPackageBean headNode, MakeupSuitItemBean subNodeData) {
        if (headNode == null || subNodeData == null) {
            return;
        }
        MakeupSuitItemBean selectedItemData = headNode.getSelectSubItemBean();
        // An item counts as selected when its type and id both equal those of the package's
        // selected item, so a different instance with the same keys is still marked;
        // TextUtils.equals treats two nulls as equal.
        boolean checkMarkVisible = selectedItemData != null
                && TextUtils.equals(selectedItemData.getType(), subNodeData.getType())
                && TextUtils.equals(selectedItemData.getId(), subNodeData.getId());

        viewHolder.selectUi.setVisibility(checkMarkVisible ? View.VISIBLE : View.GONE);
        // The original item gets its own glyph and white text instead of the generic select glyph.
        if (subNodeData.isOriginal()) {
            viewHolder.selectUi.setTextColor(com.renvozo.library.util.a.ResUtils.getColor(R.color.white_1));
            viewHolder.selectUi.setText(R.string.icon_selfie_beauty_original);
            viewHolder.originalThumb.setTextColor(com.renvozo.library.util.a.ResUtils.getColor(R.color.white_1));
        } else {
            viewHolder.selectUi.setText(R.string.icon_selfie_suit_panel_select);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateHeadNodeView(LayoutInflater inflater, ViewGroup parent) {
        View popupItemUi = inflater.inflate(R.layout.selfie_camera_makeup_package_item, parent, false);
        return new BasePackageViewHolder(popupItemUi);
    }

    @Override
    public RecyclerView.ViewHolder onCreateSubNodeView(LayoutInflater inflater, ViewGroup parent) {
        View popupItemUi = inflater.inflate(R.layout.selfie_camera_makeup_sub_item, parent, false);
        return new BaseSubItemViewHolder(popupItemUi);
    }


    @Override
    public void onDataModelLoadComplete() {
        // Builds the nodes from the newly loaded data, then redraws the whole list.
        initData();
        notifyDataSetChanged();
    }

    @Override
    protected void onHeadNodeExpandChange(MakeupPackageBean expandHeadNodeData, int listPosition) {
        // The model records which package is open before the listener hears of it.
        MakeupModel.getInstance().setOpenFolderBean(expandHeadNodeData);
        if (mListener != null) {
            mListener.onFolderExpandChange(expandHeadNodeData, listPosition);
        }
    }

    @Override
    protected void onHeaderNodeClick() {
        super.onHeaderNodeClick();
        if (mListener != null) {
            mListener.onHeaderClick();
        }
    }

    @Override
    protected void onSubItemClick(MakeupPackageBean parentData, MakeupSuitItemBean curSubItemData, boolean doTwice, boolean isMenuCategory) {
        if (parentData == null || curSubItemData == null) {
            return;
        }
        // Reference comparison: clicking the already selected item does nothing, not even a
        // listener call.
        if (parentData.getSelectSubItemBean() == curSubItemData) {
            return;
        }
        // The first change sets the shared MAKEUP flag and redraws adapter position 0; once the
        // flag is set, later clicks skip both steps.
        if (!isShowResetEnable()) {
            OxygenSuitModelProxy.getInstance().setIsAnythingChange("MAKEUP", true, getSuitSourceType());
            notifyItemChanged(0);
        }
        // Positions are looked up from the previous selection before it is replaced;
        // notifyItemChanged only schedules a rebind, so the old sub row and the head row are
        // redrawn against the new selection, clearing the old check mark.
        notifyItemChanged(getSubNodeAdapterPosition(parentData.getSelectSubItemBean()));
        notifyItemChanged(getHeadNodeAdapterPosition(parentData));
        parentData.setSelectSubItemBean(curSubItemData);
        if (mListener != null) {
            mListener.onSuitItemSelected(curSubItemData, doTwice, isMenuCategory);
        }
    }

    @Override
    public void reset() {
        // Alpha is reset first, then the selection; the list is redrawn only when resetSelect
        // reports that something changed.
        MakeupModel.getInstance().resetAlpha();
        boolean isChanged = MakeupModel.getInstance().resetSelect();
        if (isChanged) {
            notifyDataSetChanged();
        }
    }

    public void setOnMakeupFoldListener(MakeupFoldListener listener) {
        this.mListener = listener;
    }

    /**
     * Callbacks for the host; each fires after the adapter's own handling of the event.
     */
    public interface MakeupFoldListener {
        void onFolderExpandChange(MakeupPackageBean parentData, int listPosition);

        void onSuitItemSelected(MakeupSuitItemBean curSubItemData, boolean doTwice, boolean isMenuCategory);

        void onHeaderClick();
    }
}
