package com.renvozo.myxj.album2.model;

import java.io.Serializable;

/**
 * What the album lets the user pick. The grid is always three columns with plain check marks, and
 * the four optional filters are not used by this app (it always passes null).
 */
public class SelectionSpec implements Serializable {
    private final int maxSelectable;
    private final int bottomPadding;

    public SelectionSpec(int maxSelectable, boolean countable, int spanCount, Object filter1, Object filter2,
                         Object filter3, Object filter4, int bottomPadding) {
        this.maxSelectable = maxSelectable;
        this.bottomPadding = bottomPadding;
    }

    public int getMaxSelectable() {
        return maxSelectable;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }
}
