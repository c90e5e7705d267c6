/*
 * Turns editing and album UI actions into analytics events sent through EventLogger. Each event
 * has a name and, optionally, a String-to-String map. Several events share one name and differ
 * only by their map key, as with the three fenwei reports and the beauty reports. Null, empty or
 * original selections map to fixed placeholder values instead of being skipped, so those events
 * keep their key even when nothing is chosen.
 */
package com.s10.camera.for_.galaxy.s10.selfie.util;

import android.text.TextUtils;

import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.type.FacePartTypes;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.type.OxygenSuitItemTypes;

import java.util.HashMap;
import java.util.Map;

public class SelfieEventReporter {
    public static void reportAlbumFunctionIcon() {
        EventLogger.logEvent("album_function_icon");
    }

    /**
     * A null bean and an original bean both report 无, so the logged data cannot tell the two
     * apart.
     */
    public static void reportXuhuaClick(BlurBean blurBean) {
        Map<String, String> map = new HashMap<>(2);

        if (blurBean != null && !blurBean.isOriginal()) {
            map.put("edit_xuhua_click", blurBean.getID());
        } else {
            map.put("edit_xuhua_click", "无");
        }

        EventLogger.logEvent("edit_xuhua_click", map);
    }

    /**
     * Builds one map for the save event from four inputs: suit, suit items, face parts and blur.
     * The suit and blur sections always add a key; the item and face-part sections add keys only
     * when their map is non-null.
     */
    public static void reportPageSave(OxygenSuitBean oxygenSuitBean, Map<String, OxygenSuitItemBean> oxygenSuitItemBeanMap,
                                      String blurId, int blurAlpha, Map<Integer, FacePartSubItemBean> subItemBeanMap) {
        Map<String, String> map = new HashMap<>(32);

        // Three cases. A null or isRealOriginal suit logs 原图. A non-original suit logs TZ plus its
        // id, so id 7 gives TZ7, and also logs its slider alpha. An original suit that is not
        // real-original logs 无 with no alpha.
        if (oxygenSuitBean == null || oxygenSuitBean.isRealOriginal()) {
            map.put("套装使用", "原图");
        } else if (!oxygenSuitBean.isOriginal()) {
            map.put("套装使用", String.format("TZ%s", oxygenSuitBean.getId()));
            map.put("套装滑杆值", String.valueOf(oxygenSuitBean.getAlpha()));
        } else {
            map.put("套装使用", "无");
        }

        if (oxygenSuitItemBeanMap != null) {
            // Walks the fixed id list, not the map, so map entries whose key is not in
            // OxygenSuitItemTypes.ids are never reported. Each item found is keyed by its own id.
            String[] packages = OxygenSuitItemTypes.ids;
            for (String p :
                    packages) {
                OxygenSuitItemBean oxygenSuitItemBean = oxygenSuitItemBeanMap.get(p);

                if (oxygenSuitItemBean != null) {
                    map.put(oxygenSuitItemBean.getId(), String.valueOf(oxygenSuitItemBean.getAlpha()));
                }
            }
        }

        String faceShape = null;

        if (subItemBeanMap != null) {
            int[] facePartItemTypes = FacePartTypes.ids;

            // Each part present is logged under its part name. Types 101, 102 and 103 also set the
            // face shape; if more than one is present, the one later in FacePartTypes.ids wins.
            for (int i :
                    facePartItemTypes) {
                FacePartSubItemBean bean = subItemBeanMap.get(i);

                if (bean != null) {
                    map.put(FacePartTypes.getPartName(bean.getIntType()), String.valueOf(bean.getAlpha()));
                    if (bean.getIntType() == 101
                            || bean.getIntType() == 102
                            || bean.getIntType() == 103) {
                        faceShape = FacePartTypes.getFaceShape(bean.getIntType());
                    }
                }
            }
        }

        if (faceShape != null) {
            map.put("使用瘦脸的脸型", faceShape);
        }

        // A null, empty or 0 blur id counts as no blur and leaves out the alpha. Any other id logs
        // both the id and the alpha value.
        if (TextUtils.isEmpty(blurId) || blurId.equals("0")) {
            map.put("虚化效果", "无");
        } else {
            map.put("虚化效果", blurId);
            map.put("虚化使用", String.valueOf(blurAlpha));
        }

        EventLogger.logEvent("edit_page_save", map);
    }

    public static void reportFunctionTabClick(String funcName) {
        Map<String, String> map = new HashMap<>(2);
        map.put("edit_funtiontab_click", funcName);
        EventLogger.logEvent("edit_funtiontab_click", map);
    }

