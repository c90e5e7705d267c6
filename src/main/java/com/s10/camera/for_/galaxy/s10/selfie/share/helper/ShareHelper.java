/*
 * Holds the state of a share screen and converts a share button's view id into a platform key and
 * then into a display label. The save and share fields are public and are round-tripped through a
 * Bundle by saveState and restoreState, which must keep using identical key strings. For example,
 * the QQ button id maps to "qq_friend", which getPlatformLabel turns into "QQ好友".
 */
package com.s10.camera.for_.galaxy.s10.selfie.share.helper;

import android.app.Activity;
import android.os.Bundle;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.share.ShareParams;
import com.s10.camera.for_.galaxy.s10.framework.common.share.ShareActivityHost;
import com.s10.camera.for_.galaxy.s10.framework.common.share.ShareCallback;

public class ShareHelper {
    /**
     * platformEnabled and shareParams are not written by saveState, so they are not carried across
     * restoreState.
     */
    public boolean platformEnabled = true;
    public String shareContent = "";
    public String shareLink = "";
    public String saveImagePath;
    public String saveVideoPath;
    public String shareImagePath;
    public boolean saveResult;
    public int shareType;
    public int[] saveImageSize;
    public ShareParams shareParams;
    private Activity activity;
    private ShareActivityHost shareCallback;
    private ShareCallback shareListener;

    /**
     * Only stores the activity, the share host and the callback; none of them is used by the
     * methods below.
     */
    public ShareHelper(Activity activity, ShareActivityHost shareCallback, ShareCallback shareListener) {
        this.activity = activity;
        this.shareCallback = shareCallback;
        this.shareListener = shareListener;
    }

    /**
     * Returns null for any view id that is not one of the nine share buttons, so callers must
     * handle a null key.
     */
    public static String getPlatformName(int which) {
        String platform = null;
        switch (which) {
            case R.id.ll_share_platform_facebook:
                platform = "facebook";
                break;
            case R.id.ll_share_platform_instagram:
                platform = "instagram";
                break;

            case R.id.ll_share_platform_line:
                platform = "line";
                break;
            case R.id.ll_share_platform_qq:
                platform = "qq_friend";
                break;
            case R.id.ll_share_platform_qzone:
                platform = "qqzone";
                break;
            case R.id.ll_share_platform_sina_weibo:
                platform = "sina";
                break;
            case R.id.ll_share_platform_wechat:
                platform = "weixin";
                break;
            case R.id.ll_share_platform_wechat_moment:
                platform = "wechat_moment";
                break;
            case R.id.ll_share_platform_more:
                platform = "more";
                break;
        }
        return platform;
    }

    /**
     * Takes the keys produced by getPlatformName and returns null for anything else, including
     * null. Chinese-market platforms get Chinese labels; Instagram, Line and Facebook keep their
     * English names.
     */
    public static String getPlatformLabel(String platform) {
        String label = null;
        if ("wechat_moment".equals(platform)) {
            label = "朋友圈";
        } else if ("weixin".equals(platform)) {
            label = "微信好友";
        } else if ("qqzone".equals(platform)) {
            label = "QQ空间";
        } else if ("qq_friend".equals(platform)) {
            label = "QQ好友";
        } else if ("sina".equals(platform)) {
            label = "微博";
        } else if ("instagram".equals(platform)) {
            label = "Instagram";
        } else if ("line".equals(platform)) {
            label = "Line";
        } else if ("facebook".equals(platform)) {
            label = "Facebook";
        } else if ("more".equals(platform)) {
            label = "更多";
        }
        return label;
    }

    /**
     * A null bundle leaves every field untouched. Otherwise, a missing string key becomes null,
     * even for shareContent and shareLink, which start as "". A missing boolean becomes false and
     * a missing shareType becomes 0.
     */
    public void restoreState(Bundle inState) {
        if (inState != null) {
            saveImagePath = inState.getString("ARG_SAVE_IMAGE_PATH");
            saveVideoPath = inState.getString("ARG_SAVE_VIDEO_PATH");
            shareImagePath = inState.getString("ARG_SHARE_IMAGE_PATH");
            saveResult = inState.getBoolean("ARG_SAVE_RESULT", false);
            saveImageSize = inState.getIntArray("ARG_SAVE_IAMGE_SIZE");
            shareContent = inState.getString("EXTRA_SHARE_CONTENT");
            shareLink = inState.getString("EXTRA_SHARE_LINK");
            shareType = inState.getInt("EXTRA_SHARE_TYPE");
        }
    }

    /**
     * Every key here must exactly match its counterpart in restoreState, including
     * "ARG_SAVE_IAMGE_SIZE" as spelled, or that value is lost on restore.
     */
    public void saveState(Bundle inState) {
        inState.putString("ARG_SAVE_IMAGE_PATH", saveImagePath);
        inState.putString("ARG_SAVE_VIDEO_PATH", saveVideoPath);
        inState.putString("ARG_SHARE_IMAGE_PATH", shareImagePath);
        inState.putBoolean("ARG_SAVE_RESULT", saveResult);
        inState.putString("EXTRA_SHARE_CONTENT", shareContent);
        inState.putString("EXTRA_SHARE_LINK", shareLink);
        inState.putIntArray("ARG_SAVE_IAMGE_SIZE", saveImageSize);
        inState.putInt("EXTRA_SHARE_TYPE", shareType);

    }

    public void setSharePlatform(String platform) {
    }
}
