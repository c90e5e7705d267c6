/*
 * Foldable face-part panel for the selfie camera: heads are face-part packages from
 * FacePartModelProxy and sub-nodes are their items. It registers for the model's load callback and
 * builds the node list in initData, then makes the model's remembered sub-item the adapter's
 * selected node. Packages of type 2 behave specially: a closed head shows a check mark, opening
 * one reapplies its stored item, and clicking one of its 101–103 items keeps the folder open and
 * saves the choice to FacePartPrefs, while its other items close the folder. A custom
 * ItemDecoration spaces the rows by node kind and position.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.a.ResUtils;
import com.renvozo.library.util.c.DeviceHelper;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsFolderModel;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.FolderResetBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.util.FacePartPrefs;

import java.util.ArrayList;

public class SelfieCameraFacePartFoldAdapter
        extends PackageFoldAdapter<PackageFoldAdapter.BasePackageViewHolder, FacePartPackageBean, PackageFoldAdapter.BaseSubItemViewHolder, FacePartSubItemBean>
        implements AbsFolderModel.IOnDataModelListener {

    /**
     * Host callbacks; each use is null-checked.
     */
    private FacePartFoldListener mListener;

    /**
     * Same order as the atmosphere panel: register first, then initData clears the registration
     * when data is already loaded.
     */
    public SelfieCameraFacePartFoldAdapter(Context context) {
        super(context);
        FacePartModelProxy.getInstance().setOnDataModelListener(this, getFacePartSourceType());
        initData();
    }

    private void initData() {
        ArrayList<FacePartPackageBean> allFacePartHeaders = FacePartModelProxy.getInstance().getDataSource(getFacePartSourceType());
        if (allFacePartHeaders != null) {
            FacePartModelProxy.getInstance().setOnDataModelListener(null, getFacePartSourceType());
            // Only the first package of type 2 is forced closed; the loop stops there, and the
            // other packages keep their isOpen state.
            for (FacePartPackageBean headBean : allFacePartHeaders) {
                if (headBean.getType() == 2) {
                    headBean.isOpen = false;
                    break;
                }
            }
            setNodeList(allFacePartHeaders, new FolderResetBean(), null);
            // Once the nodes are set, the model's remembered sub-item becomes the adapter's
            // selected node, so the check mark survives a rebuild.
            replaceSelectSubNode(FacePartModelProxy.getInstance().getSelectFacePartSubItemBean(getFacePartSourceType()));
        }
    }

    protected FacePartModelProxy.TypeEnum getFacePartSourceType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    protected RecyclerView.ItemDecoration configItemDecoration() {
        // Horizontal gaps per row, worked out from the node found for the adapter position through
        // the node data proxy.
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int itemPosition = parent.getChildAdapterPosition(view);
                FoldListView.Node node = null;
                // The proxy lookup may throw for a position it can't resolve; the exception is
                // logged and node stays null.
                try {
                    node = getNodeDataProxy().b(itemPosition);
                } catch (Exception e) {
                    Debug.c(e);
                }
                // An unresolved row gets 10dp on both sides and returns early, skipping even the
                // first- and last-row padding.
                if (node == null) {
                    outRect.left = DeviceHelper.dpToPx(10);
                    outRect.right = DeviceHelper.dpToPx(10);
                    return;
                }

                if (node instanceof FoldListView.HeadNode) {
                    FoldListView.HeadNode headNode = (FoldListView.HeadNode) node;
                    // An open head gets a narrower 7.5dp right gap; closed heads and sub-nodes get
                    // 10dp on both sides.
                    if (headNode.isOpen) {
                        outRect.left = DeviceHelper.dpToPx(10);
                        outRect.right = DeviceHelper.dpToPx(7.5f);
                    } else {
                        outRect.left = DeviceHelper.dpToPx(10);
                        outRect.right = DeviceHelper.dpToPx(10);
                    }
                } else if (node instanceof FoldListView.SubNode) {
                    outRect.left = DeviceHelper.dpToPx(10);
                    outRect.right = DeviceHelper.dpToPx(10);
                }

                // Items of int type 101, 102 or 103 override this with 7.5dp on both sides.
                if (node instanceof FacePartSubItemBean) {
                    FacePartSubItemBean subItemBean = (FacePartSubItemBean) node;
                    if (101 == subItemBean.getIntType()
                            || 102 == subItemBean.getIntType()
                            || 103 == subItemBean.getIntType()) {
                        outRect.left = DeviceHelper.dpToPx(7.5f);
                        outRect.right = DeviceHelper.dpToPx(7.5f);
                    }
                }

                // 第一个的左
                if (itemPosition == 0) {
                    // The first row always ends with 25dp left and 10dp right, whatever its node
                    // kind; for example, an open head at position 0 ends with left 25dp and right
                    // 10dp.
                    outRect.left = DeviceHelper.dpToPx(25);
                    outRect.right = DeviceHelper.dpToPx(10);
                }
                // 最后一个的右
                RecyclerView.Adapter adapter = parent.getAdapter();
                // The last row gets 25dp on the right; a single-row list gets 25dp on both sides,
                // because this runs after the first-row rule.
                if (adapter != null && itemPosition == adapter.getItemCount() - 1) {
                    outRect.right = DeviceHelper.dpToPx(25);
                }
            }
        };
    }

    @Override
    protected boolean isShowResetEnable() {
        // Reset is enabled when the face-part model reports any change for this source.
        return FacePartModelProxy.getInstance().isAnythingChange(getFacePartSourceType());
    }

    @SuppressWarnings("SuspiciousNameCombination")
    @Override
    protected void onBindHeadNodeViewHolder(BasePackageViewHolder holder, FacePartPackageBean bean) {
        if (bean == null) {
            return;
        }

        // The thumbnail set here is then overwritten by the branch below: an open head gets the
        // back icon at 30sp, a closed one the thumbnail at 40sp.
        holder.icon.setText(bean.getItemAssetsThumb());
        if (bean.isOpen) {
            holder.icon.setText(ResUtils.getString(R.string.icon_actionbar_back));
            holder.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceHelper.spToPx(30));
        } else {
            holder.icon.setText(bean.getItemAssetsThumb());
            holder.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceHelper.spToPx(40));
        }
        // Hidden first because the holder may be recycled from a head that showed the mark.
        holder.selectUi.setVisibility(View.GONE);
        // 收起时，选中子项的alpha不为0才显示对号
        if (2 == bean.getType() && !bean.isOpen) {
            FacePartSubItemBean subItemBean = bean.getSelectSubItemBean();
            if (subItemBean != null && subItemBean.getAlpha() != 0) {
                holder.selectUi.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onBindSubNodeViewHolder(BaseSubItemViewHolder holder, FacePartPackageBean packageBean, FacePartSubItemBean bean) {
        if (bean == null) {
            return;
        }

        holder.thumbIcon.setText(bean.getItemAssetsThumb());
        // Selection is decided by comparing against the adapter's selected node by reference, not
        // the package's selected item; initData, onOpenHeadNode and reset keep the two in step
        // through replaceSelectSubNode.
        FoldListView.SubNode selectSubNode = getSelectedSubNode();
        boolean selected = bean == selectSubNode;

        // The selected item gets the filled check on the pressed background at 30dip; the others
        // get the outline glyph at 45dip on a transparent background.
        if (selected) {
            holder.selectUi.setText(ResUtils.getString(R.string.icon_selfie_suit_panel_select));
            holder.selectUi.setTextColor(ResUtils.getColor(R.color.white_1));
            holder.selectUi.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_sub_item_bg_pressed));
            holder.selectUi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 30);
        } else {
            holder.selectUi.setText(ResUtils.getString(R.string.icon_selfie_package_select));
            holder.selectUi.setTextColor(ResUtils.getColor(R.color.color_1));
            holder.selectUi.setBackgroundColor(0);
            holder.selectUi.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 45);
        }

        // The glyph shows for the selected item or for any item with nonzero alpha; an unselected
        // item with alpha 0 hides it.
        holder.selectUi.setVisibility(selected || bean.getAlpha() != 0 ? View.VISIBLE : View.GONE);

        // For 101–103 items, when the slim-face package exists, only its current selection keeps
        // the glyph, even if other items in that range have alpha.
        if (101 == bean.getIntType() || 102 == bean.getIntType() || 103 == bean.getIntType()) {
            FacePartPackageBean facePartBean = FacePartModelProxy.getInstance().getSlimFacePackageBean(getFacePartSourceType());
            if (facePartBean != null && bean != facePartBean.getSelectSubItemBean()) {
                holder.selectUi.setVisibility(View.GONE);
            }

            // These items use white text on the sub backgrounds, the others black text on the
            // package backgrounds; in both cases the drawable depends on whether the ratio is
            // full-screen or 1:1.
            holder.thumbIcon.setTextColor(ResUtils.getColor(R.color.white_1));
            // 全面屏
            if (getAspectRatio() == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                holder.thumbIcon.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_sub_full_bg));
            } else {// 1:1 屏
                holder.thumbIcon.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));
            }
        } else {
            holder.thumbIcon.setTextColor(ResUtils.getColor(R.color.black_1));
            // 全面屏
            if (getAspectRatio() == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                holder.thumbIcon.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_full_bg));
            } else {// 1:1 屏
                holder.thumbIcon.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_bg));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateHeadNodeView(LayoutInflater ll, ViewGroup parentView) {
        View layoutView = ll.inflate(R.layout.selfie_camera_face_part_package_item, parentView, false);
        return new BasePackageViewHolder(layoutView);
    }

    @Override
    public RecyclerView.ViewHolder onCreateSubNodeView(LayoutInflater ll, ViewGroup parentView) {
        View layoutView = ll.inflate(R.layout.selfie_camera_face_part_sub_item, parentView, false);
        return new BaseSubItemViewHolder(layoutView);
    }

    @Override
    public void onDataModelLoadComplete() {
        initData();
        notifyDataSetChanged();
    }

    @Override
    protected void onHeadNodeExpandChange(FacePartPackageBean headBean, int aimPosition) {
        // Unlike the atmosphere panel, no open folder is recorded in the model; the change only
        // goes to the listener.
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
    protected void onOpenHeadNode(FacePartPackageBean headNode) {
        // After the base opening, a type 2 package reapplies its stored item: the adapter's
        // selection moves to it, the old and new rows are refreshed, the model stores it, and the
        // listener gets it flagged as both user action and original.
        super.onOpenHeadNode(headNode);
        if (headNode == null) {
            return;
        }
        if (headNode.getType() == 2) {
            FacePartSubItemBean selectSubItem = headNode.getSelectSubItemBean();
            // lastSelected is read before replaceSelectSubNode so that its row can still be
            // located and cleared.
            FoldListView.SubNode lastSelected = getSelectedSubNode();
            replaceSelectSubNode(selectSubItem);
            notifyItemChanged(getSubNodeAdapterPosition(lastSelected));// 反选之前的sub选中状态
            notifyItemChanged(getSubNodeAdapterPosition(selectSubItem));// 刷新当前选中的sub

            FacePartModelProxy.getInstance().setSelectFacePartSubItemBean(selectSubItem, getFacePartSourceType());

            if (mListener != null) {
                mListener.onSubItemSelected(true, selectSubItem, true);
            }
        }
    }

    @Override
    protected void onSubItemClick(FacePartPackageBean parentBean, FacePartSubItemBean childBean, boolean originalClick, boolean isUserAction) {
        // The model's selection is updated on every click, before any folder handling; childBean
        // must not be null when the parent is type 2, since its int type is read there.
        FacePartModelProxy.getInstance().setSelectFacePartSubItemBean(childBean, getFacePartSourceType());

        if (parentBean != null && parentBean.getType() == 2) {
            // In a type 2 package an ordinary item closes the folder, while a 101–103 item keeps
            // it open, saves its int type to FacePartPrefs and becomes the package's selection.
            if (101 != childBean.getIntType()
                    && 102 != childBean.getIntType()
                    && 103 != childBean.getIntType()) {
                closeHead(parentBean);
            } else {
                FacePartPrefs.setSlimFaceType(childBean.getIntType());
                parentBean.setSelectSubItemBean(childBean);
            }
        }
        if (mListener != null) {
            // A click always passes isOriginal as false, unlike the true that onOpenHeadNode
            // sends.
            mListener.onSubItemSelected(isUserAction, childBean, false);
        }
    }

    @Override
    public void reset() {
        super.reset();
        // resetSlimFaceSelect returns the slim item it reset; if that item was the adapter's
        // selection, the selection moves to whatever the slim package now holds as selected.
        FacePartSubItemBean slimItem = FacePartModelProxy.getInstance().resetSlimFaceSelect(getFacePartSourceType());
        if (getSelectedSubNode() == slimItem) {
            FacePartPackageBean slimFacePart = FacePartModelProxy.getInstance().getSlimFacePackageBean(getFacePartSourceType());
            if (slimFacePart != null) {
                replaceSelectSubNode(slimFacePart.getSelectSubItemBean());
            }
        }
        // Alpha values are cleared only after the selection has been fixed up.
        FacePartModelProxy.getInstance().resetAlpha(getFacePartSourceType());
        // 所有部件恢复默认可用
        FacePartModelProxy.getInstance().resetItemEnable(getFacePartSourceType());
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void setOnFacePartFoldAdapterListener(FacePartFoldListener listener) {
        mListener = listener;
    }

    /**
     * The argument order differs from AtmosphereFoldListener: here userAction comes first and
     * isOriginal last.
     */
    public interface FacePartFoldListener {
        void onHeadExpandChanged(FacePartPackageBean headBean, int aimPosition);

        void onSubItemSelected(boolean userAction, FacePartSubItemBean bean, boolean isOriginal);

        void onHeaderClicked();
    }
}
