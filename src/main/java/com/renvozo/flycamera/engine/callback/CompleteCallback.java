/*
 * Callback with a single parameterless notification that some piece of work has completed.
 */
package com.renvozo.flycamera.engine.callback;

public interface CompleteCallback {
    void onComplete();
}
