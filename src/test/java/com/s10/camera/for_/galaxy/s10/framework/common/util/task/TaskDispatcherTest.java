/*
 * Submits SyncTask instances to the TaskDispatcher singleton with one shared callback, which
 * records each result and the looper it ran on. doInBackground must run off the main thread, and
 * the result or an "error" marker must reach the callback on the main looper. The test idles that
 * looper by hand. One test forces a garbage collection between the worker finishing and the
 * callback being delivered.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskDispatcherTest {

    /**
     * Both lists are filled by the same callback call, so index 0 of each belongs together.
     */
    private final List<Object> results = new ArrayList<>();
    private final List<Looper> loopers = new ArrayList<>();

    private final TaskCallback callback = new TaskCallback() {
        @Override
        public void onSuccess(Object result) {
            loopers.add(Looper.myLooper());
            results.add(result);
        }

        @Override
        public void onError() {
            loopers.add(Looper.myLooper());
            results.add("error");
        }
    };

    /** Idles the main looper until the callback has been called once. */
    private void awaitCallback() {
        // A 10-second limit makes a lost callback fail the size assertion instead of hanging the
        // run.
        long deadline = System.currentTimeMillis() + 10_000;
        while (results.isEmpty() && System.currentTimeMillis() < deadline) {
            // The paused main looper runs posted messages only when idled; yield gives the worker
            // thread time to post.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        // Exactly one call is expected, onSuccess or onError, and it must have run on the main
        // looper.
        assertEquals(1, results.size());
        assertSame(Looper.getMainLooper(), loopers.get(0));
    }

    @Test
    public void resultReachesCallbackOnMainThreadAfterACollection() throws Exception {
        TaskDispatcher.getInstance().submit(new SyncTask("sum") {
            @Override
            public Object doInBackground() {
                assertTrue(Looper.myLooper() != Looper.getMainLooper());
                return 2 + 3;
            }
        }, callback);
        // nothing but the queued message holds the finished task: a collection must not drop it
        long deadline = System.currentTimeMillis() + 10_000;
        // Spins until the main looper holds a message, which is the sign that the worker has
        // finished and posted.
        while (shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < deadline) {
            Thread.yield();
        }
        Thread.sleep(200);
        // By this point the finished task is reachable only through the queued message, so a
        // collection here shows whether delivery still works.
        System.gc();
        awaitCallback();
        // The result is compared as an Object: 2 + 3 is boxed to Integer 5, and so is the expected
        // value.
        assertEquals(5, results.get(0));
    }

    @Test
    public void throwingTaskReachesOnError() {
        TaskDispatcher.getInstance().submit(new SyncTask("boom") {
            @Override
            public Object doInBackground() {
                // The exception is thrown on the worker thread; the test expects it to become an
                // onError call rather than reach JUnit.
                throw new IllegalStateException("boom");
            }
        }, callback);
        awaitCallback();
        assertEquals("error", results.get(0));
    }
}
