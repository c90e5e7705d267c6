package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.content.Context;
import android.os.Environment;

import com.s10.camera.for_.galaxy.s10.common.utils.FilePaths;

import java.io.File;

/**
 * Where the app keeps its files: cache folders under the app's cache dir, and the public
 * picture/video folders.
 */
public class PathUtil {

    /** The path of a folder named name in the app's cache dir (created). */
    public static String getCacheFilePath(Context context, String name) {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return ensureDirectory(new File(dir, name).getAbsolutePath());
    }

    /** Creates the directory when missing; returns the path. */
    public static String ensureDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return path;
    }

    /** The camera folder where recorded videos are saved, ending with a separator. */
    public static String getVideoDirectory() {
        return ensureDirectory(FilePaths.getCameraDirectory()) + File.separator;
    }

    public static String getCameraDirectory() {
        return ensureDirectory(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera").getAbsolutePath()) + File.separator;
    }
}
