package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.StatFs;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

/**
 * Free-space checks and making saved media visible to the gallery.
 */
public class FileUtil {

    /** Whether the volume holding path has at least megabytes free. */
    public static boolean hasEnoughSpace(String path, long megabytes) {
        try {
            StatFs stat = new StatFs(path);
            return stat.getAvailableBytes() >= megabytes * 1024L * 1024L;
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    /** Tells the media store about a new photo file. */
    public static void flushPhoto(String path) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(Uri.fromFile(new File(path)));
        BaseApplication.a().sendBroadcast(intent);
        scanFile(path);
    }

    public static void scanFile(String path) {
        MediaScannerConnection.scanFile(BaseApplication.a(), new String[]{path}, null, null);
    }
}
