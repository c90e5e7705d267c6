/*
 * Runs capture post-processing for the take mode on one worker thread and reports back to a weakly
 * held callback on the main looper. submit turns a request into a ProcessRunnable unless the
 * executor is shut down or five tasks are outstanding. The runnable shows the bitmap, builds
 * camera data and optionally saves the untouched source. It then either saves directly or first
 * runs segmentation and spot detection as two suppliers, then applies spot and wrinkle removal.
 * Each outcome is reported through notifyModeResult, which also tells the callback whether the
 * queue is still full. release shuts the executor down and drops the singleton, so the next
 * getInstance starts fresh.
 */
package com.s10.camera.for_.galaxy.s10.selfie.helper;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.s10.camera.for_.galaxy.s10.bitmap.PhotoSegmenter;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapValidator;
import com.s10.camera.for_.galaxy.s10.framework.common.util.barrier.BaseCallback;
import com.s10.camera.for_.galaxy.s10.framework.common.util.barrier.CyclicBarrierHelper;
import com.s10.camera.for_.galaxy.s10.framework.common.util.barrier.Supplier;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper.ModeEnum;
import com.s10.camera.for_.galaxy.s10.selfie.processor.AsyncImageSaver;
import com.s10.camera.for_.galaxy.s10.selfie.processor.CameraDataImpl;
import com.s10.camera.for_.galaxy.s10.selfie.processor.PhotoSaver;
import com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.processor.SpotRemover;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSession;

