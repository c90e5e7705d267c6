/*
 * Gathers selfie capture and save details in one lazily created static StatsState and sends them
 * as string maps through EventLogger.onEvent. Callers fill the public fields of getStats() while
 * shooting. reportCapture and reportSavePhoto then read those fields, and the save map is the
 * capture map plus save fields. reportTakePhotoRecord builds filter, suit, atmosphere, makeup and
 * face-part usage from a TakeModeHelper and keeps it in recordMap, which reportSaveRecord resends
 * as a save record. resetStats drops everything, so reportSaveRecord logs nothing until a new take
 * record exists.
 */
package com.s10.camera.for_.galaxy.s10.selfie.util;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.renvozo.core.types.FaceData;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.common.component.camera.config2.CameraSupportChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SelfieStatsReporter {
    /**
     * Shared by every report method; it is null until the first getStats call and again after
     * resetStats.
     */
    private static StatsState stats;
    
    public static class StatsState {
        // capture and save info
        public String captureMode;
        public String videoDuration;
        public String ratio;
        public String flashStatus;
        public String delayStatus;
        public int screenOrientation;
        /**
         * whether before taking photo, user adjusted the focus
         */
        public boolean manualFocus;
        public boolean frontCamera;
        public String distinguishFaces;
        /**
         * total number of detected faces
         */
        public int faceCount;
        /**
         * face age detected
         */
        public int faceAge = -1;

        /** save */
        public String saveMode;
        public String watermark;
        public String virtualEffect;
        /**
         * Reported only when virtualEffect is non-empty.
         */
        public int virtualUsage;

        /**
         * Read by appendMeituInfo only when CameraSupportChecker reports support; meitiValue is
         * sent only while this is true.
         */
        public boolean hasMeiti;
        public int meitiValue;

        /**
         * Produced by reportTakePhotoRecord and reused, not rebuilt, by reportSaveRecord.
         */
        Map<String, String> recordMap;
    }

    /**
     * Creates the state on first use, so callers can write fields without a null check.
     */
    @NonNull
    public static StatsState getStats() {
        if (stats == null) {
            stats = new StatsState();
        }
        return stats;
    }

    private static FacePartModelProxy.TypeEnum getSelfieType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    /**
     * @param duration unit: ms
     */
    public static String getDurationRange(long duration) {
        // Converts milliseconds to seconds before bucketing: 4500 gives 4.5 and "3~6", 15000 gives
        // "10~15", and negative values or values over 20 s give null.
        float time = duration / 1000.0f;
        // convert video duration to its range;
        String result;
        if (time >= 0 && time <= 3) {
            result = "1~3";
        } else if (time > 3 && time <= 6) {
            result = "3~6";
        } else if (time > 6 && time <= 10) {
            result = "6~10";
        } else if (time > 10 && time <= 20) {
            result = "10~15";
        } else {
            result = null;
        }
        return result;
    }

    /**
     * Only the first getStats().faceCount faces are checked, so faceCount must be set first, and
     * genders other than female and male count toward neither. Two female faces and one male give
     * "2,1".
     */
    public static String getGenderCounts(FaceData faceData) {
        if (faceData == null) {
            return null;
        }
        int female = 0;
        int male = 0;
        for (int i = 0; i < getStats().faceCount; i++) {
            FaceData.MTGender gender = faceData.getGender(i);
            if (gender == FaceData.MTGender.FEMALE) {
                female++;
            } else if (gender == FaceData.MTGender.MALE) {
                male++;
            }
        }
        return String.format(Locale.getDefault(), "%d,%d", female, male);
    }

    /**
     * A time watermark takes precedence; otherwise the label follows the AppInfo watermark switch.
     */
    public static String getWatermarkLabel(boolean isTimeWatermark) {
        String result;
        if (isTimeWatermark) {
            result = "时间水印";
        } else if (AppInfo.isWatermarkOn()) {
            result = "有";
        } else {
            result = "无";
        }
        return result;
    }

    /**
     * 记录
     * @param src event id
     */
    public static void reportTakePhotoRecord(String src, TakeModeHelper takeModeHelper) {
        // Stores the map before logging so reportSaveRecord can resend it. A null helper leaves
        // recordMap null, and nothing is logged.
        getStats().recordMap = buildPartParams(takeModeHelper);
        if (getStats().recordMap != null) {
            getStats().recordMap.put("记录方式", "拍摄");
            EventLogger.onEvent(src, getStats().recordMap);
        }
    }

    /**
     * 各部位使用情况
     */
    private static Map<String, String> buildPartParams(TakeModeHelper takeModeHelper) {
        // Builds usage entries in a HashMap, so a later put with the same key replaces the earlier
        // value.
        if (takeModeHelper == null) {
            return null;
        }
        Map<String, String> map = new HashMap<>(16);
        // 滤镜使用
        OxygenSuitItemBean filterItemBean = takeModeHelper.getFilterBean();
        OxygenSuitBean filterSuitBean = takeModeHelper.getOxygenSuitBean();
        // The filter entry is written only when the suit is the original and the suit entries only
        // when it is not, so a null suit bean writes neither. A non-original filter records its
        // id; otherwise the entry is "无".
        if (filterSuitBean != null && filterSuitBean.isOriginal()) {
            if (filterItemBean != null && !filterItemBean.isOriginal()) {
                map.put("滤镜使用", filterItemBean.getId());
            } else {
                map.put("滤镜使用", "无");
            }
        }
        // 套装使用
        if (filterSuitBean != null && !filterSuitBean.isOriginal()) {
            map.put("套装使用", "TZ" + filterSuitBean.getId());
            map.put("套装滑杆值", String.valueOf(filterSuitBean.getAlpha()));
            map.put("套装妆容滑杆值", String.valueOf(filterSuitBean.getMakeUpAlpha()));
        }

        // 氛围光影使用 & 滑杆值
        Map<String, OxygenSuitItemBean> atmosphereSelectItems = takeModeHelper.getAtmosphereItemMap();
        if (atmosphereSelectItems != null) {
            // Each atmosphere category with a selection maps its item id to its alpha.
            for (String key : MakeupTypeHolder.AtmosphereCategory.KEYS) {
                OxygenSuitItemBean bean = atmosphereSelectItems.get(key);
                if (bean != null) {
                    map.put(bean.getId(), String.valueOf(bean.getAlpha()));
                }
            }
        }
        // 妆容使用 & 滑竿值
        Map<String, OxygenSuitItemBean> makeUpSelectItems = takeModeHelper.getMakeupItemMap();
        if (makeUpSelectItems != null) {
            for (String key : Arrays.asList(MakeupTypeHolder.MakeUpKeys.KEYS)) {
                OxygenSuitItemBean bean = makeUpSelectItems.get(key);
                String name;
                String value;
                // A selected key adds two entries: name mapped to item id, and name plus "滑竿值"
                // mapped to alpha. An unselected key maps its name to "无". Keys without a
                // statistics name are skipped either way.
                if (bean != null) {
                    name = MakeupTypeHolder.MakeUpKeys.getStatisticsName(key);
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    map.put(name, bean.getId());
                    name = String.format("%s%s", name, "滑竿值");
                    value = String.valueOf(bean.getAlpha());
                } else {
                    name = MakeupTypeHolder.MakeUpKeys.getStatisticsName(key);
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    value = "无";
                }
                map.put(name, value);
            }
        }
        // 美型 & 瘦脸 记录各美型的使用情况，记录瘦脸的情况
        ArrayList<FacePartPackageBean> dataSource = FacePartModelProxy.getInstance().getDataSource(getSelfieType());
        if (dataSource != null && !dataSource.isEmpty()) {
            for (FacePartPackageBean packageBean : dataSource) {
                // 找到sub items
                if (packageBean.subNodes == null) {
                    continue;
                }

                // Type 2 packages report only their selected sub item, plus the face shape name
                // under "使用瘦脸的脸型". Other packages report the alpha of every sub item except folder
                // separators.
                if (2 == packageBean.getType()) {
                    FacePartSubItemBean subItemBean = packageBean.getSelectSubItemBean();
                    String name = MakeupTypeHolder.FaceLiftEffects.getStatisticsName(subItemBean.getIntType());
                    if (!TextUtils.isEmpty(name)) {
                        map.put(name, String.valueOf(subItemBean.getAlpha()));
                    }
                    String selectedFaceLiftType = MakeupTypeHolder.FaceLiftEffects.getFaceShapeName(subItemBean.getIntType());
                    if (!TextUtils.isEmpty(selectedFaceLiftType)) {
                        map.put("使用瘦脸的脸型", selectedFaceLiftType);
                    }
                } else {
                    for (FoldListView.SubNode subNode : packageBean.subNodes) {
                        FacePartSubItemBean subItemBean = (FacePartSubItemBean) subNode;
                        if (subItemBean.isFolderSeparator()) {
                            continue;
                        }
                        String name = MakeupTypeHolder.FaceLiftEffects.getStatisticsName(subItemBean.getIntType());
                        if (!TextUtils.isEmpty(name)) {
                            map.put(name, String.valueOf(subItemBean.getAlpha()));
                        }
                    }
                }
            }
        }
        return map;
    }

    /**
     * String fields are added only when non-empty, while orientation, manual focus, camera side
     * and face count are always present.
     */
    private static Map<String, String> buildCaptureParams() {
        StatsState stats = getStats();
        Map<String, String> map = new HashMap<>(16);
        // 拍摄方式
        if (!TextUtils.isEmpty(stats.captureMode)) {
            map.put("拍摄方式", stats.captureMode);
        }
        // 视频时长
        if (!TextUtils.isEmpty(stats.videoDuration)) {
            map.put("视频时长", stats.videoDuration);
        }
        // 拍摄比例
        if (!TextUtils.isEmpty(stats.ratio)) {
            map.put("拍摄比例", stats.ratio);
        }
        // 闪光灯状态
        if (!TextUtils.isEmpty(stats.flashStatus)) {
            map.put("闪光灯状态", stats.flashStatus);
        }
        // 延迟关闭状态
        if (!TextUtils.isEmpty(stats.delayStatus)) {
            map.put("延迟关闭状态", stats.delayStatus);
        }
        // 屏幕方向
        map.put("屏幕方向", String.valueOf(stats.screenOrientation));
        // 拍前手动对焦
        map.put("拍前手动对焦", stats.manualFocus ? "是" : "否");
        // 摄像头状态
        map.put("摄像头状态", stats.frontCamera ? "前置" : "后置");
        // 区分人脸数量
        if (!TextUtils.isEmpty(stats.distinguishFaces)) {
            map.put("区分人脸数", stats.distinguishFaces);
        }
        // 识别人脸总数量
        map.put("识别人脸总数", String.valueOf(stats.faceCount));
        // 人脸年龄识别
        if (stats.faceAge != -1) {
            map.put("人脸年龄识别", String.valueOf(stats.faceAge));
        }
        return map;
    }

    /**
     * Quick save status is always added, but the meiti entries only for "takephoto_action".
     */
    public static void reportCapture(String src) {
        Map<String, String> captureParams = buildCaptureParams();
        // 快速保存状态
        captureParams.put("quicksave_status", ScreenUtils.isQuickSaveOn() ? "开启" : "关闭");

        if ("takephoto_action".equals(src)) {
            // appendMeituInfo fills the passed map in place, so its return value can be dropped.
            appendMeituInfo(captureParams);
        }

        EventLogger.onEvent(src, captureParams);
    }

    /**
     * Adds nothing while CameraSupportChecker is unchecked. Otherwise meiti_show is "不支持" when
     * unsupported, "有" plus meiti_value when supported and hasMeiti is set, or else "无". A new map
     * is created only when null is passed.
     */
    private static Map<String, String> appendMeituInfo(Map<String, String> targetMap) {
        if (CameraSupportChecker.isUnchecked()) {
            return targetMap;
        }
        if (targetMap == null) {
            targetMap = new HashMap<>(4);
        }
        boolean supported = CameraSupportChecker.isSupported();
        String value;
        if (!supported) {
            value = "不支持";
            targetMap.put("meiti_show", value);
        } else if (getStats().hasMeiti) {
            targetMap.put("meiti_show", "有");
            value = String.valueOf(getStats().meitiValue);
            targetMap.put("meiti_value", value);
        } else {
            targetMap.put("meiti_show", "无");
        }
        return targetMap;
    }

    /**
     * 记录
     * @param src event id
     */
    public static void reportSaveRecord(String src) {
        StatsState stats = getStats();
        // Depends on an earlier reportTakePhotoRecord. Overwriting "记录方式" with "保存" resends the
        // same usage data as a save record.
        if (stats.recordMap != null) {
            stats.recordMap.put("记录方式", "保存");
            EventLogger.onEvent(src, stats.recordMap);
        }
    }

    public static void reportSavePhoto(String src) {
        Map<String, String> saveParams = buildSaveParams();
        // Same meiti rule as reportCapture, keyed on "savephoto_action".
        if ("savephoto_action".equals(src)) {
            appendMeituInfo(saveParams);
        }
        EventLogger.onEvent(src, saveParams);
    }

    private static Map<String, String> buildSaveParams() {
        StatsState stats = getStats();
        // Starting from the capture map makes every save event carry the capture fields as well.
        Map<String, String> map = buildCaptureParams();
        if (!TextUtils.isEmpty(stats.saveMode)) {
            map.put("保存方式", stats.saveMode);
        }

        // 水印使用
        if (!TextUtils.isEmpty(stats.watermark)) {
            map.put("水印使用", stats.watermark);
        }

        // 虚化
        if (TextUtils.isEmpty(stats.virtualEffect)) {
            map.put("虚化效果", "无");
        } else {
            map.put("虚化效果", String.valueOf(stats.virtualEffect));
            map.put("虚化使用", String.valueOf(stats.virtualUsage));
        }
        return map;
    }

    /**
     * Discards all collected state, including recordMap. Fields return to their defaults on the
     * next getStats call.
     */
    public static void resetStats() {
        stats = null;
    }
}
