// Stand-in for the flycamera GL read-back (glReadPixels of a framebuffer into a Bitmap). GL draws
// nothing here: read() hands over the camera frame given with setSourceFrame (a copy, scaled to
// the requested size), or a blank bitmap of that size when there is none.
package com.renvozo.flycamera;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class ImageReader2 {
    private static volatile Bitmap sourceFrame;

    public ImageReader2(Drawer drawer) {
    }

    /** The camera frame the next read hands over. */
    public static void setSourceFrame(Bitmap frame) {
        sourceFrame = frame;
    }

    public Bitmap read(ReadOptions options) {
        Bitmap frame = sourceFrame;
        int width = options.width;
        int height = options.height;
        if (frame != null && !frame.isRecycled()) {
            if (width <= 0 || height <= 0 || (width == frame.getWidth() && height == frame.getHeight())) {
                return frame.copy(Bitmap.Config.ARGB_8888, true);
            }
            if (width == frame.getHeight() && height == frame.getWidth()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(options.rotation == 0 ? 90 : options.rotation);
                return Bitmap.createBitmap(frame, 0, 0, frame.getWidth(), frame.getHeight(), matrix, true);
            }
            return Bitmap.createScaledBitmap(frame, width, height, true);
        }
        return Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
    }

    public static class ReadOptions {
        public int rotation;
        public boolean force;
        public int width;
        public int height;
        public int framebuffer;
        public int texture;
        public int waterMarkTexture;
        public int waterMarkOrientation;
        public Size waterMarkPosition;
    }
}
