package com.s10.camera.for_.galaxy.s10.setting.bean;

import com.s10.camera.for_.galaxy.s10.bean.Chat;
import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

/**
 * One feedback message as the server sends it: {id, uid, content, role (0 user, 1 staff), time}.
 */
public class ChatBean extends BaseBean {

    public Float id;
    public String uid;
    public String content;
    public Integer role;
    public String time;

    public Chat toChat() {
        return new Chat(id, uid, content, role, time, false);
    }
}
