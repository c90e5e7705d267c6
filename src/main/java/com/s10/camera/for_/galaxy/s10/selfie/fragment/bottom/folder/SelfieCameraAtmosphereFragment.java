/*
 * Runs the atmosphere tab of the selfie camera's bottom panel. It is a folder fragment whose fold
 * adapter calls back into it when a package is expanded, a suit is picked or the header is
 * clicked. The chosen suit lives in the AtmosphereSuitPresenter built here. Each callback reads or
 * writes that suit through the presenter, then copies its alpha onto the inherited seek bar and
 * shows the bar only when the suit is not the original one. Confirming the header's reset dialog
 * resets the adapter, re-applies the presenter's suit, clears the ATMOSPHERE change flag for the
 * selfie type and redraws the list.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.folder;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.AtmospherePackageBean;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.PackageFoldAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.SelfieCameraAtmosphereFoldAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.AtmosphereSuitContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.base.AbsFolderFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.AtmosphereSuitPresenter;

public class SelfieCameraAtmosphereFragment extends AbsFolderFragment implements
        AtmosphereSuitContract.AtmosphereSuitView, SelfieCameraAtmosphereFoldAdapter.AtmosphereFoldListener {


    public static final String TAG = "SelfieCameraAtmosphereFragment";

    @Override
    @NonNull
    protected int getLayoutId() {
        return R.layout.selfie_camera_atmosphere_fragment;
    }

    @NonNull
    @Override
    protected PackageFoldAdapter createAdapter() {
        SelfieCameraAtmosphereFoldAdapter adapter = new SelfieCameraAtmosphereFoldAdapter(getActivity());
        // Registering this fragment as the adapter's listener is what routes package, suit and
        // header callbacks to the methods below; without it the seek bar would never follow the
        // list.
        adapter.setOnMakeupFoldListener(this);
        return adapter;
    }

    @Override
    public MvpPresenter createPresenter() {
        // The casts of getPresenter() to AtmospherePresenter further down assume the presenter is
        // the one built by buildPresenter().
        return buildPresenter();
    }

    public AtmosphereSuitContract.AtmospherePresenter buildPresenter() {
        return new AtmosphereSuitPresenter();
    }

    /**
     * Used as the key, together with "ATMOSPHERE", when the reset clears the change flag in
     * OxygenSuitModelProxy.
     */
    protected OxygenSuitModelProxy.TypeEnum getModelType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setSectionMarkEnabled(false);
            boolean makeupIsDisplay = false;
            if (((AtmosphereSuitContract.AtmospherePresenter) getPresenter()).isSelected()) {
                AtmosphereSuitItemBean bean = ((AtmosphereSuitContract.AtmospherePresenter) getPresenter()).getSuit();
                // A selected state with a null suit returns here, so the bar keeps whatever
                // visibility it had instead of being hidden.
                if (bean == null) {
                    return;
                }
                setSeekBarProgress(bean.getAlpha());
                makeupIsDisplay = !bean.isOriginal();
            }
            setSeekBarVisible(makeupIsDisplay);
        }
    }

    @Override
    public void onHeadExpandChanged(AtmospherePackageBean itemBean, int orientation) {
        // A null package hides the bar. With a package but a null suit the method returns early,
        // so neither the bar nor the statistics report is touched.
        if (itemBean == null) {
            setSeekBarVisible(false);
        } else {
            AtmosphereSuitItemBean newAtmosphereFilterItemBean = ((AtmosphereSuitContract.AtmospherePresenter) getPresenter()).getSuit();
            if (newAtmosphereFilterItemBean == null) {
                return;
            }
            setSeekBarProgress(newAtmosphereFilterItemBean.getAlpha());
            setSeekBarVisible(!newAtmosphereFilterItemBean.isOriginal());
            // 17: expanded by the user's selection
            if (orientation == 17) {
                SelfieStatistics.reportAtmosphereSelect(itemBean);
            }

        }

    }

    @Override
    public void onSubItemSelected(AtmosphereSuitItemBean subItemBean, boolean isSuit, boolean isNeedDownVersion) {
        // Only when isNeedDownVersion is true is the suit stored and shown; otherwise presenter
        // and seek bar stay as they were. subItemBean must then be non-null, since it is
        // dereferenced without a check.
        if (isNeedDownVersion) {
            ((AtmosphereSuitContract.AtmospherePresenter) getPresenter()).setSuit(subItemBean);
            setSeekBarProgress(subItemBean.getAlpha());
            setSeekBarVisible(!subItemBean.isOriginal());
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting state: no section mark and a hidden bar until a suit is selected or the tab is
        // shown again.
        setSectionMarkEnabled(false);
        setSeekBarVisible(false);
    }


    @Override
    public void onHeaderClicked() {
        // The dialog builder needs getActivity(), so a detached fragment does nothing.
        if (!isAdded()) {
            return;
        }
        // Reported before the dialog opens, so it is counted whether the user confirms or cancels.
        SelfieStatistics.reportAtmosphereSelect((AtmospherePackageBean) null);
        new CommonDialog.Builder(getActivity())
                .setMessage(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // disableMotionSplittingOnce() is called again for each check and use. A
                        // null result or a null adapter aborts the reset before any state changes.
                        if (disableMotionSplittingOnce() == null) {
                            return;
                        }
                        if (disableMotionSplittingOnce().getAdapter() == null) {
                            return;
                        }
                        // Order: reset the adapter, apply the presenter's current suit, clear the
                        // change flag, then redraw. The seek bar is refreshed afterwards from
                        // whatever suit the presenter holds at that point.
                        resetAdapter();
                        ((AtmosphereSuitContract.AtmospherePresenter) getPresenter()).applySuit();
                        OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", false, getModelType());
                        disableMotionSplittingOnce().getAdapter().notifyDataSetChanged();

                        AtmosphereSuitItemBean bean = ((AtmosphereSuitContract.AtmospherePresenter) getPresenter()).getSuit();
                        if (bean != null) {
                            setSeekBarProgress(bean.getAlpha());
                            setSeekBarVisible(!bean.isOriginal());
                        }
                        // Reached only on confirmation that passed both null checks.
                        SelfieStatistics.reportAtmosphereResetConfirm();
                    }
                })
                .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create()
                .show();
    }

}
