/*
 * Selectable makeup or atmosphere item, with an id, a type, a default alpha read from JSON and a
 * current alpha. The current alpha starts at -1 and is set to the default on first read or on
 * reset. The item counts as original when its id is "0".
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.data;

import com.google.gson.annotations.SerializedName;
import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

/**
 * 美妆、气氛等可选择的项目
 *
 */
public class OxygenSuitItemBean extends BaseBean {

    @SerializedName("ID")
    private String id;

    private String type;

    /**
     * -1 means unset. The first call to getAlpha copies the default alpha into this field.
     */
    private int mCurrentAlpha = -1;

    private int alpha;

    public static final String ORIGNAL_ID        = "0";

    public void resetAlpha() {
        mCurrentAlpha = alpha;
    }

    public int getAlpha() {
        if (-1 == mCurrentAlpha) {
            resetAlpha();
        }
        return mCurrentAlpha;
    }

    public void setAlpha(int alpha) {
        mCurrentAlpha = alpha;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * @return isOriginal
     */
    public boolean isOriginal() {
        // Calling equals on the constant means a null id returns false instead of throwing. For
        // example, id "0" gives true and id "12" gives false.
        return ORIGNAL_ID.equals(id);
    }

    public int getDefaultAlpha() {
        return alpha;
    }
}
