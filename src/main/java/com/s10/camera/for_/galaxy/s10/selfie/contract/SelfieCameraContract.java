package com.s10.camera.for_.galaxy.s10.selfie.contract;

import android.content.Intent;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.widget.ImageView;

import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.CameraControl;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.CoreUserContentBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordBean;
import com.s10.camera.for_.galaxy.s10.selfie.helper.ModeHelperManager;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieProcessor;
import com.s10.camera.for_.galaxy.s10.selfie.video.VideoDisc;

/**
 * 相机模块
 */
public interface SelfieCameraContract {

    /**
     * This presenter keeps a CameraController delegate set from outside. FramePresenter, for
     * example, pushes its camera helper in when it is attached.
     */
    abstract class SelfieCameraPresenter2 extends com.renvozo.mvp.base.view.b_2<SelfieCameraView> implements CameraControl, SelfieProcessor.ProcessCallback {
        /**
         * This stays null until setDelegate is called, so getDelegate can return null.
         */
        private CameraController delegate;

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
         * No null check: passing null clears the delegate.
         */
        public void setDelegate(CameraController delegate) {
            this.delegate = delegate;
        }

        public CameraController getDelegate() {
            return delegate;
        }

        public abstract ModeHelperManager getHelper();

        public abstract void takePicture();

        public abstract void startRecording();

        public abstract void stopRecording();

        public abstract boolean isCapturing();

        public abstract void startPreview();

        public abstract void stopPreview();

        public abstract void switchCamera();

        public abstract boolean isFrontCamera();

        public abstract boolean isRecording();

        public abstract void onResume();

        public abstract void onPause();
    }

    /**
     * Both this view and SelfieCameraPresenter2 implement SelfieProcessor.ProcessCallback.
     */
    interface SelfieCameraView extends com.renvozo.mvp.viewstate.view.a_2, SelfieProcessor.ProcessCallback {
        void setPreviewRects(@NonNull Rect faceRect, @NonNull Rect targetRect);

        void refreshUi();

        boolean handleSoundMode(boolean soundModeManaged);

        boolean isPanelShown();

        /**
         * isRecording is declared separately on this view, on the presenter and on the bottom
         * view. Nothing here ties them together, so they must be kept consistent.
         */
        boolean isRecording();

        void showLoading();

        void hideLoading();

        void setAspectRatio(CameraDelegater.AspectRatioEnum tempAspectRatio);

        void onPictureTaken();

        void onPictureFailed();

        boolean handleBack();

        boolean isCountingDown();

        void resetEffects();

        void showGuide();

        void showAlbumItem(AlbumMediaItem item, ImageView headerView);

        void applyOxygenSuit(OxygenSuitBean suit);

        void setIntensityValues(float[] intensityValues);

        void updateVideoDisc(VideoDisc item, boolean hasAddOperate);

        void hideGuide();

        void showUserContent(CoreUserContentBean userContentBean);

        void showUserContentDialog(CoreUserContentBean userContentBean, Runnable runnable, Runnable runnable1);

        void setVideoMode(ISelfieCameraBottomContract.VideoModeEnum videoMode);

        void onRecordStart();

        boolean isFullScreen();

        void updateVideoMode(ISelfieCameraBottomContract.VideoModeEnum videoMode, boolean inbalance);

        void onRecordStop();

        void setPanelOpen(boolean isOpen);

        boolean isFrontCamera();

        boolean isSaving();

        void setBottomShow(boolean isBottomShow);

        void setMenuShow(boolean isShow);

        void onResult(int result);

        void selectTab(int index);

        void closePanel();

        void onVideoRecorded(VideoRecordBean record);

        void showImageDialog(String imagePath, Runnable runnable, Runnable runnable1);
    }

}
