/*
 * Connects a native movie-rendering core to an Android GL surface and, in hardware mode, to an EGL
 * video recorder that encodes saved output. The glx application framework drives it through
 * create, resize, render, pause, resume, touch and dispose calls, each forwarded to native
 * methods. MTMVPlayer reports save events back through OnSaveListenerInternal. During a save, each
 * available frame's render texture is drawn into the recorder, and audio is pulled from the native
 * side. Teardown work that touches GL is pushed to the GL thread with runOnGLSync, which blocks
 * until that work finishes.
 */
package com.renvozo.mtmvcore.application;

import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import com.renvozo.core.util.PathResolver;
import com.renvozo.debug.Logger;
import com.renvozo.gles.GLDebug;
import com.renvozo.glx.Application;
import com.renvozo.glx.ApplicationListener;
import com.renvozo.media.encoder.EglVideoRecorder;
import com.renvozo.media.encoder.MediaEncoder;
import com.renvozo.media.encoder.RecordEncoder;
import com.renvozo.mtmvcore.backend.android.AndroidGraphics;
import com.renvozo.mtmvcore.backend.android.surfaceview.GLSurfaceView20;

import java.nio.ByteBuffer;
import java.security.InvalidParameterException;

public final class MTMVCoreApplication implements ApplicationListener,
        MTMVPlayer.OnPlayerActionListener,
        MTMVPlayer.OnSaveListenerInternal
{
    private static final String LOG_TAG = "MTMVCoreApplication";
    private static final boolean VERBOSE = false;
    private static final long VIDEO_BITRATE = 2000000;

    // 默认输出尺寸
    private static final int DEFAULT_OUTPUT_SIZE_W = 360;
    private static final int DEFAULT_OUTPUT_SIZE_H = 640;

    /**
     * Supplies the view that runOnGLSync uses to find the GL thread; it must be set with
     * setGraphics before dispose or any other path that calls runOnGLSync.
     */
    AndroidGraphics graphics ;
    MTMVPlayer player ;
    MTMVCoreApplicationListener listener;
    /**
     * Native handle; render and dispose treat 0 as already destroyed, and nativeDestroyOnGL sets
     * it to 0 on the GL thread.
     */
    long mNativeApplication;

    private Application application;

    /**
     * Output size handed to the native core in create and to the hardware encoder; the setters
     * raise odd values by one.
     */
    private int output_width = DEFAULT_OUTPUT_SIZE_W;
    private int output_height = DEFAULT_OUTPUT_SIZE_H;
    /**
     * Updated by resize and by the even-only setters; create passes it to nativeInit.
     */
    private int surfaceWidth;
    private int surfaceHeight;
    private boolean mIsEnableNativeTouch = false;
    private String materialPath;


    private boolean enableFPSLimiter = true;
    private static final float REFRESH_FRAME_RATE = 30;
    /**
     * Throttles render to 30 fps by default, except while the player is saving; setFPS changes the
     * rate.
     */
    private FPSLimiter fpsLimiter = new FPSLimiter(REFRESH_FRAME_RATE);

    private EglVideoRecorder mFlyRecorder;
    /**
     * Texture returned by getRenderTexture in create and drawn into the recorder for every saved
     * frame.
     */
    private int mOutputFrameTexName;

    /**
     * Set when a hardware save begins and cleared when it ends or is cancelled; volatile so reads
     * from other threads see the latest value.
     */
    private volatile boolean mFlyRecorderStarted = false;
    private boolean mFistRecord = true;

    public static void setLogLevel(int level) {
        nativeSetLogLevel(level);
    }

    public interface MTMVCoreApplicationListener {
        void onApplicationCreated(MTMVCoreApplication application);

        void onApplicationDestroyed(MTMVCoreApplication application);
    }

    public class MTMVLogLevel {
        public final static int ALL     = 0;
        public final static int VERBOSE = 1;
        public final static int DEBUG   = 2;
        public final static int INFO    = 3;
        public final static int WARN    = 4;
        public final static int ERROR   = 5;
        public final static int FATAL   = 6;
        public final static int OFF     = 7;
    }

    /**
     * Rounds each dimension independently to a multiple of 16; for example, 360x640 gives 368x640
     * because 360 leaves remainder 8 and is rounded up.
     */
    public static Pair<Integer,Integer> CalculateBestVideoOutputSize(int outputWidth, int outputHeight)
    {
        int w = toMultipleOf16(outputWidth);
        int h = toMultipleOf16(outputHeight);
        return new Pair<Integer,Integer>(w,h);
    }

    /**
     * @return nearest multiple of 16 (remainders up to 7 round down, larger ones round up)
     */
    private static int toMultipleOf16(int n) {
        // Exact multiples are returned unchanged; 100 leaves 4 and becomes 96, while 104 leaves 8
        // and becomes 112.
        int remainder = n % 16;
        if (remainder != 0) {
            if (remainder <= 7) {
                n -= remainder;
            } else {
                n += (16 - remainder);
            }
        }
        return n;
    }


	/**
	 * The native object is created before the player, which takes this instance and reports save
	 * and action events back to it.
	 */
	public MTMVCoreApplication(){
		nativeCreate();
	    player = new MTMVPlayer(this);
        player.setOnSaveListenerInternal(this);
        player.setOnPlayerActionListener(this);

		// One recorder is kept for the object's life; createFlyRecorderIfNecessary configures it
		// on each hardware save, and dispose releases it.
		mFlyRecorder = new EglVideoRecorder();
	}

	@Override
    public void create() {
        // The application must already be set, through setGraphics or setApplication. The output
        // size is configured before nativeInit, so the native core starts with it.
        PathResolver.checkState(null != application,
                "Application object must be sett before create!");
		nativeMVConfigOutputSize(output_width, output_height);
		nativeInit(surfaceWidth, surfaceHeight);

        // 录制窗口等同于显示窗口
        mOutputFrameTexName = getRenderTexture();

        if(null != listener)
        {
            listener.onApplicationCreated(this);
        }

        // Only hardware-mode players on API 18 or later hand the current GL context to the
        // recorder for its hardware encoding window.
        if(player.getHardwareMode() && android.os.Build.VERSION.SDK_INT >= 18) {
            // 传入硬编窗口的 GL 上下文
            mFlyRecorder.updateGlContext();
        }
	}

    @Override
    public void render () {
        // Skips drawing once nativeDestroyOnGL has cleared the handle.
        if(0 == mNativeApplication){
            return ;
        }
        // Pacing is skipped while saving, so export runs as fast as frames can be produced.
        if (enableFPSLimiter && !player.getSaveMode()) {
            fpsLimiter.delay();
        }
		nativeRender();

        GLDebug.checkGlError("render() _glBindFramebuffer begin");
        // Rebinds the default framebuffer after native drawing, with GL error checks around the
        // bind.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLDebug.checkGlError("glBindFramebuffer");
	}

    @Override
    public void resize(int width, int height) {
        // A native surface change is signalled only for a new size. The limiter is reset every
        // time, so the next render starts fresh timing instead of counting the resize gap.
        if(surfaceWidth != width || surfaceHeight != height)
        {
            nativeOnSurfaceChanged(width, height);

            surfaceWidth = width;
            surfaceHeight = height;
        }
		fpsLimiter.reset();
	}

	@Override
    public void pause() {
        nativeOnPause();
    }

	@Override
    public void resume() {
		nativeOnResume();
	}

    @Override
    public void touchDown(int id, float x, float y) {
		nativeTouchesBegin(id, x, y);
	}

	@Override
    public void touchUp(int id, float x, float y) {
		nativeTouchesEnd(id, x, y);
	}

	@Override
    public void touchMove(int[] id, float[] x, float[] y) {
		nativeTouchesMove(id, x, y);
	}

	@Override
    public void touchCancel(int[] id, float[] x, float[] y) {
		nativeTouchesCancel(id, x, y);
	}

	@Override
    public void dispose() {
        // The time and thread name of the teardown are recorded in fields for inspection.
        mSetNullTime = System.currentTimeMillis();
        mSetNullThread = Thread.currentThread().getName();

        if(null != listener)
        {
            listener.onApplicationDestroyed(this);
            listener = null;
        }

        // The recorder is stopped, its state reset and its encoder released, and then its GL
        // context is released on the GL thread, all before the native core is destroyed.
        if (mFlyRecorder != null) {
			if (mFlyRecorder.getEncoder() != null) {
				mFlyRecorder.getEncoder().stopRecording();
				mFlyRecorder.getConfig().getState().reset();
				mFlyRecorder.getEncoder().release();
			}
			runOnGLSync(new Runnable() {
				@Override
				public void run() {
					mFlyRecorder.releaseGlContext();
				}
			});
            mFlyRecorder = null;
        }

        // The player is stopped and released before the native core is deleted on the GL thread.
        // The player is nulled afterwards, which handleRecordError tolerates by catching
        // NullPointerException.
        if(0 != mNativeApplication) {
			player.stopAndRelease(false);
			nativeDestroyOnGL();
			player = null;
		}
    }

    @Override
    protected void finalize () {
    }

    long mSetNullTime;
    String mSetNullThread;
	/**
	 * Releases native GL state and deletes the native object on the GL thread, then zeroes the
	 * handle so later render calls return early.
	 */
	void nativeDestroyOnGL () {
	    // Make sure we dispose on GL thread
        runOnGLSync(new Runnable() {
            @Override
            public void run() {
                nativeReleaseGL_end();
                nativeDelete();
                mNativeApplication = 0L;
            }
        });
	}

    /**
     * Blocks until nativeReleaseGL_stop has run on the GL thread.
     */
    void releaseGL_stop() {
        runOnGLSync(new Runnable() {
            @Override
            public void run() {
                nativeReleaseGL_stop();
            }
        });
    }

    /**
     * Runs the runnable on the GL thread (or on a new thread when no GL thread is known)
     * and blocks until it has finished.
     */
    void runOnGLSync(final Runnable runnable) {
        // The GL thread id comes only from a GLSurfaceView20; any other view, or none, leaves it
        // at 0, and the work then runs on a fresh thread.
        View view = graphics.getView();
        long glThreadId;
        if (view != null && view instanceof GLSurfaceView20) {
            glThreadId = ((GLSurfaceView20) view).getGlThreadId();
        } else {
            glThreadId = 0L;
        }
        final Object synch = new Object();
        final boolean[] running = new boolean[1];
        // The wrapper runs the work and clears the flag under the same lock the caller waits on,
        // so the wake-up cannot be missed.
        Runnable runnable2 = new Runnable() {
            @Override
            public void run() {
                synchronized (synch) {
                    runnable.run();
                    running[0] = false;
                    synch.notifyAll();
                }
            }
        };
        if (glThreadId > 0L) {
            // When already on the GL thread, the work runs inline and the flag stays false,
            // because queueing and then waiting here would block the thread that must run the
            // event.
            if (glThreadId == Thread.currentThread().getId()) {
                runnable2.run();
            } else {
                // The flag is set before queueing, so the wait loop below blocks until the wrapper
                // clears it.
                running[0] = true;
                ((GLSurfaceView) view).queueEvent(runnable2);
            }
        } else {
            running[0] = true;
            new Thread(runnable2).start();
        }
        synchronized (synch) {
            // Loops on the flag to survive spurious wake-ups; an interrupt is logged and waiting
            // resumes.
            while (running[0]) {
                try {
                    synch.wait();
                } catch (InterruptedException e) {
                    Log.e(LOG_TAG, "waiting for releaseGL_stop synchronization failed!");
                }
            }
        }
    }

    public native void setBackgroundColor(int red, int green, int blue) ;

    /**
     * Also pushes the current native-touch flag to the new graphics, so a value set earlier with
     * setIsEnableNativeTouch is not lost.
     */
    public void setGraphics(AndroidGraphics gfx, Application app)
    {
        graphics = gfx;
        graphics.setIsEnableNativeTouch(mIsEnableNativeTouch);
        this.setApplication(app);
    }

    public void setFPS(float fps)
    {
        fpsLimiter.setFPS(fps);
    }

    public void setEnableFPSLimiter(boolean enableFPSLimiter)
    {
        this.enableFPSLimiter = enableFPSLimiter;
    }

    public MTMVCoreApplicationListener getListener()
    {
        return listener;
    }

    public MTMVPlayer getPlayer() {
        return player;
    }

    public void setListener(MTMVCoreApplicationListener listener)
    {
        this.listener = listener;
    }

    public int getOutput_width() {
        return output_width;
    }

    public void setOutput_width(int output_width) {
        // An odd width is raised by one with a warning, so 359 becomes 360; setOutput_height
        // follows the same rule.
        if((output_width & 0x1) != 0)
        {
            Logger.warn("Please don't use odd width size. like " + output_width);
            output_width += 1;
        }

        this.output_width = output_width;
    }

    public int getOutput_height() {
        return output_height;
    }

    public void setOutput_height(int output_height) {
        if((output_height & 0x1) != 0)
        {
            Logger.warn("Please don't use odd height size. like " + output_height);
            output_height += 1;
        }

        this.output_height = output_height;
    }

    public int getSurfaceWidth() {
        return surfaceWidth;
    }

    /**
     * Unlike the output size, an odd surface size is rejected with InvalidParameterException
     * rather than adjusted.
     */
    public void setSurfaceWidth(int surfaceWidth) {
        if((surfaceWidth & 0x1) != 0)
        {
            throw new InvalidParameterException("Surface width must be not odd number");
        }

        this.surfaceWidth = surfaceWidth;
    }

    public int getSurfaceHeight() {
        return surfaceHeight;
    }

    public void setSurfaceHeight(int surfaceHeight) {
        if((surfaceHeight & 0x1) != 0)
        {
            throw new InvalidParameterException("Surface height must be not odd number");
        }

        this.surfaceHeight = surfaceHeight;
    }

    public String getMaterialPath() {
		return materialPath;
	}

	/**
	 * Stored locally and forwarded to the native core at once.
	 */
	public void setMaterialPath(String materialPath) {
		this.materialPath = materialPath;
		nativeSetMaterialPath(materialPath);
	}

	public void setIsEnableNativeTouch(boolean enable){
        mIsEnableNativeTouch = enable;
        if(null != graphics)graphics.setIsEnableNativeTouch(mIsEnableNativeTouch);
    }

    private native void nativeMVConfigOutputSize (int width, int height) ;
    private native void nativeCreate () ;
    private native void nativeDelete() ;
    private native void nativeOnPause () ;
    private native void nativeOnResume () ;
    private native void nativeReleaseGL_stop();
    private native void nativeReleaseGL_end();
    private native void nativeOnSurfaceChanged (int width, int height) ;
    private native void nativeInit (int width, int height) ;
    private native void nativeRender () ;
    private native boolean isFrameAvailable();
    private native void resetFrameAvailable();
    private native int getRenderTexture();
    private static native void nativeTouchesBegin (int id, float x, float y) ;
    private static native void nativeTouchesMove (int[] id, float[] x, float[] y) ;
    private static native void nativeTouchesEnd (int id, float x, float y) ;
    private static native void nativeTouchesCancel (int[] id, float[] x, float[] y);
	private static native void nativeSetLogLevel(int logLevel);
	private native int getAudioBufferData(ByteBuffer dstBuf, int bufLen);
    private native void nativeSetMaterialPath(String materialPath);
    private native void nativeSetUseGlFinish(boolean glFinishEnabled);

    public void setUseGlFinish(boolean glFinishEnabled) {
        this.nativeSetUseGlFinish(glFinishEnabled);
    }

    public void setApplication(Application application) {
        this.application = application;
    }

    @Override
    public void onPaused() {
    }

    @Override
    public void onResumed() {
    }

    /***** Save Events ******/

    private EglVideoRecorder createFlyRecorderIfNecessary() {
        // An encoder is built only in hardware mode, from the output size and the player's save
        // path, bitrate and frame rate; in other modes the existing recorder is returned
        // untouched. Any exception or error while building the encoder yields null.
        if (player.getHardwareMode()) {
            MediaEncoder encoder = null;
            try {
                MediaEncoder.Builder encodeBuilder = new MediaEncoder.Builder(player.getVideoSavePath());
                encodeBuilder.setSize(output_width, output_height).
                        setBitrate((int)player.getVideoOutputBitrate()).setFrameRate(player.getVideoOutputFrameRate());
                encoder = encodeBuilder.build();
            } catch (Exception e) {
				e.printStackTrace();
				return null;
			} catch (Throwable e) {
                return null;
            }
            if (encoder == null) {
                return null;
            }
            // The first hardware save sets up the encoder, its audio source and its listener;
            // later saves only apply the new encoder's configuration to the existing one.
            if (mFlyRecorder.getEncoder() == null) {
                mFlyRecorder.initEncoder(encoder);
				mFlyRecorder.getEncoder().setDebugMode(player.getDebugHardwareSaveMode());
                mFlyRecorder.setAudioDataSource(new EglVideoRecorder.AudioDataSource() {
                    @Override
                    public int dataForAudioEncoder(ByteBuffer recordingAudio, int size) {
                        // Audio for the encoder is copied from the native core into the supplied
                        // buffer.
                        return getAudioBufferData(recordingAudio, size);
                    }
                });
                mFlyRecorder.getEncoder().setRecordListener(new RecordEncoder.RecordListener() {
                    @Override
                    public void onRecordStart(int i) {

                    }

                    @Override
                    public void onRecordStop(int i) {
                        // Encoder or stop errors here, and prepare or encoder errors below, fall
                        // back to a software save; an illegal output path throws instead.
                        if (i == RecordEncoder.RecordStatus.ENCODER_ERROR || i == RecordEncoder.RecordStatus.STOP_ERROR) {
                            handleRecordError();
                        }
                    }

                    @Override
                    public void onRecordPrepare(int i) {
                        if (i == RecordEncoder.RecordStatus.ILLEGAL_OUTPUT_PATH) {
                            throw new RuntimeException("illegal output file path");
                        }
                        if (i == RecordEncoder.RecordStatus.PREPARE_ERROR || i == RecordEncoder.RecordStatus.ENCODER_ERROR) {
                            handleRecordError();
                        }
                    }

                    @Override
                    public void onVideoFileAvailable() {
                    }

                    @Override
                    public void onRecordProgress(long currentPosition) {
                    }
                });
            } else {
                mFlyRecorder.applyConfig(encoder);
            }
        }
        return mFlyRecorder;
    }

    @Override
    public void onSaveBegan(MTMVPlayer player) {
        if (this.player.getHardwareMode()) {
            EglVideoRecorder recorder = createFlyRecorderIfNecessary();
			// If no recorder or encoder could be set up, the player is stopped; the started flag
			// is set either way.
			if (recorder != null && recorder.getEncoder() != null) {
				mFlyRecorder.getEncoder().startRecording();
			} else {
				this.player.stop();
			}
            mFlyRecorderStarted = true;
        }
    }

	/**
	 * Stops the player, switches it out of hardware mode and posts an event to it. A
	 * NullPointerException, as happens when dispose has already nulled the player, is ignored.
	 */
	private void handleRecordError() {
		try {
			player.stop();
			player.setHardwareMode(false);
			player.postEvent(100, 65537, 0, null);
		} catch (NullPointerException e) {
		}
	}

    @Override
    public void onSaveEnded(MTMVPlayer player) {
		if (this.player.getHardwareMode()) {
            // Ending or cancelling a save stops recording and resets recorder state but keeps the
            // encoder for later saves; only dispose releases it.
            mFlyRecorderStarted = false;
			if (mFlyRecorder != null && mFlyRecorder.getEncoder() != null) {
				mFlyRecorder.getEncoder().stopRecording();
				mFlyRecorder.getConfig().getState().reset();
			}
        }
    }

    @Override
    public void onSaveFrameAvailable(MTMVPlayer player,int frameIndex) {
		if (this.player.getHardwareMode() && mFlyRecorder != null) {
			// The frame index times 1000 is the timestamp passed with the texture, so frame 30
			// gives 30000.
			mFlyRecorder.drawFrame(mOutputFrameTexName, frameIndex * 1000L);
		}
    }

    @Override
    public void onSaveCanceled(MTMVPlayer player) {
        if (this.player.getHardwareMode()) {
            mFlyRecorderStarted = false;
			if (mFlyRecorder != null && mFlyRecorder.getEncoder() != null) {
				mFlyRecorder.getEncoder().stopRecording();
				mFlyRecorder.getConfig().getState().reset();
			}
        }
    }
}
