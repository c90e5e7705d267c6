package com.renvozo.library.util.d;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the utility library's file helper: f(path) exists, a(dir) makes a directory,
 * b(path) creates an empty file (with its parents), c(path) deletes a file, a(dir, withSelf)
 * deletes a directory's contents (and the directory itself when asked), a(context, asset, dest)
 * copies an asset to a file.
 */
public class b_2 {

    public static boolean f(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean a(String dir) {
        File file = new File(dir);
        return file.isDirectory() || file.mkdirs();
    }

    public static boolean b(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        try {
            return file.exists() || file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }

    public static boolean c(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static boolean a(File dir, boolean withSelf) {
        if (dir == null || !dir.exists()) {
            return false;
        }
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                if (child.isDirectory()) {
                    a(child, true);
                } else {
                    child.delete();
                }
            }
        }
        return !withSelf || dir.delete();
    }

    public static boolean a(Context context, String assetPath, String destPath) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getAssets().open(assetPath);
            b(destPath);
            out = new FileOutputStream(destPath);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }
}
