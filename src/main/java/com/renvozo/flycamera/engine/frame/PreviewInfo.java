/*
 * Collects preview geometry (surface and capture texture sizes, a fractional crop rectangle,
 * orientation and surface type) and derives from it a crop size, three viewports and a pair of
 * display and texture matrices. Setters only store values; the derived fields change only when
 * updateMatrices runs. It normalizes the crop rectangle, maps it into rotated texture pixels in
 * computeCrop, sets the output viewport and selects constant matrices. Getters return the internal
 * Size, Viewport and RectF objects themselves, so callers that modify them change this state.
 * correctedOrientation is kept apart from the orientation that updateMatrices uses.
 */
package com.renvozo.flycamera.engine.frame;

import android.graphics.RectF;
import android.support.annotation.NonNull;

import com.renvozo.flycamera.GlConstants;
import com.renvozo.flycamera.OrientationUtils;
import com.renvozo.flycamera.Size;
import com.renvozo.flycamera.Viewport;
import com.renvozo.flycamera.log.Logger2;

public class PreviewInfo {
    private final String tag = "PreviewInfo";
    private final Size previewSize = new Size();

    private boolean disableAutoMirror;
    private boolean hint;
    private int orientation = 90;
    private int correctedOrientation = 90;
    /**
     * Default until updateMatrices selects a matrix; textureMatrix stays null until then.
     */
    private float[] displayMatrix = GlConstants.displayMatrixA;
    private float[] textureMatrix;
    private int cropWidth;
    private int cropHeight;
    private final Viewport outputViewport = new Viewport();
    private final Viewport textureViewport = new Viewport();
    private final Viewport cropViewport = new Viewport();
    /**
     * Crop rectangle as fractions (0.0-1.0) of the surface texture.
     */
    private final RectF cropRect = new RectF();
    private final Size surfaceTextureSize = new Size();
    private final Size textureSize = new Size();
    private final Size captureSurfaceSize = new Size();
    private final Size captureTextureSize = new Size();
    /**
     * Value 2 selects the first mapping table in computeCrop and updateTextureMatrix; any other
     * value uses the second.
     */
    private int surfaceType = 1;
    /**
     * When false, cropping moves from the texture viewport to the output viewport.
     */
    private boolean enableCropOutput = true;

    public Size getPreviewSize() {
        return previewSize;
    }

    public void setOrientation(int orientation) {
        // The same value returns early, skipping the log and the recomputation.
        if (this.orientation == orientation) {
            return;
        }
        Logger2.debug(tag, "new processOrientation:" + orientation);
        this.orientation = orientation;
        updateCorrectedOrientation();
    }

    public void setPreviewSize(int width, int height) {
        previewSize.width = width;
        previewSize.height = height;
    }

    /**
     * Copies the four edges, so the caller's RectF is not kept; derived values change only at the
     * next updateMatrices.
     */
    public void setCropRect(RectF rect) {
        cropRect.left = rect.left;
        cropRect.right = rect.right;
        cropRect.top = rect.top;
        cropRect.bottom = rect.bottom;
    }

    /**
     * Sizes, viewports and the crop rectangle are copied into this object's own instances, while
     * the matrix arrays are shared by reference; surfaceType and enableCropOutput are not copied.
     */
    public void copyFrom(@NonNull PreviewInfo that) {
        disableAutoMirror = that.disableAutoMirror;
        correctedOrientation = that.correctedOrientation;
        orientation = that.orientation;
        hint = that.hint;
        previewSize.width = that.previewSize.width;
        previewSize.height = that.previewSize.height;
        displayMatrix = that.displayMatrix;
        textureMatrix = that.textureMatrix;
        cropWidth = that.cropWidth;
        cropHeight = that.cropHeight;
        outputViewport.copyFrom(that.outputViewport);
        textureViewport.copyFrom(that.textureViewport);
        cropViewport.copyFrom(that.cropViewport);
        cropRect.set(that.cropRect);
        surfaceTextureSize.width = that.surfaceTextureSize.width;
        surfaceTextureSize.height = that.surfaceTextureSize.height;

        textureSize.width = that.textureSize.width;
        textureSize.height = that.textureSize.height;
        captureSurfaceSize.width = that.captureSurfaceSize.width;
        captureSurfaceSize.height = that.captureSurfaceSize.height;
        captureTextureSize.width = that.captureTextureSize.width;
        captureTextureSize.height = that.captureTextureSize.height;
    }

    public void setPreviewSizeFrom(Size size) {
        // Stores into the surface texture size used by computeCrop and leaves previewSize
        // unchanged.
        setSurfaceTextureSize(size.width, size.height);
    }

    /**
     * disable auto mirror
     */
    public void setDisableAutoMirror(boolean isFrontCameraIsCapturing) {
        Logger2.debug(tag, "setDisableAutoMirrorWhenCapturing");
        disableAutoMirror = isFrontCameraIsCapturing;
    }

