/*
 * Backs a RecyclerView of suit items. Each row inflates the suit layout, and binding first runs
 * the base binding, then restyles the row in one of two ways: the original item is restyled by
 * selection and the current aspect ratio, and any other item is tinted with its own UI colour.
 * Taps reach onItemSelected, which goes to selectSuit. selectSuit records the choice in the
 * OxygenSuitModelProxy singleton under getModelType() and tells the listener only when the stored
 * choice actually changes. The aspectRatio and listener fields are the only state the adapter
 * adds.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.util.a.ResUtils;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.IOxygenItem;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class OxygenSuitAdapter extends OxygenItemAdapter {

    /**
     * Only fixes the generic type of the base selection callback to OxygenSuitBean, so listeners
     * receive suits without casting.
     */
    public interface OxygenSuitListener extends OnItemSelectedListener<OxygenSuitBean> {

    }

    protected OxygenSuitListener listener;

    /**
     * Starts from the enum value that getAspectRatio maps from ScreenUtils.a() and is replaced
     * through setAspectRatio. bindSuit reads it only when styling the original item.
     */
    private CameraDelegater.AspectRatioEnum aspectRatio = CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.a());

    public OxygenSuitAdapter(final List list) {
        super(list);
    }

    public OxygenSuitViewHolder createSuitViewHolder(final ViewGroup parent, final int viewType) {
        final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.selfie_camera_suit_item, parent, false);
        return new OxygenSuitViewHolder(view);
    }

    public void setAspectRatio(final CameraDelegater.AspectRatioEnum aspectRatio) {
        this.aspectRatio = aspectRatio;
        // Only position 0 is rebound, so other rows pick up the new ratio only when they are next
        // bound.
        notifyItemChanged(0);
    }

    /**
     * Fills the thumb, nameText, selectUi and divider fields inherited from ItemViewHolder, plus
     * three views that only the suit layout has.
     */
    public class OxygenSuitViewHolder extends ItemViewHolder {

        private View fillBackground;
        private IconFontView filmStyleIcon;
        private IconFontView originalIcon;

        public OxygenSuitViewHolder(final View view) {
            super(view);
            fillBackground = view.findViewById(R.id.view_selfie_original_fill_bg);
            thumb = (ImageView) view.findViewById(R.id.tv_selfie_suit_thumb);
            nameText = (TextView) view.findViewById(R.id.tv_selfie_suit_name);
            selectUi = view.findViewById(R.id.rl_selfie_suit_select_ui);
            divider = view.findViewById(R.id.rl_selfie_suit_select_ui_bg);
            filmStyleIcon = (IconFontView) view.findViewById(R.id.ifv_selfie_film_style);
            originalIcon = (IconFontView) view.findViewById(R.id.ifv_selfie_original);
        }
    }

    @Override
    protected void onBindItem(final ItemViewHolder holder, final IOxygenItem item, final int position) {
        // The casts rely on every holder coming from createSuitViewHolder and every item being an
        // OxygenSuitBean; anything else throws ClassCastException.
        bindSuit((OxygenSuitViewHolder) holder, (OxygenSuitBean) item, position);
    }

    public void setListener(final OxygenSuitListener listener) {
        this.listener = listener;
    }

    protected void bindSuit(final OxygenSuitViewHolder holder, final OxygenSuitBean data, final int position) {
        // The base binding runs first so that every visibility and colour set below is the last
        // write and wins.
        super.onBindItem(holder, data, position);
        if (isOriginalItem(data)) {
            holder.thumb.setVisibility(View.GONE);
            holder.selectUi.setVisibility(View.GONE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.divider.setAlpha(1.0f);
            holder.fillBackground.setVisibility(View.VISIBLE);
            holder.originalIcon.setVisibility(View.VISIBLE);
            holder.originalIcon.setTextColor(ResUtils.getColor(R.color.white_1));
            // Selection is tested by reference, so an equal but distinct bean counts as
            // unselected. The same identity test drives every selected/unselected choice below.
            holder.originalIcon.setText(ResUtils.getString(getSelectedItem() == data ? R.string.icon_selfie_suit_panel_original_selected : R.string.icon_selfie_suit_panel_original));
            // Full screen uses black_65 when selected and black_40 otherwise, with a white_15
            // divider. Other ratios use black_60 or black_25, with a white_45 or white_35 divider.
            if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                if (getSelectedItem() == data) {
                    holder.nameText.setBackgroundColor(ResUtils.getColor(R.color.black_65));
                    holder.filmStyleIcon.setTextColor(ResUtils.getColor(R.color.black_65));
                    holder.fillBackground.setBackgroundColor(ResUtils.getColor(R.color.black_65));
                    holder.divider.setBackgroundColor(ResUtils.getColor(R.color.white_15));
                } else {
                    holder.nameText.setBackgroundColor(ResUtils.getColor(R.color.black_40));
                    holder.filmStyleIcon.setTextColor(ResUtils.getColor(R.color.black_40));
                    holder.fillBackground.setBackgroundColor(ResUtils.getColor(R.color.black_40));
                    holder.divider.setBackgroundColor(ResUtils.getColor(R.color.white_15));
                }
            } else {
                if (getSelectedItem() == data) {
                    holder.nameText.setBackgroundColor(ResUtils.getColor(R.color.black_60));
                    holder.filmStyleIcon.setTextColor(ResUtils.getColor(R.color.black_60));
                    holder.fillBackground.setBackgroundColor(ResUtils.getColor(R.color.black_60));
                    holder.divider.setBackgroundColor(ResUtils.getColor(R.color.white_45));
                } else {
                    holder.nameText.setBackgroundColor(ResUtils.getColor(R.color.black_25));
                    holder.filmStyleIcon.setTextColor(ResUtils.getColor(R.color.black_25));
                    holder.fillBackground.setBackgroundColor(ResUtils.getColor(R.color.black_25));
                    holder.divider.setBackgroundColor(ResUtils.getColor(R.color.white_35));
                }
            }
        } else {
            // The divider is first made visible, but its final visibility is decided by the
            // selection check at the end of this branch. The divider at 0.75 alpha therefore shows
            // only under the selected suit.
            holder.thumb.setVisibility(View.VISIBLE);
            holder.divider.setVisibility(View.VISIBLE);
            holder.originalIcon.setVisibility(View.GONE);
            holder.fillBackground.setVisibility(View.GONE);
            holder.divider.setAlpha(0.75f);
            holder.thumb.setBackgroundColor(data.getUIColor());
            holder.nameText.setBackgroundColor(data.getUIColor());
            holder.filmStyleIcon.setTextColor(data.getUIColor());
            holder.divider.setBackgroundColor(data.getUIColor());
            if (getSelectedItem() == data) {
                holder.divider.setVisibility(View.VISIBLE);
            } else {
                holder.divider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The comparison is by reference against the bean stored for this model type. Selecting the
     * already stored suit again changes nothing and fires no callback. The proxy is updated before
     * the listener runs, so a listener that reads it sees the new choice.
     */
    protected void selectSuit(final boolean fromUser, final boolean animate, final OxygenSuitBean suit) {
        if (OxygenSuitModelProxy.getInstance().getSelectBean(getModelType()) != suit) {
            OxygenSuitModelProxy.getInstance().setSelectBean(suit, getModelType());
            if (listener != null) {
                listener.onSelected(fromUser, animate, suit);
            }
        }
    }

    @Override
    protected void onItemSelected(final boolean fromUser, final boolean animate, final IOxygenItem processedBean) {
        selectSuit(fromUser, animate, (OxygenSuitBean) processedBean);
    }

    /**
     * A subclass can override this to keep its selection in a different slot of the shared proxy.
     */
    protected OxygenSuitModelProxy.TypeEnum getModelType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
        // viewType is passed along but never used to pick a layout, so every row gets the suit
        // layout.
        return createSuitViewHolder(parent, viewType);
    }

}
