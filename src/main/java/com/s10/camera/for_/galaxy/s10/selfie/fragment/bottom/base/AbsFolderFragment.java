/*
 * Builds a bottom panel around a fold list, with the layout and adapter supplied by a subclass.
 * onCreateView inflates getLayoutId(). onViewCreated then looks up the fold list, turns off change
 * animations, creates the adapter and links list and adapter in both directions. Aspect-ratio
 * changes are passed on to the adapter. Every helper checks its view or adapter for null first, so
 * a call made before onViewCreated, or on a layout without the list, does nothing.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.PackageFoldAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.base.AbsBaseSelfieCameraFragment;

/**
 * @desc #folder Base
 */
public abstract class AbsFolderFragment<V extends MvpView, P extends BasePresenter<V>> extends AbsBaseSelfieCameraFragment<V, P> {

    /**
     * Assigned only in onViewCreated, and only non-null when the inflated layout contains the list
     * id; the adapter is created only in that case, so it stays null whenever this does.
     */
    private FoldListView folderList;
    private TwoDirSeekBar seekBar;
    private PackageFoldAdapter adapter;

    @Override
    public void onAspectRatioChanged(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        super.onAspectRatioChanged(aspectRatioEnum);
        if (adapter != null) {
            adapter.changeRatioUI(aspectRatioEnum);
        }
    }

    /**
     * Enabled gives a bar with section marks over -50..50; disabled gives a plain bar over 0..100.
     * refresh(true) redraws the bar after the range changes. When the bar is null nothing happens.
     */
    protected void setSectionMarkEnabled(boolean enable) {
        if (seekBar == null) {
            return;
        }
        if (enable) {
            seekBar.setShowSectionMark(true);
            seekBar.setRange(0.5f, -50, 50);
        } else {
            seekBar.setShowSectionMark(false);
            seekBar.setRange(0.0f, 0, 100);
        }
        seekBar.refresh(true);
    }

    protected void setSeekBarProgress(int index) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(index);
    }

    protected void setSeekBarVisible(boolean isVisible) {
        if (seekBar == null) {
            return;
        }
        seekBar.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @NonNull
    protected abstract int getLayoutId();

    @NonNull
    protected abstract PackageFoldAdapter createAdapter();

    /**
     * Returns the fold list, which is null before onViewCreated or when the layout lacks it.
     */
    protected FoldListView disableMotionSplittingOnce() {
        return folderList;
    }

    protected void resetAdapter() {
        if (adapter != null) {
            adapter.reset();
        }
    }

    /**
     * Rebinds only the item at position 0, not the whole list.
     */
    protected void notifyAdapterItemChanged() {
        if (adapter != null) {
            adapter.notifyItemChanged(0);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        folderList = (FoldListView) view.findViewById(R.id.flv_selfie_folder_list);

        if (folderList != null) {
            RecyclerView.ItemAnimator animator = folderList.getItemAnimator();
            // With change animations off, notifyItemChanged rebinds a row in place instead of
            // cross-fading old and new views.
            if (animator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            }
            // The adapter is created only after the list is found. The fold list gets its adapter
            // first, and then the adapter is given the list.
            adapter = createAdapter();
            folderList.setFoldAdapter(adapter);
            adapter.setFoldListView(folderList);
        }
    }
}
