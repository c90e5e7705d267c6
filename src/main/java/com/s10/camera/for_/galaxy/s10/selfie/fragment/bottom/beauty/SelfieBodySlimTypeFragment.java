/*
 * Body-slim panel with one two-direction seek bar. The chosen level is saved through SelfieUtil,
 * sent to the TogglePresenter, and passed to the host activity when that activity implements
 * SlimCallback. onViewCreated restores the saved level, marks 45 as the suggested value and
 * installs the progress listener. It also applies ratio styling and the enabled state, registers
 * this panel with the base presenter and preloads the bubble image. startSlimAnimation runs only
 * when the panel is visible and the presenter is locked. It moves the bar to 45, animated over one
 * second when a hint position is given, and tells the callback when the animation starts and ends.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.cache.DrawableCache;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.contract.SelfieCameraContract;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.ToggleContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.effect.TogglePresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieUtil;

/**
 * 美体Fragment  主要是收缩功能处理
 */
public class SelfieBodySlimTypeFragment extends AbsBaseSelfieCameraFragment
        implements ToggleContract.ToggleView, SelfieCameraContract.SelfiePanel {
    public static final String TAG = "SelfieBodySlimTypeFragment";

    /**
     * Null until onViewCreated. onAspectRatioChanged uses it without a check, so ratio changes
     * must not reach this fragment before its view exists.
     */
    private TwoDirSeekBar slimSeekBar;
    /**
     * Set in onAttach only when the activity implements SlimCallback; otherwise it stays null, and
     * every use checks for that.
     */
    private SlimCallback callback;
    private CameraDelegater.AspectRatioEnum aspectRatio;

    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void onAspectRatioChanged(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        super.onAspectRatioChanged(aspectRatioEnum);
        slimSeekBar.setFullScreenStyle(aspectRatioEnum == CameraDelegater.AspectRatioEnum.FULL_SCREEN);
    }

    @Override
    public TwoDirSeekBar getBodySlimBar() {
        return slimSeekBar;
    }

    public void setSeekBarEnabled(boolean enabled) {
        if (slimSeekBar != null) {
            slimSeekBar.setEnabled(!enabled);
        }
    }

    /**
     * Nothing happens when the parent fragment exists but is hidden, or when this fragment is not
     * visible.
     */
    public void startSlimAnimation(float[] hintPosition) {
        if (getParentFragment() != null && !getParentFragment().isVisible()) {
            return;
        }

        if (!isVisible()) {
            return;
        }

        // Only a locked presenter triggers the move. Level 45 is saved and the presenter disabled
        // before any animation, so the stored value is already final even if the animation is cut
        // short.
        if (((ToggleContract.TogglePresenter) getPresenter()).isLocked()) {
            //进度条自动到45
            ((ToggleContract.TogglePresenter) getPresenter()).setEnabled(false);
            SelfieUtil.setBodySlimLevel(45);

            if (hintPosition != null) {
                // Counts from 0 to 45 over 1000ms. Each frame moves the bar and calls
                // applySlimLevel with fromUser true and no statistics, so every intermediate value
                // reaches the presenter, SelfieUtil and the callback.
                ValueAnimator animator = ValueAnimator.ofInt(0, 45);
                animator.setDuration(1000L);
                animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        int value = (Integer) animation.getAnimatedValue();
                        if (slimSeekBar != null) {
                            slimSeekBar.setProgress(value);
                            applySlimLevel(true, value, false);
                            //建议值气泡
                            if (value == 45) {
                                AnimationDrawable drawable = DrawableCache.getInstance().getDrawable("apng/selfie_skeleton_seekbar_bubble.png");
                                if (drawable != null) {
                                    slimSeekBar.setBubbleDrawable(drawable);
                                }
                            }
                        }
                    }
                });
                // The end callback fires when the animator finishes or is cancelled, because
                // onAnimationEnd runs in both cases.
                animator.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        if (callback != null) {
                            callback.onSlimAnimationEnd();
                        }
                    }
                });
                animator.start();
                // onSlimAnimationStart is sent after start() has already been called.
                if (callback != null) {
                    callback.onSlimAnimationStart();
                }
            } else {
                // With no hint position the bar jumps straight to 45 and that level is applied
                // once.
                if (slimSeekBar != null) {
                    slimSeekBar.setProgress(45f);
                    applySlimLevel(true, 45, false);
                }
            }
        }
    }

    /**
     * 设置收腰信息
     *
     * @param level
     */
    private void applySlimLevel(boolean fromUser, int level, boolean needStatistics) {
        // With fromUser false only the callback hears the level; the presenter and saved level
        // stay unchanged. With true the presenter gets the index, the level is saved and the
        // presenter is disabled.
        if (fromUser) {
            ((ToggleContract.TogglePresenter) getPresenter()).setIndex(level);
            SelfieUtil.setBodySlimLevel(level);
            ((ToggleContract.TogglePresenter) getPresenter()).setEnabled(false);
            // Only the finger-up path passes true, so dragging or animating never reports the tab
            // click.
            if (needStatistics) {
                SelfieStatistics.reportMeitiTabClick();
            }
        }

        if (callback != null) {
            callback.setSlimLevel(level);
        }
    }

    public ToggleContract.TogglePresenter newPresenter() {
        return new TogglePresenter();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity leaves the callback null, and slim levels then go only to the
        // presenter and SelfieUtil.
        if (activity instanceof SlimCallback) {
            callback = (SlimCallback) activity;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selfie_body_slim_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        slimSeekBar = (TwoDirSeekBar) view.findViewById(R.id.tdsb_selfie_alpha);
        //设置建议线
        slimSeekBar.setSuggestValue(45);

        int index = SelfieUtil.getBodySlimLevel();
        // A negative saved level, such as -1, is shown as 0.
        index = index < 0 ? 0 : index;
        slimSeekBar.setProgress(index);
        slimSeekBar.setOnProgressChangedListener(new BaseBubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressSet(int progress) {
                //建议值气泡
                if (progress == 45) {
                    AnimationDrawable drawable = DrawableCache.getInstance().getDrawable("apng/selfie_skeleton_seekbar_bubble.png");
                    if (drawable != null) {
                        slimSeekBar.setBubbleDrawable(drawable);
                    }
                }
            }

            @Override
            public void onProgressChanged(boolean fromUser, int progress, float progressFloat) {
                // The listener's own fromUser flag is passed through, so changes made in code only
                // notify the callback.
                applySlimLevel(fromUser, progress, false);
                //建议值气泡
                if (progress == 45) {
                    AnimationDrawable drawable = DrawableCache.getInstance().getDrawable("apng/selfie_skeleton_seekbar_bubble.png");
                    if (drawable != null) {
                        slimSeekBar.setBubbleDrawable(drawable);
                    }
                } else {
                    // Any value other than 45 hides the suggestion effect while the bar is moving.
                    slimSeekBar.showSuggestEffect(false);
                }
            }

            @Override
            public void onActionUp(int progress, float progressFloat) {
                // Releasing the bar always counts as a user change and is reported to statistics.
                // The suggestion effect is then shown again.
                applySlimLevel(true, progress, true);
                slimSeekBar.showSuggestEffect(true);
            }

            @Override
            public void onFinally(int progress, float progressFloat) {

            }

            @Override
            public void onDisabledClick() {
                // Shown when the user taps the bar while it is disabled.
                ToastUtil.showToast(getActivity(), R.string.selfie_body_slim_front_camera_not_support);
            }
        });

        aspectRatio = CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getCurrentRatio());
        // Applies the full-screen style for the ratio the screen already has when the view is
        // created.
        onAspectRatioChanged(aspectRatio);

        boolean isActive = ((ToggleContract.TogglePresenter) getPresenter()).isActive();
        setSeekBarEnabled(isActive);
        // The camera presenter hands this panel on, so the take-mode helper can move the bar.
        if (((ToggleContract.TogglePresenter) getPresenter()).getBasePresenter() != null) {
            ((ToggleContract.TogglePresenter) getPresenter()).getBasePresenter().setSelfiePanel(this);
        }

        //缓存角标资源
        DrawableCache.getInstance().preload("apng/selfie_skeleton_seekbar_bubble.png", null);
    }

    /**
     * Implemented by the host activity. The start and end calls bracket the animation in
     * startSlimAnimation, and setSlimLevel receives every level passed through applySlimLevel,
     * whether it came from the user or not.
     */
    public interface SlimCallback {

        void onSlimAnimationStart();

        void onSlimAnimationEnd();

        void setSlimLevel(int level);
    }
}
