package com.renvozo.mtmvcore.application;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.FloatRange;
import android.util.Log;

import com.renvozo.core.util.PathResolver;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.utils.system.SystemUtils;

import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * 视频文件播放器类
 */
@SuppressWarnings("unused")
public class MTMVPlayer
{
    /**
     * 播放正常无调试
     */
    public static final int DEBUG_HARDWARE_SAVE_NONE = 0;
    /**
     * 保存失败但没有保存失败原因,对应{@link OnSaveInfoListener#onSaveCanceled(MTMVPlayer)}
     */
    public static final int DEBUG_HARDWARE_SAVE_ERROR = 0x00020001;
    private static final String TAG = MTMVPlayer.class.getName();
    private static final int MEDIA_NOP = 0;
    private static final int MEDIA_PREPARED = 1;
    private static final int MEDIA_PLAYBACK_COMPLETE = 2;
    private static final int MEDIA_BUFFERING_UPDATE = 3;
    private static final int MEDIA_SEEK_COMPLETE = 4;
    private static final int MEDIA_SET_VIDEO_SIZE = 5;
    private static final int MEDIA_TIMED_TEXT = 99;
    /**
     * Package-visible so other classes in this package can use the error code.
     */
    static final int MEDIA_ERROR = 100;
    @SuppressWarnings("FieldCanBeLocal")
    private static final int MEDIA_INFO = 200;
    protected static final int MEDIA_SET_VIDEO_SAR = 10001;
    public static final int MEDIA_ERROR_UNKNOWN = 1;
    public static final int MEDIA_ERROR_SERVER_DIED = 100;
    public static final int MEDIA_ERROR_NOT_VALID_FOR_PROGRESSIVE_PLAYBACK = 200;
    public static final int MEDIA_INFO_UNKNOWN = 1;
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = 3;
    public static final int MEDIA_INFO_STARTED_AS_NEXT = 2;
    public static final int MEDIA_INFO_VIDEO_TRACK_LAGGING = 700;
    public static final int MEDIA_INFO_BUFFERING_START = 701;
    public static final int MEDIA_INFO_BUFFERING_END = 702;
    public static final int MEDIA_INFO_RENDER_UPDATE = 704;
    public static final int MEDIA_INFO_BAD_INTERLEAVING = 800;
    public static final int MEDIA_INFO_NOT_SEEKABLE = 801;
    public static final int MEDIA_INFO_METADATA_UPDATE = 802;
    public static final int MEDIA_INFO_STATE_CHANGED = 4;
    public static final int MEDIA_INFO_TIMED_TEXT_ERROR = 900;
    public static final int MEDIA_ERROR_IO = -1004;
    @SuppressWarnings("unused")
    public static final int MEDIA_ERROR_MALFORMED = -1007;
    public static final int MEDIA_ERROR_UNSUPPORTED = -1010;
    public static final int MEDIA_ERROR_TIMED_OUT = -110;
    /**
     * getState returns one of these MP_STATE_* values from native code.
     */
    public static final int MP_STATE_IDLE = 0;
    public static final int MP_STATE_INITIALIZED = 1;
    public static final int MP_STATE_ASYNC_PREPARING = 2;
    public static final int MP_STATE_PREPARED = 3;
    public static final int MP_STATE_STARTED = 4;
    public static final int MP_STATE_PAUSED = 5;
    public static final int MP_STATE_COMPLETED = 6;
    public static final int MP_STATE_STOPPING = 7;
    public static final int MP_STATE_STOPPED = 8;
    public static final int MP_STATE_ERROR = 9;
    public static final int MP_STATE_END = 10;
    public static final int DEFAULT_I_FRAME_INTERVAL = 3;
    /**
     * Save events use this code. Their arg1 is one of the MEDIA_SAVE_* states below and their arg2
     * is the saved video index.
     */
    private static final int MEDIA_SAVE = 300;
    private static final int MEDIA_SAVE_BEGAN = 1;
    private static final int MEDIA_SAVE_FRAME_AVAILABLE = 0x2;
    private static final int MEDIA_SAVE_ENDED = 3;
    private static final int MEDIA_SAVE_CANCELED = 0x4;
    /**
     * 硬件解码保存出错
     */
    public static final int MEDIA_SAVE_ERROR_HARDWARE_FAIL = 65537; // #define ERROR_HARDWARE_FAIL 0x00010001
    //错误有可能为 decoder视频编码出错，encode编码出错
    public static final int MEDIA_SAVE_EGL_INITIALIZE_FAIL_ERROR = 65538;// #define ERROR_EGL_INITIALIZE_FAIL 0x00010002
    private final MTMVCoreApplication application;
    private EventHandler mEventHandler = null;
    private OnPreparedListener mOnPreparedListener = null;
    private OnCompletionListener mOnCompletionListener = null;
    private OnBufferingUpdateListener mOnBufferingUpdateListener = null;
    private OnSeekCompleteListener mOnSeekCompleteListener = null;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener = null;
    OnErrorListener mOnErrorListener = null;
    private OnInfoListener mOnInfoListener = null;
    private OnSaveInfoListener mOnSaveInfoListener = null;
    private OnSaveListenerInternal mOnSaveListenerInternal = null;
    private OnPlayerActionListener mOnPlayerActionListener = null;
    private int debugHardwareSaveMode = DEBUG_HARDWARE_SAVE_NONE;
    private String mVideoSavePath;
    private int videoIFrameInterval = DEFAULT_I_FRAME_INTERVAL;
    private float mInternal;

