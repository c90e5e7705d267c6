/*
 * Holds facts about one android.hardware.Camera device and its current settings behind the
 * MTCamera.CameraInfo interface. The constructor fixes id, facing and sensor orientation. update
 * copies supported sizes, flash and focus modes, zoom and current sizes from a Camera.Parameters,
 * translating the platform's mode strings into the library enums. The static toFlashMode,
 * toFocusMode and toParameter helpers convert in both directions. The getters hand out the live
 * lists that update refills.
 */
package com.renvozo.library.camera.basecamera;

import android.hardware.Camera;

import com.renvozo.library.camera.MTCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * 已打开相机的信息：设备能力与当前设置。
 */
public class CameraInfoImpl implements MTCamera.CameraInfo {
    private final String cameraId;
    private final MTCamera.Facing facing;
    private final int orientation;
    private int activityOrientation;
    private boolean zoomSupported;
    private int maxZoom;
    private int zoom;
    private MTCamera.PictureSize currentPictureSize;
    private MTCamera.PreviewSize currentPreviewSize;
    private MTCamera.AspectRatio currentAspectRatio;
    private MTCamera.FocusMode currentFocusMode;
    private final List<MTCamera.FlashMode> supportedFlashModes = new ArrayList<>();
    private final List<MTCamera.FocusMode> supportedFocusModes = new ArrayList<>();
    private final List<MTCamera.PreviewSize> supportedPreviewSizes = new ArrayList<>();
    private final List<MTCamera.PictureSize> supportedPictureSizes = new ArrayList<>();

    public CameraInfoImpl(String cameraId, Camera.CameraInfo info) {
        this.cameraId = cameraId;
        // Any facing other than front is reported as BACK.
        this.facing = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? MTCamera.Facing.FRONT : MTCamera.Facing.BACK;
        this.orientation = info.orientation;
    }

