/*
 * Holds one immutable boolean, fixed by the constructor and read back through getHasMore.
 */
package com.s10.camera.for_.galaxy.s10.event;

public class MoreFlag {
    private final boolean hasMore;

    public MoreFlag(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public boolean getHasMore() {
        return hasMore;
    }
}
