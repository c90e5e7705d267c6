/*
 * Reports selfie-camera UI actions as named events with string attributes through
 * EventLogger.logEvent. These cover beauty, filter, atmosphere, makeup and suit choices, slider
 * moves, resets, camera switches, sharing and two settings toggles. Each public method fills a
 * fresh HashMap from its arguments and constant labels, then logs it. Several event names are
 * shared; for example, three methods write beauty_tab_meiyan and differ only in their map key.
 * Makeup type codes pass through the private getMakeupName lookup, suit events share one id
 * format, and no state is kept between calls.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.statistics;

import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.bean.AtmospherePackageBean;
import com.s10.camera.for_.galaxy.s10.bean.FilterEntity;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;
import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder;

import java.util.HashMap;
import java.util.Map;

public class SelfieStatistics {

    public static void reportBeautyTabClick(String item) {
        // Capacity 2 with the default 0.75 load factor gives a resize threshold of 1, which fits
        // the single entry without rehashing. The capacity-4 maps below hold up to 3 entries in
        // the same way.
        Map<String, String> map = new HashMap<>(2);
        map.put("自然调整tab项点击", item);
        EventLogger.logEvent("beauty_fuction_tab", map);
        Debug.a("SelfieStatisticsUtil", "onBeautyTabClick: 统计-" + map);
    }

    public static void reportBeautySeekBarChange(int type) {
        Map<String, String> map = new HashMap<>(2);
        // The int type becomes a display name through
        // MakeupTypeHolder.FaceLiftEffects.getEffectName. The click report below uses the same
        // lookup with a different key in the same event.
        map.put("轻美颜滑杆调整", MakeupTypeHolder.FaceLiftEffects.getEffectName(type));
        EventLogger.logEvent("beauty_tab_meiyan", map);
    }

    public static void reportBeautyEffectClick(int type) {
        Map<String, String> map = new HashMap<>(2);
        map.put("轻美颜效果点击", MakeupTypeHolder.FaceLiftEffects.getEffectName(type));
        EventLogger.logEvent("beauty_tab_meiyan", map);
    }

    /**
     * Reset reports carry a constant value equal to the key. Only the event name shows which panel
     * was reset: meiyan here, fenwei and buzhuang below.
     */
    public static void reportBeautyResetConfirm() {
        Map<String, String> map = new HashMap<>(2);
        map.put("重置确认", "重置确认");
        EventLogger.logEvent("beauty_tab_meiyan", map);
        Debug.a("SelfieStatisticsUtil", "onBeautySureResetClick: 重置确认");
    }

    /**
     * filterEntity must be non-null, because isPure is called on it unguarded. When isPure returns
     * true, 无 is reported instead of the id.
     */
    public static void reportFilterSelect(FilterEntity filterEntity, boolean isSlide) {
        String operateStyle = isSlide ? "滑动" : "点击";

        Map<String, String> map = new HashMap<>(4);
        map.put("滤镜id", filterEntity.isPure() ? "无" : filterEntity.getId());
        map.put("操作方式", operateStyle);

        EventLogger.logEvent("filter_function_choose", map);
        Debug.a("SelfieStatisticsUtil", "onSelectFilter: 统计-" + map);
    }

    public static void reportAtmosphereSelect(AtmospherePackageBean atmosphereBeans) {
        Map<String, String> map = new HashMap<>(2);
        // Unlike the filter report, this one allows a null bean and reports it as 无.
        map.put("氛围一级功能点击", atmosphereBeans == null ? "无" : atmosphereBeans.getId());
        EventLogger.logEvent("beauty_tab_fenwei", map);
        Debug.a("SelfieStatisticsUtil", "onBeautySelect: 统计-" + map);
    }

    /**
     * The argument is logged as given, with no lookup.
     */
    public static void reportAtmosphereSeekBarChange(String atmosphereBeans) {
        Map<String, String> map = new HashMap<>(2);
        map.put("氛围滑杆调整", atmosphereBeans);
        EventLogger.logEvent("beauty_tab_fenwei", map);
        Debug.a("SelfieStatisticsUtil", "onAtmosphereValueChangeBySeekBar: 统计-" + atmosphereBeans);
    }

    public static void reportAtmosphereResetConfirm() {
        Map<String, String> map = new HashMap<>(2);
        map.put("重置确认", "重置确认");
        EventLogger.logEvent("beauty_tab_fenwei", map);
        Debug.a("SelfieStatisticsUtil", "onAtmosphereSureResetClick: 统计-重置确认");
    }

    public static void reportMakeupSelect(String type) {
        Map<String, String> map = new HashMap<>(2);
        // type must be non-null, since getMakeupName switches on it and a switch on a null String
        // throws NullPointerException.
        map.put("补妆效果点击", getMakeupName(type));
        EventLogger.logEvent("beauty_tab_buzhuang", map);
        Debug.a("SelfieStatisticsUtil", "onMakeupSelect: 统计-" + getMakeupName(type));
    }

    public static void reportMakeupSeekBarChange(String type, String value) {
        Map<String, String> map = new HashMap<>(2);
        // Joins the display name and the slider value with a dash; for example, type EyeShadow and
        // value 40 give 眼影-40.
        map.put("补妆滑杆调整", getMakeupName(type) + "-" + value);
        EventLogger.logEvent("beauty_tab_buzhuang", map);
        Debug.a("SelfieStatisticsUtil", "onMakeupValueChangeBySeekBar: 统计-" + map);
    }

    public static void reportMakeupResetConfirm() {
        Map<String, String> map = new HashMap<>(2);
        map.put("重置确认", "重置确认");
        EventLogger.logEvent("beauty_tab_buzhuang", map);
        Debug.a("SelfieStatisticsUtil", "onMakeupSureResetClick: 重置确认");
    }

    /**
     * The only report sent without an attribute map, using the single-argument logEvent overload.
     */
    public static void reportMeitiTabClick() {
        EventLogger.logEvent("beauty_tab_meiti");
    }

    public static void reportCameraSwitch(boolean isBackToFront) {
        Map<String, String> map = new HashMap<>(2);
        // true records the rear-to-front label, and false the front-to-rear one.
        map.put("摄像头切换", isBackToFront ? "后置-前置" : "前置-后置");
        EventLogger.logEvent("camera_change", map);
    }

    /**
     * A null suit is skipped silently here and in every suit report below. The original suit is
     * reported as 无, and any other suit as TZ followed by getId, so id 12 becomes TZ12. Keep this
     * format identical across all six suit methods.
     */
    public static void reportSuitSelectByClick(OxygenSuitBean oxygenSuitBean) {
        if (oxygenSuitBean == null) {
            return;
        }

        Map<String, String> map = new HashMap<>(4);
        map.put("套装选择", oxygenSuitBean.isOriginal() ? "无" : "TZ" + oxygenSuitBean.getId());
        map.put("操作方式", "点击");

        EventLogger.logEvent("oxygen_style_choose", map);
        Debug.a("SelfieStatisticsUtil", "onSuitSelectByClick: 统计-" + map);
    }

    public static void reportSuitSelectBySlide(OxygenSuitBean oxygenSuitBean) {
        if (oxygenSuitBean == null) {
            return;
        }

        Map<String, String> map = new HashMap<>(4);
        map.put("套装选择", oxygenSuitBean.isOriginal() ? "无" : "TZ" + oxygenSuitBean.getId());
        map.put("操作方式", "滑动");

        EventLogger.logEvent("oxygen_style_choose", map);
        Debug.a("SelfieStatisticsUtil", "onSuitSelectBySlide: 统计-" + map);
    }

    /**
     * The tab label goes under style_choose_tabclick beside the same suit id: overall here, makeup
     * in the next method.
     */
    public static void reportSuitTabToOverall(OxygenSuitBean oxygenSuitBean) {
        if (oxygenSuitBean == null) {
            return;
        }

        Map<String, String> map = new HashMap<>(4);
        map.put("style_choose_id", oxygenSuitBean.isOriginal() ? "无" : "TZ" + oxygenSuitBean.getId());
        map.put("style_choose_tabclick", "整体");

        EventLogger.logEvent("oxygen_style_tabchange", map);
        Debug.a("SelfieStatisticsUtil", "onSuitSeekBarTabSwitchToOverall: 统计-" + map);
    }

    public static void reportSuitTabToMakeup(OxygenSuitBean oxygenSuitBean) {
        if (oxygenSuitBean == null) {
            return;
        }

        Map<String, String> map = new HashMap<>(4);
        map.put("style_choose_id", oxygenSuitBean.isOriginal() ? "无" : "TZ" + oxygenSuitBean.getId());
        map.put("style_choose_tabclick", "妆容");

        EventLogger.logEvent("oxygen_style_tabchange", map);
        Debug.a("SelfieStatisticsUtil", "onSuitSeekBarTabSwitchToMakeup: 统计-" + map);
    }

    public static void reportSuitOverallSeekBarChange(OxygenSuitBean oxygenSuitBean) {
        if (oxygenSuitBean == null) {
            return;
        }

        Map<String, String> map = new HashMap<>(2);
        map.put("套装滑杆调整", oxygenSuitBean.isOriginal() ? "无" : "TZ" + oxygenSuitBean.getId());

        EventLogger.logEvent("oxygen_style_valuechange", map);
        Debug.a("SelfieStatisticsUtil", "onSuitValueChangeByOverallSeekBar: 统计-" + map);
    }

    public static void reportSuitMakeupChange(OxygenSuitBean oxygenSuitBean) {
        if (oxygenSuitBean == null) {
            return;
        }

        Map<String, String> map = new HashMap<>(2);
        map.put("style_makeup_change", oxygenSuitBean.isOriginal() ? "无" : "TZ" + oxygenSuitBean.getId());

        EventLogger.logEvent("oxygen_style_makeupchange", map);
        Debug.a("SelfieStatisticsUtil", "onSuitValueChangeByMakeupSeekBar: 统计-" + map);
    }

    public static void reportSharePageClick(String platform, int shareType) {
        Map<String, String> map = new HashMap<>(4);
        map.put("平台", platform);
        // Only shareType 0 (photo) and 1 (video) add the form entry. Any other value sends the
        // platform alone.
        if (shareType == 0) {
            map.put("功能形式", "照片");
        } else if (shareType == 1) {
            map.put("功能形式", "视频");
        }
        EventLogger.logEvent("sharepage_click", map);
    }

    /**
     * Builds the same map as the click report, but logs it under the success event name.
     */
    public static void reportSharePageSuccess(String platform, int shareType) {
        Map<String, String> map = new HashMap<>(4);
        map.put("平台", platform);
        if (shareType == 0) {
            map.put("功能形式", "照片");
        } else if (shareType == 1) {
            map.put("功能形式", "视频");
        }
        EventLogger.logEvent("sharepage_click_success", map);
    }

    /**
     * Maps a makeup type code to its display label. An unrecognised code reaches the default
     * branch and returns 无, so a new makeup type is reported as 无 until a case is added here.
     */
    private static String getMakeupName(String type) {
        String feature = "无";
        switch (type) {
            // 眼影
            case "EyeShadow":
                feature = "眼影";
                break;
            // 眉毛
            case "EyeBrow":
                feature = "眉型";
                break;
            // 睫毛
            case "EyeLash":
                feature = "睫毛";
                break;
            // 腮红
            case "Blusher":
                feature = "腮红";
                break;
            // 唇彩
            case "Mouth":
                feature = "唇色";
                break;
            // 眼线
            case "EyeLine":
                feature = "眼线";
                break;
            // 美瞳
            case "EyePupil":
                feature = "美瞳";
                break;
            default:
                break;
        }

        return feature;
    }

    /**
     * The label records the transition: true gives the closed-to-open label and false the reverse.
     * The quick-save report below uses the same scheme with shorter labels.
     */
    public static void reportYuantuSwitch(boolean switchStatus) {
        Map<String, String> map = new HashMap<>(2);
        map.put("switch_status", switchStatus ? "关闭-开启" : "开启-关闭");
        EventLogger.logEvent("setting_function_yuantu", map);
    }

    public static void reportQuickSaveClick(boolean switchStatus) {
        Map<String, String> map = new HashMap<>(2);
        map.put("quicksave_click", switchStatus ? "关-开" : "开-关");
        EventLogger.logEvent("quicksave_click", map);
    }
}