    /**
     * 读取设备参数中的能力与当前值
     */
    void update(Camera.Parameters parameters) {
        // Each list is cleared before the null check. A repeat call therefore replaces rather than
        // appends, and a null list from the parameters leaves it empty.
        supportedPreviewSizes.clear();
        if (parameters.getSupportedPreviewSizes() != null) {
            for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
                supportedPreviewSizes.add(new MTCamera.PreviewSize(size.width, size.height));
            }
        }
        supportedPictureSizes.clear();
        if (parameters.getSupportedPictureSizes() != null) {
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                supportedPictureSizes.add(new MTCamera.PictureSize(size.width, size.height));
            }
        }
        supportedFlashModes.clear();
        if (parameters.getSupportedFlashModes() != null) {
            for (String mode : parameters.getSupportedFlashModes()) {
                // Mode strings with no enum match come back null and are dropped.
                MTCamera.FlashMode flashMode = toFlashMode(mode);
                if (flashMode != null) {
                    supportedFlashModes.add(flashMode);
                }
            }
        }
        supportedFocusModes.clear();
        if (parameters.getSupportedFocusModes() != null) {
            for (String mode : parameters.getSupportedFocusModes()) {
                MTCamera.FocusMode focusMode = toFocusMode(mode);
                if (focusMode != null) {
                    supportedFocusModes.add(focusMode);
                }
            }
        }
        zoomSupported = parameters.isZoomSupported();
        maxZoom = parameters.getMaxZoom();
        zoom = parameters.getZoom();
        // Current sizes are overwritten only when the parameters return non-null, so a null keeps
        // the previous value.
        Camera.Size preview = parameters.getPreviewSize();
        if (preview != null) {
            currentPreviewSize = new MTCamera.PreviewSize(preview.width, preview.height);
        }
        Camera.Size picture = parameters.getPictureSize();
        if (picture != null) {
            currentPictureSize = new MTCamera.PictureSize(picture.width, picture.height);
        }
        // An unknown non-null focus string sets currentFocusMode to null, while a null string
        // keeps the old value.
        if (parameters.getFocusMode() != null) {
            currentFocusMode = toFocusMode(parameters.getFocusMode());
        }
    }

    /**
     * Matches exact strings; unknown or null input returns null.
     */
    static MTCamera.FlashMode toFlashMode(String mode) {
        if (Camera.Parameters.FLASH_MODE_OFF.equals(mode)) {
            return MTCamera.FlashMode.OFF;
        } else if (Camera.Parameters.FLASH_MODE_AUTO.equals(mode)) {
            return MTCamera.FlashMode.AUTO;
        } else if (Camera.Parameters.FLASH_MODE_ON.equals(mode)) {
            return MTCamera.FlashMode.ON;
        } else if (Camera.Parameters.FLASH_MODE_RED_EYE.equals(mode)) {
            return MTCamera.FlashMode.RED_EYE;
        } else if (Camera.Parameters.FLASH_MODE_TORCH.equals(mode)) {
            return MTCamera.FlashMode.TORCH;
        }
        return null;
    }

    static String toParameter(MTCamera.FlashMode mode) {
        // Switching on a null enum throws NullPointerException, so mode must be non-null. OFF
        // reaches the default branch.
        switch (mode) {
            case AUTO:
                return Camera.Parameters.FLASH_MODE_AUTO;
            case ON:
                return Camera.Parameters.FLASH_MODE_ON;
            case RED_EYE:
                return Camera.Parameters.FLASH_MODE_RED_EYE;
            case TORCH:
                return Camera.Parameters.FLASH_MODE_TORCH;
            default:
                return Camera.Parameters.FLASH_MODE_OFF;
        }
    }

    static MTCamera.FocusMode toFocusMode(String mode) {
        // Linear search over the enum that reuses toParameter, so both directions stay in step and
        // OFF matches "off". Null input returns null because equals(null) is false.
        for (MTCamera.FocusMode focusMode : MTCamera.FocusMode.values()) {
            if (toParameter(focusMode).equals(mode)) {
                return focusMode;
            }
        }
        return null;
    }

    static String toParameter(MTCamera.FocusMode mode) {
        switch (mode) {
            case AUTO:
                return Camera.Parameters.FOCUS_MODE_AUTO;
            case CONTINUOUS_PICTURE:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
            case CONTINUOUS_VIDEO:
                return Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            case EDOF:
                return Camera.Parameters.FOCUS_MODE_EDOF;
            case FIXED:
                return Camera.Parameters.FOCUS_MODE_FIXED;
            case INFINITY:
                return Camera.Parameters.FOCUS_MODE_INFINITY;
            case MACRO:
                return Camera.Parameters.FOCUS_MODE_MACRO;
            default:
                // There is no Camera.Parameters constant for off, so a literal is used.
                return "off";
        }
    }

    public void setActivityOrientation(int activityOrientation) {
        this.activityOrientation = activityOrientation;
    }

    public void setCurrentAspectRatio(MTCamera.AspectRatio aspectRatio) {
        this.currentAspectRatio = aspectRatio;
    }

    /**
     * Package-private, so only classes in this package can change the reported zoom.
     */
    void setZoom(int zoom) {
        this.zoom = zoom;
    }

    @Override
    public String getCameraId() {
        return cameraId;
    }

    @Override
    public MTCamera.Facing getFacing() {
        return facing;
    }

    @Override
    public int getOrientation() {
        return orientation;
    }

    /**
     * 0：按相机方向旋转预览
     */
    @Override
    public int getRotationMode() {
        // Constant 0 for every camera.
        return 0;
    }

    @Override
    public boolean isZoomSupported() {
        return zoomSupported;
    }

    @Override
    public int getMaxZoom() {
        return maxZoom;
    }

    @Override
    public int getZoom() {
        return zoom;
    }

    @Override
    public MTCamera.PictureSize getCurrentPictureSize() {
        return currentPictureSize;
    }

    @Override
    public MTCamera.PreviewSize getCurrentPreviewSize() {
        return currentPreviewSize;
    }

    @Override
    public MTCamera.AspectRatio getCurrentAspectRatio() {
        return currentAspectRatio;
    }

    @Override
    public MTCamera.FocusMode getCurrentFocusMode() {
        return currentFocusMode;
    }

    @Override
    public int getCameraPlatform() {
        // Always 1, which the interface comment assigns to android.hardware.Camera.
        return 1;
    }

    @Override
    public List<MTCamera.FlashMode> getSupportedFlashModes() {
        // Returns the live list, not a copy, so the next update clears and refills it under any
        // holder.
        return supportedFlashModes;
    }

    @Override
    public List<MTCamera.FocusMode> getSupportedFocusModes() {
        return supportedFocusModes;
    }

    @Override
    public List<MTCamera.PreviewSize> getSupportedPreviewSizes() {
        return supportedPreviewSizes;
    }

    @Override
    public List<MTCamera.PictureSize> getSupportedPictureSizes() {
        return supportedPictureSizes;
    }

    @Override
    public String toString() {
        return "CameraInfo{id=" + cameraId + ", facing=" + facing + ", preview=" + currentPreviewSize
                + ", picture=" + currentPictureSize + "}";
    }
}
