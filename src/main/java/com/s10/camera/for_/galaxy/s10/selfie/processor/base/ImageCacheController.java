/*
 * Owns one image session and one saver, each created lazily through a subclass factory. It routes
 * camera or album input, blur and save requests to that session. Its cache file paths all sit
 * under a shared selfie cache directory.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor.base;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.core.processor.BlurProcessor;
import com.renvozo.core.types.NativeBitmap;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.framework.common.util.PathUtil;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;

public abstract class ImageCacheController {

    public static String getCacheDirectory() {
        return PathUtil.getCacheFilePath(OxygenApplication.getApplication(), "selfie_cache");
    }

    private ImageSaver saver;
    private ImageSession session;

    @Nullable
    public ImageSaveInfo save(boolean correctFace) {
        // The saver is created on first use and survives release(), but getSession() may build a
        // fresh session here, so saving after release saves a new session with no input set.
        if (saver == null) {
            saver = createSaver();
        }
        return saver.save(getSession(), correctFace);
    }

    @NonNull
    protected abstract ImageSaver createSaver();

    @NonNull
    protected abstract ImageSession createSession();

    /**
     * Only the session is dropped; the next getSession() call builds a new one through
     * createSession().
     */
    public void release() {
        if (session != null) {
            session.clear();
            session = null;
        }
    }

    public void onReset() {
        //NO-OP
    }

    public ImageSession getSession() {
        if (session == null) {
            session = createSession();
        }
        return session;
    }

    public void setCameraData(ICameraData cameraData) {
        getSession().setCameraData(cameraData);
    }

    public void setAlbumData(IAlbumData albumData) {
        getSession().setAlbumData(albumData);
    }

    public void applyBlur() {
        NativeBitmap blurBitmap = getSession().getNativeBitmap().copy();
        // The blur radius is a twentieth of the longer side, by integer division: a 4000x3000
        // image gets 200, and an image whose sides are both under 20 pixels gets 0.
        int bitmapSize = blurBitmap.getWidth() > blurBitmap.getHeight() ? blurBitmap.getWidth() : blurBitmap.getHeight();
        BlurProcessor.stackBlur(blurBitmap, bitmapSize/20);
        getSession().setNativeBitmap(blurBitmap);
    }

    protected String getEffectCachePath() {
        return getCacheDirectory() +
                "/effect_cache.bmp";
    }

    protected String getOriginalCachePath() {
        return getCacheDirectory() +
                "/original_cache.bmp";
    }

    protected String getPreFaceDataPath() {
        return getCacheDirectory() +
                "/pre_face.data";
    }

    /**
     * Never creates a session, so this stays false until input has been set; when a session
     * exists, the call may trigger the load itself.
     */
    public boolean hasImageData() {
        return session != null && session.ensureLoaded();
    }
}
