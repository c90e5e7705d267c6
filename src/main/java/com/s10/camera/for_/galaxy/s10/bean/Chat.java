/*
 * Plain data holder for one chat message: a Float id, a user id, the text, a role number, a time
 * string and a failure flag. Every field is boxed, so each may be null. DBHelper stores these
 * through greenDAO and lists them by id, highest first.
 */
package com.s10.camera.for_.galaxy.s10.bean;

import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

public class Chat extends BaseBean {
    private Float id;
    private String uid;
    private String content;
    private Integer role;
    private String time;
    private Boolean chatFail;

    /**
     * Leaves every field null.
     */
    public Chat() {}

    public Chat(Float id, String uid, String content, Integer role, String time,Boolean chatFail) {
        this.id = id;
        this.uid = uid;
        this.content = content;
        this.role = role;
        this.time = time;
        this.chatFail = chatFail;
    }

    public Boolean getChatFail() {
        return chatFail;
    }

    public void setChatFail(Boolean chatFail) {
        this.chatFail = chatFail;
    }

    public String getContent() {
        return content;
    }

    public Float getId() {
        return id;
    }

    public Integer getRole() {
        return role;
    }

    public String getTime() {
        return time;
    }

    public String getUid() {
        return uid;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(Float id) {
        this.id = id;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Lists all six fields, wraps the strings in single quotes and prints null values as null.
     */
    @Override
    public String toString() {
        return "Chat{" +
                "id=" + id +
                ", uid='" + uid + '\'' +
                ", content='" + content + '\'' +
                ", role=" + role +
                ", time='" + time + '\'' +
                ", chatFail=" + chatFail +
                '}';
    }
}
