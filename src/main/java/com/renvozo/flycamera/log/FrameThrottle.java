package com.renvozo.flycamera.log;

/**
 * 帧率限流器
 */
public class FrameThrottle {

    private int fps;
    private int frameCount = 0;
    private long startTime = 0;

    public FrameThrottle(int fps) {
        this.fps = fps;
    }

    public void reset() {
        frameCount = 0;
        startTime = 0;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    public boolean allowFrame() {
        if (fps <= 0) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        if (frameCount == 0) {
            startTime = currentTime;
        }

        // Compares average ms per counted frame with the target, e.g. fps 30 gives 33 ms; under
        // two counted frames the 100000 sentinel yields true.
        return (frameCount > 1 ? (currentTime - startTime) / frameCount : 100000) >= (1000 / fps);
    }

    public void countFrame() {
        if (fps <= 0) {
            return;
        }
        frameCount++;
        if (frameCount > fps * 2) {
            frameCount = 0;
        }
    }
}
