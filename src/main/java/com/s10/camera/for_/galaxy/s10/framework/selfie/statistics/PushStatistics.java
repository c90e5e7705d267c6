/*
 * Builds small string-keyed attribute maps for app launch, push clicks, update popups, the rating
 * popup and core-user popups, and passes each one to EventLogger.logEvent under a fixed event
 * name. Every method is static and stateless, so calls can come in any order. The launch report is
 * the only one that also reads system state, namely the notification permission.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.statistics;

import android.os.Build;
import android.support.v4.app.NotificationManagerCompat;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;

import java.util.HashMap;
import java.util.Map;

public class PushStatistics {

    /**
     * launchFrom is stored exactly as given. A null value is accepted, because HashMap allows null
     * values.
     */
    public static void reportAppLaunch(String launchFrom) {
        Map<String, String> map = new HashMap<>(4);
        map.put("启动方式", launchFrom);
        // areNotificationsEnabled is only queried on API 21 and up. On older devices the map holds
        // only the launch-source entry, so anything reading this event must handle a missing flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            boolean enabled = NotificationManagerCompat.from(BaseApplication.a()).areNotificationsEnabled();
            map.put("push开关打开状态", enabled ? "是" : "否");
        }
        EventLogger.logEvent("app_launch", map);
        Debug.a("OxygenStatisticsUtil", "onAppLaunch: 统计-" + map);
    }

    /**
     * The popup show report and the popup yes report below send the same two keys and differ only
     * in event name. Change both together when a key changes.
     */
    public static void reportPopupShow(String location, String pushId) {
        Map<String, String> map = new HashMap<>(4);
        map.put("弹窗位置", location);
        map.put("pushid", pushId);
        EventLogger.logEvent("update_popup_show", map);
    }

    public static void reportPushClick(String pushId) {
        Map<String, String> map = new HashMap<>(2);
        map.put("pushid", pushId);
        EventLogger.logEvent("push_click", map);
    }

    public static void reportPopupYes(String location, String pushId) {
        Map<String, String> map = new HashMap<>(4);
        map.put("弹窗位置", location);
        map.put("pushid", pushId);
        EventLogger.logEvent("update_popup_yes", map);
    }

    public static void reportRatingPopup(String appName) {
        Map<String, String> map = new HashMap<>(2);
        map.put("好评弹窗引导", appName);
        EventLogger.logEvent("rating_popup", map);
    }

    public static void reportCoreUserPopupShow(String pushId) {
        Map<String, String> map = new HashMap<>(4);
        map.put("popup_page", "拍照页");
        map.put("pushid", pushId);
        EventLogger.logEvent("coreuser_popup_show", map);
    }

    public static void reportCoreUserPopupYes(String pushId) {
        Map<String, String> map = new HashMap<>(4);
        map.put("popup_page", "拍照页");
        map.put("pushid", pushId);
        EventLogger.logEvent("coreuser_popup_yes", map);
    }
}
