// Stand-in for the flycamera GL texture drawer (a shader program drawing a texture into a
// framebuffer). GL draws nothing here: it binds the framebuffer and texture, issues the draw and
// counts the draws it was asked for.
package com.renvozo.flycamera;

import android.opengl.GLES20;

import java.nio.FloatBuffer;

public class Drawer {
    private final int type;
    private int drawCount;
    private boolean released;

    public Drawer(int type) {
        this.type = type;
    }

    public void draw(FloatBuffer vertices, FloatBuffer texCoords, int[] textureIds, int target, int framebuffer,
                     float[] mvpMatrix, float[] textureMatrix) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glBindTexture(target, textureIds[0]);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        drawCount++;
    }

    public int getType() {
        return type;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public boolean isReleased() {
        return released;
    }

    public void release() {
        released = true;
    }
}
