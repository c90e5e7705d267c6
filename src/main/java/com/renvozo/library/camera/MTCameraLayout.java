/*
 * Lays out a camera preview in a FrameLayout by turning PreviewParams and the preview size into
 * two rectangles. displayRect is the visible area after margins, ratio and alignment. surfaceRect
 * is the larger area the frame must cover to fill displayRect without distortion.
 * updateDisplayRect derives displayRect from the view size and always chains into
 * updateSurfaceRect, which also records where displayRect sits inside surfaceRect as 0–1
 * fractions. applyDisplayRect then hands copies of both rects to the callback. Size changes run
 * this chain automatically, while setters only store values; touches go to an optional detector
 * and the callback before FrameLayout's own handling.
 */
package com.renvozo.library.camera;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.renvozo.library.camera.util.MTGestureDetector;

/**
 * 相机预览布局：按预览参数计算显示区域（displayRect）与预览画面区域（surfaceRect），
 * 并把触摸事件交给相机。
 */
public class MTCameraLayout extends FrameLayout {

    public interface CameraLayoutCallback {
        /**
         * Receives fresh copies of the rects, never the layout's own instances.
         */
        void onDisplayRectChanged(MTCameraLayout layout, Rect displayRect, Rect surfaceRect);

        boolean onLayoutTouchEvent(MotionEvent event);
    }

    private CameraLayoutCallback callback;
    /**
     * Starts as default params (full screen, zero margins), so layout works before
     * setPreviewParams is called.
     */
    private MTCamera.PreviewParams previewParams = new MTCamera.PreviewParams();
    private MTCamera.PreviewSize previewSize;
    private final Rect displayRect = new Rect();
    private final Rect surfaceRect = new Rect();
    /**
     * Starts as the whole surface (0,0,1,1) and keeps its last value whenever surfaceRect comes
     * out empty.
     */
    private final RectF displayRectOnSurface = new RectF(0, 0, 1, 1);
    /**
     * Holds the result of the latest updateSurfaceRect only; each call overwrites it.
     */
    private boolean surfaceRectChanged;
    private boolean autoCorrectOrientation;
    private int activityOrientation;
    private boolean animEnabled;
    private boolean cameraOpened;
    private boolean fpsEnabled;
    private boolean fpsLogEnabled;
    private MTGestureDetector extraGestureDetector;
    private final View previewCover;

    public MTCameraLayout(Context context) {
        this(context, null);
    }

