// Stand-in for the MV core GL backend's ES 2.0 GLSurfaceView, which reports its GL thread id.
// The stand-in backend never creates one (no renderer thread runs on the host).
package com.renvozo.mtmvcore.backend.android.surfaceview;

import android.content.Context;
import android.opengl.GLSurfaceView;

public class GLSurfaceView20 extends GLSurfaceView {
    private long glThreadId;

    public GLSurfaceView20(Context context) {
        super(context);
    }

    public long getGlThreadId() {
        return glThreadId;
    }
}
