// Stand-in for the flycamera GL helpers (texture creation, buffers). GL draws nothing here: the
// GLES20 calls go to the host's no-op GL.
package com.renvozo.flycamera;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GlUtils {

    public static FloatBuffer createFloatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    public static void createTexture(int[] textureIds, int width, int height) {
        GLES20.glGenTextures(1, textureIds, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureIds[0]);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0, GLES20.GL_RGBA,
                GLES20.GL_UNSIGNED_BYTE, null);
    }

    public static void createTextures(int[] textureIds, int width, int height) {
        createTexture(textureIds, width, height);
    }

    /**
     * Creates one RGBA texture of the given size per framebuffer and attaches it.
     */
    public static void createFramebuffers(int[] framebuffers, int[] textures, int width, int height) {
        GLES20.glGenFramebuffers(framebuffers.length, framebuffers, 0);
        int[] texture = new int[1];
        for (int i = 0; i < framebuffers.length && i < textures.length; i++) {
            createTexture(texture, width, height);
            textures[i] = texture[0];
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D,
                    textures[i], 0);
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
