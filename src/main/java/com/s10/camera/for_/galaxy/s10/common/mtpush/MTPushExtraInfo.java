/*
 * Gson target for a push's extra JSON, read for its setID.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush;

import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

public class MTPushExtraInfo extends BaseBean {
    public String setID;
}
