/*
 * Wraps a native camera preview reached through the pointer in swigCPtr, and each call goes
 * through CameraJNI with that pointer and this object. getTimeLine returns null until start builds
 * the timeline wrapper, and again after end. delete frees the native object only once, and
 * finalize calls delete as a fallback.
 */
package com.renvozo.mtmvcore.application.media;

import android.content.Context;

import com.renvozo.glx.utils.GlxNativesLoader;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.mtmvcore.application.NativeHelper;

public class CameraPreview {
    static {
        // Runs when the class initializes, so it happens before any constructor reaches CameraJNI.
        GlxNativesLoader.load();
    }

    protected boolean swigCMemOwn;
    private long swigCPtr;
    MTMVTimeLine timeLine;

    protected CameraPreview(long cPtr, boolean cMemoryOwn) {
        swigCMemOwn = cMemoryOwn;
        swigCPtr = cPtr;
    }


    public CameraPreview(Context context) {
        this(CameraJNI.new_CameraPreview(), true);
        NativeHelper.init(context);
    }

    protected static long getCPtr(CameraPreview obj) {
        return (obj == null) ? 0 : obj.swigCPtr;
    }

    public synchronized void delete() {
        if (swigCPtr != 0) {
            if (swigCMemOwn) {
                // Ownership is cleared before freeing, so a second delete, such as the one from
                // finalize, cannot free the same object twice.
                swigCMemOwn = false;

                CameraJNI.delete_CameraPreview(swigCPtr);
            }
            swigCPtr = 0;
        }
    }

    public void end() {
        CameraJNI.CameraPreview_end(swigCPtr, this);
        timeLine = null;
    }

    @Override
    protected void finalize() {
        delete();
    }

    public MTMVTimeLine getTimeLine() {
        return timeLine;
    }

    public void setCurTime(int ms) {
        CameraJNI.CameraPreview_setCurTime(swigCPtr, this, ms);
    }

    public void start() {
        CameraJNI.CameraPreview_start(swigCPtr, this);
        timeLine = new MTMVTimeLine(CameraJNI.CameraPreview_getTimeLine(swigCPtr, this), false);
    }

    public void updateTexture(int texID1, int texID2, int w, int h) {
        CameraJNI.CameraPreview_updateTexture(swigCPtr, this, texID1, texID2, w, h);
    }
}
