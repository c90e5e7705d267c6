/*
 * Declares the scheduler kinds that tasks can target; each enum constant holds the
 * ExecutorProvider its work is handed to.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.set;

import com.s10.camera.for_.galaxy.s10.framework.common.util.task.executor.SingleExecutorProvider;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.executor.DefaultExecutorProvider;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorProvider;

public interface IAction {
    enum SchedulerEnum {
        //ui线程
        UI(null),
        //下载进程
        DOWNLOAD(new DefaultExecutorProvider()),
        //接口线程
        API(new DefaultExecutorProvider()),
        //应用业务逻辑进程
        BUSINESS(new SingleExecutorProvider()),
        //单线程
        SINGLE(new SingleExecutorProvider());
        /**
         * getPolicy returns null for UI. Each constant builds its own provider when the enum
         * initializes, so no two constants share a provider object.
         */
        private ExecutorProvider mPolicy;

        SchedulerEnum(ExecutorProvider policy) {
            mPolicy = policy;
        }

        public ExecutorProvider getPolicy() {
            return mPolicy;
        }
    }

}
