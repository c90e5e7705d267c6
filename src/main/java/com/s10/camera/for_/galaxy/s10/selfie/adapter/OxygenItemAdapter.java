/*
 * Single-selection RecyclerView adapter over a list of IOxygenItem beans. bindItem fills each
 * holder's select marker, thumbnail and name, then installs a click listener. On click the
 * listener updates selectedItem, refreshes the old and new rows, scrolls to a newly chosen row and
 * reports to the abstract onItemSelected. Selection is matched by reference, and scrolling does
 * nothing until setRecyclerView supplies a list that uses a LinearLayoutManager.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ImageLoader;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler.RecyclerPositionHelper;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.IOxygenItem;

import java.util.List;

/**
 * 单选
 */
public abstract class OxygenItemAdapter<Bean extends IOxygenItem, VH extends OxygenItemAdapter.ItemViewHolder> extends RecyclerView
        .Adapter {

    /**
     * Stays null until setRecyclerView is called; while null, scrollToItem returns without
     * scrolling.
     */
    private RecyclerView recyclerView;

    private List<Bean> items;
    /**
     * Compared with == in bindItem and indexOf, so an equal but distinct bean is not treated as
     * selected.
     */
    private Bean selectedItem;

    public OxygenItemAdapter(List<Bean> items) {
        this.items = items;
    }


    /**
     * The index is mapped through RecyclerPositionHelper.resolvePosition, and a result of -1
     * aborts. The target is resolved at call time, so a delayed scroll still goes to the position
     * computed before the delay.
     */
    private void scrollToItem(final int index, long delayTime, final boolean smoothScroll) {
        if (recyclerView != null && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
            final int target = RecyclerPositionHelper.resolvePosition(recyclerView, index);
            if (target == -1) {
                return;
            }
            if (delayTime > 0) {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (smoothScroll) {
                            recyclerView.smoothScrollToPosition(target);
                        } else {
                            recyclerView.scrollToPosition(target);
                        }
                    }
                }, delayTime);
            } else {
                if (smoothScroll) {
                    recyclerView.smoothScrollToPosition(target);
                } else {
                    recyclerView.scrollToPosition(target);

                }
            }
        }
    }

    protected Bean getSelectedItem() {
        return selectedItem;
    }

    /**
     * Returns null only when the list itself is null; an out-of-range position still reaches
     * List.get and throws.
     */
    public Bean getItem(int position) {
        if (items == null) {
            return null;
        }
        return items.get(position);
    }

    /**
     * Returns early when nothing is selected; otherwise the selected bean's list index is passed
     * on to scrollToItem.
     */
    public void scrollToSelectedItem(long delayTime, boolean smoothScroll) {
        final Bean selecteditem = getSelectedItem();
        if (selecteditem == null) {
            return;
        }
        final int selectedIndex = indexOf(selecteditem);
        scrollToItem(selectedIndex, delayTime, smoothScroll);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void bindItem(final VH holder, int position) {
        final Bean item = getItem(position);

        // Recycled holders may still show an old marker, so both branches are needed to hide or
        // show it on every bind.
        if (holder.selectUi != null) {
            if (selectedItem == item) {
                holder.selectUi.setVisibility(View.VISIBLE);
            } else {
                holder.selectUi.setVisibility(View.GONE);
            }
        }

        if (holder.thumb != null) {
            // Original items hide the thumbnail and skip the image load below.
            holder.thumb.setVisibility(isOriginalItem(item) ? View.GONE : View.VISIBLE);
        }

        if (!isOriginalItem(item) && holder.thumb != null) {
            com.bumptech.glide.request.RequestOptions options = ImageLoader.getInstance().createOptions(0, R.drawable.selfie_camera_item_empty_thumb_ic);
            // isInside picks an asset URI for the thumbnail; otherwise it uses a file URI built
            // from the SD-card path.
            if (item.isInside()) {
                ImageLoader.getInstance().load(holder.thumb, ImageLoader.getAssetUri(item.getItemAssetsThumb()), options);

            } else {
                ImageLoader.getInstance().load(holder.thumb, ImageLoader.getFileUri(item.getItemSDCardThumb()), options);
            }
        }

        if (holder.nameText != null) {
            holder.nameText.setText(item.getItemName());
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //是否切换了选中的item
                boolean selectedChanged = true;

                // The old position is read before selectedItem changes, so both rows get rebound.
                // Example: item 2 is selected and item 5 is clicked; rows 2 and 5 are notified,
                // the list scrolls to 5, and onItemSelected gets (true, true, item). Clicking item
                // 5 again notifies row 5 twice, skips the scroll and passes selectedChanged false;
                // there is no deselect.
                final int previousSelectedPosition = indexOf(selectedItem);

                if (selectedItem == item) {
                    selectedChanged = false;
                } else {
                    selectedItem = (Bean) item;
                }

                final int currentSelectedPosition = indexOf(selectedItem);

                if (previousSelectedPosition >= 0) {
                    notifyItemChanged(previousSelectedPosition);
                }

                if (currentSelectedPosition >= 0) {
                    notifyItemChanged(currentSelectedPosition);
                }

                if (selectedChanged) {
                    scrollToItem(currentSelectedPosition, 0, true);
                }

                final boolean isClickCurrentSubNode = true;
                onItemSelected(isClickCurrentSubNode, selectedChanged, (Bean) item);
            }
        });
        // Runs after the base binding, so a subclass can override any view state set above.
        onBindItem(holder, (Bean) item, position);
    }

    protected void onBindItem(VH holder, Bean item, int position) {

    }

    protected abstract void onItemSelected(boolean isClickCurrentSubNode, boolean isSelectedChanged, Bean item);

    protected boolean isOriginalItem(Bean item) {
        return item.isOriginal();
    }

    /**
     * Linear scan by reference. It returns -1 for a null or empty list or when no element matches.
     */
    public int indexOf(Bean item) {
        if (items != null && !items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) == item) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Does not notify the adapter, so the caller must refresh the rows that changed.
     */
    public void setSelectedItem(Bean selectedItem) {
        this.selectedItem = selectedItem;
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((VH) holder, position);
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public ImageView thumb;
        public View selectUi;
        public TextView nameText;
        public View divider;

        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    protected interface OnItemSelectedListener<Bean extends IOxygenItem> {

        void onSelected(boolean isClickCurrentSubNode, boolean isSelectedChanged, Bean bean);
    }
}
