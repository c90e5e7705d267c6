/*
 * Holds the single ImageCacheController shared across screens. createProcessor builds a
 * PictureConfirmPresenter only when none is held, restoreProcessor replaces any held one with a
 * presenter built from a saved Bundle, and releaseProcessor drops the reference.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.os.Bundle;

import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ICameraData;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;

public class ProcessorHolder {

    private static ProcessorHolder instance;
    private ImageCacheController processor;

    private ProcessorHolder() {
    }

    public static ProcessorHolder getInstance() {
        synchronized (ProcessorHolder.class) {
            if (instance == null) {
                synchronized (ProcessorHolder.class) {
                    instance = new ProcessorHolder();
                }
            }
        }

        return instance;
    }

    /**
     * Returns null when a processor is already held, so callers must use getProcessor to reach the
     * existing one.
     */
    public ImageCacheController createProcessor(ICameraData cameraData) {
        if (processor != null) {
            return null;
        }
        processor = new PictureConfirmPresenter();
        processor.setCameraData(cameraData);
        return processor;
    }

    /**
     * Replaces unconditionally, unlike createProcessor, and does not set camera data.
     */
    public void restoreProcessor(Bundle bundle) {
        processor = new PictureConfirmPresenter(bundle);
    }

    public ImageCacheController getProcessor() {
        return processor;
    }

    public void releaseProcessor() {
        processor = null;
    }

}
