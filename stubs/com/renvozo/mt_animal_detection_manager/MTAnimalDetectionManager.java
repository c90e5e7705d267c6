// Stand-in for the animal detection component (native detector): keeps listeners, detects nothing.
package com.renvozo.mt_animal_detection_manager;

import com.renvozo.library.camera.CameraComponent;

import java.util.ArrayList;
import java.util.List;

public class MTAnimalDetectionManager extends CameraComponent {
    private final List<OnAnimalDetectionListener> listeners = new ArrayList<>();

    public interface OnAnimalDetectionListener {
    }

    public void addOnAnimalDetectionListener(OnAnimalDetectionListener listener) {
        listeners.add(listener);
    }
}
