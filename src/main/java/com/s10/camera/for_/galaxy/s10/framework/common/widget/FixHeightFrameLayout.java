/*
 * A FrameLayout that can force an exact height or an exact width during measuring. The two setters
 * exclude each other, because each one clears the other value.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.widget;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class FixHeightFrameLayout extends FrameLayout
{

    private int fixHeight = 0;
    private int fixWidth = 0;

    public FixHeightFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Zero means no override. For example, setFixHeight(300) measures with an EXACTLY 300 px
        // height while the width keeps the parent's spec. Height is checked first, but the setters
        // never leave both values nonzero.
        if (fixHeight != 0) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(fixHeight, MeasureSpec.EXACTLY);
        } else if (fixWidth != 0) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(fixWidth, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 固定高度，fixHeight 不为 0 时生效
     */
    public void setFixHeight(int fixHeight) {
        this.fixHeight = fixHeight;
        this.fixWidth = 0;
    }


    /**
     * 固定宽度，fixWidth 不为 0 时生效
     */
    public void setFixWidth(int fixWidth) {
        this.fixHeight = 0;
        this.fixWidth = fixWidth;
    }
}
