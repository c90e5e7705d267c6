package com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A bubble slider whose fill runs from its base line in either direction, for ranges such as
 * -50..50 (base line in the middle) as well as 0..100 (base line at the left).
 */
public class TwoDirSeekBar extends BaseBubbleSeekBar {

    public TwoDirSeekBar(Context context) {
        super(context);
    }

    public TwoDirSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TwoDirSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Whether the value lies below the base line (on its left). */
    public boolean isMinus() {
        return progress < baseValue();
    }
}
