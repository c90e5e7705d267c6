package com.s10.camera.for_.galaxy.s10.selfie.presenter;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.renvozo.core.types.FaceData;
import com.renvozo.flycamera.Size;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.ar.AugmentedRealityComponent;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.config2.CameraSupportChecker;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.common.component.camera.render.FilterComponent;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.ArComponentService;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.BeautyController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraPermissionService;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraStateController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraStateService;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.FaceDetectorHelper;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.FocusController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.PreviewController;
import com.s10.camera.for_.galaxy.s10.common.utils.FilePaths;
import com.s10.camera.for_.galaxy.s10.common.utils.UpdateDialogUtil;
import com.s10.camera.for_.galaxy.s10.event.MoreFlag;
import com.s10.camera.for_.galaxy.s10.event.PageResult;
import com.s10.camera.for_.galaxy.s10.framework.common.util.VersionUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.SyncTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskCallback;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskDispatcher;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.PushStatistics;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.gl.support.HardwareSwitches;
import com.s10.camera.for_.galaxy.s10.selfie.contract.ISelfieCameraBottomContract;
import com.s10.camera.for_.galaxy.s10.selfie.contract.SelfieCameraContract;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.CoreUserContentBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.SkeletonBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordBean;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.ModeHelperManager;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieLauncher;
import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieProcessor;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.labels.ShutterLabels;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.MakeupModel;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.processor.AlbumDataImpl;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorManager;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;
import com.s10.camera.for_.galaxy.s10.selfie.util.OxygenSuitSpManager;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieLog;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieStatsReporter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieUtil;
import com.s10.camera.for_.galaxy.s10.selfie.util.TitleAnimator;
import com.s10.camera.for_.galaxy.s10.selfie.video.VideoConfig;
import com.s10.camera.for_.galaxy.s10.selfie.video.VideoDisc;
import com.s10.camera.for_.galaxy.s10.selfie.video.VideoRecordController;
import com.s10.camera.for_.galaxy.s10.setting.bean.UpdateData;
import com.s10.camera.for_.galaxy.s10.setting.util.CoreUserController;
import com.s10.camera.for_.galaxy.s10.setting.util.UpdateController;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Besides presenting the camera screen, it receives core-user and update results as the callback
 * of the two controllers created in handleIntent.
 */
