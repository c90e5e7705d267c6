/*
 * Plays a one-shot title banner. A title, an icon and a subtitle slide and fade in with staggered
 * starts, hold, then fade out together and become invisible. The views and all four animator sets
 * live in static fields. setViews must come before playTitleAnimation, which returns early while
 * any view is null. cancelAnimators stops everything and drops the view references. Each new play
 * cancels the previous one first. Timeline: title 0 to 300 ms, icon 50 to 350 ms, subtitle 100 to
 * 400 ms, then a 600 ms hold and a 400 ms fade ending at about 1400 ms.
 */
package com.s10.camera.for_.galaxy.s10.selfie.util;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.support.v7.widget.AppCompatTextView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.renvozo.library.util.c.DeviceHelper;

import java.lang.Character.UnicodeBlock;

public class TitleAnimator {
    private static AnimatorSet mainAnimator;
    private static AnimatorSet titleAnimator;
    private static AnimatorSet textAnimator;
    private static AnimatorSet fadeOutAnimator;

    @SuppressLint("StaticFieldLeak")
    private static View iconView;
    @SuppressLint("StaticFieldLeak")
    private static AppCompatTextView titleView;
    @SuppressLint("StaticFieldLeak")
    private static AppCompatTextView subtitleView;

    /**
     * textAnimator is cancelled before fadeOutAnimator because cancelling a running set also fires
     * its onAnimationEnd, which starts a new fade-out; the later check then cancels that one. The
     * views are cleared last because the fade-out's end listener still reads them.
     */
    public static void cancelAnimators() {
        if (titleAnimator != null) {
            titleAnimator.cancel();
            titleAnimator = null;
        }

        if (mainAnimator != null) {
            mainAnimator.cancel();
            mainAnimator = null;
        }

        if (textAnimator != null) {
            textAnimator.cancel();
            textAnimator = null;
        }

        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
            fadeOutAnimator = null;
        }

