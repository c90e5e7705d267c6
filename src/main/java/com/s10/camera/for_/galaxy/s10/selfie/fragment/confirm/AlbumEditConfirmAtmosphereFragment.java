/*
 * Album-editing version of the atmosphere type panel, built on SelfieAtmosphereTypeFragment. It
 * supplies its own layout, adapter and lazily created presenter, and it scopes both the
 * oxygen-suit and atmosphere proxies to TYPE_ALBUM. After the view is created it looks up a small
 * toast layout. That toast fades in whenever the album's selected oxygen-suit bean exists and is
 * not "pure", and is hidden otherwise. The reset action opens a confirmation dialog. Confirming
 * reloads the panel through the presenter, clears the album's "ATMOSPHERE" change flag and redraws
 * the list.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AbstractPackageAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AlbumEditConfirmAtmosphereTypeAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.PanelContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieAtmosphereTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.album.AtmosphereAlbumPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieEventReporter;

public class AlbumEditConfirmAtmosphereFragment extends SelfieAtmosphereTypeFragment {

    /**
     * Created on the first newPresenter call and then reused, so createPresenter and any later
     * newPresenter call share one instance.
     */
    private AtmosphereAlbumPresenter atmospherePresenter;
    public static final String TAG = "AlbumEditConfirmAtmosphereFragment";
    /**
     * Null until onViewCreated looks it up. refreshToastState returns early while it is null, for
     * example if onHiddenChanged fires before the view exists.
     */
    private RelativeLayout toastLayout;

    private void refreshToastState() {
        if (toastLayout == null) {
            return;
        }

        OxygenSuitBean selectBean = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenType());

        // A missing selection and the "pure" id are handled the same way and both hide the toast.
        // Any other id replays the show animation, even if the toast is already visible.
        if (selectBean == null || "pure".equals(selectBean.getId())) {
            // Hiding only sets alpha to 0 and leaves visibility alone. That is why showToast sets
            // VISIBLE explicitly before animating.
            hideToast();
        } else {
            showToast();
        }
    }

    private void hideToast() {
        toastLayout.setAlpha(0);
    }

    private void showToast() {
        toastLayout.setVisibility(View.VISIBLE);
        // The fade runs from fully transparent to opaque while the view slides from 15 pixels
        // above its place down to 0. Both animators run together over 300 ms.
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(toastLayout, "alpha", 0f, 1f);

        ObjectAnimator translationY = ObjectAnimator.ofFloat(toastLayout, "translationY", -15f, 0f);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorAlpha, translationY);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    @Override
    protected View inflateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_atmosphere_fragment, container, false);
    }

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    protected AbstractPackageAdapter createAdapter() {
        return new AlbumEditConfirmAtmosphereTypeAdapter();
    }

    @Override
    protected void onResetRequested() {
        // The dialog builder needs getActivity, so a fragment that is not attached returns before
        // building anything.
        if (!isAdded()) return;
        // This choose event is reported with a null id as soon as reset is requested, before the
        // user confirms or cancels.
        SelfieEventReporter.reportFenweiChoose(null);
        CommonDialog dialog = new CommonDialog.Builder(getActivity())
                .setMessage(ResourceUtils.getString(R.string.album_edit_confirm_one_key_clear))
                .setPositiveButton(ResourceUtils.getString(R.string.album_edit_confirm_clear_confirm), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // If there is no adapter, confirming does nothing at all: no reload, no
                        // flag change and no reset event.
                        if (getAdapter() == null) {
                            return;
                        }
                        ((PanelContract.PanelPresenter) getPresenter()).loadPanel();
                        // The album's "ATMOSPHERE" flag is cleared after the presenter reload and
                        // before the list is redrawn, so the redraw and updateResetAlpha both see
                        // the unchanged state.
                        OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", false, getOxygenType());
                        getAdapter().notifyDataSetChanged();
                        updateResetAlpha();
                        SelfieEventReporter.reportFenweiReset();
                    }
                }).setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create();
        // The cancel button has no listener, so cancelling only closes the dialog.
        dialog.show();
    }

    @Override
    protected boolean disableMotionSplittingOnce() {
        OxygenSuitBean selectBean = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenType());
        // Returns true only when three things hold together: an album bean is selected, its id is
        // "pure", and the atmosphere proxy reports cleanEnable for the album type.
        return selectBean != null && selectBean.getId().equals("pure") && AtmosphereModelProxy.getInstance().cleanEnable(getAtmosphereType());
    }

    @Override
    public PanelContract.PanelPresenter newPresenter() {
        // This is the lazy creation that createPresenter relies on.
        if (atmospherePresenter == null) {
            atmospherePresenter = new AtmosphereAlbumPresenter();
        }
        return atmospherePresenter;
    }

    @Override
    protected OxygenSuitModelProxy.TypeEnum getOxygenType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The toast is re-evaluated on both hide and show changes, so it reflects the selection at
        // that moment.
        refreshToastState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onAspectRatioChanged(CameraDelegater.AspectRatioEnum.RATIO_4_3);//默认为4:3
        toastLayout = (RelativeLayout) view.findViewById(R.id.rl_album_edit_confirm_toast);
        // The first evaluation happens only after toastLayout is assigned, because
        // refreshToastState skips work while the field is null.
        refreshToastState();
    }
}
