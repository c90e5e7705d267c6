/*
 * Plays a recorded video in an embedded MTMV rendering view, keeps a still cover frame over it,
 * and exports the clip with an optional JPEG cover. onCreate loads the record bean from the intent
 * or from saved state. onCreateView builds the player and registers this class for every player
 * callback. onApplicationCreated opens the file, fits the track into the output size, builds the
 * timeline and starts async preparation; onPrepared then starts preview playback. exportVideo
 * captures a frame, adds the watermark subtitle in the background, runs a save-mode pass and can
 * write a cover on a pool thread, with a CyclicBarrier joining the save end and the cover write
 * before the host is told the video is ready.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.video;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.renvozo.core.processor.BlurProcessor;
import com.renvozo.core.util.CacheUtil;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.media.mtmvcore.MTMVGroup;
import com.renvozo.media.mtmvcore.MTMVTimeLine;
import com.renvozo.media.mtmvcore.MTMVTrack;
import com.renvozo.media.mtmvcore.MTSubtitle;
import com.renvozo.mtmvcore.application.MTMVCoreApplication;
import com.renvozo.mtmvcore.application.MTMVPlayer;
import com.renvozo.mtmvcore.backend.android.AndroidApplicationConfiguration;
import com.renvozo.mtmvcore.backend.android.AndroidFragmentApplication;
import com.renvozo.webview.utils.MainThreadUtils;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.utils.FilePaths;
import com.s10.camera.for_.galaxy.s10.common.utils.OrientationTracker;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.util.PathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.SyncTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskCallback;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskDispatcher;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.LoadingDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.layerimage.layer.RealtimeFilterImageView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.layerimage.layer.LayerImageUtil;
import com.s10.camera.for_.galaxy.s10.gl.support.HardwareSwitches;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.VideoRecordBean;
import com.s10.camera.for_.galaxy.s10.selfie.helper.watermark.WatermarkManager;
import com.s10.camera.for_.galaxy.s10.selfie.helper.watermark.WatermarkRenderer;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

public class TakeModeVideoPlayFragment extends AndroidFragmentApplication implements MTMVCoreApplication.MTMVCoreApplicationListener, MTMVPlayer.OnErrorListener, MTMVPlayer.OnInfoListener, MTMVPlayer.OnPreparedListener, MTMVPlayer.OnSaveInfoListener {

    public static final String TAG = "TakeModeVideoPlayFragment";

    private RealtimeFilterImageView coverView;
    private FrameLayout playContainer;
    private View waterMarkParent;
    private ImageView waterMarkView;

    /**
     * Direct buffer of output width × height × 4 bytes, handed to the player as its first-frame
     * save buffer and read back by getFrameBitmap. It is null before preparePlayer, after
     * releaseFrameBuffer, or when allocation threw.
     */
    private ByteBuffer frameBuffer = null;
    /**
     * Starts true and is reloaded from the online switch when the fragment is recreated. onError
     * sets it to false so that a save which failed on hardware runs again in software, and later
     * saves stay in software.
     */
    private boolean hardwareMode = true;
    /**
     * Set when exportVideo captured a usable frame, so animateCoverOut can skip a second capture;
     * animateCoverOut resets it after use.
     */
    private boolean frameCaptured;
    /**
     * Set in onApplicationDestroyed and cleared in onApplicationCreated; canOperate refuses to
     * work while it is true.
     */
    private boolean destroyed;
    private boolean volumeOn;
    private MTMVCoreApplication mtmvApplication;
    private MTMVPlayer player;
    private MTMVTimeLine timeLine;
    private MTMVTrack videoTrack;
    private LoadingDialog progressDialog;
    private HostCallback host;
    private String savePath;
    private View rootView;
    /**
     * Computed by animateCoverOut and reused by animateCoverIn, so the grow animation mirrors the
     * last shrink. The defaults apply if animateCoverIn runs first.
     */
    private float coverScale = 0.75F;
    private float coverPivotY = 0.5F;
    /**
     * Created once, lazily, in animateCoverIn and reused, so animateCoverOut can cancel a pending
     * hide with removeCallbacks on the same instance.
     */
    private Runnable coverHideRunnable;
    private Bitmap coverBitmap;
    private Bitmap blurBitmap;
    private Handler handler = new Handler();
    /**
     * The importer's duration multiplied by 1000; it is used as the length of the track, the group
     * and the watermark subtitle.
     */
    private long duration;
    /**
     * First the importer's display size, then overwritten in onApplicationCreated with the size
     * fitted into the output frame. updateCoverBitmap and createSubtitleTrack see the fitted
     * values.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Created per export with 1 party (save end only) or 2 (save end plus cover write). Its action
     * runs once all parties have arrived.
     */
    private CyclicBarrier saveBarrier;
    private MTSubtitle subtitle;

    private String label = "";


    /**
     * Sizes the buffer at 4 bytes per pixel; for example, 720×1280 gives 3,686,400 bytes. If
     * allocation throws, the exception is printed and the field keeps its prior value, which is
     * null when called from preparePlayer.
     */
    private void allocateFrameBuffer(int width, int height) {
        // Allocate a ByteBuffer to receive the pixels from the rendered frame
        try {
            frameBuffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.LITTLE_ENDIAN);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The buffer is only registered with the player when both exist, so a failed allocation
        // leaves the player without a first-frame target.
        if (frameBuffer != null && player != null) {
            player.setFirstFrameSaveBuffer(frameBuffer);
        }
    }

    /**
     * Recycles the bitmap behind a BitmapDrawable, while the view still holds that drawable.
     * coverHideRunnable therefore hides the view first. Drawables of other kinds, such as the
     * color drawable from showFrameCover, are left untouched.
     */
    private void recycleViewBitmap(ImageView imageView) {
        if (imageView == null) {
            return;
        }

        Drawable drawable = imageView.getDrawable();
        if (drawable != null && drawable instanceof BitmapDrawable) {
            Bitmap b = ((BitmapDrawable) drawable).getBitmap();
            if (b != null && !b.isRecycled()) {
                b.recycle();
            }
        }
    }

    /**
     * Posted to the view so it runs on the UI thread after the video size is known. Nothing
     * happens until width, height and host readiness all hold. The 1080 factors cancel out, so
     * ratio equals calculateScale(w, h) * DeviceHelper.getScreenWidth() / videoWidth.
     */
    private void updateCoverBitmap() {
        waterMarkView.post(new Runnable() {
            @Override
            public void run() {
                if (videoWidth > 0 && videoHeight > 0 && isHostReady()) {
                    // With watermarks disabled or no default bitmap, nothing changes on the view.
                    Bitmap bitmap = (AppInfo.isWatermarkEnabled() ? WatermarkManager.loadDefaultBitmap() : null);
                    if (null != bitmap) {
                        // setScale resets the matrix, so the effective transform is the scale
                        // followed by postRotate of the compensated angle.
                        Matrix matrix = new Matrix();
                        matrix.setRotate(recordBean.mCurrentOrientation);
                        // Worked example: if calculateScale gives 1, the screen is 1080 px wide
                        // and videoWidth is 720, the ratio is 1.5.
                        float ratio = (LayerImageUtil.calculateScale((float) videoWidth, (float) videoHeight) * 1080F / videoWidth) * com.renvozo.library.util.c.DeviceHelper.getScreenWidth() * 1F / 1080F;
                        matrix.setScale(ratio, ratio);
                        matrix.postRotate(OrientationTracker.toCompensatedAngle(recordBean.mCurrentOrientation));

                        // With filtering on, this builds a new transformed bitmap; the loaded
                        // source bitmap is not recycled here.
                        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        waterMarkView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    private boolean isHostReady() {
        if (host == null) {
            return false;
        }

        return host.isHostPrepared();
    }

    /**
     * Runs in a background task that exportVideo starts after the frame capture. It needs the
     * fitted videoWidth, videoHeight and duration and the non-null timeLine, all set in
     * onApplicationCreated. An empty plist path adds no subtitle. The subtitle starts with the
     * host's visibility choice, and saveVideo later forces it visible.
     */
    private void createSubtitleTrack() {
        if (!isHostReady() || !AppInfo.isWatermarkEnabled()) {
            return;
        }

        String label = WatermarkManager.getPlistPath(WatermarkManager.getLocaleFileName());
        if (!TextUtils.isEmpty(label)) {
            subtitle = WatermarkRenderer.createSubtitle(label, videoWidth, videoHeight, duration, isSubtitleShown(), recordBean.mCurrentOrientation);
            if (subtitle != null) {
                timeLine.addSubtitle2(subtitle);
            }
        }
    }

    /**
     * Resets the player to preview mode at position 0 and gives it a fresh first-frame buffer
     * sized to the output, then prepares asynchronously. onPrepared starts playback only if the
     * fragment is resumed. It does nothing until the core app, the player and the timeline all
     * exist.
     */
    private void preparePlayer() {
        if (player == null || timeLine == null || mtmvApplication == null) {
            return;
        }

        // The player is stopped before its timeline and mode are replaced; restartPlayback and
        // saveVideo follow the same stop-then-configure order.
        player.stop();
        if (subtitle != null) {
            subtitle.setVisible(isSubtitleShown());
        }

        player.setTimeLine(timeLine);
        player.setSaveMode(false);
        player.seekTo(0L, true);
        // Dropping the old buffer before allocating means a failed allocation leaves frameBuffer
        // null, so getFrameBitmap then returns null.
        releaseFrameBuffer();
        allocateFrameBuffer(mtmvApplication.getOutput_width(), mtmvApplication.getOutput_height());
        player.prepareAsync();
    }

    private void hideFrameCover() {
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the cached coverBitmap while it is usable. Otherwise it builds an ARGB_8888 bitmap
     * from frameBuffer at the output size, matching the w×h×4 allocation because both use the same
     * output size getters. The buffer is rewound because copyPixelsFromBuffer reads from its
     * current position.
     */
    private Bitmap getFrameBitmap() {
        if (com.renvozo.library.util.b.BitmapUtils.isAvailable(coverBitmap)) {
            return coverBitmap;
        }

        if (frameBuffer != null) {
            coverBitmap = Bitmap.createBitmap(mtmvApplication.getOutput_width(), mtmvApplication.getOutput_height(), Bitmap.Config.ARGB_8888);
            frameBuffer.rewind();
            coverBitmap.copyPixelsFromBuffer(frameBuffer);
        } else {
            coverBitmap = null;
        }

        return coverBitmap;
    }

    /**
     * Holds the video path, output size and orientation. It comes from the intent extra on a fresh
     * start or from the saved bundle; when it is null, initPlayer ends the activity with an error.
     */
    protected VideoRecordBean recordBean;

    /**
     * The parent's height is set inside a post, so getWidth returns the laid-out width. For
     * example, width 1080 with a 720×1280 output gives a height of 1920, truncated to int. The
     * watermark corner then depends on the orientation: 90 gives bottom-right, 180 top-right, 270
     * top-left, and any other value bottom-left.
     */
    protected void alignWaterMark() {
        final int orientation = recordBean.mCurrentOrientation;

        if (recordBean.mOutputHeight > 0 && recordBean.mOutputWidth > 0) {
            waterMarkParent.post(new Runnable() {
                @Override
                public void run() {
                    waterMarkParent.getLayoutParams().height = (int) ((float) (waterMarkParent.getWidth() * recordBean.mOutputHeight) / recordBean.mOutputWidth);
                }
            });
        }

        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) waterMarkView.getLayoutParams();

        switch (orientation) {
            case 90:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                // The return skips the shared ALIGN_PARENT_TOP below; only the 180 and 270 cases
                // break into it.
                return;
            case 180:
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 270:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                break;
            default:
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                return;
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    }

    /**
     * Hops to the main thread. A null or unusable bitmap clears the image but leaves the
     * visibility as it is, while a usable one also makes the cover visible.
     */
    public void showCoverBitmap(Bitmap bitmap) {
        if (coverView == null) {
            return;
        }

        final Bitmap bitmap1 = bitmap;

        MainThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (coverView != null) {
                    coverView.setImageBitmap(bitmap1);

                    if (com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap1) && coverView.getVisibility() != View.VISIBLE) {
                        coverView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * On a fresh start, the bean comes from the activity intent. On recreation, the bean comes
     * from the bundle, the hardware mode comes from the online switch, and the cover and blur
     * bitmaps are reloaded from cache files in a background task. Those bitmaps may therefore
     * still be null just after onCreate returns.
     */
    protected void restoreState(Bundle savedInstanceState) {
        Intent intent;

        if (savedInstanceState == null) {
            intent = getActivity().getIntent();
            if (intent != null) {
                recordBean = (VideoRecordBean) intent.getSerializableExtra("EXTRA_VIDEO_RECORD_MODEL");
                if (recordBean != null) {
                    Debug.a(TAG, "Video path is " + recordBean.mVideoPath);
                }
            }
        } else {
            recordBean = (VideoRecordBean) savedInstanceState.getSerializable("EXTRA_VIDEO_RECORD_MODEL");
            hardwareMode = com.renvozo.hardwareonlineswitchadapter.HardwareOnlineSwitch.getInstance().isHdSaveEnabled();

            TaskDispatcher.getInstance().submit(new SyncTask("TakeModeVideoPlayFragment-Resotre") {
                @Override
                public Object doInBackground() {
                    if (com.renvozo.library.util.d.FileUtils.exists(getCoverCachePath())) {
                        coverBitmap = CacheUtil.cache2AndroidBitmap(getCoverCachePath());
                    }

                    if (com.renvozo.library.util.d.FileUtils.exists(getBlurCachePath())) {
                        blurBitmap = CacheUtil.cache2AndroidBitmap(getBlurCachePath());
                    }
                    return null;
                }
            });
        }
    }

    /**
     * Builds the core application and its rendering view, puts the view centred in the play
     * container, and overrides the output size only when the bean has positive dimensions. It then
     * sets a white background, looping, and this fragment as the listener for every player
     * callback. onApplicationCreated continues the setup.
     */
    protected void initPlayer(View rootView) {
        if (recordBean == null) {
            finishWithError();
            return;
        }

        mtmvApplication = new MTMVCoreApplication();
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.r = 8;
        config.g = 8;
        config.b = 8;
        config.a = 8;
        View view = initializeForView(mtmvApplication, config);

        playContainer = (FrameLayout) rootView.findViewById(R.id.fl_video_ar_play_container);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        playContainer.addView(view, params);

        if (recordBean.mOutputWidth > 0 && recordBean.mOutputHeight > 0) {
            Debug.a(TAG, "Video output w = " + recordBean.mOutputWidth + ", output h = " + recordBean.mOutputHeight);
            mtmvApplication.setOutput_width(recordBean.mOutputWidth);
            mtmvApplication.setOutput_height(recordBean.mOutputHeight);
        }

        mtmvApplication.setGraphics(graphics, this);
        mtmvApplication.setListener(this);
        mtmvApplication.setBackgroundColor(255, 255, 255);
        player = mtmvApplication.getPlayer();
        player.setHardwareMode(hardwareMode);
        player.setLooping(true);
        player.setOnPreparedListener(this);
        player.setOnSaveInfoListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
    }

    /**
     * Pauses first so the frame read is stable, then reads it through postRunnable into a new
     * buffer. The callback is invoked once on every path. On success it runs on the UI thread with
     * the bitmap; otherwise it gets null on whatever thread reached that branch. showCoverBitmap
     * itself hops to the main thread.
     */
    public void captureFrame(final BitmapCallback callback) {
        if (canOperate()) {
            pausePlayback();
            postRunnable(new Runnable() {
                public void run() {
                    if (player != null) {
                        // This buffer is separate from frameBuffer and holds 4 bytes per pixel of
                        // the current output size.
                        ByteBuffer buffer = ByteBuffer.allocateDirect(mtmvApplication.getOutput_width() * mtmvApplication.getOutput_height() * 4).order(ByteOrder.LITTLE_ENDIAN);
                        player.getCurrentFrame(buffer);
                        final Bitmap bitmap = Bitmap.createBitmap(mtmvApplication.getOutput_width(), mtmvApplication.getOutput_height(), Bitmap.Config.ARGB_8888);
                        buffer.rewind();
                        bitmap.copyPixelsFromBuffer(buffer);
                        // clear only resets the position and limit; the bitmap already holds its
                        // own copy of the pixels.
                        buffer.clear();
                        if (canOperate()) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    showCoverBitmap(bitmap);
                                    if (callback != null) {
                                        callback.onResult(bitmap);
                                    }
                                }
                            });
                        } else {
                            showCoverBitmap(null);
                            if (callback != null) {
                                callback.onResult(null);
                            }
                        }
                    } else {
                        showCoverBitmap(null);
                        if (callback != null) {
                            callback.onResult(null);
                        }
                    }
                }
            });
        } else {
            showCoverBitmap((Bitmap) null);
            if (callback != null) {
                callback.onResult((Bitmap) null);
            }
        }
    }

    /**
     * Switches the player to save mode with the given path and makes the subtitle visible, so the
     * watermark appears in the saved file whatever the preview setting. After prepareAsync,
     * onSaveBegan starts the encode and onSaveEnded stops it and joins the barrier. onError calls
     * this again with the same path after disabling hardware mode. An empty path or a missing
     * player is ignored.
     */
    public void saveVideo(String videoSavePath) {
        if (player == null || TextUtils.isEmpty(videoSavePath)) {
            return;
        }

        savePath = videoSavePath;
        player.stop();
        if (subtitle != null) {
            subtitle.setVisible(true);
        }

        player.setVideSavePath(videoSavePath);
        player.setSaveMode(true);
        player.setTimeLine(timeLine);
        player.setHardwareMode(hardwareMode);
        player.prepareAsync();
    }

    public void exportVideo(final String outputPath, final String coverPath) {
        // Example: with a cover path the barrier needs 2 arrivals, onSaveEnded and the cover
        // thread; without one, onSaveEnded alone trips it.
        int parties = !TextUtils.isEmpty(coverPath) ? 2 : 1;
        // The barrier action runs on whichever thread arrives last, so it posts the dialog
        // dismissal and the host notification to the UI thread.
        saveBarrier = new CyclicBarrier(parties, new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        if (host != null) {
                            host.setVideoReady(true);
                        }
                    }
                });
            }
        });

        if (host != null) {
            host.onSaveStart();
        }

        // The frame is captured before the save starts, because saveVideo switches the player into
        // save mode, and pausePlayback and captureFrame's pause do nothing in that mode.
        captureFrame(new BitmapCallback() {
            @Override
            public void onResult(Bitmap bitmap) {
                if (com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap)) {
                    frameCaptured = true;
                }

                TaskDispatcher.getInstance().submit(new SyncTask("createSubtitleTrack") {
                    @Override
                    public Object doInBackground() {
                        createSubtitleTrack();
                        return null;
                    }
                }, new TaskCallback() {
                    @Override
                    public void onError() {
                        dismissDialog();
                    }

                    @Override
                    public void onSuccess(Object data) {
                        // The parent directory of the output file is created first if it does not
                        // exist.
                        File dir = new File(outputPath);
                        if (!dir.getParentFile().exists()) {
                            com.renvozo.library.util.d.FileUtils.mkdirs(dir.getParentFile().getAbsolutePath());
                        }

                        saveVideo(outputPath);

                        if (!TextUtils.isEmpty(coverPath)) {
                            // The cover work runs off the callback thread. It empties and
                            // recreates the frame-thumb directory, writes the cover and blur, then
                            // joins the barrier as the second party.
                            ExecutorManager.getBestPool().getExecutor().execute(new NamedRunnable("VideoPlay") {
                                @Override
                                public void doWork() {
                                    String rootDir = FilePaths.VideoPaths.getFrameThumbDirectory();

                                    com.renvozo.library.util.d.FileUtils.deleteDir(new File(rootDir), false);
                                    com.renvozo.library.util.d.FileUtils.mkdirs(rootDir);

                                    saveCoverImage(coverPath);

                                    awaitBarrier();
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * The timeline volume is 1 or 0, and volumeOn records the request only when it was actually
     * applied.
     */
    public void setVolumeOn(boolean volumeOn) {
        if (canOperate() && timeLine != null) {
            timeLine.setVolume(volumeOn ? 1.0F : 0.0F, 0);
            this.volumeOn = volumeOn;
        }
    }

    /**
     * Shrinks the whole root view around its centre, or around a point a quarter of the way down
     * in portrait, and keeps it shrunk. The surface is then hidden behind a still cover. Example:
     * a 1080 px screen with 75 dp = 225 px on each side gives (1080 − 450) / 1080 ≈ 0.583.
     */
    public void animateCoverOut() {
        if (rootView != null) {
            coverScale = (com.renvozo.library.util.c.DeviceHelper.getScreenWidth() - com.renvozo.library.util.c.DeviceHelper.dpToPx(75.0F) * 2) * 1.0F / rootView.getWidth();
            coverPivotY = host != null && host.isPortrait() ? 0.25F : 0.5F;

            // Cancels a cover hide still pending from animateCoverIn, so the cover stays up while
            // the view is shrunk.
            if (coverHideRunnable != null) {
                handler.removeCallbacks(coverHideRunnable);
            }

            ScaleAnimation scaleAnimation = new ScaleAnimation(1F, coverScale, 1F, coverScale, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, coverPivotY);
            scaleAnimation.setDuration(200);
            scaleAnimation.setFillAfter(true);
            rootView.startAnimation(scaleAnimation);
        }

        // After an export capture the cover already shows that frame, so only playback is paused.
        // Otherwise a new capture puts the cover up before the surface is hidden.
        if (frameCaptured) {
            pausePlayback();
            playContainer.setVisibility(View.GONE);
            frameCaptured = false;
        } else {
            captureFrame(new BitmapCallback() {
                @Override
                public void onResult(Bitmap bitmap) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            playContainer.setVisibility(View.GONE);
                        }
                    });
                }
            });
        }
    }

    /**
     * Reuses or builds the frame bitmap, stores a stack-blurred copy in blurBitmap with a radius
     * of the longer side divided by 20 (1280×720 gives 64), then writes the original as JPEG. It
     * returns the save result, or false when no frame was available. exportVideo runs it on a pool
     * thread.
     */
    public boolean saveCoverImage(String coverPath) {
        Bitmap bitmap = getFrameBitmap();
        boolean success = com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap);

        if (com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap)) {
            blurBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, false);

            int radius;
            if (blurBitmap.getWidth() > blurBitmap.getHeight()) {
                radius = blurBitmap.getWidth();
            } else {
                radius = blurBitmap.getHeight();
            }

            BlurProcessor.stackBlur_bitmap(blurBitmap, radius / 20);
        }

        return com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap) ? com.renvozo.library.util.b.BitmapUtils.save(bitmap, coverPath, Bitmap.CompressFormat.JPEG) : success;
    }

    /**
     * Plays the shrink from animateCoverOut in reverse. When it ends, playback resumes if paused
     * or goes through a full prepare cycle otherwise, and the surface is shown again. The cover is
     * hidden and its bitmap recycled 300 ms later.
     */
    public void animateCoverIn() {
        if (rootView != null) {
            ScaleAnimation scaleAnimation = new ScaleAnimation(coverScale, 1F, coverScale, 1F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, coverPivotY);
            scaleAnimation.setDuration(200);
            scaleAnimation.setFillAfter(true);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (player != null) {
                        if (subtitle != null) {
                            // The subtitle goes back to the host's visibility choice, since a save
                            // may have left it forced visible.
                            subtitle.setVisible(TakeModeVideoPlayFragment.this.isSubtitleShown());
                        }

                        if (player.isPaused()) {
                            resumePlayback();
                        } else {
                            restartPlayback();
                        }
                    }

                    if (playContainer != null) {
                        playContainer.setVisibility(View.VISIBLE);
                    }

                    if (coverHideRunnable == null) {
                        coverHideRunnable = new Runnable() {
                            @Override
                            public void run() {
                                if (coverView != null) {
                                    coverView.setVisibility(View.GONE);
                                    recycleViewBitmap(coverView);
                                }
                            }
                        };
                    }

                    handler.postDelayed(coverHideRunnable, 300);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            rootView.startAnimation(scaleAnimation);
        }
    }

    /**
     * Stops and prepares again in preview mode without seeking or reallocating the frame buffer,
     * unlike preparePlayer; onPrepared starts playback.
     */
    public void restartPlayback() {
        if (player != null && timeLine != null) {
            player.stop();
            player.setTimeLine(timeLine);
            player.setSaveMode(false);
            player.prepareAsync();
        }
    }

    public String getLabel() {
        return label;
    }

    /**
     * Every public playback action is gated on this. It requires a live activity that is not
     * finishing, a created core app, and a core app that has not been destroyed.
     */
    protected boolean canOperate() {
        return getActivity() != null && !getActivity().isFinishing() && mtmvApplication != null && !destroyed;
    }

    public boolean isVolumeOn() {
        return volumeOn;
    }

    protected boolean isSubtitleShown() {
        if (host == null) {
            return false;
        }

        return host.isSubtitleVisible();
    }

    /**
     * Only preview playback is paused; a save pass in progress is left running.
     */
    public void pausePlayback() {
        if (canOperate() && player != null && player.isPlaying() && !player.getSaveMode()) {
            player.pause();
        }
    }

    public void resumePlayback() {
        if (canOperate() && player != null && player.isPaused() && !player.getSaveMode()) {
            player.start();
        }
    }

    public void releaseFrameBuffer() {
        if (frameBuffer != null) {
            frameBuffer.clear();
            frameBuffer = null;
        }
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Blocks the calling thread until every party has arrived. It is skipped when no export has
     * created a barrier or the barrier is broken, and interrupts are printed, not rethrown.
     */
    protected void awaitBarrier() {
        if (saveBarrier != null && !saveBarrier.isBroken()) {
            try {
                saveBarrier.await();
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (BrokenBarrierException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posted to the UI thread because it is called from setup paths such as onApplicationCreated
     * as well as from initPlayer.
     */
    public void finishWithError() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(getContext(), R.string.video_sticker_lost_tips);
                getActivity().finish();
            }
        });
    }

    /**
     * Covers the surface with a plain white drawable. The isAdded check guards getResources on a
     * detached fragment.
     */
    public void showFrameCover() {
        if (!isAdded()) {
            return;
        }

        if (coverView != null) {
            coverView.setVisibility(View.VISIBLE);
            coverView.setImageDrawable(getResources().getDrawable(R.color.white_1));
        }
    }

    /**
     * Fits the video inside the output frame while keeping its aspect ratio, and centres it.
     * Example with a 720×1280 output (ratio 0.5625): a 1920×1080 video has a ratio of about 1.78,
     * so it takes the else branch with scale 720/1920 = 0.375, giving 720×405. A 480×1280 video
     * (ratio 0.375) is scaled by height to 480×1280. An existing timeline is reused and the group
     * is appended to it.
     */
    @Override
    public void onApplicationCreated(MTMVCoreApplication application) {
        if (recordBean == null || !com.renvozo.library.util.d.FileUtils.exists(recordBean.mVideoPath)) {
            Debug.e(TAG, "The video path is not Exist!");
            finishWithError();
            return;
        }

        destroyed = false;
        com.renvozo.media.tools.editor.VideoImporter videoImporter = com.renvozo.media.tools.editor.VideoImporterFactory.create(getActivity());

        if (videoImporter.open(recordBean.mVideoPath)) {
            duration = (long) (videoImporter.getDuration() * 1000.0);
            videoWidth = videoImporter.getShowWidth2();
            videoHeight = videoImporter.getShowHeight();
            videoImporter.close();

            videoTrack = MTMVTrack.newVideoTrack(recordBean.mVideoPath, 0L, duration, 0L);
            Debug.a(TAG, "Video duration = " + duration + ", width = " + videoWidth + ", height = " + videoHeight);

            // Width divided by height for each; a narrower video is fitted by height, and a wider
            // or equal one by width.
            float outputRatio = (application.getOutput_width() * 1.0F) / (application.getOutput_height() * 1.0F);
            float videoRatio = (videoWidth * 1.0F) / (videoHeight * 1.0F);

            if (videoRatio < outputRatio) {
                float scaleFactor = (application.getOutput_height() * 1.0F) / (videoHeight * 1.0F);
                videoHeight = application.getOutput_height();
                videoWidth = (int) (videoWidth * scaleFactor);
            } else {
                float scaleFactor = (application.getOutput_width() * 1.0F) / (videoWidth * 1.0F);
                videoHeight = (int) (videoHeight * scaleFactor);
                videoWidth = application.getOutput_width();
            }

            videoTrack.setWidthAndHeight(videoWidth, videoHeight);
            videoTrack.setCenter(application.getOutput_width() / 2, application.getOutput_height() / 2);
            videoTrack.setVolume(1F);

            MTMVGroup group = MTMVGroup.newVideoGroup(duration);
            group.addTrack2(videoTrack);

            if (host != null) {
                group.setSpeed(host.getPlaybackSpeed());
            }

            if (timeLine == null) {
                timeLine = new MTMVTimeLine();
            }

            timeLine.addGroup(group);
            updateCoverBitmap();

            // Audio is off unless a host exists and enables it.
            volumeOn = host != null && host.isAudioEnabled();
            setVolumeOn(volumeOn);
            preparePlayer();
            if (host != null) {
                host.onVideoOpened();
            }
        } else {
            Debug.e(TAG, "The video is opening Fail!");
            finishWithError();
        }
    }

    @Override
    public void onApplicationDestroyed(MTMVCoreApplication application) {
        // Nulling the player makes the player-guarded methods return early after the core app is
        // gone.
        destroyed = true;
        player = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host is set only when the attaching context implements HostCallback; otherwise the
        // methods that guard against a null host return their defaults.
        if (context instanceof HostCallback) {
            host = ((HostCallback) context);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        restoreState(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selfie_camera_confirm_video_play_base_fragment, container, false);
        coverView = (RealtimeFilterImageView) rootView.findViewById(R.id.iv_video_ar_frame_cover);
        waterMarkView = (ImageView) rootView.findViewById(R.id.iv_video_water_mark);
        waterMarkParent = rootView.findViewById(R.id.fl_water_mark_parent);
        initPlayer(rootView);
        alignWaterMark();
        return rootView;
    }

    /**
     * The superclass teardown exceptions are caught so that the timeline, the frame buffer and
     * both bitmaps are still released.
     */
    @Override
    public void onDestroy() {
        try {
            super.onDestroy();
        } catch (Exception e) {
            Debug.c(e);
        }

        if (timeLine != null) {
            timeLine.release();
            timeLine = null;
        }

        releaseFrameBuffer();
        com.renvozo.library.util.b.BitmapUtils.recycle(coverBitmap);
        com.renvozo.library.util.b.BitmapUtils.recycle(blurBitmap);
    }

    @Override
    public boolean onError(MTMVPlayer player, int what, int extra) {
        // 65537: hardware encoding failed while saving, retry in software mode
        if (what == 65537) {
            hardwareMode = false;
            Debug.e(TAG, "VideoPlayFragment onError " + "MEDIA_SAVE_ERROR_HARDWARE_FAIL");
            // savePath still holds the path of the failed save, so the same file is written again;
            // returning true reports the error as handled, and other codes return false.
            saveVideo(savePath);
            return true;
        }
        return false;
    }

    /**
     * Acts only in preview mode, when the info and state codes match the values checked. If no
     * cover is cached, it builds one from the first-frame buffer via postRunnable. Because
     * hideFrameCover runs right after setVisibility(VISIBLE), the cover ends up GONE.
     */
    @Override
    public boolean onInfo(MTMVPlayer player, int what, int extra) {
        if (what == 3
                && this.player.getState() == 4
                && !this.player.getSaveMode()) {
            if (!com.renvozo.library.util.b.BitmapUtils.isAvailable(coverBitmap)) {
                this.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        getFrameBitmap();
                    }
                });
            }

            coverView.setVisibility(View.VISIBLE);
            hideFrameCover();
        }
        return false;
    }

    @Override
    public void onPause() {
        pausePlayback();
        super.onPause();
    }

    /**
     * Preview and save preparations both report here, but only preview playback is started, and
     * only while the fragment is resumed; save mode starts in onSaveBegan.
     */
    @Override
    public void onPrepared(MTMVPlayer player) {
        if (canOperate() && this.player != null && !this.player.getSaveMode() && isResumed()) {
            this.player.start();
        }
    }

    /**
     * During a save nothing is resumed; otherwise preview resumes only if the host asks for it.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (player != null && player.getSaveMode()) {
            player.isPlaying();
        } else if (host.shouldResumePlayback()) {
            resumePlayback();
        }
    }

    @Override
    public void onSaveBegan(MTMVPlayer player) {
        Debug.a(TAG, "Save video start.");

        if (canOperate() && this.player != null && this.player.getSaveMode()) {
            this.player.start();
        }
    }

    @Override
    public void onSaveCanceled(MTMVPlayer player) {
        Debug.a(TAG, "Save video canceled.");

    }

    /**
     * Stops the save pass and then joins the barrier; in an export without a cover this single
     * arrival runs the barrier action.
     */
    @Override
    public void onSaveEnded(MTMVPlayer player) {
        Debug.a(TAG, "Save video end.");

        if (canOperate() && this.player != null && this.player.getSaveMode()) {
            this.player.stop();
        }

        awaitBarrier();
    }

    /**
     * The bitmaps are copied on the calling thread, and the background task writes and then
     * recycles the copies, so the cache write does not touch the live bitmaps that onDestroy
     * recycles. Old cache files are deleted first, so a missing bitmap leaves no stale file for
     * restoreState to load.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putSerializable("EXTRA_VIDEO_RECORD_MODEL", recordBean);

        final Bitmap cover = coverBitmap != null && !coverBitmap.isRecycled() ? coverBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;
        final Bitmap blur = blurBitmap != null && !blurBitmap.isRecycled() ? blurBitmap.copy(Bitmap.Config.ARGB_8888, false) : null;

        TaskDispatcher.getInstance().submit(new SyncTask("TakeModeVideoPlayFragment-onSaveInstanceState") {
            @Override
            public Object doInBackground() {
                com.renvozo.library.util.d.FileUtils.deleteFile(getCoverCachePath());
                com.renvozo.library.util.d.FileUtils.deleteFile(getBlurCachePath());

                if (cover != null) {
                    com.renvozo.library.util.d.FileUtils.createFile(getCoverCachePath());
                    CacheUtil.androidBitmap2Cache(cover, getCoverCachePath());
                    cover.recycle();
                }

                if (blur != null) {
                    com.renvozo.library.util.d.FileUtils.createFile(getBlurCachePath());
                    CacheUtil.androidBitmap2Cache(blur, getBlurCachePath());
                    blur.recycle();
                }
                return null;
            }
        });
    }

    public Bitmap getBlurBitmap() {
        return blurBitmap;
    }

    /**
     * The cover and blur cache files share one directory and match the paths restoreState reads.
     */
    protected String getCoverCachePath() {
        return PathUtil.getCacheFilePath(OxygenApplication.getInstance(), "selfie_cache") + "/cover_cache.bmp";
    }

    protected String getBlurCachePath() {
        return PathUtil.getCacheFilePath(OxygenApplication.getInstance(), "selfie_cache") + "/gaussi_cache.bmp";
    }

    /**
     * Receives the captured frame, or null when no capture was possible.
     */
    public interface BitmapCallback {
        void onResult(Bitmap bitmap);
    }

    /**
     * Implemented by the attaching context; it supplies the host's choices for audio, speed,
     * subtitle, orientation and resuming, and receives the open, save-start and ready events.
     */
    public interface HostCallback {
        void setVideoReady(boolean ready);

        void onVideoOpened();

        boolean isAudioEnabled();

        boolean isHostPrepared();

        float getPlaybackSpeed();

        boolean isSubtitleVisible();

        void onSaveStart();

        boolean isPortrait();

        boolean shouldResumePlayback();
    }
}
