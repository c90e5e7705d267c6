// Stand-in for the native image loader's image description (only the file formats are used).
package com.renvozo.core.imageloader;

public class ImageInfo {
    public enum ImageFormat {
        JPEG,
        PNG
    }
}
