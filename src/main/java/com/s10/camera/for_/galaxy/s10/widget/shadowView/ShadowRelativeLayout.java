/*
 * A RelativeLayout that draws a rounded shadow by handing all shadow work to a
 * RoundedShadowDelegate created in its constructor. Attaching lets the delegate turn off clipping
 * in the parent. Each layout pass recomputes the delegate's geometry from the new size. Each draw
 * wraps the normal drawing between the delegate's before and after hooks. The Shadowable getters
 * and setters pass straight through, so the delegate holds the only copy of the shadow state.
 */
package com.s10.camera.for_.galaxy.s10.widget.shadowView;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.s10.camera.for_.galaxy.s10.widget.shadowView.delegate.RoundedShadowDelegate;
import com.s10.camera.for_.galaxy.s10.widget.shadowView.delegate.ShadowDelegate;
import com.s10.camera.for_.galaxy.s10.widget.shadowView.delegate.Shadowable;

/**
 * Android 三种类型的自定义控件
 * 1. View -- 承载视图内容
 * 2. ViewGroup -- 承载View
 * 3. 布局控件(RelativeLayout等) -- 继承ViewGroup 本身具有布局功能
 */
public class ShadowRelativeLayout extends RelativeLayout implements Shadowable {
    /**
     * Assigned in the three- and four-argument constructors, which every constructor reaches, so
     * it is non-null once construction ends.
     */
    private ShadowDelegate shadowDelegate;

    public ShadowRelativeLayout(@NonNull Context context) {
        this(context, null);
    }

    public ShadowRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The delegate is created after super(), once the view exists; its constructor reads the
     * styled attributes and may give this view a transparent background.
     */
    public ShadowRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        //创建阴影代理
        shadowDelegate = new RoundedShadowDelegate(this, context, attrs, defStyleAttr);
    }

    /**
     * The four-argument RelativeLayout constructor exists only from API 21; the other constructors
     * reach the delegate through its shorter constructor with defStyleRes 0.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ShadowRelativeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        //创建圆角阴影代理
        shadowDelegate = new RoundedShadowDelegate(this, context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Calling this re-reads the styled attributes and builds a new paint, replacing any values set
     * earlier through the setters.
     */
    @Override
    public void init(Context context,
                     @Nullable AttributeSet attrs,
                     int defStyleAttr,
                     int defStyleRes) {
        shadowDelegate.init(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Hardware acceleration on older Android versions does not draw Paint shadow layers on shapes,
     * so the layer is switched to software first. The before hook paints under the children and
     * the after hook paints over them.
     */
    @Override
    public void draw(Canvas canvas) {
        //开启软件加速
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        //调用代理类绘制阴影部分
        shadowDelegate.drawShadowBefore(canvas);
        //绘制自身内容
        super.draw(canvas);
        //调用代理类在自身内容之后绘制
        shadowDelegate.drawShadowAfter(canvas);
    }

    /**
     * The getters and setters below keep no state in this class; every value lives in the
     * delegate.
     */
    @Override
    public int getRadius() {
        return shadowDelegate.getRadius();
    }

    @Override
    public int getShadowBottom() {
        return shadowDelegate.getShadowBottom();
    }

    @Override
    public int getShadowColor() {
        return shadowDelegate.getShadowColor();
    }

    @Override
    public int getShadowElevation() {
        return shadowDelegate.getShadowElevation();
    }

    @Override
    public int getShadowLeft() {
        return shadowDelegate.getShadowLeft();
    }

    @Override
    public int getShadowRight() {
        return shadowDelegate.getShadowRight();
    }

    @Override
    public int getShadowTop() {
        return shadowDelegate.getShadowTop();
    }

    /**
     * The parent exists only once the view is attached; during construction getParent() is null,
     * so clipping on the parent can only be changed here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        shadowDelegate.onViewAttached();
    }

    /**
     * Runs after super.onLayout, so getWidth and getHeight already hold the new size that the
     * delegate reads. It sizes from the host rather than from l, t, r, b.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        shadowDelegate.onLayoutShadow(changed, l, t, r, b);
    }

    /**
     * Setter changes reach only the delegate and call no invalidate(), so the result shows on the
     * next draw.
     */
    @Override
    public void setRadius(int radius) {
        shadowDelegate.setRadius(radius);
    }

    @Override
    public void setShadowBottom(int shadowBottom) {
        shadowDelegate.setShadowBottom(shadowBottom);
    }

    @Override
    public void setShadowColor(int color) {
        shadowDelegate.setShadowColor(color);
    }

    @Override
    public void setShadowElevation(int shadowElevation) {
        shadowDelegate.setShadowElevation(shadowElevation);
    }

    @Override
    public void setShadowLeft(int shadowLeft) {
        shadowDelegate.setShadowLeft(shadowLeft);
    }

    @Override
    public void setShadowRight(int shadowRight) {
        shadowDelegate.setShadowRight(shadowRight);
    }

    @Override
    public void setShadowTop(int shadowTop) {
        shadowDelegate.setShadowTop(shadowTop);
    }
}
