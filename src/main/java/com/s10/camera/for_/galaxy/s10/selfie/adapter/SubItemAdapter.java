/*
 * Binds sub-item rows. It shows face-part items as an icon-font glyph instead of a thumbnail, with
 * a pressed background when the item is the selected bean. Every bind also registers a one-shot
 * global layout listener. When the row is laid out while the inherited clickLocked flag is set,
 * the listener hands the row's view to SubItemListener.onItemLaidOut. Clicks handled by the base
 * class arrive at onItemClick and are forwarded to onItemSelected. Both callbacks are skipped when
 * no listener has been set.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.a.ResUtils;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;

public class SubItemAdapter extends AbstractSubNodeAdapter {

    private SubItemListener listener;

    public interface SubItemListener {

        void onItemSelected(final boolean fromUser, final boolean animate, final AbsSubNodeBean bean);

        /**
         * Receives the item view once its layout pass has finished, so a caller can measure or
         * position against it.
         */
        void onItemLaidOut(final View itemView);
    }

    public SubItemViewHolder createSubItemViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selfie_type_item, parent, false);
        return new SubItemViewHolder(view);
    }

    public class SubItemViewHolder extends SubNodeViewHolder {

        public SubItemViewHolder(final View view) {
            super(view);
            iconView = (IconFontView) view.findViewById(R.id.ifv_selfie_sub_item_original_thumb);
            thumbView = (ImageView) view.findViewById(R.id.iv_selfie_sub_item_thmub);
            nameView = (TextView) view.findViewById(R.id.tv_selfie_sub_item_name);
            selectIcon = (IconFontView) view.findViewById(R.id.v_selfie_select_ui);
        }
    }

    @Override
    protected void onBindItem(final SubNodeViewHolder holder, final AbsSubNodeBean subItemBean, final int position) {
        bindSubItem((SubItemViewHolder) holder, subItemBean, position);
    }

    public void setListener(final SubItemListener listener) {
        this.listener = listener;
    }

    protected void bindSubItem(final SubItemViewHolder holder,
                               final AbsSubNodeBean bean,
                               final int position) {
        super.onBindItem(holder, bean, position);
        // Beans of other types keep only the base binding, but they still get the layout listener
        // below.
        if (bean instanceof FacePartSubItemBean) {
            final FacePartSubItemBean item = (FacePartSubItemBean) bean;
            holder.thumbView.setVisibility(View.GONE);
            // The thumb value is set as text on an IconFontView, so it is drawn as an icon-font
            // glyph rather than loaded as an image.
            holder.iconView.setText(item.getItemAssetsThumb());
            // This is a reference comparison against the base class's selected bean.
            if (bean == getSelectedBean()) {
                holder.iconView.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_sub_item_bg_pressed));
                holder.iconView.setTextColor(ResUtils.getColor(R.color.translucent_black_30));
            } else {
                holder.iconView.setBackground(ResUtils.getDrawable(R.drawable.selfie_camera_package_item_1_1_open_bg));
                holder.iconView.setTextColor(ResUtils.getColor(R.color.black_1));
            }
            holder.iconView.setVisibility(View.VISIBLE);
        }
        // A new listener is added on every bind. It removes itself on its first callback, so each
        // bind reports at most one layout.
        holder.itemView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                holder.itemView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // clickLocked is read when layout happens, not when the row is bound.
                if (clickLocked && listener != null) {
                    listener.onItemLaidOut(holder.itemView);
                }
            }
        });
    }

    @Override
    protected void onItemClick(final boolean fromUser, final boolean animate, final AbsSubNodeBean bean) {
        if (listener != null) {
            listener.onItemSelected(fromUser, animate, bean);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        return createSubItemViewHolder(parent, viewType);
    }

}
