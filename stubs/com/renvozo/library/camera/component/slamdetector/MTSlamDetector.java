// Stand-in for the camera SDK's SLAM detector component (native detector): keeps its listener, detects nothing.
package com.renvozo.library.camera.component.slamdetector;

import com.renvozo.library.camera.CameraComponent;

public class MTSlamDetector extends CameraComponent {
    private OnSlamDetectListener listener;

    public interface OnSlamDetectListener {
    }

    public void setOnSlamDetectListener(OnSlamDetectListener listener) {
        this.listener = listener;
    }
}
