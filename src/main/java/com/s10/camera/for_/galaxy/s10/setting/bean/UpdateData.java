/*
 * Filled by Gson from the update response: id, version and url are read under their own field
 * names, content and forceUpdate under the keys named in their annotations, and those two are
 * readable only through the getters.
 */
package com.s10.camera.for_.galaxy.s10.setting.bean;

import com.google.gson.annotations.SerializedName;
import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

/**
 * The newest release as the update server describes it.
 */
public class UpdateData extends BaseBean {

    public int id;
    public String version;
    public String url;

    @SerializedName("content")
    private String content;

    @SerializedName("force_update")
    private boolean forceUpdate;

    public String getContent() {
        return content;
    }

    public boolean isForceUpdate() {
        return forceUpdate;
    }
}
