/*
 * Lays out a confirm screen for an image of a given size. It chooses a full-screen, 4:3 or 1:1
 * layout from the image's height-to-width ratio and returns the top margin, the shown-area height
 * and the bottom menu height. The menu never falls below the caller's minimum.
 */
package com.s10.camera.for_.galaxy.s10.selfie.util;

import android.util.Log;

import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater.AspectRatioEnum;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegaterImpl;
import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtil;

public class ConfirmBottomAdjustUtil {

    public static class ConfirmBottomAdjustResultBean extends BaseBean {
        public AspectRatioEnum mCameraRatio;
        public float mBitmapRatio;
        public int mTopHeight;
        public int mShowAreaHeight;
        public int mBottomMenuHeight;
        public boolean mIsFullScreen;
    }

    public static ConfirmBottomAdjustResultBean adjustConfirmBottom(int bottomMenuHeight, int[] size) {
        int windowWidth = com.renvozo.library.util.c.DeviceHelper.getScreenWidth();
        int windowHeight = ScreenUtil.getScreenHeight();

        // Needs exactly two non-zero entries; anything else logs an error and returns null.
        if (size == null || size.length != 2
                || size[0] == 0 || size[1] == 0) {
            Log.e("PictureConfirmActivity", "adjustConfirmBottom: 怎么会空呢？");
            return null;
        }
        ConfirmBottomAdjustResultBean resultBean = new ConfirmBottomAdjustResultBean();
        // The ratio is size[1]/size[0], applied to the screen width: {3000, 4000} on a 1080-wide
        // screen gives 1.333 and an image height of 1440.
        resultBean.mBitmapRatio = 1.0f * size[1] / size[0];
        int imageHeight = (int) (1.0f * windowWidth * resultBean.mBitmapRatio);

        float screenRatio = 1.0f * windowHeight / windowWidth;
        // The layout is full screen when the ratio is within 0.1 of the screen's own, such as 2.0
        // on a 1080x2160 screen, or when any ratio above 1.5555556 is shown on a full-screen
        // device.
        if (Math.abs(resultBean.mBitmapRatio - screenRatio) <= 0.1f ||
                (ScreenUtil.isFullScreenDevice() && resultBean.mBitmapRatio > 1.5555556f)) {

            resultBean.mIsFullScreen = true;
            resultBean.mTopHeight = 0;
            resultBean.mShowAreaHeight = windowHeight;
            resultBean.mBottomMenuHeight = CameraDelegaterImpl.computeBottomOffset(AspectRatioEnum.FULL_SCREEN);

            if (resultBean.mBottomMenuHeight < bottomMenuHeight) {
                resultBean.mBottomMenuHeight = bottomMenuHeight;
            }

            resultBean.mCameraRatio = AspectRatioEnum.FULL_SCREEN;

        } else if (resultBean.mBitmapRatio > 1.2222222f) {
            //4:3 adjust
            resultBean.mCameraRatio = AspectRatioEnum.RATIO_4_3;
            resultBean.mTopHeight = CameraDelegaterImpl.getTopMargin(resultBean.mCameraRatio);
            // Other ratios above 1.2222222 get the 4:3 layout: the image plus a margin above and
            // below, with the menu taking what is left after one more margin. If the menu is below
            // the minimum, the margin drops to 0 while the shown area stays unchanged.
            resultBean.mShowAreaHeight = imageHeight + resultBean.mTopHeight * 2;
            resultBean.mBottomMenuHeight = windowHeight - resultBean.mShowAreaHeight - resultBean.mTopHeight;

            if (resultBean.mBottomMenuHeight < bottomMenuHeight) {
                resultBean.mBottomMenuHeight = bottomMenuHeight;
                resultBean.mTopHeight = 0;
            }
        } else {
            // 1:1 adjust
            resultBean.mBottomMenuHeight = CameraDelegaterImpl.computeBottomOffset(AspectRatioEnum.RATIO_1_1);
            if (resultBean.mBottomMenuHeight < bottomMenuHeight) {
                resultBean.mBottomMenuHeight = bottomMenuHeight;
            }

            // Ratios up to 1.2222222 get the 1:1 layout, where the margin is the height left after
            // the menu and the image. A negative margin means they don't fit, so it becomes 0 and
            // the menu takes the rest, kept at least at the minimum.
            resultBean.mTopHeight = windowHeight - resultBean.mBottomMenuHeight - imageHeight;

            if (resultBean.mTopHeight < 0) {
                resultBean.mTopHeight = 0;
                resultBean.mBottomMenuHeight = windowHeight - imageHeight;
                if (resultBean.mBottomMenuHeight < bottomMenuHeight) {
                    resultBean.mBottomMenuHeight = bottomMenuHeight;
                }
            } else {
                if (!ScreenUtil.isFullScreenDevice()) {
                    // Off full-screen devices the margin is capped at a quarter of the width,
                    // which is 270 on a 1080-wide screen.
                    int safeTopHeight = (int) (1.0f * windowWidth * (1.0f / 4));
                    if (resultBean.mTopHeight > safeTopHeight) {
                        resultBean.mTopHeight = safeTopHeight;
                    }
                }
            }

            // The shown area is the screen-width square plus two margins, shrunk by twice any menu
            // overflow past the room below it: on 1080x1920 with a 1080-high image, a 400 menu and
            // a 270 margin, the room is 570, so the area stays 1620.
            int topMaxAreaHeight = windowWidth + resultBean.mTopHeight * 2;
            int bottomMaxAreaHeight = resultBean.mTopHeight + windowHeight - topMaxAreaHeight + (windowWidth - imageHeight) / 2;
            resultBean.mShowAreaHeight = resultBean.mBottomMenuHeight > bottomMaxAreaHeight ? (topMaxAreaHeight - (resultBean.mBottomMenuHeight - bottomMaxAreaHeight) * 2) : topMaxAreaHeight;
            resultBean.mCameraRatio = AspectRatioEnum.RATIO_1_1;

        }

        return resultBean;
    }
}
