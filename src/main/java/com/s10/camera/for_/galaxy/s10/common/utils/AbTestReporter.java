package com.s10.camera.for_.galaxy.s10.common.utils;

import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the A/B codes this install got, once: after the first request has finished the codes
 * go out as event "ab_code" and the codes count as complete (AbSpManager), which lets the suit and
 * filter experiments apply.
 */
public class AbTestReporter {

    public static boolean shouldReport() {
        return !AbSpManager.isAbCodeComplete();
    }

    public static void report() {
        Map<String, String> params = new HashMap<>();
        params.put("ab_codes", AbCodeUtil.toAbCodeString(OxygenApplication.getContext()));
        EventLogger.logEvent("ab_code", params);
        AbSpManager.markAbCodeComplete();
    }
}
