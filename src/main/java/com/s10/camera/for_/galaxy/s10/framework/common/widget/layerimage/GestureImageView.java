/*
 * An ImageView whose touches go first to a GestureDetector. A confirmed single tap notifies the
 * registered listener. A double tap zooms only when the action is SCALE_MAX_OR_RESTORE, switching
 * between a scaled matrix and FIT_CENTER. The zoomed flag records which of the two states is
 * showing.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget.layerimage;

import android.content.Context;
import android.graphics.Matrix;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.renvozo.widget.layeredimageview.layer.ImageMatrixLayer;

/**
 * An image view for the album's picture page: a single tap reports to the click listener, a
 * double tap zooms to twice the size around the tap or back to fit (as its action says).
 */
public class GestureImageView extends AppCompatImageView {

    /** Told about a single tap on the image. */
    public interface OnImageClickListener {
        void onImageClick(GestureImageView imageView);
    }

    private static final float MAX_SCALE = 2f;

    /**
     * With the default NONE, a double tap does nothing until setDoubleTapAction is called.
     */
    private ImageMatrixLayer.DoubleTapAction doubleTapAction = ImageMatrixLayer.DoubleTapAction.NONE;
    private OnImageClickListener clickListener;
    private boolean zoomed;
    private final GestureDetector detector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down event makes onTouchEvent return true, so the view keeps
                // receiving the rest of the gesture.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (clickListener != null) {
                    clickListener.onImageClick(GestureImageView.this);
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapAction != ImageMatrixLayer.DoubleTapAction.SCALE_MAX_OR_RESTORE) {
                    // Returning false leaves the double tap unhandled for any other action.
                    return false;
                }
                toggleZoom(e.getX(), e.getY());
                return true;
            }
        });
    }

    public void setDoubleTapAction(ImageMatrixLayer.DoubleTapAction action) {
        doubleTapAction = action;
    }

    public void setOnClickListener2(OnImageClickListener listener) {
        clickListener = listener;
    }

    private void toggleZoom(float x, float y) {
        if (zoomed) {
            // Going back to FIT_CENTER makes the view compute its fitted matrix again, undoing the
            // zoom.
            setScaleType(ScaleType.FIT_CENTER);
            zoomed = false;
            return;
        }
        // Works on a copy of the matrix in effect now, which is then applied with setImageMatrix.
        Matrix matrix = new Matrix(getImageMatrix());
        // Scaling about the tap point keeps the spot under the finger in place. Example: tapped at
        // (100, 200), that point stays put while distances from it double.
        matrix.postScale(MAX_SCALE, MAX_SCALE, x, y);
        setScaleType(ScaleType.MATRIX);
        setImageMatrix(matrix);
        zoomed = true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees each event first; the base ImageView handles only events the detector
        // did not consume.
        return detector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
