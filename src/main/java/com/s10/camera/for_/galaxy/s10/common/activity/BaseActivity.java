package com.s10.camera.for_.galaxy.s10.common.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's plain (non-MVP) activities: web pages and the push entry.
 */
public abstract class BaseActivity extends FragmentActivity {

    /**
     * Same guard and clock as {@link AbsOxygenMvpBaseActivity#isDoubleClick(long)}.
     */
    public static boolean isDoubleClick(long interval) {
        return AbsOxygenMvpBaseActivity.isDoubleClick(interval);
    }
}
