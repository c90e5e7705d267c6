// Stand-in for the GL utility SDK: buffer helpers for vertex data.
package com.renvozo.opengl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FlyGlUtils {
    public static FloatBuffer createFloatBuffer(float[] coords) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(coords);
        buffer.position(0);
        return buffer;
    }
}
