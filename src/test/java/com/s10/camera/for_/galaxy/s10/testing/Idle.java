package com.s10.camera.for_.galaxy.s10.testing;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * Waits for work of background pools that reports through the main looper.
 */
public final class Idle {

    private Idle() {
    }

    /**
     * Runs the main looper (moving its clock on in small steps, so delayed posts run too) until
     * the condition holds; fails after 30 s of real time (a loaded machine is slow).
     */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        until(what, 30, condition);
    }

    /** As {@link #until(String, Callable)}, failing after the given seconds (slow encoders). */
    public static void until(String what, int seconds, Callable<Boolean> condition) throws Exception {
        long deadline = System.nanoTime() + seconds * 1_000_000_000L;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            if (System.nanoTime() > deadline) {
                fail("timed out waiting for: " + what);
            }
            Thread.yield();
        }
    }
}
