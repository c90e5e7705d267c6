/*
 * Shows a magnified copy of the image around the finger in a square window pinned to the top-left
 * or top-right corner of the container. Touch callbacks update touchPoint and the touching flag
 * and then invalidate the container, so onDraw does all the drawing. They act only when the layer
 * and the container's touch are both enabled. Each onDraw rebuilds both candidate windows, moves
 * the window away from the finger, cuts a square around the touch point, maps it to bitmap pixels
 * and stretches it into the window. An optional OverlayPainter can add to the mirror image and
 * replace the default cursor circles.
 */
package com.renvozo.widget.layeredimageview.layer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.view.MotionEvent;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;

/**
 * 镜像窗口图层：在左上或右上角的窗口中显示触点周围的放大图像
 */
public class MirrorWindowLayer extends LayerBase<AbsLayerContainer> {

    private static final String CLASS_NAME = "com.renvozo.widget.layeredimageview.layer.MirrorWindowLayer";

    /**
     * drawCursor and drawTouchCursor return true when they drew the cursor themselves, which skips
     * the default circles; drawMirrorImage is called after the bitmap, inside the window clip.
     */
    public interface OverlayPainter {
        boolean drawCursor(@NonNull Canvas canvas, @NonNull Paint paint, int circleColor, float radius, float strokeWidth, float availableLeft, float availableTop);

        boolean drawTouchCursor(@NonNull Canvas canvas, @NonNull Paint paint, int circleColor, float radius, float strokeWidth, float availableLeft, float availableTop);

        void drawMirrorImage(@NonNull Canvas canvas,
                             @NonNull Bitmap bitmap,
                             @NonNull Paint paint,
                             @NonNull Rect rect,
                             @NonNull RectF clipRect);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Geometry is rebuilt every frame, so the windows follow changes in view or image size
        // with no resize callback.
        updateLayout(getContainer().getWidth(), getContainer().getHeight(),
                (int) getContainer().getImageBounds().width(), (int) getContainer().getImageBounds().height());

        // While centered is set, a touch cursor is also drawn at the view's centre; onLayout
        // clears the flag.
        if (centered) {
            drawTouchCursor(canvas, paint, circleColor, radius, strokeWidth,
                    getContainer().getWidth() / 2, getContainer().getHeight() / 2);
        }

        PointF touchPoint = getTouchPoint();

        // 绘制手指触点位置
        if (showTouch && touching) {
            // Clipping to the image bounds hides any part of the cursor outside the image; save
            // and restore keep that clip off the window drawing below.
            canvas.save();
            canvas.clipRect(getContainer().getImageBounds());
            drawTouchCursor(canvas, paint, circleColor, radius, strokeWidth, touchPoint.x, touchPoint.y);
            canvas.restore();
        }


        Bitmap bitmap = getContainer().getImageBitmap();

        // Drawn only while a finger is down, the layer is active and the container has a bitmap.
        if (touching && active && bitmap != null) {
            // drawRect and clipRect keep their last values between frames. When the touch is in
            // neither corner the window stays where it was, starting on the left as set in the
            // constructor.
            if (touchPoint.x < leftRect.right && touchPoint.y < leftRect.bottom) { // 触点在左侧窗口内，改用右侧窗口
                drawRect = rightRect;
                clipRect = rightImageRect;
            } else if (touchPoint.x > rightRect.left && touchPoint.y < rightRect.bottom) { // 触点在右侧窗口内，改用左侧窗口
                drawRect = leftRect;
                clipRect = leftImageRect;
            }
            // setAlpha comes after setColor because setColor also replaces the alpha with the
            // colour's own.
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(fillColor);
            paint.setAlpha(alpha);
            canvas.drawRect(drawRect, paint);

            canvas.save();
            // The clip is the inset rect, so the frame filled above stays visible as a border of
            // width inset around the image.
            canvas.clipRect(clipRect);

            // Half the side of the source square in view coordinates. With windowSize 300, inset
            // 10 and scale 2 it is 72.5, giving a 145-pixel square around the touch.
            float unitOffset = (windowSize - inset) / scale / 2;
            srcRect.set(
                    touchPoint.x - unitOffset,
                    touchPoint.y - unitOffset,
                    touchPoint.x + unitOffset,
                    touchPoint.y + unitOffset);

            // Slides the square back inside the image bounds instead of cropping it, so the window
            // stays filled near the edges; offsetX and offsetY keep the last shift. If the square
            // is wider than the bounds, the right check runs last and wins.
            float offsetX = 0;
            float offsetY = 0;
            if (srcRect.left < getContainer().getImageBounds().left) {
                offsetX = getContainer().getImageBounds().left - srcRect.left;
                srcRect.offset(offsetX, 0);
            }
            if (srcRect.right > getContainer().getImageBounds().right) {
                offsetX = getContainer().getImageBounds().right - srcRect.right;
                srcRect.offset(offsetX, 0);
            }
            if (srcRect.top < getContainer().getImageBounds().top) {
                offsetY = getContainer().getImageBounds().top - srcRect.top;
                srcRect.offset(0, offsetY);
            }
            if (srcRect.bottom > getContainer().getImageBounds().bottom) {
                offsetY = getContainer().getImageBounds().bottom - srcRect.bottom;
                srcRect.offset(0, offsetY);
            }
            // The shifts are scaled to window size. A touch 20 from the left edge puts
            // srcRect.left 52.5 outside, so offsetX is 52.5. At scale 2 the cursor then sits 105
            // left of the window centre, over the real touch.
            offsetX *= scale;
            offsetY *= scale;

            // The inverse image matrix turns the view-space square into bitmap pixels, and
            // rounding gives the integer Rect that drawBitmap takes as its source.
            getContainer().getImageInvertMatrix().mapRect(srcRect);
            srcRect.round(roundedSrcRect);

            mirrorX = drawRect.centerX() - offsetX;
            mirrorY = drawRect.centerY() - offsetY;

            // The source is stretched over the whole clip rect, not over drawRect.
            drawMirrorImage(canvas, bitmap, paint, roundedSrcRect, clipRect);

            if (showCursor) {
                drawCursor(canvas, paint, circleColor, radius, strokeWidth, mirrorX, mirrorY);
            }

            canvas.restore();
        }
    }

