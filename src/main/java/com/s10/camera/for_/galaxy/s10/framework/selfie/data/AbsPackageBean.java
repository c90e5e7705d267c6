/*
 * Abstract group header for a fold list of sub-items. Subclasses supply the id, name, thumbnails,
 * UI color and inside flag. This base class only stores which child of the group is currently
 * selected, and subclasses such as the face-part group read that child back to derive their name
 * and thumbnail.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.data;

import com.renvozo.library.uxkit.widget.foldview.FoldListView;

import java.io.Serializable;

/**
 * 虚拟基类
 *
 * @param <SubItemBean>
 *            子项目
 */
public abstract class AbsPackageBean<SubItemBean extends AbsSubNodeBean>
        extends FoldListView.HeadNode implements Serializable {
    /**
     * Null until setSelectSubItemBean is called. The setter does not check that the item belongs
     * to this group, and passing null clears the selection.
     */
    private SubItemBean mSelectSubItemBean;

    /**
     * @return 组ID
     */
    public abstract String getId();

    /**
     * 标题栏logo，也就是banner选择选项右侧的logo， 如果是标题单独在assets里则返回该值。
     */
    public abstract String getItemAssetsThumb();

    /**
     * 标题栏logo，也就是banner选择选项右侧的logo， 如果是标题单独在sd卡里则返回该值。
     */
    public abstract String getItemSDCardThumb();

    /**
     * 获得组名字
     */
    public abstract String getName();

    /**
     * 获得标题栏文字UI颜色
     */
    public abstract int getUIColor();

    /**
     * 是否为内部资源
     */
    public abstract boolean isInside();

    /**
     * 获得当前选定的子项
     */
    public SubItemBean getSelectSubItemBean() {
        return mSelectSubItemBean;
    }

    /**
     * 设置该分组当前选定项
     *
     * @param subItem
     *            子项
     */
    public void setSelectSubItemBean(SubItemBean subItem) {
        mSelectSubItemBean = subItem;
    }
}
