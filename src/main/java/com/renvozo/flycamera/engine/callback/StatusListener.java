/*
 * Callback that receives a status report as an integer code plus a text message.
 */
package com.renvozo.flycamera.engine.callback;

public interface StatusListener {
    void onStatus(int what, String msg);
}
