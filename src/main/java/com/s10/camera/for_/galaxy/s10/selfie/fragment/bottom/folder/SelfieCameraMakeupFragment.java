/*
 * Runs the makeup tab of the selfie camera's bottom panel. The fold adapter created here calls
 * back on folder expansion, suit selection and header click, and each callback keeps the
 * MakeupSuitPresenter's current suit in step with the inherited seek bar. The bar shows the suit's
 * alpha and is visible only for a suit that is not the original one, with the section mark always
 * off. Confirming the header's reset dialog resets the adapter, re-applies the presenter's suit,
 * clears the MAKEUP change flag of OxygenSuitModelProxy for the selfie type, then redraws the
 * list.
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
import com.s10.camera.for_.galaxy.s10.bean.MakeupSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.MakeupPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.PackageFoldAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.SelfieCameraMakeupFoldAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.MakeupContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.base.AbsFolderFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.MakeupSuitPresenter;

/**
 * @des 美妆
 */


public class SelfieCameraMakeupFragment extends AbsFolderFragment implements
        MakeupContract.MakeupView, SelfieCameraMakeupFoldAdapter.MakeupFoldListener
{


    public static final String TAG = "SelfieCameraMakeupFragment";


    @Override
    @NonNull
    protected int getLayoutId() {
        return R.layout.selfie_camera_makeup_fragment;
    }

    @NonNull
    @Override
    protected PackageFoldAdapter createAdapter() {
        SelfieCameraMakeupFoldAdapter adapter = new SelfieCameraMakeupFoldAdapter(getActivity());
        // Without this listener the adapter's folder, suit and header events would never reach
        // this fragment.
        adapter.setOnMakeupFoldListener(this);
        return adapter;
    }

    @Override
    public MvpPresenter createPresenter() {
        return buildPresenter();
    }

    @NonNull
    public MakeupContract.MakeupPresenter buildPresenter() {
        return new MakeupSuitPresenter();
    }

    /**
     * The same type as the atmosphere tab; the change flags stay separate only through the
     * "MAKEUP" key used in the reset.
     */
    protected OxygenSuitModelProxy.TypeEnum getModelType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            setSectionMarkEnabled(false);
            boolean closeSeekBar = false;
            // Despite its name, closeSeekBar is true when the bar should be shown. With nothing
            // selected it stays false and the bar is hidden; a selected but null suit returns
            // early and leaves the bar as it was.
            if (((MakeupContract.MakeupPresenter) getPresenter()).isSelected()) {
                MakeupSuitItemBean mData = ((MakeupContract.MakeupPresenter) getPresenter()).getSuit();
                if (mData == null) {
                    return;
                }
                setSeekBarProgress(mData.getAlpha());
                closeSeekBar = !mData.isOriginal();
            }
            setSeekBarVisible(closeSeekBar);
        }
    }

    /**
     * Every selection is stored whatever fromUser says, unlike the atmosphere tab. mNewSub must be
     * non-null, because it is dereferenced right after being stored.
     */
    @Override
    public void onSuitItemSelected(MakeupSuitItemBean mNewSub, boolean isSuit, boolean fromUser) {
        ((MakeupContract.MakeupPresenter) getPresenter()).setSuit(mNewSub);
        setSeekBarProgress(mNewSub.getAlpha());
        setSeekBarVisible(!mNewSub.isOriginal());
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSectionMarkEnabled(false);
        setSeekBarVisible(false);
    }

    @Override
    public void onFolderExpandChange(MakeupPackageBean itemBean, int orientation) {
        // A null folder hides the bar. Unlike the atmosphere tab, a null suit does not return
        // early, so the statistics report below still runs.
        if (itemBean == null) {
            setSeekBarVisible(false);
        } else {
            MakeupSuitItemBean newDevelopFilterItemBean = ((MakeupContract.MakeupPresenter) getPresenter()).getSuit();
            if (newDevelopFilterItemBean != null) {
                setSeekBarProgress(newDevelopFilterItemBean.getAlpha());
                setSeekBarVisible(!newDevelopFilterItemBean.isOriginal());
            }
            // 17: expanded by the user's selection
            if (orientation == 17) {
                // Reports the expanded package's id.
                SelfieStatistics.reportMakeupSelect(itemBean.getId());
            }
        }

    }

    @Override
    public void onHeaderClick() {
        // The dialog builder needs getActivity(), so a detached fragment does nothing.
        if (!isAdded()) {
            return;
        }
        // Reported before the dialog opens, so it counts whether the reset is confirmed or
        // cancelled.
        SelfieStatistics.reportMakeupSelect("");
        new CommonDialog.Builder(getActivity())
                .setMessage(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Either null check aborts the reset before the adapter, presenter or
                        // change flag is touched.
                        if (disableMotionSplittingOnce() == null) {
                            return;
                        }
                        if (disableMotionSplittingOnce().getAdapter() == null) {
                            return;
                        }
                        // Order: reset the adapter, apply the presenter's suit, clear the MAKEUP
                        // flag, redraw the list, then refresh the bar from the presenter's suit.
                        resetAdapter();
                        ((MakeupContract.MakeupPresenter) getPresenter()).applySuit();
                        OxygenSuitModelProxy.getInstance().setIsAnythingChange("MAKEUP", false, getModelType());
                        disableMotionSplittingOnce().getAdapter().notifyDataSetChanged();

                        MakeupSuitItemBean bean = ((MakeupContract.MakeupPresenter) getPresenter()).getSuit();
                        if (bean != null) {
                            setSeekBarProgress(bean.getAlpha());
                            setSeekBarVisible(!bean.isOriginal());
                        }
                        // Reached only on a confirmed reset that passed both null checks.
                        SelfieStatistics.reportMakeupResetConfirm();
                    }
                })
                .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create()
                .show();
    }
}
