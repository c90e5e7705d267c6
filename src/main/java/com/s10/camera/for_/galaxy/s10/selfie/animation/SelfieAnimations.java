/*
 * Static helpers that slide list items toward or away from a shared horizontal origin and show or
 * hide a TwoDirSeekBar. The item animations depend on state in static fields: setOrigin must be
 * called first, or items slide from and to x = 0. The seekBarAnimating flag links showWithSeekBar
 * with hideWithSlide. The seekBarVisible flag lets setSeekBarVisible's fade-end callback apply the
 * most recent request. Because every field is static, all callers in the process share this state.
 */
package com.s10.camera.for_.galaxy.s10.selfie.animation;

import android.animation.Animator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.TwoDirSeekBar;

public class SelfieAnimations {
    /**
     * Compared with view.getX(), so it is taken in the parent's coordinate space.
     */
    private static float originX = 0, originY = 0;
    private static boolean seekBarAnimating = false;
    private static boolean seekBarVisible = false;

    public static void setOrigin(float originX, float originY) {
        SelfieAnimations.originX = originX;
        SelfieAnimations.originY = originY;
    }


    public static void animateAllItemsOut(RecyclerView list) {

        // Only children currently attached to the RecyclerView are animated.
        for (int i=0; i < list.getChildCount(); ++i) {
            animateItemOut(list.getChildAt(i));
        }
    }

    public static void animateItemIn(View view) {
        if (view == null) {
            return;
        }

        AnimationSet set = new AnimationSet(view.getContext(), null);
        set.setDuration(220);
        // Example: with originX 500 and view.getX() 100, the item starts 400 px to the right and
        // slides into place while fading in.
        set.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, originX - view.getX(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0));
        set.addAnimation(new AlphaAnimation(0, 1));
        view.startAnimation(set);
    }

    public static void animateItemOut(View view) {
        if (view == null) {
            return;
        }

        AnimationSet set = new AnimationSet(view.getContext(), null);
        set.setDuration(220);
        // fillAfter keeps the item drawn at the origin and transparent after the end. The view's
        // real position and visibility do not change.
        set.setFillAfter(true);
        set.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, originX - view.getX(), Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0));
        set.addAnimation(new AlphaAnimation(1, 0));
        view.startAnimation(set);
    }

    public static void fadeInSeekBar(final TwoDirSeekBar seekBar, View touchBack) {
        // Starts from alpha 0 only when the bar is hidden. A visible bar fades up from its current
        // alpha.
        if (seekBar.getVisibility() != View.VISIBLE) {
            seekBar.setAlpha(0.f);
            seekBar.setVisibility(View.VISIBLE);
        }
        seekBar.animate().alpha(1.f).setDuration(200).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visibility is also set to VISIBLE when the alpha fade ends.
                seekBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        }).start();
        if (touchBack != null) {
            // Moves touchBack 16 dp down along with the fade-in.
            touchBack.animate().translationY(com.renvozo.library.util.c.DeviceHelper.dpToPx(16.f)).setDuration(200).start();
        }
    }

    public static void hideWithSlide(View view, float toBottom){
        // Clearing the flag makes a pending showWithSeekBar end skip making the bar visible.
        seekBarAnimating = false;
        AnimationSet set = new AnimationSet(view.getContext(), null);
        set.setDuration(200);
        // With the 20 ms offset, the slide ends 220 ms after the call. With no fillAfter, the view
        // then draws back in place unless the caller hides it.
        set.setStartOffset(20);
        set.addAnimation(new TranslateAnimation(Animation.ABSOLUTE,
                0,Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toBottom));
        set.addAnimation(new AlphaAnimation(1, 0));
        view.startAnimation(set);
    }

    public static void showWithSeekBar(final View view, float fromBottom, final TwoDirSeekBar seekBar, boolean visible) {
        final AnimationSet set = new AnimationSet(view.getContext(), null);
        set.setDuration(200);

        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Skips when hideWithSlide or a call with visible false has cleared the flag since
                // this animation began.
                if(!seekBarAnimating){
                    return;
                }
                if (seekBar != null) {
                    seekBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set.addAnimation(new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, fromBottom, Animation.ABSOLUTE, 0));
        set.addAnimation(new AlphaAnimation(0, 1));
        view.startAnimation(set);
        // The bar animates only when one is given and visible is true. Otherwise the flag is
        // cleared, so the end callback leaves the bar alone.
        if (seekBar != null && visible) {
            seekBarAnimating = true;
            seekBar.startAnimation(set);
        } else {
            seekBarAnimating = false;
        }
    }

    public static void setSeekBarVisible(final TwoDirSeekBar seekBar, boolean visible, boolean animated) {
        if (seekBar == null) {
            return;
        }
        // An animated hide sets GONE at once without fading and clears seekBarVisible.
        if (!visible && animated) {
            seekBarVisible = false;
            seekBar.setVisibility(View.GONE);
            return;
        }
        // Stored before fading so that the end callback applies the latest request, even if the
        // method is called again mid-fade.
        seekBarVisible = visible;
        // No fade when the bar is already in the target state. For example, visible true on a
        // VISIBLE bar just sets VISIBLE again.
        if (visible == (seekBar.getVisibility() == View.VISIBLE)) {
            seekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            return;
        }
        Animation animation = visible ? new AlphaAnimation(0, 1) : new AlphaAnimation(1, 0);

        animation.setDuration(220);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Reads the static flag rather than this call's visible argument.
                seekBar.setVisibility(seekBarVisible ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        seekBar.startAnimation(animation);

    }
}
