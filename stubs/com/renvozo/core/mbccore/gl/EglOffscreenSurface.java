// Stand-in for the mbccore offscreen (pbuffer) EGL surface. No EGL here: it keeps its size.
package com.renvozo.core.mbccore.gl;

import com.renvozo.flycamera.gles.EglCore;
import com.renvozo.flycamera.gles.EglRenderTarget;

public class EglOffscreenSurface extends EglRenderTarget {
    public EglOffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore, width, height);
    }
}
