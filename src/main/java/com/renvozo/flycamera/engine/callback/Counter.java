/*
 * Single-method interface through which a caller reads an integer count.
 */
package com.renvozo.flycamera.engine.callback;

public interface Counter {
    int getCount();
}