    public static void reportBeautyFunctionChoose(String valueName, String funcName) {
        Map<String, String> map = new HashMap<>(2);
        map.put("edit_beauty_function_value", valueName);

        EventLogger.logEvent("edit_beauty_choose", map);

    }

    public static void reportAlbumListTitleClick(boolean expand) {
        Map<String, String> map = new HashMap<>(2);
        map.put("albumlist_click", expand ? "展开列表" : "收起列表");
        EventLogger.logEvent("albumlist_title_click", map);
    }

    public static void reportAlbumListClose() {
        EventLogger.logEvent("albumlist_close");
    }

    /**
     * Uses the same null-or-original rule as reportXuhuaClick, under the value-change event.
     */
    public static void reportXuhuaValueChange(BlurBean blurBean) {
        Map<String, String> map = new HashMap<>(2);

        if (blurBean != null && !blurBean.isOriginal()) {
            map.put("edit_xuhua_valuechange", blurBean.getID());
        } else {
            map.put("edit_xuhua_valuechange", "无");
        }

        EventLogger.logEvent("edit_xuhua_valuechange", map);
    }

    /**
     * Follows the suit mapping of reportPageSave but on a raw style string. Null or pure gives 原图,
     * 0 gives 无, and anything else gets the TZ prefix, so 12 becomes TZ12.
     */
    public static void reportOxygenStyleChoose(String style) {
        Map<String, String> map = new HashMap<>(2);
        if (style == null || "pure".equals(style)) {
            map.put("edit_oxygenstyle_choose", "原图");
        } else if (!"0".equals(style)) {
            map.put("edit_oxygenstyle_choose", String.format("TZ%s", style));
        } else {
            map.put("edit_oxygenstyle_choose", "无");
        }

        EventLogger.logEvent("edit_oxygenstyle_choose", map);
    }

    public static void reportAlbumListItemClick() {
        EventLogger.logEvent("albumlist_list_click");
    }

    /**
     * Same mapping as reportOxygenStyleChoose, logged under the value-change event.
     */
    public static void reportOxygenStyleValueChange(String style) {
        Map<String, String> map = new HashMap<>(2);

        if (style == null || "pure".equals(style)) {
            map.put("edit_oxygenstyle_valuechange", "原图");
        } else if (!"0".equals(style)) {
            map.put("edit_oxygenstyle_valuechange", String.format("TZ%s", style));
        } else {
            map.put("edit_oxygenstyle_valuechange", "无");
        }

        EventLogger.logEvent("edit_oxygenstyle_valuechange", map);
    }

    public static void reportAlbumPhotoChoose() {
        EventLogger.logEvent("album_photo_choose");

    }

    /**
     * A null or empty name is logged as 无, so the key always has a value.
     */
    public static void reportFenweiChoose(String funcName) {
        Map<String, String> map = new HashMap<>(2);
        map.put("氛围一级功能点击", TextUtils.isEmpty(funcName) ? "无" : funcName);

        EventLogger.logEvent("edit_fenwei_choose", map);
    }

    public static void reportPageCancel() {
        EventLogger.logEvent("edit_page_cancel");
    }

    /**
     * Logged under the same event name as reportFenweiChoose; only the map key marks this as the
     * slider report.
     */
    public static void reportFenweiSlide(String valueName) {
        Map<String, String> map = new HashMap<>(2);
        map.put("氛围滑杆调整", valueName);

        EventLogger.logEvent("edit_fenwei_choose", map);
    }

    /**
     * The reset report reuses edit_fenwei_choose with a fixed key and value.
     */
    public static void reportFenweiReset() {
        Map<String, String> map = new HashMap<>(2);
        map.put("重置确认", "重置确认");

        EventLogger.logEvent("edit_fenwei_choose", map);
    }

    /**
     * Shares edit_beauty_choose with reportBeautyFunctionChoose and reportBeautyReset; the map key
     * tells them apart.
     */
    public static void reportBeautyFunctionClick(String funcName) {
        Map<String, String> map = new HashMap<>(2);
        map.put("editbeauty_function_click", TextUtils.isEmpty(funcName) ? "无" : funcName);

        EventLogger.logEvent("edit_beauty_choose", map);
    }

    public static void reportBeautyReset() {
        Map<String, String> map = new HashMap<>(2);
        map.put("reset_confirm", "重置确认");

        EventLogger.logEvent("edit_beauty_choose", map);
    }
}
