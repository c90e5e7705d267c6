/*
 * Computes and paints a rounded shadow for a host view from styled attributes. init runs from the
 * base constructor and reads the offsets, elevation, color and radius, then sets up a paint with a
 * shadow layer. Each layout pass derives a rounded path, a half-size cached shadow bitmap, a
 * shadow rectangle grown by the side offsets and an inset content rectangle, all from the host's
 * current size. drawShadowBefore paints the content rectangle before the host draws, and attaching
 * turns off clipping in the host's parent. Setters change one value and refresh only what depends
 * on it.
 */
package com.s10.camera.for_.galaxy.s10.widget.shadowView.delegate;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.s10.camera.for_.galaxy.s10.R;

public class RoundedShadowDelegate extends ShadowDelegate {

    public static final int DEFAULT_SHADOW_COLOR = 0x14000000;

    /**
     * No field here has an initializer. init runs from the superclass constructor before this
     * class's field initializers execute, so an initializer would overwrite what init stored.
     */
    private Paint shadowPaint;
    private Path shadowPath;
    private int radius;//圆角
    private int shadowLeft;//阴影左边
    private int shadowTop;//阴影上边
    private int shadowRight;//阴影右边
    private int shadowBottom;//阴影下边
    private int shadowElevation;//阴影颜色衰减
    private int shadowColor;//阴影颜色
    /**
     * Owned by this delegate and recycled before each replacement.
     */
    private Bitmap cacheBitmap;//缓存
    private Rect cacheRect;//缓存的位置
    private RectF shadowRect;
    private RectF leftRect;

    private final int shapeType = 1;

    public RoundedShadowDelegate(View shadowView,
                                 @NonNull Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyleAttr) {
        this(shadowView, context, attrs, defStyleAttr, 0);
    }


