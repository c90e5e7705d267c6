/*
 * Records video with a hardware encoder taken from the preview view, and feeds it PCM audio from
 * the audio processor component. onCreate links the components and sets an encoder listener whose
 * callbacks move recordState from IDLE to STARTING to RECORDING and back to IDLE; the finish and
 * error handlers tell both record listeners on the main thread. startRecord sets audio,
 * orientation, crop, size, bitrate, output path, watermark, regions and overlays, then starts
 * audio capture and the encoder. stopRecord stops at once after the first frame; before it,
 * stopRecord sets pendingStop and schedules a 300 ms check that forces the stop.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.OrientationEventListener;

import com.renvozo.media.TimeMapper;
import com.renvozo.flycamera.Encoder;
import com.renvozo.flycamera.Size;
import com.renvozo.library.camera.CameraContext;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.previewmanager.PreviewView;
import com.renvozo.library.camera.component.videorecorder.overlay.CropOverlay;
import com.renvozo.library.camera.component.videorecorder.overlay.WatermarkOverlay;
import com.renvozo.library.camera.util.CameraLog;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 硬编码录像实现。
 */
@TargetApi(18)
public class HardwareVideoRecorder extends MTVideoRecorder
        implements MTAudioProcessor.AudioDataListener {

    private static final String TAG = "MTVideoRecorderHardware";

    /** 录制状态取值 */
    private static final int RECORD_STATE_IDLE = 0;
    private static final int RECORD_STATE_STARTING = 1;
    private static final int RECORD_STATE_RECORDING = 2;
    /**
     * STOPPING is set only in forceStopRecording, and isRecording still reports true then; only
     * the finish or error handlers reached from the encoder's onStop bring the state back to IDLE.
     */
    private static final int RECORD_STATE_STOPPING = 3;

    /** 录制状态 */
    private final AtomicInteger recordState = new AtomicInteger(0);

    /** 原来的聚焦模式 */
    private MTCamera.FocusMode savedFocusMode;

    /** 编码器。 */
    private Encoder encoder;

    /** 录制回调 */
    private RecordListener recordListener;
    /**
     * Unlike recordListener, this listener also receives the total time on each progress update.
     */
    private AuxRecordListener auxRecordListener;

    /** 预览回调管理 */
    private MTCameraPreviewManager previewManager;

    /**
     * Supplies the encoder and receives the record orientation, flip, watermark and playback speed
     * for each recording.
     */
    private PreviewView previewView;

    /** 音频处理器。 */
    private MTAudioProcessor audioProcessor;

    /** 保存视频的路径。 */
    private String videoFile;

    /** 当前录制时长，单位：毫秒。 */
    private long currentTime;

    /** 总录制时长，单位：毫秒。 */
    private long totalTime;

    /** 是否要自动开始预览。 */
    private boolean autoStartPreview;

    /** 是否收到了第一帧数据。 */
    private boolean firstFrameAvailable;

    /** 标识是否要停止录像。 */
    private boolean pendingStop;

    /** 标识在结束录像后是否要释放录像资源。 */
    private boolean pendingRelease;

    /**
     * Posted 300 ms after a deferred stop. If the state is still not IDLE by then, it logs the
     * flags and forces the stop, so a recording whose first frame never arrives still ends. The
     * encoder's onStop removes it once a stop really happens.
     */
    private Runnable stopCheckTask = new Runnable() {
        @Override
        public void run() {
            if (isRecording()) {
                CameraLog.error(TAG, "stop record error: FirstFrameAvailable:" + firstFrameAvailable + " State:" + recordState.get() + " PendingStop:" + pendingStop);
                forceStopRecording();
            }
        }
    };

    /**
     * Stops without checking for a first frame. A RuntimeException from the encoder is printed and
     * swallowed so the pending release below still runs. The state reaches IDLE only later,
     * through the encoder's onStop callback.
     */
    private void forceStopRecording() {
        recordState.set(RECORD_STATE_STOPPING);
        if (encoder != null) {
            try {
                encoder.stopRecord();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }

        // onDestroy sets pendingRelease while recording, so the encoder is then released by a stop
        // that comes after destruction.
        if (pendingRelease) {
            if (encoder != null) {
                encoder.release();
            }
            pendingRelease = false;
        }
    }

    /**
     * Stereo input gives 2 channels; every other channel config is treated as mono.
     */
    private int getChannelCount(MTAudioProcessor audioProcessor) {
        MTAudioProcessor.ChannelConfig channelConfig = audioProcessor.getChannelConfig();
        switch (channelConfig) {
            case CHANNEL_IN_STEREO:
                return 2;
            default:
                return 1;
        }
    }

    private int getSampleRate(MTAudioProcessor audioProcessor) {
        return audioProcessor.getSampleRate();
    }

    private int getAudioFormat(MTAudioProcessor audioProcessor) {
        // 目前仅支持16位编码
        switch (audioProcessor.getAudioFormat()) {
            default:
                return AudioFormat.ENCODING_PCM_16BIT;
        }
    }

    /**
     * Runs only when audio is recorded unmuted with permission. It passes playback speed and pitch
     * to the audio processor. With a speed curve it also passes the record speed and the four
     * control-point values, and hooks encoding start so the processor is notified when the encoder
     * begins. Without a curve the encoder's simple listener is left as it was.
     */
    private void applyRecordConfig(RecordConfig recordConfig) {
        audioProcessor.setPlaybackSpeed(recordConfig.getPlaybackSpeed(), recordConfig.getAudioPitch());

        if (recordConfig.getSpeedCurve() != null) {
            audioProcessor.setSpeedCurve(recordConfig.getRecordSpeed(),
                    recordConfig.getSpeedCurve().getX1(),
                    recordConfig.getSpeedCurve().getY1(),
                    recordConfig.getSpeedCurve().getX2(),
                    recordConfig.getSpeedCurve().getY2());

            encoder.setSimpleListener(new Encoder.SimpleListener() {

                @Override
                public void onEncodeStarted() {
                    audioProcessor.notifyEncodeStarted();
                }

                @Override
                public void onEncodeStopped() {
                }
            });
        }

        if (recordConfig.getRecordMapping() != null)
            audioProcessor.setRecordMapping(recordConfig.getRecordMapping());
    }

    private void applyOverlays(RecordConfig recordConfig) {
        previewView.setPlaybackSpeed(recordConfig.getPlaybackSpeed());

        // Clearing the mapper first keeps a mapper from an earlier recording from carrying over
        // when this config has neither a curve nor a mapping.
        previewManager.setTimeMapper((TimeMapper) null);

        if (recordConfig.getSpeedCurve() != null) {
            CropOverlay cropOverlay = new CropOverlay(recordConfig.getRecordSpeed());
            CameraLog.debug(TAG, "x1:" + recordConfig.getSpeedCurve().getX1() + " y1:" + recordConfig.getSpeedCurve().getY1() + " x2:" + recordConfig.getSpeedCurve().getX2() + " y2:" + recordConfig.getSpeedCurve().getY2());
            cropOverlay.setControlPoints(recordConfig.getSpeedCurve().getX1(),
                    recordConfig.getSpeedCurve().getY1(),
                    recordConfig.getSpeedCurve().getX2(),
                    recordConfig.getSpeedCurve().getY2());
            previewManager.setTimeMapper(cropOverlay);
        }

        // This is set after the crop overlay, so when both a curve and a mapping exist the
        // watermark overlay replaces the crop overlay as the time mapper.
        if (recordConfig.getRecordMapping() != null) {
            WatermarkOverlay watermarkOverlay = new WatermarkOverlay(recordConfig.getRecordMapping());
            previewManager.setTimeMapper(watermarkOverlay);
        }
    }

    /**
     * Returns {x, y, width, height} on the preview, or all zeros when camera info or preview size
     * is missing. The layout's normalized display rect is scaled by the preview size. Example:
     * preview 1280x720, rect left 0, top 0.1, right 1, bottom 0.9 gives left 0, top 128, right
     * 720, bottom 1152. At orientation 90 that yields {0, 128, 720, 1024}; at 0 it yields {128, 0,
     * 1024, 720}.
     */
    private int[] computeCropRect(int orientation) {
        int[] r = new int[4];

        MTCamera.CameraInfo info = getCameraInfo();
        if (info != null) {
            MTCamera.ImageSize previewSize = previewManager.getPreviewSize();
            if (previewSize != null) {
                MTCameraLayout cameraLayout = getCameraLayout();
                // The assert runs only when assertions are enabled; otherwise a null layout fails
                // with a NullPointerException on the next line.
                assert cameraLayout != null : "Camera layout must not be null.";

                RectF rectF = cameraLayout.getDisplayRectOnSurface();
                // 注意，预览显示是宽高对换的
                int cameraPlatform = info.getCameraPlatform();
                MTCamera.ImageSize ps = cameraPlatform == 2 ?
                        new MTCamera.ImageSize(previewSize.height, previewSize.width) : previewSize;

                int left = (int) (ps.height * rectF.left);
                int top = (int) (ps.width * rectF.top);
                int right = (int) (ps.height * rectF.right);
                int bottom = (int) (ps.width * rectF.bottom);

                // 下面的矫正运算，正好是个耦合关系
                if (cameraPlatform == 2) {
                    // Traced with the platform-2 shift: 0 becomes 90 and 180 becomes 270, so both
                    // take the first branch. 90 becomes 180 and 270 becomes 360, so both take the
                    // else branch.
                    orientation += 90;
                }

                if (orientation == 90 || orientation == 270) {
                    r[0] = left;
                    r[1] = top;
                    r[2] = right - left;
                    r[3] = bottom - top;
                } else {
                    r[0] = top;
                    r[1] = left;
                    r[2] = bottom - top;
                    r[3] = right - left;
                }
            }
        }

        return r;
    }

    /**
     * Copies only the listeners and the preview flag from the builder; the rest of the setup waits
     * for onCreate, when the other components can be looked up.
     */
    HardwareVideoRecorder(Builder builder) {
        this.recordListener = builder.recordListener;
        this.auxRecordListener = builder.auxRecordListener;
        this.autoStartPreview = builder.autoStartPreview;
    }

    @Override
    protected void onPause(@NonNull CameraContext context) {
        super.onPause(context);

        // Pausing stops audio capture only; the encoder is not stopped here.
        if (audioProcessor != null)
            audioProcessor.stopAudioRecord();
    }

    @Override
    protected void onCreate(@NonNull CameraContext context, @Nullable Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);

        // Returning early leaves encoder and previewView null. startRecord, stopRecord and
        // onDestroy then do nothing with the encoder, because each one checks for null first.
        if (Build.VERSION.SDK_INT < 18) {
            CameraLog.warn(TAG, "MTVideoRecorderHardware is not supported below 4.3.");
            return;
        }

        previewManager = getComponent(MTCameraPreviewManager.class);
        if (previewManager == null)
            throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
        previewView = previewManager.getPreviewView();

        encoder = previewView.getEncoder();

        if (previewView == null)
            throw new RuntimeException("CameraPreviewView must not be null.");

        audioProcessor = getComponent(MTAudioProcessor.class);
        if (audioProcessor == null)
            throw new RuntimeException("You must add MTAudioRecorder component to camera.");
        // Registering here sends captured PCM through onAudioDataAvailable straight into the
        // encoder.
        audioProcessor.setAudioDataListener(this);

        int channelCount = getChannelCount(audioProcessor);
        int sampleRate = getSampleRate(audioProcessor);
        int pcmFormat = getAudioFormat(audioProcessor);
        // The encoder's audio settings come from the processor, so the PCM written later matches
        // the channel count, rate and format that the encoder expects.
        encoder.setAudioChannelCount(channelCount);
        encoder.setAudioSampleRate(sampleRate);
        encoder.setAudioFormat(pcmFormat);

        // This is the default limit. startRecord replaces it only when the config gives a value
        // other than -1, and nothing sets it back, so a limit from an earlier recording stays for
        // later ones that pass -1.
        encoder.setMaxRecordTime(500L);
        encoder.setIFrameInterval(1);
        if (autoStartPreview) {
            encoder.setAutoStartPreview(true);
            encoder.startPreview();
        }
        encoder.setRecordMode(1);

        encoder.setListener(new Encoder.Listener() {
            @Override
            public void onStart(int stateCode) {
                // A state code of 0 means the start succeeded; any other value goes down the error
                // path with that code.
                if (stateCode == 0) {
                    onRecordStart2();
                } else {
                    onRecordError2(stateCode);
                }
            }

            @Override
            public void onProgress(long curTime, long totalTime) {
                // 上层处理其实定义毫秒，所以这里转回毫秒
                long c = curTime / 1000;
                long t = totalTime / 1000;
                onRecordProgress(c, t);
            }

            @Override
            public void onFirstFrame() {
                // 要在主线程里实现
                onFirstFrameAvailable();
            }

            @Override
            public void onPrepare(int stateCode) {
                // A prepare with code 0 does nothing here; only failures are passed on.
                if (stateCode != 0) {
                    onRecordError2(stateCode);
                }
            }

            @Override
            public void onStop(int stateCode) {
                // 先停止等待检测的任务。
                removeMainThreadTask(stopCheckTask);

                // 7 表示达到了最大录制时长
                if (stateCode == 0) {
                    onRecordFinish2(videoFile, false);
                } else if (stateCode == 7) {
                    onRecordFinish2(videoFile, true);
                } else {
                    onRecordError2(stateCode);
                }
            }
        });
    }

    @Override
    public synchronized void startRecord(RecordConfig recordConfig) {
        if (encoder != null && previewView != null &&
                recordState.get() == RECORD_STATE_IDLE && getCamera().isPreviewing()) {

            CameraLog.debug(TAG, "startRecord() called with: videoDir = [" + recordConfig.getVideoDir() + "], videoName = [" + recordConfig.getVideoName() + "], orientation = [" + recordConfig.getOrientation() + "]");

            // Muted audio still adds an audio track, with the processor muted. With permission,
            // the full speed settings are applied. Without permission, the recording is video-only
            // if muting is allowed; otherwise error -2 is reported and the state stays IDLE.
            if (recordConfig.isRecordAudio()) {
                if (recordConfig.isAudioMuted()) {
                    encoder.setAudioEnabled(true);
                    audioProcessor.setMute(true);
                } else if (audioProcessor.hasRecordPermission()) {
                    encoder.setAudioEnabled(true);
                    audioProcessor.setMute(false);
                    applyRecordConfig(recordConfig);
                } else {
                    // 没有录音权限：允许静音录制时继续录像，否则只回调错误，不启动录像。
                    if (recordConfig.isMuteOnPermissionDenied()) {
                        CameraLog.warn(TAG, "Record video mutely for audio permission denied.");
                    } else {
                        onRecordError2(-2);
                        return;
                    }
                    encoder.setAudioEnabled(false);
                }
            } else {
                encoder.setAudioEnabled(false);
            }

            // STARTING must be set before encoder.startRecord, because onRecordStart2 only accepts
            // a start while the state is STARTING.
            recordState.set(RECORD_STATE_STARTING);

            currentTime = 0;
            totalTime = 0;

            // recordOrientation 外部传入，为 -1 时表示自己计算
            int recordOrientation = recordConfig.getOrientation();
            // A computed value is the device rotation plus 90, wrapped at 360; for example,
            // rotation 270 gives 0. A rotation outside the four cases leaves the value at -1.
            if (recordOrientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
                int rotation = getDeviceOrientation();
                switch (rotation) {
                    case 0:
                        recordOrientation = 90; break;
                    case 90:
                        recordOrientation = 180; break;
                    case 180:
                        recordOrientation = 270; break;
                    case 270:
                        recordOrientation = 0; break;
                }
            }

            previewView.setRecordOrientation(recordOrientation);
            // The crop is computed after the orientation is settled, because the orientation
            // decides whether the crop width and height are swapped.
            int[] cropRect = computeCropRect(recordOrientation);
            int cropX = cropRect[0];
            int cropY = cropRect[1];
            int cropWidth = cropRect[2];
            int cropHeight = cropRect[3];
            previewView.setFlipEnabled(!recordConfig.isFlipDisabled());

            int videoWidth = recordConfig.getVideoWidth();
            int videoHeight = recordConfig.getVideoHeight();
            if (videoWidth != 0 && videoHeight != 0) {
                // The requested size is put in order: 90 and 270 take the shorter side as width.
                // For example, 1920x1080 becomes 1080x1920 at 90 and 1920x1080 at 0.
                if (recordOrientation == 90 || recordOrientation == 270) {
                    encoder.setVideoSize(
                            Math.min(videoWidth, videoHeight),
                            Math.max(videoWidth, videoHeight));
                } else {
                    encoder.setVideoSize(
                            Math.max(videoWidth, videoHeight),
                            Math.min(videoWidth, videoHeight));
                }
                // A bitrate of 0 means a default of width times height times 6.5; for 1280x720
                // that is 5,990,400.
                if (recordConfig.getVideoBitrate() == 0)
                    encoder.setVideoBitrate((int)(videoWidth * 6.5 * videoHeight));
                else
                    encoder.setVideoBitrate(recordConfig.getVideoBitrate());
            } else {
                // With no configured size, the encoded frame equals the crop, so the video covers
                // just the displayed area.
                encoder.setVideoSize(cropWidth, cropHeight);
                if (recordConfig.getVideoBitrate() == 0)
                    encoder.setVideoBitrate((int)(cropWidth * 6.5 * cropHeight));
                else
                    encoder.setVideoBitrate(recordConfig.getVideoBitrate());
            }

            encoder.setRecordSpeed(recordConfig.getRecordSpeed());

            videoFile = buildVideoPath(recordConfig.getVideoDir(), recordConfig.getVideoName());

            encoder.setOutputPath(videoFile);

            // 加入最大录制时间
            if(recordConfig.getMaxRecordTime() != -1) {
                // -1 means keep the limit the encoder already has.
                encoder.setMaxRecordTime(recordConfig.getMaxRecordTime());
            }

            // 加入水印
            Bitmap watermarkBitmap = recordConfig.getWatermarkBitmap();
            int maskWidth = recordConfig.getWatermarkWidth();
            int maskHeight = recordConfig.getWatermarkHeight();
            int maskOrientation = recordConfig.getWatermarkOrientation();
            // A recycled bitmap counts as no watermark. The watermark is explicitly switched off
            // in that case, so one from a previous recording is not reused.
            if (watermarkBitmap != null && !watermarkBitmap.isRecycled()) {
                Size strength = new Size(maskWidth, maskHeight);
                previewView.setWatermark(watermarkBitmap, maskOrientation, strength);
                previewView.setWatermarkEnabled(true);
            } else {
                previewView.setWatermarkEnabled(false);
            }

            MTCameraPreviewManager.Region[] regions = recordConfig.getRegions();
            // A null array or a non-empty array is passed on; an empty array leaves the previously
            // set regions in place.
            if (regions == null || regions.length > 0)
                previewManager.setRegions(regions);

            previewManager.setRecordEffect(recordConfig.getRecordEffect());
            applyOverlays(recordConfig);

            // The flags are reset before the encoder starts, so that callbacks for this recording
            // never see values left from the previous one.
            firstFrameAvailable = false;
            pendingStop = false;
            pendingRelease = false;

            // Audio capture starts before the encoder.
            audioProcessor.startAudioRecord();
            encoder.startRecord();
        }
    }

    @Override
    public synchronized void stopRecord() {
        if (encoder != null) {
            if (firstFrameAvailable && recordState.get() == RECORD_STATE_RECORDING) {
                CameraLog.debug(TAG, "stopRecord() called: pendingStop = " + pendingStop);
                forceStopRecording();
            } else if (recordState.get() == RECORD_STATE_STARTING
                       || recordState.get() == RECORD_STATE_RECORDING && !pendingStop) {
                // 序列帧、小视频等应用场景，在一帧都还没拍出来时就停止录像的情况时有的。
                // 此时，需要等到第一帧数据到来时，再停止录像。
                CameraLog.warn(TAG, "Wait first frame available to stop record.");
                pendingStop = true;

                // 延迟 300 ms
                runOnMainThreadDelayed(stopCheckTask, 300);
            }
        }
    }

    @Override
    public boolean isRecording() {
        // STARTING and STOPPING also count as recording, which is what stopCheckTask and onDestroy
        // rely on.
        return recordState.get() != RECORD_STATE_IDLE;
    }

    @MainThread
    private void enableContinuousFocus() {
        MTCamera camera = getCamera();
        MTCamera.CameraInfo cameraInfo = getCameraInfo();
        if (camera.isOpened() && cameraInfo != null) {
            savedFocusMode = cameraInfo.getCurrentFocusMode();
            camera.setFocusMode(MTCamera.FocusMode.CONTINUOUS_VIDEO);
        }
    }

    @MainThread
    private void restoreFocusMode() {
        MTCamera camera = getCamera();
        // The saved mode is never cleared, so a restore after a failed switch reapplies an older
        // saved mode.
        if (camera.isOpened() && savedFocusMode != null) {
            camera.setFocusMode(savedFocusMode);
        }
    }

    //<editor-fold desc="AudioDataListener">
    @Override
    public void onAudioRecordReleased() {

    }

    @Override
    public void onAudioDataAvailable(byte[] buffer, int offSet, int readSize) {
        // Each captured buffer goes straight to the encoder on the caller's thread; nothing is
        // written once the encoder is null.
        if (encoder != null) {
            encoder.writeAudioData(buffer, offSet, readSize);
        }
    }

    @Override
    public void onAudioRecordStarted() {

    }

    @Override
    public void onAudioRecordStopped() {
    }
    //</editor-fold>


    //<editor-fold desc="AutoRecordListener">
    protected synchronized void onRecordError2(final int error) {
        // The state is reset to IDLE whatever it was, and audio capture is stopped, before
        // listeners hear anything. The code is turned into an ErrorCode on the main thread after
        // the focus mode is restored.
        CameraLog.error(TAG, "onRecordError() called with: error = [" + error + "]");
        // 重置录像状态
        recordState.set(RECORD_STATE_IDLE);
        firstFrameAvailable = false;

        audioProcessor.stopAudioRecord();

        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                restoreFocusMode();

                ErrorCode errorCode = ErrorCode.UNKNOWN;

                // Codes not listed here map to UNKNOWN; -2 comes only from startRecord's
                // permission check.
                if (error == 2) {
                    errorCode = ErrorCode.STOP_RECORD_WHEN_FIRST_FRAME_NOT_YET_AVAILABLE;
                } else if (error == -2) {
                    errorCode = ErrorCode.AUDIO_PERMISSION_DENIED;
                } else if (error == 6) {
                    errorCode = ErrorCode.STORAGE_FULL;
                } else if (error == 3) {
                    errorCode = ErrorCode.STOP_ERROR_RECORD_NOT_START;
                }

                if (recordListener != null) {
                    recordListener.onRecordError(errorCode);
                }

                if (auxRecordListener != null) {
                    auxRecordListener.onRecordError(errorCode);
                }
            }
        });
    }

    /**
     * Stores the latest times and posts one runnable per listener. recordListener gets only the
     * current time; auxRecordListener also gets the total.
     */
    protected void onRecordProgress(final long current, final long total) {
        currentTime = current;
        totalTime = total;

        if (recordListener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    recordListener.onRecordTimeUpdate(current);
                }
            });
        }

        if (auxRecordListener != null) {
            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    auxRecordListener.onRecordTimeUpdate(current);
                    auxRecordListener.onTotalTimeUpdate(total);
                }
            });
        }
    }

    protected void onRecordFinish2(String videoFile, boolean ixMaxRecordTime) {
        CameraLog.debug(TAG, "onRecordFinish() called with: videoFile = [" + this.videoFile + "], ixMaxRecordTime = [" + ixMaxRecordTime + "]");

        // The state is set to IDLE and audio stopped before posting, so a startRecord called from
        // inside the finish callback finds the recorder idle.
        recordState.set(RECORD_STATE_IDLE);
        firstFrameAvailable = false;

        // 确保外层的 recordListener.onRecordFinish 回调结束时，声音呈停止状态
        audioProcessor.stopAudioRecord();
        audioProcessor.resetRecordParams();

        // Copies the arguments into finals that the posted runnable can capture.
        final String file = videoFile;
        final boolean maxTime = ixMaxRecordTime;
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                restoreFocusMode();
                if (recordListener != null) {
                    recordListener.onRecordFinish(file, maxTime);
                }

                if (auxRecordListener != null) {
                    auxRecordListener.onRecordFinish(file, maxTime);
                }
            }
        });
    }

    /**
     * The flag is set on the main thread while holding the same monitor as stopRecord. If a stop
     * was deferred and the state is RECORDING, stopRecord now takes the immediate path and calls
     * forceStopRecording. If the state is still STARTING, the stop is deferred again, but
     * pendingStop is then cleared, so stopCheckTask becomes the thing that ends it.
     */
    protected void onFirstFrameAvailable() {
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                synchronized (HardwareVideoRecorder.this) {
                    CameraLog.debug(TAG, "On first video frame available.");
                    firstFrameAvailable = true;

                    if (pendingStop) {
                        stopRecord();
                        pendingStop = false;
                    }
                }
            }
        });
    }

    protected synchronized void onRecordStart2() {
        CameraLog.debug(TAG, "onRecordStart() called");

        // A start that arrives when the state is not STARTING, for example after an error has
        // reset it to IDLE, is ignored, and no listener is told.
        if (recordState.get() == RECORD_STATE_STARTING) {
            recordState.set(RECORD_STATE_RECORDING);

            runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // 录制视频时，更改聚焦模式为连续聚焦
                    enableContinuousFocus();

                    if (recordListener != null) {
                        recordListener.onRecordStart();
                    }

                    if (auxRecordListener != null) {
                        auxRecordListener.onRecordStart();
                    }
                }

            });
        }
    }
    //</editor-fold>

    //<editor-fold desc="Lifecycle">
    @Override
    protected void onDestroy(@NonNull CameraContext context) {
        super.onDestroy(context);
        // When idle, the encoder is released at once; otherwise the release waits for the stop.
        if (isRecording()) {
            // While recording, the release happens in forceStopRecording, after the encoder has
            // been stopped.
            pendingRelease = true;
        } else if (encoder != null) {
            encoder.release();
        }
    }
    //</editor-fold>
}
