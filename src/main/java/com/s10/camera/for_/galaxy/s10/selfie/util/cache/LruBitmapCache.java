package com.s10.camera.for_.galaxy.s10.selfie.util.cache;

import android.support.v4.util.LruCache;

/**
 * LRU cache counting entries; an evicted or replaced entry is cleared.
 */
public class LruBitmapCache<K, V extends Cacheable> extends LruCache<K, V> {

    public LruBitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected void entryRemoved(boolean evicted, K key, V oldValue, V newValue) {
        if (oldValue != null && oldValue != newValue) {
            oldValue.clear();
        }
    }
}
