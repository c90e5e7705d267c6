package com.s10.camera.for_.galaxy.s10.framework.common.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * A container whose content can be pulled down from its start to refresh: a pull past the
 * threshold shows the loading row and calls the refresh listener until onRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum ModeEnum {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    private final T refreshableView;
    private ProgressBar loadingView;
    private ModeEnum mode = ModeEnum.PULL_FROM_START;
    private ModeEnum curMode = ModeEnum.PULL_FROM_START;
    private OnRefreshListener<T> listener;
    private boolean refreshing;
    private float downY;
    private boolean pulling;
    private final int touchSlop;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the content shows its very start (so a pull down may begin). */
    protected abstract boolean isReadyForPullStart();

    public T getRefreshableView() {
        return refreshableView;
    }

    /** Adds the loading row above the content (hidden until a refresh runs). */
    public void initLoadingLayout() {
        if (loadingView != null) {
            return;
        }
        loadingView = new ProgressBar(getContext());
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        loadingView.setVisibility(GONE);
        addView(loadingView, 0, lp);
    }

    public void setMode(ModeEnum mode) {
        this.mode = mode;
    }

    public ModeEnum getMode() {
        return mode;
    }

    /** The direction of the refresh that runs (or will run) now. */
    public void setCurMode(ModeEnum curMode) {
        this.curMode = curMode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * Shows the loading row and calls the listener, as a completed pull does. The call is posted,
     * so a listener set right after this (as the feedback page does) still gets it.
     */
    public void startRefreshing() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (loadingView != null) {
            loadingView.setVisibility(VISIBLE);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (refreshing && listener != null) {
                    listener.onRefresh(PullToRefreshBase.this);
                }
            }
        });
    }

    public void onRefreshComplete() {
        refreshing = false;
        if (loadingView != null) {
            loadingView.setVisibility(GONE);
        }
    }

    private boolean canPullStart() {
        return !refreshing && (mode == ModeEnum.PULL_FROM_START || mode == ModeEnum.BOTH) && isReadyForPullStart();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (canPullStart() && event.getY() - downY > touchSlop) {
                    pulling = true;
                }
                break;
            default:
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!pulling) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            pulling = false;
            if (action == MotionEvent.ACTION_UP && event.getY() - downY > getHeight() / 6f) {
                setCurMode(ModeEnum.PULL_FROM_START);
                startRefreshing();
            }
        }
        return true;
    }
}
