/*
 * Abstract fold-list adapter that shows packages as head nodes, which expand into sub items, plus
 * a reset header row and folder separator rows. setFoldListView adds an item decoration and
 * forwards head, sub-node and expand events to subclass hooks. Those hooks receive the bean
 * returned by getOpenHeadNode cast to PackageBean. Each bind method colours its views from
 * mAspectRatio: FULL_SCREEN uses white text and "full" backgrounds, other ratios use black text
 * and "1_1" backgrounds, and changeRatioUI rebinds everything. Sub nodes flagged isFolderSeparator
 * get their own view type, which is intercepted in getItemViewType, onCreateViewHolder and
 * onBindViewHolder before delegating to super.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.a.ResUtils;
import com.renvozo.library.util.c.DeviceHelper;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater.AspectRatioEnum;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ImageLoader;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.transform.CircleBorderTransform;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;

public abstract class PackageFoldAdapter<PackageViewHolder extends PackageFoldAdapter.BasePackageViewHolder, PackageBean extends AbsPackageBean,
        SubItemViewHolder extends PackageFoldAdapter.BaseSubItemViewHolder, SubItemBean extends AbsSubNodeBean> extends FoldListView
        .b_2 {
    /**
     * View type returned for folder-separator sub nodes. It is checked in considerScrollJump,
     * onCreateViewHolder and onBindViewHolder.
     */
    private static final int TYPE_OF_FOLDER_SEPARATOR = 100;

    private FoldListView mFoldListView;
    /**
     * Created once and reused as the circular transform for every sub-item thumbnail load.
     */
    private CircleTransform mCircleTransform;

    //比例
    private AspectRatioEnum mAspectRatio = AspectRatioEnum.getAspectRatio(ScreenUtils.getScreenRatio());

    public PackageFoldAdapter(Context context) {
        super(context);
        // Builds the shared transform up front, so later binds reuse the same instance.
        getCircleTransform();
    }

    private CircleTransform getCircleTransform() {
        if (mCircleTransform == null) {
            mCircleTransform = new CircleTransform(0, 0);
        }
        return mCircleTransform;
    }


    @Override
    protected boolean considerScrollJump(int targetIndex) {
        // True only for positions whose view type is the folder separator.
        return getItemViewType(targetIndex) == TYPE_OF_FOLDER_SEPARATOR;
    }

    /**
     * Each call adds one more decoration instance to the given list. When foldListView is null,
     * only the header-node listener below is registered.
     */
    public void setFoldListView(FoldListView foldListView) {
        mFoldListView = foldListView;
        if (mFoldListView != null) {
            mFoldListView.addItemDecoration(configItemDecoration());
            mFoldListView.setOnHeadNodeClickListener(new FoldListView.e() {
                @Override
                public void a(RecyclerView.ViewHolder viewHolder, FoldListView.HeadNode node) {
                    // For a closed head, onOpenHeadNode runs before the node is handed to
                    // mFoldListView.a. An open head goes to mFoldListView.b instead.
                    if (!node.isOpen) {
                        onOpenHeadNode((PackageBean) node);
                        mFoldListView.a(node);
                    } else {
                        mFoldListView.b(node);
                    }

                }
            });
            mFoldListView.setOnSubNodeClickListener(new FoldListView.g() {
                @Override
                public void a(FoldListView.SubNode subNode, boolean clicked, boolean isClickCurrentExpand) {
                    // The package passed to onSubItemClick is whatever getOpenHeadNode returns at
                    // the moment of the click.
                    onSubItemClick((PackageBean) getOpenHeadNode(), (SubItemBean) subNode, clicked, isClickCurrentExpand);
                }
            });
            mFoldListView.setOnExpandStateListener(new FoldListView.c() {
                @Override
                public void a(FoldListView.HeadNode headNode, int foldPositionInAdapter) {
                    onHeadNodeExpandChange((PackageBean) getOpenHeadNode(), foldPositionInAdapter);
                }
            });

        }

        // Clicks on the reset header are ignored while isShowResetEnable is false, matching the
        // dimmed look set in onBindHeaderNodeViewHolder.
        setOnHeaderNodeClickListener(new FoldListView.f() {
            @Override
            public void a() {
                if (!isShowResetEnable()) {
                    return;
                }
                onHeaderNodeClick();
            }
        });
    }



    /**
     * 改变相机比例
     */
    public void changeRatioUI(AspectRatioEnum aspectRatio) {
        // Every row reads mAspectRatio when it binds, so a full notifyDataSetChanged is what
        // recolours all visible rows.
        mAspectRatio = aspectRatio;
        notifyDataSetChanged();
    }

    protected AspectRatioEnum getAspectRatio() {
        return mAspectRatio;
    }


    protected void closeHead(FoldListView.HeadNode headNode) {
        // Does nothing until setFoldListView has supplied a list.
        if (mFoldListView == null) {
            return;
        }
        mFoldListView.b(headNode);
    }

    protected abstract void onHeadNodeExpandChange(PackageBean packageBean, int foldPositionInAdapter);

    protected abstract void onSubItemClick(PackageBean packageBean, SubItemBean subNode, boolean clicked, boolean isClickCurrentExpand);

    protected void onOpenHeadNode(PackageBean packageBean) {
    }

    /**
     * 获取装饰
     */
    protected RecyclerView.ItemDecoration configItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                final int position = parent.getChildAdapterPosition(view);
                FoldListView.Node node = null;
                // Any exception from the node lookup is passed to Debug.c and falls through as a
                // null node, which gets the default 10dp margins.
                try {
                    node = getNodeDataProxy().b(position);
                } catch (Exception e) {
                    Debug.c(e);
                }

                if (node == null) {
                    outRect.left = DeviceHelper.dpToPx(10F);
                    outRect.right = DeviceHelper.dpToPx(10F);
                    return;
                }

                if (node instanceof FoldListView.HeadNode) {
                    if (!((FoldListView.HeadNode) node).isOpen) {
                        outRect.left = DeviceHelper.dpToPx(10F);
                        outRect.right = DeviceHelper.dpToPx(10F);

                    } else {
                        outRect.left = DeviceHelper.dpToPx(10F);
                        outRect.right = DeviceHelper.dpToPx(7.5F);
                    }
                } else if (node instanceof FoldListView.SubNode) {
                    outRect.left = DeviceHelper.dpToPx(7.5F);
                    outRect.right = DeviceHelper.dpToPx(7.5F);
                }

                // Overrides whatever node-based offsets were set above, so the first row always
                // gets the wider left edge.
                if (position == 0) {
                    outRect.left = DeviceHelper.dpToPx(25F);
                    outRect.right = DeviceHelper.dpToPx(10F);
                }

                final RecyclerView.Adapter adapter = parent.getAdapter();
                // Checked last so the final row keeps a 25dp right edge even when it is also
                // position 0.
                if (adapter != null && position == adapter.getItemCount() - 1) {
                    outRect.right = DeviceHelper.dpToPx(25F);
                }


            }
        };
    }

    /**
     * 重置
     */
    public void reset() {

    }

    @Override
    public int getItemViewType(int position) {
        // Only a node that is an AbsSubNodeBean with isFolderSeparator set gets
        // TYPE_OF_FOLDER_SEPARATOR; every other node keeps the super class's type.
        final FoldListView.Node node = getNodeDataProxy().b(position);
        if (node instanceof AbsSubNodeBean) {
            if (((AbsSubNodeBean) node).isFolderSeparator()) {
                return TYPE_OF_FOLDER_SEPARATOR;
            }
        }
        return super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Separator rows are inflated here; all other view types are created by the super class.
        if (viewType == TYPE_OF_FOLDER_SEPARATOR) {
            return onCreateFolderSeparatorViewHolder(LayoutInflater.from(parent.getContext()), parent);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    private RecyclerView.ViewHolder onCreateFolderSeparatorViewHolder(LayoutInflater inflater, ViewGroup parent) {
        return new FolderSeparatorViewHolder(inflater.inflate(R.layout.selfie_camera_folder_separator_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Separator rows are bound here and return before super, so the head and sub-node binders
        // never see them.
        final int itemViewType = getItemViewType(position);
        if (itemViewType == TYPE_OF_FOLDER_SEPARATOR) {
            onBindFolderSeparatorViewHolder(holder, (AbsSubNodeBean) getNodeDataProxy().b(position));
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    protected void onBindFolderSeparatorViewHolder(RecyclerView.ViewHolder holder, AbsSubNodeBean node) {
        // Holders of any other type are left untouched.
        if (!(holder instanceof PackageFoldAdapter.FolderSeparatorViewHolder)) {
            return;
        }
        final FolderSeparatorViewHolder folderSeparatorViewHolder = (FolderSeparatorViewHolder) holder;
        // The divider colour depends on the ratio, so changeRatioUI's full rebind is what
        // recolours it.
        if (mAspectRatio == AspectRatioEnum.FULL_SCREEN) {
            folderSeparatorViewHolder.divider.setBackgroundColor(ResUtils.getColor(R.color.white_30));
        } else {
            folderSeparatorViewHolder.divider.setBackgroundColor(ResUtils.getColor(R.color.black_15));
        }
    }

    @Override
    public void onBindHeadNodeViewHolder(RecyclerView.ViewHolder holder, final FoldListView.HeadNode node) {
        final PackageViewHolder itemViewHolder = (PackageViewHolder) holder;
        final PackageBean packageBean = (PackageBean) node;
        // Four icon states result. An open head always gets white text with an "open" background;
        // a closed head gets black text, and the ratio chooses between the full and 1_1
        // backgrounds.
        if (itemViewHolder.nameText != null) {
            itemViewHolder.nameText.setText(packageBean.getName());
            if (mAspectRatio == AspectRatioEnum.FULL_SCREEN) {
                itemViewHolder.nameText.setTextColor(ResUtils.getColor(R.color.white_1));

            } else {
                itemViewHolder.nameText.setTextColor(ResUtils.getColor(R.color.black_1));
            }

        }

        if (itemViewHolder.icon != null) {
            if (mAspectRatio == AspectRatioEnum.FULL_SCREEN) {
                if (packageBean.isOpen) {
                    itemViewHolder.icon.setTextColor(ResUtils.getColor(R.color.white_1));
                    itemViewHolder.icon.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_full_open_bg));

                } else {
                    itemViewHolder.icon.setTextColor(ResUtils.getColor(R.color.black_1));
                    itemViewHolder.icon.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_full_bg));
                }
            } else {
                if (packageBean.isOpen) {
                    itemViewHolder.icon.setTextColor(ResUtils.getColor(R.color.white_1));
                    itemViewHolder.icon.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));
                } else {
                    itemViewHolder.icon.setTextColor(ResUtils.getColor(R.color.black_1));
                    itemViewHolder.icon.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_bg));
                }
            }
        }
        // The cast selects the abstract typed overload, so subclasses bind their own views after
        // the shared styling here.
        onBindHeadNodeViewHolder((PackageViewHolder) itemViewHolder, packageBean);

    }

    protected abstract void onBindHeadNodeViewHolder(PackageViewHolder holder, PackageBean foldItem);


    @Override
    public RecyclerView.ViewHolder onCreateHeaderNodeView(LayoutInflater inflater, ViewGroup parent) {
        // The reset header reuses BasePackageViewHolder, so it shares the icon and name ids of
        // package rows.
        return new BasePackageViewHolder(inflater.inflate(R.layout.selfie_camera_folder_reset_item, parent,
                false));
    }

    @Override
    public void onBindHeaderNodeViewHolder(RecyclerView.ViewHolder holder, FoldListView.HeaderNode node) {
        super.onBindHeaderNodeViewHolder(holder, node);
        if (!(holder instanceof PackageFoldAdapter.BasePackageViewHolder)) {
            return;
        }

        BasePackageViewHolder headerViewHolder = (BasePackageViewHolder) holder;

        // COMPLEX_UNIT_PX applies the value from DeviceHelper.spToPx as raw pixels.
        headerViewHolder.icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, DeviceHelper.spToPx(30F));
        // The reset icon uses the same background drawables as a closed package head.
        headerViewHolder.icon.setText(ResUtils.getString(R.string.icon_selfie_reset));

        if (mAspectRatio == AspectRatioEnum.FULL_SCREEN) {
            headerViewHolder.icon.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_full_bg));
        } else {
            headerViewHolder.icon.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_bg));
        }


        headerViewHolder.nameText.setText(ResUtils.getString(R.string.beauty_option_reset));
        if (mAspectRatio == AspectRatioEnum.FULL_SCREEN) {
            headerViewHolder.nameText.setTextColor(ResUtils.getColor(R.color.white_1));
        } else {
            headerViewHolder.nameText.setTextColor(ResUtils.getColor(R.color.black_1));
        }
        //判定是否可以重置
        if (isShowResetEnable()) {
            // Enabled shows a full-strength icon and name; disabled uses black_20 on the icon and
            // half alpha on the name. The look only changes when this header row is bound again.
            headerViewHolder.icon.setTextColor(ResUtils.getColor(R.color.black_1));
            headerViewHolder.nameText.setAlpha(1.0F);
        } else {
            headerViewHolder.icon.setTextColor(ResUtils.getColor(R.color.black_20));
            headerViewHolder.nameText.setAlpha(0.5F);
        }
    }

    protected abstract boolean isShowResetEnable();

    protected void onHeaderNodeClick() {
    }

    @Override
    public void onBindSubNodeViewHolder(RecyclerView.ViewHolder holder, FoldListView.SubNode node) {
        final BaseSubItemViewHolder crowdholder = (BaseSubItemViewHolder) holder;
        final SubItemBean subItemBean = (SubItemBean) node;
        // The open package is looked up once per bind and passed to the subclass hook with the sub
        // item.
        final PackageBean openHeadNode = (PackageBean) getOpenHeadNode();

        if (crowdholder.originalThumb != null) {
            // originalThumb and thumb below get opposite visibility, so exactly one of them shows
            // for each item.
            crowdholder.originalThumb.setVisibility(subItemBean.isOriginal() ? View.VISIBLE : View.GONE);
            if (mAspectRatio == AspectRatioEnum.FULL_SCREEN) {
                crowdholder.originalThumb.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_full_open_bg));
            } else {
                crowdholder.originalThumb.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));
            }

        }

        if (crowdholder.thumb != null) {
            // The image is always loaded from the asset URI, even for original items whose thumb
            // is then hidden.
            final com.bumptech.glide.request.RequestOptions options = ImageLoader.getInstance().createOptions(0, R.drawable
                    .selfie_camera_item_empty_thumb_ic).transform(getCircleTransform());
            ImageLoader.getInstance().load(crowdholder.thumb, ImageLoader.getAssetUri(subItemBean.getItemAssetsThumb()), options);
            crowdholder.thumb.setVisibility(subItemBean.isOriginal() ? View.GONE : View.VISIBLE);
        }

        if (crowdholder.nameView != null) {
            crowdholder.nameView.setText(subItemBean.getItemName());
            if (mAspectRatio == AspectRatioEnum.FULL_SCREEN) {
                crowdholder.nameView.setTextColor(ResUtils.getColor(R.color.white_1));
            } else {
                crowdholder.nameView.setTextColor(ResUtils.getColor(R.color.black_1));
            }
        }

        // The cast selects the abstract typed overload, which runs after the shared styling above.
        onBindSubNodeViewHolder((SubItemViewHolder) crowdholder, openHeadNode, subItemBean);

    }

    protected abstract void onBindSubNodeViewHolder(SubItemViewHolder holder, PackageBean packageBean, SubItemBean subItemBean);

    protected static class BaseSubItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumb;
        public IconFontView selectUi;
        public TextView nameView;
        public IconFontView originalThumb;
        public IconFontView thumbIcon;

        /**
         * findViewById returns null for ids missing from the inflated layout, which is why the
         * sub-node binder null-checks each field before use.
         */
        public BaseSubItemViewHolder(View itemView) {
            super(itemView);
            originalThumb = itemView.findViewById(R.id.ifv_selfie_sub_item_original_thumb);
            thumb = itemView.findViewById(R.id.iv_selfie_sub_item_thmub);
            nameView = itemView.findViewById(R.id.tv_selfie_sub_item_name);
            selectUi = itemView.findViewById(R.id.v_selfie_select_ui);
            thumbIcon = itemView.findViewById(R.id.ifv_selfie_sub_item_thmub);
        }
    }

    protected static class BasePackageViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public IconFontView icon;
        public View selectUi;

        /**
         * A field stays null if its id is absent from the layout; the head-node binder checks
         * nameText and icon for null.
         */
        public BasePackageViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_selfie_package_thmub);
            nameText = itemView.findViewById(R.id.tv_selfie_package_name);
            selectUi = itemView.findViewById(R.id.v_selfie_select_ui);
        }
    }

    private class FolderSeparatorViewHolder extends RecyclerView.ViewHolder {
        public View divider;

        public FolderSeparatorViewHolder(View itemView) {
            super(itemView);
            // The divider view is the only one recoloured by onBindFolderSeparatorViewHolder.
            this.divider = itemView.findViewById(R.id.v_selfie_folder_separator);
        }
    }

    private static class CircleTransform extends CircleBorderTransform {

        /**
         * Forwards both arguments unchanged to CircleBorderTransform; this adapter only ever
         * builds it with 0 and 0.
         */
        public CircleTransform(int borderWidth, int borderColor) {
            super(borderWidth, borderColor);
        }
    }
}
