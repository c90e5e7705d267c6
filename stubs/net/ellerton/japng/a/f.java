/*
 * Each row of the inflated data is one filter-type byte followed by rowBytes bytes. Each row is
 * unfiltered against the previous row, which starts as zeros, and the two row buffers swap after
 * every row. Palette and transparency are read from the shared state at decode time.
 * a(frameHeader) gives a processor that uses the same state but has a new bitmap of the frame's
 * size.
 */
package net.ellerton.japng.a;

import net.ellerton.japng.b.d;
import net.ellerton.japng.d_2;
import net.ellerton.japng.error.PngException;
import net.ellerton.japng.error.PngFeatureException;
import net.ellerton.japng.error.PngIntegrityException;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/**
 * Stand-in for the APNG decoder's scanline processor: inflates one image's compressed data,
 * undoes the per-row filters and writes ARGB pixels into its bitmap. Handles non-interlaced
 * images of bit depth 8 in every colour type, and palette images of depth 1, 2, 4 and 8.
 */
public class f {

    private final d header;
    private final d_2 state;
    private final a_2 bitmap;

    f(d header, d_2 state, a_2 bitmap) {
        this.header = header;
        this.state = state;
        this.bitmap = bitmap;
    }

    /** A processor for an image of the given header (a frame), with its own bitmap. */
    public f a(d frameHeader) {
        return new f(frameHeader, state, new a_2(frameHeader.a, frameHeader.b));
    }

    public a_2 getBitmap() {
        return bitmap;
    }

    /** Decodes one image's zlib data into the bitmap and returns the bitmap. */
    public a_2 decode(byte[] compressed) throws PngException {
        if (header.interlace != 0) {
            throw new PngFeatureException("interlaced images are not supported");
        }
        int channels;
        switch (header.colourType) {
            case 0: channels = 1; break;
            case 2: channels = 3; break;
            case 3: channels = 1; break;
            case 4: channels = 2; break;
            case 6: channels = 4; break;
            default: throw new PngIntegrityException("bad colour type " + header.colourType);
        }
        int depth = header.bitDepth;
        if (depth != 8 && !(header.colourType == 3 && (depth == 1 || depth == 2 || depth == 4))) {
            throw new PngFeatureException("bit depth " + depth + " is not supported");
        }
        int width = bitmap.b;
        int height = bitmap.c;
        int bitsPerPixel = channels * depth;
        int rowBytes = (width * bitsPerPixel + 7) / 8;
        int bpp = Math.max(1, bitsPerPixel / 8);
        byte[] data = inflate(compressed);
        if (data.length < (rowBytes + 1) * height) {
            throw new PngIntegrityException("image data too short");
        }
        byte[] prev = new byte[rowBytes];
        byte[] row = new byte[rowBytes];
        int[] out = bitmap.a();
        int[] palette = state.getPalette();
        byte[] trns = state.getTransparency();
        for (int y = 0; y < height; y++) {
            int start = y * (rowBytes + 1);
            int filter = data[start] & 0xff;
            System.arraycopy(data, start + 1, row, 0, rowBytes);
            unfilter(filter, row, prev, bpp);
            for (int x = 0; x < width; x++) {
                out[y * width + x] = pixel(row, x, depth, channels, palette, trns);
            }
            byte[] t = prev;
            prev = row;
            row = t;
        }
        return bitmap;
    }

    private int pixel(byte[] row, int x, int depth, int channels, int[] palette, byte[] trns) throws PngException {
        switch (header.colourType) {
            case 3: {
                int index;
                if (depth == 8) {
                    index = row[x] & 0xff;
                } else {
                    int perByte = 8 / depth;
                    int shift = (perByte - 1 - x % perByte) * depth;
                    index = (row[x / perByte] >> shift) & ((1 << depth) - 1);
                }
                if (palette == null || index >= palette.length) {
                    throw new PngIntegrityException("palette index out of range");
                }
                return palette[index];
            }
            case 0: {
                int g = row[x] & 0xff;
                int a = trns != null && trns.length >= 2 && (trns[1] & 0xff) == g ? 0 : 0xff;
                return a << 24 | g << 16 | g << 8 | g;
            }
            case 4: {
                int g = row[2 * x] & 0xff;
                return (row[2 * x + 1] & 0xff) << 24 | g << 16 | g << 8 | g;
            }
            case 2: {
                int r = row[3 * x] & 0xff;
                int g = row[3 * x + 1] & 0xff;
                int b = row[3 * x + 2] & 0xff;
                int a = trns != null && trns.length >= 6 && (trns[1] & 0xff) == r && (trns[3] & 0xff) == g
                        && (trns[5] & 0xff) == b ? 0 : 0xff;
                return a << 24 | r << 16 | g << 8 | b;
            }
            default: {
                return (row[4 * x + 3] & 0xff) << 24 | (row[4 * x] & 0xff) << 16 | (row[4 * x + 1] & 0xff) << 8
                        | (row[4 * x + 2] & 0xff);
            }
        }
    }

    private static void unfilter(int filter, byte[] row, byte[] prev, int bpp) throws PngException {
        for (int i = 0; i < row.length; i++) {
            int left = i >= bpp ? row[i - bpp] & 0xff : 0;
            int up = prev[i] & 0xff;
            int upLeft = i >= bpp ? prev[i - bpp] & 0xff : 0;
            int add;
            switch (filter) {
                case 0: add = 0; break;
                case 1: add = left; break;
                case 2: add = up; break;
                case 3: add = (left + up) / 2; break;
                case 4: {
                    int p = left + up - upLeft;
                    int pa = Math.abs(p - left);
                    int pb = Math.abs(p - up);
                    int pc = Math.abs(p - upLeft);
                    add = pa <= pb && pa <= pc ? left : pb <= pc ? up : upLeft;
                    break;
                }
                default: throw new PngIntegrityException("bad filter type " + filter);
            }
            row[i] = (byte) (row[i] + add);
        }
    }

    private static byte[] inflate(byte[] compressed) throws PngException {
        Inflater inflater = new Inflater();
        inflater.setInput(compressed);
        ByteArrayOutputStream out = new ByteArrayOutputStream(compressed.length * 4);
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    break;
                }
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            throw new PngIntegrityException("bad image data: " + e.getMessage());
        } finally {
            inflater.end();
        }
        return out.toByteArray();
    }
}