    /**
     * @param canvas               窗口绘制对应的{@link Canvas}
     * @param bitmap               原图bitmap
     * @param paint                绘制使用的画笔
     * @param roundedSrcRect       大框扣取框区域
     * @param originalVisibleRect 绘制放大框的区域
     */
    protected void drawMirrorImage(@NonNull Canvas canvas,
                                   @NonNull Bitmap bitmap,
                                   @NonNull Paint paint,
                                   @NonNull Rect roundedSrcRect,
                                   @NonNull RectF originalVisibleRect) {
        // Drawn with a null paint, so the colour and alpha set on paint for the frame do not fade
        // the image; the painter then draws on top.
        canvas.drawBitmap(bitmap, roundedSrcRect, originalVisibleRect, null);

        if (painter != null) {
            painter.drawMirrorImage(canvas, bitmap, paint, roundedSrcRect, originalVisibleRect);
        }

    }

    /**
     * The painter gets the first chance. If it is null or returns false, a half-transparent filled
     * circle and an opaque ring of strokeWidth are drawn at the point. Either way this leaves the
     * shared paint's style, alpha and stroke width changed, and onDraw sets style, colour and
     * alpha again before its next fill.
     */
    protected void drawTouchCursor(@NonNull Canvas canvas,
                                   @NonNull Paint paint,
                                   int circleColor,
                                   float radius,
                                   float strokeWidth,
                                   float availableLeft,
                                   float availableTop) {
        boolean result = false;

        if (painter != null) {
            result = painter.drawTouchCursor(canvas, paint, circleColor, radius, strokeWidth, availableLeft, availableTop);
        }

        if (!result) {
            paint.setColor(circleColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(125);
            canvas.drawCircle(availableLeft, availableTop, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(255);
            canvas.drawCircle(availableLeft, availableTop, radius, paint);
        }
    }

    /**
     * Same fallback as drawTouchCursor but through painter.drawCursor; onDraw calls it at the
     * mirrored position inside the window clip, only when showCursor is set.
     */
    protected void drawCursor(@NonNull Canvas canvas,
                              @NonNull Paint paint,
                              int circleColor,
                              float radius,
                              float strokeWidth,
                              float availableLeft,
                              float availableTop) {
        boolean result = false;

        if (painter != null) {
            result = painter.drawCursor(canvas, paint, circleColor, radius, strokeWidth, availableLeft, availableTop);
        }

        if (!result) {
            paint.setColor(circleColor);
            paint.setStyle(Paint.Style.FILL);
            paint.setAlpha(125);
            canvas.drawCircle(availableLeft, availableTop, radius, paint);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(255);
            canvas.drawCircle(availableLeft, availableTop, radius, paint);
        }
    }

    /**
     * e2 is the latest event; touching is left as it is, so scrolling only moves the point and
     * redraws.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isEnabled() && getContainer().isTouchEnabled()) {
            updateTouchPoint(e2.getX(), e2.getY());
            getContainer().invalidate();
            return true;
        }

        return false;
    }

    @Override
    public void onTouchEnd(MotionEvent event) {
        // With lockUp set, the window stays on screen after the touch ends.
        if (isEnabled() && getContainer().isTouchEnabled() && !lockUp) {
            touching = false;
            getContainer().invalidate();
        }
    }

    /**
     * The only callback that sets touching to true, so the window appears only after a touch-down.
     */
    @Override
    public boolean onTouchDown(MotionEvent event) {
        if (isEnabled() && getContainer().isTouchEnabled()) {
            updateTouchPoint(event.getX(), event.getY());
            touching = true;
            getContainer().invalidate();
            return true;
        }

        return false;
    }

    /**
     * A tap moves the point but hides the window.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (isEnabled() && getContainer().isTouchEnabled()) {
            updateTouchPoint(event.getX(), event.getY());
            touching = false;
            getContainer().invalidate();
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchUp(MotionEvent event) {
        if (isEnabled() && getContainer().isTouchEnabled()) {
            touching = false;
            getContainer().invalidate();
            return true;
        }

        return false;
    }

    @Override
    public boolean onMultiTouchEnd(MotionEvent lastEvent, MotionEvent e1, MotionEvent e2) {
        // With lockScroll set, the window keeps showing when a multi-touch gesture ends.
        if (isEnabled() && getContainer().isTouchEnabled() && !lockScroll) {
            touching = false;
            getContainer().invalidate();
            return true;
        }

        return false;
    }

    @Override
    public boolean onTouchCancel(MotionEvent event) {
        if (isEnabled() && getContainer().isTouchEnabled()) {
            touching = false;
            getContainer().invalidate();
            return true;
        }

        return false;
    }

    @Override
    public void onLayout(int left, int top, int right, int bottom) {
        centered = false;
    }

    /**
     * In MANUAL mode touches leave the point unchanged. In AUTO the field is replaced by what the
     * container returns, so an earlier getTouchPoint() result stops tracking it.
     */
    private void updateTouchPoint(float x, float y) {
        if (mode == Mode.AUTO) { // 仅在自动模式下更新触点位置
            touchPoint = getContainer().mapTouchPoint(x, y);
        }
    }

    /**
     * The window side is ratio times the view's shorter side, capped to the image's width and
     * height. A 1080x1920 view with ratio 0.3 gives 324, which is cut to 300 for an image 300
     * high. Both windows sit margin in from the top and from their side edge; the image rects
     * shrink each edge by inset.
     */
    private void updateLayout(int width, int height, int imageWidth, int imageHeight) {
        windowSize = Math.min(width, height) * ratio;

        if (windowSize > imageWidth) {
            windowSize = imageWidth;
        }
        if (windowSize > imageHeight) {
            windowSize = imageHeight;
        }

        leftRect.set(
                margin,
                margin,
                windowSize + margin,
                windowSize + margin);

        rightRect.set(
                width - windowSize - margin,
                margin,
                (float) width - margin,
                windowSize + margin);

        leftImageRect.set(
                leftRect.left + inset,
                leftRect.top + inset,
                leftRect.right - inset,
                leftRect.bottom - inset);

        rightImageRect.set(
                rightRect.left + inset,
                rightRect.top + inset,
                rightRect.right - inset,
                rightRect.bottom - inset);

    }

    /**
     * AUTO lets touches move the point; MANUAL keeps it fixed.
     */
    public enum Mode {
        AUTO,
        MANUAL
    }

    private Mode mode;

    @NonNull
    private RectF leftImageRect;
    @NonNull
    private RectF rightImageRect;
    @NonNull
    private RectF leftRect;
    @NonNull
    private RectF rightRect;
    /**
     * Aliases leftRect or rightRect rather than holding its own rect; clipRect likewise aliases
     * the matching inset rect.
     */
    @NonNull
    private RectF drawRect;
    @NonNull
    private Paint paint;
    @NonNull
    private RectF srcRect;
    @NonNull
    private Rect roundedSrcRect;
    @NonNull
    private RectF clipRect;
    @NonNull
    private PointF touchPoint;

    private int fillColor;
    private int circleColor;

    private boolean touching;
    private boolean centered;
    private float radius;
    private float windowSize;
    private float strokeWidth;
    private float margin;
    private int alpha;
    private boolean active;
    private float inset;
    private boolean showCursor;
    private boolean showTouch;
    private float ratio;
    private float mirrorX, mirrorY;
    /**
     * Magnification. It divides the window size, so it must not be zero.
     */
    private float scale;
    private boolean lockUp;
    private boolean lockScroll;

    private OverlayPainter painter;

    /**
     * Allocates the rects, paint and point once so onDraw reuses them instead of creating objects
     * each frame. It starts on the left window in AUTO mode at scale 1.
     */
    protected MirrorWindowLayer() {
        super(null);
        leftImageRect = new RectF();
        rightImageRect = new RectF();
        leftRect = new RectF();
        rightRect = new RectF();
        drawRect = leftRect;
        clipRect = leftImageRect;
        paint = new Paint();
        srcRect = new RectF();
        roundedSrcRect = new Rect();
        touchPoint = new PointF();
        mode = Mode.AUTO;
        scale = 1f;
    }

    /**
     * Returns the live field, not a copy, so changing it moves the point onDraw uses.
     */
    @NonNull
    public PointF getTouchPoint() {
        return touchPoint;
    }
}
