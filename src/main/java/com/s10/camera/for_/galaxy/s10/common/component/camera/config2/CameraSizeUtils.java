/*
 * Picks camera picture and preview sizes by aspect ratio. findPictureSize and selectPreviewSize
 * scan a list of supported sizes with a tight ratio tolerance and a loose one, keep the last entry
 * that passes each, and then prefer the tight match. getDefaultPreviewSize does not use a list: it
 * builds a fixed size from device memory and screen width. The ratio and memory predicates at the
 * bottom are shared by these methods, so changing a threshold there changes results in all of
 * them.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.config2;

import android.os.Build;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.util.MemoryUtils;

import java.util.List;

public class CameraSizeUtils {

    public static final String TAG = "";

    /**
     * Find the picture size which matches the ratio (width / height), preferring a larger size
     * among the close matches.
     */
    public static MTCamera.PictureSize findPictureSize(List<MTCamera.PictureSize> pictureSizeList, float ratio) {
        // A null list returns null. An empty list, or one with no size within 0.05 of the ratio,
        // leaves both candidates null, so null is returned.
        if (pictureSizeList == null) {
            return null;
        }
        MTCamera.PictureSize optCameraSize = null;
        MTCamera.PictureSize optCameraSizeDiff = null;
        // Later entries overwrite earlier ones, so each candidate is the last qualifying size in
        // list order, not the largest.
        for (int i = 0; i < pictureSizeList.size(); i++) {
            MTCamera.PictureSize currCameraSize = pictureSizeList.get(i);
            float currRatio = (float) currCameraSize.width / (float) currCameraSize.height;
            if (Math.abs(currRatio - ratio) < 0.00002f) {
                optCameraSize = currCameraSize;
            }
            if (Math.abs(currRatio - ratio) < 0.05f) {
                optCameraSizeDiff = currCameraSize;
            }
        }

        Debug.a(TAG, "getPictureSize optCameraSize = " + optCameraSize + " optCameraSizeDiff=" + optCameraSizeDiff);

        if (optCameraSize != null) {
            // The code switches to the loose match only when it is larger in both width and
            // height. For example, with ratio 4:3, an exact 1280x960 gives way to a loose
            // 1600x1216, whose ratio is about 1.316 and within 0.05.
            if (optCameraSizeDiff != null) {
                // 校正至更清晰的
                if (optCameraSizeDiff.width > optCameraSize.width
                        && optCameraSizeDiff.height > optCameraSize.height) {
                    optCameraSize = optCameraSizeDiff;
                }
            }
            return optCameraSize;
        }
        return optCameraSizeDiff;

    }

    /**
     * Returns a 16:9 size when the ratio is close to 16:9, otherwise a 4:3 size,
     * chosen by device memory and screen size.
     */
    public static MTCamera.PreviewSize getDefaultPreviewSize(float ratio) {
        long memory = MemoryUtils.getMemorySize();
        MTCamera.PreviewSize size = null;
        // The flags are not exclusive and are tested in the order 720, 1080, 4k below, so the
        // first true flag wins. A high-memory device whose screen width is from 720 up to 1080
        // sets none of them and falls to the middle fallback size.
        boolean is720 = isLowEndDevice(memory) || com.renvozo.library.util.c.DeviceHelper.getScreenWidth() < 720 ? true :
                false;
        boolean is1080 = isMidMemoryDevice(memory)
                && (com.renvozo.library.util.c.DeviceHelper.getScreenWidth() >= 720
                && com.renvozo.library.util.c.DeviceHelper.getScreenWidth() < 1080) ? true : false;
        boolean is4k = isHighMemoryDevice(memory) && com.renvozo.library.util.c.DeviceHelper.getScreenWidth() >= 1080 ?
                true : false;
        // One listed device model is forced onto the 1080 tier whatever its memory or screen
        // width.
        if ("vivo Y17T".equalsIgnoreCase(com.renvozo.library.util.c.DeviceHelper.getDeviceModel())) {
            is1080 = true;
            is720 = false;
        }

        // Any ratio more than 0.05 from 16:9 (about 1.778) gets a 4:3 size, even a ratio far from
        // 4:3. For example, memory above 2048 and a screen width of 1440 make is4k the only true
        // flag, which gives 1280x720 here.
        if (isRatioMatch(ratio, 16f / 9f)) {
            // 16:9
            if (is720) {
                size = new MTCamera.PreviewSize(640, 360);
            } else if (is1080) {
                size = new MTCamera.PreviewSize(864, 480);
            } else if (is4k) {
                size = new MTCamera.PreviewSize(1280, 720);
            } else {
                size = new MTCamera.PreviewSize(960, 540);
            }


        } else {

            // 4:3
            if (is720) {
                size = new MTCamera.PreviewSize(480, 360);
            } else if (is1080) {
                size = new MTCamera.PreviewSize(640, 480);
            } else if (is4k) {
                size = new MTCamera.PreviewSize(1024, 768);
            } else {
                size = new MTCamera.PreviewSize(800, 600);
            }

        }

        return size;
    }


    /**
     * Selects a preview size with the default maximum width of 1920.
     */
    public static MTCamera.PreviewSize selectPreviewSizeDefault(final List<MTCamera.PreviewSize> previewSizeList, float ratio) {
        return selectPreviewSize(previewSizeList, ratio, 1920);
    }

    /**
     * The cap comes from width with integer division: 1920 gives 1920x1080 for 16:9 and 1920x1440
     * otherwise. Only the cap's width is compared against list entries.
     */
    public static MTCamera.PreviewSize selectPreviewSize(final List<MTCamera.PreviewSize> previewSizeList, float ratio, int width) {
        if (previewSizeList == null || previewSizeList.isEmpty()) {
            return new MTCamera.PreviewSize(640, 480);
        }
        // For one device model with a near-4:3 ratio, a listed 1024x768 is returned at once,
        // skipping the cap and validity checks.
        if ("ASUS_T00F".equals(Build.MODEL)) {
            if (Math.abs(ratio - 4f / 3f) < 0.05) {
                for (MTCamera.PreviewSize previewSize : previewSizeList) {
                    if (previewSize.width == 1024 && previewSize.height == 768) {
                        return previewSize;
                    }
                }
            }
        }

        MTCamera.PreviewSize optPreviewSize = null;
        MTCamera.PreviewSize optPreviewSizeDiff = null;
        MTCamera.PreviewSize definedMaxCameraSize;
        if (isRatioMatch(ratio, 16f / 9f)) {
            definedMaxCameraSize = new MTCamera.PreviewSize(width, width * 9 / 16);
        } else {
            definedMaxCameraSize = new MTCamera.PreviewSize(width, width * 3 / 4);
        }
        Debug.a(TAG, "getPreviewSize definedMaxCameraSize=" + definedMaxCameraSize);

        // A tight candidate needs a ratio within 0.00002 and a width at most the cap or within 10
        // of it. A loose candidate needs a ratio within 0.05 and a width below cap plus 30. Each
        // keeps the last passing entry, so with 16:9 and the list [1920x1080, 1280x720] the tight
        // pick is 1280x720.
        for (int i = 0; i < previewSizeList.size(); i++) {
            MTCamera.PreviewSize currCameraSize = previewSizeList.get(i);
            float currRatio = (float) currCameraSize.width / (float) currCameraSize.height;
            if (Math.abs(currRatio - ratio) <= 0.00002f
                    && (currCameraSize.width <= definedMaxCameraSize.width || Math.abs(currCameraSize.width - definedMaxCameraSize.width) <= 10)) {
                optPreviewSize = currCameraSize;

            }
            if (Math.abs(currRatio - ratio) <= 0.05f
                    && (currCameraSize.width <= definedMaxCameraSize.width || Math.abs(currCameraSize.width - definedMaxCameraSize.width) < 30)) {
                optPreviewSizeDiff = currCameraSize;
            }
        }
        Debug.a(TAG, "getPreviewSize optPreviewSize=" + optPreviewSize + " optPreviewSizeDiff=" + optPreviewSizeDiff);
        // A tight pick below 640x480 falls back to 640x480 without trying the loose pick. So a
        // tight 640x360 yields 640x480, which is 4:3.
        if (optPreviewSize != null) {
            if (isValidPreviewSize(optPreviewSize)) {
                return optPreviewSize;
            } else {
                return new MTCamera.PreviewSize(640, 480);
            }
        } else if (optPreviewSizeDiff != null) {
            if (isValidPreviewSize(optPreviewSizeDiff)) {
                return optPreviewSizeDiff;
            } else {
                return new MTCamera.PreviewSize(640, 480);
            }
        } else {
            return new MTCamera.PreviewSize(640, 480);
        }
    }


    public static boolean isRatioMatch(float a, float b) {
        return Math.abs(a - b) < 0.05f;
    }

    /**
     * A device is low end when the SDK is below 19 or memory is under 1024.
     */
    public static boolean isLowEndDevice(long memory) {
        return Build.VERSION.SDK_INT < 19 || memory < 1024 ? true : false;
    }

    /**
     * Mid range means memory from 1024 up to 1536 on SDK 19 or later. Memory from 1536 to 2048 is
     * in neither the mid nor the high tier.
     */
    public static boolean isMidMemoryDevice(long memory) {
        return !isLowEndDevice(memory) && memory < 1536 ? true : false;
    }

    /**
     * The limit is strictly above 2048, with no SDK check. A device on SDK below 19 can therefore
     * be both low end and high memory, and is720 wins.
     */
    public static boolean isHighMemoryDevice(long memory) {
        return memory > 2048 ? true : false;
    }

    /**
     * Both width at least 640 and height at least 480 are required.
     */
    private static boolean isValidPreviewSize(MTCamera.PreviewSize size) {
        if (size == null) {
            return false;
        }
        return size.width >= 640 && size.height >= 480;
    }

}
