/*
 * Keeps its own copy of the media items and binds each cell. Binding makes the cell square to the
 * grid's column width, loads the file with Glide center-crop, and asks the AdapterCallback for the
 * check number and whether the item can be selected. Taps on the image and on the check are
 * forwarded to the callback with the holder's adapter position at tap time. Without a callback,
 * cells show Integer.MIN_VALUE as the check number, stay enabled, and ignore taps. refresh
 * repaints either one cell or all cells.
 */
package com.renvozo.myxj.album2.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.widget.CheckView;

import java.io.File;
import java.util.ArrayList;

/**
 * Square thumbnails of the grid, each with a check mark.
 */
public class ThumbAdapter extends RecyclerView.Adapter<ThumbAdapter.ThumbHolder> {
    /**
     * Held to read the grid's width and span count at bind time.
     */
    private final RecyclerView recyclerView;
    /**
     * setItems copies into this list, so later changes to the caller's list do not reach the
     * adapter.
     */
    private final ArrayList<AlbumMediaItem> items = new ArrayList<>();
    private AdapterCallback callback;

    public ThumbAdapter(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    public void setCallback(AdapterCallback callback) {
        this.callback = callback;
    }

    public void setItems(ArrayList<AlbumMediaItem> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    /**
     * Repaints the cell of the item; with all, every cell (check numbers shift).
     */
    public void refresh(AlbumMediaItem item, boolean all) {
        if (all) {
            notifyDataSetChanged();
            return;
        }
        // indexOf uses AlbumMediaItem.equals (id and path), so an equal copy finds the cell. An
        // item not in the list changes nothing.
        int index = items.indexOf(item);
        if (index >= 0) {
            notifyItemChanged(index);
        }
    }

    @NonNull
    @Override
    public ThumbHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ThumbHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.album2_thumb_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final ThumbHolder holder, int position) {
        final AlbumMediaItem item = items.get(position);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // A layout manager other than GridLayoutManager counts as one column.
        int span = layoutManager instanceof GridLayoutManager ? ((GridLayoutManager) layoutManager).getSpanCount() : 1;
        // Width is 0 before the first layout, and then the layout's own height is kept. For
        // example, width 1080 with 4 spans gives cells 270 px tall.
        if (recyclerView.getWidth() > 0) {
            holder.itemView.getLayoutParams().height = recyclerView.getWidth() / span;
        }
        Glide.with(holder.thumb).load(new File(item.getImagePath()))
                .apply(RequestOptions.centerCropTransform().placeholder(R.drawable.album_gallery_empty_photo_ic))
                .into(holder.thumb);
        // Integer.MIN_VALUE is passed whenever no callback is set.
        holder.check.setCheckedNum(callback != null ? callback.getCheckedIndex(item) : Integer.MIN_VALUE);
        holder.check.setEnabled(callback == null || callback.canSelect(item));
        // Listeners are rebuilt on every bind, so each one captures the item now bound to this
        // holder.
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // The position is read at click time and can differ from the bound position.
                    // RecyclerView reports NO_POSITION (-1) while the item is being removed.
                    callback.openPreview(item, holder.thumb, holder.getAdapterPosition());
                }
            }
        });
        holder.check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemClicked(item, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public interface AdapterCallback {
        int getCheckedIndex(AlbumMediaItem item);

        boolean isSelected(AlbumMediaItem item);

        boolean canSelect(AlbumMediaItem item);

        void onItemClicked(AlbumMediaItem item, int position);

        void openPreview(AlbumMediaItem item, ImageView firstFrameView, int position);
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final CheckView check;

        ThumbHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.iv_album_thumb);
            check = itemView.findViewById(R.id.cv_album_thumb);
        }
    }
}
