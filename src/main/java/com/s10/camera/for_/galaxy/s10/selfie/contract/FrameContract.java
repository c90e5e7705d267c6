/*
 * Declares the frame overlay contract on top of the camera AR contract. The presenter takes the
 * preview and frame rectangles, offset values, an index and a style, and the view draws the result
 * through showFrame.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract;

import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.s10.camera.for_.galaxy.s10.selfie.contract.base.CameraContract;

public interface FrameContract {

    interface FrameView extends CameraContract.ArView {

        void showFrame(boolean selected, float dx, float dy, int index);
    }


    abstract class FramePresenter extends CameraContract.ArPresenter<FrameView> {

        public abstract void setFrameIndex(int selectedIndex);

        public abstract void setFrameRects(@NonNull Rect previewRect, @NonNull Rect frameRect);

        public abstract void setFrameValues(float[] dxdyInfo);

        public abstract void setFrameStyle(int targetStyle);

        @Override
        public void setBasePresenter(SelfieCameraContract.SelfieCameraPresenter2 basePresenter) {
            super.setBasePresenter(basePresenter);
            // After the base registration, the camera presenter's controller is set to this
            // presenter's camera helper, so that presenter's getProcessor and getCameraController
            // return it. A null presenter skips this step.
            if (basePresenter != null) {
                basePresenter.setDelegate(getCameraHelper());
            }
        }
    }
}
