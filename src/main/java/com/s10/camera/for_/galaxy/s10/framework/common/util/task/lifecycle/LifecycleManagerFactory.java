/*
 * Maps a context, activity or fragment to the LifecycleManager its tasks should listen to. For a
 * live activity or attached fragment on the main thread, it finds or adds a view-less tagged
 * fragment whose start, stop and destroy callbacks drive that host's own manager, so repeated
 * calls share one manager. Every other case falls back to the single application manager, which
 * starts out started.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.lifecycle;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

/**
 * Gives tasks the lifecycle of what they are bound to: an activity or fragment through a hidden
 * fragment added to it, anything else (the application) through a manager that never stops.
 */
public class LifecycleManagerFactory {

    private static final String TAG = "task_lifecycle_fragment";
    private static final LifecycleManagerFactory INSTANCE = new LifecycleManagerFactory();

    private final LifecycleManager applicationManager = LifecycleManager.alwaysStarted();

    public static LifecycleManagerFactory getInstance() {
        return INSTANCE;
    }

    public LifecycleManager create(Context context) {
        Context c = context;
        // Unwraps ContextWrapper layers to reach an activity. An application context has no
        // FragmentActivity in its chain and ends at the application manager.
        while (c instanceof ContextWrapper) {
            if (c instanceof FragmentActivity) {
                return create((FragmentActivity) c);
            }
            c = ((ContextWrapper) c).getBaseContext();
        }
        return applicationManager;
    }

    public LifecycleManager create(Fragment fragment) {
        // The hidden fragment is added through a fragment transaction, done here only on the main
        // thread. A fragment with no activity has nothing to bind to.
        if (fragment.getActivity() == null || Looper.myLooper() != Looper.getMainLooper()) {
            return applicationManager;
        }
        return managerOf(fragment.getChildFragmentManager());
    }

    public LifecycleManager create(FragmentActivity activity) {
        if (Looper.myLooper() != Looper.getMainLooper() || activity.isFinishing()) {
            return applicationManager;
        }
        return managerOf(activity.getSupportFragmentManager());
    }

    private LifecycleManager managerOf(FragmentManager fm) {
        Fragment found = fm.findFragmentByTag(TAG);
        if (found instanceof LifecycleFragment) {
            return ((LifecycleFragment) found).manager;
        }
        LifecycleFragment fragment = new LifecycleFragment();
        // The fragment is committed at once, so a call right after finds it by tag instead of
        // adding a second one. Allowing state loss lets the add go through after the host's state
        // is saved.
        fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        return fragment.manager;
    }

    /** A view-less fragment that passes its host's lifecycle to a manager. */
    public static class LifecycleFragment extends Fragment {
        final LifecycleManager manager = new LifecycleManager();

        @Override
        public void onStart() {
            super.onStart();
            manager.onStart();
        }

        @Override
        public void onStop() {
            super.onStop();
            manager.onStop();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            manager.onDestroy();
        }
    }
}