    /**
     * Created by the application, which owns the native handle used by every call here. initPlayer
     * registers this player with native code.
     */
    MTMVPlayer(MTMVCoreApplication application)
    {
        this.application = application;
        initPlayer();
    }

    private native void _getCurrentFrame(long nativeApplication, ByteBuffer pixels);

    private native long _getCurrentPosition(long nativeApplication);

    private native long _getDuration(long nativeApplication);

    private native boolean _getHardwareMode(long nativeApplication);

    private native boolean _getSaveMode(long nativeApplication);

    private native int _getState(long nativeApplication);

    private native int _getVideoFrameRate(long nativeApplication);

    private native float _getVideoOutputCRF();

    private native boolean _isLooping(long nativeApplication);

    private native boolean _isPaused(long nativeApplication);

    private native boolean _isPlaying(long nativeApplication);

    private native void _pause(long nativeApplication);

    private native void _prepareAsync(long nativeApplication, long effectFlag);

    private native void _release(long nativeApplication);

    private native void _reset(long nativeApplication);

    private native void _seekTo(long nativeApplication, long msec, boolean reverse);

    private native void _setFirstFrameSaveBuffer(long nativeApplication, ByteBuffer pixels);

    private native void _setHardwareMode(long nativeApplication, boolean enable);

    private native void _setLooping(long nativeApplication, boolean isLoop);

    private native void _setSaveMode(long nativeApplication, boolean isSaveMode);

    private native void _setSaveFPS(long nativeApplication, int fps);

    private native void _setTimeLine(long nativeApplication, long timelineNativeContext);

    private native void _setVideoOutputBitrate(long bitrate);

    private native void _setVideoOutputCRF(float crf);

    private native void _setVideSavePath(long nativeApplication, String savePath);

    private native void _setVolume(long nativeApplication, float volume);

    private native void _start(long nativeApplication);

    private native int _stop(long nativeApplication);

    private native boolean _tagNotifyRenderUpdate(long nativeApplication);

    private native void _setIFrameInternal(float maxIframe);

    private native void _touchSeekBegin(long nativeApplication);

    private native void _touchSeekEnd(long nativeApplication, long seekMsec);

    private native void _touchSeekTo(long nativeApplication, long seekMsec);

    private native long _getVideoOutputBitrate();

    /**
     * Gets the current playback position.
     *
     * @return the current position in milliseconds
     */
    public long getCurrentPosition()
    {
        return this._getCurrentPosition(application.mNativeApplication);
    }

    /**
     * Return the state of the "MVPlayer" as a integer value.
     *
     * @return one of the MP_STATE_* values
     */
    public int getState()
    {
        return this._getState(application.mNativeApplication);
    }

    /**
     * Sets the timeline to play, passing its native handle.
     *
     * @param timeline the timeline, must not be null
     */
    public void setTimeLine(MTMVTimeLine timeline)
    {
        // Null is rejected before getNativeContext is called on it.
        PathResolver.check(timeline != null);
        this._setTimeLine(this.application.mNativeApplication, timeline.getNativeContext());
    }

    /**
     * Gets the duration of the file.
     *
     * @return the duration in milliseconds
     */
    public long getDuration()
    {
        return _getDuration(this.application.mNativeApplication);
    }

    /**
     * Gets whether the "MVPlayer" is playing.
     *
     * @return Whether the "MVPlayer" is playing.
     */
    public boolean isPlaying()
    {
        return this._isPlaying(this.application.mNativeApplication);
    }

