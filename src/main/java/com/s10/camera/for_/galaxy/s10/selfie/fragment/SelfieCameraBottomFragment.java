/*
 * Runs the selfie camera's bottom bar: the shutter button, two entries that open the suit and
 * beauty panels as child fragments, a video progress bar and an animated body-slim hint bubble.
 * Entry clicks go through onClick to handlers that add or show a child panel with a slide
 * animation and move the action bar up through BottomLayoutHelper. hideBottomFragments reverses
 * that, and back presses and panel callbacks use it too. Shutter and video events from
 * CameraActionButton go to the presenter or its base presenter. Views are bound in onViewCreated,
 * so methods that use bottomLayout without a null check need the view to exist first.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TimeInterpolator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;
import com.s10.camera.for_.galaxy.s10.selfie.contract.ISelfieCameraBottomContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.SelfieCameraBeautyFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.SelfieCameraSuitFragment;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.SelfieCameraBottomPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieStatsReporter;
import com.s10.camera.for_.galaxy.s10.selfie.util.BottomLayoutHelper;
import com.s10.camera.for_.galaxy.s10.selfie.video.VideoConfig;
import com.s10.camera.for_.galaxy.s10.selfie.video.VideoDisc;
import com.s10.camera.for_.galaxy.s10.selfie.widget.CameraActionButton;
import com.s10.camera.for_.galaxy.s10.selfie.widget.TakeVideoBar;

/**
 * 自拍 - 底部布局
 *
 */

