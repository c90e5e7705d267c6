/*
 * Abstract contract for a render output. The receivers here create their EGL surface in onPrepare,
 * make it current in isReady, draw in onOutputTexture, and free it in onStop or
 * releaseGlResources.
 */
package com.renvozo.flycamera.engine.output;

import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.engine.RenderEngine;
import com.renvozo.flycamera.engine.frame.RenderContext;
import com.renvozo.flycamera.gles.EglCore;

public abstract class OutputReceiver {
    public abstract void onPrepare(EglCore egl, Object surface);
    public abstract boolean onOutputTexture(RenderEngine engine, RenderContext ctx, FrameData.FrameParams frameParams, int textureId);
    public abstract void onStop();
    public abstract void releaseGlResources();
    public abstract boolean isReady();
    public abstract String getName();
}
