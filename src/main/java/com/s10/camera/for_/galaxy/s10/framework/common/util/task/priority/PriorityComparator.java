/*
 * A lazily created singleton comparator that orders Runnables by their Prioritized value, lowest
 * first, and treats any other Runnable as priority 75.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.priority;

import java.util.Comparator;

public class PriorityComparator implements Comparator {
    private static volatile PriorityComparator instance;

    private PriorityComparator() {
    }

    public static PriorityComparator getInstance() {
        if (instance == null) {
            synchronized (PriorityComparator.class) {
                if (instance == null) {
                    instance = new PriorityComparator();
                }
            }
        }
        return instance;
    }

    /**
     * Returns the difference of the two priorities. A Prioritized task at 50 against a plain
     * Runnable gives 50 - 75 = -25, so it sorts ahead; two plain Runnables compare equal.
     */
    public int comparePriority(Runnable lhs, Runnable rhs) {
        // 未实现 Prioritized 的任务按此优先级比较
        int defPriority = 75;
        if (lhs instanceof Prioritized && rhs instanceof Prioritized) {
            return ((Prioritized) lhs).getPriority() - ((Prioritized) rhs).getPriority();
        } else if (lhs instanceof Prioritized) {
            return ((Prioritized) lhs).getPriority() - defPriority;
        } else if (rhs instanceof Prioritized) {
            return defPriority - ((Prioritized) rhs).getPriority();
        }
        return 0;
    }

    @Override
    public int compare(Object lhs, Object rhs) {
        // Both arguments are cast, so queuing anything that is not a Runnable throws
        // ClassCastException.
        return comparePriority((Runnable) lhs, (Runnable) rhs);
    }
}
