/*
 * Video importer backed by a MediaFilter. The static block loads the native libraries.
 * openInternal creates a native callback handle, initialises and opens the filter, then caches the
 * real and display sizes, rotation, bitrate and stream durations, while duration and frame rate
 * are asked of the filter on each call. postInfo turns numeric info codes into listener calls, and
 * closeInternal closes the filter only while opened2 is set.
 */
package com.renvozo.media.tools.editor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.renvozo.media.tools.NativeLoader;
import com.renvozo.media.tools.filter.MediaFilter;

import java.io.File;
import java.lang.ref.WeakReference;

class VideoFilterEdit extends VideoImporter {

    /**
     * Records whether mediaFilter is open, separately from the parent's opened flag; openInternal
     * and closeInternal keep it in step with the filter.
     */
    private boolean opened2 = false;
    /**
     * When true, postInfo drops every event.
     */
    private static boolean disabled = false;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final File cacheDir;
    private int videoWidth;
    private int videoHeight;
    private MediaFilter mediaFilter;
    private int flags;

    private int showWidth;
    private int showHeight2;
    private int rotation2;
    private long videoBitrate;
    private long startTime;
    private long endTime;

    static {
        // Runs before any instance exists so the native CreateJniCallBack can link; if the load
        // failed, that call throws UnsatisfiedLinkError, which the parent's open() catches and
        // turns into false.
        NativeLoader.loadNativeLibraries();
    }

    public VideoFilterEdit(Context context) {
        mediaFilter = new MediaFilter();
        cacheDir = context.getExternalCacheDir();
        flags = 0;
    }

    @Override
    public void onOpened() {
    }

    @Override
    protected boolean openInternal(String source) {
        // A reopen first closes the filter left from the previous open.
        if (opened2) {
            mediaFilter.close();
            opened2 = false;
        }

        Log.d("VideoFilterEdit", "init");
        // The callback handle is created before init and handed to open, and this happens even
        // when the file turns out to be missing.
        long callback_this = CreateJniCallBack();
        mediaFilter.init();

        if (!new File(source).exists()) {
            // opened2 is false on every path that reaches here, so a missing file returns false.
            return opened2;
        }

        try {
            opened2 = mediaFilter.open(source, callback_this);
            if (opened2) {
                videoWidth = mediaFilter.getMediaRealWidth();
                videoHeight = mediaFilter.getMediaRealHeight();
                showWidth = mediaFilter.getMediaShowWidth();
                showHeight2 = mediaFilter.getMediaShowHeight();
                rotation2 = mediaFilter.getMediaRotate();
                videoBitrate = mediaFilter.getMediaVideoRate();
                // startTime and endTime hold the video and audio stream durations, as the filter's
                // getters supply them.
                startTime = mediaFilter.getVideoStreamDuration();
                endTime = mediaFilter.getAudioStreamDuration();
                Log.d("VideoFilterEdit", "mVideoWidth " + videoWidth + " mVideoHeight " + videoHeight + "mRotation" + rotation2 + "mVideoBitrate" + videoBitrate + "mediaduration " + mediaFilter.getMediaDuration());
                return true;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
        return false;
    }

    @Override
    protected long readBitrate() {
        return videoBitrate;
    }

    @Override
    protected int readShowHeight() {
        return showHeight2;
    }

    @Override
    protected void closeInternal() {
        // The parent's close() calls this only while its own flag is set, so this branch runs only
        // when the two flags disagree.
        if (!opened2) {
            Log.e("VideoFilterEdit", "Cut video err, open file first!");
        } else {
            mediaFilter.close();
            Log.i("VideoFilterEdit", "video close");
            opened2 = false;
        }
    }

    public native long CreateJniCallBack();

    /**
     * Dispatches code 1 to onOpened, 2 to onProgress with both params, 3 to onClosed and 4 to
     * onFinished, and ignores any other code; for example postInfo(2, 0.5, 1200) calls
     * onProgress(this, 0.5, 1200.0).
     */
    public void postInfo(int infoCode, double infoParam1, double infoParam2) {
        if (disabled) {
            return;
        }
        WeakReference listener2;
        // The listener is read under the class lock and held through a WeakReference, and each
        // branch checks get() again before casting.
        synchronized (VideoFilterEdit.class) {
            if (this.getListener2() == null) {
                Log.e("VideoFilterEdit", "_postInfo getListener() == null return");
                return;
            }

            listener2 = new WeakReference<>(this.getListener2());
        }


        if(infoCode == 1){
            if (listener2.get() != null) {
                VideoImporter.VideoImportListener listener = (VideoImporter.VideoImportListener) listener2.get();
                if (listener != null)
                    listener.onOpened(this);
            }
        }else if(infoCode == 2){
            if (listener2.get() != null) {
                VideoImporter.VideoImportListener listener = (VideoImporter.VideoImportListener) listener2.get();
                if (listener != null)
                    listener.onProgress(this, infoParam1, infoParam2);
            }
        }else if (infoCode == 3){
            if (listener2.get() != null) {
                VideoImporter.VideoImportListener listener = (VideoImporter.VideoImportListener) listener2.get();
                if (listener != null)
                    listener.onClosed(this);
            }
        }else if(4 == infoCode){
            if (listener2.get() != null) {
                VideoImporter.VideoImportListener listener = (VideoImporter.VideoImportListener) listener2.get();
                if (listener != null)
                    listener.onFinished(this);
            }
        }
    }

    @Override
    protected int readWidth() {
        return videoWidth;
    }

    @Override
    protected int readHeight() {
        return videoHeight;
    }

    @Override
    protected double readDuration() {
        return mediaFilter.getMediaDuration();
    }

    @Override
    protected long readStartTime() {
        return startTime;
    }

    @Override
    protected long readEndTime() {
        return endTime;
    }

    @Override
    protected int readRotation() {
        return rotation2;
    }

    @Override
    protected float readFrameRate() {
        return mediaFilter.getAverFrameRate();
    }

    @Override
    protected int readShowWidth() {
        return showWidth;
    }

    public enum MTVideoImportSizeMode {
        MT_IMPORT_MAX_SIZE,
        MT_IMPORT_MIN_SIZE,
        MT_IMPORT_MIN_SIZE_MULTIPLE_16,
        MT_IMPORT_FREE
    };

    public enum MeiPaiWaterMarkType {
        WATERMARK_NONE,
        WATERMARK_TOP_LEFT,
        WATERMARK_TOP_RIGHT,
        WATERMARK_BOTTOM_LEFT,
        WATERMARK_BOTTOM_RIGHT
    };
}
