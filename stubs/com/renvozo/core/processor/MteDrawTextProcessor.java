// Stand-in for the native text/overlay drawing processor. Draws the overlay onto the (mutable)
// target with a Canvas, centred on the given point, with the given opacity and rotation.
package com.renvozo.core.processor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.renvozo.core.types.NativeBitmap;

public class MteDrawTextProcessor {

    public static boolean drawTextWithMultiply(Bitmap target, Bitmap overlay, int centerX, int centerY, float alpha,
                                               float degrees, boolean filter) {
        if (target == null || overlay == null || target.isRecycled() || overlay.isRecycled() || !target.isMutable()) {
            return false;
        }
        Canvas canvas = new Canvas(target);
        Paint paint = new Paint();
        paint.setFilterBitmap(filter);
        paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * 255));
        canvas.save();
        canvas.rotate(degrees, centerX, centerY);
        canvas.drawBitmap(overlay, centerX - overlay.getWidth() / 2f, centerY - overlay.getHeight() / 2f, paint);
        canvas.restore();
        return true;
    }

    /**
     * Draws onto the pixels of a NativeBitmap (its image is copied out, drawn on and set back).
     */
    public static boolean drawTextWithMultiply(NativeBitmap target, Bitmap overlay, int centerX, int centerY,
                                               float alpha, float degrees, boolean filter) {
        if (target == null) {
            return false;
        }
        Bitmap image = target.getImage();
        boolean drawn = drawTextWithMultiply(image, overlay, centerX, centerY, alpha, degrees, filter);
        if (drawn) {
            target.setImage(image);
        }
        return drawn;
    }
}
