/*
 * Backs the selfie camera's top bar: album thumbnail, flash, timer, touch-to-shoot, aspect ratio
 * and camera switching. Thumbnail work runs on TaskDispatcher background tasks, and the view is
 * updated in the success callback only if it is still attached. Camera settings are read from and
 * written to the base presenter's CameraController and its state service, with safe defaults when
 * any link is missing. Most actions forward to the base presenter.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCamera;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraStateService;
import com.s10.camera.for_.galaxy.s10.common.utils.FilePaths;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapValidator;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.SyncTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskCallback;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskDispatcher;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.ISelfieCameraTopContract;

public class SelfieTopBarPresenter extends ISelfieCameraTopContract.Presenter {

    /**
     * Edge length of the square round thumbnail, in pixels, as given by dpToPx(100).
     */
    private static final int thumbSize = com.renvozo.library.util.c.DeviceHelper.dpToPx(100.0F);

    /**
     * The last thumbnail built and the album path it came from. loadAlbumThumb reuses the bitmap
     * when the newest image path still matches.
     */
    private Bitmap thumbBitmap;

    private String albumThumbPath;

    @Override
    public void loadAlbumThumb(final boolean showAnim) {
        TaskDispatcher.getInstance().submit(new SyncTask("SelfieCameraTopPresenter#displayAlbumThumb") {

            @Override
            public Object doInBackground() {
                String albumPath = FilePaths.getCameraDirectory();
                String path = com.renvozo.myxj.album2.d.AlbumQueries.getNewestImagePath(OxygenApplication.getInstance(), albumPath);
                // Cache hit: the same newest path and a kept bitmap skip decoding entirely.
                if (!TextUtils.isEmpty(albumThumbPath) && thumbBitmap != null
                        && albumThumbPath.equals(path)) {
                    return thumbBitmap;
                }
                Bitmap result = null;
                // Decoded at reduced size toward thumbSize, then center-cropped and rounded with
                // radius thumbSize/2, giving a circle.
                Bitmap imageBitmap = !TextUtils.isEmpty(path)
                        ? com.renvozo.library.util.b.BitmapUtils.decodeScaled(path, thumbSize, thumbSize)
                        : null;
                if (com.renvozo.library.util.b.BitmapUtils.isAvailable(imageBitmap)) {
                    result = com.renvozo.library.util.b.BitmapUtils.cropCenterSquare(imageBitmap, true);
                    result = BitmapValidator.toRoundBitmap(result, thumbSize / 2, true);
                    thumbBitmap = result;
                    albumThumbPath = path;
                } else {
                    // With no image or an unusable decode, the path is cleared and null is
                    // returned, so the view is handed a null bitmap.
                    albumThumbPath = null;
                }
                return result;
            }
        }, new TaskCallback() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(Object o) {
                if (!isViewAttached()) {
                    return;
                }
                // thumbBitmap and albumThumbPath are both written in the background task.
                getView().showAlbumThumb((Bitmap) o, showAnim);
            }
        });
    }

    @Override
    public void refreshAlbumThumb(final boolean force) {
        if (!isViewAttached()) {
            return;
        }
        // force doubles as the animation flag; without force, a reload happens only if the
        // thumbnail is already showing.
        if (force || getView().isAlbumThumbShowing()) {
            loadAlbumThumb(force);
        }
    }

    @Override
    public void updateAlbumThumb(final Bitmap bitmap) {
        // Null or recycled input is ignored before any background work is queued.
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        TaskDispatcher.getInstance().submit(new SyncTask("SelfieCameraTopPresenter#displayAlbumThumb") {

            @Override
            public Object doInBackground() {
                Bitmap result = null;
                Bitmap imageBitmap = bitmap;
                if (com.renvozo.library.util.b.BitmapUtils.isAvailable(imageBitmap)) {
                    // Scales so the longer side equals thumbSize. Example: if thumbSize were 300
                    // px, a 4000x3000 bitmap gives scale 300/4000 = 0.075.
                    int max = Math.max(imageBitmap.getWidth(), imageBitmap.getHeight());
                    float scale = thumbSize * 1.0f / max;
                    result = com.renvozo.library.util.b.BitmapUtils.scale(imageBitmap, scale, false);
                    result = com.renvozo.library.util.b.BitmapUtils.cropCenterSquare(result, true);
                    result = BitmapValidator.toRoundBitmap(result, thumbSize / 2, true);
                } else {
                    albumThumbPath = null;
                }
                return result;
            }
        }, new TaskCallback() {
            @Override
            public void onError() {

            }

            @Override
            public void onSuccess(Object o) {
                if (!isViewAttached()) {
                    return;
                }
                // Unlike loadAlbumThumb, the cached bitmap is replaced here on the main callback,
                // and albumThumbPath is left unchanged.
                thumbBitmap = (Bitmap) o;
                getView().showAlbumThumb(thumbBitmap, true);
            }
        });
    }

    @Override
    public void changeAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio) {
        if (getBasePresenter() == null) {
            return;
        }
        getBasePresenter().changeAspectRatio(aspectRatio);
    }

    @Override
    public boolean isFrontFlashSupported() {
        if (getBasePresenter() == null) {
            return false;
        }
        // Front flash support is taken to be whether the front camera is active.
        return getBasePresenter().isFrontCamera();
    }

    @Override
    public CameraDelegater.FlashModeEnum getFlashMode() {
        if (getBasePresenter() == null || getBasePresenter().getCameraController() == null
                || getBasePresenter().getCameraController().getStateService() == null) {
            // Falls back to OFF when the controller or state service is missing.
            return CameraDelegater.FlashModeEnum.OFF;
        }
        return getBasePresenter().getCameraController().getStateService().getFlashMode();
    }

    @Override
    public int getDelayTakeMode() {
        if (getBasePresenter() == null || getBasePresenter().getCameraController() == null
                || getBasePresenter().getCameraController().getStateService() == null) {
            return 0;
        }
        // The timer setting is held in the state service's zoom level, which switchDelayTakeMode
        // cycles.
        return getBasePresenter().getCameraController().getStateService().getZoomLevel();
    }

    @Override
    public boolean isTouchTakeOpen() {
        if (getBasePresenter() == null || getBasePresenter().getCameraController() == null
                || getBasePresenter().getCameraController().getStateService() == null) {
            return false;
        }
        return getBasePresenter().getCameraController().getStateService().isTouchLocked();
    }

    @Override
    public void switchFlashMode() {
        if (getBasePresenter() == null) {
            return;
        }
        CameraController cameraController = getBasePresenter().getCameraController();
        if (cameraController == null) {
            return;
        }
        if (!cameraController.isCameraReady()) {
            return;
        }
        // OFF and on alternate: the front camera with a flash uses ON (the delegater turns it
        // into TORCH where listed), the back camera TORCH; a front camera without one goes OFF.
        CameraDelegater.FlashModeEnum flashModeEnum = cameraController.getStateService().getFlashMode();
        // In the final branch, where the delegater reports flash support, only TORCH changes (to
        // OFF); any other mode is re-applied unchanged.
        if (isFrontFlashSupported()) {
            flashModeEnum = flashModeEnum == CameraDelegater.FlashModeEnum.OFF
                    ? CameraDelegater.FlashModeEnum.ON : CameraDelegater.FlashModeEnum.OFF;
        } else if (!cameraController.getDelegater().isFlashSupported()) {
            flashModeEnum = flashModeEnum == CameraDelegater.FlashModeEnum.OFF
                    ? CameraDelegater.FlashModeEnum.TORCH : CameraDelegater.FlashModeEnum.OFF;
        } else {
            if (flashModeEnum == CameraDelegater.FlashModeEnum.TORCH) {
                flashModeEnum = CameraDelegater.FlashModeEnum.OFF;
            }
        }
        // The state service and icon are updated only when the delegater accepts the mode, so they
        // stay in step with the camera.
        if (cameraController.getDelegater().setFlashMode(flashModeEnum)) {
            cameraController.getStateService().setFlashMode(flashModeEnum);
            getView().updateFlashState();
        }
    }

    @Override
    public void openFlashPanel() {
        if (getBasePresenter() == null) {
            return;
        }
        // The panel opens only once the camera is ready.
        if (getBasePresenter().getCameraController() == null || !getBasePresenter().getCameraController().isCameraReady()) {
            return;
        }
        getView().showFlashPanel();
    }

    @Override
    public void switchDelayTakeMode() {
        if (!isViewAttached()) {
            return;
        }
        if (getBasePresenter() == null) {
            return;
        }
        CameraController cameraController = getBasePresenter().getCameraController();
        if (cameraController == null) {
            return;
        }
        CameraStateService stateService = cameraController.getStateService();
        if (stateService == null) {
            return;
        }
        int level = stateService.getZoomLevel();
        // Any level outside 0, 3 and 6 falls back to 0.
        int resultLevel = 0;
        // cycles 0 -> 3 -> 6 -> 0
        switch (level) {
            case 0:
                resultLevel = 3;
                break;
            case 3:
                resultLevel = 6;
                break;
            case 6:
                resultLevel = 0;
                break;
        }
        // The new level is written to the state service, shown on the icon and persisted through
        // ScreenUtils.saveFlashMode.
        stateService.setZoomLevel(resultLevel);
        getView().setDelayTakeIcon(resultLevel);
        ScreenUtils.saveFlashMode(resultLevel);
    }

    @Override
    public void switchTouchTakeMode() {
        if (!isViewAttached()) {
            return;
        }
        if (getBasePresenter() == null) {
            return;
        }
        final CameraController cameraController = getBasePresenter().getCameraController();
        if (cameraController == null) {
            return;
        }
        // Toggles the state service's touch lock and persists it through
        // ScreenUtils.saveGridState. Unlike the timer path, this one does not check the state
        // service for null.
        boolean show = !cameraController.getStateService().isTouchLocked();
        cameraController.getStateService().setTouchLocked(show);
        getView().setTouchTakeIcon(show);
        ScreenUtils.saveGridState(show);
    }

    @Override
    public void switchCamera() {
        if (getBasePresenter() == null) {
            return;
        }
        getBasePresenter().toggleCamera();
    }

    @Override
    public void performShutter() {
        if (getBasePresenter() == null) {
            return;
        }

        // Capture with argument 1 is requested only while the base presenter's view exists and is
        // attached.
        if(getBasePresenter().getView() != null && getBasePresenter().isViewAttached()) {
            getBasePresenter().capture(1);
        }
    }

    @Override
    public void openAlbum() {
        if (getBasePresenter() == null || getBasePresenter().getView() == null) {
            return;
        }
        getBasePresenter().getView().openAlbum();
    }

    @Override
    public void setProcessing(boolean processing) {
        if (getBasePresenter() == null) {
            return;
        }
        getBasePresenter().onProcessingState(processing);
    }

    @Override
    public MTCamera getCamera() {
        // Returns null if any link from base presenter to delegater is missing.
        if (getBasePresenter() == null || getBasePresenter().getCameraController() == null
                || getBasePresenter().getCameraController().getDelegater() == null) {
            return null;
        }
        return getBasePresenter().getCameraController().getDelegater().getCamera();
    }

    @Override
    public void setFlashEnabled(boolean enabled) {
        if (getBasePresenter() == null) {
            return;
        }
        CameraController cameraController = getBasePresenter().getCameraController();
        if (cameraController == null || !cameraController.isCameraReady()
                || cameraController.getStateService() == null) {
            return;
        }
        // Enabling applies the mode kept in the state service; disabling turns the light off
        // and keeps that mode for later.
        cameraController.getDelegater().setFlashMode(enabled
                ? cameraController.getStateService().getFlashMode()
                : CameraDelegater.FlashModeEnum.OFF);
    }

    @Override
    public void updateCameraState() {
        if (!isViewAttached()) {
            return;
        }
        // Refreshes both icons from the state service; the defaults 0 and false apply when it is
        // unavailable.
        getView().setDelayTakeIcon(getDelayTakeMode());
        getView().setTouchTakeIcon(isTouchTakeOpen());
    }

}
