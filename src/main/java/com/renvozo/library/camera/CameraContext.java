/*
 * Wraps the object hosting the camera: an Activity, a support Fragment, a platform Fragment or a
 * plain Context. It resolves the Context, the Activity or a view from whichever kind it is, and
 * gives null for any other host.
 */
package com.renvozo.library.camera;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 相机宿主：Activity、support Fragment 或 Context。
 */
public class CameraContext {
    private final Object host;

    public CameraContext(Object host) {
        this.host = host;
    }

    @Nullable
    public Context getContext() {
        if (host instanceof Fragment) {
            // A support Fragment yields its own context and a platform Fragment yields its
            // Activity; either is null while the fragment is detached.
            return ((Fragment) host).getContext();
        }
        if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).getActivity();
        }
        return host instanceof Context ? (Context) host : null;
    }

    @Nullable
    public Activity getActivity() {
        if (host instanceof Activity) {
            return (Activity) host;
        }
        if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        }
        if (host instanceof android.app.Fragment) {
            return ((android.app.Fragment) host).getActivity();
        }
        return null;
    }

    public boolean isActivity() {
        return host instanceof Activity;
    }

    @Nullable
    public View findViewById(int id) {
        if (host instanceof Activity) {
            return ((Activity) host).findViewById(id);
        }
        // A fragment is searched from its root view, which is null before its view is created or
        // after it is destroyed; the result is then null.
        View root = null;
        if (host instanceof Fragment) {
            root = ((Fragment) host).getView();
        } else if (host instanceof android.app.Fragment) {
            root = ((android.app.Fragment) host).getView();
        }
        return root == null ? null : root.findViewById(id);
    }
}
