package com.s10.camera.for_.galaxy.s10.bitmap;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.renvozo.core.types.NativeBitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The skin mask of a photo marks its skin-coloured part.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSegmenterTest {

    @Test
    public void skinMaskMarksTheSkinColouredHalf() {
        Bitmap photo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 20; x++) {
                photo.setPixel(x, y, x < 10 ? Color.rgb(224, 172, 140) : Color.rgb(30, 90, 200));
            }
        }

        NativeBitmap mask = PhotoSegmenter.segmentNativeBitmap(NativeBitmap.createBitmap(photo));

        assertEquals(20, mask.getWidth());
        assertEquals(10, mask.getHeight());
        assertEquals(Color.WHITE, mask.getImage().getPixel(3, 5));
        assertEquals(Color.BLACK, mask.getImage().getPixel(15, 5));
    }
}
