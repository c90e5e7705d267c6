/*
 * Holds the popup title, content, button labels and url taken from a push. NotificationHelper
 * serializes it to JSON and passes it as the PARAM_POPUP_JSON intent extra.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush;

import android.text.TextUtils;

import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

/**
 * Push通知弹窗实体
 */
public class MTPushPopupBean extends BaseBean {

    public static final int DEFAULT_MT_PUSH_ID = -1;

    private String id;
    private String title;
    private String content;
    private String[] buttons;
    private String url;

    public MTPushPopupBean(String title, String content, String[] buttons, String url) {
        this.title = title;
        this.content = content;
        this.buttons = buttons;
        this.url = url;
    }

    public String gePopuptUrl() {
        return url;
    }

    public String[] getPopupBtnDescription() {
        return buttons;
    }

    public String getPopupContent() {
        return content;
    }

    public String getPopupTitle() {
        return title;
    }

    /**
     * True only when title and content are both empty and buttons is null. An empty button array
     * counts as present.
     */
    public boolean isPopNil() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(content)
                && buttons == null;
    }

    /**
     * An empty string and null both count as no url.
     */
    public boolean isUrlNil() {
        return TextUtils.isEmpty(url);
    }
}