    /**
     * Starts or resumes playback.
     */
    public void start()
    {
        this._start(this.application.mNativeApplication);
        if (mOnPlayerActionListener != null)
        {
            mOnPlayerActionListener.onResumed();
        }
    }

    /**
     * Prepares the "MVPlayer" for playback, asynchronously. Wait for
     * {@link OnPreparedListener#onPrepared(MTMVPlayer)} callback to occur.
     */
    public void prepareAsync()
    {
        // -1 is passed as the effect flag when none is given.
        this._prepareAsync(this.application.mNativeApplication, -1);
    }

    /**
     * Prepares the "MVPlayer" for playback, asynchronously. Wait for
     * {@link OnPreparedListener#onPrepared(MTMVPlayer)} callback to occur.
     *
     * @param effectFlag flag passed to the native player
     */
    public void prepareAsync(long effectFlag)
    {
        this._prepareAsync(this.application.mNativeApplication, effectFlag);
    }

    /**
     * Pauses playback. Call start() to resume.
     */
    public void pause()
    {
        this._pause(this.application.mNativeApplication);
        // The action listener hears only after the native pause has returned. start notifies
        // onResumed.
        if (mOnPlayerActionListener != null)
        {
            mOnPlayerActionListener.onPaused();
        }
    }

    /**
     * Checks whether the "MVPlayer" is currently looping playback.
     */
    public boolean isLooping()
    {
        return this._isLooping(this.application.mNativeApplication);
    }

    /**
     * Sets the player to be looping or non-looping.
     *
     * @param looping whether to loop or not
     */
    public void setLooping(boolean looping)
    {
        this._setLooping(this.application.mNativeApplication, looping);
    }

    /**
     * Gets whether the "MVPlayer" is in the paused state.
     *
     * @return Whether the "MVPlayer" is in the paused state.
     */
    public boolean isPaused()
    {
        return this._isPaused(this.application.mNativeApplication);
    }

    /**
     * Sets whether the mvPlayer uses hardware encoding when saving video frames.
     *
     * @param enable true to open the hardware mode
     */
    public void setHardwareMode(boolean enable)
    {
        if (enable)
        {
            //判断api>=18时才能支持硬件编码
            PathResolver.check(SystemUtils.isAndroidApi18, "Hardware encode mode just can open Android API 18 or later");
        }
        this._setHardwareMode(this.application.mNativeApplication, enable);
    }

    /**
     * @return true if the hardware mode is in use, else false
     */
    public boolean getHardwareMode()
    {
        return this._getHardwareMode(this.application.mNativeApplication);
    }


    /**
     * API保存操作保存模式切换
     *
     * @param enable true为保存    false为播放
     */
    public void setSaveMode(boolean enable)
    {
        this._setSaveMode(this.application.mNativeApplication, enable);
    }


    /**
     * save mode with timeline/player.
     *
     * @return if it is in save mode,return true
     */
    public boolean getSaveMode()
    {
        return this._getSaveMode(this.application.mNativeApplication);
    }

    /**
     * set video save path.
     *
     * @param path the path of video will be saved, must not be null
     * @see #setSaveFPS(int)
     */
    public void setVideSavePath(String path)
    {
        // Null is rejected before either the cached copy or native code is updated.
        PathResolver.check(path != null);
        // Cached so getVideoSavePath answers without asking native code.
        this.mVideoSavePath = path;
        this._setVideSavePath(application.mNativeApplication, path);
    }

    /**
     * set the fps of the video that will be saved
     *
     * @param fps the number of frame per second for this video that will be saved
     */
    public void setSaveFPS(int fps)
    {
        this._setSaveFPS(this.application.mNativeApplication, fps);
    }

    /**
     * set first frame save buffer. The buffer must be a direct buffer; null is ignored.
     *
     * @param buffer direct buffer receiving the first saved frame
     */
    public void setFirstFrameSaveBuffer(ByteBuffer buffer)
    {
        // A null buffer is a no-op. Any other buffer must be direct, or the check fails before
        // native code sees it.
        if (buffer != null)
        {
            PathResolver.check(buffer.isDirect());
            this._setFirstFrameSaveBuffer(this.application.mNativeApplication, buffer);
        }
    }

    /**
     * Fills the given direct buffer with the current frame. A null buffer is a no-op, and a
     * non-direct one fails the check.
     */
    public void getCurrentFrame(ByteBuffer buffer)
    {
        if (buffer != null)
        {
            PathResolver.check(buffer.isDirect());
            this._getCurrentFrame(this.application.mNativeApplication, buffer);
        }
    }

