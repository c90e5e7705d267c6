// Stand-in for the GL renderer's frame description (flycamera FlyRenderer): only the per-frame data the camera components read.
package com.renvozo.flycamera;

public class FlyRenderer {

    /**
     * 当前帧信息
     */
    public static class FrameData {
        /** 设备方向（0/90/180/270） */
        public int orientation;
    }
}
