// Stand-in for the push SDK's message: the fields of one push payload (see PushRequests.parsePushInfo).
package com.renvozo.pushkit.sdk.info;

import java.io.Serializable;

public class PushInfo implements Serializable {

    public String id;
    public String title;
    public String desc;
    public String uri;
    public String url;
    public String sound;
    public String attachment;
    public String extra;
    public String pkg;
    public String scheme;
    public String sdk_uri;
    public String taskType;
    /** The raw JSON the message was parsed from. */
    public String payload;
    public PopInfo popInfo;

    @Override
    public String toString() {
        return "PushInfo{id=" + id + ", title=" + title + ", desc=" + desc + ", uri=" + uri + ", taskType=" + taskType + "}";
    }
}
