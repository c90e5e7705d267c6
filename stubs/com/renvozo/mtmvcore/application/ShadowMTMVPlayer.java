// Robolectric shadow standing in for the MV core native player (libmtmvcore). Play mode: a state
// machine on the shadow clock (prepare -> MEDIA_PREPARED; the first start fills the first-frame
// buffer and reports MEDIA_INFO rendering start; the current frame is the timeline composed at the
// play position, looping). Save mode: prepare reports MEDIA_SAVE began, start writes every frame of
// the timeline at its frame rate to the save path as an H.264 MP4 (Mp4Frames) on a worker thread,
// then reports MEDIA_SAVE ended (canceled on failure or stop). Saving is always software: the
// hardware mode is kept but reported off. Events go through the player's own postEventFromNative.
package com.renvozo.mtmvcore.application;

import android.os.SystemClock;

import com.renvozo.media.Mp4Frames;
import com.renvozo.media.mtmvcore.MTMVNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;

@Implements(MTMVPlayer.class)
public class ShadowMTMVPlayer {

    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_SAVE = 300;
    private static final int MEDIA_INFO = 200;
    private static final int SAVE_BEGAN = 1;
    private static final int SAVE_ENDED = 3;
    private static final int SAVE_CANCELED = 4;
    private static final int INFO_RENDERING_START = 3;

    private Object weakPlayer;
    private volatile int state = MTMVPlayer.MP_STATE_IDLE;
    private boolean saveMode;
    private boolean hardwareMode;
    private boolean looping;
    private String savePath;
    private long timeLineHandle;
    private ByteBuffer firstFrameBuffer;
    private long position;
    private long startedAt;
    private MTMVNative.Renderer renderer;
    private volatile Thread saveThread;

    @Implementation
    protected void native_setup(long application, Object weakPlayer) {
        this.weakPlayer = weakPlayer;
    }

