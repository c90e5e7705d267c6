/*
 * Declares the photo confirm screen contract. The presenter drives capture, retake, save, share,
 * blur and state saving, and the view shows loading, the image and the save result. The presenter
 * also acts as listener for a processor held by ProcessorHolder. getProcessor finds that processor
 * lazily and caches it once it has the expected type.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorHolder;

public interface IPictureConfirmContract {

    /**
     * 保存图片后的功能类型
     */
    enum ActionAfterSaveImageEnum{

        TO_CONTINUE,//确认保存

        TO_SHARE//分享并保存
    }

    interface PictureConfirmView extends MvpView {
        void showLoading();

        void resetSureButton();

        void updateDisplayImage(Bitmap bitmap);

        void onSaveImageResult(ActionAfterSaveImageEnum nextAction, ImageSaveInfo saveInfo, boolean isActual);

        void postRunnable(Runnable runnable);

        void onContinueClick();

        boolean onBackPressed(boolean showStatistics);

        void disableMotionSplittingOnce();

        void onBlurTipClick();

        void onBitmapSizeReady(int[] size);

        void setSingleLine(boolean isSingleLine);

        void showLoadingDialog();

        void dismissLoadingDialog();
    }


    abstract class PictureConfirmPresenter extends com.renvozo.mvp.base.view.MvpPresenter<PictureConfirmView> implements com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter.ConfirmListener{
        /**
         * Cached processor. It stays null until getProcessor finds an instance of the matching
         * type in ProcessorHolder.
         */
        private com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter processor;

        public abstract void setSaveAction(ActionAfterSaveImageEnum action);

        public abstract void startCapture();

        public abstract void retake();

        public abstract void savePicture();

        public abstract void sharePicture();

        public abstract void setCaptureMode(int captureLabel);

        @Nullable
        public com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter getProcessor() {
            if (processor != null) {
                return processor;
            }
            // A local of the same name shadows the field here, so the instanceof check runs on the
            // holder's current processor and not on the cache.
            ImageCacheController processor = ProcessorHolder.getInstance().getProcessor();
            // Only a processor of the confirm-presenter type is cached and given this presenter as
            // its listener. Any other type, or null, leaves the field null, so the method returns
            // null and tries again on the next call.
            if (processor instanceof com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter) {
                this.processor = (com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter) processor;
                // The listener is registered once, when the cache is first filled, because later
                // calls leave at the early return above.
                this.processor.setListener(this);
            }
            return this.processor;
        }

        public abstract void onResume();

        public abstract boolean isRecording();

        public abstract void applyBlur(BlurBean bean);

        public abstract void onPause();

        public abstract BlurBean getBlur();

        public abstract void setCountdown(int i);

        public abstract void removeBlur(BlurBean bean);

        public abstract void saveState(Bundle outState);

        public abstract void restoreState(Bundle savedInstanceState);
    }
}
