/*
 * Provides one static monitor object that any code can synchronize on.
 */
package com.renvozo.flycamera.engine.frame;

public class SyncLock {
    public static final Object LOCK = new Object();
}
