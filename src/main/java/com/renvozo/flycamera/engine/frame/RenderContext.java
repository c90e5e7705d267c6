/*
 * Bundles one render pass's frame parameters, preview geometry, frame state and an externally
 * supplied framebuffer. reset clears only config, so previewInfo, frameState, enabled and dirty
 * keep their values.
 */
package com.renvozo.flycamera.engine.frame;

import com.renvozo.flycamera.FrameData;

public class RenderContext {
    public boolean enabled;

    public final FrameData.FrameParams config = new FrameData.FrameParams();
    public final PreviewInfo previewInfo = new PreviewInfo();
    public final FrameState frameState = new FrameState();

    public boolean dirty;

    public final PingPongFbo fbo;

    public RenderContext(PingPongFbo fbo) {
        this.fbo = fbo;
    }

    public void reset() {
        config.reset();
    }
}