    public MTCameraLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MTCameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Black full-size cover, hidden until showPreviewCover. Because it is added first and
        // FrameLayout draws children in order, any child added later draws above it.
        previewCover = new View(context);
        previewCover.setBackgroundColor(Color.BLACK);
        previewCover.setVisibility(GONE);
        addView(previewCover, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setCameraLayoutCallback(CameraLayoutCallback callback) {
        this.callback = callback;
    }

    public void setEnableAutoCorrectPreviewOrientation(boolean enabled) {
        this.autoCorrectOrientation = enabled;
    }

    public void setActivityOrientation(int orientation) {
        this.activityOrientation = orientation;
    }

    /**
     * Keeps the caller's object, not a copy, so later edits to it take effect at the next
     * updateDisplayRect. Null is ignored, and nothing is recomputed here.
     */
    public void setPreviewParams(MTCamera.PreviewParams params) {
        if (params != null) {
            this.previewParams = params;
        }
    }

    /**
     * Only stored; call updateSurfaceRect or updateDisplayRect to apply it. A null size makes
     * surfaceRect equal displayRect.
     */
    public void setPreviewSize(MTCamera.PreviewSize size) {
        this.previewSize = size;
    }

    public void setAnimEnabled(boolean enabled) {
        this.animEnabled = enabled;
    }

    public void setCameraOpened(boolean opened) {
        this.cameraOpened = opened;
    }

    public void setFpsEnabled(boolean enabled) {
        this.fpsEnabled = enabled;
    }

    public void setFpsLogEnabled(boolean enabled) {
        this.fpsLogEnabled = enabled;
    }

    public void setExtraGestureDetector(MTGestureDetector detector) {
        this.extraGestureDetector = detector;
    }

    public void showPreviewCover() {
        previewCover.setVisibility(VISIBLE);
    }

    public void hidePreviewCover() {
        previewCover.setVisibility(GONE);
    }

    public boolean isSurfaceRectChanged() {
        return surfaceRectChanged;
    }

    /**
     * 显示区域在预览画面中的位置，取值 0~1。
     */
    public RectF getDisplayRectOnSurface() {
        return displayRectOnSurface;
    }

    /**
     * 按比例与边距重新计算显示区域。
     *
     * @return 显示区域是否变化
     */
    public boolean updateDisplayRect() {
        int width = getWidth();
        int height = getHeight();
        // Before the first layout the size is 0, so return without touching either rect.
        if (width <= 0 || height <= 0) {
            return false;
        }
        MTCamera.PreviewParams params = previewParams;
        // Side margins narrow the width in every mode, including full screen.
        int availableWidth = width - params.marginLeft - params.marginRight;
        int top = params.previewMarginTop;
        int displayHeight;
        // A null ratio is treated as full screen: the top margin is dropped and the whole height
        // is used.
        if (params.aspectRatio == null || params.aspectRatio == MTCamera.AspectRatio.FULL_SCREEN) {
            top = 0;
            displayHeight = height;
        } else {
            // Height is width times the ratio, rounded, and capped by the space below the top
            // margin. For example, a 1080x1920 view with no margins and RATIO_4_3 gives
            // (int)(1080*1.3333+0.5) = 1440, and min(1920, 1440) = 1440.
            displayHeight = Math.min(height - top, (int) (availableWidth * params.aspectRatio.value() + 0.5f));
            if (params.previewAlign != 1) {
                // Centering gives (1920-1440)/2 = 240, so the rect is (0,240,1080,1680). With
                // align 1, the top margin is used instead.
                top = (height - displayHeight) / 2;
            }
        }
        Rect rect = new Rect(params.marginLeft, top, params.marginLeft + availableWidth, top + displayHeight);
        // Compared before set, so the return value reflects only displayRect, not whether
        // surfaceRect moved.
        boolean changed = !rect.equals(displayRect);
        displayRect.set(rect);
        // Always recompute surfaceRect, because a new displayRect changes how the frame must fit.
        updateSurfaceRect();
        return changed;
    }

    /**
     * 按预览尺寸计算铺满显示区域的预览画面区域。
     */
    public void updateSurfaceRect() {
        Rect rect = new Rect(displayRect);
        // With no previewSize or an empty displayRect, surfaceRect equals displayRect.
        if (previewSize != null && !displayRect.isEmpty()) {
            // 预览尺寸为横向（宽>高），竖屏显示时交换
            float frameRatio = (float) Math.max(previewSize.width, previewSize.height)
                    / Math.min(previewSize.width, previewSize.height);
            // The frame ratio is long side over short side, so the orientation of previewSize does
            // not matter. The display ratio is height over width.
            float displayRatio = (float) displayRect.height() / displayRect.width();
            // A frame taller than the display matches its width and overflows vertically,
            // centered. For example, a 1920x1080 frame (1.7778) over a 1080x1440 display at top
            // 240 gives height 1920 and offset 240, so surfaceRect is (0,0,1080,1920).
            if (frameRatio > displayRatio) {
                int surfaceHeight = (int) (displayRect.width() * frameRatio + 0.5f);
                int offset = (surfaceHeight - displayRect.height()) / 2;
                rect.set(displayRect.left, displayRect.top - offset, displayRect.right, displayRect.top - offset + surfaceHeight);
            } else {
                // Otherwise the frame matches the height and overflows sideways. For a 1080x2160
                // display, width is (int)(2160/1.7778+0.5) = 1215 and offset is 67, so left is
                // -67.
                int surfaceWidth = (int) (displayRect.height() / frameRatio + 0.5f);
                int offset = (surfaceWidth - displayRect.width()) / 2;
                rect.set(displayRect.left - offset, displayRect.top, displayRect.left - offset + surfaceWidth, displayRect.bottom);
            }
        }
        surfaceRectChanged = !rect.equals(surfaceRect);
        surfaceRect.set(rect);
        // Skipped when surfaceRect is empty to avoid dividing by zero. The first example yields
        // (0, 0.125, 1, 0.875).
        if (!surfaceRect.isEmpty()) {
            displayRectOnSurface.set(
                    (float) (displayRect.left - surfaceRect.left) / surfaceRect.width(),
                    (float) (displayRect.top - surfaceRect.top) / surfaceRect.height(),
                    (float) (displayRect.right - surfaceRect.left) / surfaceRect.width(),
                    (float) (displayRect.bottom - surfaceRect.top) / surfaceRect.height());
        }
    }

    /**
     * Sends copies, so the callback cannot alter the layout's rects; does nothing when no callback
     * is set.
     */
    public void applyDisplayRect() {
        if (callback != null) {
            callback.onDisplayRectChanged(this, new Rect(displayRect), new Rect(surfaceRect));
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Notify only when displayRect actually changed.
        if (updateDisplayRect()) {
            applyDisplayRect();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (extraGestureDetector != null) {
            handled = extraGestureDetector.onTouchEvent(event);
        }
        if (callback != null) {
            // |= still calls the callback when the detector already handled the event, so both see
            // every event.
            handled |= callback.onLayoutTouchEvent(event);
        }
        // Fall back to FrameLayout handling only when neither the detector nor the callback
        // consumed the event.
        return handled || super.onTouchEvent(event);
    }
}
