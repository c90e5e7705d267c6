/*
 * Read-only holder of a name and an enabled flag; no setter or constructor assigns either one.
 */
package com.s10.camera.for_.galaxy.s10.selfie.data.entity;

public class ContentInfo {
    private String name;
    private boolean enabled;

    public String getName() {
        return name;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
