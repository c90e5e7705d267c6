/*
 * Supplies a task's priority, where smaller numbers run first.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.priority;

public interface Prioritized {
    // 数值越小优先级越高
    int getPriority();
}
