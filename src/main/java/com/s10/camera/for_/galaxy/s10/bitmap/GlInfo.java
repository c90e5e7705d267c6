/*
 * Reads the GL vendor, version and extension strings on a temporary offscreen GL thread and
 * answers whether the version is ES 3 or 4. queryGlInfo must run first, because supportsGles3
 * returns false until it has.
 */
package com.s10.camera.for_.galaxy.s10.bitmap;

import android.opengl.GLES20;

import com.renvozo.core.mbccore.gl.GLThread;
import com.renvozo.core.mbccore.gl.OffscreenGLThread;

import java.util.Arrays;

/**
 * 查询机型的GL信息
 */
public class GlInfo {
    private String vendor;
    private String version;
    private String extensions;

    /**
     * Splits on spaces, sorts the names and puts each on its own line with two leading spaces;
     * GL_b GL_a becomes two lines, GL_a and then GL_b.
     */
    private static String formatExtensions(String extensions) {
        StringBuilder result = new StringBuilder();
        String[] parts = extensions.split(" ");
        Arrays.sort(parts);
        for (int i = 0; i < parts.length; i++) {
            result.append("  ");
            result.append(parts[i]);
            result.append("\n");
        }
        return result.toString();
    }

    public boolean supportsGles3() {
        // Matches on the version text, so OpenGL ES 3.2 passes and OpenGL ES 2.0 fails.
        return version != null && (version.contains("OpenGL ES 3.") || version.contains("OpenGL ES 4."));
    }

    public void queryGlInfo() {
        final GLThread thread = new OffscreenGLThread("MTGLESInformationGLThread", 3, null, 720, 1280);
        thread.runSync(new Runnable() {
            @Override
            public void run() {
                // glGetString needs a current GL context, so the queries run inside the GL thread
                // and not on the caller's thread.
                vendor = GLES20.glGetString(GLES20.GL_VENDOR);
                version = GLES20.glGetString(GLES20.GL_VERSION);
                extensions = formatExtensions(GLES20.glGetString(GLES20.GL_EXTENSIONS));
            }
        });
        thread.release();
    }
}
