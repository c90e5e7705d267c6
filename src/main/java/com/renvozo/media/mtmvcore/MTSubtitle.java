package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.glx.utils.GlxNativesLoader;

/**
 * java层字幕文件的包装，字幕的主要逻辑实现在C++中。
 */
public class MTSubtitle {
    @Keep
    private long mNativeContext;

    static {
        GlxNativesLoader.load();
        native_init();
    }

    private static native void native_init();

    /**
     * 构造函数。
     *
     * @param subtitle     字幕文字描述文件。
     * @param plistFile    字幕配置文件。
     * @param startPos     字幕开始时间，单位 0.001s。
     * @param duration     字幕持续时间，单位 0.001s。
     */
    public MTSubtitle(String subtitle, String plistFile, long startPos, long duration) {
        // Either file alone is enough; the constructor throws only when both are null or empty.
        if ((subtitle == null || subtitle.isEmpty() || subtitle.equals("")) &&
                (plistFile == null || plistFile.isEmpty() || plistFile.equals(""))) {
            throw new IllegalArgumentException("textFile、plistFile cannot be all empty");
        }
        // Times are in milliseconds: a subtitle shown from 2.5 s for 4 s takes startPos 2500 and
        // duration 4000.
        native_setup(subtitle, plistFile, startPos, duration);
    }

    private native void native_setup(String subtitle, String plistFile, long startPos, long duration);

    private native void native_finalize();

    /**
     * Final, so subclasses cannot change the handle that MTMVTimeLine.addSubtitle2 passes to
     * native code.
     */
    public final long getNativeContext() {
        return mNativeContext;
    }

    protected void finalize() throws Throwable {
        super.finalize();
        // Runs after super.finalize and frees the native side when the object is collected.
        this.native_finalize();
    }

    /**
     * 设置字幕的缩放系数
     *
     * @param scale 字幕放大系数
     */
    public native void setScale(float scale);

    /**
     * 设置字幕的缩放系数
     *  @param x 水平缩放系数
     *  @param y 垂直缩放系数
     */
    public native void setScale(float x, float y);

    /**
     * 设置字幕的中心坐标
     *
     * @param x 水平中心坐标
     * @param y 垂直中心坐标
     */
    public native void setCenter(float x, float y);

    /**
     * 设置字幕的镜像模式
     *
     * @param type 字幕镜像模式
     */
    public native void setFlip(int type);

    /**
     * 设置字幕的开始位置
     *
     * @param startPos 开始位置
     */
    public native void setStartPos(long startPos);

    /**
     * 设置TextTrack的时长
     *
     * @param duration 时长
     */
    public native void setDuration(long duration);

    /**
     * 回收字幕资源。
     */
    public native void recycle();

    /**
     * 更新字幕的内容
     *
     *@param text 字幕内容
     */
    public native void updateText(String text);

    /**
     * 设置排版的宽和高
     *
     * @param width    宽
     * @param height   高
     */
    public native void setTextWidthAndHeight(int width, int height);

    /**
     * 设置字体颜色
     *
     * @param r  字体颜色分量r
     * @param g  字体颜色分量g
     * @param b  字体颜色分量b
     */
    public native void setTextColor(int r, int g, int b);

    /**
     * 设置EFFECT_TEXT是否使用自身的颜色
     *
     * @param atonce  是否使用自身颜色
     */
    public native void setTextUseColor(boolean atonce);

    /**
     * 设置EFFECT_TEXT是否预乘alpha
     *
     * @param alphatext 是否预乘alpha
     */
    public native void setTextAlphaPremultiplied(boolean alphatext);

    /**
     * 设置TextTrack的是否有效
     *
     * @param showPicture 是否有效
     */
    public native void setVisible(boolean showPicture);

    /**
     * 获取字幕文本的宽度
     *
     */
    public native float getWidth();

    /**
     * 获取字幕文本的高度
     *
     */
    public native float getHeight();
    /**
     * 设置字幕的旋转角度
     *
     * @param angle : 转动的角度
     */
    public native void setRotateAngle(float angle);
}
