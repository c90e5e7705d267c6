package com.s10.camera.for_.galaxy.s10.setting.bean;

import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

import java.util.List;

/**
 * A page of feedback messages: {"data":[ChatBean,...]}.
 */
public class ChatResultBean extends BaseBean {

    public List<ChatBean> data;
}
