/*
 * A WebView that reports finger down, up and cancel events, and each change in scroll offset, to
 * one optional ScrollCallback, and logs the touch actions through Debug. The callback is set with
 * setOnScrollChangedCallback and may be null, in which case only the logging happens.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.webview.core.CommonWebView;

public class ScrollListenerWebView extends CommonWebView {
    private static final String TAG = "ScrollListenerWebView";
    /**
     * The single listener. Setting a new one replaces the old one, and null turns notifications
     * off.
     */
    private ScrollCallback scrollCallback;

    public ScrollListenerWebView(Context context) {
        super(context);
    }

    public ScrollListenerWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollListenerWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ScrollCallback getOnScrollChangedCallback() {
        return scrollCallback;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only observes touch events; the dispatch decision is left to the superclass.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Debug.b(TAG, "onTouchEvent: ACTION_DOWN");
                if (scrollCallback != null) {
                    scrollCallback.onTouchDown(ev);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
                Debug.b(TAG, "onTouchEvent: ACTION_CANCEL");
                if (scrollCallback != null) {
                    scrollCallback.onTouchCancel(ev);
                }
                break;

            case MotionEvent.ACTION_UP:
                Debug.b(TAG, "onTouchEvent: ACTION_UP");
                if (scrollCallback != null) {
                    scrollCallback.onTouchUp(ev);
                }
                break;


        }
        // The callback runs before the WebView handles the event, and the return value is the
        // superclass's own. Move events and extra pointers are not forwarded.
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollCallback != null) {
            // Converts absolute offsets into deltas. Scrolling from y 100 to y 160 reports dy =
            // 60, and scrolling back reports a negative dy.
            scrollCallback.onScrolled(l - oldl, t - oldt);
        }
    }

    public void setOnScrollChangedCallback(ScrollCallback callback) {
        this.scrollCallback = callback;
    }

    public interface ScrollCallback {
        void onScrolled(int dx, int dy);
        void onTouchDown(MotionEvent event);
        void onTouchCancel(MotionEvent event);
        void onTouchUp(MotionEvent event);
    }
}