    /**
     * Sets the volume of the player.
     *
     * @param volume the volume to set, should be from 0 ~ 1
     */
    public void setVolume(@FloatRange(from = 0.0, to = 1.0) float volume)
    {
        this._setVolume(this.application.mNativeApplication, volume);
    }

    /**
     * Returns native code's result unchanged.
     */
    public boolean tagNotifyRenderUpdate()
    {
        return this._tagNotifyRenderUpdate(this.application.mNativeApplication);
    }

    /**
     *
     * @param crf video output CRF value
     *
     */
    public void setVideoOutputCRF(float crf) {
        // CRF, bitrate and I-frame interval calls take no application handle, unlike the other
        // native setters.
        _setVideoOutputCRF(crf);
    }

    /**
     *
     * @return current video output CRF value
     */
    public float getVideoOutputCRF() {
        return _getVideoOutputCRF();
    }

    public int getVideoOutputFrameRate() {
        return _getVideoFrameRate(this.application.mNativeApplication);
    }
    /**
     * Sets video output bitrate.
     *
     * @param bitrate target video output bitrate.
     */
    public void setVideoOutputBitrate(long bitrate) {
        _setVideoOutputBitrate(bitrate);
    }

    /**
     *
     * @return target video output bitrate
     */
    public long getVideoOutputBitrate() {
        return _getVideoOutputBitrate();
    }


    /**
     * @return Returns the video save path set at {@link #setVideSavePath(String)}
     */
    public String getVideoSavePath()
    {
        return this.mVideoSavePath;
    }

    /**
     * Stops playback and releases GL when stopping succeeded.
     */
    public void stop()
    {
        this.stopAndRelease(true);
    }

    void stopAndRelease(boolean release)
    {
        // A zero result from native stop counts as success. GL is released only then, and only
        // when release is true.
        int engineState = this._stop(this.application.mNativeApplication);
        if (engineState == 0 && release)
        {
            this.application.releaseGL_stop();
        }
    }

    /**
     * Regulates player to a particular time within the stream.
     *
     * @param msec    the offset in milliseconds from the start to seek to
     * @param reserve the mode of seeking passed to the native player
     */
    public void seekTo(long msec, boolean reserve)
    {
        // The boolean is passed to native code unchanged as its reverse argument.
        this._seekTo(this.application.mNativeApplication, msec, reserve);
    }

    /**
     * Releases resources associated with this mvPlayer and clears its listeners.
     */
    public void release()
    {
        // Listeners are cleared before native release, so callbacks still queued afterwards find
        // null and do nothing. The save, internal save and player-action listeners are not cleared
        // by resetListeners.
        this.resetListeners();
        this._release(this.application.mNativeApplication);
    }

