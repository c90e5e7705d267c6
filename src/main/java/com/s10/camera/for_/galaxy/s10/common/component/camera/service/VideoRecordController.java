package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.selfie.video.VideoConfig;

/**
 * Owns one recorder and one audio processor per instance. Their events go to the callback and are
 * dropped when it is null.
 */
public class VideoRecordController {
    public static final String TAG = "j";
    private MTAudioProcessor audioProcessor;
    /**
     * Audio recording is on unless turned off before startRecord.
     */
    private boolean audioEnabled = true;
    private RecordCallback callback;
    private MTVideoRecorder recorder;
    private VideoConfig videoParams;

    public interface RecordCallback {
        void onAudioFinished();

        void onRecordComplete(String str, boolean z);

        void onRecordError(MTVideoRecorder.ErrorCode errorCode);

        void onRecordProgress(long j);

        void onRecordStart();
    }

    public VideoRecordController(VideoConfig videoConfig, RecordCallback recordCallback) {
        this.videoParams = videoConfig;
        this.callback = recordCallback;
        this.recorder = createRecorder();
        this.audioProcessor = createAudioProcessor();
    }

    private MTVideoRecorder createRecorder() {
        MTVideoRecorder.a_2 builder = new MTVideoRecorder.a_2();
        builder.a(1);
        builder.a(false);
        builder.a(new MTVideoRecorder.b_2() {
            @Override
            public void a(long j) {
                if (VideoRecordController.this.callback != null) {
                    VideoRecordController.this.callback.onRecordProgress(j);
                }
            }

            @Override
            public void a() {
                if (VideoRecordController.this.callback != null) {
                    VideoRecordController.this.callback.onRecordStart();
                }
            }

            @Override
            public void a(String str, boolean z) {
                if (VideoRecordController.this.callback != null) {
                    VideoRecordController.this.callback.onRecordComplete(str, z);
                }
            }

            @Override
            public void a(MTVideoRecorder.ErrorCode errorCode) {
                if (VideoRecordController.this.callback != null) {
                    VideoRecordController.this.callback.onRecordError(errorCode);
                }
            }
        });
        return builder.a();
    }

    private MTAudioProcessor createAudioProcessor() {
        return new MTAudioProcessor.a_2().a(new MTAudioProcessor.b_2() {
            @Override
            public void a() {
                if (VideoRecordController.this.callback != null) {
                    VideoRecordController.this.callback.onAudioFinished();
                }
            }
        }).a();
    }

    /**
     * recorder is set in the constructor, so this and isRecording never see null.
     */
    public void stopRecord() {
        this.recorder.t();
    }

    /**
     * The new config takes effect at the next startRecord, where savePath is read. A null config
     * throws at the log line.
     */
    public void setVideoParams(VideoConfig videoConfig) {
        this.videoParams = videoConfig;
        Debug.a(TAG, "setVideoSavePath : " + videoConfig.savePath);
    }

    /**
     * savePath and the audio flag are read at start time, so changing them while recording does
     * not affect the current recording. f goes to b and f2 goes to a.
     */
    public void startRecord(String str, long j, MTCameraPreviewManager.r[] rVarArr, float f, float f2) {
        MTVideoRecorder.d dVar = new MTVideoRecorder.d(this.videoParams.savePath);
        dVar.a(str);
        dVar.a(90);
        dVar.a(j);
        dVar.a(this.audioEnabled);
        dVar.a(rVarArr);
        dVar.b(f);
        dVar.a(f2);
        Debug.a(TAG, "startRecord : " + this.videoParams.savePath + " -- " + str);
        this.recorder.a(dVar);
    }

    public void setAudioEnabled(boolean z) {
        this.audioEnabled = z;
    }

    public boolean isRecording() {
        return this.recorder.u();
    }

    public MTVideoRecorder getRecorder() {
        return this.recorder;
    }

    public MTAudioProcessor getAudioProcessor() {
        return this.audioProcessor;
    }
}
