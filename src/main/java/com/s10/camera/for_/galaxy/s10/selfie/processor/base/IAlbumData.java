/*
 * Album-picked input for a session, identified by its photo path.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor.base;

import java.io.Serializable;

public interface IAlbumData extends Serializable {
    String getPhotoPath();
}
