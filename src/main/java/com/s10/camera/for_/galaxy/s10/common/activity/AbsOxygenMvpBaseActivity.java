/*
 * Base activity for the app's MVP screens that fixes a start-up order and keeps window state in
 * step. onCreate runs the library setup, then the status-bar and immersive window setup, then the
 * subclass hooks initViews and initData2, so the window is prepared before subclass views are
 * built. Lifecycle callbacks record pause and window focus in fields read by isActive and
 * hasFocus. Both setContentView overloads pass the new content through ViewUtils.adaptView.
 */
package com.s10.camera.for_.galaxy.s10.common.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.renvozo.library.util.ui.ViewTreeUtils;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ViewUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.WindowUtils;

public abstract class AbsOxygenMvpBaseActivity<V extends MvpView, P extends MvpPresenter<V>> extends MvpBaseActivity<V, P> {

    /**
     * Static, so it is shared by every activity of this class: a tap on one screen counts against
     * the next tap on another.
     */
    private static long lastClickTime2;
    protected boolean paused;
    protected boolean contentAdapted = false;
    private boolean hasWindowFocus;

    /**
     * Returns true when fewer than interval ms have passed since the previous call, and records
     * this call either way. With interval 500, calls at 1000 and 1300 give true, then 1900 gives
     * false. synchronized guards the shared timestamp.
     */
    public synchronized static boolean isDoubleClick(long interval) {
        long time = System.currentTimeMillis();
        boolean b = (time - lastClickTime2 < interval);
        lastClickTime2 = System.currentTimeMillis();
        return b;
    }

    @Override
    protected void e() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    protected void initWindow() {
        ViewUtils.adaptStatusBar(this, false);
        WindowUtils.setImmersiveFlags(getWindow());
    }

    protected abstract void initViews();

    protected abstract void initData2();

    protected boolean hasFocus() {
        return hasWindowFocus;
    }

    public boolean isActive() {
        return !paused;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWindow();
        initViews();
        initData2();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The guard limits the clip-children change to the first onStart of this instance, rather
        // than every return to the foreground.
        if (!contentAdapted) {
            contentAdapted = true;
            ViewTreeUtils.setClipChildren((ViewGroup) findViewById(android.R.id.content), false);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Immersive flags are applied again each time focus is gained, in addition to the single
        // call in initWindow.
        if (hasFocus) {
            WindowUtils.setImmersiveFlags(getWindow());
        }
        this.hasWindowFocus = hasFocus;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        ViewUtils.adaptView(findViewById(android.R.id.content));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        ViewUtils.adaptView(view);
    }
}
