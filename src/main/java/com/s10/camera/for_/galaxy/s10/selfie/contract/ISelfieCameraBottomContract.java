/*
 * Declares the bottom bar contract for video recording. VideoModeEnum fixes each recording mode's
 * duration limits and whether the recording is split. The presenter starts, stops and switches
 * recording, and the view reports its recording and panel state.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract;

import android.graphics.drawable.AnimationDrawable;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

public interface ISelfieCameraBottomContract {

    enum VideoModeEnum {

        //15s短视频

        SHORT_VIDEO(15 * 1f, 1f,false),

        /**
         * Ten second cap and one second minimum. It is the only mode whose separate flag is true.
         */
        SHORT_VIDEO_SEPARATE(10 * 1f, 1f,true),

        //60s长视频

        LONG_VIDEO(60 * 1f, 3f,false),

        //3.5s的gif视频

        GIF_VIDEO(3.5f, 1f,false);

        /**
         * Maximum length in seconds. It is held as a float so GIF_VIDEO can keep 3.5, and a
         * literal such as 15 * 1f just widens the whole number to 15.0.
         */
        private float mMaxDuration;
        /**
         * Minimum length in seconds: LONG_VIDEO needs 3, and every other mode needs 1.
         */
        private float mMinDuration;
        private boolean mNeedSeparate;
        VideoModeEnum(float max, float min,boolean separate) {
            this.mMaxDuration = max;
            this.mMinDuration = min;
            this.mNeedSeparate = separate;
        }

        public float getMaxDuration() {
            return mMaxDuration;
        }

        public float getMinDuration() {
            return mMinDuration;
        }

        public boolean isNeedSeparate(){
            return mNeedSeparate;
        }
    }

    interface SelfieCameraBottomView extends MvpView{

        boolean isVideoRecording();

        boolean isSlimBubbleVisible();

        boolean isBottomPanelVisible();

        void onAnimationReady(AnimationDrawable animation);
    }

    abstract class SelfieCameraBottomPresenter extends BasePresenter<SelfieCameraBottomView>{

        public abstract void startVideo();

        public abstract void stopVideo();

        public abstract void switchMode();

        public abstract boolean isPlaying();

        public abstract boolean isEnabled();

        public abstract void setRecording(boolean recording);

        public abstract void setLocked(boolean locked);
    }

}
