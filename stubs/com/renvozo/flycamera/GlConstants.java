// Stand-in for the flycamera GL constants (quad vertices, texture coordinates, matrices).
package com.renvozo.flycamera;

import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * Each matrix is the identity rotated about z by the given degrees, x-mirrored if asked; aliases
 * such as MVP_MATRIX and TEXTURE_MATRIX share one array, so writing one changes the others.
 */
public class GlConstants {
    private static final float[] QUAD = {-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f};
    private static final float[] TEX = {0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f};

    public static final FloatBuffer VERTEX_BUFFER = GlUtils.createFloatBuffer(QUAD);
    public static final FloatBuffer TEXTURE_BUFFER = GlUtils.createFloatBuffer(TEX);
    public static final FloatBuffer VERTEX_COORDS = VERTEX_BUFFER;
    public static final FloatBuffer TEXTURE_COORDS = TEXTURE_BUFFER;

    public static final float[] MATRIX_IDENTITY = rotation(0, false);
    public static final float[] MATRIX_COPY = MATRIX_IDENTITY;
    public static final float[] MVP_MATRIX = MATRIX_IDENTITY;
    public static final float[] TEXTURE_MATRIX = MATRIX_IDENTITY;
    public static final float[] MATRIX_MIRROR = rotation(0, true);
    public static final float[] MATRIX_WATERMARK = rotation(180, true);
    public static final float[][] MATRIX_ROTATIONS = {rotation(0, false), rotation(90, false),
            rotation(180, false), rotation(270, false)};

    public static final float[] textureMatrix0 = MATRIX_ROTATIONS[0];
    public static final float[] textureMatrix90 = MATRIX_ROTATIONS[1];
    public static final float[] textureMatrix180 = MATRIX_ROTATIONS[2];
    public static final float[] textureMatrix270 = MATRIX_ROTATIONS[3];
    public static final float[] displayMatrixA = rotation(0, false);
    public static final float[] displayMatrixB = rotation(90, false);
    public static final float[] displayMatrixC = rotation(180, false);
    public static final float[] displayMatrixD = rotation(270, false);

    private static float[] rotation(int degrees, boolean mirror) {
        float[] m = new float[16];
        Matrix.setIdentityM(m, 0);
        Matrix.rotateM(m, 0, degrees, 0f, 0f, 1f);
        if (mirror) {
            Matrix.scaleM(m, 0, -1f, 1f, 1f);
        }
        return m;
    }
}
