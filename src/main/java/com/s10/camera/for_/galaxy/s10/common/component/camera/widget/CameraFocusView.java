/*
 * Draws a focus indicator: a child view of fixed size that is moved to a rectangle's top-left
 * corner, shrunk and faded in, then faded out and hidden. The interface methods drive it. a(Rect)
 * positions the indicator and starts the in-animation. b(Rect) and c(Rect) start the fade-out and
 * schedule a hide one second later, and a() hides it at once. animationFinished and
 * pendingFocusSuccess are shared between the animation listeners and b(Rect), so a success that
 * arrives while the in-animation is still running defers the fade-out until that animation ends. A
 * FocusCallback, if set, is told of start, success and failure.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.widget;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.RelativeLayout;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.component.focusmanager.MTCameraFocusManager;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.camera.R;

/**
 * 对焦状态
 */
public class CameraFocusView extends RelativeLayout implements MTCameraFocusManager.b_2 {

    private static final String TAG = CameraFocusView.class.getSimpleName();
    /**
     * Indicator size in pixels, read from dimension resources for each instance and used as
     * focusView's fixed layout width and height.
     */
    private int focusWidth = BaseApplication.a().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_focus_width);
    private int focusHeight = BaseApplication.a().getResources().getDimensionPixelOffset(R.dimen.selfie_camera_focus_height);
    private View focusView;

    private FocusCallback focusCallback;

    private Context context;

    /**
     * Created on the constructing thread, so delayed hides run on that thread's looper; a(Rect)
     * and hideFocusView remove every pending message on it.
     */
    private Handler handler = new Handler();

    /**
     * When false, a(Rect) hides the indicator right after positioning it instead of animating it.
     */
    private boolean animationEnabled = true;

    /**
     * Set false when the start animation begins and true when it ends; b(Rect) reads it to choose
     * between fading out now and deferring.
     */
    private boolean animationFinished = false;

    /**
     * Set by b(Rect) when success comes before the start animation ends, so that animation's end
     * listener runs the fade-out. Cleared on each a(Rect) so a success left over from an earlier
     * focus cannot fade out the new one.
     */
    private boolean pendingFocusSuccess = false;

    public CameraFocusView(Context context) {
        this(context, null);
    }

    public CameraFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public CameraFocusView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.context = context;
        // The indicator is a plain view; its drawable is only set when focusing starts.
        focusView = new View(context);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(focusWidth, focusHeight);

        addView(focusView, params);

        // Lets the 1.5x frames of the start animation draw beyond the indicator's own bounds
        // instead of being cut off.
        setClipChildren(false);
        // Hidden until the first a(Rect) positions it.
        focusView.setVisibility(INVISIBLE);
    }

    /**
     * Builds a 150 ms fade from full to zero opacity; no fill is kept, so the end listener does
     * the hiding itself.
     */
    private Animation createFocusEndAnimation() {
        AnimationSet set = new AnimationSet(false);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0);
        alphaAnimation.setDuration(150);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setFillEnabled(false);
        set.addAnimation(alphaAnimation);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the view and resets alpha and scale to 1, so the next start animation
                // begins from a clean state.
                focusView.setVisibility(View.INVISIBLE);
                focusView.setAlpha(1f);
                focusView.setScaleX(1f);
                focusView.setScaleY(1f);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return set;
    }

    /**
     * Plays two animations together: a 300 ms shrink from 1.5x to 1x about the view's centre and a
     * 240 ms fade from 0.3 to full opacity, so the fade completes 60 ms before the shrink.
     */
    private Animation createFocusStartAnimation() {
        AnimationSet set = new AnimationSet(false);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(300);
        scaleAnimation.setFillAfter(false);
        scaleAnimation.setFillEnabled(false);
        set.addAnimation(scaleAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
        alphaAnimation.setDuration(240);
        alphaAnimation.setFillAfter(false);
        alphaAnimation.setFillEnabled(false);
        set.addAnimation(alphaAnimation);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animationFinished = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animationFinished = true;

                // If b(Rect) reported success during this animation, fade out now that the
                // indicator has settled.
                if (pendingFocusSuccess) {
                    focusView.startAnimation(createFocusEndAnimation());
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        return set;
    }

    /**
     * Hides the indicator 1000 ms later as a fallback; a(Rect) and hideFocusView remove it first,
     * so a new focus is not hidden by the previous one's timer.
     */
    private void scheduleHideFocusView() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                hideFocusView();
            }
        }, 1000);
    }

    @Override
    public void a(@NonNull Rect rect) {
        // Clears what an earlier focus left behind (a deferred success, a pending hide and any
        // running animation) before repositioning.
        pendingFocusSuccess = false;
        handler.removeCallbacksAndMessages(null);
        focusView.clearAnimation();

        setAutoFocusStart(rect);
        // 开始聚焦
        if (focusCallback != null) {
            focusCallback.onFocusStart();
        }

        // With animations off, the indicator is positioned and hidden at once, so only the
        // callback sees the focus.
        if (!animationEnabled) {
            hideFocusView();
            return;
        }

        focusView.startAnimation(createFocusStartAnimation());
    }

    @Override
    public void b(@NonNull Rect rect) {
        Debug.a(TAG, "onAutoFocusSuccess");
        // 对焦成功
        if (focusCallback != null) {
            focusCallback.onFocusSuccess();
        }
        // If the start animation has already ended, fade out now; otherwise record the success for
        // its end listener. Either way, the one-second hide is scheduled as well.
        if (animationFinished) {
            focusView.startAnimation(createFocusEndAnimation());
        } else {
            pendingFocusSuccess = true;
        }
        scheduleHideFocusView();
    }

    @Override
    public void c(@NonNull Rect rect) {
        Debug.a(TAG, "onAutoFocusFailed : " + rect.top + " left : " + rect.left);
        if (focusCallback != null) {
            focusCallback.onFocusFailed();
        }
        // Failure fades out straight away, whether or not the start animation has finished, and
        // then schedules the same one-second hide.
        focusView.startAnimation(createFocusEndAnimation());
        scheduleHideFocusView();
    }

    @Override
    public void a() {
        Debug.a(TAG, "onAutoFocusCanceled");
        hideFocusView();
    }

    public void setOnFocusCallback(FocusCallback callback) {
        this.focusCallback = callback;
    }

    /**
     * Cancels pending hides, stops animation and makes the indicator invisible;
     * pendingFocusSuccess is left as it is, because a(Rect) clears it.
     */
    public void hideFocusView() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (focusView != null) {
            focusView.clearAnimation();
            focusView.setVisibility(INVISIBLE);
        }
    }

    /**
     * Positions the indicator through margins, so its size stays focusWidth by focusHeight
     * whatever the rect's size. Right and bottom margins change only when that rect edge lies past
     * this view's width or height; otherwise they keep their earlier values. Example: rect (100,
     * 200, 180, 280) in a 1080 by 1920 view sets only leftMargin 100 and topMargin 200.
     */
    private void setAutoFocusStart(Rect rect) {
        RelativeLayout.LayoutParams params = (LayoutParams) focusView.getLayoutParams();
        params.leftMargin = rect.left;
        params.topMargin = rect.top;
        if (rect.right > getWidth()) {
            params.rightMargin = rect.right;
        }
        if (rect.bottom > getHeight()) {
            params.bottomMargin = rect.bottom;
        }
        focusView.setLayoutParams(params);
        // The drawable is applied on every start and then made visible.
        setDrawable(R.drawable.camera_focus_view);
        focusView.setVisibility(VISIBLE);
    }

    private void setDrawable(int resourceId) {
        if (focusView != null) {
            focusView.setBackgroundResource(resourceId);
        }
    }

    public interface FocusCallback {

        /**
         * 开始聚焦
         */
        void onFocusStart();

        /**
         * 聚焦完成
         */
        void onFocusSuccess();

        /**
         * 聚焦失败
         */
        void onFocusFailed();
    }


}
