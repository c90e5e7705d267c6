// Stand-in for the support-widget SDK's RecyclerListView (a RecyclerView subclass); plain RecyclerView behaviour.
package com.renvozo.support.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerListView extends RecyclerView {

    public RecyclerListView(Context context) {
        super(context);
    }

    public RecyclerListView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RecyclerListView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
