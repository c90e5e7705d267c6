// Stand-in for the GL debug helper: logs any pending GL error after the named operation.
package com.renvozo.gles;

import android.opengl.GLES20;
import android.util.Log;

public class GLDebug {
    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            Log.e("GLDebug", op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
