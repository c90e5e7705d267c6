/*
 * Java handle to a native timeline of groups. The static block loads the library and runs
 * native_init, and each constructor passes a native pointer to native_setup. ownsNative decides
 * whether release() destroys the native object. Groups, subtitles and other attachments are handed
 * over as raw long pointers taken from their wrappers. release() is synchronized, runs
 * native_finalize at most once, always zeroes the handle, and is also what finalize() calls.
 */
package com.renvozo.media.mtmvcore;

import android.support.annotation.Keep;

import com.renvozo.glx.utils.GlxNativesLoader;

/**
 * MV时间线的java接口，真正的实现在C++部分
 */
public class MTMVTimeLine {
    @Keep
    private long mNativeContext = 0;
    /**
     * False means this wrapper only borrows the native timeline: release() then zeroes the handle
     * without calling native_finalize.
     */
    protected boolean ownsNative;

    static {
        // The library must be loaded before native_init, itself a native method, can run.
        GlxNativesLoader.load();
        native_init();
    }
    /***
     *  init接口，负责初始化接口
     */
    private static native void native_init();

    /****
     * java构造函数，实际调用native_setup进行初始化，与MTMVGroup一样的机制.  ownsNative == true
     */
    public MTMVTimeLine() {
        native_setup(0);
        ownsNative = true;
    }

    /****
     * java构造函数，实际调用native_setup进行初始化，与MTMVGroup一样的机制
     *
     * @param nativeT MTMVTimeLine的C++指针
     * @param ownNative 表示native指针的归属情况
     */
    public MTMVTimeLine(long nativeT, boolean ownNative) {
        // Pass false when the pointer belongs elsewhere, so releasing or collecting this wrapper
        // never finalizes the native timeline.
        ownsNative = ownNative;
        native_setup(nativeT);
    }
    private native void native_setup(long nativeT);
    private native void native_finalize();
    /***
     *  获取C++指针
     *
     * @return 返回native的指针值
     */
    public long getNativeContext() { return mNativeContext; }

    /***
     *  设置随机种子
     *
     * @param sed：随机数种子
     */
    public static native void setSeed(long sed);

    /***
     *  获取时间线的全长，即大家对于一个一个场景（每个场景有自己的空间和时间）的累加
     *
     */
    public native long getDuration();

    /***
     *  获取有多少个groups
     *
     */
    public native int getGroupNum();
    /***
     * 添加Groups到MV中
     *
     */
    public void addGroup(MTMVGroup group) {
        // A null group becomes pointer 0 through getCPtr before it reaches native code.
        pushBackGroup(MTMVGroup.getCPtr(group));
    }
    private native void pushBackGroup(long group);
    private native void pushFrontGroup(long group);

    /***
     * 获取一个Group，不常用
     *
     * @param n：索引
     * @return 返回指定索引的group
     *
     * {@hide}
     */
    private native long getGroup_native(int n);

    /***
     * 在指定Group之前插入一个Group
     *
     * @param base：目标group指针
     */
    private native boolean insertGroupBefore(long base, long group);

    /***
     * 获取指定Group的音量
     *
     * @param n：索引
     * @return 音量
     */
    public native float getVolume(int n);

    /***
     * 获取transition
     *
     * @return 是否有transition
     */
    public native boolean hasTransition();

    /***
     * 获取场景切换的时间点，一般来说场景切换都是收尾相接，该值会多存一个总的全长结束值，比如一个有三个场景的MV，有4个值可用
     *
     * @return 全部切换时间点的long数组
     */
    public native long[] getTransitionPositions();

    /***
     * 删除某个Group
     */
    private native boolean removeGroup(long group);
    /***
     * 设置背景色
     *
     */
    public native void setBackgroundColor(int r, int g, int b);

    /***
     * 设置背景类型
     *
     */
    public native void setBackgroundType(int type);

    /***
     * 设置是否使用全局metadata
     *
     */
    public native void setEnableGlobalShader(boolean metadata);

    /***
     * 设置MV的整体metadata数据（按照场景的信息来定）
     *
     */
    public native void setGlobalShaderParam(float poz, float vig, float lom, float phs, float pha, float vks);

    /***
     * 设置LiveFilter
     *
     * @param jsonStr：json字符串
     */
    public native void setLiveFilter(String jsonStr);

    /***
     * 设置音乐Track
     *
     */
    private native void setBgm(long track);

    /***
     * 设置自定义的Shader，见结构体ShaderFactory
     *
     *  @param shaderFactory 指针
     */
    public native void setShaderFactory(long shaderFactory);

    /***
     * 设置软对焦的模糊半径
     *
     * @param bRadius 模糊半径，值越大，模糊越强，消耗越大
     */
    public native void setSoftFocusBlur(float bRadius);

    /***
     * 设置软对焦的Mask文件
     *
     * @param filePath mask文件路径
     */
    public native void setSoftFocusMaskFile(String filePath, boolean isLandscape);

    /***
     * 设置暗角文件
     *
     * @param file mask文件路径
     */
    public native void setDarkCornerFile(String file, boolean isLandscape);

    /***
     * 设置美颜区域（中心区域），影响GSF的高通滤镜
     *
     * @param isTin true：美颜区域； false：屏蔽区域
     */
    public native void setBeautyArea(boolean isTin);
    private native int setWatermark(long handle);
    public native void setTransitionFactory(long transitionFactory,int index);
    public native void setEnableDarkCorner(boolean enable, float strength);
    public native void setEnableSoftFocus(boolean enable);
    public native void setEnableBeauty(boolean enable, int strength);
    public native int removeShaderFromApplyList(long shader);
    /**
     * 设置淡入时间
     * @param time 单位：1/1000000秒
     */
    public native void setAudioFadeIn(int time);
    /**
     * 设置淡出时间
     * @param time 单位：1/1000000秒
     */
    public native void setAudioFadeOut(int time);

    public void addSubtitle2(MTSubtitle subtitle) {
        // A null subtitle throws NullPointerException here, before any native call.
        addSubtitle(subtitle.getNativeContext());
    }
    private native void addSubtitle(long subtitle);
    private native void addVFXTrack(long vfxTrack);

    private native void removeVFXTrack(long vfxTrack);
    public native void moveVFXTrack();
    public native void removeAllGroups();
    private native long getTextTemplateManager_native();
    public synchronized void release() {
        if (ownsNative) {
            // Cleared before native_finalize, so a second release(), including the one finalize()
            // makes after an explicit release, cannot finalize twice.
            ownsNative = false;
            native_finalize();
        }
        // Zeroed whether or not the object was owned, so getNativeContext() returns 0 after
        // release.
        mNativeContext = 0;
    }
    protected void finalize() {
        // Garbage collection of an owned, unreleased timeline therefore frees the native side.
        release();
    }
    public native long pushShaderApplyList(int layer,int id, long start, long end,float times);
    public native void setShaderID(int layer,int id,float times);
    private native void setShaderDrawFunc(long func);//ShaderDrawFunc
    private native void setTailFactory(long func);//TailFactory
    public native void setVolume(float value,int groupIndex);
}
