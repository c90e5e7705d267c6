/*
 * Converts face-detection output from the camera into an on-screen frame position and passes raw
 * face data to the current mode helper. setFrameRects and setFrameIndex store the preview
 * rectangle and orientation, which setFrameValues then uses to map each normalized point pair into
 * view coordinates before asking the view to draw the frame. The class also acts as the
 * camera-open guard, refusing to open while a capture runs, and as the facing provider for its
 * render callback. start registers it as that guard with the permission service.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraPermissionService;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.FocusController;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.selfie.camera.SelfieCameraCallback;
import com.s10.camera.for_.galaxy.s10.selfie.contract.FrameContract;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;

import java.util.ArrayList;
import java.util.List;

public class FaceDetectPresenter extends FrameContract.FramePresenter
        implements CameraPermissionService.CameraOpenGuard, SelfieCameraCallback.FacingProvider {

    /**
     * Set by setFrameRects. While it is null, setFrameValues hides the frame, so the rects must
     * arrive before any face values can show a frame. The frameRect argument is not kept.
     */
    private Rect previewRect;

    /**
     * Orientation in degrees, set through setFrameIndex. Only 0, 90, 180 and 270 are mapped; for
     * any other value both coordinates of every point stay 0.
     */
    private int orientation;

    /**
     * Reused across calls: it is cleared rather than reallocated, and set to null when no values
     * arrive.
     */
    private List<PointF> facePoints;

    @Override
    public void setFrameIndex(int index) {
        orientation = index;
    }

    @Override
    public void setFrameRects(@NonNull Rect previewRect, @NonNull Rect frameRect) {
        this.previewRect = previewRect;
    }

    @Override
    protected void onFaceData(FaceData faceData) {
        // Face data is dropped silently unless the view is attached and the base presenter, its
        // helper and the current mode helper are all present.
        if (!isViewAttached()) {
            return;
        }
        if (getBasePresenter() == null || getBasePresenter().getHelper() == null) {
            return;
        }
        final BaseModeHelper helper = getBasePresenter().getHelper().getCurrentHelper();
        if(helper == null) {
            return;
        }
        helper.onFaceData(faceData);
    }

    @Override
    public void setFrameValues(float[] values) {
        if (!isViewAttached()) {
            return;
        }
        // Null or empty input means no face, so the cached points are dropped and the frame is
        // hidden.
        if (values == null || values.length == 0) {
            facePoints = null;
            getView().showFrame(false, 0, 0, 0);
            return;
        }

        if (previewRect == null) {
            getView().showFrame(false, 0, 0, 0);
            return;
        }

        if (facePoints == null) {
            facePoints = new ArrayList<>();
        } else {
            facePoints.clear();
        }

        PointF centerPoint;
        // values hold normalized (x, y) pairs; map each into preview coordinates by orientation
        for (int i = 0; i < values.length; i += 2) {
            // Each step reads values[i] and values[i + 1], so the array must have an even length.
            float valueX = values[i];
            float valueY = values[i + 1];
            float pointX = 0;
            float pointY = 0;
            final int width = previewRect.width();
            final int height = previewRect.height();
            // Example with a 1080x1440 preview whose top is 100 and the pair (0.1, 0.2). At
            // orientation 0, x = 0.1*1080 + 540 = 648 and y = -0.2*1440 + 720 + 100 = 532. At
            // orientation 90, x = -0.2*1080 + 540 = 324 and y = -0.1*1440 + 720 + 100 = 676. Only
            // y gets the rect's top offset.
            if (orientation == 0) {
                pointX = valueX * width + width / 2.0f;
                pointY = -valueY * height + height / 2.0f + previewRect.top;
            } else if (orientation == 90) {
                pointX = -valueY * width + width / 2.0f;
                pointY = -valueX * height + height / 2.0f + previewRect.top;
            } else if (orientation == 180) {
                pointX = -valueX * width + width / 2.0f;
                pointY = valueY * height + height / 2.0f + previewRect.top;
            } else if (orientation == 270) {
                pointX = valueY * width + width / 2.0f;
                pointY = valueX * height + height / 2.0f + previewRect.top;
            }
            centerPoint = new PointF(pointX, pointY);
            facePoints.add(centerPoint);
        }

        // Only the first mapped point places the frame. Index 0 exists because values is non-empty
        // here.
        centerPoint = facePoints.get(0);
        getView().showFrame(true, centerPoint.x, centerPoint.y, orientation);
    }

    @Override
    public void setFrameStyle(int faceCount) {
        if (!isViewAttached()) {
            return;
        }
        // Only zero faces hides the frame; for any other count this method does nothing, and
        // showing the frame is left to setFrameValues.
        if (faceCount == 0) {
            getView().showFrame(false, 0, 0, 0);
        }
    }

    @Override
    public boolean isFrontFacing() {
        // Decided from the screen aspect ratio, not from the camera: true for full screen or 16:9,
        // false otherwise.
        CameraDelegater.AspectRatioEnum aspectRatio = CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getScreenRatio());
        return aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN
                || aspectRatio == CameraDelegater.AspectRatioEnum.RATIO_16_9;
    }

    @Override
    public boolean canOpenCamera() {
        // Opening is refused when there is no base presenter or while it is capturing.
        if (getBasePresenter() == null) {
            return false;
        }
        return !getBasePresenter().isCapturing();
    }

    @Override
    protected boolean isFaceDetectEnabled() {
        return false;
    }

    @Override
    protected FocusController createFaceService() {
        return new FocusController(getView().getHeight(), true);
    }

    @Override
    public void start() {
        // Registers this presenter after the superclass start, so the permission service consults
        // canOpenCamera before opening the camera.
        super.start();
        getCameraHelper().getPermissionService().setPermissionGuard(this);
    }

    @Override
    protected MTCamera.ParamsProvider createRenderCallback() {
        // Passes this presenter as the FacingProvider, so the callback gets its facing answer from
        // isFrontFacing.
        return new SelfieCameraCallback(getCameraHelper(), this);
    }

}
