/*
 * A LinearLayoutManager whose smoothScrollToPosition runs a LinearSmoothScroller with a fixed,
 * lower time per inch. That faster scroller is then started toward the requested position.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;

/**
 * A linear layout whose smooth scrolls run about three times faster than the default.
 */
public class FastLinearLayoutManager extends LinearLayoutManager {

    /**
     * Milliseconds to scroll one inch; LinearSmoothScroller's default is 25.
     */
    private static final float MILLIS_PER_INCH = 8f;

    public FastLinearLayoutManager(Context context) {
        super(context);
    }

    public FastLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Turns the per-inch time into milliseconds per pixel. Example: at 480 dpi it is 8
                // / 480, about 0.017 ms, so 1000 px of travel takes about 17 ms.
                return MILLIS_PER_INCH / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
