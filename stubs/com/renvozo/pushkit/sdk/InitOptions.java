package com.renvozo.pushkit.sdk;

/**
 * Stand-in for the push SDK's start options: flavor, country, log switch, app language, analytics
 * id and IMEI handed to the push service.
 */
public class InitOptions {

    private String flavor;
    private String country;
    private boolean showLog;
    private String appLang;
    private String gid;
    private String imei;

    public InitOptions setFlavor(String flavor) {
        this.flavor = flavor;
        return this;
    }

    public InitOptions setCountry(String country) {
        this.country = country;
        return this;
    }

    public InitOptions setShowLog(boolean showLog) {
        this.showLog = showLog;
        return this;
    }

    public InitOptions setAppLang(String appLang) {
        this.appLang = appLang;
        return this;
    }

    public InitOptions setGID(String gid) {
        this.gid = gid;
        return this;
    }

    public InitOptions setImei(String imei) {
        this.imei = imei;
        return this;
    }

    public String getFlavor() {
        return flavor;
    }

    public String getCountry() {
        return country;
    }

    public boolean isShowLog() {
        return showLog;
    }

    public String getAppLang() {
        return appLang;
    }

    public String getGID() {
        return gid;
    }

    public String getImei() {
        return imei;
    }
}