public class SelfieCameraBottomFragment extends AbsBaseSelfieCameraFragment<
        ISelfieCameraBottomContract.SelfieCameraBottomView,
        ISelfieCameraBottomContract.SelfieCameraBottomPresenter>
        implements View.OnClickListener,
        ISelfieCameraBottomContract.SelfieCameraBottomView {

    public static final String TAG = "SelfieCameraBottomFragment";

    /**
     * 服饰界面展开后，底部按钮上移的距离
     */
    private final static int suitTranslationY =
            OxygenApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_bottom_action_translation_y_oxygen);
    /**
     * 美颜界面展开后，底部按钮上移的距离
     */
    private final static int beautyTranslationY =
            OxygenApplication.getInstance().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_bottom_action_translation_y_oxygen);
    /**
     * 瘦身动画箭头的移动范围
     */
    private final static int slimOffsetLarge = com.renvozo.library.util.c.DeviceHelper.dpToPx(6f);
    /**
     * 瘦身动画线条的移动范围
     */
    private final static int slimOffsetSmall = com.renvozo.library.util.c.DeviceHelper.dpToPx(4f);

    /**
     * Built in initViews from the root view, so it is null until onViewCreated.
     * setBottomLayoutVisible, resetBottomLayout, hideBottomBar, showBottomBar, startVideoMode and
     * hideBottomFragments use it without a null check.
     */
    private BottomLayoutHelper bottomLayout;
    private CameraActionButton actionButton;
    private RelativeLayout suitEntry;
    private RelativeLayout beautyEntry;
    private TakeVideoBar takeVideoBar;

    /**
     * Container that holds both child panels; setBottomVisible hides and shows it together with
     * the action button.
     */
    private View bottomContent;

    /**
     * Cached panel references, filled either from the child fragment manager by tag or when a
     * panel is first created. They stay null until a panel is first opened, and updateSuitEnabled
     * and onPauseCapture fall back to the base presenter in that case.
     */
    private SelfieCameraSuitFragment suitFragment;
    private SelfieCameraBeautyFragment beautyFragment;

    private ImageView slimImage;

    private ImageView slimArrowLeft;
    private ImageView slimLineLeft;

    private ImageView slimArrowRight;
    private ImageView slimLineRight;
    /**
     * Its VISIBLE state alone decides isSlimBubbleVisible. Other code changes only its alpha to
     * hide it for a while, so the bubble still counts as shown.
     */
    private View slimBubbleParent;

    /**
     * Bound to the thread that constructs the fragment; used only to post the record-not-supported
     * toast back onto that thread's queue.
     */
    private Handler handler = new Handler();

    /**
     * 画面比例
     */
    private CameraDelegater.AspectRatioEnum aspectRatio = CameraDelegater.AspectRatioEnum.RATIO_4_3;

    /**
     * One listener instance is handed to both child panels, so close, hide and toggle requests
     * from either panel land in the same handlers.
     */
    private PanelListener fragmentListener = new PanelListener() {
        @Override
        public void onPanelClose() {
            hideBottomFragments();
        }

        @Override
        public void onPanelStateChanged(boolean visible) {
            // Only the change to visible matters: if the presenter is not playing, the recording
            // flag is cleared. A change to hidden does nothing.
            if (visible) {
                if (!getPresenter().isPlaying()) {
                    getPresenter().setRecording(false);
                }
            }
        }

        @Override
        public void onHidePanel() {
            hideBottomFragments();
        }

        @Override
        public void onPanelToggled(boolean state) {
            // While the bubble is visible, the toggle state only sets its alpha (true gives 1,
            // false gives 0). Otherwise, a true state clears the recording flag when the presenter
            // is not playing.
            if (isSlimBubbleVisible()) {
                slimBubbleParent.setAlpha(state ? 1 : 0);
            } else if (state) {
                if (!getPresenter().isPlaying()) {
                    getPresenter().setRecording(false);
                }
            }
        }

    };

    private CameraActionButton.CameraButtonListener cameraButtonListener = new CameraActionButton.CameraButtonListener() {
        @Override
        public void onShutterClick() {
            //拍摄下面的快门按钮（抓拍/视频录制）
            if (getPresenter().getBasePresenter() != null) {
                // The click type is 2 when the helper reports a non-default state and 1 otherwise.
                // A null bottomLayout also gives 1.
                int clickType = (bottomLayout != null && !bottomLayout.isInDefaultState()) ? 2 : 1;
                getPresenter().getBasePresenter().capture(clickType);
            }
        }

        @Override
        public void onVideoRecordEnd(float percentOfProgress) {
            // The progress fraction is ignored; any end of recording simply stops the video
            // through the presenter.
            getPresenter().stopVideo();
        }

        @Override
        public void onActionPressed() {

        }

        @Override
        public void onVideoRecordStart(boolean isContrary) {
            // A true flag starts recording. Otherwise a Runnable is posted to show the
            // not-supported toast, which itself shows only when the presenter reports it is not
            // enabled.
            if (isContrary) {
                getPresenter().startVideo();
            } else {
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showRecordNotSupported();
                        }
                    });
                }
            }
        }

        @Override
        public void onActionReleased() {
        }

        @Override
        public void onVideoProgress(long duration) {

        }

        @Override
        public boolean isBottomInDefaultState() {
            // Unlike the shutter path, this has no null check and relies on initViews having run.
            return bottomLayout.isInDefaultState();
        }

        @Override
        public void onCaptureWithPanelOpen() {
            //展开底部功能栏
            SelfieStatsReporter.getStats().captureMode = "展开功能栏时拍摄";
            // Tags the stats with the capture mode first, then closes any open panel.
            hideBottomFragments();
        }

        @Override
        public boolean isActivityAlive() {
            Activity activity = getActivity();
            // The activity counts as alive only if it is attached, not finishing and not
            // destroyed.
            return !(activity == null || activity.isFinishing() || activity.isDestroyed());
        }
    };

    /**
     * Finds every bottom view and configures the action button. The last step derives an aspect
     * ratio from the screen ratio and pushes it through onAspectRatioChanged, which needs
     * bottomLayout to exist already.
     */
    private void initViews(View rootView) {
        bottomLayout = new BottomLayoutHelper(rootView);
        actionButton = (CameraActionButton) rootView.findViewById(R.id.cabtn_selfie_camera_action);
        actionButton.setVideoEnabled(true);
        actionButton.setFullScreen(true);
        actionButton.refreshState();
        suitEntry = (RelativeLayout) rootView.findViewById(R.id.rl_selfie_camera_bottom_suit);
        beautyEntry = (RelativeLayout) rootView.findViewById(R.id.rl_selfie_camera_bottom_beauty);
        setTouchFeedback(suitEntry);
        setTouchFeedback(beautyEntry);
        takeVideoBar = (TakeVideoBar) rootView.findViewById(R.id.take_video_bar);
        bottomContent = rootView.findViewById(R.id.fl_bottom_content_fragment);
        slimImage = (ImageView) rootView.findViewById(R.id.iv_selfie_body_slim);
        slimArrowLeft = (ImageView) rootView.findViewById(R.id.iv_selfie_body_slim_arrow_left);
        slimLineLeft = (ImageView) rootView.findViewById(R.id.iv_selfie_body_slim_line_left);
        slimArrowRight = (ImageView) rootView.findViewById(R.id.iv_selfie_body_slim_arrow_right);
        slimLineRight = (ImageView) rootView.findViewById(R.id.iv_selfie_body_slim_line_right);
        slimBubbleParent = rootView.findViewById(R.id.rl_selfie_body_slim_bubble_parent);
        onAspectRatioChanged(CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getScreenRatio()));
    }

    /**
     * A null target is ignored. Focus is cleared before the pressed-alpha listener is attached.
     */
    private void setTouchFeedback(View target) {
        if (target == null) {
            return;
        }
        target.clearFocus();
        target.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Dims the entry to 0.6 alpha while pressed and restores it on release or cancel.
                // Returning false leaves the event, including the click, to the view's own touch
                // handling.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.6f);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setAlpha(1f);
                }
                return false;
            }
        });
    }

    /**
     * Looks up an existing panel by tag so that a panel already held by the child manager is
     * reused rather than added twice. If it is found and show is false, the transaction commits
     * with no operations. On first creation the listener and current ratio are set before the add,
     * and the panel is added hidden when show is false. Custom animations are set before show() so
     * they apply to it.
     */
    private void showSuitFragment(boolean show) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(SelfieCameraSuitFragment.TAG);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (fragment instanceof SelfieCameraSuitFragment) {
            suitFragment = (SelfieCameraSuitFragment) fragment;
            if (show) {
                transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, R.anim.selfie_camera_slide_out_to_bottom);
                transaction.show(suitFragment);
            }
        } else {
            suitFragment = SelfieCameraSuitFragment.newInstance();
            suitFragment.setListener(fragmentListener);
            suitFragment.onAspectRatioChanged(aspectRatio);
            transaction.add(R.id.fl_bottom_content_fragment, suitFragment, SelfieCameraSuitFragment.TAG);
            if (show) {
                transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, R.anim.selfie_camera_slide_out_to_bottom);
                transaction.show(suitFragment);
                // Only the first showing sends false to the toggle handler; with the bubble
                // visible this makes it transparent while the panel is open.
                fragmentListener.onPanelToggled(false);
            } else {
                transaction.hide(suitFragment);
            }

        }
        // commitAllowingStateLoss avoids the exception a plain commit throws after
        // onSaveInstanceState. The action bar moves up only when the panel is being shown.
        transaction.commitAllowingStateLoss();
        if (show) {
            bottomLayout.moveActionBar(false, suitTranslationY);
        }
    }

    /**
     * Same flow as showSuitFragment. The difference is that the starting tab depends on the slim
     * bubble: an existing panel gets selectTabByType(4) on show, and a new panel gets argument 4
     * or 1 from the bubble state.
     */
    private void showBeautyFragment(boolean show) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(SelfieCameraBeautyFragment.TAG);
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        if (fragment instanceof SelfieCameraBeautyFragment) {
            beautyFragment = (SelfieCameraBeautyFragment) fragment;
            if (show) {
                transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, R.anim.selfie_camera_slide_out_to_bottom);
                transaction.show(beautyFragment);
                if (isSlimBubbleVisible()) {
                    beautyFragment.selectTabByType(4);
                }
            }
        } else {
            // This reads isSlimBubbleVisible, so it must run while the bubble is still shown. That
            // is why onBeautyEntryClick calls this before hiding it.
            beautyFragment = isSlimBubbleVisible() ? SelfieCameraBeautyFragment.newInstance(4) :
                    SelfieCameraBeautyFragment.newInstance(1);
            beautyFragment.setBottomListener(fragmentListener);
            beautyFragment.onAspectRatioChanged(aspectRatio);
            transaction.add(R.id.fl_bottom_content_fragment, beautyFragment, SelfieCameraBeautyFragment.TAG);
            if (show) {
                transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, R.anim.selfie_camera_slide_out_to_bottom);
                transaction.show(beautyFragment);
            } else {
                transaction.hide(beautyFragment);
            }
        }

        transaction.commitAllowingStateLoss();
        if (show) {
            bottomLayout.moveActionBar(false, beautyTranslationY);
        }
    }

    private void bindListeners() {
        suitEntry.setOnClickListener(this);
        beautyEntry.setOnClickListener(this);
        actionButton.setCameraButtonListener(cameraButtonListener);
    }

    private void onSuitEntryClick() {
        showSuitFragment(true);
        EventLogger.logEvent("oxygen_style_icon");
    }

    /**
     * Order matters: the panel is shown first, while the bubble is still visible, so it opens on
     * the tab chosen for the bubble. Only then is the presenter unlocked, the bubble hidden and
     * the mode switched.
     */
    private void onBeautyEntryClick() {
        showBeautyFragment(true);
        if (isSlimBubbleVisible()) {
            getPresenter().setLocked(false);
            hideSlimBubble();
            getPresenter().switchMode();
        }
        EventLogger.logEvent("beauty_fuction_icon");
    }

    /**
     * Returns early when the presenter is enabled, so the toast appears only when it is not.
     */
    private void showRecordNotSupported() {
        if (getPresenter().isEnabled()) {
            return;
        }
        com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil.showToast(this, getString(R.string.camera_not_support_record_video));
    }

    /**
     * 隐藏瘦身提示气泡
     */
    private void hideSlimBubble() {
        // The frame animation is stopped before its drawable is cleared. Setting GONE makes
        // isSlimBubbleVisible false from then on.
        if (isSlimBubbleVisible() && slimImage != null) {
            Drawable drawable = slimImage.getDrawable();
            if (drawable instanceof AnimationDrawable) {
                ((AnimationDrawable) drawable).stop();
            }
            slimImage.setImageDrawable(null);
            slimBubbleParent.setVisibility(View.GONE);
        }
    }


    @Override
    public ISelfieCameraBottomContract.SelfieCameraBottomPresenter createPresenter() {
        return new SelfieCameraBottomPresenter();
    }

    @Override
    public void onAnimationReady(final AnimationDrawable animation) {
        // Any missing piece aborts the call, leaving the bubble as it was.
        if (animation == null || slimImage == null || slimBubbleParent == null) {
            return;
        }
        slimImage.setImageDrawable(animation);
        slimBubbleParent.setVisibility(View.VISIBLE);
        // The bubble starts 15dp lower and fully transparent, then rises into place and fades in
        // over 240ms. Only when that ends do the frame animation and the four bounce animators
        // start.
        slimBubbleParent.setTranslationY(com.renvozo.library.util.c.DeviceHelper.dpToPx(15f));
        slimBubbleParent.setAlpha(0f);
        slimBubbleParent.animate().translationY(0).alpha(1f).setDuration(240).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation1) {
                super.onAnimationEnd(animation1);
                animation.start();
                new SlimBounceAnimator(slimArrowLeft, slimOffsetLarge, new AccelerateDecelerateInterpolator())
                        .startSlimAnimation();
                new SlimBounceAnimator(slimLineLeft, slimOffsetSmall, new AccelerateDecelerateInterpolator())
                        .startSlimAnimation();
                new SlimBounceAnimator(slimArrowRight, -slimOffsetLarge, new AccelerateDecelerateInterpolator())
                        .startSlimAnimation();
                new SlimBounceAnimator(slimLineRight, -slimOffsetSmall, new AccelerateDecelerateInterpolator())
                        .startSlimAnimation();
            }
        });

    }

    /**
     * Dropped when the beauty panel has not been created yet.
     */
    public void applySuit(OxygenSuitBean suitInfo) {
        if (beautyFragment != null) {
            beautyFragment.applySuit(suitInfo);
        }
    }

    @Override
    public void onAspectRatioChanged(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        // The ratio is stored before the null checks, so panels created later still receive it in
        // showSuitFragment and showBeautyFragment, even if this runs before the views exist.
        aspectRatio = aspectRatioEnum;
        if (bottomLayout != null) {
            // The helper receives the ratio together with the bottom action height that the base
            // class computes for that ratio.
            bottomLayout.onAspectRatioChanged(aspectRatioEnum, getBottomActionHeight(aspectRatioEnum));
        }
        if (suitFragment != null) {
            suitFragment.onAspectRatioChanged(aspectRatioEnum);
        }
        if (beautyFragment != null) {
            beautyFragment.onAspectRatioChanged(aspectRatioEnum);
        }
    }

    /**
     * 开始录制视频
     *
     * @param videoModeEnum
     */
    public void startVideoMode(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum) {
        // Hides the bar, turns on child clipping on the root view, gives the action button a
        // duration config built from the mode's limits, and stores the maximum in the helper.
        // videoModeEnum must be non-null.
        hideBottomBar();
        com.renvozo.library.util.ui.ViewTreeUtils.setClipChildren((ViewGroup) getView(), true);
        if (actionButton != null) {
            VideoConfig videoConfig = new VideoConfig(videoModeEnum.getMaxDuration(), videoModeEnum.getMinDuration());
            actionButton.startVideoMode(videoConfig.getDurationConfig());
        }
        bottomLayout.setMaxDuration(videoModeEnum.getMaxDuration());
    }

    /**
     * 更新视频录制界面
     *
     * @param videoDisc
     */
    public void updateVideoDisc(VideoDisc videoDisc, boolean hasFrame) {
        // When there is no frame, the bar is hidden again on every update.
        if (!hasFrame) {
            hideBottomBar();
        }
        // Progress reaches the button only while it is visible; the video bar gets the data
        // whenever it exists.
        if (actionButton != null && actionButton.getVisibility() == View.VISIBLE) {
            actionButton.updateVideoProgress(videoDisc.getProgress(), hasFrame);
        }
        if (takeVideoBar != null) {
            takeVideoBar.setData(videoDisc);
        }
    }

    /**
     * 设置底部快门按钮和功能面板的显示状态
     *
     * @param visible
     */
    public void setBottomVisible(boolean visible) {
        // Does nothing before the views are bound.
        if (bottomLayout == null) {
            return;
        }
        bottomLayout.setActionVisible(visible);
        if (visible) {
            if (actionButton != null) {
                actionButton.setVisibility(View.VISIBLE);
            }
            if (bottomContent != null) {
                bottomContent.setVisibility(View.VISIBLE);
            }
            // Only the alpha changes here, so the bubble keeps its VISIBLE state and its other
            // checks still see it as shown.
            if (isSlimBubbleVisible()) {
                slimBubbleParent.setAlpha(1f);
            }
        } else {
            if (actionButton != null) {
                actionButton.setVisibility(View.GONE);
            }
            if (bottomContent != null) {
                bottomContent.setVisibility(View.GONE);
            }
            if (isSlimBubbleVisible()) {
                slimBubbleParent.setAlpha(0f);
            }
        }
    }

    /**
     * Passes the array to the beauty panel unchanged; with no panel the data is dropped.
     */
    public void setFaceData(float[] faceData) {
        if (beautyFragment != null) {
            beautyFragment.applyBodyValues(faceData);
        }
    }

    /**
     * Undoes startVideoMode in order: restores the bar, turns child clipping off and makes the
     * bottom layout visible.
     */
    public void stopVideoMode(ISelfieCameraBottomContract.VideoModeEnum videoModeEnum) {
        showBottomBar();
        setContentVisible(false);
        setBottomLayoutVisible(true);
    }

    /**
     * 设置底部区域显隐
     *
     * @param visible
     */
    public void setContentVisible(boolean visible) {
        // The flag becomes the root view's clip-children setting, so false lets children draw
        // outside its bounds.
        com.renvozo.library.util.ui.ViewTreeUtils.setClipChildren((ViewGroup) getView(), visible);
    }

    @Override
    public boolean isVideoRecording() {
        // False when the fragment is detached or its host is not SelfieCameraActivity.
        return getActivity() instanceof SelfieCameraActivity
                && ((SelfieCameraActivity) getActivity()).isVideoRecording();
    }

    @Override
    public boolean isSlimBubbleVisible() {
        return slimBubbleParent != null && slimBubbleParent.getVisibility() == View.VISIBLE;
    }

    /**
     * 设置底部区域显隐
     *
     * @param visible
     */
    public void setBottomLayoutVisible(boolean visible) {
        bottomLayout.setLayoutVisible(visible);
    }

    /**
     * 检查底部栏的面板是否已经显示出来
     *
     * @return true 已经显示 false 未显示
     */
    @Override
    public boolean isBottomPanelVisible() {
        // Fragment.isVisible is false for a panel that is added but hidden, so a hidden panel does
        // not count.
        boolean beautyVisible = beautyFragment != null && beautyFragment.isVisible();
        boolean suitVisible = suitFragment != null && suitFragment.isVisible();
        return beautyVisible || suitVisible;
    }

    public void applyBeautyState(boolean fit) {
        if (beautyFragment != null) {
            beautyFragment.setBodySlimEnabled(fit);
        }
        // The recording flag follows the argument even when the beauty panel does not exist.
        getPresenter().setRecording(fit);
    }

    public void dismissSlimBubble(boolean dismiss) {
        if (dismiss) {
            hideSlimBubble();
        }
    }

    public void updateSuitEnabled(boolean shouldSlideSuit) {
        // The argument is inverted: true means the effect is closed. With no suit panel, the base
        // presenter's bottom visibility takes the inverted value instead.
        boolean isEffectOpen = !shouldSlideSuit;
        if (suitFragment != null) {
            suitFragment.slideSuit(isEffectOpen);
        } else {
            if (getPresenter().getBasePresenter() != null) {
                getPresenter().getBasePresenter().setBottomVisible(isEffectOpen);
            }
        }

    }

    /**
     * 隐藏底部打开的换装或者美颜区域面板
     *
     * @return true 有面板被隐藏 false 没有面板被隐藏
     */
    public boolean hideBottomFragments() {
        // The transaction is committed and the action bar moved back to offset 0 only if at least
        // one visible panel was hidden. If none was visible, the transaction is discarded.
        boolean isHiden = false;
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, R.anim.selfie_camera_slide_out_to_bottom);
        if (suitFragment != null && suitFragment.isVisible()) {
            transaction.hide(suitFragment);
            isHiden = true;
        }
        if (beautyFragment != null && beautyFragment.isVisible()) {
            transaction.hide(beautyFragment);
            isHiden = true;
        }
        if (isHiden) {
            transaction.commitAllowingStateLoss();
            bottomLayout.moveActionBar(true, 0);
        }
        return isHiden;
    }

    public void refreshBodySlimType() {
        if (beautyFragment != null) {
            beautyFragment.refreshSuit();
        }
    }

    public void resetBottomLayout() {
        bottomLayout.reset();
    }

    /**
     * 隐藏底部按钮
     */
    public void hideBottomBar() {
        bottomLayout.setRecordingMode(true);
        if (isSlimBubbleVisible()) {
            slimBubbleParent.setAlpha(0f);
        }
    }

    /**
     * 显示底部按钮
     */
    public void showBottomBar() {
        bottomLayout.setRecordingMode(false);
        if (isSlimBubbleVisible()) {
            slimBubbleParent.setAlpha(1f);
        }
    }

    /**
     * 处理返回按钮
     */
    public boolean handleBackPress() {
        // True means a panel was closed and the back press is consumed; false lets the caller
        // handle it.
        return hideBottomFragments();
    }

    /**
     * With a suit panel, the default suit is selected; without one, the base presenter stops
     * recording, if it exists.
     */
    public void onPauseCapture() {
        if (suitFragment != null) {
            suitFragment.selectDefaultSuit();
        } else if (getPresenter().getBasePresenter() != null) {
            getPresenter().getBasePresenter().stopRecording();
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the two entries are ignored.
        switch (v.getId()) {
            case R.id.rl_selfie_camera_bottom_suit:
                onSuitEntryClick();
                break;
            case R.id.rl_selfie_camera_bottom_beauty:
                onBeautyEntryClick();
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selfie_camera_bottom_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViews must come first because bindListeners uses the views it finds.
        initViews(view);
        bindListeners();
    }

    @Override
    public void onStop() {
        // Stops any recording through the presenter before the base class handles the stop.
        getPresenter().stopVideo();
        super.onStop();
    }

    /**
     * Callbacks the child panels use to report closing, hiding and visibility changes back to this
     * fragment.
     */
    public interface PanelListener {
        void onPanelClose();

        void onPanelStateChanged(boolean state);

        void onHidePanel();

        void onPanelToggled(boolean state);
    }

    /**
     * 瘦身箭头来回摆动，结束后停在偏移位置
     */
    private class SlimBounceAnimator {
        /**
         * Counts down once per out-and-back swing, and each animator has its own count. With 2,
         * the view swings out to the offset and back, then repeats, then makes a final move out.
         * That is five 500ms moves, about 2.5 seconds, ending at the offset.
         */
        private int repeatCount = 2;
        private final View view;
        private final int offset;
        private final TimeInterpolator interpolator;

        public SlimBounceAnimator(View view, int offset, TimeInterpolator interpolator) {
            this.view = view;
            this.offset = offset;
            this.interpolator = interpolator;
        }

        public void startSlimAnimation() {
            // Each setListener replaces the previous listener on the view's shared animator. The
            // final move sets null, so its end triggers nothing further.
            view.animate()
                    .translationX(offset)
                    .setInterpolator(interpolator)
                    .setDuration(500L)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.animate()
                                    .translationX(0)
                                    .setInterpolator(interpolator)
                                    .setDuration(500L)
                                    .setListener(new AnimatorListenerAdapter() {
                                        @Override
                                        public void onAnimationEnd(Animator animation1) {
                                            super.onAnimationEnd(animation1);
                                            repeatCount--;
                                            if (repeatCount > 0) {
                                                startSlimAnimation();
                                            } else {
                                                view.animate()
                                                        .translationX(offset)
                                                        .setInterpolator(interpolator)
                                                        .setDuration(500L)
                                                        .setListener(null)
                                                        .start();
                                            }

                                        }
                                    })
                                    .start();
                        }
                    }).start();
        }
    }
}
