/*
 * Produces one value on demand; CyclicBarrierHelper calls get on a background thread.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util.barrier;

public interface Supplier<T> {
    T get();
}