    public RoundedShadowDelegate(View shadowView,
                                 @NonNull Context context,
                                 @Nullable AttributeSet attrs,
                                 int defStyleAttr,
                                 int defStyleRes) {
        super(shadowView, context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 画阴影的位置
     * @param width
     * @param height
     */
    private void updateShadowRect(int width, int height) {
        // Rebuilds only when a bound differs. For example, width 100, height 50 and all offsets 4
        // give (-4, -4, 104, 54), extending outside the view on every side.
        if (shadowRect == null || shadowRect.left != -shadowLeft || shadowRect.top != -shadowTop
                || shadowRect.right != width + shadowRight || shadowRect.bottom != height + shadowBottom) {
            shadowRect = new RectF(-shadowLeft, -shadowTop,
                    width + shadowRight, height + shadowBottom);
        }
    }

    /**
     * 选择更新缓存
     * @param width
     * @param height
     * @param forceRebuild 是否强制重建缓存，否则只在缓存的高和宽变化时重建
     */
    private void updateCache(int width, int height, boolean forceRebuild) {
        // 缓存尺寸为宽高的一半，不足1像素时无法创建Bitmap
        if (width < 2 || height < 2) {
            return;
        }

        // Halving with >> 1 rounds down. A 300 x 200 view with elevation 20 and radius 16 gives a
        // 150 x 100 cache with the shape inset by 10 to (10, 10, 140, 90) and corner radius 8.
        int cacheWidth = width >> 1;
        int cacheHeight = height >> 1;
        int elevation2 = shadowElevation >> 1;
        int radius2 = radius >> 1;
        // Without forceRebuild the cache is redrawn only when the halved size changes, so changes
        // to radius or elevation must pass true, as their setters do.
        if (forceRebuild || cacheBitmap == null || cacheBitmap.getHeight() != cacheHeight
                || cacheBitmap.getWidth() != cacheWidth) {
            // The old bitmap is recycled before its reference is dropped, so nothing may draw it
            // afterwards.
            if (cacheBitmap != null && !cacheBitmap.isRecycled()) {
                cacheBitmap.recycle();
            }
            // ARGB_4444 takes two bytes per pixel, so the 150 x 100 example costs 30000 bytes.
            cacheBitmap = Bitmap.createBitmap(cacheWidth, cacheHeight, Bitmap.Config.ARGB_4444);

            Canvas tempCanvas = new Canvas(cacheBitmap);
            RectF bmpRect = new RectF(0, 0, cacheWidth, cacheHeight);
            bmpRect.inset(0 + elevation2, 0 + elevation2);
            tempCanvas.drawRoundRect(bmpRect, radius2, radius2, shadowPaint);
            cacheRect = new Rect(0, 0, cacheWidth, cacheHeight);
        }
    }
    private void updateContentRect(int width, int height) {
        // If dpToPx(6.0F) returns 18 and dpToPx(12.0F) returns 36, a 300 x 200 view gives (18, 0,
        // 282, 164). A view narrower than both side insets together gives a rectangle with right
        // below left.
        leftRect = new RectF(com.renvozo.library.util.c.DeviceHelper.dpToPx(6.0F), 0,
                width - com.renvozo.library.util.c.DeviceHelper.dpToPx(6.0F), height - com.renvozo.library.util.c.DeviceHelper.dpToPx(12.0F));
    }


    private void updatePath(int width, int height) {
        // With radius 0 or no size yet, the previous path is kept, and it stays null until the
        // first layout that meets these conditions.
        if (radius > 0 && width > 0 && height > 0) {
            shadowPath = new Path();
            RectF box = new RectF(0, 0, width, height);
            shadowPath.addRoundRect(box, radius, radius, Path.Direction.CW);
            shadowPath.close();
        }

    }


    @Override
    public void init(Context context,
                     @Nullable AttributeSet attrs,
                     int defStyleAttr,
                     int defStyleRes) {

        // The TypedArray must be released with recycle(), which happens at the end of init after
        // all reads.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.ShadowView, defStyleAttr, defStyleRes);

        // Attributes are read by raw index into R.styleable.ShadowView, and index 1 supplies the
        // default for all four side offsets. getDimension results are truncated to int, so 4.7 px
        // becomes 4.
        int padding = (int) typedArray.getDimension(1,0f);
        shadowLeft = (int) typedArray.getDimension(5,padding);
        shadowTop = (int) typedArray.getDimension(7,padding);
        shadowRight = (int) typedArray.getDimension(6,padding);
        shadowBottom = (int) typedArray.getDimension(2,padding);

        // Elevation and radius default to 0, and the color defaults to DEFAULT_SHADOW_COLOR when
        // the attribute is absent.
        shadowElevation = (int) typedArray.getDimension(4,0f);
        shadowColor = typedArray.getColor(3,DEFAULT_SHADOW_COLOR);
        radius = (int) typedArray.getDimension(0,0f);


        // A transparent paint with a shadow layer draws only the shadow. The blur radius is half
        // the elevation (20 gives 10), offset down by dpToPx(3.0F), and an elevation below 2 gives
        // radius 0, which clears the shadow layer.
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
        shadowPaint.setColor(Color.TRANSPARENT);
        shadowPaint.setShadowLayer(shadowElevation >> 1, 0, com.renvozo.library.util.c.DeviceHelper.dpToPx(3.0F), shadowColor);

        typedArray.recycle();


    }
    @Override
    public void drawShadowBefore(Canvas canvas) {
        super.drawShadowBefore(canvas);
        // This color stays on the shared paint, so any later cache rebuild also draws with it
        // instead of transparent.
        shadowPaint.setColor(0xFF9ED3D7);
        // leftRect is set only in onLayoutShadow, so a draw before the first layout paints nothing
        // here.
        if (leftRect != null) {
            canvas.drawRoundRect(leftRect, 200, 200, shadowPaint);
        }
    }

    /**
     * 关闭父布局的裁剪，使阴影可以绘制到View之外
     * @param needClip 需要绘制阴影的View
     */
    public void clipParent(View needClip) {
        // Only the direct parent changes; a null view, no parent yet, or a parent that is not a
        // ViewGroup leaves everything untouched.
        if(null != needClip) {
            if(needClip.getParent() != null && needClip.getParent() instanceof ViewGroup) {
                ((ViewGroup) needClip.getParent()).setClipChildren(false);
                ((ViewGroup) needClip.getParent()).setClipToPadding(false);
            }
        }
    }


    @Override
    public void onLayoutShadow(boolean changed, int l, int t, int r, int b) {
        super.onLayoutShadow(changed, l, t, r, b);
        // After layout the host's width equals r - l and its height equals b - t, so these match
        // the passed bounds. The four updates are independent of each other's results.
        int width = super.getViewWidth();
        int height = super.getViewHeight();
        //根据视图宽高更新path
        updatePath(width, height);
        //更新缓存
        updateCache(width, height, false);
        //更新阴影矩形信息
        updateShadowRect(width, height);
        updateContentRect(width, height);
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        // The host is attached here, so its parent is reachable, unlike during construction.
        clipParent(getHostView());
    }

    @Override
    public int getRadius() {
        return radius;
    }

    @Override
    public int getShadowBottom() {
        return shadowBottom;
    }

    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    @Override
    public int getShadowElevation() {
        return shadowElevation;
    }

    @Override
    public int getShadowLeft() {
        return shadowLeft;
    }

    @Override
    public int getShadowRight() {
        return shadowRight;
    }

    @Override
    public int getShadowTop() {
        return shadowTop;
    }

    @Override
    public void setRadius(int radius) {
        // An equal value does nothing. A new radius rebuilds the path and forces a cache rebuild,
        // since the cached shape uses radius >> 1.
        if(this.radius != radius) {
            this.radius = radius;
            updatePath(super.getViewWidth(), super.getViewHeight());
            updateCache(super.getViewWidth(), super.getViewHeight(), true);
        }
    }

    @Override
    public void setShadowBottom(int shadowBottom) {
        // The side offsets feed only shadowRect, so the side setters refresh nothing else.
        if(this.shadowBottom != shadowBottom) {
            this.shadowBottom = shadowBottom;
            updateShadowRect(super.getViewWidth(), super.getViewHeight());
        }
    }

    @Override
    public void setShadowColor(int color) {
        // Only the paint's shadow layer is updated; the cache is not rebuilt and keeps what was
        // drawn with the earlier paint until a forced rebuild.
        if(this.shadowColor != color){
            this.shadowColor = color;
            shadowPaint.setShadowLayer(shadowElevation >> 1, 0, com.renvozo.library.util.c.DeviceHelper.dpToPx(3.0F), this.shadowColor);
        }
    }

    @Override
    public void setShadowElevation(int shadowElevation) {
        // Elevation sets both the blur radius and the cache inset, so the paint and a forced cache
        // rebuild are both refreshed.
        if(this.shadowElevation != shadowElevation){
            this.shadowElevation = shadowElevation;
            shadowPaint.setShadowLayer(this.shadowElevation>>1, 0,  com.renvozo.library.util.c.DeviceHelper.dpToPx(3.0F), shadowColor);
            updateCache(super.getViewWidth(), super.getViewHeight(), true);
        }
    }

    @Override
    public void setShadowLeft(int shadowLeft) {
        if(this.shadowLeft != shadowLeft) {
            this.shadowLeft = shadowLeft;
            updateShadowRect(super.getViewWidth(), super.getViewHeight());
        }
    }

    @Override
    public void setShadowRight(int shadowRight) {
        if(this.shadowRight != shadowRight) {
            this.shadowRight = shadowRight;
            updateShadowRect(super.getViewWidth(), super.getViewHeight());
        }
    }

    @Override
    public void setShadowTop(int shadowTop) {
        if(this.shadowTop != shadowTop) {
            this.shadowTop = shadowTop;
            updateShadowRect(super.getViewWidth(), super.getViewHeight());
        }
    }
}
