/*
 * A selfie camera's top bar: this fragment inflates its layout, wires click and switch listeners
 * to itself, and forwards each user action to a presenter obtained through getPresenter and cast
 * to ISelfieCameraTopContract.Presenter. The presenter calls back through the TopView methods to
 * update the flash, delay-take, touch-take and album-thumbnail views. Two flags, menuVisible and
 * filterVisible, track the popup settings menu and the child filter fragment, and opening either
 * one closes the other. onViewCreated must run before updateAspectRatio, updateFlashIcon or
 * updateRatioIcons, because those dereference the bound views without null checks.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.renvozo.library.util.a.ResUtils;
import com.renvozo.library.util.c.DeviceHelper;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.activity.AbsOxygenMvpBaseActivity;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegaterImpl;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ViewUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.ksw.SwitchButton;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.contract.ISelfieCameraBottomContract;
import com.s10.camera.for_.galaxy.s10.selfie.contract.ISelfieCameraTopContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.top.SelfieCameraTopFilterFragment;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieProcessor;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.SelfieTopBarPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieEventReporter;
import com.s10.camera.for_.galaxy.s10.setting.activity.SettingActivity;

/**
 * Selfie Camera top panel
 */
public class SelfieCameraTopFragment extends AbsBaseSelfieCameraFragment
        implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, ISelfieCameraTopContract.TopView {
    public static final String TAG = "SelfieCameraTopFragment";

    /**
     * Child filter panel, assigned by showFilterFragment; it stays null until that first runs, and
     * until then applySuit and dismissFilter do nothing.
     */
    private SelfieCameraTopFilterFragment filterFragment;
    /**
     * new Handler() binds to the Looper of the thread that constructs the fragment; only
     * hideMenuDelayed posts to it.
     */
    private Handler handler = new Handler();
    /**
     * Inflated layout returned from onCreateView; disableMotionSplittingOnce hides it and
     * showBottomBar shows it again.
     */
    private View rootView;
    private View topContainer;
    private View popupMenuRoot;
    private View flashItem;
    private View delayTakeItem;
    private View touchTakeItem;
    private View moreItem;
    private IconFontView flashIcon;
    private IconFontView delayTakeIcon;
    private IconFontView touchTakeIcon;
    private AppCompatTextView flashText;
    private AppCompatTextView delayTakeText;
    private AppCompatTextView touchTakeText;
    private SwitchButton polaroidSwitch;
    private IconFontView ratio169Icon;
    private IconFontView ratio11Icon;
    private IconFontView ratio34Icon;
    private IconFontView switchCameraIcon;
    private IconFontView moreOpenIcon;
    private IconFontView filterIcon;
    private IconFontView albumIcon;
    private ImageView albumThumb;
    private IconFontView albumThumbBg;
    private View albumThumbContainer;
    /**
     * Set by togglePopupMenu when an animation starts, not when it ends, so during the 120 ms
     * fade-out this is already false while the popup is still VISIBLE.
     */
    private boolean menuVisible;
    /**
     * Mirrors the show argument of the most recent showFilterFragment call.
     */
    private boolean filterVisible;

    @Override
    public com.renvozo.mvp.base.view.MvpPresenter createPresenter() {
        // Delegates to newPresenter, so overriding newPresenter is enough to supply a different
        // presenter.
        return newPresenter();
    }

    /**
     * Does not touch the views itself; it hands the frame to the presenter, and showAlbumThumb is
     * the view-side callback that actually sets the image.
     */
    public void updateAlbumThumbBitmap(Bitmap albumFrame) {
        ((ISelfieCameraTopContract.Presenter) getPresenter()).updateAlbumThumb(albumFrame);
    }

    @Override
    public void showAlbumThumb(Bitmap albumFrame, boolean animate) {
        // Returns silently before onViewCreated has bound the thumbnail views.
        if (albumThumbContainer == null || albumThumb == null) {
            return;
        }
        albumThumb.setImageBitmap(albumFrame);
        // Once a real thumbnail is set, the placeholder album icon is hidden so the two do not
        // overlap.
        if (albumIcon != null && albumIcon.getVisibility() == View.VISIBLE) {
            albumIcon.setVisibility(View.GONE);
        }
        // Two-stage pop: from scale 0.4 and transparent to scale 1.08 and opaque over 200 ms, then
        // it settles back to 1.0 over 80 ms.
        if (animate) {
            albumThumbContainer.setAlpha(0f);
            albumThumbContainer.setScaleX(0.4f);
            albumThumbContainer.setScaleY(0.4f);
            albumThumbContainer.setVisibility(View.VISIBLE);
            albumThumbContainer.animate().scaleX(1.08f)
                    .scaleY(1.08f)
                    .alpha(1f)
                    .setDuration(200)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // The listener is cleared on this second animation because a view's
                            // ViewPropertyAnimator keeps its listener; without clearing it, the
                            // end of this settle step would trigger the same callback again and
                            // restart the settle step indefinitely.
                            albumThumbContainer.animate().scaleX(1.0f)
                                    .scaleY(1.0f)
                                    .setDuration(80)
                                    .setListener(null)
                                    .start();
                        }
                    })
                    .start();

        } else {
            albumThumbContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Does nothing when the filter fragment has not been created yet.
     */
    public void applySuit(OxygenSuitBean suitBean) {
        if (filterFragment != null) {
            filterFragment.updateForSuit(suitBean);
        }
    }

    /**
     * Light icons with a shadow are used when the preview reaches up under the bar, which covers
     * full screen or a top margin no larger than the bar height (for example a margin of 0 px
     * against a 48 px bar); otherwise dark icons with no shadow are used.
     */
    public void updateAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio, boolean refresh) {
        if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN ||
                CameraDelegaterImpl.getTopMargin(aspectRatio)
                        <= ViewUtils.getTopBarHeight(getContext())) {
            moreOpenIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_white_color_sel));
            filterIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_white_color_sel));
            switchCameraIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_white_color_sel));
            albumIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_white_color_sel));
            moreOpenIcon.setShadowLayer(4.0f, 0f, 0f, ResUtils.getColor(R.color.black_50));
            filterIcon.setShadowLayer(4.0f, 0f, 0f, ResUtils.getColor(R.color.black_50));
            switchCameraIcon.setShadowLayer(4.0f, 0f, 0f, ResUtils.getColor(R.color.black_50));
            albumIcon.setShadowLayer(4.0f, 0f, 0f, ResUtils.getColor(R.color.black_50));
            albumThumbBg.setTextColor(ResUtils.getColor(R.color.white_1));
            albumThumbBg.setShadowLayer(4.0f, 0f, 0f, ResUtils.getColor(R.color.black_50));
        } else {
            moreOpenIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_black_color_sel));
            filterIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_black_color_sel));
            switchCameraIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_black_color_sel));
            albumIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_black_color_sel));
            // A radius of 0 turns the text shadow off.
            moreOpenIcon.setShadowLayer(0, 0f, 0f, R.color.transparent);
            filterIcon.setShadowLayer(0, 0f, 0f, R.color.transparent);
            switchCameraIcon.setShadowLayer(0, 0f, 0f, R.color.transparent);
            albumIcon.setShadowLayer(0, 0f, 0f, R.color.transparent);
            albumThumbBg.setTextColor(ResUtils.getColor(R.color.black_1));
            albumThumbBg.setShadowLayer(0, 0f, 0f, R.color.transparent);
        }

        updateRatioIcons(aspectRatio);
        // Extra top and side padding applies only on full-screen devices.
        if (ScreenUtil.isFullScreenDevice()) {
            topContainer.setPadding(DeviceHelper.dpToPx(20.0f), DeviceHelper.dpToPx(7.0f), DeviceHelper.dpToPx(20.0f), 0);
        }
        // onViewCreated passes false, so the first layout pass does not ask the presenter for
        // camera state.
        if (refresh) {
            refreshCameraState();
        }
    }

    /**
     * Hides the whole top bar for the duration of video mode; onVideoModeStopped restores it
     * through showBottomBar.
     */
    public void onVideoModeStarted(ISelfieCameraBottomContract.VideoModeEnum mode) {
        disableMotionSplittingOnce();
    }

    @Override
    public void setTouchTakeIcon(boolean open) {
        // Presenter callbacks can arrive after the fragment is detached or before its views exist;
        // both guards make such calls no-ops.
        if (!isAdded()) {
            return;
        }
        if (touchTakeIcon == null) {
            return;
        }
        if (open) {
            touchTakeIcon.setText(R.string.icon_selfie_top_setting_touch_take_open);
        } else {
            touchTakeIcon.setText(R.string.icon_selfie_top_setting_touch_take_close);
        }
    }

    public void onModeSwitchResult(boolean success, BaseModeHelper.ModeEnum mode) {
        // On failure the presenter's processing flag is cleared so that later actions are not
        // blocked, and a toast is shown.
        if (!success) {
            ((ISelfieCameraTopContract.Presenter) getPresenter()).setProcessing(false);
            ToastUtil.showCenterToast(this, R.string.album_edit_confirm_save_fail);
        }
    }

    @Override
    public void setDelayTakeIcon(int mode) {
        if (!isAdded()) {
            return;
        }
        if (delayTakeIcon == null) {
            return;
        }
        // Only 3 and 6 have their own icons; every other value, including 0, shows the closed
        // icon.
        if (mode == 3) {
            delayTakeIcon.setText(R.string.icon_selfie_top_setting_delay_take_three_secs);
        } else if (mode == 6) {
            delayTakeIcon.setText(R.string.icon_selfie_top_setting_delay_take_six_secs);
        } else {
            delayTakeIcon.setText(R.string.icon_selfie_top_setting_delay_take_close);
        }
    }

    @Override
    public void showFlashPanel() {
        // Opens the popup only; an already open popup is left as it is rather than toggled shut.
        if (!menuVisible) {
            togglePopupMenu();
        }
    }

    public void onPreviewStopped() {
    }

    @Override
    public void updateFlashState() {
        // Skips the work while the popup is hidden; toggleMoreMenu calls this again right after
        // opening it.
        if (!menuVisible) {
            return;
        }
        boolean support = false;
        boolean enable = false;
        if (((ISelfieCameraTopContract.Presenter) getPresenter()).getCamera() != null) {
            support = ((ISelfieCameraTopContract.Presenter) getPresenter()).getCamera().isFrontCameraOpened();
            enable = ((ISelfieCameraTopContract.Presenter) getPresenter()).isFrontFlashSupported();
        }
        // The flash item is dimmed only when the front camera is open and front flash is
        // unsupported. A back camera gives support false, so the item is enabled; with no camera
        // both values stay false, so it is also enabled.
        if (!support || enable) {
            updateFlashIcon(true);
        } else {
            updateFlashIcon(false);
        }
    }

    public void onVideoModeStopped(ISelfieCameraBottomContract.VideoModeEnum mode) {
        showBottomBar();
    }

    public void setFlashEnabled(boolean enabled) {
        ((ISelfieCameraTopContract.Presenter) getPresenter()).refreshAlbumThumb(enabled);
    }

    /**
     * Nothing is scheduled when neither panel is open. The flags are checked again inside the
     * runnable, so a panel closed during the 500 ms wait is not toggled back open. With a delay of
     * 0 the work still runs on a later pass of the message loop, not inline.
     */
    public void hideMenuDelayed(boolean delayScreenMask) {
        if (!menuVisible && !filterVisible) {
            return;
        }
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (filterVisible) {
                        showFilterFragment(false);
                    }
                    if (menuVisible) {
                        togglePopupMenu();
                    }
                }
            }, delayScreenMask ? 500 : 0);
        }
    }

    @Override
    public boolean isAlbumThumbShowing() {
        return albumThumbContainer != null && albumThumbContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * An existing child found by tag, for example one restored after recreation, is reused;
     * otherwise a new one is added under that tag into fl_selfie_top_filter.
     * commitNowAllowingStateLoss runs the transaction synchronously, so the fragment is attached
     * and shown or hidden when this returns, and it does not throw if state was already saved.
     */
    public void showFilterFragment(boolean show) {
        Fragment fragment =
                getChildFragmentManager().findFragmentByTag(SelfieCameraTopFilterFragment.TAG);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (fragment instanceof SelfieCameraTopFilterFragment) {
            filterFragment = (SelfieCameraTopFilterFragment) fragment;
            if (!show) {
                ft.hide(filterFragment);
            } else {
                ft.show(filterFragment);
            }
        } else {
            filterFragment = SelfieCameraTopFilterFragment.newInstance();
            ft.add(R.id.fl_selfie_top_filter, filterFragment, SelfieCameraTopFilterFragment.TAG);
            if (!show) {
                ft.hide(filterFragment);
            } else {
                ft.show(filterFragment);
            }
        }
        ft.commitNowAllowingStateLoss();
        filterVisible = show;
    }

    public ISelfieCameraTopContract.Presenter newPresenter() {
        return new SelfieTopBarPresenter();
    }

    /**
     * Passes the inverted flag on to the filter fragment and returns its result; returns false
     * when no filter fragment exists.
     */
    public boolean dismissFilter(boolean hideFilters) {
        if (filterFragment != null) {
            return filterFragment.applyNextFilter(!hideFilters);
        }
        return false;
    }

    public void showBottomBar() {
        if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    public void disableMotionSplittingOnce() {
        if (rootView != null && rootView.getVisibility() == View.VISIBLE) {
            rootView.setVisibility(View.GONE);
        }
    }

    /**
     * The direction is chosen from the popup's real visibility, not from menuVisible. Closing
     * fades alpha to 0 over 120 ms and sets GONE in the end callback. Opening first sets alpha 0
     * and VISIBLE so the fade-in is seen, and passes a null listener so the hide listener from an
     * earlier close is not left attached.
     */
    public void togglePopupMenu() {
        if (popupMenuRoot == null) {
            return;
        }
        ViewPropertyAnimator animator;
        AnimatorListenerAdapter listener = null;
        if (popupMenuRoot.getVisibility() == View.VISIBLE) {
            menuVisible = false;
            animator = popupMenuRoot.animate().alpha(0f).setDuration(120);
            listener = new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    popupMenuRoot.setVisibility(View.GONE);
                }
            };
        } else {
            menuVisible = true;
            popupMenuRoot.setAlpha(0);
            popupMenuRoot.setVisibility(View.VISIBLE);
            animator = popupMenuRoot.animate().alpha(1f).setDuration(120);
        }
        animator.setListener(listener).start();
    }

    /**
     * The popup is closed before the filter, one per back press; a true result means the press was
     * consumed here.
     */
    public boolean handleBack() {
        if (popupMenuRoot != null && popupMenuRoot.getVisibility() == View.VISIBLE) {
            togglePopupMenu();
            return true;
        }

        if (filterFragment != null && filterFragment.isVisible()) {
            showFilterFragment(false);
            return true;
        }

        return false;
    }

    /**
     * Asks the presenter to refresh the camera state, then reevaluates the flash item, which
     * changes anything only while the popup is open.
     */
    public void refreshCameraState() {
        ((ISelfieCameraTopContract.Presenter) getPresenter()).updateCameraState();
        updateFlashState();
    }

    /**
     * Binds the four popup items and routes their clicks to onClick.
     */
    private void initPopupMenu(View rootView) {
        popupMenuRoot = rootView.findViewById(R.id.rl_selfie_top_popup_menu_root);
        flashItem = popupMenuRoot.findViewById(R.id.ll_selfie_top_setting_flash);
        flashText = (AppCompatTextView) popupMenuRoot.findViewById(R.id.tv_selfie_top_setting_flash);
        flashIcon = (IconFontView) popupMenuRoot.findViewById(R.id.if_selfie_top_setting_flash);
        flashItem.setOnClickListener(this);
        delayTakeItem = popupMenuRoot.findViewById(R.id.ll_selfie_top_setting_delay_take);
        delayTakeText = (AppCompatTextView) popupMenuRoot.findViewById(R.id.tv_selfie_top_setting_delay_take);
        delayTakeIcon = (IconFontView) popupMenuRoot.findViewById(R.id.if_selfie_top_setting_delay_take);
        delayTakeItem.setOnClickListener(this);
        touchTakeItem = popupMenuRoot.findViewById(R.id.ll_selfie_top_setting_touch_take);
        touchTakeText = (AppCompatTextView) popupMenuRoot.findViewById(R.id.tv_selfie_top_setting_touch_take);
        touchTakeIcon = (IconFontView) popupMenuRoot.findViewById(R.id.if_selfie_top_setting_touch_take);
        touchTakeItem.setOnClickListener(this);
        moreItem = popupMenuRoot.findViewById(R.id.ll_selfie_top_setting_more);
        moreItem.setOnClickListener(this);
        // Posted so that it runs after layout, when getWidth returns real widths. The inner width
        // is the screen width minus 20 dp on each side. The first and last icons sit 30 dp in from
        // each end, and the middle two are spaced evenly between them. The offsets treat each
        // item's untranslated left edge as 0 and shift it so its centred icon lands on its slot.
        flashItem.post(new Runnable() {
            @Override
            public void run() {
                float iconWH = ResUtils.getDimension(R.dimen.selfie_top_menu_icon_size);
                int totalWidth = DeviceHelper.getScreenWidth() - DeviceHelper.dpToPx(20.0f) * 2;
                flashItem.setTranslationX(DeviceHelper.dpToPx(30.0f) - (flashItem.getWidth() / 2f - iconWH / 2f));
                moreItem.setTranslationX(totalWidth - (DeviceHelper.dpToPx(30.0f) -
                        (moreItem.getWidth() / 2f - iconWH / 2f)) - moreItem.getWidth());
                // Worked example with a 1080 px screen at 3x and a 72 px icon: totalWidth = 960,
                // 30 dp = 90, itemMargin = (960 - 180 - 288) / 3 = 164. The icons then start at
                // 90, 326 and 562, and the last at 798, whose right edge of 870 is 90 px from 960.
                float itemMargin = (totalWidth - DeviceHelper.dpToPx(30.0f) * 2 - iconWH * 4) / 3f;
                delayTakeItem.setTranslationX(DeviceHelper.dpToPx(30.0f) + iconWH +
                        (itemMargin - (delayTakeItem.getWidth() / 2f - iconWH / 2f)));
                touchTakeItem.setTranslationX(DeviceHelper.dpToPx(30.0f) + iconWH + itemMargin + iconWH +
                        (itemMargin - (touchTakeItem.getWidth() / 2f - iconWH / 2f)));
            }
        });
    }

    /**
     * When enabled, the item is fully opaque and shows the light icon only for TORCH or ON. When
     * disabled, it shows the closed icon at 0.4 alpha, and onClick later reads that alpha to
     * detect that flash is unsupported.
     */
    private void updateFlashIcon(boolean enabled) {
        if (enabled) {
            flashIcon.setAlpha(1f);
            flashText.setAlpha(1f);
            if (((ISelfieCameraTopContract.Presenter) getPresenter()).getFlashMode() == CameraDelegater.FlashModeEnum.TORCH ||
                    ((ISelfieCameraTopContract.Presenter) getPresenter()).getFlashMode() == CameraDelegater.FlashModeEnum.ON) {
                flashIcon.setText(R.string.icon_selfie_top_setting_flash_light);
            } else {
                flashIcon.setText(R.string.icon_selfie_top_setting_flash_close);
            }
        } else {
            flashIcon.setText(R.string.icon_selfie_top_setting_flash_close);
            flashIcon.setAlpha(0.4f);
            flashText.setAlpha(0.4f);
        }
    }

    private void setRatioSelectedColor(IconFontView textView) {
        textView.setTextColor(getResources().getColorStateList(R.color.selfie_camera_ratio_sel));
    }

    private void setRatioNormalColor(IconFontView textView) {
        textView.setTextColor(getResources().getColor(R.color.color_1));
    }

    /**
     * The current ratio's icon gets color_1 and the other two get the ratio selector; any other
     * enum value leaves all three colors unchanged.
     */
    private void updateRatioIcons(CameraDelegater.AspectRatioEnum aspectRatio) {
        if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            setRatioNormalColor(ratio169Icon);
            setRatioSelectedColor(ratio34Icon);
            setRatioSelectedColor(ratio11Icon);
        }
        if (aspectRatio == CameraDelegater.AspectRatioEnum.RATIO_1_1) {
            setRatioNormalColor(ratio11Icon);
            setRatioSelectedColor(ratio34Icon);
            setRatioSelectedColor(ratio169Icon);
        }
        if (aspectRatio == CameraDelegater.AspectRatioEnum.RATIO_4_3) {
            setRatioNormalColor(ratio34Icon);
            setRatioSelectedColor(ratio11Icon);
            setRatioSelectedColor(ratio169Icon);
        }
    }

    /**
     * The rotation animation starts before the presenter switches the camera and does not depend
     * on the switch's result.
     */
    private void rotateSwitchCameraIcon() {
        if (switchCameraIcon != null) {
            Animation operatingAnim = AnimationUtils.loadAnimation(getContext(), R.anim.selfie_ratio_icon_change_rotate);
            switchCameraIcon.startAnimation(operatingAnim);
        }
        ((ISelfieCameraTopContract.Presenter) getPresenter()).switchCamera();
    }

    /**
     * Opening closes the filter first and logs the event. After the toggle, menuVisible holds the
     * new state, so the flash item is refreshed only when the menu has just opened.
     */
    private void toggleMoreMenu() {
        if (!menuVisible) {
            if (filterVisible) {
                showFilterFragment(false);
            }
            EventLogger.logEvent("shotpage_setting_icon");
        }
        togglePopupMenu();
        if (menuVisible) {
            updateFlashState();
        }
    }

    /**
     * Opening the filter closes the popup menu so that only one of the two panels is shown at a
     * time.
     */
    private void toggleFilterPanel() {
        if (filterVisible) {
            showFilterFragment(false);
        } else {
            showFilterFragment(true);
            if (menuVisible) {
                togglePopupMenu();
            }
            EventLogger.logEvent("filter_function_icon");
        }
    }

    private void openSettings() {
        EventLogger.logEvent("shotpage_setting_more");
        startActivity(new Intent(getActivity(), SettingActivity.class));
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the polaroid switch is handled: its state is reported and then stored through
        // ScreenUtils, which onViewCreated reads back to restore the switch.
        switch (buttonView.getId()) {
            case R.id.sbtn_selfie_polaroid:
                // report polaroid mode state
                SelfieStatistics.reportQuickSaveClick(isChecked);
                ScreenUtils.setPolaroidEnabled(isChecked);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        // Ignores the click whenever the base activity's isDoubleClick check returns true for a
        // 500 ms window.
        if (AbsOxygenMvpBaseActivity.isDoubleClick(500L)) {
            return;
        }
        switch (view.getId()) {
            case R.id.ll_selfie_top_setting_flash:
                // if flash is not supported, show toast
                if (flashIcon != null && flashIcon.getAlpha() < 1f) {
                    ToastUtil.showCenterToast(getActivity(), R.string.selfie_front_flash_no_support);
                } else {
                    ((ISelfieCameraTopContract.Presenter) getPresenter()).switchFlashMode();
                }
                break;

            case R.id.ll_selfie_top_setting_delay_take:
                ((ISelfieCameraTopContract.Presenter) getPresenter()).switchDelayTakeMode();
                break;

            case R.id.ll_selfie_top_setting_touch_take:
                ((ISelfieCameraTopContract.Presenter) getPresenter()).switchTouchTakeMode();
                break;

            case R.id.ll_selfie_top_setting_more:
                openSettings();
                break;

            case R.id.ibtn_selfie_more_open:
                toggleMoreMenu();
                break;

            case R.id.ibtn_selfie_filter:
                toggleFilterPanel();
                break;

            case R.id.if_selfie_top_ratio_1_1:
                ((ISelfieCameraTopContract.Presenter) getPresenter()).changeAspectRatio(CameraDelegater.AspectRatioEnum.RATIO_1_1);
                break;

            case R.id.if_selfie_top_ratio_3_4:
                ((ISelfieCameraTopContract.Presenter) getPresenter()).changeAspectRatio(CameraDelegater.AspectRatioEnum.RATIO_4_3);
                break;

            case R.id.if_selfie_top_ratio_16_9:
                ((ISelfieCameraTopContract.Presenter) getPresenter()).changeAspectRatio(CameraDelegater.AspectRatioEnum.FULL_SCREEN);
                break;

            case R.id.ibtn_selfie_switch_camera:
                rotateSwitchCameraIcon();
                break;

            case R.id.rl_selfie_album:
                SelfieEventReporter.reportAlbumFunctionIcon();
                // The album is not opened while the shared SelfieProcessor reports busy; a toast
                // explains why.
                if (SelfieProcessor.getInstance().isBusy()) {
                    ToastUtil.showCenterToast(this, R.string.selfie_polaroid_is_working);
                    return;
                }
                ((ISelfieCameraTopContract.Presenter) getPresenter()).openAlbum();
                break;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(R.layout.selfie_camera_top_fragment, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Views are bound before updateAspectRatio runs, because it uses them without null checks.
        // showFilterFragment(false) creates the filter fragment hidden, so filterFragment is
        // non-null from here on.
        super.onViewCreated(view, savedInstanceState);
        topContainer = view.findViewById(R.id.rl_selfie_top_container);
        initPopupMenu(view);
        ratio169Icon = (IconFontView) view.findViewById(R.id.if_selfie_top_ratio_16_9);
        ratio11Icon = (IconFontView) view.findViewById(R.id.if_selfie_top_ratio_1_1);
        ratio34Icon = (IconFontView) view.findViewById(R.id.if_selfie_top_ratio_3_4);
        ratio169Icon.setOnClickListener(this);
        ratio11Icon.setOnClickListener(this);
        ratio34Icon.setOnClickListener(this);
        switchCameraIcon = (IconFontView) view.findViewById(R.id.ibtn_selfie_switch_camera);
        switchCameraIcon.setOnClickListener(this);
        view.findViewById(R.id.rl_selfie_album).setOnClickListener(this);
        albumIcon = (IconFontView) view.findViewById(R.id.ibtn_selfie_album_icon);
        albumThumb = (ImageView) view.findViewById(R.id.iv_selfie_album_thumb);
        albumThumbBg = (IconFontView) view.findViewById(R.id.ibtn_selfie_album_thumb_bg);
        albumThumbContainer = view.findViewById(R.id.rl_selfie_album_thumb_container);
        moreOpenIcon = (IconFontView) view.findViewById(R.id.ibtn_selfie_more_open);
        moreOpenIcon.setOnClickListener(this);
        filterIcon = (IconFontView) view.findViewById(R.id.ibtn_selfie_filter);
        filterIcon.setOnClickListener(this);
        polaroidSwitch = (SwitchButton) view.findViewById(R.id.sbtn_selfie_polaroid);
        polaroidSwitch.setChecked(ScreenUtils.isPolaroidEnabled());
        polaroidSwitch.setOnCheckedChangeListener(this);
        showFilterFragment(false);

        // The stored ratio value sets the initial icon colors without asking the presenter to
        // refresh the camera state.
        updateAspectRatio(CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getAspectRatioValue()), false);
        setDelayTakeIcon(((ISelfieCameraTopContract.Presenter) getPresenter()).getDelayTakeMode());
        setTouchTakeIcon(((ISelfieCameraTopContract.Presenter) getPresenter()).isTouchTakeOpen());
    }

}
