/*
 * Atmosphere type panel, built on the base type fragment with its own layout (adding a toast bar
 * and a list container) and an AtmospherePresenter. It stays subscribed to EventBus from onCreate
 * to onDestroy. Each MoreFlag event, and view creation, checks the selected selfie suit: any id
 * other than "0" shows the toast and offsets the list, reset control and separator together.
 * Package and alpha changes mark the suit's ATMOSPHERE part as changed before the base refresh. A
 * confirmed reset reloads the panel and clears that mark. Reset is available only when the suit is
 * original and the atmosphere model allows cleaning.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.AtmospherePackageBean;
import com.s10.camera.for_.galaxy.s10.event.MoreFlag;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AbstractPackageAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.SelfieAtmosphereTypeAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.PanelContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.base.AbsTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.effect.AtmospherePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * @desc #type Atmosphere
 */
public class SelfieAtmosphereTypeFragment extends AbsTypeFragment implements PanelContract.PanelView {

    public static final String TAG = "SelfieAtmosphereTypeFragment";

    private RelativeLayout toastLayout;
    private FrameLayout listContainer;

    /**
     * Moves the view so its top lands 13dp below the parent's top edge, measured in the
     * grandparent's coordinates; unshifted resets the offset to 0. Example: parent top 20px, 13dp
     * at density 2 = 26px, view top 10px, giving translationY 36. When shifted is true, the view's
     * parent must be a RelativeLayout for the cast to succeed.
     */
    private void setViewShifted(View view, boolean shifted) {
        int bias = 0;
        if (shifted) {
            bias = ((RelativeLayout) view.getParent()).getTop() + DeviceUtils.dipToPx(13.0F) - view.getTop();
        }
        view.setTranslationY(bias);
    }

    /**
     * Before onViewCreated the toast layout is null, so events that arrive earlier are ignored.
     */
    private void refreshToastState() {
        if (toastLayout == null) {
            return;
        }
        boolean shifted = false;
        final String id = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenType()).getId();
        if (!id.equals("0")) {
            shifted = true;
            showToast();
        } else {
            hideToast();
        }

        // All three views get the same shift flag so they move as a group.
        setViewShifted(listContainer, shifted);
        setViewShifted(resetView, shifted);
        setViewShifted(separatorView, shifted);
    }

    private void hideToast() {
        toastLayout.setVisibility(View.GONE);
    }

    private void showToast() {
        toastLayout.setVisibility(View.VISIBLE);
    }

    @Override
    protected View inflateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.selfie_atmosphere_type_fragment, container, false);
    }

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onPackageChanged(AbsPackageBean absPackageBean) {
        // The change mark is set before super updates the adapter and reset opacity.
        OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", true, getOxygenType());
        super.onPackageChanged(absPackageBean);
    }

    @Override
    public void onPackageAlphaChanged(AbsPackageBean absPackageBean) {
        OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", true, getOxygenType());
        super.onPackageAlphaChanged(absPackageBean);
    }

    @Override
    protected AbstractPackageAdapter createAdapter() {
        return new SelfieAtmosphereTypeAdapter();
    }

    @Override
    protected void onResetRequested() {
        // Without this check, getActivity() could be null while the dialog is being built.
        if (!isAdded()) {
            return;
        }
        // The reset request is reported with a null bean as soon as the dialog opens; a confirmed
        // reset is reported separately in the positive button handler.
        SelfieStatistics.reportAtmosphereSelect((AtmospherePackageBean) null);

        CommonDialog commonDialog = new CommonDialog.Builder(getActivity())
                .setMessage(ResourceUtils.getString(R.string.selfie_atmosphere_clear))
                .setPositiveButton(ResourceUtils.getString(R.string.beauty_option_clear), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The adapter is fetched again when the button is pressed, and nothing
                        // happens if it is null.
                        AbstractPackageAdapter adapter = getAdapter();
                        if (adapter == null) {
                            return;
                        }
                        ((PanelContract.PanelPresenter) getPresenter()).loadPanel();
                        // Clears the change mark set by onPackageChanged and
                        // onPackageAlphaChanged, then rebinds the list and recomputes the reset
                        // control's opacity.
                        OxygenSuitModelProxy.getInstance().setIsAnythingChange("ATMOSPHERE", false, getOxygenType());
                        adapter.notifyDataSetChanged();
                        updateResetAlpha();

                        SelfieStatistics.reportAtmosphereResetConfirm();
                    }
                })
                .setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null)
                .create();
        commonDialog.show();
    }

    @Override
    protected boolean disableMotionSplittingOnce() {
        // Both conditions must hold: the selected suit is original, and the atmosphere model
        // allows cleaning for this panel's type.
        return OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenType()).isOriginal()
                && AtmosphereModelProxy.getInstance().cleanEnable(getAtmosphereType());
    }

    /**
     * The cast to PanelPresenter in the clear handler holds because this method's return type is
     * PanelPresenter.
     */
    public PanelContract.PanelPresenter newPresenter() {
        return new AtmospherePresenter();
    }

    /**
     * Both type getters return the selfie type here, and the suit lookup, the change marks and the
     * reset check all go through them.
     */
    protected OxygenSuitModelProxy.TypeEnum getOxygenType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration spans the fragment's whole lifetime rather than its view's, so an event can
        // arrive before the views exist; refreshToastState guards against that.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * MAIN thread mode is needed because the handler changes view visibility and translation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MoreFlag flag) {
        refreshToastState();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toastLayout = (RelativeLayout) view.findViewById(R.id.rl_selfie_toast);
        listContainer = (FrameLayout) view.findViewById(R.id.fl_selfie_list_container);
        // Sets the toast and offsets from the current suit straight away, instead of waiting for
        // the first MoreFlag event.
        refreshToastState();
    }
}
