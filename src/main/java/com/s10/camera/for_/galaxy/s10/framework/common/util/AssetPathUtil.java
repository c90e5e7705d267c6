/*
 * Looks up and reads files bundled in the app's assets through the application's AssetManager.
 * getAssetPath tries each image extension in turn through hasAssetFile, which lists one folder and
 * compares names exactly. It builds an android_asset uri for the first match. readAsset loads a
 * whole file into memory as UTF-8 text, and the four read methods below only forward to it.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.content.res.AssetManager;
import android.text.TextUtils;

import com.renvozo.library.application.BaseApplication;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the app's asset files and finds thumbnails in them.
 */
public class AssetPathUtil {

    private static final String ASSET_URI = "file:///android_asset/";
    private static final String[] IMAGE_EXTENSIONS = {".png", ".jpg", ".webp"};

    private static AssetManager assets() {
        return BaseApplication.a().getAssets();
    }

    /**
     * The uri of the image baseName (.png, .jpg or .webp) in the asset folder dir, or null when
     * there is none.
     */
    public static String getAssetPath(String dir, String baseName) {
        for (String extension : IMAGE_EXTENSIONS) {
            if (hasAssetFile(dir, baseName + extension)) {
                return ASSET_URI + dir + "/" + baseName + extension;
            }
        }
        return null;
    }

    public static boolean hasAssetFile(String dir, String name) {
        // A null or empty folder is rejected before any listing is done.
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        try {
            // Each call lists the whole folder, so one getAssetPath may list it up to three times.
            String[] names = assets().list(dir);
            if (names != null) {
                for (String n : names) {
                    if (n.equals(name)) {
                        return true;
                    }
                }
            }
        } catch (IOException e) {
            return false;
        }
        return false;
    }

    /** The text of an asset file (UTF-8), or null when it cannot be read. */
    public static String readAsset(String path) {
        InputStream in = null;
        try {
            in = assets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // The file is copied in 8 KB chunks until read returns -1 at the end of the stream.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (in != null) {
                // A failing close is ignored, so text that was already read is still returned.
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public static String readAssetFile(String path) {
        return readAsset(path);
    }

    public static String readAssetText(String path) {
        return readAsset(path);
    }

    public static String readString(String path) {
        return readAsset(path);
    }

    public static String readText(String path) {
        return readAsset(path);
    }
}
