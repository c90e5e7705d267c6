// Stand-in for the native yuvutils library: a(...) turns an RGBA image (rowStride bytes per row)
// into its luma (grey) plane, width*height bytes, computed in Java.
package com.renvozo.library.yuvutils;

import java.nio.ByteBuffer;

public class YuvUtils {

    public static void a(ByteBuffer rgba, int rowStride, byte[] gray, int width, int height) {
        if (rgba == null || gray == null) {
            return;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                if (index >= gray.length) {
                    return;
                }
                gray[index] = luma(rgba, y * rowStride + x * 4);
            }
        }
    }

    public static void a(ByteBuffer rgba, int rowStride, ByteBuffer gray, int width, int height) {
        if (rgba == null || gray == null) {
            return;
        }
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = y * width + x;
                if (index >= gray.limit()) {
                    return;
                }
                gray.put(index, luma(rgba, y * rowStride + x * 4));
            }
        }
    }

    private static byte luma(ByteBuffer rgba, int offset) {
        if (offset + 2 >= rgba.limit()) {
            return 0;
        }
        int r = rgba.get(offset) & 0xff;
        int g = rgba.get(offset + 1) & 0xff;
        int b = rgba.get(offset + 2) & 0xff;
        return (byte) ((77 * r + 150 * g + 29 * b) >> 8);
    }
}
