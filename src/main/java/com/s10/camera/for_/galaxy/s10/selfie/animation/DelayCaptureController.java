/*
 * Runs a seconds countdown on an IconFontView. On each tick it shows the glyph for the seconds
 * left, plays a hint animation, and reposts itself one second later. On the last tick it does not
 * repost. Instead it waits for the hint animation to end, then hides the view and calls
 * onCountdownFinish. The running flag, cleared by stop and cancel, blocks that finish callback.
 * The listener hears start before the first tick, and cancel removes the pending tick.
 */
package com.s10.camera.for_.galaxy.s10.selfie.animation;

import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;

public class DelayCaptureController {
    private Animation hintAnimation;
    private IconFontView iconView;

    /**
     * Indexed by remaining - 1, so start supports 1 to 6 seconds. Larger values would index past
     * the end on the first tick.
     */
    private static final int[] delayTextIds = new int[]{
            R.string.icon_selfie_top_setting_delay_take_one,
            R.string.icon_selfie_top_setting_delay_take_two,
            R.string.icon_selfie_top_setting_delay_take_three,
            R.string.icon_selfie_top_setting_delay_take_four,
            R.string.icon_selfie_top_setting_delay_take_five,
            R.string.icon_selfie_top_setting_delay_take_six,
    };

    /**
     * Handler() binds to the looper of the thread that builds the controller, so that thread must
     * have one, such as the main thread.
     */
    private Handler handler = new Handler();
    private Runnable countdownRunnable = null;

    private boolean running = false;
    private int remaining;
    private CountdownListener listener;

    public DelayCaptureController(IconFontView iconView) {
        this.iconView = iconView;
    }

    public void stop() {
        // Only clears the flag. Pending ticks still run and show digits, but onCountdownFinish is
        // skipped.
        this.running = false;
    }

    public void start(int seconds) {
        if (iconView == null) {
            return;
        }
        if (seconds <= 0) {
            return;
        }
        running = true;
        remaining = seconds;
        // Loaded once and reused on every tick and every later start.
        if (hintAnimation == null) {
            hintAnimation = AnimationUtils.loadAnimation(iconView.getContext(), R.anim.selfie_timing_hint);
        }
        // Created once. Later starts reuse this runnable and reset remaining.
        if (countdownRunnable == null) {
            countdownRunnable = new Runnable() {
                @Override
                public void run() {
                    Log.i("DelayCaptureAnim", "run: " + remaining);
                    // Trace of start(3): tick 1 reposts and shows index 2 (remaining becomes 2).
                    // Tick 2 reposts and shows index 1. Tick 3 sees remaining == 1, attaches the
                    // end listener, shows index 0 and stops reposting.
                    if (remaining == 1) {
                        hintAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                if (!running) {
                                    return;
                                }
                                // Detached so that animations played by a later start do not fire
                                // finish again.
                                hintAnimation.setAnimationListener(null);

                                if (handler != null && countdownRunnable != null) {
                                    handler.removeCallbacks(countdownRunnable);
                                }
                                if (iconView != null) {
                                    if (iconView.getVisibility() == View.VISIBLE) {
                                        iconView.clearAnimation();
                                        iconView.setVisibility(View.GONE);
                                    }
                                }
                                if (listener != null) {
                                    listener.onCountdownFinish();
                                }
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    } else {
                        // Clears any end listener so that middle digits' animations never trigger
                        // finish.
                        hintAnimation.setAnimationListener(null);
                        if (remaining > 1) {
                            if (iconView.getVisibility() != View.VISIBLE) {
                                iconView.setVisibility(View.VISIBLE);
                            }
                            iconView.clearAnimation();
                            handler.postDelayed(this, 1000);
                        }
                    }
                    // Keeps the glyph index from going below 0 once remaining reaches 0.
                    if (remaining - 1 >= 0) {
                        iconView.setText(delayTextIds[remaining - 1]);
                        iconView.startAnimation(hintAnimation);
                        remaining--;
                    }
                }
            };
        }
        // Called at once, before the first tick is posted.
        if (listener != null) {
            listener.onCountdownStart();
        }
        handler.post(countdownRunnable);
    }

    public void setListener(CountdownListener listener) {
        this.listener = listener;
    }

    /**
     * Clearing running first also blocks the finish callback if a last-digit animation still ends.
     */
    public void cancel() {
        stop();
        if (handler != null && countdownRunnable != null) {
            handler.removeCallbacks(countdownRunnable);
        }
        if (iconView != null) {
            if (iconView.getVisibility() == View.VISIBLE) {
                iconView.clearAnimation();
                iconView.setVisibility(View.GONE);
            }
        }
        if (listener != null) {
            listener.onCountdownCancel();
        }
    }

    public interface CountdownListener {
        void onCountdownStart();

        void onCountdownFinish();

        void onCountdownCancel();
    }
}
