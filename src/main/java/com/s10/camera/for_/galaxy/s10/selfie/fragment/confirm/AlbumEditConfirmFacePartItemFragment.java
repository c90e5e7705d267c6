/*
 * Album-editing version of the per-item slider for face-part sub items. applyItemAtIndex first
 * decides whether the move is a manual change of value. If it is, the value is applied through
 * selectSubNodeAt. The oxygen-suit proxy's album "ATMOSPHERE" flag is then set, the same key the
 * atmosphere item panel uses. Finally the package is forwarded to the listener and a
 * beauty-function choose event is reported with the new value. recordSubItemUsage reports a click
 * event for face-part sub items selected by the user.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.PackageContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieTypeItemFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.album.FacePartAlbumPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieEventReporter;

public class AlbumEditConfirmFacePartItemFragment extends SelfieTypeItemFragment {
    public static final String TAG = "AlbumEditConfirmFacePartItemFragment";
    /**
     * Created lazily by getOrCreatePresenter and returned again by createPresenter, so both paths
     * share one presenter.
     */
    private FacePartAlbumPresenter itemPresenter;

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_face_part_item_fragment, container, false);
    }

    @Override
    public MvpPresenter createPresenter() {
        return getOrCreatePresenter();
    }

    @Override
    protected void applyItemAtIndex(boolean isChecked, int position, boolean isManually) {
        if (!isChecked) return;
        if (adapter == null) return;
        final AbsSubNodeBean selectBean = adapter.getSelectedBean();
        if (selectBean == null) {
            return;
        }
        // Computed once and reused in both blocks below. For example, with alpha 20 a manual
        // position of 35 gives true, a manual position of 20 gives false, and any non-manual call
        // gives false.
        final boolean changed = isManually && selectBean.getAlpha() != position;
        // The new value reaches the presenter before the change flag is set, which is the reverse
        // of the order in the atmosphere item panel.
        if (changed) {
            ((PackageContract.PackagePresenter) getPresenter()).selectSubNodeAt(selectBean, position);
        }

        // The flag is set on every checked callback that has a selected bean, whether or not the
        // move was manual.
        if (!OxygenSuitModelProxy.getInstance().isAnythingChange("ATMOSPHERE", getModelType())) {
            OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", true, getModelType());
        }

        if (changed) {
            //发生comit
            if (listener != null) {
                listener.onPackageChanged(((PackageContract.PackagePresenter) getPresenter()).getPackage());
            }
            // The statistic name comes from the sub item's int type, and the value is sent as the
            // decimal string of the slider position.
            SelfieEventReporter.reportBeautyFunctionChoose(MakeupTypeHolder.FaceLiftEffects.getStatisticName(((FacePartSubItemBean) selectBean)
                    .getIntType()),String.valueOf(position));
        }
    }

    @Override
    protected void recordSubItemUsage(boolean isSelected, boolean isManually, AbsSubNodeBean absSubItemBean) {
        if (!isSelected || !isManually) return;
        // Only FacePartSubItemBean items report, using the statistic name for their int type.
        if(absSubItemBean instanceof FacePartSubItemBean){
            SelfieEventReporter.reportBeautyFunctionClick(MakeupTypeHolder.FaceLiftEffects.getStatisticName(((FacePartSubItemBean) absSubItemBean).getIntType()));
        }
    }

    @Override
    public PackageContract.PackagePresenter getOrCreatePresenter() {
        if (itemPresenter == null) {
            itemPresenter = new FacePartAlbumPresenter();
        }
        return itemPresenter;
    }

    @Override
    protected OxygenSuitModelProxy.TypeEnum getModelType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Applied after the base view setup, matching the other album confirm panels.
        onAspectRatioChanged(CameraDelegater.AspectRatioEnum.RATIO_4_3);//默认为4:3
    }
}
