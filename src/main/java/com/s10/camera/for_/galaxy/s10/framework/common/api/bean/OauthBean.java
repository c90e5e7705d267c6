/*
 * Plain data holder for a token response: an access token, an expiry number, two further token
 * strings and a nested SuggestionBean. Each field has a getter and setter that store and return it
 * unchanged.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api.bean;

import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

public class OauthBean extends BaseBean {

    /**
     * The three token strings start empty rather than null, so their getters return "" until a
     * setter runs. expires_at starts at 0 and suggested_data at null. The setters store whatever
     * they get, null included.
     */
    private String access_token = "";
    private long expires_at;
    private String initial_bind_token = "";
    private String initial_login_token = "";
    private SuggestionBean suggested_data;

    public String getAccessToken() {
        return access_token;
    }

    public long getExpiresAt() {
        return expires_at;
    }

    public String getInitialBindToken() {
        return initial_bind_token;
    }

    public String getInitialLoginToken() {
        return initial_login_token;
    }

    public SuggestionBean getSuggestedData() {
        return suggested_data;
    }

    public void setAccessToken(String access_token) {
        this.access_token = access_token;
    }

    public void setExpiresAt(long expires_at) {
        this.expires_at = expires_at;
    }

    public void setInitialBindToken(String initial_bind_token) {
        this.initial_bind_token = initial_bind_token;
    }

    public void setInitialLoginToken(String initial_login_token) {
        this.initial_login_token = initial_login_token;
    }

    public void setSuggestedData(SuggestionBean suggested_data) {
        this.suggested_data = suggested_data;
    }
}