    public void setSurfaceType(int type) {
        surfaceType = type;
    }

    public void setSurfaceTextureSize(int width, int height) {
        Logger2.debug(tag, "setSurfaceTextureSize width:" + width + " height:" + height);
        surfaceTextureSize.width = width;
        surfaceTextureSize.height = height;
    }

    public void setTextureSize(Size size) {
        textureSize.width = size.width;
        textureSize.height = size.height;
    }

    public void setHint(boolean hint) {
        Logger2.debug(tag, "setHint");
        this.hint = hint;
        // Recomputes unconditionally, unlike setOrientation.
        updateCorrectedOrientation();
    }


    public boolean isDisableAutoMirror() {
        return disableAutoMirror;
    }

    public int getCorrectedOrientation() {
        return correctedOrientation;
    }

    public void setCaptureSurfaceTextureSize(int width, int height) {
        Logger2.debug(tag, "setCaptureSurfaceTextureSize width:" + width + " height:" + height);
        captureSurfaceSize.width = width;
        captureSurfaceSize.height = height;
    }

    public void setEnableCropOutputTexture(boolean enable) {
        enableCropOutput = enable;
        Logger2.debug(tag, "PreviewInfo setEnableCropOutputTexture :" + enable);
    }

    public int getOrientation() {
        return orientation;
    }

    public void setCaptureTextureSize(int width, int height) {
        captureTextureSize.width = width;
        captureTextureSize.height = height;
    }

    public boolean isHint() {
        return hint;
    }

    public int getCropWidth() {
        return cropWidth;
    }

    public int getCropHeight() {
        return cropHeight;
    }

    public Size getTextureSize() {
        return textureSize;
    }

    public float[] getDisplayMatrix() {
        return displayMatrix;
    }

    public float[] getTextureMatrix() {
        return textureMatrix;
    }

    public void updateMatrices() {
        // A zero-width or zero-height rectangle, such as a fresh all-zero RectF, becomes the full
        // frame from 0 to 1.
        if (cropRect.width() == 0 || cropRect.height() == 0) {
            cropRect.left = 0f;
            cropRect.right = 1f;
            cropRect.top = 0f;
            cropRect.bottom = 1f;
        }
        // These locals shadow the fields but hold the same objects.
        int orientation = getRequestedOrientation();
        Size textureSize = getSurfaceTextureSizeValue();
        RectF cropRect = getCropRectValue();
        computeCrop(textureSize, cropRect, orientation);
        updateViewport();
        updateTextureMatrix(orientation);
    }

    /**
     * Returns the raw orientation, not correctedOrientation.
     */
    public int getRequestedOrientation() {
        return orientation;
    }

    public Viewport getOutputViewport() {
        return outputViewport;
    }

    public Viewport getTextureViewport() {
        return textureViewport;
    }

    public Viewport getCropViewport() {
        return cropViewport;
    }

    public Size getSurfaceTextureSizeValue() {
        return surfaceTextureSize;
    }

    public Size getCaptureSurfaceSize() {
        return captureSurfaceSize;
    }

    public RectF getCropRectValue() {
        return cropRect;
    }

