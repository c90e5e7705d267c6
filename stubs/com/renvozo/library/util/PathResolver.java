package com.renvozo.library.util;

import java.io.File;

/**
 * Stand-in for the utility library's output path helper: the absolute path of a file to be
 * written, with its folder created.
 */
public class PathResolver {

    public static String resolve(String path) {
        File file = new File(path).getAbsoluteFile();
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return file.getAbsolutePath();
    }
}
