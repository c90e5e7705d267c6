/*
 * Declares the contract a camera screen uses to drive an MTCamera. It covers lifecycle callbacks
 * forwarded from the host, preview start and checks, flash and aspect-ratio changes, and access to
 * the wrapped camera. Two nested enums translate between app values and camera values.
 * FlashModeEnum maps a stored integer type to a flash mode and its string resource.
 * AspectRatioEnum pairs each MTCamera.AspectRatio with a string key used for lookup and a shorter
 * tag.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.delegater;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.library.camera.MTCamera;
import com.s10.camera.for_.galaxy.s10.camera.R;

public interface CameraDelegater {
    
    /**
     * The implementation returns the space left below the preview in pixels, or 0 when it has no
     * camera.
     */
    int setAspectRatio(AspectRatioEnum aspectRatio);
    
    void reopen();
    
    void setDisplayRotation(int displayRotation);
    
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
    
    void onCreate(@Nullable Bundle savedInstanceState);
    
    void onViewCreated(View view, @Nullable Bundle savedInstanceState);
    
    boolean setFlashMode(FlashModeEnum flashModeEnum);
    
    void onResume();
    
    void onSaveInstanceState(Bundle outState);
    
    void startPreview();
    
    boolean isPreviewing();
    
    boolean isFlashSupported();

    /**
     * Whether the front camera is open, on which body slimming is refused (its slider disabled).
     */
    boolean isActive();
    
    void onStart();
    
    void onPause();
    
    void onStop();
    
    void onPreviewDestroy();
    
    void onDestroy();
    
    void release();
    
    MTCamera getCamera();
    
    //--------------------------------------------内部定义--------------------------------------------//
    
    enum FlashModeEnum {
        /**
         * 闪光灯模式：关闭
         */
        OFF(0, R.string.selfie_camera_flash_off, ""),
        /**
         * 闪光灯模式：打开，每次拍照时闪光
         */
        ON(1, R.string.selfie_camera_flash_on, ""),
        /**
         * 闪光灯模式：自动，来决定拍照时是否需要打开闪光灯。
         */
        AUTO(2, R.string.selfie_camera_flash_auto, ""),
        /**
         * 闪光灯模式：手电筒，让闪光灯一直发光。
         */
        TORCH(3, R.string.selfie_camera_flash_torch, "");
        
        private int type;
        private int resId;
        private int resId4Square;
        private int contentId;
        private String staticDesc;
        
        /**
         * The second argument is stored as contentId, a string resource id for the mode's label;
         * staticDesc is empty for every constant.
         */
        FlashModeEnum(int type, int contentId, String staticDesc) {
            this.type = type;
            this.resId = resId;
            this.contentId = contentId;
            this.staticDesc = staticDesc;
        }
        
        /**
         * Maps a stored integer back to a constant; the default label shares the case 0 branch, so
         * any unknown value such as 5 or -1 falls back to OFF.
         */
        public static FlashModeEnum getFlashMode(int type) {
            switch (type) {
                default:
                case 0:
                    return OFF;
                case 1:
                    return ON;
                case 2:
                    return AUTO;
                case 3:
                    return TORCH;
            }
        }
        
        public int getContentId() {
            return this.contentId;
        }
        
        public int getResId() {
            return this.resId;
        }
        
        public int getResId4Square() {
            return this.resId4Square;
        }
        
        public String getStaticDesc() {
            return this.staticDesc;
        }
        
        public int getType() {
            return this.type;
        }
        
    }
    
    enum AspectRatioEnum {
        FULL_SCREEN("SELF_CAMERA_FULL", MTCamera.AspectRatio.FULL_SCREEN, "full"),
        RATIO_16_9("SELF_RATIO_169", MTCamera.AspectRatio.RATIO_16_9, "full"),
        /**
         *长方形
         */
        RATIO_4_3("SELF_RATIO_43", MTCamera.AspectRatio.RATIO_4_3, "Rectangle"),
        /**
         * 正方形
         */
        RATIO_1_1("SELF_RATIO_11", MTCamera.AspectRatio.RATIO_1_1, "square");
        
        /**
         * Tag text is not unique: FULL_SCREEN and RATIO_16_9 both carry "full", so the string
         * lookup below matches on desc instead.
         */
        private String mTag;
        
        private String mDesc;
        
        private MTCamera.AspectRatio mAspectRatio;
        
        /**
         * Argument order differs from field order: the first string is the desc key used for
         * lookup and the third is the tag.
         */
        private AspectRatioEnum(String desc, MTCamera.AspectRatio aspectRatio, String tag) {
            this.mTag = tag;
            this.mDesc = desc;
            this.mAspectRatio = aspectRatio;
        }
        
        /**
         * Any ratio without its own case falls to the default label on RATIO_4_3; a null argument
         * throws NullPointerException at the switch.
         */
        public static AspectRatioEnum getAspectRatio(MTCamera.AspectRatio aspectRatio) {
            switch (aspectRatio) {
                default:
                case RATIO_4_3:
                    return RATIO_4_3;
                case FULL_SCREEN:
                    return FULL_SCREEN;
                case RATIO_16_9:
                    return RATIO_16_9;
                case RATIO_1_1:
                    return RATIO_1_1;
            }
        }
        
        /**
         * Compares exactly against the desc keys given in the constructors; null or any unmatched
         * string, for example a lower-case "self_ratio_43", yields FULL_SCREEN.
         */
        public static AspectRatioEnum getAspectRatio(String sAspectRatio) {
            if (sAspectRatio == null) {
                return FULL_SCREEN;
            }
            if ("SELF_CAMERA_FULL".equals(sAspectRatio)) {
                return FULL_SCREEN;
            } else if ("SELF_RATIO_169".equals(sAspectRatio)) {
                return RATIO_16_9;
            } else if ("SELF_RATIO_43".equals(sAspectRatio)) {
                return RATIO_4_3;
            } else if ("SELF_RATIO_11".equals(sAspectRatio)) {
                return RATIO_1_1;
            }
            
            return FULL_SCREEN;
        }
        
        public MTCamera.AspectRatio getAspectRatio() {
            return this.mAspectRatio;
        }
        
        public String getDesc() {
            return this.mDesc;
        }
        
        public String getTag() {
            return this.mTag;
        }
        
    }
    
}
