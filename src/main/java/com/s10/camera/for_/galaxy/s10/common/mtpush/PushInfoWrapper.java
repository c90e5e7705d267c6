/*
 * Adapts the SDK's PushInfo and its channel to the PushMessage interface used by the dispatcher
 * and the helper. Every getter tolerates a null PushInfo by returning null. The host is read from
 * the uri. For the feedback host the title and description are replaced by app string resources,
 * so such pushes show fixed text whatever their payload says.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush;

import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;

/**
 * 美图推送消息
 */
public class PushInfoWrapper implements PushMessage {

    private PushInfo pushInfo;
    private PushChannel channel = null;

    public PushInfoWrapper(PushInfo pushInfo, PushChannel pushChannel) {
        this.pushInfo = pushInfo;
        this.channel = pushChannel;
    }

    @Override
    public String getId() {
        if (pushInfo == null) {
            return null;
        }
        return pushInfo.id;
    }

    @Override
    public String getTitle() {
        if ("feedback".equals(getHost())) {
            return OxygenApplication.getContext().getString(R.string.main_app_name);
        }
        if (pushInfo == null) {
            return null;
        }
        return pushInfo.title;
    }

    @Override
    public String getDesc() {
        if ("feedback".equals(getHost())) {
            return OxygenApplication.getContext().getString(R.string.setting_push_feedback_content);
        }
        if (pushInfo == null) {
            return null;
        }
        return pushInfo.desc;
    }

    @Override
    public String getAttachment() {
        if (pushInfo == null) {
            return null;
        }
        return pushInfo.attachment;
    }

    @Override
    public String getUri() {
        if (pushInfo == null) {
            return null;
        }
        return pushInfo.uri;
    }

    @Override
    public String getHost() {
        if (TextUtils.isEmpty(getUri())) {
            return null;
        }
        return Uri.parse(getUri()).getHost();
    }

    @Override
    public String getUrl() {
        if (pushInfo == null) {
            return null;
        }
        return pushInfo.url;
    }

    @Override
    public String getPopupTitle() {
        // Popup fields need both the info and its popInfo; if either is missing the result is
        // null, which MTPushPopupBean then treats as absent.
        if (pushInfo != null && pushInfo.popInfo != null) {
            return pushInfo.popInfo.title;
        }
        return null;
    }

    @Override
    public String getPopupContent() {
        if (pushInfo != null && pushInfo.popInfo != null) {
            return pushInfo.popInfo.desc;
        }
        return null;
    }

    @Override
    public String[] getPopupButtons() {
        if (pushInfo != null && pushInfo.popInfo != null) {
            return pushInfo.popInfo.buttons;
        }
        return null;
    }

    @Override
    public String getExtra() {
        if (pushInfo == null) {
            return null;
        }
        return pushInfo.extra;
    }

    @Override
    public PushInfo getPushInfo() {
        return pushInfo;
    }

    @Override
    public PushChannel getPushChannel() {
        return channel;
    }
}
