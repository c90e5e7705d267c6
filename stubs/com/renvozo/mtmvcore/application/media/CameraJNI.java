// Stand-in for the MV core's camera-preview JNI (swig) bindings. Only the unused CameraPreview
// wrapper calls it; handles are plain counters and the calls do nothing.
package com.renvozo.mtmvcore.application.media;

import java.util.concurrent.atomic.AtomicLong;

public class CameraJNI {
    private static final AtomicLong NEXT = new AtomicLong(1);

    public static long new_CameraPreview() {
        return NEXT.getAndIncrement();
    }

    public static void delete_CameraPreview(long pointer) {
    }

    public static void CameraPreview_end(long pointer, CameraPreview preview) {
    }

    public static void CameraPreview_setCurTime(long pointer, CameraPreview preview, int ms) {
    }

    public static void CameraPreview_start(long pointer, CameraPreview preview) {
    }

    public static long CameraPreview_getTimeLine(long pointer, CameraPreview preview) {
        return 0L;
    }

    public static void CameraPreview_updateTexture(long pointer, CameraPreview preview, int texId1, int texId2,
                                                   int width, int height) {
    }
}
