/*
 * Defines the image editing contract: a view that shows loading state, bitmaps, save results and
 * suit panels, and a presenter that drives processing, saving, effects and state restore. The
 * presenter gets its processor from the ProcessorManager singleton, keeps it once it is an
 * AlbumConfirmManager and registers itself as that processor's bitmap callback, so results come
 * back to this presenter.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract.image;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;
import com.s10.camera.for_.galaxy.s10.selfie.processor.AlbumConfirmManager;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorManager;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;

public interface ImageContract {
    interface ImageView2 extends MvpView {
        void showLoading();

        void hideLoading();

        void showBitmap(Bitmap bitmap);

        void onImageSaved(ImageSaveInfo imageSaveInfo, boolean isActual);

        void showOxygen(boolean visible, OxygenSuitBean suitBean);

        void showResult(boolean sameAsFront, Bitmap bitmap);
    }

    /**
     * Abstract: subclasses implement the methods below and the BitmapCallback methods from
     * AlbumConfirmManager, none of which are implemented here.
     */
    abstract class ImagePresenter extends MvpPresenter<ImageView2> implements
            AlbumConfirmManager.BitmapCallback {
        /**
         * Null until getProcessor() finds an AlbumConfirmManager.
         */
        private AlbumConfirmManager processor;

        // Looked up lazily; registers this presenter as the processor's callback
        @Nullable
        public AlbumConfirmManager getProcessor() {
            if (processor != null) {
                return processor;
            }
            final ImageCacheController pProcessor = ProcessorManager.getInstance()
                    .getProcessor();
            // When the manager holds another processor type or none, the field stays null and null
            // is returned, so the lookup runs again on the next call; setCallback runs once, when
            // the processor is first cached.
            if (pProcessor instanceof AlbumConfirmManager){
                processor = (AlbumConfirmManager) pProcessor;
                processor.setCallback(this);
            }
            return processor;
        }

        public abstract void saveImage(String path, int rotate);

        public abstract void saveState(Bundle outState);

        public abstract void applyOxygen(OxygenSuitBean suit);

        public abstract void applyOxygenItems(boolean addItem, OxygenSuitItemBean... items);

        public abstract void applyBlur(BlurBean blur, boolean isThemeMode);

        public abstract void applyAtmosphere(AtmosphereSuitItemBean selectedSuit);

        public abstract void setBlurLevel(int blurLevel);

        public abstract void setFilterIndex(int index);

        public abstract void stopProcess();

        public abstract void startProcess();

        public abstract boolean isProcessing();

        public abstract void release();

        public abstract void prepare();

        public abstract void restoreState(Bundle savedInstanceState);

        public abstract void finish();

        public abstract OxygenSuitBean getOxygenSuit();
    }
}
