/*
 * Declares the gesture callbacks a layered image container hands to its layers. Attach, detach and
 * update receive a GestureState, and the remaining callbacks receive raw MotionEvents, some paired
 * with a second event and two floats.
 */
package com.renvozo.widget.layeredimageview;

import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Gestures a container hands to its layers. A method returning true consumes the gesture.
 */
public interface LayerGestureListener {
    /**
     * GestureState carries only two plain ints, action and mode, which the caller fills in.
     */
    boolean onLayerAttached(GestureState state);

    boolean onLayerDetached(GestureState state);

    /**
     * Returns nothing, so an update can never consume the gesture. The same holds for
     * onTwoFingerDown, onShowPress, onTouchEnd and onTouchPointChanged.
     */
    void onLayerUpdated(GestureState state);

    boolean onDragEnd(MotionEvent lastEvent, MotionEvent e1, float vX, float vY);

    boolean onTwoFingerScroll(MotionEvent lastEvent, MotionEvent e1, float vX, float vY);

    boolean onTwoFingerUp(MotionEvent lastEvent, MotionEvent e1);

    void onTwoFingerDown(MotionEvent lastEvent, MotionEvent e1);

    boolean onScroll(MotionEvent lastEvent, MotionEvent e1, float vX, float vY);

    boolean onRotate(MotionEvent lastEvent, MotionEvent e1, float vX, float vY);

    boolean onPinch(MotionEvent lastEvent, MotionEvent e1, float vX, float vY);

    void onShowPress(MotionEvent e);

    boolean onSingleTapUp(MotionEvent e);

    boolean onTwoFingerFling(MotionEvent lastEvent, MotionEvent e1, float vX, float vY);

    boolean onFling(MotionEvent lastEvent, MotionEvent e1, float vX, float vY);

    /**
     * This is the only callback that receives three events.
     */
    boolean onMultiTouchEnd(MotionEvent lastEvent, MotionEvent e1, MotionEvent e2);

    boolean onLongPress(MotionEvent e);

    boolean onDoubleTapEvent(MotionEvent e);

    boolean onTouchDown(MotionEvent event);

    boolean onTouchUp(MotionEvent event);

    void onTouchEnd(MotionEvent event);

    boolean onTouchCancel(MotionEvent event);

    void onTouchPointChanged(PointF point, MotionEvent event);
}
