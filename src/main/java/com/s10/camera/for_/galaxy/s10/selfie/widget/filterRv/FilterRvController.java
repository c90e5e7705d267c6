/*
 * Keeps two indexes into its own copy of the filter list: currentIndex, the filter under the
 * cursor, and loadedIndex, the filter last applied, both -1 when none. Taps and selectIndex set
 * both at once, while moveNext moves only the current one, so a caller can step through filters,
 * check isCurrentLoaded and then call notifyCurrentChanged to apply, redraw and scroll. The
 * adapter's bind reads the controller's fields directly to mark the selected item, so each change
 * that affects the look calls notifyDataSetChanged.
 */
package com.s10.camera.for_.galaxy.s10.selfie.widget.filterRv;

import android.graphics.Color;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.bean.FilterEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the filter strip: the list, the current filter, the one last applied and whether the
 * selection is shown.
 */
public class FilterRvController {

    public interface OnFilterListener {
        void onFilterSelected(FilterEntity filterEntity, int fromPosition, boolean fromUser);

        void restoreFilterSelection();
    }

    private final RecyclerView recyclerView;
    private final Handler handler;
    private final List<FilterEntity> filters = new ArrayList<>();
    private final FilterAdapter adapter = new FilterAdapter();
    private OnFilterListener listener;
    private int currentIndex = -1;
    private int loadedIndex = -1;
    private boolean selectionShown = true;

    public FilterRvController(RecyclerView recyclerView, Handler handler, List<FilterEntity> filters) {
        this.recyclerView = recyclerView;
        this.handler = handler;
        // The list is copied, so later changes to the caller's list do not reach the strip; a null
        // list starts it empty.
        if (filters != null) {
            this.filters.addAll(filters);
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(),
                LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
    }

    /**
     * index kept inside 0..size-1 (0 for an empty list).
     */
    public static int computeIndex(int index, int size) {
        // Examples: index 5 of size 3 gives 2, index -1 gives 0, and any index with size 0 gives
        // 0, which is still not a valid position in that empty list.
        if (size <= 0 || index < 0) {
            return 0;
        }
        return index >= size ? size - 1 : index;
    }

    public void setListener(OnFilterListener listener) {
        this.listener = listener;
    }

    public void setFilters(List<FilterEntity> entities) {
        filters.clear();
        if (entities != null) {
            filters.addAll(entities);
        }
        // Indexes still inside the new list are kept even if they now point at a different filter;
        // only ones past the end drop back to none.
        if (currentIndex >= filters.size()) {
            currentIndex = -1;
            loadedIndex = -1;
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects and marks the filter at index as the applied one, and scrolls to it.
     */
    public void selectIndex(int index) {
        // Out-of-range indexes, including any on an empty list, change nothing; unlike a tap, this
        // path never calls the listener.
        if (index < 0 || index >= filters.size()) {
            return;
        }
        currentIndex = index;
        loadedIndex = index;
        selectionShown = true;
        adapter.notifyDataSetChanged();
        scrollToCurrent();
    }

    public int getCurrentIndex() {
        return currentIndex;
    }

    public FilterEntity getCurrentFilter() {
        if (currentIndex < 0 || currentIndex >= filters.size()) {
            return null;
        }
        return filters.get(currentIndex);
    }

    /**
     * Moves the current filter one step; false at either end of the list.
     */
    public boolean moveNext(boolean forward) {
        if (filters.isEmpty()) {
            return false;
        }
        // From none (-1) a forward step reaches 0 and a backward step gives -2, which is refused;
        // with three filters and current 2, forward gives 3 and is refused. The adapter is not
        // notified and nothing scrolls here, so the strip only redraws after notifyCurrentChanged
        // or another refresh.
        int next = currentIndex + (forward ? 1 : -1);
        if (next < 0 || next >= filters.size()) {
            return false;
        }
        currentIndex = next;
        selectionShown = true;
        return true;
    }

    public boolean isCurrentLoaded() {
        return currentIndex == loadedIndex;
    }

    public void notifyCurrentChanged() {
        loadedIndex = currentIndex;
        adapter.notifyDataSetChanged();
        scrollToCurrent();
    }

    /**
     * Shows the selection of the current filter again.
     */
    public void resetSelection() {
        selectionShown = true;
        adapter.notifyDataSetChanged();
    }

    public void clearSelection() {
        selectionShown = false;
        adapter.notifyDataSetChanged();
    }

    /**
     * Selects the original (pure) filter, else the first one.
     */
    public void selectOriginal() {
        // Falls back to index 0 when no filter is pure; on an empty list selectIndex then refuses
        // it and nothing changes.
        int index = 0;
        for (int i = 0; i < filters.size(); i++) {
            if (filters.get(i).isPure()) {
                index = i;
                break;
            }
        }
        selectIndex(index);
    }

    /**
     * True once the strip holds filters and has laid them out.
     */
    public boolean isReady() {
        // A child count above zero means the RecyclerView has attached item views.
        return !filters.isEmpty() && recyclerView.getChildCount() > 0;
    }

    private void scrollToCurrent() {
        if (currentIndex < 0) {
            return;
        }
        // The index is copied before posting, so a later change of currentIndex does not redirect
        // a scroll already queued on the handler.
        final int target = currentIndex;
        handler.post(new Runnable() {
            @Override
            public void run() {
                recyclerView.smoothScrollToPosition(target);
            }
        });
    }

    private void onItemClick(int position) {
        // getAdapterPosition yields -1 when the holder is no longer bound, and this check drops
        // that click.
        if (position < 0 || position >= filters.size()) {
            return;
        }
        // from keeps the previous current index, -1 when none was selected, so the listener learns
        // where the selection came from.
        int from = currentIndex;
        currentIndex = position;
        loadedIndex = position;
        selectionShown = true;
        adapter.notifyDataSetChanged();
        scrollToCurrent();
        if (listener != null) {
            listener.onFilterSelected(filters.get(position), from, true);
        }
    }

    private class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.Holder> {

        class Holder extends RecyclerView.ViewHolder {
            final TextView name;

            Holder(TextView itemView) {
                super(itemView);
                name = itemView;
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick(getAdapterPosition());
                    }
                });
            }
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            TextView textView = new TextView(parent.getContext());
            textView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            textView.setGravity(Gravity.CENTER);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            // 10 dp of side padding converted to pixels, e.g. 20 px at density 2.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10,
                    parent.getResources().getDisplayMetrics());
            textView.setPadding(padding, 0, padding, 0);
            return new Holder(textView);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            FilterEntity entity = filters.get(position);
            holder.name.setText(entity.getFilterShowName());
            // At most one item is marked, and none while clearSelection has hidden it; an empty
            // color text leaves the selected item white.
            boolean selected = selectionShown && position == currentIndex;
            int color = Color.WHITE;
            if (selected && !TextUtils.isEmpty(entity.getColor())) {
                color = Color.parseColor(entity.getColor());
            }
            holder.name.setTextColor(color);
            holder.name.setSelected(selected);
        }

        @Override
        public int getItemCount() {
            return filters.size();
        }
    }
}
