/*
 * Captures 16-bit mono microphone PCM at 44100 Hz on a dedicated thread. startAudioRecord starts
 * that thread, whose capture method opens an AudioRecord, reports the start, then reads 4096-byte
 * chunks into the data listener. It stops once stopAudioRecord clears the shared running flag, and
 * stopAudioRecord waits for the thread to end. Failures are reported to the error listener through
 * the main looper.
 */
package com.renvozo.library.camera.component.videorecorder;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.library.camera.CameraComponent;

/**
 * Camera component that captures microphone PCM with {@link AudioRecord} on its own thread and
 * hands it to the recorder. A muted capture hands over silence of the same length.
 */
public class MTAudioProcessor extends CameraComponent {

    public enum ChannelConfig {
        CHANNEL_IN_MONO,
        CHANNEL_IN_STEREO
    }

    /**
     * Called on the capture thread.
     */
    public interface AudioDataListener {
        /**
         * Once the microphone has opened, released is always the last call, even after an error.
         * Stopped is skipped when a runtime exception ends the loop.
         */
        void onAudioRecordReleased();

        /**
         * buffer is the same array on every call and is overwritten by the next read, so its data
         * must be used or copied before returning.
         */
        void onAudioDataAvailable(byte[] buffer, int offset, int size);

        void onAudioRecordStarted();

        void onAudioRecordStopped();
    }

    /**
     * Called on the main thread when the microphone cannot be opened or read.
     */
    public interface ErrorListener {
        void onAudioRecordError();
    }

    public static class Builder {
        private ErrorListener errorListener;

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public MTAudioProcessor build() {
            return new MTAudioProcessor(this);
        }
    }

    private static final int SAMPLE_RATE = 44100;

    private final ErrorListener errorListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AudioDataListener audioDataListener;
    /**
     * Read once per chunk, so a change takes effect from the next read.
     */
    private volatile boolean mute;
    /**
     * The only stop signal for the capture loop. capture also clears it when it ends, so
     * startAudioRecord can start a new thread afterwards.
     */
    private volatile boolean running;
    private Thread captureThread;
    private float playbackSpeed = 1f;
    private float audioPitch = 1f;
    private float[] speedCurve;
    private float[] recordMapping;
    private volatile boolean encodeStarted;

    MTAudioProcessor(Builder builder) {
        this.errorListener = builder.errorListener;
    }

    public void setAudioDataListener(AudioDataListener audioDataListener) {
        this.audioDataListener = audioDataListener;
    }

    public ChannelConfig getChannelConfig() {
        return ChannelConfig.CHANNEL_IN_MONO;
    }

    public int getSampleRate() {
        return SAMPLE_RATE;
    }

    public int getAudioFormat() {
        return AudioFormat.ENCODING_PCM_16BIT;
    }

    public void setPlaybackSpeed(float playbackSpeed, float audioPitch) {
        this.playbackSpeed = playbackSpeed;
        this.audioPitch = audioPitch;
    }

    public void setSpeedCurve(float recordSpeed, float x1, float y1, float x2, float y2) {
        // Values are packed in the order recordSpeed, x1, y1, x2, y2.
        this.speedCurve = new float[]{recordSpeed, x1, y1, x2, y2};
    }

    public void notifyEncodeStarted() {
        encodeStarted = true;
    }

    public void setRecordMapping(float[] recordMapping) {
        this.recordMapping = recordMapping;
    }

    /**
     * Restores the same defaults the fields are declared with.
     */
    public void resetRecordParams() {
        playbackSpeed = 1f;
        audioPitch = 1f;
        speedCurve = null;
        recordMapping = null;
        encodeStarted = false;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    /**
     * True when the microphone can be opened.
     */
    public boolean hasRecordPermission() {
        // Opens a trial AudioRecord and releases it at once. Returns false when construction
        // throws or the recorder fails to initialise.
        AudioRecord record = createAudioRecord();
        if (record == null) {
            return false;
        }
        boolean ok = record.getState() == AudioRecord.STATE_INITIALIZED;
        record.release();
        return ok;
    }

    public synchronized void startAudioRecord() {
        // A second start while capture is running is ignored, so only one capture thread exists at
        // a time.
        if (running) {
            return;
        }
        running = true;
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                capture();
            }
        }, "MTAudioProcessor");
        captureThread.start();
    }

    /**
     * Returns once the capture thread has ended.
     */
    public void stopAudioRecord() {
        Thread thread;
        synchronized (this) {
            // The flag is cleared under the lock, and the join happens outside it so that
            // startAudioRecord is not blocked while the thread drains.
            running = false;
            thread = captureThread;
            captureThread = null;
        }
        // Skips joining when called from the capture thread itself, for example from a listener
        // callback, because a thread joining itself waits forever.
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without waiting for the capture thread
                // to finish.
                Thread.currentThread().interrupt();
            }
        }
    }

    private AudioRecord createAudioRecord() {
        // Example: a minimum of 3584 gives max(3584, 4096) * 2 = 8192 bytes; a negative error code
        // from getMinBufferSize also ends at 8192.
        int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, getAudioFormat());
        try {
            return new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    getAudioFormat(), Math.max(minSize, 4096) * 2);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void capture() {
        AudioRecord record = createAudioRecord();
        if (record == null || record.getState() != AudioRecord.STATE_INITIALIZED) {
            if (record != null) {
                record.release();
            }
            running = false;
            notifyError();
            return;
        }
        // 4096 bytes hold 2048 mono 16-bit samples, about 46 ms at 44100 Hz.
        byte[] buffer = new byte[4096];
        try {
            record.startRecording();
            if (audioDataListener != null) {
                audioDataListener.onAudioRecordStarted();
            }
            while (running) {
                int read = record.read(buffer, 0, buffer.length);
                // A negative read is an error code and ends the loop; a read of 0 just tries
                // again.
                if (read < 0) {
                    notifyError();
                    break;
                }
                if (read == 0) {
                    continue;
                }
                if (mute) {
                    // Only the bytes just read are zeroed, so muted capture keeps the same timing
                    // and length.
                    java.util.Arrays.fill(buffer, 0, read, (byte) 0);
                }
                if (audioDataListener != null) {
                    audioDataListener.onAudioDataAvailable(buffer, 0, read);
                }
            }
            record.stop();
            if (audioDataListener != null) {
                audioDataListener.onAudioRecordStopped();
            }
        } catch (RuntimeException e) {
            notifyError();
        } finally {
            record.release();
            if (audioDataListener != null) {
                audioDataListener.onAudioRecordReleased();
            }
            running = false;
        }
    }

    private void notifyError() {
        // Without an error listener nothing is posted.
        if (errorListener != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    errorListener.onAudioRecordError();
                }
            });
        }
    }
}
