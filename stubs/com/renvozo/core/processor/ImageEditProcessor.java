// Stand-in for the native image edit processor. rotate turns the image in place by 90-degree
// steps (clockwise).
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.renvozo.core.types.NativeBitmap;

public class ImageEditProcessor {

    public static boolean rotate(NativeBitmap bitmap, int quarterTurns) {
        if (bitmap == null || bitmap.isRecycled() || bitmap.getImage() == null) {
            return false;
        }
        int degrees = ((quarterTurns % 4) + 4) % 4 * 90;
        if (degrees == 0) {
            return true;
        }
        Bitmap image = bitmap.getImage();
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap.setImage(Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), matrix, true));
        return true;
    }
}