    // Maps the crop rectangle into the rotated texture space and sets the crop size and viewports.
    private void computeCrop(Size textureSize, RectF cropRect, int orientation) {
        int textureWidth = textureSize.width;
        int textureHeight = textureSize.height;
        // For 90 and 270 the texture's sides swap: 1280x720 is treated as 720x1280.
        if (orientation == 270 || orientation == 90) {
            textureWidth = textureSize.height;
            textureHeight = textureSize.width;
        }
        float cropLeft;
        float cropRight;
        float cropTop;
        float cropBottom;
        // Rotates the fractional rectangle into the texture's frame; the second table equals the
        // first at orientation minus 90, e.g. type 1 at 0 matches type 2 at 270.
        if (surfaceType == 2) {
            switch (orientation) {
                case 0:
                    cropLeft = cropRect.left;
                    cropRight = cropRect.right;
                    cropTop = cropRect.top;
                    cropBottom = cropRect.bottom;
                    break;
                case 90:
                    cropLeft = 1f - cropRect.bottom;
                    cropRight = 1f - cropRect.top;
                    cropTop = cropRect.left;
                    cropBottom = cropRect.right;
                    break;
                case 180:
                    cropLeft = 1f - cropRect.right;
                    cropRight = 1f - cropRect.left;
                    cropTop = 1f - cropRect.bottom;
                    cropBottom = 1f - cropRect.top;
                    break;
                case 270:
                    cropLeft = cropRect.top;
                    cropRight = cropRect.bottom;
                    cropTop = 1f - cropRect.right;
                    cropBottom = 1f - cropRect.left;
                    break;
                default:
                    // Unknown orientations log and return, leaving the earlier crop size and
                    // viewports unchanged.
                    Logger2.error(tag, "invalid orientation");
                    return;
            }
        } else {
            switch (orientation) {
                case 0:
                    cropLeft = cropRect.top;
                    cropRight = cropRect.bottom;
                    cropTop = 1f - cropRect.right;
                    cropBottom = 1f - cropRect.left;
                    break;
                case 90:
                    cropLeft = cropRect.left;
                    cropRight = cropRect.right;
                    cropTop = cropRect.top;
                    cropBottom = cropRect.bottom;
                    break;
                case 180:
                    cropLeft = 1f - cropRect.bottom;
                    cropRight = 1f - cropRect.top;
                    cropTop = cropRect.left;
                    cropBottom = cropRect.right;
                    break;
                case 270:
                    cropLeft = 1f - cropRect.right;
                    cropRight = 1f - cropRect.left;
                    cropTop = 1f - cropRect.bottom;
                    cropBottom = 1f - cropRect.top;
                    break;
                default:
                    Logger2.error(tag, "invalid orientation");
                    return;
            }

        }
        if (!enableCropOutput) {
            cropWidth = textureWidth;
            cropHeight = textureHeight;
            textureViewport.x = 0;
            textureViewport.y = 0;
        } else {
            // Example with type 1, orientation 90, a 1280x720 texture and crop left 0.1, right
            // 0.9, top 0, bottom 1: the sides swap to 720x1280, cropWidth = round(0.8*720) = 576,
            // cropHeight = 1280, x = -72 and y = 0.
            cropWidth = Math.round((cropRight - cropLeft) * textureWidth);
            cropHeight = Math.round((cropBottom - cropTop) * textureHeight);
            // Negative offsets shift the full texture so the crop region starts at the origin; y
            // counts from the bottom edge through 1 - cropBottom.
            textureViewport.x = -Math.round(cropLeft * textureWidth);
            textureViewport.y = -Math.round((1f - cropBottom) * textureHeight);
        }
        // The texture viewport always spans the whole rotated texture; only its offset carries the
        // crop.
        textureViewport.width = textureWidth;
        textureViewport.height = textureHeight;

        // The crop viewport is the crop size placed at the origin.
        cropViewport.x = 0;
        cropViewport.y = 0;
        cropViewport.width = cropWidth;
        cropViewport.height = cropHeight;
    }

    private void updateTextureMatrix(int orientation) {
        // The texture matrix follows the orientation in both tables; the second table's display
        // matrix is the one the first uses at orientation minus 90, e.g. 0 gives D, as type 2 does
        // at 270.
        if (surfaceType == 2) {
            switch (orientation) {
                case 0:
                    displayMatrix = GlConstants.displayMatrixA;
                    textureMatrix = GlConstants.textureMatrix0;
                    break;
                case 90:
                    displayMatrix = GlConstants.displayMatrixB;
                    textureMatrix = GlConstants.textureMatrix90;
                    break;
                case 180:
                    displayMatrix = GlConstants.displayMatrixC;
                    textureMatrix = GlConstants.textureMatrix180;
                    break;
                case 270:
                    displayMatrix = GlConstants.displayMatrixD;
                    textureMatrix = GlConstants.textureMatrix270;
                    break;
                default:
                    Logger2.error(tag, "invalid orientation");
                    return;
            }

        } else {
            switch (orientation) {
                case 0:
                    displayMatrix = GlConstants.displayMatrixD;
                    textureMatrix = GlConstants.textureMatrix0;
                    break;
                case 90:
                    displayMatrix = GlConstants.displayMatrixA;
                    textureMatrix = GlConstants.textureMatrix90;
                    break;
                case 180:
                    displayMatrix = GlConstants.displayMatrixB;
                    textureMatrix = GlConstants.textureMatrix180;
                    break;
                case 270:
                    displayMatrix = GlConstants.displayMatrixC;
                    textureMatrix = GlConstants.textureMatrix270;
                    break;
                default:
                    Logger2.error(tag, "invalid orientation");
                    return;
            }
        }
    }

    private void updateCorrectedOrientation() {
        // Example: when the flip is needed, 270 becomes (270+180)%360 = 90.
        correctedOrientation = OrientationUtils.needsOrientationFlip(hint) ? (orientation + 180) % 360 : orientation;
        Logger2.debug(tag, "corrected orientation:" + correctedOrientation);
    }

    private void updateViewport() {
        // Without texture cropping the output viewport takes the offset instead, from the
        // unrotated crop rectangle and the capture texture size: 1000x2000 with left 0.1 and
        // bottom 0.9 gives x = -100 and y = -200.
        if (!enableCropOutput) {
            outputViewport.x = -Math.round(cropRect.left * captureTextureSize.width);
            outputViewport.y = -Math.round((1f - cropRect.bottom) * captureTextureSize.height);
        } else {
            outputViewport.x = 0;
            outputViewport.y = 0;
        }
        // The size is always the full capture texture.
        outputViewport.width = captureTextureSize.width;
        outputViewport.height = captureTextureSize.height;
    }

}
