/*
 * Base for camera mode helpers that turn captured bitmaps into a processing result, holding the
 * camera controller and a weakly held presenter. processBitmap hands the frame to the shared
 * SelfieProcessor when async processing is enabled; otherwise it calls the subclass's doProcess
 * directly, and processBitmapWithFace does the same with doProcessWithFace. In async mode the two
 * share one pending request. processBitmapWithFace stages the source bitmap and face data, and the
 * next processBitmap fills in the mode and bitmap, submits the request and clears it. The face
 * call must therefore come first for its data to travel with the frame. The inner ProcessCallback
 * forwards processor events to the presenter and drops them once the presenter has been collected.
 */
package com.s10.camera.for_.galaxy.s10.selfie.helper;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;

import com.renvozo.core.types.FaceData;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.SelfieCameraContract;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieProcessor.ProcessCallback;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieProcessor.ProcessRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseModeHelper {
    private static final String TAG = "BaseModeHelper";
    /**
     * Held weakly so the helper does not keep the presenter alive; null until setViewCallback is
     * called.
     */
    protected WeakReference<SelfieCameraContract.SelfieCameraPresenter2> viewCallbackRef;
    protected CameraController dataProvider;
    /**
     * Built lazily and shared by both process methods; set back to null after each submit, so the
     * next capture starts with a fresh request.
     */
    private ProcessRequest pendingRequest;
    /**
     * Registered with SelfieProcessor on each async processBitmap. Its isEnabled answer comes from
     * isProcessingEnabled, and true turns off the processor's gallery save.
     */
    private ProcessCallback processCallback = new ProcessCallback() {
        @Override
        public boolean isEnabled() {
            return isProcessingEnabled();
        }

        @Override
        public void onImageReady(Bitmap bitmap) {
            SelfieCameraContract.SelfieCameraPresenter2 viewCallback = getViewCallback();

            if (viewCallback != null) {
                viewCallback.onImageReady(bitmap);
            }
        }

        @Override
        public void onModeFinished(boolean success, ModeEnum mode) {
            SelfieCameraContract.SelfieCameraPresenter2 viewCallback = getViewCallback();

            if (viewCallback != null) {
                viewCallback.onModeFinished(success, mode);
            }
        }

        @Override
        public void onProcessingState(boolean isProcessing) {
            SelfieCameraContract.SelfieCameraPresenter2 viewCallback = getViewCallback();

            if (viewCallback != null) {
                viewCallback.onProcessingState(isProcessing);
            }
        }
    };

    public BaseModeHelper(CameraController dataProvider) {
        this.dataProvider = dataProvider;
    }

    @Nullable
    protected SelfieCameraContract.SelfieCameraPresenter2 getViewCallback() {
        if (viewCallbackRef != null) {
            if (viewCallbackRef.get() != null) {
                return viewCallbackRef.get();
            }
        }

        return null;
    }

    protected boolean isDataReady() {
        // True only when the controller, its delegate and the delegate's flash support are all
        // present; a null anywhere in the chain gives false rather than throwing.
        return dataProvider != null && dataProvider.getDelegater() != null && dataProvider.getDelegater().isFlashSupported();
    }

    @UiThread
    public void onResumeUi() {

    }

    @WorkerThread
    public void onWorkerStart() {

    }

    public void onFaceData(FaceData faceData) {

    }

    protected abstract ModeEnum getMode2();

    public void setViewCallback(SelfieCameraContract.SelfieCameraPresenter2 viewCallback) {
        this.viewCallbackRef = new WeakReference<>(viewCallback);
    }

    protected abstract boolean isProcessingEnabled();

    protected abstract boolean doProcess(Bitmap bitmap, int v);

    protected abstract boolean doProcessWithFace(Bitmap bitmap, int v1, FaceData faceData);

    /**
     * In async mode the rotation argument is not passed on, and the method returns true as soon as
     * the request is queued, not when processing ends; results arrive later through
     * processCallback. Otherwise it returns whatever doProcess returns.
     */
    public boolean processBitmap(Bitmap updateBitmap, int rotation) {
        if (ScreenUtils.isAsyncProcessEnabled()) {
            // Registers this helper's callback before submitting; the processor keeps its existing
            // reference when the same callback is already held.
            SelfieProcessor.getInstance().runProcessor(processCallback);

            if (pendingRequest == null) {
                pendingRequest = new ProcessRequest();
            }

            pendingRequest.mode = getMode2();
            pendingRequest.bitmap = updateBitmap;
            SelfieProcessor.getInstance().submit(pendingRequest);
            pendingRequest = null;
            return true;
        }

        return doProcess(updateBitmap, rotation);
    }

    // Stages the source bitmap and face data; the request is submitted by the next processBitmap call.
    public boolean processBitmapWithFace(Bitmap originBitmap, int rotation, FaceData faceData) {
        if (ScreenUtils.isAsyncProcessEnabled()) {
            if (pendingRequest == null) {
                pendingRequest = new ProcessRequest();
            }

            pendingRequest.sourceBitmap = originBitmap;
            pendingRequest.faceData = faceData;
            return true;
        }

        return doProcessWithFace(originBitmap, rotation, faceData);
    }

    public void onActivityChanged(boolean isActive) {

    }

    public enum ModeEnum {
        MODE_TAKE("mode_take", true);
        private static final String MODE_TAKE_ID = "mode_take";
        private static final ModeEnum[] MODE_SORT_ARRAY = {
                MODE_TAKE
        };
        private String id;
        private boolean visible;

        ModeEnum(String id, boolean visible) {
            this.id = id;
            this.visible = visible;
        }

        /**
         * Counts only visible modes, so index 0 is the first visible entry of the sort order; an
         * index past the visible count, or a negative one, falls back to MODE_TAKE.
         */
        @NonNull
        public static ModeEnum getMode(int index) {
            int currentCount = 0;

            for (ModeEnum mode : MODE_SORT_ARRAY) {
                if (mode.isVisible()) {
                    if (currentCount == index) {
                        return mode;
                    }

                    currentCount++;
                }
            }

            return ModeEnum.MODE_TAKE;
        }

        @NonNull
        public static ModeEnum getMode(String modeId) {
            switch (modeId) {
                case MODE_TAKE_ID:

                default:
                    return ModeEnum.MODE_TAKE;
            }
        }

        @NonNull
        public static List<ModeEnum> getModeList() {
            List<ModeEnum> list = new ArrayList<>();

            for (ModeEnum mode : MODE_SORT_ARRAY) {
                if (mode.isVisible()) {
                    list.add(mode);
                }
            }

            return list;
        }

        private boolean isVisible() {
            return visible;
        }

        public String getId() {
            return id;
        }

        /**
         * Returns the position among visible modes; if this mode is hidden it returns the number
         * of visible modes instead, for example 0 when the only mode is hidden.
         */
        public int getIndex() {
            int currentCount = 0;

            for (ModeEnum mode : MODE_SORT_ARRAY) {
                if (mode.isVisible()) {
                    if (mode.id.equals(getId())) {
                        return currentCount;
                    } else {
                        currentCount++;
                    }
                }
            }

            return currentCount;
        }

        public String getUIString() {
            switch (id) {
                case MODE_TAKE_ID:
                    return "";

                default:
                    return "";
            }
        }

        /**
         * Enum constants are process-wide singletons, so this changes visibility everywhere and
         * shifts the results of getMode, getModeList and getIndex.
         */
        public void setVisible(boolean visible) {
            this.visible = visible;
        }


    }
}