public class SelfieCameraPresenter extends SelfieCameraContract.SelfieCameraPresenter2
        implements CoreUserController.CoreUserCallback, UpdateController.UpdateCallback {

    /**
     * Static, so every instance shares it; takePhotoInternal stamps it and the frame callbacks log
     * elapsed milliseconds against it.
     */
    public static long lastShotTime;
    /**
     * Written by the callback from createZoomCallback and copied into orientation by recordVideo
     * while no video is prepared; the local variables named zoomLevel in createCameraStateService
     * and capture hide this field.
     */
    private int zoomLevel = 0;
    /**
     * Value written into the stats' screenOrientation and into VideoRecordBean.mCurrentOrientation
     * when a video finishes.
     */
    private int orientation = 0;
    /**
     * Set through onProcessingState and cleared by resetRecordState; while true, isCapturing
     * reports true, so capture and setVideoMode refuse to start.
     */
    private boolean processing;
    /**
     * Set to true by startVideoRecording and setFlag once a recording is being completed, and
     * cleared by resetRecordState; onRecordComplete only finishes a non-cached result while it is
     * true, and isCapturing stays true meanwhile.
     */
    private boolean videoStarted;
    /**
     * Lets only the first ratio applied by the state service be pushed to the view as an
     * aspect-ratio change; later applications only report that a ratio was applied.
     */
    private boolean firstRatioPending = true;
    /**
     * False from before each preview start until the camera-ready callback runs; toggleCamera
     * needs it, and popups that arrive while it is false are parked.
     */
    private boolean cameraReady = false;
    /**
     * Cleared before each preview start and set again by PresenterHandler 250 ms after the camera
     * reports ready, so capture rejects taps in that window.
     */
    private boolean captureAllowed = true;
    /**
     * Mirrors the last setPanelVisible argument; when false, onAfterStartPreview skips the helper,
     * rotation and flash steps.
     */
    private boolean faceDetectEnabled = true;

    /**
     * Latest update result held back while the camera is not ready; the camera-ready callback
     * replays it once and clears it.
     */
    private UpdateData pendingUpdate = null;
    /**
     * Latest core-user content held back while the camera is not ready; a newer result replaces an
     * older one, and it is replayed once on camera ready.
     */
    private CoreUserContentBean pendingUserContent;
    /**
     * Filled on a background thread by showAlbumItem and returned as-is by getPartColors; null
     * until the first album item has been measured.
     */
    private int[] picSize;

    private VideoConfig videoConfig;
    private ModeHelperManager modeHelperManager;
    private com.s10.camera.for_.galaxy.s10.common.component.camera.service.VideoRecordController cameraRecordService;
    private UpdateController updateChecker;
    private VideoRecordController videoRecorder;
    private CoreUserController coreUserController;
    /**
     * Recreated on every rebuild in the private setVideoMode; onRecordComplete and setFlag also
     * call it directly so the view shows the disc's final state.
     */
    private VideoRecordController.VideoDiscListener discListener;
    private VideoRecordController.VideoRecordListener videoStateListener;
    /**
     * INIT on each public setVideoMode call; the recorder listener and onRecordComplete move it to
     * REACH_MIN_LIMIT or COMPELET_RECORD, and once it is COMPELET_RECORD, recordVideo completes
     * the recording instead of starting a new one.
     */
    private VideoFromStateEnum videoFromState = VideoFromStateEnum.INIT;
    private ISelfieCameraBottomContract.VideoModeEnum videoMode;
    /**
     * Holds only a weak reference to this presenter, so a delayed message does not keep it alive.
     */
    private PresenterHandler handler = new PresenterHandler(this);

    /**
     * Camera-state callback installed by setDelegate; its override tells the view the camera is
     * ready, schedules the message that restores captureAllowed, and replays parked popups.
     */
    private MTCamera.j cameraStateCallback = new MTCamera.j() {
        @Override
        protected void b() {
            super.b();
            getView().onCameraReady();
            // 延迟一段时间后才允许拍照
            Message message = handler.obtainMessage(PresenterHandler.WHAT_CAMERA_READY);
            // PresenterHandler turns this message into captureAllowed = true after 250 ms, so
            // capture keeps refusing until then even though cameraReady is already true.
            handler.sendMessageDelayed(message, 250);
            // Must come before the replays: onUpdateResult and onContentLoaded park their argument
            // again while cameraReady is false, and the null assignments that follow would then
            // drop it.
            cameraReady = true;

            if (pendingUpdate != null) {
                onUpdateResult(pendingUpdate);
                pendingUpdate = null;
            }

            if (pendingUserContent != null) {
                onContentLoaded(pendingUserContent);
                pendingUserContent = null;
            }
        }
    };

    /**
     * Touch callback installed by setDelegate as the capture callback; only the three overrides
     * below are given here.
     */
    private MTCamera.i touchCallback = new MTCamera.i() {
        @Override
        protected boolean a(MotionEvent down, MotionEvent event) {
            // Without a processor, a focus controller or a true result from a(event), the event
            // goes straight to the parent behaviour with focus left as it was.
            if (getProcessor() == null) {
                return super.a(down, event);
            }
            FocusController focusController = getProcessor().getCameraEventHandler();
            if (focusController == null) {
                return super.a(down, event);
            }

            if (!a(event)) {
                return super.a(down, event);
            }

            // Off the recording page, a touch-locked state service turns the touch into a shot
            // through capture(4) with focus disabled; otherwise focus is enabled and the stats
            // record a manual focus. On the recording page, focus is always disabled. Each path
            // still returns the parent's result.
            if (!isRecordingPage()) {
                CameraStateService stateService = getProcessor().getStateService();
                if (stateService != null && stateService.isTouchLocked()) {
                    focusController.setFocusEnabled(false);
                    capture(4);
                } else {
                    focusController.setFocusEnabled(true);
                    SelfieStatsReporter.getStats().manualFocus = true;
                }
            } else {
                focusController.setFocusEnabled(false);
            }
            return super.a(down, event);
        }

        // Both overrides open or close the filter panel, true here and false in the next one, and
        // return whatever the view reports.
        @Override
        protected boolean d(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return getView().toggleFilterPanel(true);
        }

        @Override
        protected boolean e(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return getView().toggleFilterPanel(false);
        }
    };

    /**
     * Frame callback registered on the controller by setDelegate; it receives the captured bitmaps
     * after takePhotoInternal.
     */
    private PreviewController.PreviewCallback effectFrameCallback = new PreviewController.PreviewCallback() {
        @Override
        public void onError(int code) {

        }

        // The helper processes the bitmap first, and only then does resetCameraState return the
        // state service from BUSY (set in capture) to FREE and hide the click guard; with no
        // helper the method returns before that reset.
        @Override
        public void onBitmap(Bitmap bitmap, int orientation) {
            BaseModeHelper helper = getModeHelper();
            if (helper == null) {
                return;
            }
            SelfieLog.log(">>>onEffectFrameCaptured = " + (System.currentTimeMillis() - lastShotTime));
            helper.processBitmap(bitmap, orientation);
            resetCameraState();
            SelfieLog.log(">>>onEffectFrameCaptured end = " + (System.currentTimeMillis() - lastShotTime));
        }

        // Shows the confirm page unless polaroid mode is on, fills face stats, then passes the
        // bitmap and face data to the current helper and reports the capture.
        @Override
        public void onFaceBitmap(Bitmap bitmap, int orientation, FaceData faceData) {
            if (!isViewAttached()) {
                return;
            }

            if (!ScreenUtils.isPolaroidMode()) {
                getView().showPictureConfirm();
            }

            SelfieLog.log(">>>onOriginalFrameCaptured = " + (System.currentTimeMillis() - lastShotTime));

            SelfieStatsReporter.getStats().screenOrientation = orientation;

            // The face count and gender counts are recorded for any face data, but the age only
            // for exactly one face: with two faces the earlier faceAge stays in the stats.
            if (faceData != null) {
                SelfieStatsReporter.getStats().faceCount = faceData.getFaceCount();
                SelfieStatsReporter.getStats().distinguishFaces = SelfieStatsReporter.getGenderCounts(faceData);
                if (faceData.getFaceCount() == 1) {
                    SelfieStatsReporter.getStats().faceAge = faceData.getAge(0);
                    Debug.c("SelfieCameraPresenter", "识别到人脸年龄为：" + SelfieStatsReporter.getStats().faceAge);
                }
            }
            // Drops every sticky EventBus event, such as the PageResult that showAlbumItem posts,
            // so a page opened for this shot cannot receive a stale one.
            EventBus.getDefault().removeAllStickyEvents();

            BaseModeHelper helper = getModeHelper();
            if (helper == null) {
                return;
            }
            helper.processBitmapWithFace(bitmap, orientation, faceData);
            SelfieLog.log(">>>onOriginalFrameCaptured end = " + (System.currentTimeMillis() - lastShotTime));

            SelfieStatsReporter.reportCapture("takephoto_action");
        }
    };

    /**
     * Null-safe access to the active mode helper; null before setDelegate has created
     * modeHelperManager.
     */
    private BaseModeHelper getModeHelper() {
        if (modeHelperManager == null) {
            return null;
        }
        return modeHelperManager.getCurrentHelper();
    }

    /**
     * Builds the service installed as the controller's media service; skeleton results go to a
     * TakeModeHelper on the calling thread, and the points also go to the view.
     */
    private CameraStateController createFaceDetectService() {
        CameraStateController service = new CameraStateController(new CameraStateController.FlagCondition() {
            @Override
            public void onSkeletonDetected(int orientation, int frameWidth, final float[] points, final float[] hands, final int[] gestures, float[] masks) {
                BaseModeHelper helper = getModeHelper();
                if (helper instanceof TakeModeHelper) {
                    ((TakeModeHelper) helper).forwardSkeleton(orientation, frameWidth, points, hands, gestures, masks);
                }

                // View work is posted to the main-thread handler, and the attached check sits
                // inside the runnable because the view may detach before it runs; the view
                // receives the same points array the detector passed in.
                com.renvozo.webview.utils.MainThreadUtils.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isViewAttached()) {
                            return;
                        }
                        getView().updateFacePoints(points);
                    }
                });
            }
        });
        // noFlash is false whenever the processor or its delegater is missing, and true only when
        // the delegater reports no flash support.
        boolean noFlash = getProcessor() != null
                && getProcessor().getDelegater() != null
                && !getProcessor().getDelegater().isFlashSupported();
        service.notifyListener(noFlash);
        return service;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onProcessingState(boolean isProcessing) {
        processing = isProcessing;
    }

    /**
     * Builds the recording service installed by setDelegate and keeps it in cameraRecordService;
     * the config uses fixed values 15 and 1 in the order the private setVideoMode passes a mode's
     * maximum and minimum durations, and writes into the temp directory.
     */
    private com.s10.camera.for_.galaxy.s10.common.component.camera.service.VideoRecordController createVideoRecordService() {
        VideoConfig config = new VideoConfig(15.0F, 1.0F);
        config.directory = FilePaths.getTempDirectory();
        cameraRecordService = new com.s10.camera.for_.galaxy.s10.common.component.camera.service.VideoRecordController(
                config,
                new com.s10.camera.for_.galaxy.s10.common.component.camera.service.VideoRecordController.RecordCallback() {
                    @Override
                    public void onRecordStart() {
                        // Face-data collection on a TakeModeHelper is switched on here and
                        // switched off again in onRecordComplete after its faces are copied into
                        // the stats.
                        Debug.c("SelfieCameraPresenter", "onStartRecord");

                        BaseModeHelper helper = getModeHelper();
                        if (helper instanceof TakeModeHelper) {
                            ((TakeModeHelper) helper).setFaceDataEnabled(true);
                        }
                    }

                    @Override
                    public void onRecordProgress(long duration) {
                        // Relies on videoRecorder being built by the private setVideoMode;
                        // recordVideo returns early when it is null, so no recording starts
                        // without it.
                        videoRecorder.updateProgress(duration);
                    }

                    // Any error resets the record flags and camera state and tells the view
                    // recording stopped without stats; a full storage also shows a toast, and a
                    // denied audio permission falls back to taking a photo through capture(1).
                    @Override
                    public void onRecordError(MTVideoRecorder.ErrorCode what) {
                        Debug.c("SelfieCameraPresenter", "onRecordFail");

                        if (what == MTVideoRecorder.ErrorCode.STORAGE_FULL) {
                            ToastUtil.showToast(getView(),
                                    R.string.video_sd_no_enough);
                        }

                        resetRecordState();
                        if (isViewAttached()) {
                            getView().onVideoRecordStop(videoMode, false);
                        }

                        if (what == MTVideoRecorder.ErrorCode.AUDIO_PERMISSION_DENIED) {
                            capture(1);
                        }
                    }

                    // A cached result first completes the recording through
                    // startVideoRecording(true), which sets videoStarted; a non-cached result with
                    // videoStarted false is ignored. Past that, short clips become photos and
                    // longer ones are reported and handed to the view.
                    @Override
                    public void onRecordComplete(String cachePath, boolean isCache) {
                        if (!isViewAttached()) {
                            return;
                        }

                        if (isCache) {
                            setVideoFromState(VideoFromStateEnum.COMPELET_RECORD);
                            startVideoRecording(true);
                        }

                        if (!videoStarted) {
                            return;
                        }

                        long duration = videoRecorder.getVideoDisc().getDuration();

                        // Clips under 1000 ms are discarded as video: for example an 800 ms clip
                        // resets the state, tells the view recording stopped, and takes a photo
                        // with capture(1) instead.
                        if (duration < 1 * 1000) {
                            resetRecordState();
                            if (isViewAttached()) {
                                getView().onVideoRecordStop(videoMode, false);
                            }
                            capture(1);

                            return;
                        }

                        // Passing 0 keeps the captureMode recorded by an earlier capture, while
                        // the ratio and other fields are refreshed from the current state service.
                        applyCaptureSettings(getProcessor().getStateService(), 0);

                        SelfieStatsReporter.getStats().delayStatus = null;
                        SelfieStatsReporter.getStats().videoDuration = SelfieStatsReporter.getDurationRange(duration);
                        SelfieStatsReporter.getStats().screenOrientation = orientation;

                        BaseModeHelper helper = getModeHelper();
                        if (helper instanceof TakeModeHelper) {
                            TakeModeHelper takeModeHelper = (TakeModeHelper) helper;
                            FaceData data = takeModeHelper.getFaceData();
                            if (data != null) {
                                SelfieStatsReporter.getStats().faceCount = data.getFaceCount();
                                SelfieStatsReporter.getStats().distinguishFaces = SelfieStatsReporter.getGenderCounts(data);
                            }
                            takeModeHelper.setFaceDataEnabled(false);
                            SelfieStatsReporter.reportTakePhotoRecord("takevideo_effect_value", takeModeHelper);
                        }

                        // TextUtils.isEmpty is true for null as well, so a null captureMode is
                        // turned into an empty string before the report.
                        if (TextUtils.isEmpty(SelfieStatsReporter.getStats().captureMode)) {
                            SelfieStatsReporter.getStats().captureMode = "";
                        }

                        SelfieStatsReporter.reportCapture("takevideo_action");

                        // Clears videoStarted and processing and frees the camera before the disc
                        // listener and view are told, so isCapturing is already false when the
                        // view reacts.
                        resetRecordState();

                        videoRecorder.onRecordFinished(true);
                        if (discListener != null) {
                            discListener.onDiscChanged(videoRecorder.getVideoDisc(), true);
                        }

                        VideoRecordBean recordBean = createVideoRecordBean(cachePath);
                        getView().onVideoRecordFinish(recordBean);
                    }

                    // Marks the stored camera permission status as ERROR, shows the warning, and
                    // resets the disc so the interrupted recording is not kept on screen.
                    @Override
                    public void onAudioFinished() {
                        if (getProcessor() != null && getProcessor().getPermissionService() != null) {
                            CameraPermissionService permissionService = getProcessor().getPermissionService();
                            permissionService.setStoredPermissionStatus(CameraPermissionService.CameraPermissionStatusEnum.ERROR);
                            permissionService.showSecurityProgramWarning();
                        }
                        if (videoRecorder != null && videoRecorder.getVideoDisc() != null) {
                            videoRecorder.getVideoDisc().reset();
                        }
                    }
                });
        return cameraRecordService;
    }

    private boolean isCameraReady() {
        return cameraReady;
    }

    /**
     * Copies the current shot's settings into the stats reporter; a null service records nothing.
     */
    private void applyCaptureSettings(CameraStateService service, int what) {
        if (service == null) {
            return;
        }

        // A what of 0 leaves captureMode unchanged; any other value is turned into a label by
        // ShutterLabels.
        if (what != 0) {
            SelfieStatsReporter.getStats().captureMode = ShutterLabels.getCaptureLabel(what);
        }

        // Ratios map to labels: RATIO_1_1 to "1:1", FULL_SCREEN to "16:9", RATIO_4_3 to "4:3"; any
        // other ratio leaves the previous label in place.
        CameraDelegater.AspectRatioEnum ratio = service.getAspectRatio();
        if (ratio == CameraDelegater.AspectRatioEnum.RATIO_1_1) {
            SelfieStatsReporter.getStats().ratio = "1:1";
        } else if (ratio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            SelfieStatsReporter.getStats().ratio = "16:9";
        } else if (ratio == CameraDelegater.AspectRatioEnum.RATIO_4_3) {
            SelfieStatsReporter.getStats().ratio = "4:3";
        }

        if (service.getZoomLevel() == 0) {
            SelfieStatsReporter.getStats().delayStatus = "";
        } else if (service.getZoomLevel() == 3) {
            SelfieStatsReporter.getStats().delayStatus = "";
        } else if (service.getZoomLevel() == 6) {
            SelfieStatsReporter.getStats().delayStatus = "";
        }

        // Without a processor or delegater, the camera and flash fields keep their previous
        // values.
        if (getProcessor() != null && getProcessor().getDelegater() != null) {
            SelfieStatsReporter.getStats().frontCamera = getProcessor().getDelegater().isFlashSupported();

            CameraDelegater.FlashModeEnum flash = service.getFlashMode();
            if (flash == CameraDelegater.FlashModeEnum.TORCH || flash == CameraDelegater.FlashModeEnum.ON) {
                SelfieStatsReporter.getStats().flashStatus = "";
            } else {
                SelfieStatsReporter.getStats().flashStatus = "";
            }

            if (SelfieStatsReporter.getStats().frontCamera && !isFrontCamera()) {
                SelfieStatsReporter.getStats().flashStatus = "";
            }
        }
    }

    /**
     * Rebuilds the config, listeners and recorder for the given mode.
     */
    private void setVideoMode(ISelfieCameraBottomContract.VideoModeEnum videoMode) {
        // Reselecting SHORT_VIDEO_SEPARATE while its recorder is not completed keeps that
        // recorder, its listeners and its temp files untouched.
        if (videoRecorder != null
                && videoMode == this.videoMode
                && videoMode == ISelfieCameraBottomContract.VideoModeEnum.SHORT_VIDEO_SEPARATE
                && !videoRecorder.isCompleted()) {
            return;
        }

        this.videoMode = videoMode;

        videoConfig = new VideoConfig(videoMode.getMaxDuration(), videoMode.getMinDuration());

        videoStateListener = new VideoRecordController.VideoRecordListener() {
            @Override
            public void onReachMinLimit() {
                // The state moves to REACH_MIN_LIMIT even when the view is detached; only the view
                // notice depends on attachment.
                setVideoFromState(VideoFromStateEnum.REACH_MIN_LIMIT);
                if (!isViewAttached()) {
                    return;
                }
                getView().onReachMinDuration();
            }

            @Override
            public void onReachMaxLimit() {
                // Repeated max-limit notices after completion are ignored, so the state is set to
                // COMPELET_RECORD only once per recording.
                if (videoFromState == VideoFromStateEnum.COMPELET_RECORD) {
                    return;
                }

                setVideoFromState(VideoFromStateEnum.COMPELET_RECORD);
            }
        };

        discListener = new VideoRecordController.VideoDiscListener() {
            @Override
            public void onDiscChanged(VideoDisc disc, boolean disableWhenConcatenating) {
                if (!isViewAttached()) {
                    return;
                }
                getView().updateVideoDisc(disc, disableWhenConcatenating);
            }
        };

        videoConfig.directory = FilePaths.getTempDirectory();

        File tempDir;
        // The temp directory is always cleared for other modes, but for SHORT_VIDEO_SEPARATE only
        // when no recorder exists yet, so files from earlier recordings in that mode survive a
        // rebuild.
        if (this.videoMode != ISelfieCameraBottomContract.VideoModeEnum.SHORT_VIDEO_SEPARATE) {
            tempDir = new File(videoConfig.directory);
            com.renvozo.library.util.d.FileUtils.deleteDir(tempDir, false);
        } else if (videoRecorder == null) {
            tempDir = new File(videoConfig.directory);
            com.renvozo.library.util.d.FileUtils.deleteDir(tempDir, false);
        }

        // The recording processor, when present, receives the same config so its limits and
        // directory match the new recorder.
        if (getProcessor().getProcessor() != null) {
            getProcessor().getProcessor().setVideoConfig(videoConfig);
        }

        // The previous recorder is released before its reference is replaced; otherwise it would
        // no longer be reachable for release.
        if (videoRecorder != null) {
            videoRecorder.release();
        }

        videoRecorder = new VideoRecordController(videoConfig, videoStateListener, discListener);

        // 设置临时目录
        videoRecorder.setTempDirectory(videoConfig.directory);
    }

    private void setVideoFromState(VideoFromStateEnum videoFromState) {
        this.videoFromState = videoFromState;
    }

    /**
     * Registers a size listener on the beauty manager that forwards effect and camera rectangles
     * to the view; it quietly does nothing if the monitor or manager is missing.
     */
    private void bindFocusListener(CameraController delegate) {
        BeautyController beauty = delegate.getMonitor();
        if (beauty == null) {
            return;
        }

        FilterComponent component = beauty.getBeautyManager();
        if (component == null) {
            return;
        }

        component.setSizeListener(new FilterComponent.SizeChangeListener() {
            @Override
            public void onSizeChanged(@NonNull Rect effectSize, @NonNull Rect cameraSize) {
                if (!isViewAttached()) {
                    return;
                }
                getView().onFaceRectChanged(effectSize, cameraSize);
            }
        });
    }

    /**
     * Starts a recording, or completes the current one when videoFromState is COMPELET_RECORD.
     */
    public void recordVideo(float focusPointX, float focusPointY) {
        if (!isViewAttached()) {
            return;
        }

        SelfieCameraContract.SelfieCameraView view = getView();
        if (videoRecorder == null) {
            return;
        }

        if (videoFromState == VideoFromStateEnum.COMPELET_RECORD) {
            startVideoRecording(false);
            return;
        }

        view.onVideoRecordStart(videoMode);

        CameraController delegate = getProcessor();
        if (delegate == null) {
            return;
        }

        if (!delegate.isCameraReady()) {
            return;
        }

        // Before the recorder is prepared, the last level received from the zoom callback becomes
        // the orientation later used in stats and the record bean; once prepared, the earlier
        // value is kept.
        if (!isVideoPrepared()) {
            orientation = zoomLevel;
        }

        // The cache file is named temp_ followed by the current millisecond time and placed in the
        // recorder's configured directory.
        String name = "temp_" + System.currentTimeMillis() + "";
        String cacheFilePath = videoRecorder.getConfig().directory + File.separator + name;
        videoRecorder.setCurrentPath(cacheFilePath);

        // Audio is recorded only while RECORD_AUDIO is granted; otherwise the processor records
        // without it.
        boolean needAudio = ContextCompat.checkSelfPermission(OxygenApplication.getApplication(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
        delegate.getProcessor().setAudioEnabled(needAudio);
        delegate.getProcessor().startRecord(name, videoRecorder.getConfig().getMaxDuration(), getProcessor().getListenerHolder().getRenderers(), focusPointX, focusPointY);
    }

    /**
     * Completes the recorder, tells the view recording stopped, and sets videoStarted so
     * onRecordComplete goes on to finish the clip.
     */
    private void startVideoRecording(boolean needStat) {
        if (!isViewAttached()) {
            return;
        }

        videoRecorder.complete();
        getView().onVideoRecordStop(videoMode, needStat);

        videoStarted = true;
    }

    /**
     * Sends the same flag to the media service's listener and to the capture service's AR switch;
     * missing services are skipped.
     */
    private void setPreviewFlash(boolean flash) {
        if (getProcessor() == null) {
            return;
        }

        if (getProcessor().getMediaService() != null) {
            getProcessor().getMediaService().notifyListener(flash);
        }

        if (getProcessor().getCaptureService() != null) {
            getProcessor().getCaptureService().setArActive(flash);
        }
    }

    /**
     * The level received here is stored in zoomLevel and passed to the view's setOrientation.
     */
    private MTCamera.h createZoomCallback() {
        return new MTCamera.h() {
            @Override
            protected void b(int level) {
                super.b(level);

                zoomLevel = level;
                getView().setOrientation(level);
            }
        };
    }

    /**
     * Static nested handler holding a weak reference, so pending delayed messages neither leak the
     * presenter nor act on it once it has been collected.
     */
    private static class PresenterHandler extends Handler {
        private final static int WHAT_CAMERA_READY = 0;

        private WeakReference<SelfieCameraPresenter> presenterRef;

        public PresenterHandler(SelfieCameraPresenter presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            if (presenterRef == null) {
                return;
            }

            SelfieCameraPresenter presenter = presenterRef.get();
            if (presenter == null) {
                return;
            }

            if (what == WHAT_CAMERA_READY) {
                presenter.captureAllowed = true;
            }
        }
    }

    /**
     * Parcelled by ordinal, so reordering or inserting constants changes what a parcelled value
     * decodes to.
     */
    public enum VideoFromStateEnum implements Parcelable {
        INIT, REACH_MIN_LIMIT, COMPELET_RECORD, COMPELETE_CONCATE;

        public static final Creator<VideoFromStateEnum> CREATOR = new Creator<VideoFromStateEnum>() {
            @Override
            public VideoFromStateEnum createFromParcel(Parcel source) {
                // Indexes values() directly: an int outside 0 to 3 throws
                // ArrayIndexOutOfBoundsException.
                return VideoFromStateEnum.values()[source.readInt()];
            }

            @Override
            public VideoFromStateEnum[] newArray(int size) {
                return new VideoFromStateEnum[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.ordinal());
        }
    }

    /**
     * Refused until cameraReady is set and the controller is ready; it then stores the negated
     * isFlashSupported value through saveFrontCamera, releases the delegater and reports the
     * switch.
     */
    @Override
    public void toggleCamera() {
        if (!isCameraReady()) {
            return;
        }

        if (getProcessor() == null) {
            return;
        }

        if (!getProcessor().isCameraReady()) {
            return;
        }

        boolean front = !getProcessor().getDelegater().isFlashSupported();
        ScreenUtils.saveFrontCamera(front);
        getProcessor().getDelegater().release();
        SelfieStatistics.reportCameraSwitch(front);
    }

    /**
     * An unchanged ratio, compared by description ignoring case, is ignored. Otherwise the saved
     * description, the delegater and the state service are all updated before the view is told, so
     * a detached view misses only the notice.
     */
    @Override
    public void changeAspectRatio(CameraDelegater.AspectRatioEnum aspectRatio) {
        if (getProcessor() == null) {
            return;
        }

        if (!getProcessor().isCameraReady()) {
            return;
        }

        if (ScreenUtils.getAspectRatioDesc().equalsIgnoreCase(aspectRatio.getDesc())) {
            return;
        }

        ScreenUtils.setAspectRatioDesc(aspectRatio.getDesc());
        getProcessor().getDelegater().setAspectRatio(aspectRatio);
        getProcessor().getStateService().setAspectRatio(aspectRatio);

        if (!isViewAttached()) {
            return;
        }
        getView().onAspectRatioChanged(aspectRatio);
    }

    /**
     * Requires, in order, the hardware switch (otherwise a toast), a ready camera, no capture in
     * progress, an attached view and the view's consent; then videoFromState is reset to INIT, the
     * recorder is rebuilt for the mode and recording starts.
     */
    @Override
    public void setVideoMode(ISelfieCameraBottomContract.VideoModeEnum mode,
                             float focusPointX,
                             float focusPointY) {
        if (!HardwareSwitches.isSwitchOneEnabled()) {
            ToastUtil.showCenterToast(getView(),
                    com.renvozo.library.util.a.ResUtils.getString(R.string.video_ar_unsupport_ar_mode));
            return;
        }

        if (!getProcessor().isCameraReady()) {
            return;
        }

        if (isCapturing()) {
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        if (!getView().canStartVideo()) {
            return;
        }

        videoFromState = VideoFromStateEnum.INIT;

        setVideoMode(mode);
        recordVideo(focusPointX, focusPointY);
    }

    /**
     * Wires every callback and service into the new controller; a null controller leaves nothing
     * wired and modeHelperManager as it was.
     */
    @Override
    public void setDelegate(CameraController delegate) {
        super.setDelegate(delegate);

        if (delegate == null) {
            return;
        }

        delegate.setCameraCallback(cameraStateCallback);

        ArComponentService arService = createArCallbacks();
        delegate.setCaptureService(arService);

        delegate.addListener(effectFrameCallback);
        delegate.setCaptureCallback(touchCallback);

        CameraStateService service = createCameraStateService();

        delegate.setStateService(service);
        getProcessor().setFrameCallback(createZoomCallback());

        CameraStateController fdService = createFaceDetectService();
        delegate.setMediaService(fdService);

        bindFocusListener(delegate);

        // isVideoSupported always returns true, so the recording service is installed on every
        // controller.
        if (isVideoSupported()) {
            com.s10.camera.for_.galaxy.s10.common.component.camera.service.VideoRecordController recordService = createVideoRecordService();
            delegate.setProcessor(recordService);
        }

        // The mode helper manager is built last, after the controller has all its services, and
        // reports back through onModeFinished.
        modeHelperManager = new ModeHelperManager(delegate);
        modeHelperManager.setCallback(this);
    }

    /**
     * The update controller gets this presenter as its callback on every call, while the core-user
     * controller is given it only when first created; both results may arrive before the camera is
     * ready and are then parked.
     */
    @Override
    public void handleIntent(Intent intent) {
        SelfieLauncher.launch(intent);

        if (updateChecker == null) {
            updateChecker = new UpdateController();
        }
        updateChecker.setCallback(this);
        updateChecker.checkUpdate(false);

        if (coreUserController == null) {
            coreUserController = new CoreUserController();
            coreUserController.setCallback(this);
        }
        coreUserController.requestCoreUserInfo();
    }

    @Override
    public void onImageReady(Bitmap bitmap) {
        if (!isViewAttached()) {
            return;
        }
        getView().updateAlbumThumb(bitmap);
    }

    /**
     * A null item is ignored; the image size is read on a background task and kept in picSize for
     * getPartColors.
     */
    @Override
    public void showAlbumItem(final AlbumMediaItem item, final ImageView imageView) {
        if (item == null) {
            return;
        }

        TaskDispatcher.getInstance().submit(new SyncTask("TakeModeHelper - handleOriginalFrameCaptured") {
            @Override
            public Object doInBackground() {
                picSize = com.renvozo.library.util.b.BitmapUtils.getImageSize(item.getImagePath());
                return picSize;
            }
        }, new TaskCallback() {
            @Override
            public void onSuccess(Object data) {
                int[] pictureSize = (int[]) data;
                // A result with fewer than two entries stops the flow without any message.
                if (pictureSize == null || pictureSize.length < 2) {
                    return;
                }

                // Images below 90000 pixels are rejected with a toast: 200 by 400 gives 80000 and
                // is refused, while 300 by 300 gives exactly 90000 and passes.
                int pixelCount = pictureSize[0] * pictureSize[1];
                if (pixelCount < 90000) {
                    ToastUtil.showCenterToast(getView(),
                            R.string.album_edit_photo_pixel_low);
                    return;
                }

                // Old sticky events are dropped before the edit page opens, so the PageResult
                // posted below is the only one present.
                EventBus.getDefault().removeAllStickyEvents();

                getView().startAlbumEdit(item, imageView);

                AlbumDataImpl albumData = new AlbumDataImpl();
                albumData.setPhotoPath(item.getImagePath());

                ProcessorManager.getInstance().startProcessor(albumData);

                // The sticky PageResult is posted from a pool thread after the processor starts;
                // being sticky, it still reaches a subscriber that registers later.
                ExecutorManager.getBestPool().getExecutor().execute(new NamedRunnable("TakeModeHelper - handleOriginalFrameCaptured") {
                    @Override
                    public void doWork() {
                        ImageCacheController processor = ProcessorManager.getInstance().getProcessor();
                        boolean hasImageData = processor != null && processor.hasImageData();
                        EventBus.getDefault().postSticky(new PageResult(1, hasImageData));
                    }
                });
            }

            @Override
            public void onError() {

            }
        });
    }

    /**
     * Builds the state service with the saved aspect ratio; its overrides below keep the readiness
     * flags and view in step with the preview lifecycle.
     */
    private CameraStateService createCameraStateService() {
        CameraStateService cameraStateService = new CameraStateService(CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getAspectRatioDesc())) {
            @Override
            public void onAspectRatioChanged(MTCamera.AspectRatio ratio) {
                super.onAspectRatioChanged(ratio);

                if (!isViewAttached()) {
                    return;
                }

                getView().onAspectRatioApplied(true);

                // Every application tells the view a ratio was applied, but only the first also
                // forwards the ratio itself.
                if (!firstRatioPending) {
                    return;
                }
                firstRatioPending = false;
                getView().onAspectRatioChanged(CameraDelegater.AspectRatioEnum.getAspectRatio(ratio));
            }

            @Override
            public void onBeforeStartPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
                super.onBeforeStartPreview(camera, cameraInfo);

                // Both flags drop before the preview starts; they come back only through the
                // camera-ready callback, and captureAllowed only after its 250 ms delay.
                captureAllowed = false;
                cameraReady = false;
            }

            @Override
            public void onAfterStartPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
                super.onAfterStartPreview(camera, cameraInfo);

                if (!faceDetectEnabled) {
                    return;
                }

                BaseModeHelper helper = getModeHelper();
                if (helper == null) {
                    return;
                }

                helper.onActivityChanged(camera.isFrontCameraOpened());

                if (getProcessor() != null) {
                    if (getProcessor().getDelegater() != null) {
                        getProcessor().getDelegater().setDisplayRotation(0);
                    }
                    // An unchecked support state counts as no support: flash is true only when the
                    // checker has run, reports support and the back camera is open.
                    boolean flash = (CameraSupportChecker.isUnchecked() ? false : CameraSupportChecker.isSupported())
                            && !camera.isFrontCameraOpened();

                    setPreviewFlash(flash);
                    if (flash) {
                        // The alpha defaults to 0 and comes from the TakeModeHelper's skeleton
                        // bean when one exists.
                        int alpha = 0;
                        if (helper instanceof TakeModeHelper) {
                            SkeletonBean bean = ((TakeModeHelper) helper).getSkeletonBean();
                            if (bean != null) {
                                alpha = bean.getAlpha();
                            }
                        }

                        if (getProcessor().getMediaService() != null) {
                            getProcessor().getMediaService().onCaptureState(false, alpha, SelfieUtil.getSkeletonConfig());
                        }
                    }
                }

                if (isViewAttached()) {
                    getView().refreshCameraState();
                }
            }

            @Override
            public void onAfterSwitchCamera(MTCamera camera, MTCamera.CameraInfo cameraInfo) {
                if (!isViewAttached()) {
                    return;
                }

                if (getProcessor() == null) {
                    return;
                }

                // After a switch, the face detector frame is updated for the facing now open
                // before the view refreshes its state and beauty controls.
                FaceDetectorHelper dataSource = getProcessor().getDataSource();
                if (dataSource != null) {
                    dataSource.updateFdFrame(camera.isFrontCameraOpened());
                }

                getView().refreshCameraState();
                getView().onBeautyStateChanged(camera.isFrontCameraOpened());

            }

            @Override
            public void onBeforeStopPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
                super.onBeforeStopPreview(camera, cameraInfo);
            }

            @Override
            public void onAfterStopPreview(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo cameraInfo) {
                super.onAfterStopPreview(camera, cameraInfo);
            }
        };
        cameraStateService.setFlashMode(CameraDelegater.FlashModeEnum.OFF);
        cameraStateService.setPreviewFrozen(false);
        cameraStateService.setTouchLocked(ScreenUtils.isTouchLocked());

        // 只接受 0、3、6 三种取值
        int zoomLevel = ScreenUtils.getDelayTime();
        int level = 0;
        if (zoomLevel == 3) {
            level = 3;
        } else if (zoomLevel == 6) {
            level = 6;
        }
        cameraStateService.setZoomLevel(level);
        return cameraStateService;
    }

    /**
     * Builds the AR service for the controller; both ready listeners call into the current mode
     * helper once modeHelperManager exists, and the effect-trigger listener does nothing.
     */
    private ArComponentService createArCallbacks() {
        ArComponentService service = new ArComponentService(false, false);

        service.setArDataListener(new AugmentedRealityComponent.ArReadyMainListener() {
            @Override
            public void onArReady(@Nullable Object arMaterial, boolean isCanceledOnArReady) {
                if (modeHelperManager == null) {
                    return;
                }
                modeHelperManager.getCurrentHelper().onResumeUi();
            }
        });
        service.setArStateListener(new AugmentedRealityComponent.ArReadyWorkerListener() {
            @Override
            public void onArReady(@Nullable Object arMaterial, boolean isCanceledOnArReady) {
                if (modeHelperManager == null) {
                    return;
                }
                modeHelperManager.getCurrentHelper().onWorkerStart();
            }
        });
        service.setArResultListener(new AugmentedRealityComponent.EffectTriggerListener() {
            @Override
            public void onEffectTrigger(@Nullable Object o) {
            }
        });
        return service;
    }

    /**
     * Shows the core-user dialog once the camera is ready and nothing else covers the page.
     */
    @Override
    public void onContentLoaded(final CoreUserContentBean contentBean) {
        if (contentBean == null) {
            return;
        }

        // Parked before the view checks; a result arriving while a popup or panel is open after
        // the camera is ready is dropped instead.
        if (!cameraReady) {
            pendingUserContent = contentBean;
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        if (!getView().isPageVisible()
                || getView().isPopupShowing()
                || getView().isGuideShowing()
                || getView().isPanelShowing()) {
            return;
        }

        Runnable okRun = new Runnable() {
            @Override
            public void run() {
                CoreUserController.setOperatingState(CoreUserController.UserOperatingStateEnum.JOINED);
                getView().joinQqGroup(contentBean);
                PushStatistics.reportCoreUserPopupYes(contentBean.getPushId());
            }
        };

        // Cancelling moves NONE to CANCEL_ONCE and CANCEL_ONCE to CANCEL_TWICE; any other stored
        // state is left unchanged.
        Runnable cancelRun = new Runnable() {
            @Override
            public void run() {
                String operatingState = CoreUserController.getOperatingState();
                CoreUserController.UserOperatingStateEnum state;
                if (operatingState.equals(CoreUserController.UserOperatingStateEnum.NONE.getDescription())) {
                    state = CoreUserController.UserOperatingStateEnum.CANCEL_ONCE;
                } else if (operatingState.equals(CoreUserController.UserOperatingStateEnum.CANCEL_ONCE.getDescription())) {
                    state = CoreUserController.UserOperatingStateEnum.CANCEL_TWICE;
                } else {
                    return;
                }
                CoreUserController.setOperatingState(state);
            }
        };

        getView().showCoreUserDialog(contentBean, okRun, cancelRun);
        PushStatistics.reportCoreUserPopupShow(contentBean.getPushId());
    }

    /**
     * Shows the upgrade dialog only for a valid version with content and url, while the page is
     * visible and uncovered.
     */
    @Override
    public void onUpdateResult(final UpdateData data) {
        if (data == null) {
            return;
        }

        if (!isViewAttached()) {
            return;
        }

        if (!VersionUtil.isValidVersion(data.version)) {
            return;
        }

        if (!getView().isPageVisible()
                || getView().isPopupShowing()
                || getView().isGuideShowing()
                || getView().isPanelShowing()
                || getView().isTipShowing()) {
            return;
        }

        if (TextUtils.isEmpty(data.getContent()) || TextUtils.isEmpty(data.url)) {
            return;
        }

        final boolean isNewOne = UpdateController.isNewVersion(data.version);
        // Shown when the version is new, or when the update is forced and the earlier dismissal
        // has expired; cancelling saves a new dismissal timestamp.
        if (isNewOne || (data.isForceUpdate() && UpdateController.isDismissExpired())) {
            Runnable okRun = new Runnable() {
                @Override
                public void run() {
                    UpdateDialogUtil.showUpdateDialog(getView(), data);
                    PushStatistics.reportPopupYes("", String.valueOf(data.id));
                }
            };

            Runnable cancelRun = new Runnable() {
                @Override
                public void run() {
                    UpdateController.saveDismissTimestamp();
                }
            };

            // Unlike onContentLoaded, parking happens after the visibility and content checks, so
            // only a result that passed them is replayed on camera ready.
            if (!cameraReady) {
                pendingUpdate = data;
                return;
            }

            getView().showUpgradeDialog(data.getContent(), okRun, cancelRun);
            UpdateController.saveVersionName(data.version);
            PushStatistics.reportPopupShow("", String.valueOf(data.id));
        }
    }

    /**
     * Stops an ongoing recording: the view is told first with onlyVideo as its stat flag, then the
     * recorder is completed, the disc refreshed and the processor's recording stopped.
     */
    @Override
    public void setFlag(boolean onlyVideo) {
        if (!isViewAttached()) {
            return;
        }

        CameraController controller = getProcessor();
        if (!controller.isProcessorEnabled()) {
            return;
        }

        getView().onVideoRecordStop(videoMode, onlyVideo);
        videoRecorder.complete();
        if (discListener != null) {
            discListener.onDiscChanged(videoRecorder.getVideoDisc(), true);
        }
        controller.getProcessor().stopRecord();

        // Set so that the onRecordComplete that follows stopRecord finishes the clip instead of
        // ignoring it.
        videoStarted = true;
    }

    @Override
    public void onModeFinished(boolean onError, BaseModeHelper.ModeEnum mode) {
        if (!isViewAttached()) {
            return;
        }
        getView().onModeSwitched(onError, mode);
    }

    @Override
    public int[] getPartColors(String path) {
        return picSize;
    }

    /**
     * Output width and height stay at their defaults when the listener holder has no camera
     * settings; the time-suit flag is set only for a TakeModeHelper.
     */
    public VideoRecordBean createVideoRecordBean(String cachePath) {
        VideoRecordBean recordBean = new VideoRecordBean();
        recordBean.mVideoPath = cachePath;

        Size outputSize = getProcessor().getListenerHolder().getCameraSettings();
        if (outputSize != null) {
            recordBean.mOutputWidth = outputSize.width;
            recordBean.mOutputHeight = outputSize.height;
        }
        recordBean.mCurrentOrientation = orientation;
        BaseModeHelper helper = getModeHelper();
        if (helper instanceof TakeModeHelper) {
            recordBean.mIsAtmosphereWithTime = ((TakeModeHelper) helper).hasTimeSuit();
        }

        return recordBean;
    }

    /**
     * Gates run in order: attached view, ready controller, captureAllowed, nothing capturing, and
     * room in the polaroid queue.
     */
    @Override
    public void capture(int what) {
        if (!isViewAttached()) {
            return;
        }

        if (getProcessor() == null) {
            return;
        }

        if (!getProcessor().isCameraReady()) {
            return;
        }

        if (!captureAllowed) {
            return;
        }

        if (isCapturing()) {
            return;
        }

        if (ScreenUtils.isPolaroidMode() && SelfieProcessor.getInstance().isQueueFull()) {
            ToastUtil.showCenterToast(getView(),
                    com.renvozo.library.util.a.ResUtils.getString(R.string.selfie_polaroid_queue_full));
            return;
        }

        CameraStateService stateService = getProcessor().getStateService();
        if (stateService == null) {
            return;
        }

        // BUSY is set before anything else so isCapturing turns true and repeated taps are
        // refused; onBitmap and startPreview set it back to FREE.
        stateService.setCameraState(CameraStateService.CameraStateEnum.BUSY);

        applyCaptureSettings(stateService, what);

        // 有延时则先倒计时，否则直接拍照
        int zoomLevel = stateService.getZoomLevel();
        // A positive level shows the click guard and starts the view's countdown with that value,
        // for example startDelayCapture(3); 0 takes the picture immediately.
        if (zoomLevel > 0) {
            showProgress(true);
            getView().startDelayCapture(zoomLevel);
        } else {
            takePhotoInternal();
        }
    }

    /**
     * Starts the actual shot; the time stamp set here is what the frame callbacks measure their
     * logs against.
     */
    private void takePhotoInternal() {
        if (!isViewAttached()) {
            return;
        }

        lastShotTime = System.currentTimeMillis();
        getProcessor().getListenerHolder().setCaptureFlags(true, true, false, true);

        // Outside polaroid mode the flash mode is applied right before the view takes the picture;
        // in polaroid mode the view runs its capture start and animation instead.
        if (!ScreenUtils.isPolaroidMode()) {
            prepareFlash();
            getView().onTakePicture();
        } else {
            getView().onPolaroidCaptureStart();
            getView().showPolaroidAnimation();
        }

        BaseModeHelper helper = getModeHelper();
        if (helper instanceof TakeModeHelper) {
            SelfieStatsReporter.reportTakePhotoRecord("takephoto_effect_value", (TakeModeHelper) helper);
        }
    }

    /**
     * Also gates onAfterStartPreview through faceDetectEnabled, so a false value affects the next
     * preview start as well as the service manager.
     */
    @Override
    public void setPanelVisible(boolean visible) {
        faceDetectEnabled = visible;

        if (getProcessor() != null && getProcessor().getServiceManager() != null) {
            getProcessor().getServiceManager().setPreviewEnabled(faceDetectEnabled);
        }
    }

    /**
     * OFF is never sent to the delegater here; any other mode from the state service is applied
     * before the picture is taken.
     */
    private void prepareFlash() {
        CameraStateService service = getProcessor().getStateService();
        CameraDelegater.FlashModeEnum flashMode = service.getFlashMode();
        if (flashMode != CameraDelegater.FlashModeEnum.OFF) {
            getProcessor().getDelegater().setFlashMode(flashMode);
        }
    }

    private void resetCameraState() {
        if (getProcessor() != null && getProcessor().getStateService() != null) {
            getProcessor().getStateService().setCameraState(CameraStateService.CameraStateEnum.FREE);
        }
        showProgress(false);
    }

    /**
     * Cycles between two modes: OFF and TORCH when the delegater reports no flash support, OFF and
     * ON otherwise, with any non-OFF mode going back to OFF.
     */
    @Override
    public boolean toggleFlash() {
        if (getProcessor() == null) {
            return false;
        }

        if (!getProcessor().isPermissionGranted()) {
            return false;
        }

        CameraStateService stateService = getProcessor().getStateService();
        CameraDelegater.FlashModeEnum currentFlash = stateService.getFlashMode();
        CameraDelegater.FlashModeEnum nextFlash;
        if (!getProcessor().getDelegater().isFlashSupported()) {
            if (currentFlash == CameraDelegater.FlashModeEnum.OFF) {
                nextFlash = CameraDelegater.FlashModeEnum.TORCH;
            } else {
                nextFlash = CameraDelegater.FlashModeEnum.OFF;
            }
        } else {
            if (currentFlash == CameraDelegater.FlashModeEnum.OFF) {
                nextFlash = CameraDelegater.FlashModeEnum.ON;
            } else {
                nextFlash = CameraDelegater.FlashModeEnum.OFF;
            }
        }

        boolean changed = getProcessor().getDelegater().setFlashMode(nextFlash);
        Log.i("SelfieCameraPresenter", "executeCameraChangeFlashMode: " + changed);
        // The state service changes only when the delegater accepts the new mode, so the two stay
        // in step and the caller learns whether it worked.
        if (changed) {
            getProcessor().getStateService().setFlashMode(nextFlash);
        }

        return changed;
    }

    /**
     * Moves the selfie suit selection one step forward when visible is true and back when false,
     * wrapping around and skipping one original suit.
     */
    @Override
    public void setBottomVisible(boolean visible) {
        List<OxygenSuitBean> dataSource = OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
        OxygenSuitBean selectBean = OxygenSuitModelProxy.getInstance().getSelectBean(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
        if (dataSource == null
                || selectBean == null) {
            return;
        }

        int currentIndex = Integer.MIN_VALUE;
        for (int i = 0; i < dataSource.size(); i++) {
            if (dataSource.get(i).getId().equals(selectBean.getId())) {
                currentIndex = i;
                break;
            }
        }

        // A selection whose id is not in the list leaves everything unchanged.
        if (currentIndex == Integer.MIN_VALUE) {
            return;
        }

        // 切换时跳过原图套装
        if (visible) {
            // With four suits and index 3, forward gives 0, and 1 if suit 0 is original; backward
            // from 0 gives 3, and 2 if suit 3 is original. With one suit the index stays 0.
            currentIndex++;
            currentIndex = currentIndex % dataSource.size();
            if (dataSource.get(currentIndex).isOriginal()) {
                currentIndex = (currentIndex + 1) % dataSource.size();
            }
        } else {
            currentIndex = (currentIndex - 1 + dataSource.size()) % dataSource.size();
            if (dataSource.get(currentIndex).isOriginal()) {
                currentIndex--;
                currentIndex = (currentIndex + dataSource.size()) % dataSource.size();
            }
        }

        OxygenSuitBean changed = dataSource.get(currentIndex);
        // The new selection is stored in the proxy even when the current helper is not a
        // TakeModeHelper; only the apply, persist, event and stats steps need one.
        OxygenSuitModelProxy.getInstance().setSelectBean(changed, OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);

        BaseModeHelper currentHelper = getHelper().getCurrentHelper();
        if (!(currentHelper instanceof TakeModeHelper)) {
            return;
        }

        ((TakeModeHelper) currentHelper).applyOxygenSuit(changed);
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(changed, AtmosphereModelProxy.TypeEnum.TYPE_SELFIE);
        MakeupModel.getInstance().onUserChangeOxygenSuit(changed);
        applyOxygenSuit(changed);

        OxygenSuitSpManager.saveSelectedSuit(changed, true);

        EventBus.getDefault().post(new MoreFlag(changed.isOriginal()));
        SelfieStatistics.reportSuitSelectBySlide(changed);

        // The title animation direction follows the slide direction given by visible.
        boolean forward = visible;
        TitleAnimator.playTitleAnimation(changed.getItemName(), com.renvozo.library.util.a.ResUtils.getString(R.string.selfie_tip_suit), forward);
    }

    @Override
    public void applyOxygenSuit(OxygenSuitBean bean) {
        if (!isViewAttached()) {
            return;
        }
        getView().applyOxygenSuit(bean);
    }

    public void showProgress(boolean show) {
        if (!isViewAttached()) {
            return;
        }

        getView().setUserClickDefendVisible(show);
    }

    /**
     * Does nothing when the delegater reports flash support; otherwise mode 0 turns the preview
     * flag off and any other mode turns it on.
     */
    @Override
    public void setMode(int mode) {
        CameraController delegate = getProcessor();
        if (delegate != null && delegate.getDelegater() != null && delegate.getDelegater().isFlashSupported()) {
            return;
        }

        if (mode == 0) {
            setPreviewFlash(false);
        } else {
            setPreviewFlash(true);
        }
    }

    @Override
    public ModeHelperManager getHelper() {
        return modeHelperManager;
    }

    /**
     * True while the disc is recording, the camera state is BUSY, a processing flag is set or a
     * completed recording is still being finished; capture and setVideoMode refuse to start then.
     */
    @Override
    public boolean isCapturing() {
        if (videoRecorder != null
                && videoRecorder.getVideoDisc() != null
                && videoRecorder.getVideoDisc().getActionState() == VideoDisc.VideoDicActionStateEnum.RECORDING) {
            return true;
        }

        if (getProcessor() != null
                && getProcessor().getStateService() != null
                && getProcessor().getStateService().getCameraState() == CameraStateService.CameraStateEnum.BUSY) {
            return true;
        }

        if (processing) {
            return true;
        }

        if (videoStarted) {
            return true;
        }

        return false;
    }

    /**
     * Resets the video disc and frees the camera state; resetRecordState relies on it after
     * clearing its flags.
     */
    @Override
    public void startPreview() {
        if (videoRecorder != null && videoRecorder.getVideoDisc() != null) {
            videoRecorder.getVideoDisc().reset();
        }

        if (getProcessor() != null && getProcessor().getStateService() != null) {
            getProcessor().getStateService().setCameraState(CameraStateService.CameraStateEnum.FREE);
        }
    }

    @Override
    public void setRetake(boolean retake) {
    }

    @Override
    public void stopPreview() {
        takePhotoInternal();
    }

    @Override
    public void switchCamera() {
        resetCameraState();
    }

    /**
     * False without a processor, delegater or state service, or when the delegater reports no
     * flash support; otherwise true only if the camera info lists at least one flash mode.
     */
    @Override
    public boolean isFrontCamera() {
        if (getProcessor() != null && getProcessor().getDelegater() != null) {
            boolean support = getProcessor().getDelegater().isFlashSupported();
            if (!support) {
                return false;
            }

            CameraStateService service = getProcessor().getStateService();
            if (service == null) {
                return false;
            }
            List<MTCamera.FlashMode> list = service.getCameraInfo().getSupportedFlashModes();
            return list != null && list.size() != 0;
        }

        return false;
    }

    @Override
    public void onResume() {
        getView().resumeConfirmFragment();
    }

    @Override
    public void onPause() {
        getView().pauseConfirmFragment();
    }

    @Override
    public boolean isRecording() {
        SelfieCameraContract.SelfieCameraView view = getView();
        return view != null && view.isPopupShowing();
    }

    /**
     * Undoes the callback registration made in handleIntent for both controllers.
     */
    @Override
    public void takePicture() {
        if (updateChecker != null) {
            updateChecker.setCallback(null);
        }
        if (coreUserController != null) {
            coreUserController.setCallback(null);
        }
    }

    @Override
    public void startRecording() {
        getView().onVideoRecordStart(videoMode);
    }

    /**
     * Reverts the selfie suit to the first original one in the list, using the same apply chain as
     * setBottomVisible but without stats or title animation; no original suit means nothing
     * changes.
     */
    @Override
    public void stopRecording() {
        List<OxygenSuitBean> dataSource = OxygenSuitModelProxy.getInstance().getDataSource(OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
        if (dataSource == null) {
            return;
        }
        OxygenSuitBean defaultSuit = null;
        for (int i = 0; i < dataSource.size(); i++) {
            if (dataSource.get(i).isOriginal()) {
                defaultSuit = dataSource.get(i);
                break;
            }
        }
        if (defaultSuit == null) {
            return;
        }
        OxygenSuitModelProxy.getInstance().setSelectBean(defaultSuit, OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE);
        BaseModeHelper currentHelper = getHelper().getCurrentHelper();
        if (!(currentHelper instanceof TakeModeHelper)) {
            return;
        }
        ((TakeModeHelper) currentHelper).applyOxygenSuit(defaultSuit);
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(defaultSuit, AtmosphereModelProxy.TypeEnum.TYPE_SELFIE);
        MakeupModel.getInstance().onUserChangeOxygenSuit(defaultSuit);
        applyOxygenSuit(defaultSuit);
        OxygenSuitSpManager.saveSelectedSuit(defaultSuit, true);
        EventBus.getDefault().post(new MoreFlag(defaultSuit.isOriginal()));
    }

    /**
     * False while no recorder has been built by the private setVideoMode.
     */
    public boolean isVideoPrepared() {
        if (videoRecorder == null) {
            return false;
        }
        return videoRecorder.isPrepared();
    }

    public boolean isVideoSupported() {
        return true;
    }

    /**
     * The flags are cleared before startPreview frees the camera state, so isCapturing turns false
     * once this returns.
     */
    public void resetRecordState() {
        videoStarted = false;
        processing = false;
        startPreview();
    }

    /**
     * Used by the touch callback to disable focus while the view reports a recording in progress.
     */
    public boolean isRecordingPage() {
        if (!isViewAttached()) {
            return false;
        }

        if (getView().isVideoRecording()) {
            return true;
        }

        return false;
    }
}
