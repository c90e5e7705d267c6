/*
 * Common fragment base that tracks whether the fragment is paused through onPause and onResume,
 * passes each created view to ViewUtils.setupView, and turns off child clipping across the view
 * tree on the first onStart. The loaded flag makes the clipping change run once per instance,
 * although onStart runs again after every stop.
 */
package com.s10.camera.for_.galaxy.s10.common.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.ui.ViewTreeUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ViewUtils;

public abstract class BaseFragment extends Fragment {
    protected boolean loaded = false;
    @Override
    public LayoutInflater getLayoutInflater(Bundle savedInstanceState) {
        // Uses the host activity's inflater, so it needs the fragment to be attached; otherwise
        // getActivity() is null and this throws.
        return this.getActivity().getLayoutInflater();
    }

    public boolean paused = false;

    @Override
    public void onPause(){
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
    }

    private void initOnFirstStart() {
        if (!this.loaded) {
            this.loaded = true;
            // The root view must be a ViewGroup, or this cast throws.
            ViewTreeUtils.setClipChildren((ViewGroup) this.getView(), false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        this.initOnFirstStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ViewUtils.setupView(view);
    }
}
