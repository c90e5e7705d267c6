/*
 * Creates a video recorder and an audio processor at construction and reports their events to one
 * RecordCallback. The recorder listener forwards start, time updates, finish and errors under
 * matching callback names. An audio record error from the processor is reported as
 * onAudioFinished. startRecord builds a RecordConfig from the stored VideoConfig directory, the
 * audio flag and its own arguments, while stopRecord and isRecording delegate to the recorder.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.videorecorder.MTAudioProcessor;
import com.renvozo.library.camera.component.videorecorder.MTVideoRecorder;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.selfie.video.VideoConfig;

public class VideoRecordController {
    public static final String TAG = "j";
    /**
     * Built once and only exposed through getAudioProcessor; startRecord does not pass it to the
     * recorder.
     */
    private MTAudioProcessor audioProcessor;
    /**
     * Defaults to true, so recordings ask for audio unless setAudioEnabled(false) is called before
     * startRecord.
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
        // The callback field is set first, but the listeners read it when each event fires, so a
        // null callback only silences events.
        this.recorder = createRecorder();
        this.audioProcessor = createAudioProcessor();
    }

    private MTVideoRecorder createRecorder() {
        MTVideoRecorder.Builder builder = new MTVideoRecorder.Builder();
        builder.setRecorderType(1);
        // Recording does not start the preview by itself.
        builder.setAutoStartPreview(false);
        builder.setRecordListener(new MTVideoRecorder.RecordListener() {
            @Override
            public void onRecordTimeUpdate(long j) {
                if (VideoRecordController.this.callback != null) {
                    VideoRecordController.this.callback.onRecordProgress(j);
                }
            }

            @Override
            public void onRecordStart() {
                if (VideoRecordController.this.callback != null) {
                    VideoRecordController.this.callback.onRecordStart();
                }
            }

            @Override
            public void onRecordFinish(String str, boolean z) {
                if (VideoRecordController.this.callback != null) {
                    VideoRecordController.this.callback.onRecordComplete(str, z);
                }
            }

            @Override
            public void onRecordError(MTVideoRecorder.ErrorCode errorCode) {
                if (VideoRecordController.this.callback != null) {
                    VideoRecordController.this.callback.onRecordError(errorCode);
                }
            }
        });
        return builder.build();
    }

    private MTAudioProcessor createAudioProcessor() {
        return new MTAudioProcessor.Builder().setErrorListener(new MTAudioProcessor.ErrorListener() {
            @Override
            public void onAudioRecordError() {
                if (VideoRecordController.this.callback != null) {
                    VideoRecordController.this.callback.onAudioFinished();
                }
            }
        }).build();
    }

    public void stopRecord() {
        this.recorder.stopRecord();
    }

    /**
     * The new config takes effect at the next startRecord, where directory is read. A null config
     * throws at the log line.
     */
    public void setVideoConfig(VideoConfig videoConfig) {
        this.videoParams = videoConfig;
        Debug.a(TAG, "setVideoSavePath : " + videoConfig.directory);
    }

    /**
     * directory and the audio flag are read at start time, so changing them while recording does
     * not affect the current recording. f is the record speed and f2 the playback speed.
     */
    public void startRecord(String str, long j, MTCameraPreviewManager.FrameRenderer[] rVarArr, float f, float f2) {
        // Throws NullPointerException if the controller was given a null VideoConfig at
        // construction.
        MTVideoRecorder.RecordConfig dVar = new MTVideoRecorder.RecordConfig(this.videoParams.directory);
        dVar.setVideoName(str);
        // The orientation is fixed at 90 for every recording.
        dVar.setOrientation(90);
        dVar.setMaxRecordTime(j);
        dVar.setRecordAudio(this.audioEnabled);
        dVar.setRecordEffect(rVarArr);
        dVar.setRecordSpeed(f);
        dVar.setPlaybackSpeed(f2);
        Debug.a(TAG, "startRecord : " + this.videoParams.directory + " -- " + str);
        this.recorder.startRecord(dVar);
    }

    public void setAudioEnabled(boolean z) {
        this.audioEnabled = z;
    }

    /**
     * Asks the recorder each time, because this class keeps no recording state of its own.
     */
    public boolean isRecording() {
        return this.recorder.isRecording();
    }

    public MTVideoRecorder getRecorder() {
        return this.recorder;
    }

    public MTAudioProcessor getAudioProcessor() {
        return this.audioProcessor;
    }
}
