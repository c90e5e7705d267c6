/*
 * Turns capture codes and save actions into fixed Chinese text labels. Both methods are static and
 * keep no state.
 */
package com.s10.camera.for_.galaxy.s10.selfie.labels;

import com.s10.camera.for_.galaxy.s10.selfie.contract.IPictureConfirmContract;

/**
 * 拍照方式和保存方式的标签
 */
public class ShutterLabels {

    /**
     * Codes 1 to 4 map to the shutter button, capture with the function bar open, the volume key,
     * and touch-screen capture. Any other code, for example 0 or 5, falls to default and returns
     * null.
     */
    public static String getCaptureLabel(int captureLabel) {
        String label = null;
        switch (captureLabel) {
            case 1:
                label = "拍照按钮";
                break;
            case 2:
                label = "展开功能栏时拍照";
                break;
            case 3:
                label = "音量键拍照";
                break;
            case 4:
                label = "触屏拍照";
                break;
            default:
                break;
        }

        return label;
    }

    /**
     * Compares by reference, which is exact for enum constants. A null action matches neither
     * branch and returns null.
     */
    public static String getSaveActionLabel(IPictureConfirmContract.ActionAfterSaveImageEnum action){
        if(action == IPictureConfirmContract.ActionAfterSaveImageEnum.TO_CONTINUE){
            return "确认保存";
        }else if(action == IPictureConfirmContract.ActionAfterSaveImageEnum.TO_SHARE){
            return "分享并保存";
        }else{
            return null;
        }
    }

}
