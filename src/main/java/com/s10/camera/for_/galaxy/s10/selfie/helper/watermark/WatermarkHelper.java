/*
 * A concrete helper that adds nothing to AbsWatermarkHelper.
 */
package com.s10.camera.for_.galaxy.s10.selfie.helper.watermark;

public class WatermarkHelper extends AbsWatermarkHelper {
    public WatermarkHelper(int type, String basePath) {
        super(type, basePath);
    }
}
