/*
 * Paces a render loop to a target frame rate: delay() sleeps until one frame interval of
 * nanoseconds has accumulated since the previous call. reset() restarts timing, so the next
 * delay() only records the time.
 */
package com.renvozo.mtmvcore.application;

import com.renvozo.glx.utils.TimeUtils;

public class FPSLimiter {

    private float animationInterval;

    private boolean reset = true;

    private long previousTime = 0;
    private long currentTime = 0;
    private long deltaTime = 0;

    public FPSLimiter(float fps) {
        setFPS(fps);
    }

    public void delay() {
        if (reset) {
            previousTime = TimeUtils.nanoTime();
            reset = false;
            return;
        }

        currentTime = TimeUtils.nanoTime();

        // deltaTime carries over between calls; the final subtraction of one interval keeps any
        // overshoot as credit for the next frame.
        deltaTime += currentTime - previousTime;

        // wait if frame is ahead
        while (deltaTime < animationInterval) {
            previousTime = currentTime;

            long fpslag = (long) (animationInterval - deltaTime);
            // At 30 fps the interval is about 33,333,333 ns. With 10 ms elapsed the lag is 23 ms,
            // so the loop sleeps 22 ms and then re-measures, leaving the last millisecond to the
            // loop.
            if (fpslag / 1000000 > 1) {
                try {
                    Thread.sleep(fpslag / 1000000 - 1);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
            currentTime = TimeUtils.nanoTime();
            deltaTime += currentTime - previousTime;
            previousTime = currentTime;
        }
        previousTime = currentTime;
        deltaTime -= animationInterval;
    }

    public void reset() {
        deltaTime = 0;
        reset = true;
    }

    public void setFPS(float fps) {
        animationInterval = 1000000000f / fps;
    }
}
