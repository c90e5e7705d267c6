/*
 * Holds a GlThreadComponent reference and exposes it through getCameraComponent.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import com.s10.camera.for_.galaxy.s10.common.component.camera.render.GlThreadComponent;

public class ComponentHolder {
    private GlThreadComponent cameraComponent;

    public GlThreadComponent getCameraComponent() {
        return this.cameraComponent;
    }
}