    /**
     * Resets the "MVPlayer" to its uninitialized state and drops pending events.
     */
    public void reset()
    {
        this._reset(this.application.mNativeApplication);
        // A null token removes every pending message and callback, so no event from before the
        // reset is delivered after it.
        this.mEventHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Set video I-frame interval.
     *
     * @param i out put video i frame interval
     */
    public void setIFrameInterval(int i)
    {
        // Cached for getVideoIFrameInterval. Native code takes the value as a float, so 3 arrives
        // as 3.0.
        this.videoIFrameInterval = i;
        this._setIFrameInternal(i);
    }

    /**
     * get Video I-Frame Interval
     *
     * @return the interval set at {@link #setIFrameInterval(int)}
     */
    public int getVideoIFrameInterval()
    {
        return this.videoIFrameInterval;
    }

    /**
     * Set touch seek begin state. Follow with touchSeekTo calls and finish with touchSeekEnd.
     */
    public void touchSeekBegin()
    {
        // Begins a touch seek: call touchSeekTo for each move, then touchSeekEnd with the final
        // position.
        this._touchSeekBegin(this.application.mNativeApplication);
    }

    /**
     * @param msec the offset in milliseconds from the start to seek to
     */
    public void touchSeekTo(long msec)
    {
        this._touchSeekTo(this.application.mNativeApplication, msec);
    }

    public void touchSeekEnd(long msec)
    {
        // Ends a touch seek started with touchSeekBegin, with the final position in milliseconds.
        this._touchSeekEnd(this.application.mNativeApplication, msec);
    }

    /**
     * Register a callback to be invoked when media info available.
     *
     * @param listener the callback that will be run
     */
    public final void setOnInfoListener(OnInfoListener listener)
    {
        this.mOnInfoListener = listener;
    }

    /**
     * Register a callback to be invoked when media saved info available.
     *
     * @param listener the callback that will be run
     */
    public final void setOnSaveInfoListener(OnSaveInfoListener listener)
    {
        this.mOnSaveInfoListener = listener;
    }

    /**
     * internal method
     *
     * @param listener listener
     */
    final void setOnSaveListenerInternal(OnSaveListenerInternal listener)
    {
        this.mOnSaveListenerInternal = listener;
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    public final void setOnBufferingUpdateListener(OnBufferingUpdateListener listener)
    {
        this.mOnBufferingUpdateListener = listener;
    }

    /**
     * Register a callback to be invoked when the end of a media source
     * has been reached during playback.
     *
     * @param listener the callback that will be run
     */
    public final void setOnCompletionListener(OnCompletionListener listener)
    {
        this.mOnCompletionListener = listener;
    }

    /**
     * Register a callback to be invoked when the status of a seek
     * operation has been complete.
     *
     * @param listener the callback that will be run
     */
    public final void setOnSeekCompleteListener(OnSeekCompleteListener listener)
    {
        this.mOnSeekCompleteListener = listener;
    }

    @Deprecated
    @SuppressWarnings("deprecation")
    public final void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener)
    {
        this.mOnVideoSizeChangedListener = listener;
    }

    /**
     * Register a callback to be invoked when an error has happened
     * during an asynchronous operation.
     *
     * @param listener the callback that will be run
     */
    public final void setOnErrorListener(OnErrorListener listener)
    {
        this.mOnErrorListener = listener;
    }

    /**
     * Register a callback to be invoked when the media source is ready
     * for playback.
     *
     * @param listener the callback that will be run
     */
    public final void setOnPreparedListener(OnPreparedListener listener)
    {
        this.mOnPreparedListener = listener;
    }

    /**
     * set a listener to know if player call pause().
     *
     * @param listener the callback that will be run
     */
    final void setOnPlayerActionListener(OnPlayerActionListener listener)
    {
        this.mOnPlayerActionListener = listener;
    }

    /**
     * release all listener
     */
    public final void resetListeners()
    {
        this.mOnPreparedListener = null;
        this.mOnBufferingUpdateListener = null;
        this.mOnCompletionListener = null;
        this.mOnSeekCompleteListener = null;
        this.mOnVideoSizeChangedListener = null;
        this.mOnErrorListener = null;
        this.mOnInfoListener = null;
    }

    /**
     * The value is only stored and returned here. This class never reads it itself.
     */
    public int getDebugHardwareSaveMode()
    {
        return this.debugHardwareSaveMode;
    }

    /**
     * Copies only the seven listeners that resetListeners clears into the given player. Save,
     * internal save and player-action listeners are not copied.
     */
    public void attachListeners(MTMVPlayer player)
    {
        player.setOnPreparedListener(mOnPreparedListener);
        player.setOnBufferingUpdateListener(mOnBufferingUpdateListener);
        player.setOnCompletionListener(mOnCompletionListener);
        player.setOnSeekCompleteListener(mOnSeekCompleteListener);
        player.setOnVideoSizeChangedListener(mOnVideoSizeChangedListener);
        player.setOnErrorListener(mOnErrorListener);
        player.setOnInfoListener(mOnInfoListener);
    }

    public void setDebugHardwareSaveMode(int debugHardwareSaveMode)
    {
        this.debugHardwareSaveMode = debugHardwareSaveMode;
    }

    protected final void notifyOnBufferingUpdate(int percent)
    {
        if (this.mOnBufferingUpdateListener != null)
        {
            this.mOnBufferingUpdateListener.onBufferingUpdate(this, percent);
        }
    }

    protected final void notifyOnCompletion()
    {
        if (this.mOnCompletionListener != null)
        {
            this.mOnCompletionListener.onCompletion(this);
        }
    }

    protected final boolean notifyOnError(int what, int extra)
    {
        if (this.mOnErrorListener != null)
        {
            return this.mOnErrorListener.onError(this, what, extra);
        }
        return false;
    }

    protected final boolean notifyOnInfo(int what, int extra)
    {
        if (this.mOnInfoListener != null)
        {
            return this.mOnInfoListener.onInfo(this, what, extra);
        }
        return false;
    }

    protected final void notifyOnPrepared()
    {
        if (this.mOnPreparedListener != null)
        {
            this.mOnPreparedListener.onPrepared(this);
        }
    }

    protected final void notifyOnSeekComplete()
    {
        if (this.mOnSeekCompleteListener != null)
        {
            this.mOnSeekCompleteListener.onSeekComplete(this);
        }
    }

    protected final void notifyOnVideoSizeChanged(int width, int height, int sarNum, int sarDen)
    {
        if (this.mOnVideoSizeChangedListener != null)
        {
            this.mOnVideoSizeChangedListener.onVideoSizeChanged(this, width, height, sarNum, sarDen);
        }
    }

    /**
     * Internal listeners are always told before public ones. Frame-available events go only to the
     * internal listener. Unknown states are ignored.
     */
    private void notifyOnSave(int state, int videoSaveId)
    {
        // Hardware mode is queried from native code on every event. While it is on, an internal
        // save listener must be registered, otherwise the check fails.
        if (getHardwareMode())
        {
            // hardware saving depends on the internal listener
            PathResolver.check(this.mOnSaveListenerInternal != null);
        }
        if (state == MEDIA_SAVE_BEGAN)
        {
            if (this.mOnSaveListenerInternal != null)
            {
                this.mOnSaveListenerInternal.onSaveBegan(this);
            }
            if (this.mOnSaveInfoListener != null)
            {
                this.mOnSaveInfoListener.onSaveBegan(this);
            }
        }
        else if (state == MEDIA_SAVE_ENDED)
        {
            if (this.mOnSaveListenerInternal != null)
            {
                this.mOnSaveListenerInternal.onSaveEnded(this);
            }
            if (this.mOnSaveInfoListener != null)
            {
                this.mOnSaveInfoListener.onSaveEnded(this);
            }
        }
        else if (state == MEDIA_SAVE_FRAME_AVAILABLE)
        {
            if (this.mOnSaveListenerInternal != null)
            {
                this.mOnSaveListenerInternal.onSaveFrameAvailable(this, videoSaveId);
            }
        }
        else if (state == MEDIA_SAVE_CANCELED)
        {
            if (this.mOnSaveListenerInternal != null)
            {
                this.mOnSaveListenerInternal.onSaveCanceled(this);
            }
            if (this.mOnSaveInfoListener != null)
            {
                this.mOnSaveInfoListener.onSaveCanceled(this);
            }
        }
    }

    private final native void native_setup(long application, Object weakPlayer);

    /**
     * Handlers go on the creating thread's looper if it has one, otherwise on the main looper, and
     * every queued callback runs on that thread. The handler is assigned before native_setup, so
     * events sent back during setup are not dropped by the null check.
     */
    private void initPlayer()
    {
        EventHandler eventHandler = null;
        Looper looper;
        if ((looper = Looper.myLooper()) != null)
        {
            eventHandler = new EventHandler(this, looper);
        }
        else if ((looper = Looper.getMainLooper()) != null)
        {
            eventHandler = new EventHandler(this, looper);
        }
        this.mEventHandler = eventHandler;
        // Native code keeps only a WeakReference, so the player can still be collected while
        // native code holds the reference.
        this.native_setup(application.mNativeApplication, new WeakReference<>(this));
    }

    void postEvent(int what, int arg1, int arg2, Object obj)
    {
        // Without a handler the event is silently dropped.
        if (this.mEventHandler != null)
        {
            Message m = this.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            this.mEventHandler.sendMessage(m);
        }
    }

    /**
     * Interface definition for a callback to be invoked on buffering updates.
     */
    @Deprecated
    interface OnBufferingUpdateListener
    {
        /**
         * Called to update status in video buffering
         *
         * @param mvPlayer the MediaPlayer player receiving Buffering update.
         * @param percent  the percentage according to how much of the content has been buffered.
         */
        void onBufferingUpdate(MTMVPlayer mvPlayer, int percent);
    }

    public interface OnSaveInfoListener
    {
        /**
         * Called to indicate save of the timeline has been began
         *
         * @param mvPlayer the MediaPlayer saving timeline.
         */
        void onSaveBegan(MTMVPlayer mvPlayer);

        /**
         * Called to indicate save of the timeline has been ended
         *
         * @param mvPlayer the MediaPlayer saving timeline.
         */
        void onSaveEnded(MTMVPlayer mvPlayer);

        /**
         * Called to indicate save of the timeline has been canceled
         *
         * @param mvPlayer the MediaPlayer saving timeline.
         */
        void onSaveCanceled(MTMVPlayer mvPlayer);
    }

    /**
     * for internal used
     */
    interface OnSaveListenerInternal
    {
        /**
         * Called to indicate save of the timeline has been began
         *
         * @param mvPlayer the MediaPlayer saving timeline.
         */
        void onSaveBegan(MTMVPlayer mvPlayer);

        /**
         * Called to indicate save of the timeline has been ended
         *
         * @param mvPlayer the MediaPlayer saving timeline.
         */
        void onSaveEnded(MTMVPlayer mvPlayer);

        /**
         * Called to indicate a new frame has been saved
         *
         * @param mvPlayer    the MediaPlayer saving timeline.
         * @param videoSaveId the vide_index of the frame be saved
         */
        void onSaveFrameAvailable(MTMVPlayer mvPlayer, int videoSaveId);

        void onSaveCanceled(MTMVPlayer mvPlayer);
    }

    /**
     * Interface definition of a callback to be invoked to communicate some info and warning about the timeline.
     */
    public interface OnInfoListener
    {
        /**
         * @param mp    the MediaPlayer the info pertains to.
         * @param what  the type of info or warning. MEDIA_INFO_UNKNOWN,
         *              MEDIA_INFO_VIDEO_TRACK_LAGGING, MEDIA_INFO_VIDEO_RENDERING_START, MEDIA_INFO_BUFFERING_START,
         *              MEDIA_INFO_BUFFERING_END, MEDIA_INFO_BAD_INTERLEAVING,
         *              MEDIA_INFO_NOT_SEEKABLE, MEDIA_INFO_METADATA_UPDATE ,  MEDIA_INFO_TIMED_TEXT_ERROR
         * @param extra an extra code, specific to the info. Typically implementation dependent.
         * @return True if the method handled the info, false if it didn't.
         */
        boolean onInfo(MTMVPlayer mp, int what, int extra);
    }

    /**
     * Interface definition of a callback to be invoked to inform the size of the video has been changed
     */
    @Deprecated
    interface OnVideoSizeChangedListener
    {
        /**
         * Called to notify size change of the player video.
         *
         * @param mp     the MediaPlayer associated with this callback
         * @param width  the width of the video
         * @param height the height of the video
         * @param sarNum the sample aspect ratio Num of the video
         * @param sarDen the sample aspect ratio Den of the video
         */
        void onVideoSizeChanged(MTMVPlayer mp, int width, int height, int sarNum, int sarDen);
    }

    /**
     * Interface definition of a callback to be invoked when a seek operation has completed.
     */
    public interface OnSeekCompleteListener
    {
        void onSeekComplete(MTMVPlayer mp);
    }

    /**
     * Interface definition for a callback to be invoked when playback of a media source has completed.
     */
    public interface OnCompletionListener
    {
        /**
         * Called when the end of a media source has been reached during playback.
         *
         * @param mp the MVPlayer that reached the end of the file
         */
        void onCompletion(MTMVPlayer mp);
    }

    /**
     * Interface definition of a callback to be invoked when an error has happened during an asynchronous operation.
     */
    public interface OnErrorListener
    {
        /**
         * Called to indicate an error.
         *
         * @param mp    the MediaPlayer the error pertains to
         * @param what  the type of error that has occurred:
         *              MEDIA_ERROR_UNKNOWN
         *              MEDIA_ERROR_SERVER_DIED
         * @param extra an extra code, specific to the error. Typically
         *              implementation dependent.
         *              MEDIA_ERROR_IO
         *              MEDIA_ERROR_MALFORMED
         *              MEDIA_ERROR_UNSUPPORTED
         *              MEDIA_ERROR_TIMED_OUT
         * @return True if the method handled the error, false if it didn't.
         * Returning false, or not having an OnErrorListener at all, will
         * cause the OnCompletionListener to be called.
         */
        boolean onError(MTMVPlayer mp, int what, int extra);
    }

    /**
     * Interface definition for a callback to be invoked when the media source is ready for playback.
     */
    public interface OnPreparedListener
    {
        /**
         * Called when the media file is ready for playback.
         *
         * @param mp the MediaPlayer that is ready for playback
         */
        void onPrepared(MTMVPlayer mp);
    }

    /**
     * Synchronous path from native code. The message is handled on the calling native thread
     * before this returns, not queued. Only MEDIA_SAVE with MEDIA_SAVE_FRAME_AVAILABLE is
     * accepted; any other event throws. If the player has been collected or has no handler, the
     * event is dropped.
     */
    private static void execEventFromNative(Object weakThis, int what, int arg1, int arg2, Object obj)
    {
        if (weakThis == null)
        {
            return;
        }

        MTMVPlayer mp = (MTMVPlayer) ((WeakReference) weakThis).get();
        if (mp == null)
        {
            return;
        }

        if (mp.mEventHandler != null)
        {
            Message message = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            //now just support sync process save frame available
            if (message.what == MEDIA_SAVE && message.arg1 == MEDIA_SAVE_FRAME_AVAILABLE)
            {
                mp.mEventHandler.handleMessage(message);
            }
            else
            {
                throw new RuntimeException("sync message support SAVE_FRAME_AVAILABLE only at present");
            }
        }
    }

    @SuppressWarnings("unused")
    private static void postEventFromNative(Object weakThis, int what, int arg1, int arg2, Object obj)
    {
        if (weakThis == null)
        {
            return;
        }

        MTMVPlayer mp = (MTMVPlayer) ((WeakReference) weakThis).get();
        if (mp == null)
        {
            return;
        }
        // An info event with arg1 == 2, the value of MEDIA_INFO_STARTED_AS_NEXT, starts playback
        // right here on the native calling thread. This happens before the message is queued, so
        // it runs even when no handler exists.
        if (what == MEDIA_INFO)
        {
            if (arg1 == 2)
            {
                mp.start();
            }
        }
        if (mp.mEventHandler != null)
        {
            Message m = mp.mEventHandler.obtainMessage(what, arg1, arg2, obj);
            mp.mEventHandler.sendMessage(m);
        }
    }

    /**
     * internal used
     */
    interface OnPlayerActionListener
    {
        /**
         * player is started or resumed
         */
        void onResumed();

        /**
         * player is paused(user paused)
         */
        void onPaused();
    }

    private static class EventHandler extends Handler
    {
        private WeakReference<MTMVPlayer> mWeakPlayer;

        public EventHandler(MTMVPlayer mp, Looper looper)
        {
            super(looper);
            this.mWeakPlayer = new WeakReference<>(mp);
        }

        @Override
        public void handleMessage(Message msg)
        {
            MTMVPlayer player = this.mWeakPlayer.get();
            // A zero native handle means the application's native side is gone. Events still
            // queued at that point are discarded rather than sent to listeners.
            if (player == null || player.application.mNativeApplication == 0)
            {
                Log.w(TAG, "MTMVPlayer went away with unhandled events");
                return;
            }

            switch (msg.what)
            {
                case MEDIA_PREPARED:
                {
                    player.notifyOnPrepared();
                }
                return;

                case MEDIA_PLAYBACK_COMPLETE:
                {
                    player.notifyOnCompletion();
                }
                return;

                case MEDIA_SAVE:
                {
                    // arg1 carries the MEDIA_SAVE_* state and arg2 the saved video index.
                    player.notifyOnSave(msg.arg1, msg.arg2);
                }
                return;

                case MEDIA_BUFFERING_UPDATE:
                {
                    // The buffering percentage arrives in arg2, not arg1.
                    player.notifyOnBufferingUpdate(msg.arg2);
                }
                return;

                case MEDIA_SEEK_COMPLETE:
                {
                    player.notifyOnSeekComplete();
                }
                return;

                // Size changes are dropped here, so the video-size listener is never called from
                // this handler.
                case MEDIA_SET_VIDEO_SIZE:
                {
                    // video size messages are ignored
                }
                return;

                case MEDIA_NOP:
                {
                    // interface test message - ignore
                }
                return;

                case MEDIA_INFO:
                {
                    // Track-lagging info is not logged, but it is still passed to the listener.
                    // The listener's return value is ignored here.
                    if (msg.arg1 != MEDIA_INFO_VIDEO_TRACK_LAGGING)
                    {
                        Log.i(TAG, "Info (" + msg.arg1 + "," + msg.arg2 + ")");
                    }
                    player.notifyOnInfo(msg.arg1, msg.arg2);
                }
                return;

                case MEDIA_ERROR:
                {
                    Log.e(TAG, "Error (" + msg.arg1 + "," + msg.arg2 + ")");
                    // If there is no error listener, or it returns false, the completion listener
                    // is also called for the same error.
                    if (!player.notifyOnError(msg.arg1, msg.arg2))
                    {
                        player.notifyOnCompletion();
                    }
                }
                return;

                // Timed-text and SAR messages are accepted and dropped.
                case MEDIA_TIMED_TEXT:
                {
                }
                return;

                case MEDIA_SET_VIDEO_SAR:
                {
                }
                return;
                default:
                {
                    // Any unknown code is logged and dropped. It is not passed to a listener.
                    Log.e(TAG, "Unknown message type " + msg.what);
                }
            }
        }
    }


}
