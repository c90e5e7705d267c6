/*
 * Decides when the bottom bar shows the slim animation, and starts or stops short video through
 * the base presenter. The constructor requests a support check from SkeletonModelHelper and reads
 * the saved slim setting. setRecording stores its state and, while CameraSupportChecker has not
 * finished checking, parks a replay for onSupportResult to run; otherwise a chain of checks
 * decides whether the animation is fetched from DrawableCache or loaded asynchronously on a miss.
 * switchMode releases the cached animation.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter;

import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.UiThread;

import com.s10.camera.for_.galaxy.s10.common.component.camera.config2.CameraSupportChecker;
import com.s10.camera.for_.galaxy.s10.common.component.camera.skeleton.SkeletonModelHelper;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.cache.DrawableCache;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.ISelfieCameraBottomContract;
import com.s10.camera.for_.galaxy.s10.selfie.contract.SelfieCameraContract;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieUtil;

public class SelfieCameraBottomPresenter
        extends ISelfieCameraBottomContract.SelfieCameraBottomPresenter
        implements SkeletonModelHelper.SupportCallback,
        DrawableCache.Callback {

    /**
     * Mirrors the saved slim setting; setLocked updates both together.
     */
    private boolean slimEnabled;
    /**
     * Last value passed to setRecording, reported back by isPlaying.
     */
    private boolean bodyState;
    /**
     * At most one replay waiting for the support result; a newer deferred setRecording call
     * replaces it.
     */
    private Runnable pendingAction;

    /**
     * One key serves the cache lookup, the async load and the release in switchMode.
     */
    private final String slimAnimPath = "apng/selfie_body_slim.png";

    public SelfieCameraBottomPresenter() {
        // 请求支持检测
        SkeletonModelHelper.
                getInstance().requestSupport(this);

        slimEnabled = SelfieUtil.isSlimEnabled();
    }

    private void showSlimAnimation(boolean isRecording) {
        if (!isViewAttached()) {
            return;
        }
        // 已经开始播放 || 相机不支持 || 短视频录制中 || 没有开启瘦身
        if (getView().isSlimBubbleVisible()) {
            return;
        }
        // 不支持身体识别
        if (!CameraSupportChecker.isSupported()) {
            return;
        }
        // 视频录制
        if (getView().isVideoRecording()) {
            return;
        }
        // 开始录制
        if (isRecording) {
            return;
        }
        // 没开启瘦身
        if (!slimEnabled) {
            return;
        }

        AnimationDrawable animation =
                DrawableCache.
                        getInstance().getDrawable(slimAnimPath);
        // On a cache miss the loaded animation arrives through onAnimationReady, which checks
        // again that the view is attached.
        if (animation != null) {
            getView().onAnimationReady(animation);
        } else {
            // 缓存
            DrawableCache.getInstance().loadDrawable(slimAnimPath, this);
        }
    }

    // region Callback Methods of DrawableCache.Callback
    @Override
    public void onAnimationReady(AnimationDrawable drawable) {
        if (!isViewAttached()) {
            return;
        }
        getView().onAnimationReady(drawable);
    }
    // endregion

    // region Callback Methods of SupportCallback
    @UiThread
    @Override
    public void onSupportResult(boolean isSupport) {
        // The result value is not used; the replay asks CameraSupportChecker again and parks
        // itself anew if the check is still pending.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }
    //endregion

    // region Implements of SelfieCameraBottomPresenter2
    @Override
    public void setRecording(final boolean state) {
        // Stored before the support check, so isPlaying reflects the newest call even while it is
        // deferred.
        bodyState = state;
        //若异步检测未完成则延时显示
        if (CameraSupportChecker.isUnchecked()) {
            pendingAction = new Runnable() {
                @Override
                public void run() {
                    setRecording(state);
                }
            };
            return;
        }
        showSlimAnimation(state);
    }

    @Override
    public void setLocked(boolean locked) {
        // Storage is written only when the value changes; passing true while already true does
        // nothing.
        if (slimEnabled != locked) {
            slimEnabled = locked;
            SelfieUtil.setSlimEnabled(locked);
        }
    }

    @Override
    public boolean isEnabled() {
        // Returns false in every case without reading any state.
        return false;
    }
    //endregion

    // region Implements of SelfieCameraBottomPresenter2
    @Override
    public void startVideo() {
        SelfieCameraContract.SelfieCameraPresenter2 basePresenter = getBasePresenter();
        if(basePresenter!=null){
            CameraController delegate = getBasePresenter().getProcessor();
            // Nothing changes while a capture is in progress.
            if(basePresenter.isCapturing()){
                return;
            }
            // With the processor enabled only the flag is cleared; otherwise the base presenter
            // switches to short-video mode with both factors at 1.0.
            if(delegate.isProcessorEnabled()){
                basePresenter.setFlag(false);
            } else {
                basePresenter.setVideoMode(ISelfieCameraBottomContract.VideoModeEnum.SHORT_VIDEO, 1.0f, 1.0f);
            }
        }
    }

    @Override
    public void stopVideo() {
        if (getBasePresenter() == null) {
            return;
        }
        // Reverses startVideo: the flag is set back to true, or else preview is restarted.
        if(getBasePresenter().getProcessor().isProcessorEnabled()){
            getBasePresenter().setFlag(true);
        } else {
            getBasePresenter().startPreview();
        }
    }

    @Override
    public void switchMode() {
        // The next showing has to load the animation again after this release.
        DrawableCache.getInstance().release(slimAnimPath);
    }

    @Override
    public boolean isPlaying() {
        return bodyState;
    }
    //endregion
}
