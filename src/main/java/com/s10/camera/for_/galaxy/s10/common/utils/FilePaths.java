/*
 * Builds storage paths and timestamped file names for photos, videos, temporary files and
 * watermarks. The paths are built from the external storage root, which is read once when the
 * class loads. Directory getters create their folder when it is missing. The name getters return
 * only a file name, which the caller must join with a directory such as getCameraDirectory.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import android.os.Environment;

import com.s10.camera.for_.galaxy.s10.framework.common.util.PathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtil;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 文件路径
 */
public class FilePaths {

    /**
     * 外存根目录
     **/
    private static final String externalRoot = Environment.getExternalStorageDirectory().getAbsolutePath();

    /**
     * 缓存路径
     **/
    public static final String cacheTempPath = "/Android/data/" + "com.s10.camera.for.galaxy.s10" + "/cache" + File.separator + "/temp";

    /**
     * 图片根目录
     **/
    private static final String appRootDir = externalRoot + File.separator + ".O2Cam";

    /**
     * 获取相机目录, 重要: 完整路径
     *
     * @return String
     */
    public static String getCameraDirectory() {
        String rootDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
            .toString();
        String camera = rootDirectory + "/Camera";
        // Chooses DCIM/O2Cam when ScreenUtil.useAppAlbumDirectory is true, otherwise the shared
        // DCIM/Camera folder.
        String path = ScreenUtil.useAppAlbumDirectory() ? rootDirectory + File.separator + "O2Cam" : camera;
        return path;
    }

    /**
     * 获取照片文件名: "O2Cam_" + timeStamp + ".jpg"
     *
     * @return String
     */
    public static String getPhotoPath() {
        // Returns a name with no directory; two calls within the same second give the same name.
        return buildTimestampBaseName() + ".jpg";
    }

    public static String getOriginalPhotoPath() {
        return buildTimestampBaseName() + "_org.jpg";
    }

    /**
     * 获取视频文件名: "O2Cam_" + timeStamp + ".mp4"
     *
     * @return String
     */
    public static String getVideoPath() {
        return buildTimestampBaseName() + ".mp4";
    }

    /**
     * 获取临时目录; 如果目录不存在，会先自动创建.
     *
     * @return String, 完整路径
     */
    public static String getTempDirectory() {
        String dir = appRootDir + File.separator + ".temp";
        // The result of mkdirs is not checked, so the path is returned even if the folder could
        // not be made.
        if (!com.renvozo.library.util.d.FileUtils.exists(dir)) {
            com.renvozo.library.util.d.FileUtils.mkdirs(dir);
        }
        return dir;
    }

    public static String getWatermarkDirectory() {
        // Lives under the app's own files folder on external storage rather than under appRootDir.
        String dir =
            externalRoot + "/Android/data/" + "com.s10.camera.for.galaxy.s10" + "/files"
                + File.separator + ".normalwatermark";
        if (!com.renvozo.library.util.d.FileUtils.exists(dir)) {
            com.renvozo.library.util.d.FileUtils.mkdirs(dir);
        }
        return dir;
    }

    /**
     * 根据当前时间构造不带扩展名（.jpg/.mp4）的完整文件名(file name)
     *
     * @return String
     */
    private static String buildTimestampBaseName() {
        // A new formatter is built on each call, since SimpleDateFormat instances hold mutable
        // state and must not be shared across threads; Locale.US keeps the digits ASCII whatever
        // the device locale.
        final DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
        String timeStamp = dateFormat.format(new Date(System.currentTimeMillis()));
        return "O2Cam" + "_" + timeStamp;
    }

    /**
     * 视频相关路径
     */
    public static class VideoPaths {

        /**
         * The relative cacheTempPath under the external storage root.
         */
        private static final String videoDir = externalRoot + cacheTempPath + "/Video";
        /**
         * Nested under videoDir; getFrameThumbDirectory passes it to PathUtil.ensureDirectory and
         * returns that call's result.
         */
        private static final String frameThumbDir = videoDir + "/FrameThumb";

        public static String getFrameThumbDirectory() {
            return PathUtil.ensureDirectory(frameThumbDir);
        }
    }
}
