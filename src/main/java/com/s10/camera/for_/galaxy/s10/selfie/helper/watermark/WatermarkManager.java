/*
 * Static entry point for watermark paths. It picks the locale-specific default watermark, builds
 * show, attach and plist asset paths, and routes name lookups to a helper. Every name goes to the
 * one default helper, which is built on the watermark directory, so resolvePath and getShowPath
 * always reach AbsWatermarkHelper. loadDefaultBitmap decodes the locale's show image through that
 * helper.
 */
package com.s10.camera.for_.galaxy.s10.selfie.helper.watermark;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.s10.camera.for_.galaxy.s10.common.utils.FilePaths;
import com.s10.camera.for_.galaxy.s10.framework.common.util.LanguageUtil2;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ContentInfo;

import java.util.ArrayList;
import java.util.List;

public class WatermarkManager {
    public static final Object lock = new Object();
    public static final String[] defaultNames = new String[]{"wm0001"};
    public static String currentName = "";
    private static final WatermarkHelper defaultHelper = new WatermarkHelper(1, FilePaths.getWatermarkDirectory());
    private static boolean loading = false;
    private static boolean loaded = false;
    public static List<ContentInfo> entities = new ArrayList<>();

    public static String getLocaleFileName() {
        char c;
        String languageCode = LanguageUtil2.getLanguageCode();
        int hashCode = languageCode.hashCode();
        // Each hash check is followed by an equals check, so only an exact "zh" gives wm0001_cn;
        // "en", "tw" and every other code give wm0001_en.
        if (hashCode != 3241) {
            if (hashCode != 3715) {
                if (hashCode == 3886 && languageCode.equals("zh")) {
                    c = 0;
                } else {
                    c = 65535;
                }
            } else {
                if (languageCode.equals("tw")) {
                    c = 2;
                } else {
                    c = 65535;
                }
            }
        } else {
            if (languageCode.equals("en")) {
                c = 1;
            } else {
                c = 65535;
            }
        }
        if (c == 0) {
            return "wm0001_cn";
        }
        if (c != 1) {
            if (c != 2) {
                return "wm0001_en";
            }
        }
        return "wm0001_en";
    }

    public static String getAttachPath(String str) {
        return "selfie/watermark/static/attach/" + str + ".png";
    }

    public static Bitmap loadDefaultBitmap() {
        // For "zh" this decodes selfie/watermark/static/show/wm0001_cn.png, which carries the
        // static prefix and so is read through BitmapUtils rather than as a file.
        return defaultHelper.loadBitmap(getShowPath(getLocaleFileName()));
    }

    public static String getShowPath(String str) {
        AbsWatermarkHelper helper = getHelper(str);
        if (helper != null) {
            return helper.getShowImagePath(str);
        }
        return "selfie/watermark/static/show/" + str + ".png";
    }

    public static String getPlistPath(String str) {
        return "selfie/watermark/static/attach/" + str + ".plist";
    }

    public static boolean isStaticPath(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        // A null or empty string counts as non-static, so loadBitmap hands it to
        // BitmapFactory.decodeFile.
        return str.startsWith("selfie/watermark/static/");
    }

    public static int getStaticType(String str) {
        // Returns 1 for any input, and createSubtitle reads that as the branch that uses the path
        // itself as the template.
        return 1;
    }

    public static AbsWatermarkHelper getHelper(String str) {
        return defaultHelper;
    }

    public static String resolvePath(String str) {
        AbsWatermarkHelper helper = getHelper(str);
        return helper != null ? helper.getImagePath(str) : str;
    }
}