        titleView = null;
        iconView = null;
        subtitleView = null;
    }

    /**
     * Moves the banner's container to the given bounds, taking the top margin from rect.top and
     * the height from its span. A rect from 120 to 300 gives margin 120 and height 180. The icon's
     * parent must be a RelativeLayout whose layout params are MarginLayoutParams.
     */
    public static void applyParentBounds(Rect rect) {
        if (iconView == null) {
            return;
        }


        RelativeLayout parent = (RelativeLayout) iconView.getParent();

        if (parent == null) {
            return;
        }

        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) parent.getLayoutParams();
        params.topMargin = rect.top;
        params.height = rect.bottom - rect.top;
        parent.setLayoutParams(params);
    }

    /**
     * Keeps the views in static fields until cancelAnimators clears them. playTitleAnimation does
     * nothing until all three are set.
     */
    public static void setViews(AppCompatTextView title, View icon, AppCompatTextView subtitle) {
        TitleAnimator.titleView = title;
        TitleAnimator.iconView = icon;
        TitleAnimator.subtitleView = subtitle;
    }

    public static void playTitleAnimation(String titleStr, String subtitleStr, boolean ltr) {
        if (titleView == null || iconView == null || subtitleView == null) {
            return;
        }

        // Same order as in cancelAnimators: the text set is cancelled first, so any fade-out its
        // end listener starts is caught by the next check.
        if (textAnimator != null) {
            textAnimator.cancel();
        }

        if (fadeOutAnimator != null) {
            fadeOutAnimator.cancel();
        }

        if (mainAnimator != null) {


            mainAnimator.cancel();
        }

        if (titleAnimator != null) {
            titleAnimator.cancel();
        }

        // Titles with CJK characters get 40 dip, others 44. GENERAL_PUNCTUATION also counts, so a
        // Latin title holding a curly quote or a dash gets the smaller size too.
        if (containsCjk(titleStr)) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 44);
        }

        titleView.setText(titleStr);
        subtitleView.setText(subtitleStr);

        // The title slides in over 88 dp, from the right when ltr and from the left otherwise.
        float startOffsetX = DeviceHelper.dpToPx(88.0F);

        if (!ltr) {
            startOffsetX = -startOffsetX;
        }

        //TitleViewAnimation:
        ObjectAnimator titleViewAnimation0 = ObjectAnimator.ofFloat(titleView, "translationX", startOffsetX, 0.f);
        ObjectAnimator titleViewAnimation1 = ObjectAnimator.ofFloat(titleView, "alpha", 0.f, 1.f);
        AnimatorSet titleViewAnimation = new AnimatorSet();
        titleViewAnimation.playTogether(titleViewAnimation0, titleViewAnimation1);
        titleViewAnimation.setDuration(300);
        titleViewAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                titleView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        titleViewAnimation.start();
        titleAnimator = titleViewAnimation;

        //IconViewAnimation:


        float iconOffsetX = DeviceHelper.getScreenWidth() - DeviceHelper.dpToPx(44.0F) - iconView.getX();

        // The icon starts at the offset that would put its left edge 44 dp from the screen's right
        // edge. Example: width 1080 px, 132 px for 44 dp and x 200 give 748 px. For right-to-left
        // the offset is mirrored and the pivot moves to the left edge, so scaleX grows from the
        // side the icon enters on.
        if (!ltr) {
            iconOffsetX = -iconOffsetX;
            iconView.setPivotX(0.f);
        } else {
            iconView.setPivotX(iconView.getWidth());
        }

        ObjectAnimator imageViewAnimation0 = ObjectAnimator.ofFloat(iconView, "translationX", iconOffsetX, 0.f);
        ObjectAnimator imageViewAnimation1 = ObjectAnimator.ofFloat(iconView, "scaleX", 0.f, 1.f);
        ObjectAnimator imageViewAnimation2 = ObjectAnimator.ofFloat(iconView, "alpha", 0.f, 1.f);
        AnimatorSet imageViewAnimation = new AnimatorSet();
        imageViewAnimation.playTogether(imageViewAnimation0, imageViewAnimation1, imageViewAnimation2);
        imageViewAnimation.setDuration(300);
        // Starts 50 ms after the title. Its start listener shows the subtitle at alpha 0, so it
        // stays hidden until its own fade-in begins at 100 ms.
        imageViewAnimation.setStartDelay(50);
        imageViewAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setAlpha(0.f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        imageViewAnimation.start();
        mainAnimator = imageViewAnimation;

        // TextViewAnimation:

        float startOffsetY = DeviceHelper.dpToPx(12.0F);

        ObjectAnimator textViewAnimation0 = ObjectAnimator.ofFloat(subtitleView, "translationY", startOffsetY, 0.f);
        ObjectAnimator textViewAnimation1 = ObjectAnimator.ofFloat(subtitleView, "alpha", 0.f, 1.f);
        AnimatorSet textViewAnimation = new AnimatorSet();
        textViewAnimation.playTogether(textViewAnimation0, textViewAnimation1);
        textViewAnimation.setDuration(300);
        // Delayed 100 ms, this set ends last at about 400 ms, so its end listener is where the
        // hold and the fade-out are chained.
        textViewAnimation.setStartDelay(100);
        textViewAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                iconView.setVisibility(View.VISIBLE);
                iconView.setAlpha(0.f);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

                // The fade-out starts 600 ms after the subtitle settles and lasts 400 ms. It is
                // stored in fadeOutAnimator so a new play or cancelAnimators can stop it.
                ObjectAnimator fadeOutAnimation0 = ObjectAnimator.ofFloat(titleView, "alpha", 1.f, 0.f);
                ObjectAnimator fadeOutAnimation1 = ObjectAnimator.ofFloat(iconView, "alpha", 1.f, 0.f);
                ObjectAnimator fadeOutAnimation2 = ObjectAnimator.ofFloat(subtitleView, "alpha", 1.f, 0.f);
                AnimatorSet fadeOutAnimation = new AnimatorSet();
                fadeOutAnimation.playTogether(fadeOutAnimation0, fadeOutAnimation1, fadeOutAnimation2);
                fadeOutAnimation.setDuration(400);
                fadeOutAnimation.setStartDelay(600);
                fadeOutAnimation.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // INVISIBLE hides each view but keeps its layout space.
                        titleView.setVisibility(View.INVISIBLE);
                        iconView.setVisibility(View.INVISIBLE);
                        subtitleView.setVisibility(View.INVISIBLE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                fadeOutAnimation.start();
                fadeOutAnimator = fadeOutAnimation;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        textViewAnimation.start();
        textAnimator = textViewAnimation;
    }

    private static boolean isCjkChar(char c) {
        UnicodeBlock block = UnicodeBlock.of(c);

        return block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || block == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || block == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || block == UnicodeBlock.GENERAL_PUNCTUATION
                || block == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || block == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS;
    }

    /**
     * Returns at the first matching char; an empty string yields false and so the 44 dip size.
     */
    private static boolean containsCjk(String str) {
        char[] chars = str.toCharArray();
        for (char c : chars) {
            if (isCjkChar(c)) {
                return true;
            }
        }
        return false;
    }
}
