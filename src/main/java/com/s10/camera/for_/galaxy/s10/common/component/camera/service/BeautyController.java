/*
 * Creates a face-detecting FilterComponent, with body segmentation off, from a params object
 * seeded by the default CameraConfig and the cached device grade, then turns beauty slider values
 * into calls on it. Each setter first writes a value into that params object and then calls the
 * matching component setter, both behind null checks. Float setters take 0 to 1 and pass a
 * truncated percent. Int setters take a percent, store it divided by 100, and pass on either the
 * raw percent or that fraction.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import android.support.annotation.FloatRange;

import com.s10.camera.for_.galaxy.s10.common.component.camera.config.CameraConfig;
import com.s10.camera.for_.galaxy.s10.common.component.camera.render.FilterComponent;

public class BeautyController {
    private FilterComponent beautyManager;
    /**
     * Passed to the component builder through setConfig, and the setters keep writing slider
     * values into this same object afterwards.
     */
    private MTFilterControl.FilterParams filterParams = new MTFilterControl.FilterParams();
    private PreviewController previewController;

    public BeautyController(PreviewController previewController) {
        CameraConfig createDefault = CameraConfig.createDefault();
        this.filterParams.beautyType = MTFilterControl.BeautyTypeEnum.BEAUTY_MEIYAN_ANATTA_SELFIE;
        // The initial blurAlpha value comes from the default config's frameRate divided by 100.
        // setBeautyLevel later replaces it.
        this.filterParams.blurAlpha = ((float) createDefault.frameRate) / 100.0f;
        this.filterParams.filterPath = createDefault.label;
        this.filterParams.blurAlongEnabled = createDefault.logging;
        this.filterParams.darkCornerEnabled = createDefault.mirror;
        // Integer config values are read as percents, so a quality of 80 gives filterAlpha 0.8.
        this.filterParams.filterAlpha = ((float) createDefault.quality) / 100.0f;
        // DeviceGradeHelper detects the grade on the first call and returns the cached value after
        // that.
        this.filterParams.deviceGrade = DeviceGradeHelper.getDeviceGrade();
        this.beautyManager = new FilterComponent.FilterComponentBuilder().setFaceDetect(true).setBodySegment(false).setConfig(this.filterParams).build();
        this.previewController = previewController;
    }

    public FilterComponent getBeautyManager() {
        return this.beautyManager;
    }

    public void setSmoothLevel(@FloatRange(from = 0.0d, to = 1.0d) float f) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.removePouchAlpha = f;
            }
            // The cast truncates, so 0.999 gives level 99 and only 1.0 reaches 100.
            this.beautyManager.setSmoothLevel((int) (f * 100));
        }
    }

    public void setBeautyLevel(int i) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.blurAlpha = ((float) i) / 100.0f;
            }
            // The percent goes to setSharpenLevel unscaled, so 40 gives sharpen level 40 and
            // blurAlpha 0.4.
            this.beautyManager.setSharpenLevel(i);
        }
    }

    public void setWhitenLevel(@FloatRange(from = 0.0d, to = 1.0d) float f) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.brightEyeAlpha = f;
            }
            this.beautyManager.setWhitenLevel((int) (f * 100));
        }
    }

    public void setSlimLevel(int i) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.sharpenAlpha = ((float) i) / 100.0f;
            }
            // Float division keeps fractions, so 35 gives 0.35 both in the params and as the
            // intensity.
            this.beautyManager.setIntensity(i / 100.0f);
        }
    }

    public void setRuddyLevel(@FloatRange(from = 0.0d, to = 1.0d) float f) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.whiteTeethAlpha = f;
            }
            this.beautyManager.setRuddyLevel((int) (f * 100));
        }
    }

    public void setEyeLevel(int i) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.shadowLightAlpha = ((float) i) / 100.0f;
            }
            this.beautyManager.setShade(i / 100.0f);
        }
    }

    public void setFaceLevel(int i) {
        if (this.beautyManager != null) {
            if (this.filterParams != null) {
                this.filterParams.faceColorAlpha = ((float) i) / 100.0f;
            }
            this.beautyManager.setTone(i / 100.0f);
        }
    }
}
