package com.s10.camera.for_.galaxy.s10.selfie.processor.base;

import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;

/**
 * Saves the image held by an {@link ImageSession}.
 * */
public abstract class ImageSaver {
    /**
     * @param session the session whose image is saved.
     * @return the save info, or null.
     * */
    public abstract ImageSaveInfo save(ImageSession session, boolean isFaceCorrect);
}
