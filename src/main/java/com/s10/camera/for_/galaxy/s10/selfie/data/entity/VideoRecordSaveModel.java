/*
 * Tracks how a recorded video is saved: its file and first-frame paths, whether it has been saved,
 * an optional background music path, whether to keep the original volume, and whether a re-save is
 * needed. The original-volume flag starts true, and every other flag starts false.
 */
package com.s10.camera.for_.galaxy.s10.selfie.data.entity;

import android.text.TextUtils;

import java.io.Serializable;

public class VideoRecordSaveModel implements Serializable {
    private String mVideoSavePath;
    private String mVideoFirstFrameSavePath;
    /**
     * 表明视频是否已经保存
     */
    private boolean mHasSaveVideo;
    /**
     * 背景音乐路径
     */
    private String mBgMusicPath;

    /**
     * 视频最后形成，是否要保留原有音量
     */
    private boolean mOrignalVolumStatus = true;
    /**
     * 是否需要重新保存视频
     */
    private boolean mResaveVideo;

    /**
     * Returns "" both when no music path is set (null) and when it is empty, so callers get a
     * non-null string and can test it with isEmpty alone.
     */
    public String getBgMusicPath() {
        if (TextUtils.isEmpty(mBgMusicPath)) {
            return "";
        }
        return mBgMusicPath;
    }

    public String getVideoFirstFrameSavePath() {
        return mVideoFirstFrameSavePath;
    }

    public String getVideoSavePath() {
        return mVideoSavePath;
    }

    public boolean isHasSaveVideo() {
        return mHasSaveVideo;
    }

    /**
     * Always the opposite of isHasSaveVideo, so a new model reports that it needs saving until
     * setHasSaveVideo(true) is called.
     */
    public boolean isNeedSaveVideo() {
        return !mHasSaveVideo;
    }

    public boolean isOrignalVolumStatus() {
        return mOrignalVolumStatus;
    }

    public boolean isResaveVideo() {
        return mResaveVideo;
    }

    public void setBgMusicPath(String bgMusicPath) {
        mBgMusicPath = bgMusicPath;
    }

    public void setHasSaveVideo(boolean hasSaveVideo) {
        mHasSaveVideo = hasSaveVideo;
    }

    public void setOrignalVolumStatus(boolean orignalVolumStatus) {
        mOrignalVolumStatus = orignalVolumStatus;
    }

    public void setResaveVideo(boolean resaveVideo) {
        mResaveVideo = resaveVideo;
    }

    public void setVideoFirstFrameSavePath(String videoFirstFrameSavePath) {
        mVideoFirstFrameSavePath = videoFirstFrameSavePath;
    }

    public void setVideoSavePath(String videoSavePath) {
        mVideoSavePath = videoSavePath;
    }
}
