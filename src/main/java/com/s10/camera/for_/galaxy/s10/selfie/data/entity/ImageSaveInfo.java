/*
 * Serializable pair of an image path and a success flag. The flag starts false and the path starts
 * null until their setters are called.
 */
package com.s10.camera.for_.galaxy.s10.selfie.data.entity;

import java.io.Serializable;

public class ImageSaveInfo implements Serializable {
    private String mImagePath;
    private boolean mSaveResult;

    public String getImagePath() {
        return mImagePath;
    }

    public boolean isSaveSuccessful() {
        return mSaveResult;
    }

    public void setImagePath(String imagePath) {
        mImagePath = imagePath;
    }

    public void setSaveResult(boolean saveResult) {
        mSaveResult = saveResult;
    }
}
