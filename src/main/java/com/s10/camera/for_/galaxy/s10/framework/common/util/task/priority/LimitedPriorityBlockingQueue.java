/*
 * A PriorityBlockingQueue that can refuse new elements once it holds a set number of them. The
 * comparator-only constructor leaves it unbounded, and the capacity constructor throws
 * IllegalArgumentException for values below 1.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.task.priority;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 带有大小限制功能的优先级队列
 */
public class LimitedPriorityBlockingQueue<E> extends PriorityBlockingQueue<E> {
    private static final int CAPACITY_INVALID = -1;
    private static final int DEFAULT_INITIAL_CAPACITY = 11;

    /**
     * 可拥有的最大容量
     */
    private int maxCapacity = CAPACITY_INVALID;

    public LimitedPriorityBlockingQueue(int capacity, Comparator<? super E> comparator) {
        super(DEFAULT_INITIAL_CAPACITY, comparator);

        if (capacity < 1) {
            throw new IllegalArgumentException();
        }

        maxCapacity = capacity;
    }

    public LimitedPriorityBlockingQueue(Comparator<? super E> comparator) {
        super(DEFAULT_INITIAL_CAPACITY, comparator);
    }

    @Override
    public synchronized boolean offer(E e) {
        // The size check and the insert run in one synchronized call. With capacity 3 and three
        // queued items the new element is dropped and false is returned; the call does not block.
        return (maxCapacity == CAPACITY_INVALID || size() < maxCapacity)
                && super.offer(e);
    }
}
