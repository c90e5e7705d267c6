/*
 * Listener for engine lifecycle events: a start notice, each change to a new State, and the EGL
 * draw surface once GL is ready.
 */
package com.renvozo.flycamera.engine.callback;

import com.renvozo.flycamera.engine.State;
import com.renvozo.flycamera.gles.EglSurface;

public interface StateListener {
    void onStart();
    void onStateChanged(State newState);
    void onGlReady(EglSurface drawSurface);
}
