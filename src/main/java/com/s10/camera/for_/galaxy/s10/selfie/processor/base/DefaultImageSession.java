/*
 * Keeps a session's camera or album source and loads image data from it through the load hooks a
 * subclass supplies, stopping after the first successful load; the getters return whichever
 * sources were set.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor.base;

public abstract class DefaultImageSession extends ImageSession {

    private ICameraData cameraData;
    private IAlbumData albumData;
    private boolean loaded;

    @Override
    public void setAlbumData(IAlbumData data) {
        this.albumData = data;
    }

    @Override
    public void setCameraData(ICameraData data) {
        this.cameraData = data;
    }

    @Override
    public boolean ensureLoaded() {
        if (loaded) return true;
        // Set only after a successful load, so a failed or sourceless load is tried again on the
        // next call.

        if (cameraData != null) {
            // Camera data wins when both sources are set, and album data is loaded only when no
            // camera data exists.
            loaded = loadCameraData(cameraData);
            return loaded;
        } else if (albumData != null) {
            loaded = loadAlbumData(albumData);
            return loaded;
        }

        return false;
    }

    @Override
    public ICameraData getCameraData() {
        return cameraData;
    }

    @Override
    public IAlbumData getAlbumData()
    {
        return albumData;
    }
}
