/*
 * Holds one feedback message and its contact, together with device model, OS version and locale,
 * and turns them into request parameters for sending.
 */
package com.s10.camera.for_.galaxy.s10.common.api;

import android.os.Build;

import com.s10.camera.for_.galaxy.s10.framework.common.api.RequestParams;

import java.util.Locale;

/**
 * One feedback message with the device details sent along with it.
 */
public class FeedbackInfo {

    private String content;
    private String contact;
    private String model;
    private String osVersion;
    private String language;

    /**
     * Must run before toParams, otherwise the three device fields stay null. The model is the
     * manufacturer and model joined by one space, and the language is the default locale's text
     * form, such as "en_US".
     */
    public void collectDeviceInfo() {
        model = Build.MANUFACTURER + " " + Build.MODEL;
        osVersion = Build.VERSION.RELEASE;
        language = Locale.getDefault().toString();
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getContent() {
        return content;
    }

    public String getContact() {
        return contact;
    }

    /**
     * Each field goes under a snake-case key as it stands, so unset values are passed along as
     * null.
     */
    public RequestParams toParams() {
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("contact", contact);
        params.put("model", model);
        params.put("os_version", osVersion);
        params.put("language", language);
        return params;
    }
}
