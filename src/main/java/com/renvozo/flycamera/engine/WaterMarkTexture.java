/*
 * Keeps a watermark bitmap and its orientation info, and uploads the bitmap into one GL texture.
 * uploadBitmap and release make GL calls, so they need a current context, as on the engine's
 * render thread.
 */
package com.renvozo.flycamera.engine;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.renvozo.flycamera.GlUtils;
import com.renvozo.flycamera.engine.frame.OrientationState;

/**
 * 水印处理类
 */
public class WaterMarkTexture {
    //水印的纹理ID
    private int[] textureId;
    //水印图片
    private Bitmap bitmap;
    //水印的信息
    private OrientationState waterMarkInfo;

    /**
     * Nulls the id array, so a second call does nothing and the next upload allocates a new one.
     */
    public void release() {
        if (textureId != null) {
            GLES20.glDeleteTextures(1, textureId, 0);
            textureId = null;
        }
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setWaterMarkInfo(OrientationState waterMarkInfo) {
        this.waterMarkInfo = waterMarkInfo;
    }

    public OrientationState getWaterMarkInfo() {
        return waterMarkInfo;
    }

    /**
     * The first call allocates the id array. Later calls delete the old texture before creating a
     * new one, so only one texture is held. setBitmap must be called first.
     */
    public void uploadBitmap() {
        if (textureId == null) {
            textureId = new int[1];
        } else {
            GLES20.glDeleteTextures(1, textureId, 0);
        }
        GlUtils.createTextures(textureId, bitmap.getWidth(), bitmap.getHeight());
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId[0]);
        //将bitmap上传到纹理
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
    }

    /**
     * Throws when no texture has been uploaded or after release, because the array is then null.
     */
    public int getTextureId() {
        return textureId[0];
    }

    public int[] getTextureIds() {
        return textureId;
    }
}
