/*
 * Runs the selfie camera screen. It builds the preview, top-menu and bottom-menu fragments, and it
 * lays the album and picture-confirm fragments over them when they are needed. Calls from
 * SelfieCameraPresenter come in through the view contract and are passed on to whichever fragments
 * exist. Shared flags keep the screen consistent: one for the countdown cancel button, one for
 * video recording, one for a dialog that is waiting, and a pair that re-enables flash. The upgrade
 * dialog and the core-user dialog defer to each other, and a waiting one is shown later from
 * onStart, a back press, closing the album or closing the confirm screen.
 */
package com.s10.camera.for_.galaxy.s10.selfie.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatTextView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.request.RequestOptions;
import com.flurry.android.FlurryAgent;
import com.renvozo.library.analytics.AnalyticsAgent;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.display.DisplayUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.api.net.NetworkUtils;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.fragment.AlbumFragment;
import com.renvozo.myxj.album2.inter.AlbumCallBack;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.activity.AbsOxygenMvpBaseActivity;
import com.s10.camera.for_.galaxy.s10.common.component.camera.config2.CameraSupportChecker;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.common.utils.AnalyticsHelper;
import com.s10.camera.for_.galaxy.s10.common.utils.DeviceUtil;
import com.s10.camera.for_.galaxy.s10.common.utils.MarketUtil;
import com.s10.camera.for_.galaxy.s10.common.utils.OrientationTracker;
import com.s10.camera.for_.galaxy.s10.common.utils.QqGroupUtil;
import com.s10.camera.for_.galaxy.s10.common.utils.UpdateDialogUtil;
import com.s10.camera.for_.galaxy.s10.event.Token;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ImageLoader;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.LoadingDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.cache.DrawableCache;
import com.s10.camera.for_.galaxy.s10.selfie.animation.DelayCaptureController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.ISelfieCameraBottomContract;
import com.s10.camera.for_.galaxy.s10.selfie.contract.SelfieCameraContract;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.CoreUserContentBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordBean;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.SelfieCameraBottomFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.SelfieCameraPreviewFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.SelfieCameraTopFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieBodySlimTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.PictureConfirmFragment;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieLauncher;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieProcessor;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.FilterDataManager;
import com.s10.camera.for_.galaxy.s10.selfie.model.MakeupModel;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.SelfieCameraPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.processor.AsyncImageSaver;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorManager;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSession;
import com.s10.camera.for_.galaxy.s10.selfie.util.MediaPermissionChecker;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieEventReporter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieLog;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieStatsReporter;
import com.s10.camera.for_.galaxy.s10.selfie.util.StatusBarUtil;
import com.s10.camera.for_.galaxy.s10.selfie.util.TitleAnimator;
import com.s10.camera.for_.galaxy.s10.selfie.video.VideoDisc;
import com.s10.camera.for_.galaxy.s10.setting.util.UpdateController;
import com.s10.camera.for_.galaxy.s10.widget.dialogs.CoreUserAlertDialog;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SelfieCameraActivity extends AbsOxygenMvpBaseActivity implements View.OnClickListener, AlbumCallBack, DelayCaptureController.CountdownListener, SelfieCameraContract.SelfieCameraView, SelfieBodySlimTypeFragment.SlimCallback, PictureConfirmFragment.PictureConfirmListener, AsyncImageSaver.SaveListener {

    /**
     * Request code used when launching AlbumEditConfirmActivity. onActivityResult matches on it to
     * signal share readiness and to refresh the album thumbnails.
     */
    private static final int REQ_CODE_EDIT = 0xC9;

    private SelfieCameraTopFragment topMenuFragment;
    private SelfieCameraBottomFragment bottomMenuFragment;
    private SelfieCameraPreviewFragment previewFragment;
    /**
     * Set when a confirm fragment is created or restored, and set back to null by
     * closePictureConfirm. isPictureConfirmShowing also requires isAdded, so a stale reference
     * alone does not count as showing.
     */
    private PictureConfirmFragment pictureConfirmFragment;
    /**
     * closeAlbum removes the fragment but keeps this reference, so openAlbum adds the same
     * instance again instead of building a new one.
     */
    private AlbumFragment albumFragment;
    /**
     * Receives every orientation value that setOrientation passes on.
     */
    private OrientationTracker filterHelper;

    /**
     * Set by onVideoRecordStart and cleared by both onVideoRecordStop and onVideoRecordFinish.
     */
    private boolean videoRecording = false;

    private CommonDialog praiseDialog;
    private CommonDialog upgradeDialog;
    private CommonDialog coreUserDialog;
    /**
     * Runnable from showCoreUserDialog, kept when that dialog had to wait for the upgrade dialog.
     * It runs just before the deferred dialog is finally shown.
     */
    private Runnable pendingCoreUserAction;
    private LoadingDialog loadingDialog;

    /**
     * Time of the back press that last showed the exit toast. exitWithConfirm measures the 2000 ms
     * window from this value.
     */
    private long lastBackPressTime;
    private IconFontView delayCaptureView;
    private AppCompatTextView cancelTakeView;
    /**
     * True while the countdown cancel button is visible. While it is set, hardware-key capture and
     * video start are blocked, and the back key cancels the countdown.
     */
    private boolean cancelCaptureShown = false;
    /**
     * Created lazily by the first startDelayCapture and reused for every later countdown.
     */
    private DelayCaptureController delayCaptureHelper;
    private View userClickDefendView;
    /**
     * cameraReady and topMenuRequested form a handshake in refreshTopMenu. Flash is re-enabled
     * only after both the camera-ready signal and the share-ready signal have arrived, in either
     * order.
     */
    private boolean cameraReady;
    private boolean topMenuRequested;
    /**
     * Set when a video stop is postponed. onResume then runs the stop handling on both menus with
     * a null mode.
     */
    boolean pendingMenuRefresh = false;

    /**
     * Records which of the two dialogs is waiting because the other one was on screen when it was
     * requested.
     */
    private enum PendingDialogEnum {
        NONE,
        UPGRADE,
        CORE_USER
    }

    private PendingDialogEnum pendingDialog = PendingDialogEnum.NONE;

    /**
     * For CORE_USER, the stored runnable runs before show(), the same order the immediate path in
     * showCoreUserDialog uses. When a case breaks, the state goes back to NONE even if the dialog
     * or runnable was null, so a deferred dialog is tried only once. NONE returns without changing
     * anything.
     */
    private void showPendingDialog() {
        switch (pendingDialog) {
            case UPGRADE:
                if (upgradeDialog != null) {
                    upgradeDialog.show();
                }
                break;
            case CORE_USER:
                if (coreUserDialog != null && pendingCoreUserAction != null) {
                    pendingCoreUserAction.run();
                    coreUserDialog.show();
                }
                break;
            default:
                return;

        }
        pendingDialog = PendingDialogEnum.NONE;
    }

    /**
     * Builds the praise dialog through MarketUtil only when no album or confirm overlay is up, the
     * stored praise flag is unset, and AsyncImageSaver reports at least 3 failures. For example, a
     * fail count of 2 returns early and a count of 3 continues.
     */
    private void showPraiseDialogIfNeeded() {
        if (isAlbumShowing() || isPictureConfirmShowing() || AppInfo.hasShownPraise())
            return;

        if (AsyncImageSaver.getInstance().getFailCount() < 3)
            return;

        // The flag is stored only when a network is available, so an attempt made while offline
        // can be made again by a later call.
        if (NetworkUtils.isNetworkAvailable(this)) {
            AppInfo.setPraiseShown(true);
            praiseDialog = MarketUtil.createPraiseDialog(this, ResourceUtils.getString(R.string.common_praise_dialog_content));
        }
    }

    @Override
    protected void initViews() {
        // setSharedElementsUseOverlay exists only from API 21 on, so the version check keeps the
        // call off older platforms.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setSharedElementsUseOverlay(false);
        }
        setContentView(R.layout.selfie_camera_activity);
    }

    @Override
    protected void initData2() {
        SelfieLog.log(">>>SelfieCameraActivity initView");

        // Every layout pass pushes the root view's current width into ScreenUtil, so code reading
        // it later sees the width after a resize.
        findViewById(R.id.rl_root).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                int w = right - left;
                ScreenUtil.setScreenWidth(w);
            }
        });

        delayCaptureView = (IconFontView) findViewById(R.id.iv_selfie_delay_capture);
        userClickDefendView = findViewById(R.id.v_selfie_user_click_defend);
        cancelTakeView = (AppCompatTextView) findViewById(R.id.tv_selfie_camera_cancel_take);
        cancelTakeView.setOnClickListener(this);

        TitleAnimator.setViews((AppCompatTextView) findViewById(R.id.tv_selfie_filter_name),
                findViewById(R.id.v_selfie_dividing_line),
                (AppCompatTextView) findViewById(R.id.tv_selfie_filter));

        initFragments();
    }

    /**
     * A preview fragment restored under its tag is reused rather than replaced, while the top and
     * bottom menus are always new instances. A restored confirm fragment makes the presenter hide
     * its panels again, and a restored album fragment is re-bound. All of this happens in one
     * transaction.
     */
    private void initFragments() {
        filterHelper = new OrientationTracker();
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = fm.findFragmentByTag(SelfieCameraPreviewFragment.TAG);
        if (!(f instanceof SelfieCameraPreviewFragment)) {
            previewFragment = new SelfieCameraPreviewFragment();
            ft.replace(R.id.fl_container_main, previewFragment, SelfieCameraPreviewFragment.TAG);
        } else {
            previewFragment = (SelfieCameraPreviewFragment) f;
        }

        topMenuFragment = new SelfieCameraTopFragment();
        ft.replace(R.id.fl_container_top_menu, topMenuFragment, SelfieCameraTopFragment.TAG);
        bottomMenuFragment = new SelfieCameraBottomFragment();
        ft.replace(R.id.fl_container_bottom_menu, bottomMenuFragment, SelfieCameraBottomFragment.TAG);

        f = fm.findFragmentByTag(PictureConfirmFragment.TAG8);
        if (f instanceof PictureConfirmFragment) {
            pictureConfirmFragment = (PictureConfirmFragment) f;
            ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).setPanelVisible(false);
        }

        f = fm.findFragmentByTag("AlbumFragment");
        if (f instanceof AlbumFragment) {
            albumFragment = (AlbumFragment) f;
        }
        // commitAllowingStateLoss lets the commit run even after the instance state was saved, at
        // the cost that such a change can be lost on restore.
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onCreate(Bundle state) {
        FlurryAgent.init(this, "YOUR_FLURRY_API_KEY");
        super.onCreate(state);
        // The Token is posted before this instance registers, so it does not reach this activity.
        // Any other registered instance receives it in onEventMainThread and finishes, which
        // leaves a single camera screen.
        EventBus.getDefault().post(new Token());
        EventBus.getDefault().register(this);
        // Makes this activity the listener for the shared AsyncImageSaver's save callbacks.
        AsyncImageSaver.getInstance().setListener(this);
    }

    @Override
    protected void initWindow() {
        super.initWindow();
        // The status bar colour is set after the base window setup, and then the presenter is
        // given the launch intent.
        StatusBarUtil.setStatusBarColor(this, R.color.black_1);
        e();
        ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).handleIntent(getIntent());
    }

    @Override
    protected void onDestroy() {
        TitleAnimator.cancelAnimators();
        ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).takePicture();
        super.onDestroy();
        // Balances the register call in onCreate, so a destroyed instance no longer receives Token
        // events.
        EventBus.getDefault().unregister(this);
        dismissLoading();
    }

    /**
     * Exiting takes two back presses within 2000 ms. For example, a press at t=10000 shows the
     * toast and records the time. A press at t=11500 (1500 ms later) exits. A press at t=12500
     * (2500 ms later) would instead show the toast again and restart the window.
     */
    private void exitWithConfirm() {
        long curTime = System.currentTimeMillis();
        if (curTime - lastBackPressTime > 2000) {
            ToastUtil.showToast(this, R.string.common_one_more_click_finish);
            lastBackPressTime = curTime;
        } else {
            finish();
            // The singletons, caches and static flags reset here are released only on this
            // explicit exit path, not in onDestroy.
            SelfieLauncher.reset();
            AtmosphereModelProxy.getInstance().destroy2();
            FacePartModelProxy.getInstance().destroyModel(getFacePartType());
            FilterDataManager.getInstance().release();
            MakeupModel.getInstance().destroy();
            OxygenSuitModelProxy.getInstance().release();
            AsyncImageSaver.getInstance().release();
            SelfieStatsReporter.resetStats();
            DrawableCache.getInstance().clear();
            UpdateController.setSessionChecked(false);
            AnalyticsHelper.resetInitialized();
            SelfieProcessor.getInstance().release();
            CameraSupportChecker.resetCache();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the cancel button and restores the menus if a countdown UI was left up; onPause
        // cancels the countdown itself. When no countdown UI is showing, the call does nothing.
        setCancelCaptureVisible(false);
        // Finishes a video stop that was postponed, passing a null mode because the original mode
        // is not kept.
        if (pendingMenuRefresh) {
            pendingMenuRefresh = false;
            if (topMenuFragment != null) {
                topMenuFragment.onVideoModeStopped(null);
            }
            if (bottomMenuFragment != null) {
                bottomMenuFragment.stopVideoMode(null);
            }
        }

        showPraiseDialogIfNeeded();
        // Flash starts disabled on every resume. refreshTopMenu turns it back on once both the
        // camera-ready and share-ready signals have arrived.
        if (topMenuFragment != null) {
            topMenuFragment.setFlashEnabled(false);
        }
    }

    @Override
    protected void onPause() {
        if (previewFragment != null) {
            previewFragment.hideSkeleton();
        }

        // Stops a running countdown when the screen pauses.
        if (delayCaptureHelper != null) {
            delayCaptureHelper.cancel();
        }

        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics page name follows the overlay: "savepage" while the confirm screen is
        // showing, otherwise "shotpage". onStop ends the same name, and showPictureConfirm and
        // closePictureConfirm swap the two names while the screen is visible.
        AnalyticsAgent.onPageStart(isPictureConfirmShowing() ? "savepage" : "shotpage");
        // Gives a dialog deferred earlier another chance to appear when the screen becomes visible
        // again.
        showPendingDialog();
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsAgent.onPageEnd(isPictureConfirmShowing() ? "savepage" : "shotpage");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Results from a share that come back through a new intent are passed to the confirm
        // fragment.
        if (pictureConfirmFragment != null) {
            pictureConfirmFragment.forwardShareResult(intent);
        }
    }

    public boolean isCoreUserDialogShowing() {
        return coreUserDialog != null && coreUserDialog.isShowing();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The confirm fragment sees every result, whatever its request code, before this method
        // checks for the edit request.
        if (pictureConfirmFragment != null) {
            pictureConfirmFragment.onActivityResult(requestCode, resultCode, data);
        }

        // A successful edit result counts as share readiness, which may re-enable flash. It also
        // refreshes the album thumbnails if the album is visible.
        if (requestCode == REQ_CODE_EDIT) {
            if (resultCode == RESULT_OK) {
                onShareReady();
                if (albumFragment != null && albumFragment.isVisible()) {
                    albumFragment.refreshThumbs();
                }
            }
        }
    }

    /**
     * Seven hardware keys act as the shutter. They pass through untouched while the album, the
     * confirm screen or either tracked dialog is up. Otherwise both down and up events are
     * consumed, but capture fires only on ACTION_UP, so one press shoots once. The up event is
     * also dropped when isDoubleClick(500L) is true or a countdown is showing.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.KEYCODE_CAMERA:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (isAlbumShowing() || isPictureConfirmShowing() || isPraiseDialogShowing() || isCoreUserDialogShowing()) {
                    return super.dispatchKeyEvent(e);
                }
                if (e.getAction() == KeyEvent.ACTION_UP) {
                    if (isDoubleClick(500L)) {
                        break;
                    }
                    if (!canCapture()) {
                        break;
                    }
                    ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).capture(3);
                }
                break;
            default:
                return super.dispatchKeyEvent(e);
        }
        // Returning true consumes the event, so the framework does not also act on a shutter key,
        // such as changing the volume.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is handled in priority order: cancel a countdown, let the album handle it,
        // let the confirm screen handle it, let the menus handle it, and only then start the
        // two-press exit.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (cancelCaptureShown) {
                cancelCapture();
                return true;
            } else if (handleAlbumBack()) {
                showPendingDialog();
                return true;
            } else if (handleConfirmBack()) {
                showPendingDialog();
                return true;
            } else if (hasActiveMenu()) {
                return true;
            }
            exitWithConfirm();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean hasActiveMenu() {
        if (topMenuFragment != null && bottomMenuFragment != null) {
            // Both handlers are called before the results are combined, so the bottom menu still
            // handles back even when the top menu has already consumed it.
            boolean top = topMenuFragment.handleBack();
            boolean bottom = bottomMenuFragment.handleBackPress();
            return top || bottom;
        }
        return false;
    }

    @Override
    public MvpPresenter createPresenter() {
        return createPresenter5();
    }

    /**
     * Every cast of getPresenter() to SelfieCameraPresenter2 in this class depends on this factory
     * returning SelfieCameraPresenter.
     */
    public SelfieCameraContract.SelfieCameraPresenter2 createPresenter5() {
        return new SelfieCameraPresenter();
    }

    /**
     * Passes the orientation to each fragment and to the orientation tracker that exists, skipping
     * any that are null.
     */
    @Override
    public void setOrientation(int orientation) {
        if (bottomMenuFragment != null) {
            bottomMenuFragment.updateBottomHeight(orientation);
        }
        if (topMenuFragment != null) {
            topMenuFragment.updateBottomHeight(orientation);
        }
        if (previewFragment != null) {
            previewFragment.updateBottomHeight(orientation);
        }
        if (filterHelper != null) {
            filterHelper.onOrientationChanged(orientation);
        }
    }

    @Override
    public boolean isVideoRecording() {
        return videoRecording;
    }

    @Override
    public void onVideoRecordStart(ISelfieCameraBottomContract.VideoModeEnum modeEnum) {
        // Switches both menus into video mode after setting the recording flag that
        // isVideoRecording reports.
        videoRecording = true;
        if (topMenuFragment != null) {
            topMenuFragment.onVideoModeStarted(modeEnum);
        }

        if (bottomMenuFragment != null) {
            bottomMenuFragment.startVideoMode(modeEnum);
        }
    }

    @Override
    public void onVideoRecordStop(ISelfieCameraBottomContract.VideoModeEnum modeEnum, boolean postpone) {
        // The bottom bar is hidden at once. The menus leave video mode either now or, when
        // postponed, on the next onResume.
        videoRecording = false;
        if (bottomMenuFragment != null) {
            bottomMenuFragment.hideBottomBar();
            bottomMenuFragment.setBottomLayoutVisible(false);
        }

        if (postpone) {
            pendingMenuRefresh = true;
        } else {
            if (topMenuFragment != null) {
                topMenuFragment.onVideoModeStopped(modeEnum);
            }

            if (bottomMenuFragment != null) {
                bottomMenuFragment.stopVideoMode(modeEnum);
            }
        }
    }

    @Override
    public void refreshCameraState() {
        if (topMenuFragment != null) {
            topMenuFragment.refreshCameraState();
        }
    }

    @Override
    public void onCameraReady() {
        // The flag is kept even when an overlay is showing, so a later onShareReady can still
        // complete the handshake. While an overlay covers the preview, the preview is stopped
        // again instead.
        cameraReady = true;
        if (isPictureConfirmShowing() || isAlbumShowing()) {
            if (previewFragment != null) {
                previewFragment.stopCameraPreview();
            }
        } else {
            refreshTopMenu();
        }
    }

    @Override
    public boolean needInterceptCapture() {
        return false;
    }

    /**
     * Example: onShareReady sets topMenuRequested, but cameraReady is false, so nothing happens.
     * Later, onCameraReady sets cameraReady and calls this method. Both flags are now true, so
     * both are cleared and flash is enabled. The next enable needs a fresh pair of signals.
     */
    private void refreshTopMenu() {
        if (topMenuRequested && cameraReady) {
            topMenuRequested = false;
            cameraReady = false;
            if (topMenuFragment != null) {
                topMenuFragment.setFlashEnabled(true);
            }
        }
    }

    @Override
    public void onShareReady() {
        topMenuRequested = true;
        refreshTopMenu();
    }

    @Override
    public void setUserClickDefendVisible(boolean show) {
        if (userClickDefendView != null) {
            userClickDefendView.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPreviewStop(boolean ready) {
        if (topMenuFragment != null) {
            topMenuFragment.onPreviewStopped();
        }
        if (bottomMenuFragment != null) {
            bottomMenuFragment.dismissSlimBubble(ready);
        }
    }

    @Override
    public void onTakePicture() {
        if (topMenuFragment != null) {
            topMenuFragment.hideMenuDelayed(false);
        }

        if (previewFragment != null) {
            previewFragment.resetFaceDetection();
        }
    }

    @Override
    public void applyOxygenSuit(OxygenSuitBean suit) {
        if (topMenuFragment != null) {
            topMenuFragment.applySuit(suit);
        }
        if (bottomMenuFragment != null) {
            bottomMenuFragment.applySuit(suit);
        }
    }

    @Override
    public void resumeConfirmFragment() {
        // Passes the start and stop events on only while the confirm fragment is added.
        if (isPictureConfirmShowing()) {
            pictureConfirmFragment.onViewStart();
        }
    }

    @Override
    public void pauseConfirmFragment() {

        if (isPictureConfirmShowing()) {
            pictureConfirmFragment.onViewStop();
        }
    }

    @Override
    public void onPictureConfirmClose() {
        closePictureConfirm();
    }

    @Override
    public void onAlbumConfirm(ArrayList<AlbumMediaItem> items, ArrayList<String> previewPathArray, AlbumCallBack.AlbumOriginEnum origin) {

    }

    /**
     * Asks the presenter for the image's dimensions and scales them so the shorter side becomes
     * 720. A width of -1 gives {0, 0}. For example, 1080x1920 gives a ratio of 0.5625, so the
     * result is 720x1280. 2000x1000 gives a ratio of 2, so the result is 1440x720. A square image
     * gives 720x720.
     */
    private int[] computePreviewSize(String picturePath) {
        int[] result = {0, 0};
        int[] size = ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).getPartColors(picturePath);
        if (-1 == size[0]) {
            return result;
        }

        final int defWidth = 720;
        final int defHeight = 720;

        float ratio = 1.0f * size[0] / size[1];
        int width, height;
        if (ratio > 1) {
            width = (int) (defWidth * ratio);
            height = defHeight;
        } else {
            width = defWidth;
            height = (int) (defHeight / ratio);
        }
        result[0] = width;
        result[1] = height;
        return result;
    }

    @Override
    public void startAlbumEdit(final AlbumMediaItem item, final ImageView view) {
        if (MediaPermissionChecker.isAvailable()) {
            ImageLoader.getInstance();
            String picturePath = ImageLoader.getFileUri(item.getImagePath());
            int[] size = computePreviewSize(picturePath);
            RequestOptions options = ImageLoader.getInstance().createPlaceholderOptions(
                    size[0], size[1]);
            ImageLoader.getInstance().loadDrawable(this,
                    picturePath, options, new ImageLoader.OnBitmapLoadedListener() {

                        @Override
                        public void onLoaded(Drawable drawable) {
                            // If no processor or session exists, the loaded drawable is dropped,
                            // but the edit screen still opens.
                            ImageCacheController controller = ProcessorManager.getInstance().getProcessor();
                            if (controller != null) {
                                ImageSession session = controller.getSession();
                                if (session != null) {
                                    session.setDrawable(drawable);
                                }
                            }
                            Intent intent = new Intent();
                            intent.setClass(SelfieCameraActivity.this, AlbumEditConfirmActivity.class);
                            ActivityOptionsCompat transitionOptions = ActivityOptionsCompat.makeSceneTransitionAnimation(SelfieCameraActivity.this, view, "album_transition");
                            ActivityCompat.startActivityForResult(SelfieCameraActivity.this, intent, REQ_CODE_EDIT, transitionOptions.toBundle());
                        }
                    });
        } else {
            Intent intent = new Intent();
            intent.setClass(this, AlbumEditConfirmActivity.class);
            startActivityForResult(intent, REQ_CODE_EDIT);
        }
    }

    @Override
    public void onMediaItemClick(AlbumMediaItem item, ImageView view) {
        // Reports the choice, then lets the presenter decide how the picked item is shown, which
        // may lead back to startAlbumEdit.
        SelfieEventReporter.reportAlbumPhotoChoose();
        ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).showAlbumItem(item, view);
    }

    @Override
    public void onBucketSelected(AlbumBucketItem bucketItem) {
        SelfieEventReporter.reportAlbumListItemClick();
    }

    @Override
    public void onMediaSelected(AlbumMediaItem item) {

    }

    @Override
    public void onBeautyStateChanged(boolean on) {
        // Passes the beauty state to the bottom menu and to the preview's face detection.
        if (bottomMenuFragment != null) {
            bottomMenuFragment.applyBeautyState(on);
        }
        if (previewFragment != null) {
            previewFragment.onFaceDetectionChanged(on);
        }
    }

    @Override
    public void onAlbumLoaded(boolean show) {
        if (!show) {
            SelfieEventReporter.reportAlbumListTitleClick(false);
        }
    }

    @Override
    public void closeAlbum() {
        // Does nothing unless the album is added. The fragment is removed but its reference is
        // kept for reuse. The method then reports the close and shows any deferred dialog.
        if (albumFragment != null && albumFragment.isAdded()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(albumFragment);
            ft.commitAllowingStateLoss();
            if (previewFragment != null) {
                previewFragment.disableMotionSplittingOnce();
            }
            SelfieEventReporter.reportAlbumListClose();
            showPendingDialog();
        }
    }

    @Override
    public void onAlbumOpened() {
        SelfieEventReporter.reportAlbumListTitleClick(true);
    }

    @Override
    public boolean isCameraPage() {
        return true;
    }

    @Override
    public void onAspectRatioApplied(boolean aspectRatioChanged) {

    }

    @Override
    public boolean toggleFilterPanel(boolean show) {
        // When the selected selfie suit's id is "0", the top menu's dismissFilter decides the
        // result. Otherwise the bottom menu gets the suit state and the method returns true.
        // Either branch returns false when its fragment is null.
        if ("0".equals(OxygenSuitModelProxy.getInstance().
                getSelectBean(getOxygenSuitType()).getId())) {
            if (topMenuFragment != null) {
                return topMenuFragment.dismissFilter(show);
            }
            return false;
        } else {
            if (bottomMenuFragment != null) {
                bottomMenuFragment.updateSuitEnabled(show);
                return true;
            }
            return false;
        }
    }

    @Override
    public void updateAlbumThumb(Bitmap bitmap) {
        if (topMenuFragment != null) {
            topMenuFragment.updateAlbumThumbBitmap(bitmap);
        }
    }

    @Override
    public void startDelayCapture(int delaySeconds) {
        // The top menu is hidden before the countdown starts. The controller's onCountdownStart
        // callback then brings up the cancel button.
        if (topMenuFragment != null) {
            topMenuFragment.hideMenuDelayed(false);
        }

        if (delayCaptureHelper == null) {
            delayCaptureHelper = new DelayCaptureController(delayCaptureView);
            delayCaptureHelper.setListener(this);
        }
        delayCaptureHelper.start(delaySeconds);
    }

    @Override
    public void pauseCameraPreview() {
        if (previewFragment != null) {
            previewFragment.stopCameraPreview();
        }
    }

    @Override
    public void setSlimLevel(int level) {
        ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).setMode(level);
        if (previewFragment != null) {
            previewFragment.onFaceStateChanged(level);
        }
    }

    /**
     * Showing the button hides the bottom menu and picks a background by aspect ratio, and it runs
     * again even when the button is already visible. Hiding acts only when the button is shown, so
     * repeated false calls, such as the one in onResume, do nothing.
     */
    public void setCancelCaptureVisible(boolean visible) {
        if (visible) {
            if (topMenuFragment != null) {
                topMenuFragment.disableMotionSplittingOnce();
            }

            if (bottomMenuFragment != null) {
                bottomMenuFragment.setBottomVisible(false);
            }

            if (cancelTakeView != null) {
                // Needs the presenter's processor and state service to exist, because the
                // background is chosen from the current aspect ratio: FULL_SCREEN gets its own
                // drawable and every other ratio gets the normal one.
                cancelTakeView.setBackgroundResource(
                        ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).getProcessor().getStateService().getAspectRatio()
                                == CameraDelegater.AspectRatioEnum.FULL_SCREEN ?
                                R.drawable.selfie_camera_cancel_take_btn_fullscreen_bg :
                                R.drawable.selfie_camera_cancel_take_btn_normal_bg);
                cancelTakeView.setVisibility(View.VISIBLE);
            }
            cancelCaptureShown = true;
        } else {
            if (cancelCaptureShown) {
                if (topMenuFragment != null) {
                    topMenuFragment.showBottomBar();
                }

                if (bottomMenuFragment != null) {
                    bottomMenuFragment.setBottomVisible(true);
                }

                if (cancelTakeView != null) {
                    cancelTakeView.setVisibility(View.GONE);
                }
                cancelCaptureShown = false;
            }
        }
    }

    @Override
    public void cancelCapture() {
        // Used by both the back key and the cancel button. It stops the countdown, then restores
        // the menus and hides the button.
        if (delayCaptureHelper != null) {
            delayCaptureHelper.cancel();
        }
        setCancelCaptureVisible(false);
    }

    @Override
    public void onCountdownStart() {
        // The countdown controller calls this when a timed shot begins, which puts the screen into
        // its countdown state.
        setCancelCaptureVisible(true);
    }

    @Override
    public void onCountdownFinish() {
        ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).stopPreview();
    }

    @Override
    public void onCountdownCancel() {
        ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).switchCamera();
    }

    @Override
    public void onModeSwitched(boolean on, BaseModeHelper.ModeEnum mode) {
        if (topMenuFragment != null) {
            topMenuFragment.onModeSwitchResult(on, mode);
        }
    }

    @Override
    public void openAlbum() {
        // Acts only when the album is not already added. An existing instance is reused, so the
        // SelectionSpec only applies the first time. The preview is stopped because the album
        // covers it, and onCameraReady stops it again if the camera comes up while the album is
        // visible.
        if (albumFragment == null || !albumFragment.isAdded()) {
            SelectionSpec spec = new SelectionSpec(1, false,
                    3, null, null,
                    null, null,
                    0);
            if (albumFragment == null) {
                albumFragment = AlbumFragment.newInstance(spec);
            }
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.replace(R.id.fl_album_fragment, albumFragment, "AlbumFragment");
            ft.commitAllowingStateLoss();

            if (previewFragment != null) {
                previewFragment.stopCameraPreview();
            }
        }
    }

    @Override
    public void showPictureConfirm() {
        // Hides the cancel button but leaves cancelCaptureShown set. The
        // setCancelCaptureVisible(false) call in closePictureConfirm then restores the menus and
        // clears the flag.
        if (cancelCaptureShown && cancelTakeView != null) {
            cancelTakeView.setVisibility(View.GONE);
        }

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.common_fade_in, R.anim.common_fade_out);
        // A new confirm fragment is created for every shot and replaces any previous one in the
        // container, while the two menu fragments are hidden in the same transaction.
        pictureConfirmFragment = new PictureConfirmFragment();
        ft.replace(R.id.fl_container_confirm, pictureConfirmFragment, PictureConfirmFragment.TAG8);
        if (bottomMenuFragment != null) {
            ft.hide(bottomMenuFragment);
        }

        if (topMenuFragment != null) {
            ft.hide(topMenuFragment);
        }

        ft.commitAllowingStateLoss();

        // Swaps the analytics pages by hand, because onStart and onStop only pick a name when the
        // screen becomes visible or hidden.
        AnalyticsAgent.onPageEnd("shotpage");
        AnalyticsAgent.onPageStart("savepage");

        ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).setPanelVisible(false);
        if (topMenuFragment != null) {
            topMenuFragment.hideMenuDelayed(true);
        }
    }

    /**
     * Returns true and passes the back press to the confirm fragment only while it is added.
     */
    public boolean handleConfirmBack() {
        if (isPictureConfirmShowing()) {
            pictureConfirmFragment.onBackClick();
            return true;
        }
        return false;
    }

    /**
     * Returns true and passes the back press to the album only while it is visible.
     */
    public boolean handleAlbumBack() {
        if (isAlbumShowing()) {
            albumFragment.onBackPressed();
            return true;
        }

        return false;
    }

    /**
     * Returns false when no confirm screen is showing. Otherwise it reverses showPictureConfirm:
     * it restores the countdown UI state, removes the fragment, shows both menus, swaps analytics
     * pages back, shows the presenter's panels, and then gives the praise dialog and any deferred
     * dialog a chance to appear.
     */
    public boolean closePictureConfirm() {
        if (isPictureConfirmShowing()) {
            setCancelCaptureVisible(false);
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setCustomAnimations(R.anim.selfie_confirm_fade_in, R.anim.selfie_confirm_fade_out);
            ft.remove(pictureConfirmFragment);
            ft.hide(pictureConfirmFragment);
            // The field is cleared before the commit. The transaction already holds the fragment,
            // and from now on isPictureConfirmShowing reports false.
            pictureConfirmFragment = null;

            if (previewFragment != null) {
                previewFragment.disableMotionSplittingOnce();
            }

            if (bottomMenuFragment != null) {
                ft.show(bottomMenuFragment);
            }

            if (topMenuFragment != null) {
                ft.show(topMenuFragment);
            }

            ft.commitAllowingStateLoss();
            AnalyticsAgent.onPageStart("shotpage");
            AnalyticsAgent.onPageEnd("savepage");

            ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).setPanelVisible(true);
            showPraiseDialogIfNeeded();
            showPendingDialog();
            return true;
        }
        return false;
    }

    @Override
    public void showUpgradeDialog(final String content, final Runnable confirmRunnable, final Runnable cancelRunnable) {
        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            upgradeDialog.dismiss();
        }
        upgradeDialog = UpdateDialogUtil.createUpdateDialog(this, content, confirmRunnable,
                cancelRunnable);
        if (coreUserDialog != null && coreUserDialog.isShowing()) {
            pendingDialog = PendingDialogEnum.UPGRADE;
        } else {
            upgradeDialog.show();
        }
    }

    @Override
    public void onVideoRecordFinish(final VideoRecordBean model) {
        // The confirm activity for the recording opens only when DeviceUtil.isAppOnTop reports the
        // app in front. Otherwise this method does nothing with the model.
        videoRecording = false;
        if (topMenuFragment != null) {
            topMenuFragment.hideMenuDelayed(true);
        }

        if (DeviceUtil.isAppOnTop(this)) {
            Intent i = new Intent(this, TakeModeVideoConfirmActivity.class);
            i.putExtra("EXTRA_VIDEO_RECORD_MODEL", model);
            startActivity(i);
            overridePendingTransition(R.anim.selfie_confirm_in,
                    R.anim.selfie_confirm_out);
        }
    }

    /**
     * Runs on the main thread for any Token posted while this instance is registered, such as the
     * one a newer instance posts in onCreate.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Token token) {
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_selfie_camera_cancel_take:
                cancelCapture();
                break;
        }
    }

    @Override
    public boolean isPictureConfirmShowing() {
        return pictureConfirmFragment != null && pictureConfirmFragment.isAdded();
    }

    @Override
    public boolean isPraiseDialogShowing() {
        return praiseDialog != null && praiseDialog.isShowing();
    }

    @Override
    public boolean isAlbumShowing() {
        return albumFragment != null && albumFragment.isVisible();
    }

    private OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void updateFacePoints(float[] faceRect) {
        if (previewFragment != null) {
            previewFragment.onFaceValuesChanged(faceRect);
        }
        if (bottomMenuFragment != null) {
            bottomMenuFragment.setFaceData(faceRect);
        }
    }

    @Override
    public void onFaceRectChanged(@NonNull Rect focusRect, @NonNull Rect detectRect) {
        if (previewFragment != null) {
            previewFragment.onFaceRectChanged(focusRect, detectRect);
        }
    }

    protected FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void onCameraError() {

    }

    @Override
    public void onSlimAnimationStart() {
        setUserClickDefendVisible(true);
        if (previewFragment != null) {
            previewFragment.showSkeleton();
        }
    }

    @Override
    public void onSlimAnimationEnd() {
        setUserClickDefendVisible(false);
        if (previewFragment != null) {
            previewFragment.hideSkeleton();
        }
    }

    @Override
    public void onBodySlimTypeChanged() {
        if (bottomMenuFragment == null) {
            return;
        }
        bottomMenuFragment.refreshBodySlimType();
    }

    /**
     * Positions the delay-countdown view. For 4:3, the bottom margin is screen height minus the
     * screen width times 4/3 minus the preview's previewMarginTop, plus a dimension. Example: 2000
     * - 1440 - 100 = 460 for a width of 1080, plus the dimension. For 1:1, it is 2000 - 1080 - 100
     * = 820, plus the dimension. Other ratios use the fullscreen dimension. The variable named
     * bottomPanelHeight actually holds the DisplayUtils screen width.
     */
    private void updateCaptureButtonMargin(CameraDelegater.AspectRatioEnum ratio) {
        // Returns before any layout change if the view or the presenter's processor is missing.
        if (delayCaptureView == null
                || ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).getProcessor() == null) {
            return;
        }

        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) delayCaptureView.getLayoutParams();
        int margin;
        MTCamera.PreviewParams params = ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).getProcessor().
                getDelegater().getCamera().getPreviewParams();

        if (ratio == CameraDelegater.AspectRatioEnum.RATIO_4_3) {
            int screenHeight = ScreenUtil.getScreenHeight();
            int bottomPanelHeight = DisplayUtils.getScreenWidth();
            int previewBottom = params.previewMarginTop;
            margin = (int) (screenHeight - bottomPanelHeight * 4.0 / 3.0 - previewBottom);
            margin += getResources().getDimensionPixelSize(R.dimen.selfie_camera_delay_take_margin_bottom);
        } else if (ratio == CameraDelegater.AspectRatioEnum.RATIO_1_1) {
            int screenHeight = ScreenUtil.getScreenHeight();
            int bottomPanelHeight = DisplayUtils.getScreenWidth();
            int previewBottom = params.previewMarginTop;
            margin = screenHeight - bottomPanelHeight - previewBottom;
            margin += getResources().getDimensionPixelSize(R.dimen.selfie_camera_delay_take_margin_bottom);
        } else {
            margin = getResources().getDimensionPixelSize(R.dimen.selfie_camera_delay_take_margin_bottom_fullscreen);
        }
        layoutParams.setMargins(0, 0, getResources().getDimensionPixelSize(R.dimen.selfie_camera_delay_take_margin_right), margin);
        delayCaptureView.setLayoutParams(layoutParams);
    }

    @Override
    public void onAspectRatioChanged(CameraDelegater.AspectRatioEnum ratioEnum) {
        // Repositions the countdown view, then tells both menus about the new ratio.
        updateCaptureButtonMargin(ratioEnum);

        if (bottomMenuFragment != null) {
            bottomMenuFragment.onAspectRatioChanged(ratioEnum);
        }

        if (topMenuFragment != null) {
            topMenuFragment.updateAspectRatio(ratioEnum, false);
        }
    }

    @Override
    public void joinQqGroup(CoreUserContentBean bean) {
        // When QqGroupUtil.joinGroup returns false, the number is copied to the clipboard as plain
        // text and a toast says so. If the clipboard service is null, the copy is skipped but the
        // toast still shows.
        if (!QqGroupUtil.joinGroup(this, bean.getQqKey())) {
            ClipboardManager clipboardManager = (ClipboardManager) OxygenApplication.getInstance().getSystemService(
                    CLIPBOARD_SERVICE);

            if (clipboardManager != null) {
                clipboardManager.setPrimaryClip(ClipData.newPlainText(null, bean.getQqNumber()));
            }

            ToastUtil.showToast(this, R.string.selfie_auto_copy_qq_number);
        }
    }

    @Override
    public void showCoreUserDialog(CoreUserContentBean bean, final Runnable confirmRunnable, final Runnable cancelRunnable) {
        if (bean == null) {
            return;
        }

        if (coreUserDialog != null && coreUserDialog.isShowing()) {
            coreUserDialog.dismiss();
        }

        coreUserDialog = new CoreUserAlertDialog.CoreUserAlertDialogBuilder(this).
                setTitle(bean.getTitle()).
                setMessage(bean.getContent().replace("\\n", "\n")).
                setPositiveButton(bean.getConfirmButton(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if (confirmRunnable != null) {
                                    confirmRunnable.run();
                                }
                            }
                        }).
                setCancelable(false).
                setNegativeButton(bean.getCancelButton(), null).
                setAutoDismiss(true).
                setShowTitle(true).
                setShowCancelButton(true).
                create();

        if (upgradeDialog != null && upgradeDialog.isShowing()) {
            pendingDialog = PendingDialogEnum.CORE_USER;
            pendingCoreUserAction = cancelRunnable;
        } else {
            if (cancelRunnable != null) {
                cancelRunnable.run();
            }
            coreUserDialog.show();
        }
    }

    @Override
    public void updateVideoDisc(VideoDisc disc, boolean showHint) {
        if (bottomMenuFragment != null) {
            bottomMenuFragment.updateVideoDisc(disc, showHint);
        }
    }

    public void dismissLoading() {
        // The reference is cleared only after dismissing a dialog that is showing, so a dialog
        // that is not showing stays referenced.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Posts to the camera's handler thread. If the presenter, the processor or the camera handler
     * is missing, it returns without posting, and the runnable is dropped rather than queued.
     */
    @Override
    public void postRunnable(Runnable runnable) {
        if (getPresenter() == null) {
            return;
        }

        if (((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).getProcessor() == null) {
            return;
        }

        if (((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).getProcessor().getDelegater().getCamera().getCameraHandler() == null) {
            return;
        }

        ((SelfieCameraContract.SelfieCameraPresenter2) getPresenter()).getProcessor().getDelegater().getCamera().getCameraHandler().post(runnable);
    }

    /**
     * No hardware-key shot while a countdown runs.
     */
    private boolean canCapture() {
        return !cancelCaptureShown;
    }

    @Override
    public boolean canStartVideo() {
        // Video can start only when no countdown, confirm screen or album is showing.
        return !cancelCaptureShown && !isPictureConfirmShowing() && !isAlbumShowing();
    }

    @Override
    public boolean isPageVisible() {
        // True only while the activity is active and neither the confirm screen nor the album
        // covers the camera.
        return isActive() && !isPictureConfirmShowing() && !isAlbumShowing();
    }

    @Override
    public boolean isPopupShowing() {
        // Covers the praise, core-user and upgrade dialogs only.
        return isPraiseDialogShowing() || isCoreUserDialogShowing()
                || (upgradeDialog != null && upgradeDialog.isShowing());
    }

    @Override
    public boolean isGuideShowing() {
        return false;
    }

    @Override
    public boolean isPanelShowing() {
        // True only when the bottom menu exists and reports its panel visible.
        return bottomMenuFragment != null && bottomMenuFragment.isBottomPanelVisible();
    }

    @Override
    public boolean isTipShowing() {
        return false;
    }

    @Override
    public void onReachMinDuration() {
    }

    @Override
    public void onPolaroidCaptureStart() {
        // A polaroid capture gets the same menu hiding and face-detection reset as a normal shot.
        onTakePicture();
    }

    @Override
    public void showPolaroidAnimation() {
        // Plays the capture animation on the preview if the preview fragment exists.
        if (previewFragment != null) {
            previewFragment.playCaptureAnimation();
        }
    }
}
