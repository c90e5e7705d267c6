/*
 * Read-only view of a push message: display texts, link targets, popup texts and buttons, extra
 * data, and the underlying PushInfo and channel.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush;

import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

/**
 * A push message as the notification code reads it.
 */
public interface PushMessage {

    String getId();

    String getTitle();

    String getDesc();

    String getAttachment();

    String getUri();

    String getHost();

    String getUrl();

    String getPopupTitle();

    String getPopupContent();

    /**
     * Popup button labels are returned as an array, not as a single string.
     */
    String[] getPopupButtons();

    String getExtra();

    /**
     * The PushInfo and channel this message was read from.
     */
    PushInfo getPushInfo();

    PushChannel getPushChannel();
}
