package com.s10.camera.for_.galaxy.s10.common.api;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Adapter of a paged list.
 */
public abstract class PagedAdapter<T> extends BaseAdapter {

    public abstract void updateItems(ArrayList<T> items);
}
