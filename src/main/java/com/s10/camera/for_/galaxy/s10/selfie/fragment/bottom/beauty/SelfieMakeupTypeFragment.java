/*
 * Drives the selfie makeup panel using its own layout, which holds a toast area and a list
 * container, with a reload-capable presenter. Makeup changes are tracked in the
 * OxygenSuitModelProxy singleton under the key "MAKEUP" for getType(). That flag is set on package
 * or alpha changes, cleared on a confirmed reset, and read by disableMotionSplittingOnce. Between
 * onCreate and onDestroy the fragment listens on the default EventBus for MoreFlag events. On each
 * one it shows or hides the toast and shifts the list, reset and separator views, depending on
 * whether the selected suit id is "0".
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
import com.s10.camera.for_.galaxy.s10.event.MoreFlag;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.SelfieMakeupTypeAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AbstractPackageAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.ReloadContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.base.AbsTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.effect.MakeupPresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 美妆
 */
public class SelfieMakeupTypeFragment extends AbsTypeFragment implements ReloadContract.ReloadView {
	public static final String TAG = SelfieMakeupTypeFragment.class.getSimpleName();

	/**
	 * Both views are looked up in onViewCreated; until then updateVisibility returns early on the
	 * null toastLayout.
	 */
	private RelativeLayout toastLayout;
	private FrameLayout listContainer;

	@Override
	protected View inflateContentView(@NonNull LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup) {
		return layoutInflater.inflate(R.layout.selfie_makeup_type_fragment, viewGroup, false);
	}

	@Override
	protected AbstractPackageAdapter createAdapter() {
		return new SelfieMakeupTypeAdapter();
	}

	@Override
	public MvpPresenter createPresenter() {
		return createMakeupPresenter();
	}

	public ReloadContract.ReloadPresenter createMakeupPresenter() {
		return new MakeupPresenter();
	}

	protected OxygenSuitModelProxy.TypeEnum getType() {
		return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
	}

	@Override
	public void onPackageChanged(AbsPackageBean packageBean) {
		OxygenSuitModelProxy.getInstance().setIsAnythingChange("MAKEUP", true, getType());
		super.onPackageChanged(packageBean);
	}

	@Override
	public void onPackageAlphaChanged(AbsPackageBean base) {
		OxygenSuitModelProxy.getInstance().setIsAnythingChange("MAKEUP", true, getType());
		super.onPackageAlphaChanged(base);
	}

	@Override
	protected void onResetRequested() {
		// Needs an attached fragment because the dialog is built on getActivity().
		if(!isAdded())
			return;
		//埋点：重置
		SelfieStatistics.reportMakeupSelect("");
		new CommonDialog.Builder(getActivity())
				.setMessage(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
				.setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// On confirm, the presenter reloads, the MAKEUP flag is cleared, the list
						// is redrawn and the reset button alpha is refreshed; cancelling does
						// nothing.
						if(getAdapter() == null)
							return;
						((ReloadContract.ReloadPresenter) getPresenter()).reload();
						OxygenSuitModelProxy.getInstance().setIsAnythingChange("MAKEUP", false, getType());
						getAdapter().notifyDataSetChanged();
						updateResetAlpha();
						//埋点：强调重置
						SelfieStatistics.reportMakeupResetConfirm();
					}
				}).setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null).create().show();
	}

	@Override
	protected boolean disableMotionSplittingOnce() {
		return OxygenSuitModelProxy.getInstance().isAnythingChange("MAKEUP", getType());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registration lasts for the whole fragment lifetime, not just the view's, which is why
		// updateVisibility guards against a missing view.
		EventBus.getDefault().register(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Runs on the main thread because it changes view visibility and translation.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(MoreFlag flag) {
		updateVisibility();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		toastLayout = (RelativeLayout)view.findViewById(R.id.rl_selfie_toast);
		listContainer = (FrameLayout)view.findViewById(R.id.fl_selfie_list_container);
		updateVisibility();
	}

	private void updateVisibility() {
		if(toastLayout == null)
			return;
		// suit id "0" means no makeup suit is applied
		boolean hidden = OxygenSuitModelProxy.getInstance().getSelectBean(getType()).getId().equals("0");
		// Toast visibility and the offsets of all three views come from the same flag, so they
		// always change together.
		if(hidden)
			hideToast();
		else
			showToast();
		updateViewOffset(listContainer, !hidden);
		updateViewOffset(resetView, !hidden);
		updateViewOffset(separatorView, !hidden);
	}

	/**
	 * The translation equals the parent's top plus 13dp minus the view's own top, which places the
	 * view's top 13dp below where its parent starts. For example, with parent top 200px, view top
	 * 40px and 13dp at 39px, the translation is 199, giving a top of 239. A translation of 0
	 * returns the view to its layout position. The view's parent must be a RelativeLayout because
	 * of the cast.
	 */
	private void updateViewOffset(View view, boolean visible) {
		view.setTranslationY(visible ? ((RelativeLayout)view.getParent()).getTop() + DeviceUtils.dpToPx(13.0F) - view.getTop() : 0);
	}

	private void hideToast() {
		toastLayout.setVisibility(View.GONE);
	}

	private void showToast() {
		toastLayout.setVisibility(View.VISIBLE);
	}
}
