/*
 * Hosts the result screen shown after a video clip is recorded: a play fragment previews the clip,
 * and the back, share and confirm buttons drive a presenter. That presenter saves the clip and
 * reports back through showSaveResult, which either closes the screen or slides up a share panel
 * over a blurred cover. The activity keeps the record bean and output size in fields, restores
 * them from the saved-state bundle after recreation, and sizes the preview area and menus from
 * that output size. While the share panel is up, the bottom menu is hidden and playback is held;
 * hiding the panel reverses both.
 */
package com.s10.camera.for_.galaxy.s10.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.renvozo.library.analytics.a.AnalyticsPage;
import com.renvozo.mtmvcore.backend.android.AndroidFragmentApplication;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.activity.AbsOxygenMvpBaseActivity;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.FixHeightFrameLayout;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.selfie.contract.ITakeModeVideoConfirmContract;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordSaveModel;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.RefactorShareFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.video.TakeModeVideoPlayFragment;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.VideoConfirmPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.ConfirmBottomAdjustUtil;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieStatsReporter;

/**
 * 视频录制完成结果页
 */
@AnalyticsPage(name = "savepage")
public class TakeModeVideoConfirmActivity extends AbsOxygenMvpBaseActivity
    implements View.OnClickListener, AndroidFragmentApplication.Callbacks,
    ITakeModeVideoConfirmContract.TakeModeVideoConfirmView,
    TakeModeVideoPlayFragment.HostCallback {

  /**
   * Back and share rows are looked up in initData2; their icon and label colours switch between
   * white and black in adjustBottomMenu.
   */
  protected View backLayout;//返回键
  protected View shareLayout;//分享按钮
  protected View sureLayout;
  /**
   * Output size reported by the presenter on first launch, or read back from the bundle under
   * KEY_BITMAP_SIZE after recreation; it feeds the layout maths in adjustBottomMenu.
   */
  public int[] bitmapSize;
  /**
   * views
   */
  public FixHeightFrameLayout showArea;

  public View topMenuView;
  public View bottomMenuView;
  /**
   * Applied to the top menu only when the clip is not shown full screen; it stays 0 unless a
   * subclass or caller sets it.
   */
  public int topMenuHeight = 0;
  public int extraHeight = 0;
  /**
   * Set from the adjust result; it picks the transparent, white-icon menu style and is also what
   * isPortrait returns.
   */
  protected boolean fullScreen = false;
  /**
   * state
   */
  private Bundle savedState;
  /**
   * model模型数据
   */
  private VideoRecordBean videoRecord;

  private TakeModeVideoPlayFragment playFragment;
  /**
   * 分享页弹窗
   */
  private RefactorShareFragment shareFragment;
  /**
   * 本页面的根布局
   */
  private View rootView;
  /**
   * 高斯模糊图片控件
   */
  private AppCompatImageView blurImageView;

  private View blurForegroundView;

  private IconFontView sureIcon;

  /**
   * Reuses a play fragment the FragmentManager already restored under its tag, so recreation does
   * not stack a second player into the same container. State-loss commit lets this run even if
   * state was already saved.
   */
  private void initPlayFragment() {
    playFragment = (TakeModeVideoPlayFragment) getSupportFragmentManager()
        .findFragmentByTag(TakeModeVideoPlayFragment.TAG);

    if (playFragment == null) {
      FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
      playFragment = new TakeModeVideoPlayFragment();
      ft.add(R.id.fl_video_play, playFragment, TakeModeVideoPlayFragment.TAG);
      ft.commitAllowingStateLoss();
    }
  }

  @Override
  public boolean isAudioEnabled() {
    return true;
  }

  @Override
  public void exit() {

  }

  /**
   * The host counts as prepared exactly when the presenter reports isWithoutAtmosphere.
   */
  @Override
  public boolean isHostPrepared() {
    return ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter())
        .isWithoutAtmosphere();
  }

  @Override
  public void onVideoOpened() {
  }

  @Override
  public float getPlaybackSpeed() {
    return 1f;
  }

  @Override
  public boolean isSubtitleVisible() {
    return false;
  }

  /**
   * 显示确定按钮加载转圈并禁用
   */
  @Override
  public void onSaveStart() {
    // Views are bound in initData2; if the confirm icon is absent, the buttons are left clickable
    // as well.
    if (sureIcon == null) {
      return;
    }
    sureIcon.setText(R.string.icon_selfie_circle_loading);
    sureIcon.startAnimation(AnimationUtils.loadAnimation(this, R.anim.selfie_confirm_sure_waiting));
    // Both buttons stay disabled until resetSureButtonState runs, which blocks a second save while
    // one is in progress.
    sureLayout.setClickable(false);
    shareLayout.setClickable(false);
  }

  /**
   * 显示最终状态，分享页取消的时候还原
   */
  private void showConfirmedState() {
    // Re-enables the buttons and stops the loading spin before the check icon replaces it.
    resetSureButtonState();
    if (bottomMenuView != null) {
      if (bottomMenuView.getVisibility() != View.VISIBLE) {
        bottomMenuView.setVisibility(View.VISIBLE);
      }
      if (sureIcon != null) {
        sureIcon.setText(R.string.icon_selfie_circle_check);
      }
    }
  }

  /**
   * Exactly one dimension is fixed: a non-zero width fixes the width and lets the height match the
   * parent; a width of 0 fixes the height instead.
   */
  private void applyShowAreaSize(int width, int height) {
    if (width != 0) {
      showArea.setFixWidth(width);
    } else {
      showArea.setFixHeight(height);
    }
    RelativeLayout.LayoutParams layoutParams = width != 0
        ? new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
        : new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    showArea.setLayoutParams(layoutParams);
  }

  private void setShareCoverVisible(boolean visible) {
    // When shown, the blurred image is used only if the play fragment has a usable blur bitmap;
    // otherwise the method returns after showing the plain cover.
    if (visible) {
      findViewById(R.id.v_share_cover).setVisibility(View.VISIBLE);
      // 没有可用的模糊图时不显示前景
      if (playFragment == null
          || !com.renvozo.library.util.b.BitmapUtils.isAvailable(playFragment.getBlurBitmap())) {
        return;
      }
      blurImageView.setVisibility(View.VISIBLE);
      blurImageView.setImageBitmap(playFragment.getBlurBitmap());
    } else {
      findViewById(R.id.v_share_cover).setVisibility(View.GONE);
      blurImageView.setVisibility(View.GONE);
    }
    blurForegroundView.setVisibility(visible ? View.VISIBLE : View.GONE);
  }

  /**
   * Saving is requested only once the play fragment exists, because its volume state and label are
   * passed along with the TO_SHARE target.
   */
  protected void requestSaveToShare() {
    if (playFragment != null) {
      ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter())
          .onSaveResult(ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_SHARE,
              playFragment.isVolumeOn(), playFragment.getLabel());
    }
  }

  /**
   * The presenter is handed whatever videoRecord holds at that moment, which is why onCreate loads
   * the record before the base class runs.
   */
  public ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter newPresenter() {
    return new VideoConfirmPresenter(videoRecord);
  }

  @Override
  protected void initWindow() {
    super.initWindow();
    setupWindow();
    // On a fresh start the size comes from the presenter; on recreation the record and size come
    // from the bundle keys written in onSaveInstanceState, and the presenter restores its own
    // state from the same bundle.
    if (savedState == null) {
      bitmapSize = getBitmapSize();
    } else {
      videoRecord = (VideoRecordBean) savedState.getSerializable("EXTRA_VIDEO_RECORD_MODEL");
      bitmapSize = savedState.getIntArray("KEY_BITMAP_SIZE");
      ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter())
          .onRestoreInstanceState(savedState);
    }
  }

  /**
   * The page uses the whole screen, as the camera did when the clip was shot.
   */
  private void setupWindow() {
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
  }

  /**
   * 去除回退时候的系统动画
   */
  @Override
  public void finish() {
    // The frame cover is shown before finishing, and the zero transition removes the system exit
    // animation.
    SelfieStatsReporter.resetStats();
    if (playFragment != null) {
      playFragment.showFrameCover();
    }
    super.finish();
    overridePendingTransition(0, 0);
  }

  protected void adjustBottomMenu() {
    // The result bean supplies the show-area height, the bottom-menu height, the camera ratio, the
    // bitmap's height-to-width ratio and the full-screen flag; a null result leaves the layout
    // untouched.
    ConfirmBottomAdjustUtil.ConfirmBottomAdjustResultBean bean = ConfirmBottomAdjustUtil.adjustConfirmBottom(
        getResources()
            .getDimensionPixelOffset(R.dimen.selfie_camera_confirm_bottom_menu_min_height),
        bitmapSize);
    if (bean == null) {
      return;
    }
    //动态设置showarea 高度
    setShowAreaHeight(bean.mShowAreaHeight);
    //bottomMenu 的高度根据showarea的比例动态变化
    RelativeLayout.LayoutParams layoutParams =
        (RelativeLayout.LayoutParams) bottomMenuView.getLayoutParams();
    layoutParams.height = bean.mBottomMenuHeight;
    bottomMenuView.setLayoutParams(layoutParams);
    // For a full-screen capture, the preview height is screen width times ratio, and it is
    // compared with the screen height held in width. Example: width 1080 and ratio 2.0 give 2160;
    // with a screen height of 2000 the height is fixed at 2160. With a screen height of 2340, the
    // width is fixed at 2340 / 2.0 = 1170 instead.
    if (bean.mCameraRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
      int bitmapRealHeight = (int) (com.renvozo.library.util.c.DeviceHelper.getScreenWidth() * bean.mBitmapRatio);
      int width = ScreenUtil.getScreenHeight();
      if (bitmapRealHeight != width) {
        if (bitmapRealHeight > width) {
          applyShowAreaSize(0, bitmapRealHeight);
        } else {
          applyShowAreaSize((int) (width / bean.mBitmapRatio), 0);
        }
      }
    }
    fullScreen = bean.mIsFullScreen;
    int colorResID;
    // Over a full-screen preview the bottom menu turns transparent with white icons and the top
    // menu is removed; otherwise the menu is white with black icons and the top menu gets
    // topMenuHeight.
    if (fullScreen) {
      bottomMenuView.setBackgroundColor(getResources().getColor(R.color.transparent));
      colorResID = R.color.selfie_camera_white_color_sel;
      topMenuView.setVisibility(View.GONE);
    } else {
      bottomMenuView.setBackgroundColor(getResources().getColor(R.color.white_1));
      colorResID = R.color.selfie_camera_black_color_sel;
      RelativeLayout.LayoutParams topLayoutParams =
          (RelativeLayout.LayoutParams) topMenuView.getLayoutParams();
      topLayoutParams.height = topMenuHeight;
      topMenuView.setLayoutParams(topLayoutParams);
    }

    if (backLayout != null) {
      IconFontView backIconView =
          (IconFontView) backLayout.findViewById(R.id.if_selfie_video_confirm_back);
      backIconView.setTextColor(getResources().getColorStateList(colorResID));

      AppCompatTextView textView =
          (AppCompatTextView) backLayout.findViewById(R.id.tv_selfie_video_confirm_back);
      textView.setTextColor(getResources().getColorStateList(colorResID));
    }

    if (shareLayout != null) {
      IconFontView shareIconView =
          (IconFontView) shareLayout.findViewById(R.id.if_selfie_video_confirm_share);
      shareIconView.setTextColor(getResources().getColorStateList(colorResID));

      AppCompatTextView textView =
          (AppCompatTextView) shareLayout.findViewById(R.id.tv_selfie_video_confirm_share);
      textView.setTextColor(getResources().getColorStateList(colorResID));
    }
  }

  @Override
  public MvpPresenter createPresenter() {
    return newPresenter();
  }

  @Override
  protected void initViews() {
    // Only inflates the layout; the views are looked up later in initData2.
    setContentView(R.layout.selfie_camera_take_video_confirm_activity);
  }

  protected void setShowAreaHeight(int height) {
    showArea.setFixHeight(height);
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
    showArea.setLayoutParams(layoutParams);
  }

  /**
   * The bottom menu must be inflated before adjustBottomMenu reads and resizes it, and all menu
   * views must be bound first because adjustBottomMenu recolours them.
   */
  @Override
  protected void initData2() {
    rootView = findViewById(R.id.rl_selfie_confirm_video_root);
    blurImageView = (AppCompatImageView) rootView.findViewById(R.id.iv_selfie_confirm_gaussi);
    blurForegroundView = rootView.findViewById(R.id.iv_selfie_confirm_gaussi_foreground);
    initBottomMenu();
    showArea = (FixHeightFrameLayout) findViewById(R.id.fl_selfie_show_area);
    showArea.setOnClickListener(this);
    topMenuView = (View) findViewById(R.id.view_menu_top);
    backLayout = (View) findViewById(R.id.ll_selfie_video_confirm_back);
    backLayout.setOnClickListener(this);
    shareLayout = (View) findViewById(R.id.ll_selfie_video_confirm_share);
    shareLayout.setOnClickListener(this);
    adjustBottomMenu();

    // After recreation, the FragmentManager may bring back the share panel; it is hidden so the
    // screen reopens with the menus showing.
    if (savedState != null) {
      hideShareFragment();
    }
  }

  public int[] getBitmapSize() {
    return ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter())
        .getOutputSize();
  }

  /**
   * The menu layout is inflated into the bottom container itself, and the confirm button is then
   * found inside it.
   */
  public void initBottomMenu() {
    bottomMenuView = (View) findViewById(R.id.view_bottom_menu);
    LayoutInflater.from(this)
        .inflate(R.layout.selfie_camera_take_video_confirm_bottom_menu_layout,
            (ViewGroup) bottomMenuView);
    sureLayout = (View) findViewById(R.id.rl_btn_sure);
    if (sureLayout != null) {
      sureLayout.setOnClickListener(this);
      sureIcon = (IconFontView) sureLayout.findViewById(R.id.if_selfie_camera_sure);
    }
  }

  /**
   * On recreation the record is restored in initWindow from the bundle instead, so the intent is
   * only read on a fresh start.
   */
  protected void loadVideoRecord() {
    //异常恢复的流程中,videoRecord 从 savedState 中读取
    if (savedState == null && getIntent() != null) {
      videoRecord = (VideoRecordBean) getIntent().
          getSerializableExtra("EXTRA_VIDEO_RECORD_MODEL");
    }
  }

  @Override
  public void showToast(String msg) {
    if (!TextUtils.isEmpty(msg)) {
      ToastUtil.showToast(this, msg);
    }
  }

  @Override
  public void showSaveResult(VideoRecordSaveModel saveModel,
      ITakeModeVideoConfirmContract.SaveResultTypeEnum page) {
    // TO_PREVIEW closes the screen once saving is done; TO_SHARE opens the share panel with the
    // saved video path and its first-frame image path.
    if (page == ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_PREVIEW) {
      finish();
    } else if (page == ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_SHARE) {
      // 分享
      showShareFragment(true, saveModel.getVideoSavePath(),
          saveModel.getVideoFirstFrameSavePath());
    }
  }

  /**
   * Export is skipped when the play fragment is not set up.
   */
  @Override
  public void startSaving(String outputPathFile, String outPath) {
    if (playFragment == null) {
      return;
    }
    playFragment.exportVideo(outputPathFile, outPath);
  }

  /**
   * Reports a finished save to the presenter, passing through whether publishing should be
   * visible.
   */
  @Override
  public void setVideoReady(boolean publishVisible) {
    ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter())
        .onSaveFinished(true, publishVisible);
  }

  /**
   * The fragment is taken from the field, else from the FragmentManager by tag after recreation,
   * else created fresh. An existing instance gets new arguments through initShareModel instead of
   * being rebuilt. It is added to the panel only if not yet added, then shown with a slide-in from
   * the bottom.
   */
  public void showShareFragment(boolean isTemp, String videoPath, String coverPath) {
    setShareCoverVisible(true);

    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    ft.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, 0);

    if (shareFragment == null) {
      Fragment fragment = fm.findFragmentByTag(RefactorShareFragment.TAG);
      if (fragment instanceof RefactorShareFragment) {
        shareFragment = (RefactorShareFragment) fragment;
      } else {
        shareFragment = RefactorShareFragment
            .newInstance(1, videoPath, coverPath, isTemp);
      }
    } else {
      shareFragment.initShareModel(
          RefactorShareFragment.createArguments(1, videoPath, coverPath,
              isTemp));
    }
    if (!shareFragment.isAdded()) {
      ft.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
    }
    // Replaced on every show so that dismissing the panel always runs hideShareFragment.
    shareFragment.setDismissListener(new RefactorShareFragment.DismissListener() {
      @Override
      public boolean isDismissEnabled() {
        return true;
      }

      @Override
      public void onDismiss2() {
        hideShareFragment();
      }
    });

    ft.show(shareFragment);
    ft.commitAllowingStateLoss();
    // Hiding the menu also animates the player cover out while the panel is up.
    updateMenuVisibility(false, false);
  }

  /**
   * Playback may resume only while no share panel is visible.
   */
  @Override
  public boolean shouldResumePlayback() {
    return shareFragment == null || !shareFragment.isVisible();
  }

  /**
   * Hiding starts a 200 ms fade but sets the menu INVISIBLE at once; showing restores full alpha
   * first so an earlier fade does not leave it transparent. The animated flag is not read.
   */
  public void updateMenuVisibility(boolean visible, boolean animated) {
    if (bottomMenuView != null) {
      bottomMenuView.clearAnimation();
      if (visible) {
        bottomMenuView.setAlpha(1f);
        bottomMenuView.setVisibility(View.VISIBLE);
      } else {
        bottomMenuView.animate().alpha(0f).setDuration(200L).start();
        bottomMenuView.setVisibility(View.INVISIBLE);
      }
    }
    if (playFragment != null && playFragment.isVisible()) {
      if (visible) {
        playFragment.animateCoverIn();
      } else {
        playFragment.animateCoverOut();
      }
    }
    if (visible) {
      showConfirmedState();
    }
  }

  /**
   * Undoes onSaveStart by making both buttons clickable and stopping the icon animation.
   */
  public void resetSureButtonState() {
    sureLayout.setClickable(true);
    shareLayout.setClickable(true);
    if (sureIcon != null) {
      sureIcon.setAnimation(null);
      sureIcon.clearAnimation();
    }
  }

  @Override
  public boolean isPortrait() {
    return fullScreen;
  }

  /**
   * 分享弹框可见时隐藏它，等同于back键的作用
   *
   * @return true 表示已隐藏分享弹框
   */
  public boolean hideShareIfVisible() {

    // Lets the back button and the back key close the share panel first; only a second press
    // leaves the screen.
    if (shareFragment != null && shareFragment.isVisible()) {
      hideShareFragment();
      return true;
    }
    return false;
  }

  public void handleBackPress() {
    // If the panel was open, closing it uses up this press and the screen stays.
    if (hideShareIfVisible()) {
      return;
    }
    EventLogger.onEvent("savepage_backtoshot");
    finish();
    overridePendingTransition(0, 0);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Forwards results so the share panel can handle activities it launched.
    if (shareFragment != null) {
      shareFragment.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onClick(View view) {
    // Taps that isFastClick flags within the 500 ms window are dropped, which guards against
    // double saves.
    if (MvpBaseActivity.isFastClick(500L)) {
      return;
    }
    switch (view.getId()) {
      case R.id.ll_selfie_video_confirm_back:
        handleBackPress();
        break;
      case R.id.ll_selfie_video_confirm_share:
        requestSaveToShare();
        break;
      case R.id.rl_btn_sure:
        requestSaveToPreview();
        break;
      default:
        break;
    }
  }

  /**
   * Same as the share request, but with the TO_PREVIEW target, so a successful save closes the
   * screen.
   */
  protected void requestSaveToPreview() {
    if (playFragment != null) {
      ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter())
          .onSaveResult(ITakeModeVideoConfirmContract.SaveResultTypeEnum.TO_PREVIEW,
              playFragment.isVolumeOn(), playFragment.getLabel());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // The bundle is stored and the record loaded before super.onCreate, so initWindow and any
    // presenter built during the base onCreate can see them.
    savedState = savedInstanceState;
    loadVideoRecord();
    super.onCreate(savedInstanceState);
    //初始化视频处理布局
    initPlayFragment();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      handleBackPress();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // New intents go to the share panel if one has been created.
    if (shareFragment != null) {
      shareFragment.dispatchIntent(intent);
    }
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // These keys are the ones initWindow reads on recreation; the presenter writes its own state
    // into the same bundle.
    outState.putSerializable("EXTRA_VIDEO_RECORD_MODEL", videoRecord);
    outState.putIntArray("KEY_BITMAP_SIZE", bitmapSize);
    ((ITakeModeVideoConfirmContract.TakeModeVideoConfirmPresenter) getPresenter())
        .onSaveInstanceState(outState);
  }

  public void hideShareFragment() {
    FragmentManager fm = getSupportFragmentManager();
    FragmentTransaction ft = fm.beginTransaction();
    // After recreation the field is empty, so the panel is recovered from the FragmentManager by
    // tag.
    if (shareFragment == null) {
      Fragment fragment = fm.findFragmentByTag(RefactorShareFragment.TAG);
      if (fragment instanceof RefactorShareFragment) {
        shareFragment = (RefactorShareFragment) fragment;
        if (!shareFragment.isAdded()) {
          ft.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
        }
      }
    }
    // Acts only if the panel is currently showing: it clears the blur cover, slides the panel out
    // to the bottom, commits even after state save, and brings the menus back with the confirmed
    // state.
    if (shareFragment != null && !shareFragment.isHidden()) {
      setShareCoverVisible(false);
      ft.setCustomAnimations(0, R.anim.selfie_camera_sharefragment_slide_out_to_bottom);
      ft.hide(shareFragment);
      ft.commitAllowingStateLoss();
      updateMenuVisibility(true, false);
    }
  }
}