import java.lang.ref.WeakReference;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SelfieProcessor {
    private static SelfieProcessor instance;
    /**
     * Created on first use with one core thread, one maximum thread and an unbounded queue, so
     * tasks run one at a time in submission order.
     */
    private ThreadPoolExecutor executor;
    /**
     * Weak, so once the helper's callback is collected all notifications stop instead of keeping
     * it alive.
     */
    private WeakReference<ProcessCallback> callbackRef;
    private Handler mainHandler;

    private SelfieProcessor() {

    }

    public synchronized static SelfieProcessor getInstance() {
        if (instance == null) {
            instance = new SelfieProcessor();
        }

        return instance;
    }

    private void notifyImage(final Bitmap bitmap) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (null != getCallback()) {
                    getCallback().onImageReady(bitmap);
                }
            }
        });
    }

    private void postToMain(Runnable runnable) {
        if (this.mainHandler == null) {
            this.mainHandler = new Handler(Looper.getMainLooper());
        }

        this.mainHandler.post(runnable);
    }

    private void notifyProcessingState(final boolean isProcessing) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (null != getCallback()) {
                    getCallback().onProcessingState(isProcessing);
                }
            }
        });
    }

    private void notifyModeResult(final boolean isSuccess, final ModeEnum mode) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (null != getCallback()) {
                    getCallback().onModeFinished(isSuccess, mode);
                    // Sent after each result so the UI can leave its busy state once the backlog
                    // drops below five; the count is read on the main thread when this runnable
                    // runs.
                    getCallback().onProcessingState(SelfieProcessor.this.isQueueFull());
                }
            }
        });
    }

    /**
     * Skips saving once the executor is shut down. A true isEnabled from the callback turns the
     * gallery save off, so gallery saving happens only when the app setting allows it and the
     * callback is absent or reports false. Success means save returned info that reports success.
     */
    private boolean saveController(ImageCacheController controller) {
        if (getExecutor().isShutdown()) {
            return false;
        }

        boolean isEnabled = false;

        if (callbackRef != null) {
            ProcessCallback callback = callbackRef.get();

            if (callback != null) {
                isEnabled = callback.isEnabled();
            }
        }

        boolean saveResult = false;
        ImageSaveInfo info = controller.save(AppInfo.shouldSaveToGallery() && !isEnabled);

        if (info != null && info.isSaveSuccessful()) {
            saveResult = true;
        }

        if (saveResult) {
            AsyncImageSaver.getInstance().recordFailure();
        }

        return saveResult;
    }

    private ProcessCallback getCallback() {
        if (callbackRef == null) {
            return null;
        }

        return callbackRef.get();
    }

    private ThreadPoolExecutor getExecutor() {
        if (executor == null) {
            executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue(), new PolaroidThreadFactory());
        }

        return executor;
    }

    /**
     * Replaces the weak reference only when a different callback is passed, so repeated calls from
     * the same helper keep the existing one.
     */
    public void runProcessor(ProcessCallback callback) {
        if (getCallback() == callback) {
            return;
        }

        this.callbackRef = new WeakReference<>(callback);
    }

    public void submit(ProcessRequest processRequest) {
        // A request that arrives after shutdown or while five or more tasks are outstanding is
        // dropped without any notification. The state sent after queuing tells the UI whether this
        // submit filled the queue.
        if (!getExecutor().isShutdown() && !isQueueFull()) {
            getExecutor().execute(new ProcessRunnable(processRequest.mode, processRequest.sourceBitmap, processRequest.bitmap, processRequest.faceData));
            notifyProcessingState(isQueueFull());
        }
    }

    /**
     * True while the single worker is running a task; queued tasks alone do not count.
     */
    public boolean isBusy() {
        return !getExecutor().isShutdown() && getExecutor().getActiveCount() > 0;
    }

    // Five or more unfinished tasks count as a full queue.
    public boolean isQueueFull() {
        // ThreadPoolExecutor documents both counts as approximate, so this can lag briefly. For
        // example, 7 scheduled and 3 completed leaves 4, which is not full; one more submit makes
        // 5, and the submit after that is dropped.
        return !getExecutor().isShutdown() && getExecutor().getTaskCount() - getExecutor().getCompletedTaskCount() >= 5L;
    }

    /**
     * shutdownNow interrupts the running task and discards queued requests without a result. If no
     * pool existed yet, getExecutor builds one here, and it is then shut down at once.
     */
    public synchronized void release() {
        if (callbackRef != null) {
            callbackRef.clear();
            this.callbackRef = null;
        }

        if (getExecutor() != null && !getExecutor().isShutdown()) {
            executor.shutdownNow();
        }

        // With the singleton cleared, a later getInstance builds a new processor with its own
        // executor and no callback.
        instance = null;
    }

    private class ProcessRunnable implements Runnable {
        private final ModeEnum mode;
        private final Bitmap bitmap;
        private final Bitmap sourceBitmap;
        private final FaceData faceData;

        private ProcessRunnable(ModeEnum mode, Bitmap sourceBitmap, Bitmap bitmap, FaceData faceData) {
            this.mode = mode;
            this.sourceBitmap = sourceBitmap;
            this.bitmap = bitmap;
            this.faceData = faceData;
        }

        @Override
        public void run() {
            // A missing mode, or a missing or recycled bitmap, ends the task with a failed result
            // and shows no image.
            if (null != this.mode && null != this.bitmap && !this.bitmap.isRecycled()) {
                // The bitmap is shown before any processing, so the preview appears even if saving
                // later fails.
                SelfieProcessor.this.notifyImage(bitmap);
                CameraDataImpl data = (new CameraDataImpl.Builder()).setFaceData(this.faceData).setAfterBitmap(this.bitmap).build();
                // Only MODE_TAKE is processed; any other mode reports failure after the preview
                // was already sent.
                if (this.mode != ModeEnum.MODE_TAKE) {
                    SelfieProcessor.this.notifyModeResult(false, this.mode);
                    return;
                }

                final ImageCacheController controller = new PictureConfirmPresenter();
                controller.setCameraData(data);

                // Saves the unprocessed source bitmap when the setting is on, whether or not the
                // processed save later succeeds.
                if (AppInfo.isSaveOriginalEnabled()) {
                    new PhotoSaver().saveAndroidBitmap(sourceBitmap);
                }
                final ImageSession session = controller.getSession();

                if (null == session) {
                    SelfieProcessor.this.notifyModeResult(false, this.mode);
                    return;
                }

                final NativeBitmap nativeBitmap = NativeBitmap.createBitmap(this.bitmap);
                final boolean openSpot = AppInfo.isSpotRemovalEnabled();
                final boolean openWrinkleRemove = AppInfo.isWrinkleRemovalEnabled();
                if (BitmapValidator.isValid(nativeBitmap)) {
                    // Because && binds tighter than ||, the direct path is taken when spot and
                    // wrinkle removal are both off, when there is no face data, or when no face
                    // was found. For example, spot removal on with faceCount 0 still saves
                    // directly.
                    if (!openSpot && !openWrinkleRemove || null == this.faceData || this.faceData.getFaceCount() <= 0) {
                        session.setDisplayBitmap(nativeBitmap);
                        boolean saveResult = SelfieProcessor.this.saveController(controller);
                        SelfieProcessor.this.notifyModeResult(saveResult, this.mode);
                    } else {
                        // Face points are computed first because both spot detection and removal
                        // take them.
                        final InterFacePoint interPoint = new InterFacePoint();
                        interPoint.run(nativeBitmap, this.faceData);
                        // result1 is the segmentation output and result2 the spot detection
                        // output; removeSpots uses both, and nativeBitmap is then the bitmap
                        // displayed and saved.
                        CyclicBarrierHelper.execute(new Supplier<NativeBitmap>() {
                            @Override
                            public NativeBitmap get() {
                                return PhotoSegmenter.segmentNativeBitmap(nativeBitmap);
                            }
                        }, new Supplier<NativeBitmap>() {
                            @Override
                            public NativeBitmap get() {
                                return SpotRemover.detectSpots(nativeBitmap, faceData, interPoint);
                            }
                        }, new BaseCallback<NativeBitmap, NativeBitmap>() {
                            @Override
                            public void onResult(NativeBitmap result1, NativeBitmap result2, @Nullable Throwable result1Throwable, @Nullable Throwable result2Throwable) {
                                SpotRemover.removeSpots(nativeBitmap, result1, result2, faceData, interPoint, openSpot, openWrinkleRemove);
                                // The segmentation result is recycled once removeSpots has used
                                // it.
                                if (result1 != null) {
                                    result1.recycle();
                                }
                                session.setDisplayBitmap(nativeBitmap);
                                boolean saveResult = SelfieProcessor.this.saveController(controller);
                                SelfieProcessor.this.notifyModeResult(saveResult, mode);
                            }
                        });
                    }
                } else {
                    SelfieProcessor.this.notifyModeResult(false, this.mode);
                }
            } else {
                SelfieProcessor.this.notifyModeResult(false, this.mode);
            }
        }
    }

    public static class ProcessRequest {
        public ModeEnum mode;
        public Bitmap bitmap;
        public Bitmap sourceBitmap;
        public FaceData faceData;
    }

    private class PolaroidThreadFactory implements ThreadFactory {
        @Override
        public Thread newThread(@NonNull Runnable r) {
            Thread thread = new Thread(r, "Polaroid");
            // Priority 5 equals Thread.NORM_PRIORITY.
            thread.setPriority(5);
            return thread;
        }
    }

    public interface ProcessCallback {
        /**
         * Read while saving; true turns off the gallery save.
         */
        boolean isEnabled();

        void onImageReady(Bitmap bitmap);

        void onModeFinished(boolean isSuccess, ModeEnum mode);

        void onProcessingState(boolean isProcessing);
    }
}
