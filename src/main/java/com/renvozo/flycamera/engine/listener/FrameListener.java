package com.renvozo.flycamera.engine.listener;

import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.engine.RenderEngine;
import com.renvozo.flycamera.engine.frame.PreviewInfo;

/**
 * Told when the camera texture of a frame has been drawn into the input framebuffer.
 */
public interface FrameListener {
    void onDrawTexture(RenderEngine engine, PreviewInfo previewInfo, FrameData.FrameParams frameParams);
}
