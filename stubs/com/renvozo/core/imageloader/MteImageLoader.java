// Stand-in for the native image loader (decode a file, or an asset named by a relative path, into
// a NativeBitmap; encode a bitmap to a file). Does the real work with BitmapFactory and
// Bitmap.compress.
package com.renvozo.core.imageloader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.application.BaseApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MteImageLoader {

    public static NativeBitmap loadImageFromFileToNativeBitmap(String path, int maxSide) {
        return loadImageFromFileToNativeBitmap(path, maxSide, true, false);
    }

    /**
     * Decodes the file, turned upright from its EXIF orientation when exifRotate is set, with the
     * longer side scaled down to maxSide (0 keeps the full size). Returns null if it can't be read.
     */
    public static NativeBitmap loadImageFromFileToNativeBitmap(String path, int maxSide, boolean exifRotate,
                                                               boolean mirror) {
        Bitmap bitmap = loadBitmap(path, maxSide, exifRotate, mirror);
        return bitmap == null ? null : NativeBitmap.createBitmap(bitmap);
    }

    private static Bitmap loadBitmap(String path, int maxSide, boolean exifRotate, boolean mirror) {
        if (path != null && !path.startsWith(File.separator)) {
            return loadAsset(path, maxSide, mirror);
        }
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int longSide = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        if (maxSide > 0) {
            while (longSide / (sample * 2) >= maxSide) {
                sample *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (maxSide > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSide) {
            float scale = maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
            matrix.postScale(scale, scale);
        }
        if (exifRotate) {
            matrix.postRotate(exifDegrees(path));
        }
        if (mirror) {
            matrix.postScale(-1f, 1f);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            if (transformed != bitmap) {
                bitmap.recycle();
            }
            bitmap = transformed;
        }
        return bitmap;
    }

    /** A relative path names an asset (the watermark and effect pictures ship as assets). */
    private static Bitmap loadAsset(String path, int maxSide, boolean mirror) {
        Bitmap bitmap;
        try (InputStream in = BaseApplication.a().getAssets().open(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            bitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        if (maxSide > 0 && Math.max(bitmap.getWidth(), bitmap.getHeight()) > maxSide) {
            float scale = maxSide / (float) Math.max(bitmap.getWidth(), bitmap.getHeight());
            matrix.postScale(scale, scale);
        }
        if (mirror) {
            matrix.postScale(-1f, 1f);
        }
        if (!matrix.isIdentity()) {
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        return bitmap;
    }

    private static int exifDegrees(String path) {
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    public static boolean saveImageToDisk(NativeBitmap bitmap, String path, int quality, ImageInfo.ImageFormat format) {
        return bitmap != null && saveImageToDisk(bitmap.getImage(), path, quality, format);
    }

    public static boolean saveImageToDisk(Bitmap bitmap, String path, int quality, ImageInfo.ImageFormat format) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Written beside the target and renamed when complete, so the file never shows half written.
        File part = new File(path + ".part");
        OutputStream out = null;
        try {
            out = new FileOutputStream(part);
            Bitmap.CompressFormat compressFormat = format == ImageInfo.ImageFormat.PNG
                    ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
            boolean written = bitmap.compress(compressFormat, quality, out);
            out.close();
            out = null;
            return written && part.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
