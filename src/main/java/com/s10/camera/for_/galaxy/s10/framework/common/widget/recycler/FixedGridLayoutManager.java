package com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A grid layout that survives the adapter's data changing under a pending layout (the known
 * "inconsistency detected" crash): such a layout pass is skipped instead of crashing, and no
 * predictive animations are run.
 */
public class FixedGridLayoutManager extends GridLayoutManager {

    public FixedGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            // the next layout pass sees the updated data
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }
}
