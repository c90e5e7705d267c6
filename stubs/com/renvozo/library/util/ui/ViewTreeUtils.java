package com.renvozo.library.util.ui;

import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the utility library's view-tree helper: setClipChildren(root, clip) sets whether a view group
 * and every group below it clip their children (and padding).
 */
public class ViewTreeUtils {

    public static void setClipChildren(ViewGroup root, boolean clip) {
        if (root == null) {
            return;
        }
        root.setClipChildren(clip);
        root.setClipToPadding(clip);
        for (int i = 0; i < root.getChildCount(); i++) {
            View child = root.getChildAt(i);
            if (child instanceof ViewGroup) {
                setClipChildren((ViewGroup) child, clip);
            }
        }
    }
}
