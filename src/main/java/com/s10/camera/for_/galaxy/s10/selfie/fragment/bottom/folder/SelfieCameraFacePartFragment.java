/*
 * Runs the face-shape tab of the selfie camera's bottom panel on the same folder base as the suit
 * tabs. It is backed by a FacePartPresenter that holds the current sub-item rather than a suit.
 * Each lifecycle and adapter callback copies that sub-item's two-side flag and alpha onto the
 * inherited seek bar. Picking certain sub-item types can also set the FacePartModelProxy change
 * flag for the selfie type. The header's reset dialog clears that flag, resets the adapter and
 * re-applies the sub-item. onPause asks the presenter to reset its sub-item before the base class
 * pauses.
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
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.PackageFoldAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.SelfieCameraFacePartFoldAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.FacePartContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.base.AbsFolderFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.FacePartPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.FacePartPrefs;

/**
 * @des 美型
 */
public class SelfieCameraFacePartFragment extends AbsFolderFragment implements
        FacePartContract.FacePartView, SelfieCameraFacePartFoldAdapter.FacePartFoldListener
{


    public static final String TAG = "SelfieCameraFacePartFragment";


    /**
     * onViewCreated and onHiddenChanged later read getSubItem(), so what they show after a pause
     * depends on what resetSubItem leaves in the presenter.
     */
    @Override
    public void onPause() {
        ((FacePartContract.FacePartPresenter) getPresenter()).resetSubItem();
        super.onPause();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Unlike the suit tabs, the section mark follows the sub-item's isSeekBarTwoSide, and the
        // bar is shown for any non-null sub-item whatever its value; a null sub-item hides it.
        FacePartSubItemBean subItemBean = ((FacePartContract.FacePartPresenter) getPresenter()).getSubItem();
        boolean showSeekBar = false;
        if (subItemBean != null) {
            setSectionMarkEnabled(subItemBean.isSeekBarTwoSide());
            setSeekBarProgress(subItemBean.getAlpha());
            showSeekBar = true;
        }
        setSeekBarVisible(showSeekBar);
    }


    @Override
    @NonNull
    protected int getLayoutId() {
        // The same layout resource as the makeup tab.
        return R.layout.selfie_camera_makeup_fragment;
    }

    @NonNull
    @Override
    protected PackageFoldAdapter createAdapter() {
        SelfieCameraFacePartFoldAdapter adapter = new SelfieCameraFacePartFoldAdapter(getActivity());
        // Routes header, package and sub-item callbacks from the adapter to this fragment.
        adapter.setOnFacePartFoldAdapterListener(this);
        return adapter;
    }

    @Override
    public MvpPresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Same seek-bar sync as onViewCreated, run each time the tab becomes visible.
            FacePartSubItemBean subItemBean = ((FacePartContract.FacePartPresenter) getPresenter()).getSubItem();
            boolean showSeekBar = false;
            if (subItemBean != null) {
                setSectionMarkEnabled(subItemBean.isSeekBarTwoSide());
                setSeekBarProgress(subItemBean.getAlpha());
                showSeekBar = true;

            }
            setSeekBarVisible(showSeekBar);
        }
    }

    @NonNull
    public FacePartContract.FacePartPresenter buildPresenter() {
        return new FacePartPresenter();
    }

    /**
     * Key for FacePartModelProxy's change flag, both when a sub-item sets it and when the reset
     * clears it.
     */
    protected FacePartModelProxy.TypeEnum getModelType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void onHeadExpandChanged(FacePartPackageBean itemBean, int orientation) {
        // A null package returns without touching the seek bar, unlike the suit tabs, which hide
        // it.
        if (itemBean == null) {
            return;
        }
        // 17: expanded by the user's selection
        if (orientation == 17) {
            // The package type is turned into an effect name by FaceLiftEffects.getEffectName
            // before reporting.
            SelfieStatistics.reportBeautyTabClick(MakeupTypeHolder.FaceLiftEffects.getEffectName(itemBean.getType()));
        }
    }


    @Override
    public void onSubItemSelected(boolean isAdd, FacePartSubItemBean subItemBean, boolean isNeedDownVersion) {
        // A removal (isAdd false) or a null sub-item is ignored entirely, so presenter and bar
        // keep their state.
        if (isAdd && subItemBean != null) {
            //除了关闭 均表示有修改效果
            if (
                    (101 == subItemBean.getIntType()) ||
                            (102 == subItemBean.getIntType()) ||
                            (103 == subItemBean.getIntType())
            ) {
                //默认的类型选中不需要设置修改
                if (FacePartPrefs.getDefaultSlimFaceType() != subItemBean.getIntType()) {
                    // The flag is set, and the adapter item refreshed, only on the false-to-true
                    // change, so repeated picks don't refresh again. Example: if the default slim
                    // type is 101 and nothing has changed yet, picking type 102 sets the flag and
                    // refreshes, while picking 101 changes nothing.
                    if (!FacePartModelProxy.getInstance().isAnythingChange(getModelType())) {
                        FacePartModelProxy.getInstance().setIsAnythingChange(true, getModelType());
                        notifyAdapterItemChanged();
                    }
                }
            }
            // Reached for every added sub-item, including types outside the three checked above,
            // so the bar is always shown and the presenter updated.
            setSectionMarkEnabled(subItemBean.isSeekBarTwoSide());
            setSeekBarProgress(subItemBean.getAlpha());
            setSeekBarVisible(true);
            ((FacePartContract.FacePartPresenter) getPresenter()).setSubItem(subItemBean);
            //用户切换item（非重制引起）则上报美颜效果切换统计
            if (!isNeedDownVersion) {
                // Only selections with isNeedDownVersion false are counted.
                SelfieStatistics.reportBeautyEffectClick(subItemBean.getIntType());
            }
        }

    }


    @Override
    public void onHeaderClicked() {
        // The dialog builder needs getActivity(), so a detached fragment does nothing.
        if (!isAdded()) {
            return;
        }
        // Reported as 0 before the dialog opens, so it is counted even if the user cancels.
        SelfieStatistics.reportBeautyEffectClick(0);
        new CommonDialog.Builder(getActivity())
                .setMessage(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Either a null result or a null adapter aborts the reset before the
                        // change flag or the adapter is touched.
                        if (disableMotionSplittingOnce() == null) {
                            return;
                        }
                        if (disableMotionSplittingOnce().getAdapter() == null) {
                            return;
                        }
                        // Here the flag is cleared before the adapter reset and the sub-item is
                        // applied last. Only the bar's progress is refreshed; its visibility and
                        // section mark are left as they were.
                        FacePartModelProxy.getInstance().setIsAnythingChange(false, getModelType());
                        resetAdapter();
                        disableMotionSplittingOnce().getAdapter().notifyDataSetChanged();


                        FacePartSubItemBean bean = ((FacePartContract.FacePartPresenter) getPresenter()).getSubItem();
                        if (bean != null) {
                            setSeekBarProgress(bean.getAlpha());
                        }
                        ((FacePartContract.FacePartPresenter) getPresenter()).applySubItem();
                        // Reached only on confirmation that passed both null checks.
                        SelfieStatistics.reportBeautyResetConfirm();
                    }
                })
                .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create()
                .show();
    }

}
