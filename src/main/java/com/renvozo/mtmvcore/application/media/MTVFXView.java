/*
 * Java handle for a native effect view, reached through the pointer in swigCPtr. The two create
 * factories ask native code for a view from an aspect ratio and a content size, and optionally a
 * config path and a type name. They return null when native code gives back 0. Every instance
 * method forwards swigCPtr to a matching native method, so show, hide, render control, touch input
 * and timeline attachment all act on that one native object. release sets swigCPtr to 0, and every
 * later call then passes 0 to native code.
 */
package com.renvozo.mtmvcore.application.media;

import com.renvozo.media.mtmvcore.MTMVTimeLine;

public class MTVFXView {
    /**
     * Holds the native view pointer. It is set by the constructor and zeroed only by release.
     */
    protected long swigCPtr;

    protected MTVFXView(long nativeInstance) {
        this.swigCPtr = nativeInstance;
    }

    /**
     * Returns null when native creation gives 0, so callers must check the result before using it.
     */
    public static MTVFXView create(float aspectRatio, float contentSize) {
        long ptr = nativeCreate(aspectRatio, contentSize);
        if (ptr == 0) return null;
        else return new MTVFXView(ptr);
    }

    public static native long nativeCreate(float aspectRatio, float contentSize);

    /**
     * Follows the same null rule as the two-argument create, and also passes path and typeName to
     * the native side.
     */
    public static MTVFXView create(float aspectRatio, float contentSize, String path, String typeName) {
        long ptr = nativeCreate(aspectRatio, contentSize, path, typeName);
        if (ptr == 0) return null;
        else return new MTVFXView(ptr);
    }

    public static native long nativeCreate(float aspectRatio, float contentSize,
                                           String path, String typeName);


    /**
     * Passes both the timeline's native context and the timeline object itself. A null timeLine
     * throws NullPointerException at getNativeContext before any native call is made.
     */
    public void addToTimeLine(MTMVTimeLine timeLine) {
        nativeAddToTimeLine(swigCPtr, timeLine.getNativeContext(), timeLine);
    }

    public void disableRecordAction() {
        nativeDisableRecordAction(swigCPtr);
    }

    public void disableTail() {
        nativeDisableTail(swigCPtr);
    }

    public void disableTouchEvent() {
        nativeDisableTouchEvent(swigCPtr);
    }

    public void enableRecordAction() {
        nativeEnableRecordAction(swigCPtr);
    }

    public void enableTail() {
        nativeEnableTail(swigCPtr);
    }

    public void enableTouchEvent() {
        nativeEnableTouchEvent(swigCPtr);
    }

    public float getContentRotation() {
        return nativeGetContentRotation(swigCPtr);
    }

    public float getContentSize() {
        return nativeGetContentSize(swigCPtr);
    }

    /**
     * The native duration is a float, and the cast truncates toward zero, so 1500.9 becomes 1500.
     */
    public long getDuration() {
        return (long) nativeGetDuration(swigCPtr);
    }

    public float getTouchEndTime() {
        return nativeGetTouchEndTime(swigCPtr);
    }

    public float getTouchStartTime() {
        return nativeGetTouchStartTime(swigCPtr);
    }

    /**
     * Each call builds a new MTVFXTrack wrapper from the returned pointer, or returns null when
     * that pointer is 0.
     */
    public MTVFXTrack getTrack() {
        long ptr = nativeGetTrack(swigCPtr);
        if (ptr == 0) return null;
        else return new MTVFXTrack(ptr);
    }

    public int getUpdateMode() {
        return nativeGetUpdateMode(swigCPtr);
    }

    public int getVFXType() {
        return nativeGetVFXType(swigCPtr);
    }

    public void hide() {
        nativeHide(swigCPtr);
    }

    public boolean isEnableColor() {
        return this.nativeIsEnableColor(swigCPtr);
    }

    public boolean isEnableRotation() {
        return this.nativeIsEnableRotation(swigCPtr);
    }

    public boolean isEnableSize() {
        return this.nativeIsEnableSize(swigCPtr);
    }

    public native void nativeAddToTimeLine(long paramLong, long objId, MTMVTimeLine timeLine);

    public native void nativeDisableRecordAction(long nativeInstance);

    public native void nativeDisableTail(long nativeInstance);

    public native void nativeDisableTouchEvent(long nativeInstance);

    public native void nativeEnableRecordAction(long nativeInstance);

    public native void nativeEnableTail(long nativeInstance);

    public native void nativeEnableTouchEvent(long nativeInstance);

