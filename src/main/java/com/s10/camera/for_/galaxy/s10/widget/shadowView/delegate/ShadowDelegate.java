/*
 * Base class for objects that add a shadow to a host view. The constructor stores the host and
 * gives it a transparent background when it has none. It then calls the subclass's init. The
 * layout, attach and draw hooks are empty and overridden as needed, reading the host's size
 * through getViewWidth and getViewHeight.
 */
package com.s10.camera.for_.galaxy.s10.widget.shadowView.delegate;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

/**
 * 阴影
 */

public abstract class ShadowDelegate implements Shadowable {
    private View hostView;
    protected final View getHostView() {
        return hostView;
    }

    public ShadowDelegate(View hostView,
                          @NonNull Context context,
                          @Nullable AttributeSet attrs,
                          int defStyleAttr,
                          int defStyleRes) {
        this.hostView = hostView;
        // 没有背景时设置透明背景
        if (this.hostView.getBackground() == null) {
            // A ViewGroup with no background normally skips its own draw(), so a transparent one
            // lets the host's draw() run and call the drawing hooks.
            this.hostView.setBackgroundColor(Color.TRANSPARENT);
        }
        // init is overridable and runs before any subclass constructor body, so it may rely only
        // on the arguments and on what it sets itself.
        init(context, attrs, defStyleAttr, defStyleRes);
    }

    public void onLayoutShadow(boolean changed, int l, int t, int r, int b) {

    }

    public void onViewAttached(){

    }

    public void drawShadowBefore(Canvas canvas){

    }

    public void drawShadowAfter(Canvas canvas){

    }

    /**
     * Both sizes are 0 until the host's first layout.
     */
    protected final int getViewWidth() {
        return hostView.getWidth();
    }
    protected final int getViewHeight() {
        return hostView.getHeight();
    }
}
