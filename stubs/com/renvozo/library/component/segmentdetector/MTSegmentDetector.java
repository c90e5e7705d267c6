// Stand-in for the segment detector component (native body/hair segmentation): keeps listeners and the paused flag, detects nothing.
package com.renvozo.library.component.segmentdetector;

import com.renvozo.library.camera.CameraComponent;

import java.util.ArrayList;
import java.util.List;

public class MTSegmentDetector extends CameraComponent {
    private final List<OnSegmentDetectListener> listeners = new ArrayList<>();
    private boolean paused;

    public interface OnSegmentDetectListener {
    }

    public void addOnSegmentDetectListeners(OnSegmentDetectListener listener) {
        listeners.add(listener);
    }

    public void pauseSegment() {
        paused = true;
    }

    public void resumeSegment() {
        paused = false;
    }
}
