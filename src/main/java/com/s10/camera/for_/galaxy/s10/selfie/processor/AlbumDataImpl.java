/*
 * Holds the album photo path for a session; PhotoProcessor.loadAlbumData reads it through
 * getPhotoPath.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import com.s10.camera.for_.galaxy.s10.selfie.processor.base.IAlbumData;

public class AlbumDataImpl implements IAlbumData {

    private String mPhotoPath;

    public void setPhotoPath(String photoPath) {
        mPhotoPath = photoPath;
    }

    @Override
    public String getPhotoPath() {
        return mPhotoPath;
    }
}
