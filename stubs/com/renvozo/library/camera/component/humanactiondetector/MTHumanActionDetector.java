// Stand-in for the camera SDK's human-action detector component (native detector): keeps listeners, detects nothing.
package com.renvozo.library.camera.component.humanactiondetector;

import com.renvozo.library.camera.CameraComponent;

import java.util.ArrayList;
import java.util.List;

public class MTHumanActionDetector extends CameraComponent {
    private final List<OnHumanActionDetectListener> listeners = new ArrayList<>();

    public interface OnHumanActionDetectListener {
    }

    public void addHumanActionDetectorListener(OnHumanActionDetectListener listener) {
        listeners.add(listener);
    }
}
