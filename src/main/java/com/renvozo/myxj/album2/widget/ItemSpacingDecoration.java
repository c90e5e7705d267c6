/*
 * Gives each grid cell half the spacing on every side, so neighbouring cells sit one full spacing
 * apart.
 */
package com.renvozo.myxj.album2.widget;

import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * An even gap around the cells of a grid.
 */
public class ItemSpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public ItemSpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        // Integer division: a spacing of 5 gives 2 per side, so 4 between cells.
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
