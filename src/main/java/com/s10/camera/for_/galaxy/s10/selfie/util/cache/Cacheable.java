package com.s10.camera.for_.galaxy.s10.selfie.util.cache;

/**
 * A cache entry that frees what it holds when it leaves the cache.
 */
public interface Cacheable {
    void clear();
}
