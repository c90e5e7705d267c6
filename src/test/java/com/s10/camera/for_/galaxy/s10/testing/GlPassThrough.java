package com.s10.camera.for_.galaxy.s10.testing;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The GPU for tests and the start: GL draws nothing here, so every draw passes its texture's
 * picture through unchanged. A picture uploaded with GLUtils.texImage2D belongs to the bound
 * texture; glDrawArrays copies the bound texture's picture into the texture attached to the bound
 * framebuffer; glReadPixels hands over the bound framebuffer's picture. Ids come from Robolectric's
 * ShadowGLES20. Both classes are registered in robolectric.properties.
 */
@Implements(GLUtils.class)
public class GlPassThrough {
    private static final Map<Integer, Bitmap> PICTURES = new ConcurrentHashMap<>();
    private static final Map<Integer, Integer> ATTACHED = new ConcurrentHashMap<>();
    // each GL thread has its own context, so its own bindings
    private static final ThreadLocal<int[]> BOUND = ThreadLocal.withInitial(() -> new int[2]);

    @Implementation
    protected static void texImage2D(int target, int level, int internalformat, Bitmap bitmap, int border) {
        if (bitmap != null && !bitmap.isRecycled()) {
            PICTURES.put(BOUND.get()[0], bitmap.copy(Bitmap.Config.ARGB_8888, false));
        }
    }

    @Implementation
    protected static void texImage2D(int target, int level, Bitmap bitmap, int border) {
        texImage2D(target, level, GLES20.GL_RGBA, bitmap, border);
    }

    @Resetter
    public static void reset() {
        PICTURES.clear();
        ATTACHED.clear();
    }

    @Implements(GLES20.class)
    public static class Gl extends ShadowGLES20 {
        @Implementation
        protected static void glGenFramebuffers(int n, int[] framebuffers, int offset) {
            ShadowGLES20.glGenFramebuffers(n, framebuffers, offset);
        }

        @Implementation
        protected static void glGenTextures(int n, int[] textures, int offset) {
            ShadowGLES20.glGenTextures(n, textures, offset);
        }

        @Implementation
        protected static int glCreateShader(int type) {
            return ShadowGLES20.glCreateShader(type);
        }

        @Implementation
        protected static int glCreateProgram() {
            return ShadowGLES20.glCreateProgram();
        }

        @Implementation
        protected static void glGetShaderiv(int shader, int pname, int[] params, int offset) {
            ShadowGLES20.glGetShaderiv(shader, pname, params, offset);
        }

        @Implementation
        protected static void glGetProgramiv(int program, int pname, int[] params, int offset) {
            ShadowGLES20.glGetProgramiv(program, pname, params, offset);
        }

        @Implementation
        protected static int glCheckFramebufferStatus(int target) {
            return ShadowGLES20.glCheckFramebufferStatus(target);
        }

        @Implementation
        protected static void glBindTexture(int target, int texture) {
            BOUND.get()[0] = texture;
        }

        @Implementation
        protected static void glBindFramebuffer(int target, int framebuffer) {
            BOUND.get()[1] = framebuffer;
        }

        @Implementation
        protected static void glFramebufferTexture2D(int target, int attachment, int textarget, int texture, int level) {
            ATTACHED.put(BOUND.get()[1], texture);
        }

        @Implementation
        protected static void glDrawArrays(int mode, int first, int count) {
            Integer target = ATTACHED.get(BOUND.get()[1]);
            Bitmap picture = PICTURES.get(BOUND.get()[0]);
            if (target == null) {
                return;
            }
            if (picture != null) {
                PICTURES.put(target, picture);
            } else {
                PICTURES.remove(target);
            }
        }

        /** The buffer's position stays as it was. */
        @Implementation
        protected static void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
            Integer texture = ATTACHED.get(BOUND.get()[1]);
            Bitmap picture = texture == null ? null : PICTURES.get(texture);
            if (picture != null && picture.getWidth() == width && picture.getHeight() == height
                    && pixels instanceof ByteBuffer && format == GLES20.GL_RGBA) {
                // the same layout Bitmap.copyPixelsFromBuffer reads back (a duplicate starts big-endian)
                picture.copyPixelsToBuffer(((ByteBuffer) pixels).duplicate().order(((ByteBuffer) pixels).order()));
            }
        }
    }
}
