/*
 * Callback that is handed a RenderContext as the result of rendering work.
 */
package com.renvozo.flycamera.engine.callback;

import com.renvozo.flycamera.engine.frame.RenderContext;

public interface ResultListener {
    void onResult(RenderContext context);
}
