/*
 * Handler tied to a paged list on the looper it is given. It keeps a refreshing flag and, on
 * message 7, clears that flag and stops the list's pull-to-refresh spinner.
 */
package com.s10.camera.for_.galaxy.s10.common.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.s10.camera.for_.galaxy.s10.framework.common.widget.pulltorefresh.PullToRefreshListView;

/**
 * Main-thread handler of a paged list. Message 7 ends a running refresh; subclasses handle the
 * other messages (pages, "has more" flags).
 */
public class RequestHandler<T> extends Handler {

    /**
     * PagedRequestListener sends this same value on any request error.
     */
    public static final int MSG_REFRESH_DONE = 7;

    private PullToRefreshListView listView;
    /**
     * The setter is the only thing that raises this flag. Message 7 lowers it.
     */
    private boolean refreshing;

    public RequestHandler(Looper looper) {
        super(looper);
    }

    public void setListView(PullToRefreshListView listView) {
        this.listView = listView;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any other message is ignored here unless a subclass overrides this method.
        if (msg.what == MSG_REFRESH_DONE) {
            refreshing = false;
            // The list may be unset, and the spinner is completed only while it is actually
            // refreshing.
            if (listView != null && listView.isRefreshing()) {
                listView.onRefreshComplete();
            }
        }
    }
}
