/*
 * Process-wide holder of the single ImageCacheController for the album confirm flow.
 * startProcessor creates an AlbumConfirmManager with album data only when none is held.
 * restoreProcessor installs one built from a saved Bundle. release drops the reference so that the
 * next start can create another.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.os.Bundle;

import com.s10.camera.for_.galaxy.s10.selfie.processor.base.IAlbumData;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;

public class ProcessorManager {

    private ImageCacheController mProcessor;
    private static ProcessorManager sInstance = null;

    private ProcessorManager() {
    }


    public static ProcessorManager getInstance() {
        synchronized (ProcessorManager.class) {
            if (sInstance == null) {
                synchronized (ProcessorManager.class) {
                    sInstance = new ProcessorManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns null while a processor is held, so callers must call release before starting a new
     * one.
     */
    public ImageCacheController startProcessor(IAlbumData iAlbumData) {
        if (mProcessor != null) {
            return null;
        }
        mProcessor = new AlbumConfirmManager();
        mProcessor.setAlbumData(iAlbumData);
        return mProcessor;
    }

    public void restoreProcessor(Bundle inState) {
        // Overwrites any held processor; the restored manager loads its data only when
        // onRestoreInstanceState is called on it.
        mProcessor = new AlbumConfirmManager(inState);
    }


    public ImageCacheController getProcessor() {
        return mProcessor;
    }


    /**
     * Clears only the reference and does not call release on the controller.
     */
    public void release() {
        mProcessor = null;
    }
}
