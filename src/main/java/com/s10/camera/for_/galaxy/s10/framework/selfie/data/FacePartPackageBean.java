/*
 * Group header for face-part items. Type 2 gives the group a fixed slim-face label and icon from
 * string resources. Any other type, including the default 0, borrows the name and assets thumbnail
 * of the currently selected sub-item. Id, UI color and SD-card thumbnail are constant.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.data;

import com.renvozo.library.util.a.ResUtils;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.framework.R;

/**
 * 脸部功能分组的实体类
 *
 */
public class FacePartPackageBean extends AbsPackageBean<FacePartSubItemBean> {
    /** 类型，2-瘦脸 */
    private int type;

    /**
     * Sets the inherited open flag to true and the visible flag to false, so every new face-part
     * group starts with these two values.
     */
    public FacePartPackageBean() {
        isOpen = true;
        isVisible = false;
    }

    @Override
    public boolean isInside() {
        return false;
    }

    @Override
    public int getUIColor() {
        return 0;
    }

    @Override
    public String getId() {
        return null;
    }

    @Override
    public String getName() {
        // Type 2 returns a fixed string resource. Otherwise the name follows the selected
        // sub-item, and it is null while nothing is selected.
        if (2 == type) {
            return ResUtils.getString(R.string.selfie_camera_beauty_slim_face);
        }
        final FacePartSubItemBean bean = getSelectSubItemBean();
        return bean == null ? null : bean.getItemName();
    }

    @Override
    public String getItemAssetsThumb() {
        // Follows the same branching as getName, so the label and the icon always come from the
        // same source.
        if (2 == type) {
            return ResUtils.getString(R.string.icon_selfie_face_part_slim_face);
        }
        final FacePartSubItemBean bean = getSelectSubItemBean();
        return bean == null ? null : bean.getItemAssetsThumb();
    }

    @Override
    public String getItemSDCardThumb() {
        return null;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
