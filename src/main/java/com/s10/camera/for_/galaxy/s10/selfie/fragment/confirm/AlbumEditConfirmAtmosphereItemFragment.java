/*
 * Album-editing version of the per-item slider panel for atmosphere suits. applyItemAtIndex is the
 * slider callback. When the item is checked and a sub node is selected, it sets the album's
 * "ATMOSPHERE" change flag. For a manual move to a new value, it also applies that value through
 * the presenter, hands the updated package to the listener and reports a slide event.
 * recordSubItemUsage reports only a manual selection of an original atmosphere item.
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
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.PackageContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieTypeItemFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.album.AtmosphereSuitAlbumPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieEventReporter;

public class AlbumEditConfirmAtmosphereItemFragment extends SelfieTypeItemFragment {
    public static final String TAG = "AlbumEditConfirmAtmosphereItemFragment";
    /**
     * Created lazily by getOrCreatePresenter, so createPresenter and every cast of getPresenter
     * refer to the same object.
     */
    private AtmosphereSuitAlbumPresenter itemPresenter;

    @Override
    protected View inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_atmosphere_item_fragment, container, false);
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
        // The flag is set before the isManually check, so callbacks triggered by code also mark
        // the album as changed.
        if (!OxygenSuitModelProxy.getInstance().isAnythingChange("ATMOSPHERE", getModelType())) {
            OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", true, getModelType());
        }
        // Non-manual callbacks stop here and never reach the presenter or the listener.
        if (!isManually) return;
        // The slider position is compared with the bean's current alpha. For example, with alpha
        // 50 a position of 50 commits nothing, while 60 calls selectSubNodeAt(bean, 60).
        if (position != selectBean.getAlpha()) {
            ((PackageContract.PackagePresenter) getPresenter()).selectSubNodeAt(selectBean, position);
            //发生了调节条校正，需要commit一次
            if (listener != null) {
                // The listener is optional. Without it the presenter still holds the new value,
                // but the package is not forwarded.
                listener.onPackageChanged(((PackageContract.PackagePresenter) getPresenter()).getPackage());
            }
            // The slide event is sent only for the AtmosphereSuitItemBean subtype and carries that
            // bean's id.
            if(selectBean instanceof AtmosphereSuitItemBean){
                SelfieEventReporter.reportFenweiSlide(selectBean.getId());
            }
        }
    }

    @Override
    protected void recordSubItemUsage(boolean isSelected, boolean isManually, AbsSubNodeBean absSubNodeBean) {
        // Both flags must be true, so unselecting an item or selecting it from code reports
        // nothing.
        if (!isSelected || !isManually) return;
        if (absSubNodeBean instanceof AtmosphereSuitItemBean) {
            // Only original items report, and they report with a null id, which matches what the
            // type panel sends on reset.
            if (absSubNodeBean.isOriginal()) {
                SelfieEventReporter.reportFenweiChoose(null);
            }
        }
    }

    @Override
    public PackageContract.PackagePresenter getOrCreatePresenter() {
        if (itemPresenter == null) {
            itemPresenter = new AtmosphereSuitAlbumPresenter();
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
        onAspectRatioChanged(CameraDelegater.AspectRatioEnum.RATIO_4_3);//默认为4:3
    }
}
