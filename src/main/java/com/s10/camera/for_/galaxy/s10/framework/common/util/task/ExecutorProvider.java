/*
 * Supplies a ThreadPoolExecutor and reports isParallel, which ExecutorManager.getBestPool uses to
 * choose among providers.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task;

import java.util.concurrent.ThreadPoolExecutor;

public interface ExecutorProvider {
    ThreadPoolExecutor getExecutor();

    boolean isParallel();

    default ThreadPoolExecutor getDefaultExecutor() {
        return getExecutor();
    }
}
