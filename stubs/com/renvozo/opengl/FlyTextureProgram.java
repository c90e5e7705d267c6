// Stand-in for the GL SDK's texture-drawing shader program. Nothing is drawn here: the host's GL
// draws nothing (see GUIDE "Running").
package com.renvozo.opengl;

import java.nio.FloatBuffer;

public class FlyTextureProgram {
    private final int type;
    private boolean released;

    public FlyTextureProgram(int type) {
        this.type = type;
    }

    public void draw(FloatBuffer vertexBuffer, FloatBuffer textureBuffer, int[] textureIds, int target,
                     int framebuffer, float[] colorMask, float[] mvpMatrix) {
    }

    public void release() {
        released = true;
    }
}