    private void post(int what, int arg1, int arg2) {
        try {
            Method method = MTMVPlayer.class.getDeclaredMethod("postEventFromNative", Object.class, int.class,
                    int.class, int.class, Object.class);
            method.setAccessible(true);
            method.invoke(null, weakPlayer, what, arg1, arg2, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static MTMVNative.Output output(long application) {
        MTMVNative.Output output = MTMVNative.get(application, MTMVNative.Output.class);
        return output != null ? output : new MTMVNative.Output();
    }

    private MTMVNative.TimeLine timeLine() {
        MTMVNative.TimeLine timeLine = MTMVNative.get(timeLineHandle, MTMVNative.TimeLine.class);
        return timeLine != null ? timeLine : new MTMVNative.TimeLine();
    }

    private long position() {
        long now = position;
        if (state == MTMVPlayer.MP_STATE_STARTED && !saveMode) {
            now += SystemClock.uptimeMillis() - startedAt;
        }
        long duration = timeLine().getDuration();
        if (duration > 0 && now >= duration) {
            now = looping ? now % duration : duration - 1;
        }
        return now;
    }

    /**
     * RGBA bytes (the order of a Bitmap's copyPixelsFromBuffer) of the frame at the play position.
     */
    private void copyFrame(long application, ByteBuffer buffer) {
        MTMVNative.Output output = output(application);
        if (renderer == null) {
            renderer = new MTMVNative.Renderer(timeLine(), output.width, output.height, output.background);
        }
        int[] frame;
        try {
            frame = renderer.frameAt(position());
        } catch (IOException e) {
            return;
        }
        buffer.clear();
        for (int i = 0; i < frame.length && buffer.remaining() >= 4; i++) {
            int c = frame[i];
            buffer.put((byte) (c >> 16)).put((byte) (c >> 8)).put((byte) c).put((byte) (c >>> 24));
        }
        buffer.rewind();
    }

    private void closeRenderer() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
    }

    @Implementation
    protected void _setTimeLine(long application, long timelineNativeContext) {
        timeLineHandle = timelineNativeContext;
        closeRenderer();
    }

    @Implementation
    protected void _prepareAsync(long application, long effectFlag) {
        state = MTMVPlayer.MP_STATE_PREPARED;
        if (saveMode) {
            post(MEDIA_SAVE, SAVE_BEGAN, 0);
        } else {
            post(MEDIA_PREPARED, 0, 0);
        }
    }

    @Implementation
    protected void _start(long application) {
        if (state == MTMVPlayer.MP_STATE_STARTED) {
            return;
        }
        boolean prepared = state == MTMVPlayer.MP_STATE_PREPARED;
        state = MTMVPlayer.MP_STATE_STARTED;
        if (saveMode) {
            save(output(application));
            return;
        }
        startedAt = SystemClock.uptimeMillis();
        if (prepared) {
            if (firstFrameBuffer != null) {
                copyFrame(application, firstFrameBuffer);
            }
            post(MEDIA_INFO, INFO_RENDERING_START, 0);
        }
    }

    private void save(final MTMVNative.Output output) {
        final MTMVNative.TimeLine timeLine = timeLine();
        final String path = savePath;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                boolean saved = false;
                try (MTMVNative.Renderer frames = new MTMVNative.Renderer(timeLine, output.width, output.height, output.background)) {
                    int fps = timeLine.getFrameRate();
                    long count = Math.max(1, Math.round(timeLine.getDuration() * fps / 1000.0));
                    Mp4Frames.Writer writer = new Mp4Frames.Writer(file, output.width, output.height, fps);
                    try {
                        for (long i = 0; i < count && saveThread == Thread.currentThread(); i++) {
                            writer.write(frames.frameAt(i * 1000 / fps), output.width, output.height);
                        }
                    } finally {
                        if (saveThread == Thread.currentThread()) {
                            writer.finish();
                            saved = true;
                        } else {
                            writer.close();
                        }
                    }
                } catch (IOException | RuntimeException e) {
                    saved = false;
                }
                if (!saved) {
                    file.delete();
                }
                if (saveThread == Thread.currentThread()) {
                    saveThread = null;
                    state = MTMVPlayer.MP_STATE_COMPLETED;
                    post(MEDIA_SAVE, saved ? SAVE_ENDED : SAVE_CANCELED, 0);
                } else {
                    post(MEDIA_SAVE, SAVE_CANCELED, 0);
                }
            }
        }, "MTMVPlayerSave");
        thread.setDaemon(true);
        saveThread = thread;
        thread.start();
    }

    @Implementation
    protected void _pause(long application) {
        if (state == MTMVPlayer.MP_STATE_STARTED && !saveMode) {
            position = position();
            state = MTMVPlayer.MP_STATE_PAUSED;
        }
    }

    @Implementation
    protected int _stop(long application) {
        saveThread = null;
        position = 0;
        state = MTMVPlayer.MP_STATE_STOPPED;
        return 0;
    }

    @Implementation
    protected void _release(long application) {
        _stop(application);
        closeRenderer();
        state = MTMVPlayer.MP_STATE_END;
    }

    @Implementation
    protected int _getState(long application) {
        return state;
    }

    @Implementation
    protected boolean _isPlaying(long application) {
        return state == MTMVPlayer.MP_STATE_STARTED;
    }

    @Implementation
    protected boolean _isPaused(long application) {
        return state == MTMVPlayer.MP_STATE_PAUSED;
    }

    @Implementation
    protected void _setSaveMode(long application, boolean isSaveMode) {
        saveMode = isSaveMode;
    }

    @Implementation
    protected boolean _getSaveMode(long application) {
        return saveMode;
    }

    @Implementation
    protected void _setHardwareMode(long application, boolean enable) {
        hardwareMode = enable;
    }

    /**
     * Always answers false in this stub, whatever _setHardwareMode stored, where the native player
     * reports the mode that was set.
     */
    @Implementation
    protected boolean _getHardwareMode(long application) {
        return false;
    }

    @Implementation
    protected void _setLooping(long application, boolean isLoop) {
        looping = isLoop;
    }

    @Implementation
    protected boolean _isLooping(long application) {
        return looping;
    }

    @Implementation
    protected void _setVideSavePath(long application, String path) {
        savePath = path;
    }

    @Implementation
    protected void _seekTo(long application, long msec, boolean reverse) {
        position = msec;
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected long _getCurrentPosition(long application) {
        return position();
    }

    @Implementation
    protected long _getDuration(long application) {
        return timeLine().getDuration();
    }

    @Implementation
    protected void _setFirstFrameSaveBuffer(long application, ByteBuffer pixels) {
        firstFrameBuffer = pixels;
    }

    @Implementation
    protected void _getCurrentFrame(long application, ByteBuffer pixels) {
        copyFrame(application, pixels);
    }
}
