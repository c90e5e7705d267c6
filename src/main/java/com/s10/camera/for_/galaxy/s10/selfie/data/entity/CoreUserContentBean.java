/*
 * Serializable bean for a pop-up message: a push id, a title, body text, a QQ number and key, and
 * confirm and cancel button labels. Each field is tied to a JSON key through Gson's
 * @SerializedName, and there are no setters or constructor arguments, so values arrive only by
 * deserialization. Renaming a Java field is harmless, but changing an annotation value breaks the
 * mapping for that key.
 */
package com.s10.camera.for_.galaxy.s10.selfie.data.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CoreUserContentBean implements Serializable {
    @SerializedName("push_id")
    private String mPushId;

    @SerializedName("title")
    private String mTitleText;

    @SerializedName("content")
    private String mContentText;

    @SerializedName("qq")
    private String mQqNumber;

    @SerializedName("qq_key")
    private String mQqKey;

    @SerializedName("confirm_title")
    private String mConfirmButton;

    @SerializedName("cancel_title")
    private String mCancelButton;

    public String getCancelButton() {
        return mCancelButton;
    }

    public String getConfirmButton() {
        return mConfirmButton;
    }

    public String getContent() {
        return mContentText;
    }

    public String getPushId() {
        return mPushId;
    }

    public String getQqKey() {
        return mQqKey;
    }

    public String getQqNumber() {
        return mQqNumber;
    }

    public String getTitle() {
        return mTitleText;
    }
}
