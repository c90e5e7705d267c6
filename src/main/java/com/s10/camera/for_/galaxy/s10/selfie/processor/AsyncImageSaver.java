/*
 * Saves a NativeBitmap to disk on a background pool and reports the outcome on the main thread.
 * saveAsync checks the bitmap and queues a SaveTask. The task runs PhotoSaver.saveBitmap and then
 * posts either the listener's onShareReady callback or a failure toast through a main-looper
 * Handler that is created on first use. The listener is held weakly, so a collected or unset
 * listener simply receives nothing. getInstance hands out one shared instance until release clears
 * it.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.os.Handler;
import android.os.Looper;

import com.renvozo.core.types.NativeBitmap;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;

import java.lang.ref.WeakReference;
import java.util.List;

public class AsyncImageSaver {
    private static final String TAG = "k";

    private int failCount = 0;
    /**
     * Weak so that registering a screen here does not keep it alive; getListener returns null once
     * it is collected or if it was never set.
     */
    private WeakReference<SaveListener> listenerRef;
    private List<SaveTask> pendingTasks;

    private Handler handler;

    private static AsyncImageSaver instance;

    private AsyncImageSaver() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. After release sets the
     * field to null, the next call builds a new object whose failure count starts at zero.
     */
    public static synchronized AsyncImageSaver getInstance() {
        if (instance == null) {
            instance = new AsyncImageSaver();
        }
        return instance;
    }

    /**
     * Null runnables are dropped. The Handler is bound to the main looper, so callbacks run on the
     * UI thread whichever pool thread posts them.
     */
    private void postToMain(Runnable run) {
        if (run == null) {
            return;
        }
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(run);
    }

    private SaveListener getListener() {
        if (listenerRef == null) {
            return null;
        }
        return listenerRef.get();
    }

    /**
     * An invalid bitmap is ignored without any callback or toast. The task name joins TAG,
     * "SaveTask" and the bitmap's string form.
     */
    public void saveAsync(NativeBitmap bitmap, boolean drawWatermark) {
        if (!BitmapUtil.isValid(bitmap)) {
            return;
        }

        ExecutorManager.getBestPool().getDefaultExecutor().execute(new SaveTask(bitmap, drawWatermark, TAG + "SaveTask" + bitmap));
    }

    public void setListener(SaveListener l) {
        listenerRef = new WeakReference<>(l);
    }

    public interface SaveListener {
        void onShareReady();
    }

    private class SaveTask extends NamedRunnable {
        private String taskName;
        private NativeBitmap bitmap;
        private final boolean drawWatermark;

        public SaveTask(NativeBitmap bitmap, boolean drawWatermark, String taskName) {
            super(taskName);
            this.taskName = taskName;
            this.bitmap = bitmap;
            this.drawWatermark = drawWatermark;
        }

        /**
         * Runs on the executor thread. A null result or a failed save leads to the toast, and
         * success leads to onShareReady; both are posted to the main thread rather than run here.
         */
        @Override
        public void doWork() {
            PhotoSaver saver = new PhotoSaver();
            final ImageSaveInfo saveInfo = saver.saveBitmap(bitmap, drawWatermark);
            if (saveInfo != null && saveInfo.isSaveSuccessful()) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        // The listener is read when the posted runnable runs, not when the save
                        // finished, so a listener set in between is the one notified.
                        SaveListener listener = getListener();
                        if (listener != null) {
                            listener.onShareReady();
                        }
                    }
                });
            } else {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showCenterToast(getListener(), R.string.selfie_camera_confirm_save_fail);
                    }
                });
            }
        }
    }

    /**
     * Clears the static reference so that getInstance creates a new object; references already
     * held still point at the old one.
     */
    public synchronized void release() {
        if (pendingTasks != null) {
            pendingTasks.clear();
        }
        pendingTasks = null;
        instance = null;
    }

    /**
     * Counts only while AppInfo.isCountDisabled returns false. The counter belongs to the
     * instance, so it restarts at zero after release.
     */
    public void recordFailure() {
        if (!AppInfo.isCountDisabled()) {
            failCount++;
        }
    }

    public int getFailCount() {
        return failCount;
    }
}
