/*
 * Contract shared by a shadow-capable view and its delegate, so the view can forward each call one
 * to one. init reads styled attributes. Paired getters and setters expose the four side offsets,
 * color, elevation and corner radius.
 */
package com.s10.camera.for_.galaxy.s10.widget.shadowView.delegate;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * 可以投影的控件定义接口
 */

public interface Shadowable {
    /**
     * 初始化代理
     *
     * @param context 当前View的上下文，TypedArray从中获取
     * @param attrs 当前View具备的属性
     * @param defStyleAttr 当前View的主题中默认样式
     * @param defStyleRes 如果View~defStyleAttr没有定义则使用他定义
     */
    void init(Context context,
              @Nullable AttributeSet attrs,
              int defStyleAttr,
              int defStyleRes);

    // 获取辅助类中阴影的一些值(左，上，右，下，颜色，衰减系数，半径)
    int getShadowLeft();
    int getShadowTop();
    int getShadowRight();
    int getShadowBottom();
    int getShadowColor();
    int getShadowElevation();
    int getRadius();

    // 设置辅助类中阴影的一些值
    void setShadowLeft(int strokeWidth);
    void setShadowTop(int strokeWidth);
    void setShadowRight(int strokeWidth);
    void setShadowBottom(int strokeWidth);
    void setShadowColor(int color);
    void setShadowElevation(int elevation);
    void setRadius(int radius);

}
