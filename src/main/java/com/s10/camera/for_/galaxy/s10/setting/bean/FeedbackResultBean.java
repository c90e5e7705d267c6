package com.s10.camera.for_.galaxy.s10.setting.bean;

import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

/**
 * Answer to a sent feedback message: {"data":ChatBean}, the message as stored by the server.
 */
public class FeedbackResultBean extends BaseBean {

    public ChatBean data;
}
