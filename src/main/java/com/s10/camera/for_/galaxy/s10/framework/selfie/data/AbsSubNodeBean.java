/*
 * Base for a sub-item node in the fold list. It joins the fold-list child node to the IOxygenItem
 * contract and adds two flags of its own: one marks the node as a separator in the folded column,
 * and the other records whether the user has changed its alpha. Both flags start false.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.data;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;

public abstract class AbsSubNodeBean extends FoldListView.SubNode implements IOxygenItem {
    /** 是否为折叠列中的分隔项 */
    private boolean isFolderSeparator;
    /** 标识透明度是否被用户修改过 */
    private boolean isAlphaChangeByUser;

    /**
     * 是否开启BottomBar中的SeekBar,默认开启
     */
    public boolean enableSeekBar() {
        // Subclasses override this and return false to hide the seek bar for their item.
        return true;
    }


    /**
     * @return type
     */
    public abstract String getType();

    /**
     * @return isOriginal
     */
    @Override
    public abstract boolean isOriginal();

    /** 是否为折叠列中的分隔项 */
    public boolean isFolderSeparator() {
        return isFolderSeparator;
    }

    /**
     * Redeclared abstract from IOxygenItem, so each concrete sub-item decides what value its alpha
     * returns to.
     */
    @Override
    public abstract void resetAlpha();

    /**
     * @return the defaultAlpha
     */
    public abstract int getSuggestAlpha();

    /**
     * @param defaultAlpha the defaultAlpha to set
     */
    public abstract void updateSuggestAlpha(int defaultAlpha);

    /** 是否双向拖动 seekBar */
    public abstract boolean isSeekBarTwoSide();

    /** 是否为折叠列中的分隔项 */
    public void setFolderSeparator(boolean folderSeparator) {
        isFolderSeparator = folderSeparator;
    }

    /** 标识透明度是否被用户修改过 */
    public boolean isAlphaChangeByUser() {
        return isAlphaChangeByUser;
    }

    /** 标识透明度是否被用户修改过 */
    public void setAlphaChangeByUser(boolean alphaChangeByUser) {
        // Only stores the flag. Nothing here clears it when resetAlpha runs.
        isAlphaChangeByUser = alphaChangeByUser;
    }

}
