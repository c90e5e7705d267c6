/*
 * Converts a decoded frame's pixel array into an ARGB_8888 Bitmap. It also decodes a whole PNG
 * stream into a Drawable by passing an ApngDrawable callback to the decoder.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.apng;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

import net.ellerton.japng.a.a_2;
import net.ellerton.japng.a.d;
import net.ellerton.japng.d.b_2;
import net.ellerton.japng.d.e;
import net.ellerton.japng.error.PngException;

public class ApngUtils {
  public static Bitmap frameToBitmap(a_2 frame) {
    final int offset = 0;
    // Stride equals width, so the pixel array is read as tightly packed rows starting at index 0.
    final int stride = frame.b;
    final int width = frame.b;
    final int height = frame.c;
    final Bitmap.Config config = Bitmap.Config.ARGB_8888;
    return Bitmap.createBitmap(frame.a(), offset, stride, width, height, config);
  }

  public static Drawable decodeDrawable(Context context, InputStream is ) throws PngException {
    // The ApngDrawable is wrapped twice, and e.a's result is cast to Drawable.
    d r = new d<Drawable>(new ApngDrawable(context));
    return (Drawable) e.a(is, new b_2(r));
  }
}
