/*
 * Declares the MVP pair for the camera top bar: a passive TopView that is told what to show, and
 * an abstract Presenter, typed to TopView through BasePresenter, that owns the camera and the
 * settings. The view receives finished values (a bitmap, a mode, an on/off flag), while the
 * presenter exposes the current settings as getters and offers a switch or open action for each
 * control.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract;

import android.graphics.Bitmap;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

/**
 * Top bar of the camera screen: album thumbnail, flash, delay and touch-to-shoot settings,
 * aspect ratio and camera switch.
 */
public interface ISelfieCameraTopContract {

    interface TopView extends MvpView {
        /**
         * The animate flag is passed through unchanged; the presenter's loadAlbumThumb has its own
         * showAnim flag.
         */
        void showAlbumThumb(Bitmap albumFrame, boolean animate);

        boolean isAlbumThumbShowing();

        /**
         * The mode is the same int the presenter returns from getDelayTakeMode.
         */
        void setDelayTakeIcon(int mode);

        void setTouchTakeIcon(boolean open);

        void updateFlashState();

        void showFlashPanel();
    }

    /**
     * An abstract class rather than an interface, so implementations inherit BasePresenter
     * parameterised with TopView.
     */
    abstract class Presenter extends BasePresenter<TopView> {
        public abstract void loadAlbumThumb(boolean showAnim);

        public abstract void refreshAlbumThumb(boolean force);

        public abstract void updateAlbumThumb(Bitmap bitmap);

        public abstract void changeAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio);

        public abstract boolean isFrontFlashSupported();

        public abstract CameraDelegater.FlashModeEnum getFlashMode();

        public abstract int getDelayTakeMode();

        public abstract boolean isTouchTakeOpen();

        public abstract void switchFlashMode();

        public abstract void openFlashPanel();

        public abstract void switchDelayTakeMode();

        public abstract void switchTouchTakeMode();

        public abstract void switchCamera();

        public abstract void performShutter();

        public abstract void openAlbum();

        public abstract void setProcessing(boolean processing);

        public abstract MTCamera getCamera();

        public abstract void setFlashEnabled(boolean enabled);

        public abstract void updateCameraState();
    }
}
