/*
 * Pairs an immutable count with a has-more flag; the constructor sets both, and they are only read
 * afterwards.
 */
package com.s10.camera.for_.galaxy.s10.event;

public class PageResult {
    private final int count;
    private final boolean hasMore;

    public PageResult(int count, boolean hasMore) {
        this.count = count;
        this.hasMore = hasMore;
    }

    public int getCount() {
        return count;
    }

    public boolean getHasMore() {
        return hasMore;
    }
}
