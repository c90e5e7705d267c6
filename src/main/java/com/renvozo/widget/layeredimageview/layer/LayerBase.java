/*
 * Gives every layer a fixed container and an on/off flag, and implements each gesture and view
 * callback as an empty default. Boolean callbacks return false and void ones do nothing, so a
 * subclass overrides only the events and drawing hooks it uses. The container is set once in the
 * constructor and is never null afterwards. The enabled flag is stored here but read only by
 * subclasses.
 */
package com.renvozo.widget.layeredimageview.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;
import com.renvozo.widget.layeredimageview.GestureState;
import com.renvozo.widget.layeredimageview.LayerGestureListener;

public abstract class LayerBase<T extends AbsLayerContainer> implements LayerGestureListener {
    /**
     * Rejects a null container at once with a NullPointerException. The message names the runtime
     * subclass, since getClass() reports the concrete type, so getContainer() never needs a null
     * check.
     */
    public LayerBase(T container) {
        if (container == null) {
            throw new NullPointerException("It's illegal to pass a null Container instance to " + getClass().getSimpleName() + ".");
        }

        this.container = container;
    }

    /**
     * Typed as T so a subclass gets its own container type back without a cast.
     */
    protected T getContainer() {
        return this.container;
    }

    /**
     * Only stores the flag; nothing in this class checks it, so each subclass must test
     * isEnabled() in its own callbacks for the flag to have any effect.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * This hook and the ones up to onSizeChanged, plus onLayout, are empty, so a layer can ignore
     * matrix, background, draw, bitmap and size changes it doesn't need.
     */
    public void onMatrixChanged(Matrix matrix) {

    }

    public void onBackgroundChanged(Drawable background) {

    }

    public void onDraw(Canvas canvas) {

    }

    public void onBitmapChanged(Bitmap bitmap) {

    }

    public void onSizeChanged(int width, int height) {

    }

    /**
     * Both capability checks answer false for any value unless a subclass overrides them.
     */
    public boolean supportsAction(int action) {
        return false;
    }

    public boolean supportsMode(int mode) {
        return false;
    }

    @Override
    public boolean onLayerAttached(GestureState state) {
        return false;
    }

    @Override
    public boolean onLayerDetached(GestureState state) {
        return false;
    }

    @Override
    public void onLayerUpdated(GestureState state) {

    }

    @Override
    public boolean onDragEnd(MotionEvent lastEvent, MotionEvent e1, float vX, float vY) {
        return false;
    }

    @Override
    public boolean onTwoFingerScroll(MotionEvent lastEvent, MotionEvent e1, float vX, float vY) {
        return false;
    }

    @Override
    public boolean onTwoFingerUp(MotionEvent lastEvent, MotionEvent e1) {
        return false;
    }

    @Override
    public void onTwoFingerDown(MotionEvent lastEvent, MotionEvent e1) {

    }

    @Override
    public boolean onScroll(MotionEvent lastEvent, MotionEvent e1, float vX, float vY) {
        return false;
    }

    @Override
    public boolean onRotate(MotionEvent lastEvent, MotionEvent e1, float vX, float vY) {
        return false;
    }

    @Override
    public boolean onPinch(MotionEvent lastEvent, MotionEvent e1, float vX, float vY) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTwoFingerFling(MotionEvent lastEvent, MotionEvent e1, float vX, float vY) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent lastEvent, MotionEvent e1, float vX, float vY) {
        return false;
    }

    @Override
    public boolean onMultiTouchEnd(MotionEvent lastEvent, MotionEvent e1, MotionEvent e2) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onTouchDown(MotionEvent event) {
        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        return false;
    }

    @Override
    public void onTouchEnd(MotionEvent event) {

    }

    @Override
    public boolean onTouchCancel(MotionEvent event) {
        return false;
    }

    @Override
    public void onTouchPointChanged(PointF point, MotionEvent event) {
    }

    public void onLayout(int left, int top, int right, int bottom) {

    }

    /**
     * Assigned only in the constructor and never null after it.
     */
    private T container;

    /**
     * Layers start enabled.
     */
    private boolean enabled = true;
}
