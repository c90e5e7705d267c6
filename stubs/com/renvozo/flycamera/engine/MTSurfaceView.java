// Stand-in for the flycamera GL preview view (the SurfaceView the engine draws the preview into).
// GL draws nothing here: it is a plain SurfaceView.
package com.renvozo.flycamera.engine;

import android.content.Context;
import android.view.SurfaceView;

public class MTSurfaceView extends SurfaceView {
    public MTSurfaceView(Context context) {
        super(context);
    }
}
