/*
 * Wraps the JSON "data" object as a map from string keys to CoreUserContentBean entries. The
 * getter hands back the stored map itself, so changes made by callers show up in this object.
 */
package com.s10.camera.for_.galaxy.s10.selfie.data.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class CoreUserWindowInfo implements Serializable {
    @SerializedName("data")
    private HashMap<String, CoreUserContentBean> mMultiLanguageContent;

    public CoreUserWindowInfo(HashMap<String, CoreUserContentBean> multiLanguageContent) {
        mMultiLanguageContent = multiLanguageContent;
    }

    public HashMap<String, CoreUserContentBean> getMultiLanguageContent() {
        return mMultiLanguageContent;
    }
}
