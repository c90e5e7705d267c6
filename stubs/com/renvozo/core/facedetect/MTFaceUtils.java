package com.renvozo.core.facedetect;

import android.graphics.Rect;

import com.renvozo.core.types.FaceData;

import java.util.List;

/**
 * Stand-in for the face library's helpers on detection results: turn the face rectangles with
 * the image's EXIF orientation, scale them, cut them to a region, and measure the biggest face's
 * brightness in an NV21 frame.
 */
public class MTFaceUtils {

    /** Rotates the faces from the sensor image into the upright image of this EXIF orientation. */
    public static void rotateFaceDataByExifOrientation(FaceData faceData, int exifOrientation) {
        if (faceData == null) {
            return;
        }
        int w = faceData.getDetectWidth();
        int h = faceData.getDetectHeight();
        List<Rect> rects = faceData.getFaceRectList();
        for (int i = 0; i < rects.size(); i++) {
            Rect r = rects.get(i);
            Rect out;
            switch (exifOrientation) {
                case 6: // rotate 90
                    out = new Rect(h - r.bottom, r.left, h - r.top, r.right);
                    break;
                case 3: // rotate 180
                    out = new Rect(w - r.right, h - r.bottom, w - r.left, h - r.top);
                    break;
                case 8: // rotate 270
                    out = new Rect(r.top, w - r.right, r.bottom, w - r.left);
                    break;
                case 2: // mirror
                    out = new Rect(w - r.right, r.top, w - r.left, r.bottom);
                    break;
                default:
                    out = r;
                    break;
            }
            faceData.setFaceRect(i, out);
        }
        if (exifOrientation == 6 || exifOrientation == 8) {
            faceData.setDetectSize(h, w);
        }
    }

    public static void scaleFaceData(FaceData faceData, float scale) {
        if (faceData == null || scale == 1f || scale <= 0f) {
            return;
        }
        List<Rect> rects = faceData.getFaceRectList();
        for (int i = 0; i < rects.size(); i++) {
            Rect r = rects.get(i);
            faceData.setFaceRect(i, new Rect(Math.round(r.left * scale), Math.round(r.top * scale),
                    Math.round(r.right * scale), Math.round(r.bottom * scale)));
        }
        faceData.setDetectSize(Math.round(faceData.getDetectWidth() * scale), Math.round(faceData.getDetectHeight() * scale));
    }

    /** Moves the faces into the coordinates of region (clipped to it). */
    public static void cutFaceData(FaceData faceData, Rect region) {
        if (faceData == null || region == null) {
            return;
        }
        List<Rect> rects = faceData.getFaceRectList();
        for (int i = 0; i < rects.size(); i++) {
            Rect r = new Rect(rects.get(i));
            if (!r.intersect(region)) {
                r.set(0, 0, 0, 0);
            }
            r.offset(-region.left, -region.top);
            faceData.setFaceRect(i, r);
        }
        faceData.setDetectSize(region.width(), region.height());
    }

    /** Stores the average luma of the biggest face's rectangle in the NV21 frame. */
    public static void calculateAvgBrightnessBigFace(byte[] nv21, int width, int height, int stride, FaceData faceData) {
        if (faceData == null || nv21 == null || faceData.getFaceCount() == 0) {
            return;
        }
        Rect biggest = null;
        for (Rect r : faceData.getFaceRectList()) {
            if (biggest == null || r.width() * r.height() > biggest.width() * biggest.height()) {
                biggest = r;
            }
        }
        Rect r = new Rect(biggest);
        if (!r.intersect(0, 0, width, height) || r.isEmpty()) {
            return;
        }
        long sum = 0;
        int count = 0;
        for (int y = r.top; y < r.bottom; y += 2) {
            for (int x = r.left; x < r.right; x += 2) {
                int index = y * stride + x;
                if (index < nv21.length) {
                    sum += nv21[index] & 0xff;
                    count++;
                }
            }
        }
        if (count > 0) {
            faceData.setAvgBrightness((int) (sum / count));
        }
    }
}
