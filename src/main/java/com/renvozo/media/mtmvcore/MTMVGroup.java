package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.glx.utils.GlxNativesLoader;

/**
 * java端 group的接口，真正的实现在C++里面
 */
public class MTMVGroup {

    /**
     * C++ native 对象的指针
     */
    @Keep
    protected long mNativeContext = 0;
    static {
        // Same load-then-init order as the other wrappers, so it happens before any native call.
        GlxNativesLoader.load();
        native_init();
    }

    /**
     * 初始化方法
     *
     */
    private static native void native_init();

    /**
     * 初始化方法，实际上是C++的构造方法
     *
     * @param base ndk的MTMVGroup指针
     */
    protected MTMVGroup(long base) {
        // base is handed to native code; MTTextTemplateGroup passes 0.
        native_setup(base);
    }

    /**
     * 初始化方法，实际上是C++的构造方法
     *
     * @param base ndk的MTMVGroup指针
     */
    private native  void native_setup(long base);

    /**
     * 获取ndk的MTMVGroup指针
     *
     * @param group java的group
     */
    public static long getCPtr(MTMVGroup group) {
        // A null group yields 0 instead of throwing.
        return (group == null) ? 0 : group.mNativeContext;
    }

    /**
     * 获取此group的最后一帧的渲染时间
     *
     */
    public native long getTotalTime();

    /**
     * 获取此group的子轨数目
     *
     */
    public native int getTrackNum();

    /**
     * 给此group添加一个子轨。
     *
     * @param track 子轨指针
     */
    private native boolean addTrack(long track);

    private native long getTrack_native(int index);

    /**
     * 删除指定索引的子轨
     *
     */
    public native boolean removeTrack(int index);

    /**
     * group默认的销毁方法
     */
    public native void recycle();

    /**
     * 设置Group内所有track音量
     *
     * @param volume Group内所有Track音量
     */
    public native void setVolume(float volume);

    /**
     * 获取Group内所有track音量
     */
    public native float getVolume();

    /**
     * 设置Group内所有track的播放速度
     *
     * @param speed Group内所有Track的播放速度
     */
    public native void setSpeed(float speed);

    /**
     * 获取Group内所有track的播放速度
     */
    public native float getSpeed();

    /**
     * 设置Group内所有track的持续时间
     *
     * @param duration Group内所有Track的持续时间
     */
    public native void setDuration(long duration);

    /**
     * 获取Group内所有track的持续时间
     */
    public native long getDuration();

    /**
     * 获取group的id
     */
    public native int getGroupID();

    /**
     * 获取group的s是否有效
     */
    public native boolean isVisible();
    /**
     * 设置group的visible属性
     */
    public native void setVisible(boolean visible);

    /**
     * 获取group的起始时间
     */
    public final native long getStartPos();
    /**
     * 设置group的起始时间
     */
    public native void setStartPos(long startPos);

    /**
     * 给此group添加一个子轨。
     *
     * @param track 用以添加的子轨。
     * @return 是否添加成功。
     *
     * {@hide}
     */
    public boolean addTrack2(MTITrack track) {
        // A null track reaches the native addTrack as handle 0; the native result is returned
        // unchanged.
        return addTrack(MTITrack.getCPtr(track));
    }

    /**
     * 新建一个video类型的group
     *
     * @param groupNativeT video类型group的负责具体实现的C++对象指针
     * @return 返回一个group对象
     *
     * {@hide}
     */
    public static MTMVGroup newVideoGroup(long groupNativeT) {
        // A zero native result means creation failed, so the caller gets null instead of a wrapper
        // around handle 0.
        long nativeT = createVideoGroup(groupNativeT);
        return (nativeT==0)? null:new MTMVGroup(nativeT);
    }
    private static native long createVideoGroup(long base);
    private static native long createPictureGroup(long base);
}
