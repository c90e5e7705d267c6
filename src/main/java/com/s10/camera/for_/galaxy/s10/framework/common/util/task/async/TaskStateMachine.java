/*
 * Tracks a task's state and any pending stop request, each behind one read-write lock.
 * tryUpdateState checks each transition, and the normal path is NONE, READY, STARTED, FINISHED.
 * requestStop records a request only while the task is READY or STARTED. isStopRequested lets
 * running work poll for that request. endRequestStop turns the request into STOPPED or
 * REQUEST_STOP_START, or back to NONE.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.async;

import com.renvozo.library.util.Debug.Debug;

import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TaskStateMachine {

    private static final String TAG = "h";


    /**
     * Used by both fields: for state it means not yet scheduled, and for requestState it means no
     * request.
     */
    public static final int NONE = 1;

    public static final int READY = 21;

    public static final int STARTED = 22;

    public static final int FINISHED = 23;

    public static final int ERROR = 24;

    public static final int STOPPED = 12;

    public static final int REQUEST_STOP_START = 11;

    public static final int REQUEST_RESET = 32;

    public static final int REQUEST_STOP = 31;

    public static final int REQUEST_STOP_END = 30;

    private volatile int state;
    /**
     * Holds NONE, REQUEST_STOP, REQUEST_RESET or REQUEST_STOP_END. A non-NONE value makes a READY
     * transition fail.
     */
    private volatile int requestState;


    private ReadWriteLock lock;



    public TaskStateMachine() {
        state = NONE;
        requestState = NONE;
        lock = new ReentrantReadWriteLock();
    }


    public boolean isStopRequested() {
        boolean requestStop = false;

        lock.readLock().lock();
        try {
            // REQUEST_STOP_END, which is left when a reschedule is refused, also counts as a stop.
            if (requestState == REQUEST_STOP || requestState == REQUEST_RESET || requestState == REQUEST_STOP_END) {
                requestStop = true;
            }
        } finally {
            lock.readLock().unlock();
        }

        return requestStop;
    }


    public boolean requestStop(int status) {
        boolean result = false;

        lock.writeLock().lock();
        try {

            // Other codes are ignored and return false. A pending request is overwritten by a
            // newer one.
            if (status == REQUEST_RESET || status == REQUEST_STOP) {

                if (state == READY || state == STARTED) {
                    Debug.a(TAG, "request reqState[" + requestState + "]");
                    requestState = status;
                    result = true;
                }

            }
        } finally {
            lock.writeLock().unlock();
        }
        return result;
    }


    public boolean isStarted() {
        lock.readLock().lock();
        try {
            if (state == STARTED) {
                return true;
            } else {
                return false;
            }
        } finally {
            lock.readLock().unlock();
        }
    }


    /**
     * Returns whether the new status was stored. For example, READY from STARTED fails, and READY
     * from NONE succeeds only when no request is pending.
     */
    public boolean tryUpdateState(int status) {
        lock.writeLock().lock();
        Debug.a(TAG, "tryUpdate state: " + status + ", curState: " + state);
        try {
            if (status == READY && requestState != NONE) {

                // A pending stop request blocks rescheduling and is marked as ended
                requestState = REQUEST_STOP_END;
                Debug.a(TAG, "tryUpdate failed.(new state is READY) reqState[" + requestState + "]");
                return false;
            } else if (status == READY && (state != STOPPED && state != REQUEST_STOP_START && state != NONE)) {
                Debug.a(TAG, "tryUpdate failed.(new state is READY)");
                return false;
            } else if (status == STARTED && state != READY) {

                Debug.a(TAG, "tryUpdate failed.(new state is STARTED)");
                return false;
            } else if (status == FINISHED && state != STARTED) {

                Debug.a(TAG, "tryUpdate failed.(new state is FINISH)");
                return false;


            } else if (status == ERROR && (state != READY && state != STARTED)) {
                Debug.a(TAG, "tryUpdate failed.(new state is ERROR)");
                return false;
            } else if (status == STOPPED || status == REQUEST_STOP_START) {
                // Only a ready or running task can be stopped
                if (state != READY && state != STARTED) {
                    Debug.a(TAG, "tryUpdate failed.(new state is STOPPED)");
                    return false;
                }
            }

            // Clears the pending request so a later READY is not blocked by the first rule.
            if (status == STOPPED || status == REQUEST_STOP_START) {
                requestState = NONE;
                Debug.a(TAG, "tryUpdate reqState[INIT]");
            }
            // Statuses that no rule above checks, such as NONE, are stored without a check.
            state = status;
            Debug.a(TAG, "tryUpdate curState [" + state + "]");
            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }



    /**
     * Example: onStop on a running task sets REQUEST_RESET. After doInBackground returns, this
     * sets STOPPED and returns true, and a later schedule can move STOPPED to READY. For
     * REQUEST_STOP_END both fields reset to NONE and it returns false.
     */
    public boolean endRequestStop() {
        lock.writeLock().lock();
        Debug.a(TAG, "requestStopEnd reqState:" + requestState + " , curState:" + state);
        try {
            if (requestState == REQUEST_STOP_END) {
                requestState = NONE;
                state = NONE;
                Debug.a(TAG, "requestStopEnd reqState[" + requestState + "] curState[" + state + "]");
                return false;
            }

            if (requestState == REQUEST_RESET) {
                state = STOPPED;
            } else if (requestState == REQUEST_STOP) {
                state = REQUEST_STOP_START;
            }

            requestState = NONE;
            Debug.a(TAG, "requestStopEnd reqState[" + requestState + "] curState[" + state + "]");

            return true;
        } finally {
            lock.writeLock().unlock();
        }
    }

}
