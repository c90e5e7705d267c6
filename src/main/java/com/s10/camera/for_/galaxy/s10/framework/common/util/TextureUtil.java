package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.renvozo.core.types.NativeBitmap;

/**
 * Uploads a bitmap into a new GL texture (on the current GL thread).
 */
public class TextureUtil {

    /**
     * The new texture's id; the bitmap is recycled afterwards when recycle is set. format is the
     * texture's internal format (GL_RGBA, GL_LUMINANCE...).
     */
    public static int createTexture(Bitmap bitmap, boolean recycle, int format) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        if (bitmap != null && !bitmap.isRecycled()) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, format, bitmap, 0);
            if (recycle) {
                bitmap.recycle();
            }
        }
        return ids[0];
    }

    /**
     * Same for a NativeBitmap, which is recycled afterwards when recycle is set.
     */
    public static int createTexture(NativeBitmap bitmap, boolean recycle, int format) {
        int id = createTexture(bitmap != null && !bitmap.isRecycled() ? bitmap.getImage() : null, false, format);
        if (recycle && bitmap != null) {
            bitmap.recycle();
        }
        return id;
    }
}
