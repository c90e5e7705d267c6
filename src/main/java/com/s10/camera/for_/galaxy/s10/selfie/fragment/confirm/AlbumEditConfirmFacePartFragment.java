/*
 * Album-editing version of the face-part type panel, scoped to FacePartModelProxy TYPE_ALBUM. When
 * a package is picked, type 2 packages go to the type listener, and every other type configures
 * and shows the two-directional seek bar from the selected sub item. In both cases the package is
 * then handed to the presenter. Seek bar moves come back through notifyProgressChanged. A manual
 * change of value is reported and applied through selectPart, and each checked callback then
 * recomputes the album change flag from isCleanEnable. Reset confirms in a dialog, clears the
 * selection and the flag, commits and hides the seek bar. onDestroy destroys the album model.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AbstractPackageAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AlbumEditConfirmFacePartTypeAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.PartContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieFacePartTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.album.FacePartConfirmPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieEventReporter;

public class AlbumEditConfirmFacePartFragment extends SelfieFacePartTypeFragment {

    /**
     * Created lazily by createFacePartPresenter and shared with createPresenter, so the casts of
     * getPresenter to PartPresenter reach this object.
     */
    private FacePartConfirmPresenter facePartPresenter;

    public static final String TAG = "AlbumEditConfirmFacePartFragment";

    @Override
    protected View inflateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_face_part_fragment, container, false);
    }

    @Override
    public MvpPresenter createPresenter() {
        return createFacePartPresenter();
    }

    @Override
    protected void notifyProgressChanged(boolean isChecked, int progress, boolean isManually) {
        if (isChecked) {
            // Reads the selected sub item for the album type. If it is null, no value is applied,
            // but the change flag below is still recomputed.
            final FacePartSubItemBean subItemBean = FacePartModelProxy.getInstance().getSelectFacePartSubItemBean(getType());
            if (subItemBean != null && isManually) {
                // For example, with alpha 30 a progress of 30 neither reports nor calls
                // selectPart, while 45 reports "45" and then calls selectPart(45).
                if (progress != subItemBean.getAlpha()) {
                    SelfieEventReporter.reportBeautyFunctionChoose(MakeupTypeHolder.FaceLiftEffects.getStatisticName(FacePartModelProxy.getInstance()
                                    .getSelectFacePartSubItemBean(getType()).getIntType()),
                            String.valueOf(progress));
                    ((PartContract.PartPresenter) getPresenter()).selectPart(progress);
                }
            }
            // The change flag mirrors isCleanEnable on every checked callback, including ones not
            // made by the user.
            FacePartModelProxy.getInstance().setIsAnythingChange(FacePartModelProxy.getInstance().isCleanEnable(getType()), getType());
        }
        // This runs for manual moves even when isChecked is false, and it needs an adapter to
        // notify.
        if (isManually && getAdapter() != null) {
            getAdapter().onChangeAlphaUp();
            updateResetAlpha();
        }
    }

    @Override
    public void onItemSelected(boolean isChecked, AbsPackageBean itemBean, View itemView) {
        // Returns early for items that are not face-part packages, for unchecked events, and for
        // packages without a selected sub item.
        if (!(itemBean instanceof FacePartPackageBean)) return;
        final FacePartPackageBean packageBean = (FacePartPackageBean) itemBean;
        if (!isChecked) return;
        final FacePartSubItemBean selectBean = packageBean.getSelectSubItemBean();
        if (selectBean == null) return;

        // type 2 goes to the type listener instead of the seek bar
        if (packageBean.getType() == 2) {
            AbstractPackageAdapter.OnItemClickListener typeListener = getTypeListener();
            if (typeListener != null) {
                typeListener.onItemSelected(isChecked, itemBean, itemView);
            }
        } else {
            // The seek bar's one- or two-sided mode and suggested value are configured first, and
            // only then is the sub item's current alpha set as progress.
            updateSeekBar(selectBean.isSeekBarTwoSide(), selectBean.getSuggestAlpha());
            setSeekBarProgress(selectBean.getAlpha());
            setSeekBarVisible(true);
            SelfieEventReporter.reportBeautyFunctionClick(MakeupTypeHolder.FaceLiftEffects.getStatisticName(packageBean.getType()));
        }
        ((PartContract.PartPresenter) getPresenter()).setPackage(packageBean);
    }

    @Override
    protected AbstractPackageAdapter createAdapter() {
        return new AlbumEditConfirmFacePartTypeAdapter();
    }

    @Override
    protected void onResetRequested() {
        // getActivity is needed for the dialog, so a detached fragment stops here.
        if (!isAdded()) return;
        SelfieEventReporter.reportBeautyFunctionClick(null);
        CommonDialog dialog = new CommonDialog.Builder(getActivity())
                .setMessage(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (getAdapter() == null) {
                            return;
                        }
                        // Clears the change flag first, then the model selection for TYPE_ALBUM
                        // (the same value getType returns), then the adapter selection. Only after
                        // that does the presenter commit, so the commit sees nothing selected.
                        FacePartModelProxy.getInstance().setIsAnythingChange(false, getType());
                        FacePartModelProxy.getInstance().setSelectFacePartSubItemBean((FacePartSubItemBean) null, FacePartModelProxy.TypeEnum.TYPE_ALBUM);
                        ((AlbumEditConfirmFacePartTypeAdapter) getAdapter()).setSelectBean(null);
                        ((PartContract.PartPresenter) getPresenter()).commit();
                        getAdapter().notifyDataSetChanged();
                        // The seek bar is hidden because no sub item remains selected to adjust.
                        setSeekBarVisible(false);
                        updateResetAlpha();
                        SelfieEventReporter.reportBeautyReset();
                    }
                }).setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create();
        dialog.show();
    }

    @Override
    protected boolean disableMotionSplittingOnce() {
        // Motion splitting is disabled once exactly when the album face-part model reports
        // cleanEnable.
        return FacePartModelProxy.getInstance().isCleanEnable(getType());
    }

    @Override
    public PartContract.PartPresenter createFacePartPresenter() {
        if (facePartPresenter == null) {
            facePartPresenter = new FacePartConfirmPresenter();
        }
        return facePartPresenter;
    }

    @Override
    protected FacePartModelProxy.TypeEnum getType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    public void refreshAdapter() {
        // Public entry point that redraws the list and re-runs updateResetAlpha. It uses the
        // adapter field directly, so it expects the adapter to exist.
        adapter.notifyDataSetChanged();
        updateResetAlpha();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy so the album-scoped face-part model is released along with
        // the fragment.
        FacePartModelProxy.getInstance().destroyModel(getType());
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The reset control is refreshed only when the panel becomes visible again.
        if(!hidden){
            updateResetAlpha();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onAspectRatioChanged(CameraDelegater.AspectRatioEnum.RATIO_4_3);//默认为4:3
        // Hands the layout's two-directional seek bar to the base class, which onItemSelected and
        // reset then configure, show or hide.
        setSeekBar((TwoDirSeekBar) view.findViewById(R.id.tdsb_album_edit_confirm_alpha));
    }
}
