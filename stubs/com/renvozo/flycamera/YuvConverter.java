// Stand-in for the flycamera native NV21 -> RGBA converter. Converts without rotation or flips,
// sampling the source to the output size.
package com.renvozo.flycamera;

/**
 * Each output pixel takes source (x*srcWidth/dstWidth, y*srcHeight/dstHeight) rounded down, reads
 * V then U at its row pair's even column, and clamps each channel to 0..255.
 */
public class YuvConverter {

    public static void convert(byte[] nv21, byte[] rgba, int srcWidth, int srcHeight, int dstWidth, int dstHeight,
                               int orientation, boolean flipHorizontal, boolean flipVertical, byte[] temp) {
        if (nv21 == null || rgba == null || srcWidth <= 0 || srcHeight <= 0 || dstWidth <= 0 || dstHeight <= 0) {
            return;
        }
        int frameSize = srcWidth * srcHeight;
        for (int y = 0; y < dstHeight; y++) {
            int sy = y * srcHeight / dstHeight;
            for (int x = 0; x < dstWidth; x++) {
                int sx = x * srcWidth / dstWidth;
                int out = (y * dstWidth + x) * 4;
                if (out + 3 >= rgba.length) {
                    return;
                }
                int yValue = (nv21[sy * srcWidth + sx] & 0xff) - 16;
                int uvIndex = frameSize + (sy >> 1) * srcWidth + (sx & ~1);
                int v = uvIndex < nv21.length ? (nv21[uvIndex] & 0xff) - 128 : 0;
                int u = uvIndex + 1 < nv21.length ? (nv21[uvIndex + 1] & 0xff) - 128 : 0;
                int y1192 = 1192 * Math.max(yValue, 0);
                rgba[out] = (byte) clamp((y1192 + 1634 * v) >> 10);
                rgba[out + 1] = (byte) clamp((y1192 - 833 * v - 400 * u) >> 10);
                rgba[out + 2] = (byte) clamp((y1192 + 2066 * u) >> 10);
                rgba[out + 3] = (byte) 0xff;
            }
        }
    }

    private static int clamp(int value) {
        return value < 0 ? 0 : (value > 255 ? 255 : value);
    }
}
