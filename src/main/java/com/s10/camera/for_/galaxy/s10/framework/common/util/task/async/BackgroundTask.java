/*
 * Runs a subclass's doInBackground on an executor pool, using a TaskStateMachine to decide which
 * steps may proceed, and reports start, result, error or finish through an optional
 * UiCallbackDispatcher. A caller must first bind a lifecycle manager with one of the bind methods,
 * may then set an executor and priority, and then calls start. start registers the lifecycle
 * listener and schedules the job. On a worker thread the job calls runTask, which moves the state
 * to STARTED, runs doInBackground, and then either ends a stop request or posts a result. When the
 * host stops, jobs of priority 25 or more are removed from the executor and asked to stop.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.async;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorProvider;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedPriorityTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.lifecycle.LifecycleListener;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.lifecycle.LifecycleManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.lifecycle.LifecycleManagerFactory;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.priority.PriorityUtils;

public abstract class BackgroundTask<T> {
    private static final String TAG = "a";

    private String name;
    private NamedPriorityTask job;
    private LifecycleManager lifecycleManager;
    /**
     * Shared by the worker thread and the lifecycle callbacks; onStop and runTask synchronize on
     * this object around each check-and-update pair.
     */
    private TaskStateMachine state;
    private ExecutorProvider executor;
    private UiCallbackDispatcher<T> callback;


    /**
     * Registered by start and removed once a result or an error is reported.
     */
    private LifecycleListener lifecycleListener = new LifecycleListener() {

        @Override
        public synchronized void onStart() {

        }

        @Override
        public void onStop() {
            // Jobs with a priority value below 25 keep running when the host stops
            if (job.getPriority() < 25) {
                return;
            }
            // Removing the job first keeps a job that is still queued from starting. A running job
            // gets REQUEST_RESET, so shouldStop turns true and finishIfStopping later moves it to
            // STOPPED. Otherwise STOPPED is tried directly, which succeeds only from READY.
            unschedule();

            synchronized (state) {
                if (state.isStarted()) {
                    state.requestStop(TaskStateMachine.REQUEST_RESET);
                } else {
                    state.tryUpdateState(TaskStateMachine.STOPPED);
                }
            }
        }

        @Override
        public void onDestroy() {
            // Drops the dispatcher's queued UI posts and listeners so nothing is delivered to a
            // destroyed host.
            if (callback != null) {
                callback.clear();
            }
        }
    };


    public BackgroundTask(String jobName) {
        this.name = jobName;
        this.state = new TaskStateMachine();
        // The name and priority live on this job, and the executor runs it, which calls runTask.
        this.job = new NamedPriorityTask(jobName) {
            @Override
            public void doWork() {
                runTask();
            }
        };
    }


    /**
     * Runs on the executor thread; long work should poll shouldStop to end early after a stop
     * request.
     */
    protected abstract void doInBackground();


    public void setPriority(int priority) {
        // The value is converted by PriorityUtils.toPriority before it is stored on the job.
        this.job.setPriority(PriorityUtils.toPriority(priority));
    }


    public void bindToContext(Context context) {
        // Each bind call replaces any earlier manager; one must be bound before start, or
        // addListener throws NullPointerException.
        lifecycleManager = LifecycleManagerFactory.getInstance().create(context);
    }


    public void bindToFragment(Fragment fragment) {
        if (lifecycleManager != null) {

        }
        lifecycleManager = LifecycleManagerFactory.getInstance().create(fragment);
    }


    public void bindToActivity(FragmentActivity activity) {
        if (lifecycleManager != null) {

        }
        lifecycleManager = LifecycleManagerFactory.getInstance().create(activity);
    }


    public void setExecutor(ExecutorProvider executorProvider) {
        this.executor = executorProvider;
    }


    protected void postResult(@NonNull T result) {
        // Only the first move from STARTED to FINISHED reports and removes the listener; the job
        // is removed from the executor in every case.
        if (state.tryUpdateState(TaskStateMachine.FINISHED)) {
            if (callback != null) {
                callback.onSuccess(result);
            }
            lifecycleManager.removeListener(lifecycleListener);
        }
        unschedule();
    }


    protected void postError(String errorMsg) {
        // ERROR is accepted from READY or STARTED, so an error can be reported only once.
        if (state.tryUpdateState(TaskStateMachine.ERROR)) {
            if (callback != null) {
                callback.onError(errorMsg);
            }
            lifecycleManager.removeListener(lifecycleListener);
        }
        unschedule();
    }


    public void start() {
        lifecycleManager.addListener(lifecycleListener);
        // A second call while the task is READY or STARTED adds the listener again but schedules
        // nothing, because READY is refused.
        schedule();
    }


    private void dispatchStart() {
        // onStart is forwarded only while the state is STARTED, which runTask has just set.
        if (!state.isStarted()) {

            return;
        }

        if (callback == null) {
            return;
        }

        callback.onStart();
    }


    protected boolean shouldStop() {
        return state.isStopRequested();
    }


    private void finishIfStopping() {
        // endRequestStop returns true when a reset or stop request was turned into a final state,
        // and then onFinish is sent. It returns false for REQUEST_STOP_END, which resets the task
        // to NONE silently.
        if (state.endRequestStop()) {
            if (callback != null) {
                callback.onFinish();
            }
            unschedule();
        }
    }


    private void runTask() {
        try {

            boolean started;
            // Locked together with onStop so the check for STARTED there cannot interleave with
            // this transition.
            synchronized (state) {
                started = state.tryUpdateState(TaskStateMachine.STARTED);
            }
            // The job can run after a stop already moved the state out of READY; it then does no
            // work.
            if (!started) {
                return;
            }

            dispatchStart();

            doInBackground();

            if (shouldStop()) {
                finishIfStopping();
            } else {
                postResult(null);
            }

        } catch (Throwable t) {
            t.printStackTrace();
            String errorMsg = "doInBackground exception [" + name + "] :" + t.getMessage();

            // Any throwable, including errors from the callbacks, is reported through postError
            // with its message.
            postError(t.getMessage());
        } finally {

            // Moves a task still in STARTED to FINISHED. This does nothing if an earlier step
            // already left STARTED, because FINISHED is accepted only from STARTED.
            state.tryUpdateState(TaskStateMachine.FINISHED);

        }
    }


    private synchronized void schedule() {

        // READY is refused while a request is pending, or from any state other than NONE, STOPPED
        // or REQUEST_STOP_START. If no executor was set, it falls back to the best pool.
        if (state.tryUpdateState(TaskStateMachine.READY)) {
            if (executor == null) {
                executor = ExecutorManager.getBestPool();
            }

            executor.getExecutor().execute(job);
        }
    }


    private synchronized void unschedule() {
        // Does nothing until schedule or setExecutor has set an executor.
        if (executor == null) {
            return;
        }

        executor.getExecutor().remove(job);
    }
}
