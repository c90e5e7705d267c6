// Stand-in for the native image/face cache codec. Images are cached as PNG files, face data as a
// small text file (detect size, then one line per face: rect, gender, age).
package com.renvozo.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;
import java.util.List;

public class CacheUtil {

    public static boolean image2cache(NativeBitmap bitmap, String path) {
        return bitmap != null && androidBitmap2Cache(bitmap.getImage(), path);
    }

    public static NativeBitmap cache2image(String path) {
        Bitmap bitmap = cache2AndroidBitmap(path);
        return bitmap == null ? null : NativeBitmap.createBitmap(bitmap);
    }

    public static boolean androidBitmap2Cache(Bitmap bitmap, String path) {
        if (bitmap == null || bitmap.isRecycled() || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return false;
        } finally {
            close(out);
        }
    }

    public static Bitmap cache2AndroidBitmap(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    public static boolean faceData2Cache(FaceData faceData, String path) {
        if (faceData == null || path == null) {
            return false;
        }
        File file = new File(path);
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        Writer writer = null;
        try {
            writer = new FileWriter(file);
            writer.write(faceData.getDetectWidth() + " " + faceData.getDetectHeight() + "\n");
            List<Rect> rects = faceData.getFaceRectList();
            for (int i = 0; i < faceData.getFaceCount(); i++) {
                Rect rect = rects.get(i);
                FaceData.MTGender gender = faceData.getGender(i);
                writer.write(rect.left + " " + rect.top + " " + rect.right + " " + rect.bottom + " "
                        + (gender == null ? "-" : gender.name()) + " " + faceData.getAge(i) + "\n");
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            close(writer);
        }
    }

    public static FaceData cache2FaceData(String path) {
        if (path == null || !new File(path).exists()) {
            return null;
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(path));
            FaceData faceData = new FaceData();
            String line = reader.readLine();
            if (line != null) {
                String[] size = line.trim().split(" ");
                faceData.setDetectSize(Integer.parseInt(size[0]), Integer.parseInt(size[1]));
            }
            while ((line = reader.readLine()) != null) {
                String[] parts = line.trim().split(" ");
                if (parts.length < 6) {
                    continue;
                }
                Rect rect = new Rect(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]),
                        Integer.parseInt(parts[2]), Integer.parseInt(parts[3]));
                FaceData.MTGender gender = "-".equals(parts[4]) ? null : FaceData.MTGender.valueOf(parts[4]);
                faceData.addFace(rect, gender, Integer.parseInt(parts[5]));
            }
            return faceData;
        } catch (IOException | RuntimeException e) {
            return null;
        } finally {
            close(reader);
        }
    }

    private static void close(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
