/*
 * Supplies capture settings to MTCamera. These are the default facing, continuous-picture focus,
 * flash off, preview params shaped by the controller's current aspect ratio, and preview and
 * picture sizes. configPictureSize picks the picture size from facing through a 16:9 or 4:3
 * target. configPreviewSize receives a picture size as its argument, matches a preview size to
 * that picture's ratio, and passes a height ratio to the controller's listener holder. Both size
 * methods fall back to 640x480 when nothing is found.
 */
package com.s10.camera.for_.galaxy.s10.selfie.camera;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.library.camera.MTCamera;
import com.s10.camera.for_.galaxy.s10.common.component.camera.config2.CameraSizeUtils;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegaterImpl;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;

public class SelfieCameraCallback extends MTCamera.ParamsProvider {

    /**
     * Set once per facing the first time configPreviewSize produces a non-null size for that
     * facing.
     */
    private boolean frontSizeApplied = false;
    private boolean backSizeApplied = false;
    private CameraController controller;
    private FacingProvider facingProvider;

    public interface FacingProvider {
        boolean isFrontFacing();
    }

    public SelfieCameraCallback(final CameraController controller, final FacingProvider facingProvider) {
        this.controller = controller;
        this.facingProvider = facingProvider;
    }

    @Override
    protected MTCamera.Facing configDefaultFacing(final boolean isDefault, final boolean hasBack) {
        // Both arguments are ignored; the result depends only on ScreenUtils.b().
        if (ScreenUtils.b()) {
            return MTCamera.Facing.FRONT;
        }
        return MTCamera.Facing.BACK;
    }

    @Override
    protected MTCamera.FocusMode configFocusMode(final @NonNull MTCamera.CameraInfo cameraInfo) {
        final MTCamera.FocusMode focusMode = MTCamera.FocusMode.CONTINUOUS_PICTURE;
        return focusMode;
    }

    @Override
    protected MTCamera.PreviewParams configPreviewParams(@NonNull final MTCamera.PreviewParams previewParams) {
        // The ratio is read from the controller's state service on every call, so each new preview
        // configuration follows the latest state.
        CameraDelegater.AspectRatioEnum aspectRatio = controller.getStateService().getAspectRatio();
        return new CameraDelegaterImpl.AspectRatioApplier(aspectRatio).applyTo(previewParams);
    }

    @Override
    protected MTCamera.PreviewSize configPreviewSize(@NonNull final MTCamera.CameraInfo cameraInfo, @Nullable final MTCamera.PictureSize pictureSize) {
        if (pictureSize == null) {
            return new MTCamera.PreviewSize(640, 480);
        }
        // The float multiply keeps the division from truncating. For example, width 4000 and height 3000
        // give 1.3333.
        final float ratio = pictureSize.width * 1.0f / pictureSize.height;
        final MTCamera.PreviewSize previewSize = CameraSizeUtils.selectPreviewSizeDefault(cameraInfo.getSupportedPreviewSizes(), ratio);
        // Facing here comes from ScreenUtils.b(), while configPictureSize asks facingProvider.
        final boolean front = ScreenUtils.b();
        final MTCamera.PreviewSize defaultPreviewSize = CameraSizeUtils.getDefaultPreviewSize(ratio);
        if (defaultPreviewSize != null) {
            // This passes the default size's height over the chosen size's height. For example, 720 over
            // 1080 gives 0.6667.
            controller.getListenerHolder().setLimitSize(defaultPreviewSize.height * 1.0f / previewSize.height * 1.0f);
        }
        // Marks the current facing as done only once, and only when both a size and the camera
        // info exist.
        if (previewSize != null && cameraInfo != null && ((front && !frontSizeApplied) || (!front && !backSizeApplied))) {
            if (front) {
                frontSizeApplied = true;
            } else {
                backSizeApplied = true;
            }
        }
        return previewSize;
    }

    @Override
    protected MTCamera.FlashMode configFlashMode(@NonNull final MTCamera.CameraInfo cameraInfo) {
        final MTCamera.FlashMode flashMode = MTCamera.FlashMode.OFF;
        return flashMode;
    }

    @Override
    protected MTCamera.PictureSize configPictureSize(@NonNull final MTCamera.CameraInfo cameraInfo) {
        final boolean front = facingProvider.isFrontFacing();
        float ratio;
        if (front) {
            // These are 16:9 (16/9 ≈ 1.7778) for the front camera and 4:3 for the back camera.
            ratio = 1.7777778F;
        } else {
            ratio = 1.3333334F;
        }
        // Front camera wants 16:9, but falls back to 4:3 when the closest preview size is too far off
        if (front) {
            final MTCamera.PreviewSize frontSize = CameraSizeUtils.selectPreviewSizeDefault(cameraInfo.getSupportedPreviewSizes(), ratio);
            // For example, if the closest front preview is 1440x1080, its ratio is 1.3333. That is
            // 0.444 away from 1.7778, which exceeds 0.05, so the target becomes 4:3. A null match
            // keeps 16:9.
            if (frontSize != null && Math.abs(ratio - frontSize.width * 1.0f / frontSize.height) > 0.05f) {
                ratio = 4.0f / 3.0f;
            }
        }

        MTCamera.PictureSize pictureSize = CameraSizeUtils.findPictureSize(cameraInfo.getSupportedPictureSizes(), ratio);
        if (pictureSize == null) {
            // When no supported picture size fits the ratio, 640x480 is used.
            pictureSize = new MTCamera.PictureSize(640, 480);
        }
        return pictureSize;
    }
}
