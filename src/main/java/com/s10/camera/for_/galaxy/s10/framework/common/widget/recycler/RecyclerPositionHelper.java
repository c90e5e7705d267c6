package com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;

/**
 * Where to scroll a row list so that a picked item and its neighbour stay in sight.
 */
public class RecyclerPositionHelper {

    /** Rows re-bound in place do not fade (no change animations). */
    public static void attach(RecyclerView recyclerView) {
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
    }

    /**
     * The position to scroll to for the item at index: the next item when index is at or past the
     * last fully visible one, the previous item when at or before the first fully visible one,
     * -1 when the item is well inside the visible range (or nothing can be worked out).
     */
    public static int getScrollPosition(RecyclerView recyclerView, int index) {
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)
                || recyclerView.getAdapter() == null) {
            return -1;
        }
        LinearLayoutManager lm = (LinearLayoutManager) recyclerView.getLayoutManager();
        int count = recyclerView.getAdapter().getItemCount();
        if (index < 0 || index >= count) {
            return -1;
        }
        int first = lm.findFirstCompletelyVisibleItemPosition();
        int last = lm.findLastCompletelyVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION || last == RecyclerView.NO_POSITION) {
            return index;
        }
        if (index >= last) {
            return Math.min(count - 1, index + 1);
        }
        if (index <= first) {
            return Math.max(0, index - 1);
        }
        return -1;
    }

    public static int resolvePosition(RecyclerView recyclerView, int index) {
        return getScrollPosition(recyclerView, index);
    }
}
