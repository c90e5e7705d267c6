/*
 * Declares the main selfie camera contract. A presenter controls capture, recording, preview,
 * camera switching, suits and panels. A large view interface receives its callbacks for camera,
 * recording, face and dialog events. The presenter also holds two references set from outside: the
 * camera controller, which FramePresenter.setBasePresenter installs through setDelegate, and the
 * body slim panel. Both start null, so callers of their getters must handle null until they are
 * set.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.CameraControl;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.CoreUserContentBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordBean;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.ModeHelperManager;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieProcessor;
import com.s10.camera.for_.galaxy.s10.selfie.video.VideoDisc;

/**
 * 相机模块
 */
public interface SelfieCameraContract {

    /**
     * Besides its own abstract methods, a subclass must also supply the methods of CameraControl
     * and SelfieProcessor.ProcessCallback.
     */
    abstract class SelfieCameraPresenter2 extends com.renvozo.mvp.base.view.MvpPresenter<SelfieCameraView> implements CameraControl, SelfieProcessor.ProcessCallback {
        /**
         * This stays null until setDelegate is called, so getProcessor can return null.
         */
        private CameraController delegate;

        /**
         * Read only through getSelfiePanel, which lets callers reach the body slim bar via
         * SelfiePanel.getBodySlimBar.
         */
        private SelfiePanel selfiePanel;

        public abstract void setMode(int mode);

        public abstract void handleIntent(Intent intent);

        public abstract void setFlag(boolean isClickThrough);

        public abstract void showAlbumItem(AlbumMediaItem item, ImageView imageView);

        public abstract void applyOxygenSuit(OxygenSuitBean oxygenSuitBean);

        public abstract void setVideoMode(ISelfieCameraBottomContract.VideoModeEnum videoMode, float curDiff, float lastDiff);

        public abstract int[] getPartColors(String partName);

        public abstract void setPanelVisible(boolean visible);

        public abstract void setBottomVisible(boolean visible);

        /**
         * Each call overwrites the earlier controller, so when several frame presenters bind to
         * this presenter, the last one's camera helper is kept.
         */
        public void setDelegate(CameraController delegate) {
            this.delegate = delegate;
        }

        /**
         * getProcessor and getCameraController return the same field, so either name sees the
         * controller from the most recent setDelegate call.
         */
        public CameraController getProcessor() {
            return delegate;
        }

        public CameraController getCameraController() {
            return delegate;
        }

        public abstract ModeHelperManager getHelper();

        /**
         * Called after suit "0"'s makeup, atmosphere or filter data changed: stopRecording
         * selects suit "0" and applies that data, as a user's choice of it does.
         */
        public void refreshSuitEffect() {
            // Nothing else runs here, so any change to a subclass's stopRecording changes this
            // refresh as well.
            stopRecording();
        }

        /**
         * The body slim panel registers itself once its view exists; null until then.
         */
        public void setSelfiePanel(SelfiePanel selfiePanel) {
            // A later call replaces the stored panel, and passing null clears it.
            this.selfiePanel = selfiePanel;
        }

        public SelfiePanel getSelfiePanel() {
            return selfiePanel;
        }

        public abstract void takePicture();

        public abstract void startRecording();

        public abstract void stopRecording();

        public abstract boolean isCapturing();

        public abstract void startPreview();

        public abstract void setRetake(boolean retake);

        public abstract void stopPreview();

        public abstract void switchCamera();

        public abstract boolean isFrontCamera();

        public abstract boolean isRecording();

        public abstract void onResume();

        public abstract void onPause();
    }

    /**
     * The body slim panel, reached through the presenter.
     */
    interface SelfiePanel {
        TwoDirSeekBar getBodySlimBar();
    }

    /**
     * Implemented by SelfieCameraActivity.
     */
    interface SelfieCameraView extends com.renvozo.mvp.viewstate.view.MvpViewStateView {
        boolean hasActiveMenu();

        void setOrientation(int orientation);

        boolean isVideoRecording();

        /**
         * Both recording callbacks receive the VideoModeEnum in use, so the view can read that
         * mode's duration limits and split flag.
         */
        void onVideoRecordStart(ISelfieCameraBottomContract.VideoModeEnum modeEnum);

        void onVideoRecordStop(ISelfieCameraBottomContract.VideoModeEnum modeEnum, boolean postpone);

        void refreshCameraState();

        void onCameraReady();

        boolean needInterceptCapture();

        void setUserClickDefendVisible(boolean show);

        void onPreviewStop(boolean ready);

        void onTakePicture();

        void applyOxygenSuit(OxygenSuitBean suit);

        void resumeConfirmFragment();

        void pauseConfirmFragment();

        void startAlbumEdit(AlbumMediaItem item, ImageView view);

        void onBeautyStateChanged(boolean on);

        boolean isCameraPage();

        void onAspectRatioApplied(boolean aspectRatioChanged);

        boolean toggleFilterPanel(boolean show);

        void updateAlbumThumb(Bitmap bitmap);

        void startDelayCapture(int delaySeconds);

        void pauseCameraPreview();

        void cancelCapture();

        void onModeSwitched(boolean on, BaseModeHelper.ModeEnum mode);

        void openAlbum();

        void showPictureConfirm();

        /**
         * Takes separate runnables for the confirm and cancel outcomes, so the caller decides what
         * each choice does.
         */
        void showUpgradeDialog(String content, Runnable confirmRunnable, Runnable cancelRunnable);

        void onVideoRecordFinish(VideoRecordBean model);

        boolean isPictureConfirmShowing();

        boolean isPraiseDialogShowing();

        boolean isAlbumShowing();

        void updateFacePoints(float[] faceRect);

        void onFaceRectChanged(@NonNull Rect focusRect, @NonNull Rect detectRect);

        void onCameraError();

        void onBodySlimTypeChanged();

        void onAspectRatioChanged(CameraDelegater.AspectRatioEnum ratioEnum);

        void joinQqGroup(CoreUserContentBean bean);

        /**
         * As with showUpgradeDialog, the caller supplies the confirm and cancel actions as
         * runnables.
         */
        void showCoreUserDialog(CoreUserContentBean bean, Runnable confirmRunnable, Runnable cancelRunnable);

        void updateVideoDisc(VideoDisc disc, boolean showHint);

        boolean canStartVideo();

        boolean isPageVisible();

        boolean isPopupShowing();

        boolean isGuideShowing();

        boolean isPanelShowing();

        boolean isTipShowing();

        void onReachMinDuration();

        void onPolaroidCaptureStart();

        void showPolaroidAnimation();
    }

}
