/*
 * Callback that receives an Exception when an operation fails.
 */
package com.renvozo.flycamera.engine.callback;

public interface ErrorHandler {
    void onError(Exception e);
}
