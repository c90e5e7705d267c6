package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import android.support.annotation.FloatRange;

import com.s10.camera.for_.galaxy.s10.common.component.camera.config.CameraConfig;
import com.s10.camera.for_.galaxy.s10.common.component.camera.render.FilterComponent;

/**
 * Keeps filterParams in step with every level sent to the filter component. Integer levels are
 * stored as fractions, for example 60 becomes 0.6. Float levels, annotated 0 to 1, are stored
 * unchanged.
 */
public class BeautyController {
    private FilterComponent beautyManager;
    private MTFilterControl.a_2 filterParams = new MTFilterControl.a_2();
    private PreviewController previewController;

    public BeautyController(PreviewController previewController) {
        CameraConfig createDefault = CameraConfig.createDefault();
        this.filterParams.a = MTFilterControl.BeautyTypeEnum.BEAUTY_MEIYAN_ANATTA_SELFIE;
        // The initial b value comes from the default config's frameRate divided by 100.
        // setBeautyLevel later replaces it.
        this.filterParams.b = ((float) createDefault.frameRate) / 100.0f;
        this.filterParams.f = createDefault.label;
        this.filterParams.i = createDefault.logging;
        this.filterParams.h = createDefault.mirror;
        this.filterParams.g = ((float) createDefault.quality) / 100.0f;
        // Device grade is computed once and cached by DeviceGradeHelper.
        this.filterParams.n = DeviceGradeHelper.getDeviceGrade();
        this.beautyManager = new FilterComponent.Builder().setFaceDetect(true).setBodySegment(false).setConfig(this.filterParams).build();
        this.previewController = previewController;
    }

    public FilterComponent getBeautyManager() {
        return this.beautyManager;
    }

    public void setSmoothLevel(@FloatRange(from = 0.0d, to = 1.0d) float f) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                // Params are updated before the component, so both hold the same level after the
                // call.
                this.filterParams.j = f;
            }
            this.beautyManager.setSmoothLevel(f);
        }
    }

    public void setBeautyLevel(int i) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                // For example, i = 70 stores 0.7 in params, while 70 itself is passed to the
                // component unscaled.
                this.filterParams.b = ((float) i) / 100.0f;
            }
            this.beautyManager.setBeautyLevel(i);
        }
    }

    public void setWhitenLevel(@FloatRange(from = 0.0d, to = 1.0d) float f) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.l = f;
            }
            this.beautyManager.setWhitenLevel(f);
        }
    }

    public void setSlimLevel(int i) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.c = ((float) i) / 100.0f;
            }
            this.beautyManager.setSlimLevel(i);
        }
    }

    public void setRuddyLevel(@FloatRange(from = 0.0d, to = 1.0d) float f) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.k = f;
            }
            this.beautyManager.setRuddyLevel(f);
        }
    }

    public void setEyeLevel(int i) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.d = ((float) i) / 100.0f;
            }
            this.beautyManager.setEyeLevel(i);
        }
    }

    public void setFaceLevel(int i) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.e = ((float) i) / 100.0f;
            }
            this.beautyManager.setFaceLevel(i);
        }
    }
}
