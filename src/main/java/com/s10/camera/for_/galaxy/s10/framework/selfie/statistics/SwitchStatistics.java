/*
 * Reports three settings toggles: spot and acne removal, mole removal, and watermark. Each method
 * compares its two booleans, returns early when they are equal, and otherwise logs one transition
 * label under its own event name.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.statistics;

import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述 ：开关相关的统计
 */
public class SwitchStatistics {


    public static void reportQubanSwitch(boolean switchStatus, boolean currentSwitchStatus){
        //开关未发生改变，不统计
        if (currentSwitchStatus == switchStatus){
            return;
        }

        Map<String, String> map = new HashMap<>(2);
        // This line is reached only when the two states differ. switchStatus true picks the
        // open-to-closed label and false the reverse, and the other two methods use the same
        // mapping.
        map.put("祛斑祛痘开关", switchStatus ? "开启-关闭" : "关闭-开启");

        EventLogger.logEvent("setting_function_qubanqudou", map);
    }

    public static void reportQuzhiSwitch(boolean switchStatus, boolean currentSwitchStatus) {
        //开关未发生改变，不统计
        if (currentSwitchStatus == switchStatus){
            return;
        }

        Map<String, String> map = new HashMap<>(2);
        map.put("祛痣开关", switchStatus ? "开启-关闭" : "关闭-开启");

        EventLogger.logEvent("setting_function_quzhi", map);
    }

    public static void reportWatermarkSwitch(boolean switchStatus, boolean currentSwitchStatus) {
        if (currentSwitchStatus == switchStatus){
            return;
        }

        Map<String, String> map = new HashMap<>(2);
        map.put("水印开关", switchStatus ? "开启-关闭" : "关闭-开启");

        EventLogger.logEvent("setting_function_shuiyin", map);
    }
}
