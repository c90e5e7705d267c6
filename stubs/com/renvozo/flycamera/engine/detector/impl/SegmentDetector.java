// Stand-in for the flycamera real-time segmentation detector (native segment model run on each
// drawn frame). No model here: it keeps the callback it was given and detects nothing.
package com.renvozo.flycamera.engine.detector.impl;

import com.renvozo.flycamera.CameraOptions;
import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.engine.RenderEngine;
import com.renvozo.flycamera.engine.frame.PreviewInfo;
import com.renvozo.flycamera.engine.listener.FrameListener;

public class SegmentDetector implements FrameListener {
    private CameraOptions.SegmentDetectCallback segmentDetectCallback;

    public void setSegmentDetectCallback(CameraOptions.SegmentDetectCallback callback) {
        this.segmentDetectCallback = callback;
    }

    public CameraOptions.SegmentDetectCallback getSegmentDetectCallback() {
        return segmentDetectCallback;
    }

    @Override
    public void onDrawTexture(RenderEngine engine, PreviewInfo previewInfo, FrameData.FrameParams frameParams) {
    }
}
