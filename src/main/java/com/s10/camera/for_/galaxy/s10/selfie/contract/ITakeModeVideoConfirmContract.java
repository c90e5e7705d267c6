package com.s10.camera.for_.galaxy.s10.selfie.contract;

import android.os.Bundle;

import com.renvozo.mvp.base.view.c;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordSaveModel;

public interface ITakeModeVideoConfirmContract {

    /**
     * The destination after a video is saved. It is passed to saveVideo, and onVideoSaved also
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

    interface TakeModeVideoConfirmView extends c {
        void onVideoSaved(VideoRecordSaveModel videoRecordSaveModel, SaveResultTypeEnum saveResultTypeEnum);

        void showNickName(String nickName);

        void showShareInfo(String imageUrl, String desc);
    }

    abstract class TakeModeVideoConfirmPresenter extends com.renvozo.mvp.base.view.b_2<TakeModeVideoConfirmView> {
        /**
         * restoreState and saveState work on the same Bundle, so their keys must stay in step.
         */
        public abstract void restoreState(Bundle savedInstanceState);

        public abstract void saveState(Bundle outState);

        public abstract void setPlayState(boolean isFullScreen, boolean isStart);

        public abstract void saveVideo(SaveResultTypeEnum saveResultTypeEnum, boolean isFiltered, String videoFilterId);

        public abstract int[] getVideoSize();

        public abstract boolean isSaving();
    }
}
