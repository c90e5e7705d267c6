/*
 * Holds camera settings as public mutable fields; createDefault returns settings that are enabled,
 * not mirrored and not logging, with frame rate 60, quality 90 and zero offsets, and it leaves
 * label null.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.config;

public class CameraConfig {
    public static CameraConfig createDefault() {
        CameraConfig config = new CameraConfig();
        config.enabled = true;
        config.mirror = false;
        config.logging = false;
        config.frameRate = 60;
        config.quality = 90;
        config.offsetX = 0;
        config.offsetY = 0;
        return config;
    }

    public boolean enabled;
    public boolean logging;
    public boolean mirror;
    public int frameRate;
    public int quality;
    public int offsetX;
    public int offsetY;
    public String label;
}
