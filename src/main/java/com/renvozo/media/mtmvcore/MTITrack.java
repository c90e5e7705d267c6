package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.glx.utils.GlxNativesLoader;

/**
 * java端track接口，实际工作等在C++层
 */
public class MTITrack {

    @Keep
    protected long mNativeContext = 0;

    static {
        // The library and native_init come first, so the native methods resolve before any
        // instance exists.
        GlxNativesLoader.load();
        native_init();
    }

    private static native void native_init();

    /**
     * The value goes straight to native_setup; MTSpriteTrack passes 0 here.
     */
    protected MTITrack(long nativeT) {
        native_setup(nativeT);
    }
    /**
     * A null track maps to handle 0, and callers pass that straight to native code.
     */
    public static long getCPtr(MTITrack track) {
        return (track == null) ? 0 : track.mNativeContext;
    }

    private native void native_setup(long nativeT);

    private native void native_finalize();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
    }
    /**
     * 设置Track的中心坐标
     *
     * @param w float 水平中心坐标
     * @param h float 垂直中心坐标
     */
    public native void setCenter(float w, float h);

    /**
     * 设置Track的尺寸
     *
     * @param w int 放置宽度
     * @param h int 放置高度
     */
    public native void setWidthAndHeight(int w, int h);

    public native int getHeight();

    public native int getWidth();
    /**
     * 回收Track
     */
    public native void recycle();
    /**
     * 获取Track的x轴中心坐标
     *
     * @return float 中心坐标(范围0~1)
     */
    public native float getCenterX();

    /**
     * 获取Track的y轴中心坐标
     *
     * @return float 中心坐标(范围0~1)
     */
    public native float getCenterY();
    /**
     * 设置Track的shader类型
     *
     * @param type shader类型
     */
    public native void setShaderType(int type);

    public native int getZOrder();

    public native int getTrackID();
    /**
     * 设置Track的Z轴坐标
     *
     * @param z Z轴坐标
     */
    public native void setZOrder(int z);
    public native int getShaderType();

    /**
     * 设置Track的是否有效
     *
     * @param v 是否有效
     */
    public native void setVisible(boolean v);

    public native boolean isVisible();

    public native void setScissorBox(float x, float y, float w, float h);
    public native float getRotateAngle();

    /**
     * 获取当期输入源时间
     *
     * @return long 输入源当前时间
     */
    public native long getFileStartTime();
    public native void setRotateAngle(float angle);
    public native void setTextColor(int r, int g, int b);
    public native void setUseColor(boolean b);
    public native void setUV(float x1, float y1, float x2, float y2);

    /**
     * 设置Track的重复播放
     *
     * @param v 是否重复播放
     */
    public native void setRepeat(boolean v);

    public native boolean isRepeat();

    /**
     * 获取轨道的持续时间
     *
     * @return long 持续时间
     */
    public native long getDuration();

    /**
     * 获取Track的起点在主时间轴中的时间
     *
     * @return long 起点在主时间轴中的时间
     */
    public native long getStartPos();

    public native float getVolume();

    /**
     * 获取Track的播放速度
     *
     * @return float 播放速度
     */
    public native float getSpeed();

    /**
     * 设置Track的起点在主时间轴中的时间
     *
     * @param time Track的起点在主时间轴的时间
     */
    public native void setStartPos(long time);

    public native void setAlphaPremultiplied(boolean alpha);

    /**
     * 设置Track的持续时间
     *
     * @param time Track的持续时间
     */
    public native void setDuration(long time);

    /**
     * contentRotation
     *
     * @param angle 旋转角度
     */
    public native void setContentRotateAngle(int angle);

    /**
     * 设置Track的音量
     *
     * @param volume Track的音量
     */
    public native void setVolume(float volume);

    /**
     * 设置Track的播放速度
     *
     * @param speed Track的播放速度
     */
    public native void setSpeed(float speed);
}
