/*
 * Drives the photo confirmation screen after capture: it waits for the processed image, applies
 * blur changes, saves or shares the result and reports what was saved. The real work goes to the
 * processor from getProcessor, whose session holds the captured bitmaps and camera data. Until
 * showBitmap delivers the first image, actions that need it (blur change, save, back) are parked
 * in one pendingAction that showBitmap replays; while one waits, later ones are dropped.
 * startCapture registers with EventBus so a sticky PageResult triggers first-display setup and
 * processor initialisation, and savePicture unregisters and releases the processor.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.renvozo.core.types.NativeBitmap;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.SyncTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskCallback;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskDispatcher;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.NativeOxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.IPictureConfirmContract;
import com.s10.camera.for_.galaxy.s10.selfie.contract.IPictureConfirmContract.ActionAfterSaveImageEnum;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;
import com.s10.camera.for_.galaxy.s10.selfie.processor.AsyncImageSaver;
import com.s10.camera.for_.galaxy.s10.selfie.processor.CameraDataImpl;
import com.s10.camera.for_.galaxy.s10.selfie.processor.PhotoSaver;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorHolder;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ICameraData;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSession;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieStatsReporter;
import com.s10.camera.for_.galaxy.s10.selfie.labels.ShutterLabels;
import com.s10.camera.for_.galaxy.s10.event.PageResult;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PictureConfirmPresenter extends IPictureConfirmContract.PictureConfirmPresenter {

    /**
     * Blur settings set through applyBlur or built by getBlur; setCaptureMode writes its alpha
     * before handing it to the processor.
     */
    private BlurBean blurBean;
    /**
     * Blur last passed to removeBlur; reportSaveAction falls back to blurBean when none was
     * chosen.
     */
    private BlurBean selectedBlur;

    /**
     * At most one action waiting for the first image; showBitmap runs it and then clears it.
     */
    private Runnable pendingAction;

    /**
     * Set by showBitmap as soon as any result arrives, even a null or recycled bitmap; isRecording
     * reports this flag.
     */
    private boolean imageReady;
    /**
     * Whether the unprocessed capture has been written out; it is kept in the saved bundle so a
     * recreated screen does not save it again.
     */
    private boolean originalSaved;

    /**
     * Makes showFirstBitmap's setup run only once for this presenter.
     */
    private boolean initialized = false;

    @Override
    public void setCaptureMode(final int mode) {
        if (!isViewAttached()) {
            return;
        }
        // Without blur settings there is nothing to adjust, and the call is dropped rather than
        // deferred.
        if(blurBean==null){
            return;
        }
        final com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter processor = getProcessor();
        if (processor == null) {
            return;
        }
        // Before the first image arrives the call is replayed by showBitmap with the same mode; if
        // another action is already waiting, this one is discarded.
        if (!isRecording()) {
            if (pendingAction != null) {
                return;
            }
            getView().showLoading();
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    setCaptureMode(mode);
                }
            };
            return;
        }
        // Clearing the stored save result makes setSaveAction save again with the new blur instead
        // of reusing the earlier result.
        processor.setSaveResult(null);
        // The mode value is stored as the blur alpha.
        blurBean.setAlpha(mode);
        // Loading is shown only when applyBlur returns true.
        if(processor.applyBlur(blurBean)) {
            getView().showLoading();
        }
    }

    @Override
    public void showBitmap(Bitmap bitmap) {
        if (!isViewAttached()) {
            return;
        }
        // Checked before the waiting action runs: the sure button is reset only when nothing
        // waits, since each deferred path has already shown loading.
        if (pendingAction == null) {
            getView().resetSureButton();
        }
        // Marked ready even when no usable bitmap came, so later actions stop deferring, but a
        // waiting action runs only after a usable bitmap is displayed.
        imageReady = true;
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        getView().updateDisplayImage(bitmap);
        if (pendingAction != null) {
            // imageReady is already true here, so the replayed call goes ahead instead of
            // deferring itself again.
            pendingAction.run();
            pendingAction = null;
        }
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Clearing every sticky event means no earlier PageResult is redelivered when the
        // presenter registers again.
        EventBus.getDefault().removeAllStickyEvents();
        originalSaved = bundle.getBoolean("KEY_IS_ORIGINAL_SAVED", false);
        // The holder restores the processor first because getProcessor is read right after.
        ProcessorHolder.getInstance().restoreProcessor(bundle);
        if (getProcessor() != null) {
            getProcessor().restoreState();
        }
    }

    @Override
    public void applyBlur(BlurBean blurBean) {
        // Only stores the settings; setCaptureMode later sets their alpha and passes them to the
        // processor.
        this.blurBean = blurBean;
    }

    /**
     * Fills the shared selfie stats record and sends two reports. The blur used is the one from
     * removeBlur, else blurBean. With neither, usage is 0; an original blur clears the effect id
     * and leaves usage alone; otherwise the id and alpha are recorded, e.g. ID DF001 at alpha 40
     * reports effect DF001 with usage 40.
     */
    private void reportSaveAction(ActionAfterSaveImageEnum type) {
        SelfieStatsReporter.getStats().saveMode = ShutterLabels.getSaveActionLabel(type);
        SelfieStatsReporter.getStats().watermark = SelfieStatsReporter.getWatermarkLabel(hasTimeAtmosphere());
        // Once copied, selectedBlur is kept, so later saves keep reporting this blur unless
        // removeBlur replaces it.
        if (selectedBlur == null) {
            selectedBlur = blurBean;
        }
        if (selectedBlur == null) {
            SelfieStatsReporter.getStats().virtualUsage = 0;
        } else {
            if (selectedBlur.isOriginal()) {
                SelfieStatsReporter.getStats().virtualEffect = null;
            } else {
                SelfieStatsReporter.getStats().virtualEffect = selectedBlur.getID();
                SelfieStatsReporter.getStats().virtualUsage = selectedBlur.getAlpha();
            }
        }
        SelfieStatsReporter.reportSavePhoto("savephoto_action");
        SelfieStatsReporter.reportSaveRecord("savephoto_effect_value");
    }

    @Override
    public void setSaveAction(final ActionAfterSaveImageEnum action) {
        if (!isViewAttached()) {
            return;
        }
        com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter processor = getProcessor();
        // With no processor the view gets a null result at once.
        if (processor == null) {
            getView().onSaveImageResult(action, null, true);
            return;
        }
        // A successful earlier save is reused, so repeated taps do not write the image again until
        // setCaptureMode or removeBlur clears the result.
        if (getProcessor().getSaveResult() != null && getProcessor().getSaveResult().isSaveSuccessful()) {
            getView().onSaveImageResult(action, getProcessor().getSaveResult(), false);
            return;
        }
        getView().showLoading();
        // Before the first image is ready the action is replayed by showBitmap; if one is already
        // waiting this call is dropped, although loading has been shown.
        if (!isRecording()) {
            if (pendingAction != null) {
                return;
            }
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    setSaveAction(action);
                }
            };
            return;
        }
        // Stats are reported before saving, so they are sent whether or not the save succeeds.
        reportSaveAction(action);
        AsyncImageSaver.getInstance().recordFailure();
        // Continue queues a background save of the original bitmap and answers the view at once
        // with whatever save result the processor already holds.
        if (action == ActionAfterSaveImageEnum.TO_CONTINUE) {
            if (getProcessor() != null && getProcessor().getSession() != null) {
                AsyncImageSaver.getInstance().saveAsync(
                        getProcessor().getSession().getOriginalNativeBitmap(),
                        AppInfo.isSupportedDevice() && !hasTimeAtmosphere());
                // The cast picks the NativeBitmap overload of setDisplayBitmap for the null
                // argument.
                getProcessor().getSession().setDisplayBitmap((NativeBitmap) null);
            }
            getView().onSaveImageResult(action, getProcessor().getSaveResult(), false);
        } else {
            // Every action other than continue saves on a background task and answers through the
            // callback.
            TaskDispatcher.getInstance().submit(
                    new SyncTask("PictureConfirmPresenter - doSaveImage") {
                        @Override
                        public Object doInBackground() {
                            // 分享，应用效果后保存
                            if (action == ActionAfterSaveImageEnum.TO_SHARE) {
                                // Only sharing applies the blur on the worker thread before
                                // saving.
                                getProcessor().applyBlur();
                            }
                            return getProcessor().save(AppInfo.isSupportedDevice() && !hasTimeAtmosphere());
                        }
                    },
                    new TaskCallback() {
                        @Override
                        public void onSuccess(Object result) {
                            // If the view detached while the task ran, the result is ignored and
                            // is not stored.
                            if (!isViewAttached()) {
                                return;
                            }
                            // A result of another type leaves the stored save result as it was,
                            // and the view receives that older value.
                            if (result instanceof ImageSaveInfo) {
                                ImageSaveInfo info = (ImageSaveInfo) result;
                                getProcessor().setSaveResult(info);
                            }
                            getView().onSaveImageResult(action,
                                    getProcessor().getSaveResult(), true);
                        }

                        @Override
                        public void onError() {
                            if (!isViewAttached()) {
                                return;
                            }
                            // On failure the sure button is reset and the view gets a null result.
                            getView().resetSureButton();
                            getView().onSaveImageResult(action, null, true);
                        }
                    });
        }
    }

    @Override
    public void postTask(Runnable runnable) {
        getView().postRunnable(runnable);
    }

    @Override
    public void setCountdown(int id) {
        if (!isViewAttached()) {
            return;
        }
        // While an action waits for the image, every button is ignored.
        if (pendingAction != null) {
            return;
        }
        // The id is one of the screen's view ids; any other id does nothing.
        switch (id) {
            case R.id.rl_btn_sure:
                getView().onContinueClick();
                break;
            case R.id.ll_selfie_picture_confirm_back:
                // Back leaves at once when the image is ready; otherwise loading is shown and the
                // exit runs from showBitmap after the first image arrives.
                if (isRecording()) {
                    getView().onBackPressed(true);
                } else {
                    getView().showLoading();
                    pendingAction = new Runnable() {
                        @Override
                        public void run() {
                            // The check is repeated because this runs later, from showBitmap.
                            if (!isViewAttached()) {
                                return;
                            }
                            getView().resetSureButton();
                            getView().onBackPressed(true);
                        }
                    };
                }
                break;
            case R.id.ll_selfie_picture_confirm_share:
                getView().disableMotionSplittingOnce();
                break;
            case R.id.ll_selfie_picture_confirm_blur:
                getView().onBlurTipClick();
                break;
        }
    }

    @Override
    public void saveState(Bundle bundle) {
        // Only the original-saved flag is written here; the processor adds its own state to the
        // same bundle.
        bundle.putBoolean("KEY_IS_ORIGINAL_SAVED", originalSaved);
        if (getProcessor() != null) {
            getProcessor().saveState(bundle);
        }
    }

    @Override
    public void removeBlur(BlurBean blurBean) {
        if (!isViewAttached()) {
            return;
        }
        com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter processor = getProcessor();
        if (processor == null) {
            return;
        }
        processor.setSaveResult(null);
        // Recorded for stats whether or not the processor starts applying the blur.
        this.selectedBlur = blurBean;
        if (processor.applyBlur(blurBean)) {
            getView().showLoading();
        }
    }

    @Override
    public void startCapture() {
        // Registering delivers any sticky PageResult posted earlier, so setup still happens when
        // processing finished before this call.
        EventBus.getDefault().register(this);
        if (!isViewAttached()) {
            return;
        }
        showFirstBitmap();
    }

    @Override
    public void retake() {
        // Stats are reset and the processor released, but unlike savePicture the holder keeps it.
        SelfieStatsReporter.resetStats();
        if (getProcessor() != null) {
            getProcessor().release();
        }
    }

    @Override
    public void savePicture() {
        // Unregisters first, then releases the processor and finally has the holder release it.
        EventBus.getDefault().unregister(this);
        if (getProcessor() != null) {
            getProcessor().release();
        }
        ProcessorHolder.getInstance().releaseProcessor();
    }

    @Override
    public void sharePicture() {
        com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter processor = getProcessor();
        if (processor == null) {
            return;
        }
        processor.storeData();
    }

    @Override
    public boolean isRecording() {
        // Reports whether showBitmap has run, not whether anything is being recorded.
        return imageReady;
    }

    @Override
    public BlurBean getBlur() {
        // Built on first call from the capture's defocus item, or with defaults DF001, alpha 0 and
        // type Defocus when there is none. Later calls return the same object, which
        // setCaptureMode and applyBlur change.
        if (blurBean == null) {
            blurBean = new BlurBean();
            OxygenSuitItemBean beanItem = getDefocusItem();
            if (beanItem != null) {
                blurBean.setID(beanItem.getId());
                blurBean.setAlpha(beanItem.getAlpha());
                blurBean.setType(beanItem.getType());
            } else {
                blurBean.setID("DF001");
                blurBean.setAlpha(0);
                blurBean.setType("Defocus");
            }
        }
        return blurBean;
    }

    @Override
    public void onResume() {
        com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter processor = getProcessor();
        if (processor == null) {
            return;
        }
        processor.reloadBitmap();
    }

    @Override
    public void onPause() {
        com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter processor = getProcessor();
        if (processor == null) {
            return;
        }
        processor.pause();
    }

    public void showFirstBitmap() {
        // startCapture and every PageResult call this, but the setup below runs once.
        if (initialized) {
            return;
        }
        // Without a session the flag stays false, so a later PageResult tries again.
        if (getProcessor() == null || getProcessor().getSession() == null) {
            return;
        }
        OxygenSuitItemBean beanItem = getDefocusItem();
        // Loading is shown only when a non-original defocus with nonzero alpha is going to be
        // applied; with alpha 0 the image shows directly.
        if (beanItem != null && !beanItem.isOriginal() && beanItem.getAlpha() != 0) {
            getView().showLoading();
        }
        // Prefers the view bitmap and falls back to the session bitmap when it is missing or
        // recycled; the size is reported only if the chosen bitmap passes the availability check.
        Bitmap srcBitmap = getProcessor().getSession().getBitmapView();
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            srcBitmap = getProcessor().getSession().getBitmap();
        }
        if (com.renvozo.library.util.b.BitmapUtils.isAvailable(srcBitmap)) {
            getView().onBitmapSizeReady(new int[]{srcBitmap.getWidth(), srcBitmap.getHeight()});
        }
        // The same device and no-time-atmosphere condition is passed as the flag to both save
        // paths.
        getView().setSingleLine(AppInfo.isSupportedDevice() && !hasTimeAtmosphere());
        initialized = true;
    }

    /**
     * True only when the camera data is a CameraDataImpl whose atmosphere map holds a non-original
     * item under the key Time; any missing link gives false.
     */
    public boolean hasTimeAtmosphere() {
        com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter processor = getProcessor();
        if (processor == null || getProcessor().getSession() == null) {
            return false;
        }
        ICameraData cameraData = getProcessor().getSession().getCameraData();
        if (cameraData instanceof CameraDataImpl) {
            Map<String, OxygenSuitItemBean> map = ((CameraDataImpl) cameraData).getAtmosphereItemMap();
            if (map != null) {
                OxygenSuitItemBean itemBean = map.get("Time");
                if (itemBean != null && !itemBean.isOriginal()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Walks processor, session, camera data, oxygen suit and native bean to the defocus item,
     * returning null at the first missing link or when the camera data is another ICameraData
     * type.
     */
    public OxygenSuitItemBean getDefocusItem() {
        if (getProcessor() == null || getProcessor().getSession() == null) {
            return null;
        }
        ICameraData cameraData =
                getProcessor().getSession().getCameraData();
        if (cameraData instanceof CameraDataImpl) {
            OxygenSuitBean oxygenSuitBean = ((CameraDataImpl) cameraData).getOxygenSuitBean();
            if (oxygenSuitBean == null) {
                return null;
            }
            NativeOxygenSuitBean nativeBean = oxygenSuitBean.getNativeOxygenSuitBean();
            if (nativeBean == null) {
                return null;
            }
            OxygenSuitItemBean beanItem =
                    nativeBean.getDefocus();
            if (beanItem == null) {
                return null;
            }
            return beanItem;
        }
        return null;
    }

    /**
     * Sticky and run on the main thread, so an event posted before registration is still delivered
     * to the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEventMainThread(PageResult event) {
        if (!isViewAttached()) {
            return;
        }
        // Events whose getHasMore is false are ignored entirely.
        if (!event.getHasMore()) {
            return;
        }
        if (getProcessor() != null && getProcessor().getSession() != null) {
            // A count of 2 refreshes the displayed image and, if original saving is enabled and
            // not yet done, saves the original on a background pool.
            if (event.getCount() == 2) {
                getView().updateDisplayImage(getProcessor().getSession().getBitmapView());
                if (!originalSaved && AppInfo.isOriginalSaveEnabled()) {
                    ExecutorManager.getBestPool().getDefaultExecutor().execute(
                            new NamedRunnable("PictureConfirmPresenter - SaveOriginalImage") {
                                @Override
                                public void doWork() {
                                    ImageSession session = getProcessor().getSession();
                                    if (session == null) {
                                        return;
                                    }
                                    NativeBitmap bitmap = session.getNativeBitmap();
                                    PhotoSaver saver = new PhotoSaver();
                                    // The flag takes the saver's return value, so a failed save
                                    // leaves it false and a later event may try again.
                                    originalSaved = saver.saveNativeBitmap(bitmap);
                                }
                            });
                }
            }
            // Other counts skip the refresh but still reach first-display setup.
            showFirstBitmap();
            // The processor is initialised on each such event once the session holds a valid
            // native bitmap.
            if (BitmapUtil.isValid(getProcessor().getSession().getNativeBitmap())) {
                getProcessor().initProcessor();
            }
        }
    }
}