    public native float nativeGetContentRotation(long nativeInstance);

    public native float nativeGetContentSize(long nativeInstance);

    public native float nativeGetDuration(long nativeInstance);

    public native float nativeGetTouchEndTime(long nativeInstance);

    public native float nativeGetTouchStartTime(long nativeInstance);

    public native long nativeGetTrack(long nativeInstance);

    public native int nativeGetUpdateMode(long nativeInstance);

    public native int nativeGetVFXType(long nativeInstance);

    public native void nativeHide(long nativeInstance);

    public native boolean nativeIsEnableColor(long nativeInstance);

    public native boolean nativeIsEnableRotation(long nativeInstance);

    public native boolean nativeIsEnableSize(long nativeInstance);

    public native void nativePauseRender(long nativeInstance);

    public native void nativeRelease(long nativeInstance);

    public native void nativeResumeRender(long nativeInstance);

    public native boolean nativeSetConfigs(long nativeInstance, String extraPath, String configPath);

    public native void nativeSetContentColor(long nativeInstance, int r, int g);

    public native void nativeSetContentRotation(long nativeInstance, float duration);

    public native void nativeSetContentSize(long nativeInstance, float contentSize);

    public native void nativeSetDuration(long nativeInstance, float duration);

    public native void nativeSetTouchCallback(long nativeInstance, MTVFXView vfxView, MTTouchInterface mtTouchInterface);

    public native void nativeSetTouchEndTime(long nativeInstance, float v);

    public native void nativeSetTouchStartTime(long nativeInstance, float v);

    public native void nativeSetUpdateMode(long nativeInstance, int i);

    public native void nativeShow(long nativeInstance);

    public native void nativeStartRender(long nativeInstance);

    public native void nativeStopRender(long nativeInstance);

    public native void nativeTouchBy(long nativeInstance, float deltaX, float deltaY);

    public native void nativeTouchTo(long nativeInstance, float moveX, float moveY);

    public void pauseRender() {
        nativePauseRender(swigCPtr);
    }

    /**
     * Zeroing swigCPtr after the native release means later calls no longer carry the freed
     * pointer; they pass 0 instead.
     */
    public void release() {
        nativeRelease(swigCPtr);
        swigCPtr = 0;
    }

    public void resumeRender() {
        nativeResumeRender(swigCPtr);
    }

    /**
     * Returns the native result, with path and typename passed to the native parameters in that
     * order.
     */
    public boolean setConfigs(String path, String typename) {
        return nativeSetConfigs(swigCPtr, path, typename);
    }

    /**
     * Passes color and alpha as the native method's second and third arguments, in that order.
     */
    public void setContentColor(int color, int alpha) {
        nativeSetContentColor(swigCPtr, color, alpha);
    }

    public void setContentRotation(float rotation) {
        nativeSetContentRotation(swigCPtr, rotation);
    }

    public void setContentSize(float size) {
        nativeSetContentSize(swigCPtr, size);
    }

    /**
     * The long duration widens to float, which holds whole numbers exactly only up to 16,777,216,
     * so larger durations may be rounded before they reach native code.
     */
    public void setDuration(long duration) {
        nativeSetDuration(swigCPtr, duration);
    }

    public void setTouchEndTime(float timeFromStart) {
        nativeSetTouchEndTime(swigCPtr, timeFromStart);
    }

    public void setTouchStartTime(float timeFromStart) {
        nativeSetTouchStartTime(swigCPtr, timeFromStart);
    }

    /**
     * Passes this view alongside the callback, so the native side receives both the view and the
     * MTTouchInterface to call.
     */
    public void setTouchesCallback(MTTouchInterface callback) {
        nativeSetTouchCallback(swigCPtr, this, callback);
    }

    /**
     * Passes the int mode straight through, and getUpdateMode reads it back from native code.
     */
    public void setUpdateMode(int mode) {
        nativeSetUpdateMode(swigCPtr, mode);
    }

    public void show() {
        nativeShow(swigCPtr);
    }

    public void startRender() {
        nativeStartRender(swigCPtr);
    }

    public void stopRender() {
        nativeStopRender(swigCPtr);
    }

    /**
     * touchBy sends a relative movement as deltaX and deltaY, while touchTo below sends moveX and
     * moveY through a separate native call.
     */
    public void touchBy(float deltaX, float deltaY) {
        nativeTouchBy(swigCPtr, deltaX, deltaY);
    }

    public void touchTo(float moveX, float moveY) {
        nativeTouchTo(swigCPtr, moveX, moveY);
    }
}
