// Stand-in for the body segmentation detector (native model): the whole picture counts as body.
package com.s10.camera.for_.galaxy.s10.segment;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BodySegmentHelper {

    /**
     * A mask of the same size as the input, fully opaque (white) everywhere.
     */
    public static Bitmap segmentBitmap(Bitmap bitmap) {
        Bitmap mask = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.WHITE);
        return mask;
    }
}
