package com.s10.camera.for_.galaxy.s10.selfie.contract;

import android.os.Bundle;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordSaveModel;

public interface ITakeModeVideoConfirmContract {

    /**
     * The destination after a video is saved. It is passed to onSaveResult, and showSaveResult also
     * receives one.
     */
    enum SaveResultTypeEnum {

        //进预览

        TO_PREVIEW,

        //进分享

        TO_SHARE,

        //进确认

        TO_CONFIRM,

        TO_WEIBO,

        TO_OPERATOR
    }

    interface TakeModeVideoConfirmView extends MvpView {
        void showSaveResult(VideoRecordSaveModel videoRecordSaveModel, SaveResultTypeEnum saveResultTypeEnum);

        void showToast(String msg);

        void startSaving(String videoPath, String framePath);
    }

    abstract class TakeModeVideoConfirmPresenter extends com.renvozo.mvp.base.view.MvpPresenter<TakeModeVideoConfirmView> {
        /**
         * onRestoreInstanceState and onSaveInstanceState work on the same Bundle, so their keys must stay in step.
         */
        public abstract void onRestoreInstanceState(Bundle savedInstanceState);

        public abstract void onSaveInstanceState(Bundle outState);

        public abstract void onSaveFinished(boolean resave, boolean hasSaveVideo);

        public abstract void onSaveResult(SaveResultTypeEnum saveResultTypeEnum, boolean isOriginalAudio, String bgMusicPath);

        public abstract int[] getOutputSize();

        public abstract boolean isWithoutAtmosphere();
    }
}
