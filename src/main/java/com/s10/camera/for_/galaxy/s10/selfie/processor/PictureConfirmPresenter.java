/*
 * Drives the picture-confirm screen. It holds the captured session (a CameraProcessor), builds a
 * PictureConfirmProcessor from the session's CameraDataImpl, and forwards the processor's rendered
 * bitmaps and failures to a ConfirmListener. State survives recreation in two ways: saveState puts
 * the camera data, save result and reload flag into a Bundle, and storeData writes the preview
 * bitmaps and face data to cache files that restoreState reads back on a background task.
 * needReloadBitmap, suspended and savedState together decide whether applyBlur edits the current
 * render or forces a full reprocess. onStart, applyBlur and reloadBitmap do nothing useful until
 * initProcessor has created the processor.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.core.util.CacheUtil;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.event.PageResult;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.SyncTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskDispatcher;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ICameraData;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSaver;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSession;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieLog;

import java.io.Serializable;

public class PictureConfirmPresenter extends ImageCacheController implements PictureConfirmProcessor.Listener {
    private PictureConfirmProcessor processor;
    private ConfirmListener listener;
    /**
     * Non-null marks a presenter rebuilt from a saved state. onStart then skips processing, and
     * reloadBitmap clears this field after forcing a full reprocess.
     */
    private Bundle savedState;
    private ImageSaveInfo saveResult = null;
    /**
     * True when the render must be rebuilt from the session bitmap. onReset sets it to false, and
     * saveState persists it.
     */
    private boolean needReloadBitmap = true;

    /**
     * Set by pause and cleared by reloadBitmap; while it is true, blur changes are stored but not
     * rendered.
     */
    private boolean suspended = false;

    public PictureConfirmPresenter() {

    }

    public PictureConfirmPresenter(Bundle bundle) {
        savedState = bundle;
    }

    @NonNull
    @Override
    protected ImageSession createSession() {
        return new CameraProcessor();
    }

    @Override
    public void onBitmapReady(Bitmap result) {
        if (listener != null) {
            listener.showBitmap(result);
        }
    }

    /**
     * Returns silently when the bundle or session is null. It writes the same three keys that
     * restoreState reads, and the reload flag is always written.
     */
    public void saveState(Bundle outState) {
        if (outState == null) {
            return;
        }
        if (getSession() == null) {
            return;
        }
        if (getSession().getCameraData() != null) {
            outState.putSerializable("KEY_DATA_IMPL", getSession().getCameraData());
        }

        if (saveResult != null) {
            outState.putSerializable("KEY_SAVE_RESULT", saveResult);
        }

        outState.putBoolean("KEY_NEED_RELOAD_BITMAP", needReloadBitmap);
    }

    public void setSaveResult(ImageSaveInfo saveResult) {
        this.saveResult = saveResult;
    }

    public void setListener(ConfirmListener l) {
        this.listener = l;

    }

    /**
     * Runnables are dropped while no listener is set.
     */
    @Override
    public void postToUi(Runnable runnable) {
        if (listener != null) {
            listener.postTask(runnable);
        }
    }

    /**
     * Example: after onReset the flag is false, so a call stores the blur, sets the flag to true,
     * reprocesses unless paused, and returns true. With the flag already true, the call returns
     * false while paused and otherwise returns the processor's applyDefocus result. A null
     * processor always gives false.
     */
    public boolean applyBlur(BlurBean blur) {
        if (processor == null) {
            return false;
        }
        if (!needReloadBitmap) {
            needReloadBitmap = true;
            processor.setDefocus(blur);
            if (!suspended) {
                reloadBitmap();
            }
            return true;
        }
        if (suspended) {
            return false;
        }
        return processor.applyDefocus(blur);
    }

    @NonNull
    @Override
    protected ImageSaver createSaver() {
        return new PhotoSaver();
    }

    public ImageSaveInfo getSaveResult() {
        return saveResult;
    }

    /**
     * Only the first call builds a processor, and getSession must be non-null here. Settings are
     * copied only when the session data is a CameraDataImpl; otherwise the processor gets just
     * this listener before initEffects.
     */
    public void initProcessor() {
        if (processor != null) {
            return;
        }
        processor = new PictureConfirmProcessor();
        processor.setListener(this);

        ICameraData data = getSession().getCameraData();
        if (data instanceof CameraDataImpl) {
            CameraDataImpl cameraData = (CameraDataImpl) data;
            processor.setBaseProcessor(getSession());
            processor.setFaceData2(cameraData.getPreviewFaceData());
            processor.setSuitBean(cameraData.getOxygenSuitBean());
            processor.setSuitItems(cameraData.getMakeupItemMap());
            processor.setExtraSuitItems(cameraData.getAtmosphereItemMap());

            processor.setFilterBean(cameraData.getFilterBean());
            processor.setSkeletonBean(cameraData.getSkeletonBean());
            processor.setOrientation(cameraData.getDeviceOrientation());
            processor.setMirror(cameraData.isFrontCamera());
        }
        processor.initEffects();
    }

    /**
     * Does nothing without a saved bundle or without camera data in it. Because the method returns
     * early in those cases, the save result and reload flag are not restored either.
     */
    public void restoreState() {
        Bundle bundle = savedState;
        if (bundle == null) {
            return;
        }

        Serializable obj = bundle.getSerializable("KEY_DATA_IMPL");
        ICameraData cameraData = null;
        if (obj instanceof ICameraData) {
            cameraData = (ICameraData) obj;
        }

        if (cameraData == null) {
            return;
        }

        setCameraData(cameraData);

        if (cameraData instanceof CameraDataImpl) {
            final CameraDataImpl temp = (CameraDataImpl) cameraData;

            // Reads the files written by storeData back into the camera data off the UI thread. It
            // then posts a sticky PageResult carrying whether the holder's processor has image
            // data.
            TaskDispatcher.getInstance().submit(new SyncTask("PictureConfirmPresenter-Resotre") {
                @Override
                public Object doInBackground() {
                    String originalPath = getOriginalCachePath();
                    String afterPath = getEffectCachePath();
                    String faceData = getPreFaceDataPath();
                    if (com.renvozo.library.util.d.FileUtils.exists(originalPath)) {
                        temp.setPreviewOriginalBitmap(CacheUtil.cache2AndroidBitmap(originalPath));
                    }
                    if (com.renvozo.library.util.d.FileUtils.exists(afterPath)) {
                        temp.setPreviewAfterBitmap(CacheUtil.cache2AndroidBitmap(afterPath));
                    }
                    if (com.renvozo.library.util.d.FileUtils.exists(faceData)) {
                        temp.setPreviewFaceData(CacheUtil.cache2FaceData(faceData));
                    }
                    boolean hasData = ProcessorHolder.getInstance().getProcessor().hasImageData();
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(new PageResult(2, hasData));
                    return null;
                }
            }, null);
        }

        Serializable obj2 = bundle.getSerializable("KEY_SAVE_RESULT");
        if (obj2 instanceof ImageSaveInfo) {
            saveResult = (ImageSaveInfo) obj2;
        }

        // Defaults to true, which forces a full reprocess when the key is absent.
        needReloadBitmap = bundle.getBoolean("KEY_NEED_RELOAD_BITMAP", true);
    }

    /**
     * Deletes all three cache files first, so stale data does not remain when the camera data now
     * lacks a bitmap or face data. It then writes back each item that is present, in the
     * background through TaskDispatcher.
     */
    public void storeData() {
        SyncTask task = new SyncTask("ConfirmManager-StoreData") {
            @Override
            public Object doInBackground() {
                com.renvozo.library.util.d.FileUtils.deleteFile(getOriginalCachePath());
                com.renvozo.library.util.d.FileUtils.deleteFile(getEffectCachePath());
                com.renvozo.library.util.d.FileUtils.deleteFile(getPreFaceDataPath());

                ICameraData cameraData = getSession().getCameraData();
                if (cameraData != null) {
                    if (cameraData.getPreviewOriginalBitmap() != null) {
                        String path = getOriginalCachePath();
                        com.renvozo.library.util.d.FileUtils.createFile(path);
                        CacheUtil.androidBitmap2Cache(cameraData.getPreviewOriginalBitmap(), path);
                    }
                    if (cameraData.getPreviewAfterBitmap() != null) {
                        String path = getEffectCachePath();
                        com.renvozo.library.util.d.FileUtils.createFile(path);
                        CacheUtil.androidBitmap2Cache(cameraData.getPreviewAfterBitmap(), path);
                    }
                }

                if (cameraData != null && cameraData.getPreviewFaceData() != null) {
                    String path = getPreFaceDataPath();
                    com.renvozo.library.util.d.FileUtils.createFile(path);
                    CacheUtil.faceData2Cache(cameraData.getPreviewFaceData(), path);
                }
                return null;
            }
        };
        TaskDispatcher.getInstance().submit(task);
    }

    /**
     * Processes the session bitmap only for a fresh presenter; a restored one waits for
     * reloadBitmap.
     */
    @Override
    public void onStart() {
        if (processor == null) {
            return;
        }
        if (savedState != null) {
            return;
        }
        NativeBitmap nativeBitmap = getSession().getNativeBitmap();
        processor.processBitmap(nativeBitmap);
    }

    /**
     * Failure reaches the listener as a null bitmap.
     */
    @Override
    public void onBitmapFailed() {
        if (listener != null) {
            listener.showBitmap((Bitmap) null);
        }
    }

    /**
     * The base release runs first. The processor is then destroyed and set to null, so that
     * initProcessor can build a new one.
     */
    @Override
    public void release() {
        super.release();
        if (processor != null) {
            processor.destroy();
            processor = null;
        }
    }

    @Override
    public void onReset() {
        super.onReset();
        needReloadBitmap = false;
    }

    /**
     * Clears the paused state. On the first call after a restore, it forces a reprocess and drops
     * savedState. Otherwise a render is redone only if the flag was already set or the processor
     * is not ready. Example: flag false and isReady false make the flag true, so reprocessBitmap
     * runs on the session bitmap.
     */
    public void reloadBitmap() {
        suspended = false;
        if (savedState != null) {
            needReloadBitmap = true;
            savedState = null;
        }
        if (!needReloadBitmap && processor != null) {
            needReloadBitmap = !processor.isReady();
        }

        SelfieLog.log(">>> initGLResource mNeedReloadBitmap = " + needReloadBitmap);
        if (needReloadBitmap && processor != null) {
            processor.reprocessBitmap(getSession().getNativeBitmap());
        }
    }

    /**
     * Effects stop but the processor is kept, so reloadBitmap can resume it.
     */
    public void pause() {
        suspended = true;
        if (processor != null) {
            processor.stopEffects();
        }
    }

    @Override
    public boolean hasImageData() {
        return super.hasImageData();
    }

    public interface ConfirmListener {
        void showBitmap(Bitmap bitmap);

        void postTask(Runnable runnable);
    }
}
