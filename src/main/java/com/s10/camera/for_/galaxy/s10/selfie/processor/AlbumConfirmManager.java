/*
 * Drives rendering of one album photo for the confirm page. It owns a lazily created
 * AlbumConfirmProcessor, feeds it the session's NativeBitmap and forwards each rendered Bitmap to
 * a BitmapCallback. Each setter marks a request and passes its change to the processor, with a
 * flag that is true in every state except INIT_READY. A setter starts a render itself only when
 * the processor reports CREATED. process() attaches the processor on its first call, and the
 * processor's onStart then runs processIfReady. A page that was recreated gets its state back from
 * a Bundle through onRestoreInstanceState, which posts a sticky PageResult once the image data has
 * been checked.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.renvozo.core.types.NativeBitmap;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.event.PageResult;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSaver;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.IAlbumData;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSession;

import org.greenrobot.eventbus.EventBus;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class AlbumConfirmManager extends ImageCacheController implements AlbumConfirmProcessor.ProcessorCallback {

    /**
     * Held only to be returned by getSaveInfo; nothing in this class reads it for processing.
     */
    private ImageSaveInfo mSaveInfo = null;
    /**
     * Set by every setter and by process, reset and reprocess; processIfReady does nothing until
     * it is true, so an onStart that arrives before any request renders nothing.
     */
    private boolean mRequested;
    /**
     * Set to true when processIfReady starts a render; while it is true, processIfReady returns at
     * once, and isProcessing exposes it.
     */
    private boolean mProcessing;
    private AlbumConfirmProcessor mAlbumConfirmProcessor;
    private BitmapCallback mCallback;
    /**
     * Bundle of a recreated page; onRestoreInstanceState consumes it and sets it to null once data
     * has been found.
     */
    private Bundle mRestoreBundle;
    /**
     * Makes sure process() calls attach only on its first call.
     */
    private boolean mAttached;

    /**
     * Receives the results that onBitmapReady forwards; if no callback is set, results are
     * dropped.
     */
    public interface BitmapCallback {

        void onBitmapReady(Bitmap bitmap);

    }


    public AlbumConfirmManager() {
    }

    public AlbumConfirmManager(Bundle bundle) {
        mRestoreBundle = bundle;
    }

    @Override
    public void onBitmapFailed() {

    }

    /**
     * The manager receives this through ProcessorCallback after attach registers it; it starts the
     * first render if a request is pending.
     */
    @Override
    public void onStart() {
        processIfReady();
    }


    @NonNull
    @Override
    protected ImageSession createSession() {
        // Sessions are PhotoProcessor instances, so getSession().getNativeBitmap() yields the
        // album photo decoded from its path.
        return new PhotoProcessor();
    }

    @NonNull
    private AlbumConfirmProcessor ensureProcessor() {
        if (mAlbumConfirmProcessor == null) {
            mAlbumConfirmProcessor = new AlbumConfirmProcessor();
        }
        return mAlbumConfirmProcessor;
    }


    public void setSaveInfo(ImageSaveInfo saveInfo) {
        this.mSaveInfo = saveInfo;
    }

    public void setCallback(BitmapCallback callback) {
        this.mCallback = callback;
    }

    /**
     * The third argument is true in every state except INIT_READY, and the other setters follow
     * the same pattern; in any state other than CREATED, this method starts no render itself.
     */
    public void setPhoto(String photoPath, int orientation) {
        mRequested = true;
        ensureProcessor().setPhoto(photoPath, orientation, ensureProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }

    /**
     * 设置我的虚拟形象部位
     */
    public void setFacePart(FacePartSubItemBean bean) {
        mRequested = true;
        ensureProcessor().setFacePart(bean);
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }

    public void setFaceCount(int faceCount) {
        mRequested = true;
        ensureProcessor().setFaceCount(faceCount, ensureProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }

    public void setFaceParts(List<FacePartSubItemBean> list, float alpha) {
        mRequested = true;
        ensureProcessor().setFaceParts(list, alpha);
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }

    public void setOxygenSuit(OxygenSuitBean bean) {
        mRequested = true;
        ensureProcessor().setOxygenSuit(bean, ensureProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }

    public void setSuitItems(boolean isForce, OxygenSuitItemBean... itemBeans) {
        mRequested = true;
        ensureProcessor().updateAtmosphere(ensureProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY, isForce, itemBeans);
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }

    /**
     * Returns the processor's change flag, which is forced to true when this call starts a render.
     */
    public boolean setBlur(BlurBean bean) {
        mRequested = true;
        boolean isChange = ensureProcessor().applyBlur(bean, ensureProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            isChange = true;
            processIfReady();
        }
        return isChange;
    }

    public void setAtmosphere(AtmosphereSuitItemBean atmosphereSuitItemBean) {
        mRequested = true;
        ensureProcessor().setAtmosphere(atmosphereSuitItemBean, ensureProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }

    public void reprocess() {
        mRequested = true;
        ensureProcessor().reprocess();
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }


    /**
     * The callback and the session are given to the processor before initProcessor is called.
     */
    public void attach() {
        ensureProcessor().setCallback(this);
        ensureProcessor().setImageSession(getSession());
        ensureProcessor().initProcessor();
    }

    /**
     * Returns early when there is no processor (for example after stop), no request yet, or a
     * render already started; the input is always the session's NativeBitmap.
     */
    public void processIfReady() {
        if (mAlbumConfirmProcessor == null) {
            return;
        }
        if (!mRequested || mProcessing) {
            return;
        }

        mProcessing = true;
        NativeBitmap nativeBitmap = getSession().getNativeBitmap();
        mAlbumConfirmProcessor.process(nativeBitmap);
    }


    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (mCallback != null) {
            mCallback.onBitmapReady(bitmap);
        }
    }

    @NonNull
    @Override
    protected ImageSaver createSaver() {
        return new PhotoSaver();
    }

    /**
     * Starts the renderer on first use; once it is ready (onStart) the session's photo is processed.
     */
    public void process() {
        // The first call only attaches, and the render follows from onStart; later calls render
        // directly when the state is CREATED.
        mRequested = true;
        if (!mAttached) {
            mAttached = true;
            attach();
        } else if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }

    /**
     * Stops the renderer; the session and its bitmaps stay for the page that is closing.
     */
    public void stop() {
        if (mAlbumConfirmProcessor != null) {
            mAlbumConfirmProcessor.release();
            mAlbumConfirmProcessor = null;
        }
    }

    /**
     * Clears the face parts through resetFaceParts, then re-renders under the same CREATED rule as
     * the setters.
     */
    public void reset() {
        mRequested = true;
        ensureProcessor().resetFaceParts();
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }

    /**
     * Overall alpha of the suit.
     */
    public void setFilterIndex(int alpha) {
        mRequested = true;
        ensureProcessor().setOxygenSuitAlpha(alpha, ensureProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }

    /**
     * Alpha of one atmosphere item.
     */
    public void saveImage(String subType, int alpha) {
        mRequested = true;
        ensureProcessor().setAtmosphereItemAlpha(subType, alpha, ensureProcessor().getState() != AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY);
        if (ensureProcessor().getState() == AlbumConfirmProcessor.ProcessorStateEnum.CREATED) {
            processIfReady();
        }
    }

    public boolean isProcessing() {
        return mProcessing;
    }

    /**
     * Returns false when no processor exists.
     */
    public boolean isMirrorEnabled() {
        return mAlbumConfirmProcessor != null && mAlbumConfirmProcessor.isMirrored();
    }

    /**
     * Id of the applied defocus, "0" for none.
     */
    public String getSuitName() {
        return mAlbumConfirmProcessor == null ? null : mAlbumConfirmProcessor.getDefocusId();
    }

    public int getAlphaValue() {
        return mAlbumConfirmProcessor == null ? 0 : mAlbumConfirmProcessor.getDefocusAlpha();
    }

    public ImageSaveInfo getSaveInfo() {
        return mSaveInfo;
    }

    /**
     * True only in INIT_READY, the one state in which the setters pass false as their flag.
     */
    public boolean isProcessorReady() {
        if (mAlbumConfirmProcessor == null) {
            return false;
        }
        return mAlbumConfirmProcessor.getState() == AlbumConfirmProcessor.ProcessorStateEnum.INIT_READY;
    }

    public boolean isRequested() {
        return mRequested;
    }


    @Override
    public void release() {
        // super.release() runs first, then the processor is released and dropped; a later setter
        // creates a new one through ensureProcessor.
        super.release();
        if (mAlbumConfirmProcessor != null) {
            mAlbumConfirmProcessor.release();
            mAlbumConfirmProcessor = null;
        }
    }

    public OxygenSuitBean getOxygenSuitBean() {
        if (mAlbumConfirmProcessor == null) {
            return null;
        }
        return mAlbumConfirmProcessor.getSuitBean();
    }

    public Map<String, OxygenSuitItemBean> getMakeupItemMap() {
        if (mAlbumConfirmProcessor == null) {
            return null;
        }
        return mAlbumConfirmProcessor.getMakeupItemMap();
    }

    public String getPhotoPath() {
        if (mAlbumConfirmProcessor == null) {
            return null;
        }
        return mAlbumConfirmProcessor.getPhotoPath();
    }

    public int getDeviceOrientation() {
        if (mAlbumConfirmProcessor == null) {
            return 0;
        }
        return mAlbumConfirmProcessor.getDeviceOrientation();
    }

    /**
     * Only the session's album data is saved, under "KEY_DATA_IMPL"; processor settings such as
     * suit, filter and face parts are not saved, and a null bundle or null session saves nothing.
     */
    public void saveState(Bundle outState) {
        if (outState == null || getSession() == null) {
            return;
        }
        IAlbumData data = getSession().getAlbumData();
        if (data != null) {
            outState.putSerializable("KEY_DATA_IMPL", data);
        }
    }


    public Map<Integer, FacePartSubItemBean> getFacePartMap() {
        if (mAlbumConfirmProcessor == null) {
            return null;
        }
        return mAlbumConfirmProcessor.getFacePartMap();
    }

    /**
     * Reads back what saveState wrote; a missing key or a value of another type ends the call and
     * leaves the bundle in place, so a later call can try again.
     */
    public void onRestoreInstanceState() {
        if (mRestoreBundle == null) {
            return;
        }
        Serializable s = mRestoreBundle.getSerializable("KEY_DATA_IMPL");
        IAlbumData data = null;
        if (s instanceof IAlbumData) {
            data = (IAlbumData) s;
        }
        if (data == null) {
            return;
        }

        //设置数据，并加载
        setAlbumData(data);
        // Cleared only after data was found and set, so further calls do nothing.
        mRestoreBundle = null;

        // 在后台检查图像数据是否就绪，并通过事件通知页面
        ExecutorManager.getBestPool()
                .getExecutor()
                .execute(new NamedRunnable("AlbumConfirmManager - onRestoreInstanceState") {
                    @Override
                    public void doWork() {
                        // hasImageData runs off the main thread, and posting the event as sticky
                        // keeps it for a page that subscribes after it is posted.
                        boolean isReady = hasImageData();
                        EventBus.getDefault().postSticky(new PageResult(1, isReady));
                    }
                });
    }
}
