/*
 * Adds no state or behaviour, so it differs from FoldListView.HeaderNode only in type.
 */
package com.s10.camera.for_.galaxy.s10.selfie.data.entity;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;

public class FolderResetBean extends FoldListView.HeaderNode {
}
