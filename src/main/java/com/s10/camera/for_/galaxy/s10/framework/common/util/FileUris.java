package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.renvozo.library.application.BaseApplication;

import java.io.File;

/**
 * The uri other apps get for a file we share: a content uri of the app's FileProvider
 * (authority {@code <package>.fileprovider}, declared in the manifest).
 */
public class FileUris {

    public static Uri getUriForFile(File file) {
        return FileProvider.getUriForFile(BaseApplication.a(), BaseApplication.a().getPackageName() + ".fileprovider", file);
    }
}
