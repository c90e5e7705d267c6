// Stand-in for the camera SDK's object pool (library.camera.util.ObjectPool): a bounded, synchronized free list.
package com.renvozo.library.camera.util;

import java.util.ArrayDeque;

public class ObjectPool<T> {
    private final int maxSize;
    private final ArrayDeque<T> pool;

    public ObjectPool(int maxSize) {
        this.maxSize = maxSize;
        this.pool = new ArrayDeque<>(maxSize);
    }

    public synchronized T acquire() {
        return pool.poll();
    }

    public synchronized boolean release(T instance) {
        if (instance == null || pool.size() >= maxSize || pool.contains(instance)) {
            return false;
        }
        pool.push(instance);
        return true;
    }
}
