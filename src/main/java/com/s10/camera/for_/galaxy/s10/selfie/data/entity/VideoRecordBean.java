/*
 * Mutable record of one video recording, held in public fields: output width and height, screen
 * orientation (0 unless set), the file path, and the atmosphere-video flag.
 */
package com.s10.camera.for_.galaxy.s10.selfie.data.entity;

import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

public class VideoRecordBean extends BaseBean {

    /**
     * 视频宽高
     */
    public int mOutputWidth;
    public int mOutputHeight;
    /**
     * 当前屏幕方向
     */
    public int mCurrentOrientation = 0;

    /**
     * 视频路径
     */
    public String mVideoPath;

    /**
     * 标识当前是否开启了氛围视频功能
     */
    public boolean mIsAtmosphereWithTime;
}
