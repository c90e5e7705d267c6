package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.net.Uri;

import java.io.File;

/**
 * The uri other apps get for a file we share.
 */
public class FileUris {

    public static Uri getUriForFile(File file) {
        return Uri.fromFile(file);
    }
}
