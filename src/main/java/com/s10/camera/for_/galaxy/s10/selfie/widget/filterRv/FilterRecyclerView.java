/*
 * Adds no behaviour to RecyclerView: each constructor only passes its arguments on, so the layout
 * manager, adapter and items are set by whoever holds the view.
 */
package com.s10.camera.for_.galaxy.s10.selfie.widget.filterRv;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * Horizontal strip of filters under the top bar.
 */
public class FilterRecyclerView extends RecyclerView {

    public FilterRecyclerView(Context context) {
        super(context);
    }

    public FilterRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FilterRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
