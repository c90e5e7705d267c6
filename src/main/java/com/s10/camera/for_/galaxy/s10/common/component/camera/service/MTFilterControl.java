/*
 * Drives one real-time effect renderer for beauty and filter effects. The constructor chooses a
 * device platform type from Build.MODEL, creates the renderer, enables one selfie AB code and
 * preloads the 3D face model on a background executor. updateFilter takes a FilterParams bundle,
 * resolves the filter config path for the active camera, loads the beauty config when needed and
 * pushes every strength through the setters. Each setter writes one field into the renderer's
 * config or parameter object and then flushes it. The cached paths let reloadFilterOnCameraSwitch
 * rebuild the path later, and clearCachedPaths forces fresh loads.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import android.os.Build;
import android.text.TextUtils;

import com.renvozo.core.MTRtEffectRender;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.d.FileUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AssetPathUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.DeviceUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;

import java.io.File;

/**
 * <h4>功能：</h4>
 * 控制美颜和滤镜
 */
public class MTFilterControl {
    private static final String TAG = "com.s10.camera.for.galaxy.s10.common.component.camera.service.MTFilterControl";
    /**
     * Written only when updateFilter runs with isFromAlbum true. While it is null or differs from
     * the new path, the beauty config is loaded again.
     */
    private String beautyConfigPath;//美颜配置文件
    /**
     * The full path of the last resolved filter config file, including the plist name.
     */
    private String filterConfigPath;//滤镜配置文件
    /**
     * The folder part of the last filter path, reused by reloadFilterOnCameraSwitch to pick the
     * config for the other camera side.
     */
    private String filterFolderPath;//滤镜文件夹
    private MTRtEffectRender effectRender;//实时特效渲染
    private boolean isPaused;

    /**
     * A plain data bundle. updateFilter rewrites its filterPath in place, so the caller's object
     * is changed.
     */
    public static class FilterParams {

        //美颜类型
        public BeautyTypeEnum beautyType;
        //设备等级
        public MTRtEffectRender.DeviceGrade deviceGrade;
        //滤镜路径
        public String filterPath;
        //美白牙齿
        public float whiteTeethAlpha;
        //美亮眼睛
        public float brightEyeAlpha;
        //磨皮
        public float blurAlpha;
        //去黑眼圈
        public float removePouchAlpha;
        //锐化
        public float sharpenAlpha;
        //面部光效强度
        public float faceColorAlpha;
        //整体光影强度
        public float shadowLightAlpha;
        //滤镜强度
        public float filterAlpha;
        //暗角开关
        public boolean darkCornerEnabled;
        //羽化开关
        public boolean blurAlongEnabled;

        //是否前置
        public boolean isFrontCameraOpen = true;

        /**
         * Sharpen and shadow light start at 0, which leaves their switches off because of the
         * 0.001 threshold in their setters. Face color starts at 0.5, and the other floats default
         * to 0.
         */
        public FilterParams() {
            sharpenAlpha = 0f;
            faceColorAlpha = 0.5f;
            shadowLightAlpha = 0f;
        }
    }

    public enum BeautyTypeEnum {
        BEAUTY_MEIYAN_ANATTA_SELFIE,
        BEAUTY_MEIYAN_ANATTA_ALBUM
    }

    public MTFilterControl() {
        isPaused = false;
        // Unmatched or empty model names leave the Others platform type.
        MTRtEffectRender.MTRTDevicePlatformType type = MTRtEffectRender.MTRTDevicePlatformType.Others;
        String model = Build.MODEL;
        if (!TextUtils.isEmpty(model)) {
            // Maps in two steps, from the model string to an index and from the index to a
            // platform type. An index of -1 matches no case and keeps Others.
            int c = -1;
            switch (model) {
                case "OPPO A37m":
                    c = 0;
                    break;
                case "OPPO A57":
                    c = 3;
                    break;
                case "OPPO A59s":
                    c = 2;
                    break;
                case "OPPO R9s Plus":
                    c = 1;
                    break;
                case "vivo X20A":
                    c = 4;
                    break;
                default:
                    break;
            }
            switch (c) {
                case 0:
                    type = MTRtEffectRender.MTRTDevicePlatformType.OPPO_a37;
                    break;
                case 1:
                    type = MTRtEffectRender.MTRTDevicePlatformType.OPPO_R9sPlus;
                    break;
                case 2:
                    type = MTRtEffectRender.MTRTDevicePlatformType.OPPO_A59s;
                    break;
                case 3:
                    type = MTRtEffectRender.MTRTDevicePlatformType.OPPO_A57;
                    break;
                case 4:
                    type = MTRtEffectRender.MTRTDevicePlatformType.VIVO_x20a;
                    break;
                default:
                    break;
            }
        }
        this.effectRender = new MTRtEffectRender(MTRtEffectRender.MLabRtEffectType.MLabRtEffectType_O2Cam, type);
        // Writing the flag into the config has no effect until flushRtEffectConfig pushes it to
        // the renderer.
        this.effectRender.getRtEffectConfig().selfieAbCodes[MTRtEffectRender.SelfieABCode.SelfieABCode_Optim_BrightEye.ordinal()] = true;
        this.effectRender.flushRtEffectConfig();
        // The face model loads on a pool thread, so the constructor returns without waiting for
        // it.
        ExecutorManager.getBestPool().getExecutor().execute(new NamedRunnable("preLoad3DFaceModel") {
            @Override
            public void doWork() {
                MTFilterControl.this.effectRender.preLoad3DFaceModel();
            }
        });
    }

    private String getBeautyConfigPath(BeautyTypeEnum beautyTypeEnum) {
        String path;
        // Album selects the album plist; selfie or null selects the default plist.
        if (beautyTypeEnum == BeautyTypeEnum.BEAUTY_MEIYAN_ANATTA_ALBUM) {
            path = "selfie/anatta/configuration_beauty_album.plist";
        } else {
            path = "selfie/anatta/configuration_beauty.plist";
        }
        return path;
    }

    public void applySelfieAbCodes() {
        MTRtEffectRender.RtEffectConfig config = this.effectRender.getRtEffectConfig();
        // All three AB codes are read from DeviceUtils again on every call, so each updateFilter
        // applies the current device settings.
        config.selfieAbCodes[MTRtEffectRender.SelfieABCode.SelfieABCode_Android_ColorOptim_FitPlatform.ordinal()] = DeviceUtils.isColorOptimEnabled();
        config.selfieAbCodes[MTRtEffectRender.SelfieABCode.SelfieABCode_AutoContrast.ordinal()] = DeviceUtils.isAutoContrastEnabled();
        config.selfieAbCodes[MTRtEffectRender.SelfieABCode.SelfieABCode_LICSmooth.ordinal()] = DeviceUtils.isLicSmoothEnabled();
        this.effectRender.flushRtEffectConfig();
    }

    public void setBrightEyeAlpha(float alpha) {
        this.effectRender.getAnattaParameter().brightEyeAlpha = alpha;
        this.effectRender.flushAnattaParameter();
    }

    public void setDeviceGrade(MTRtEffectRender.DeviceGrade grade) {
        // A null grade is ignored and the previous grade stays in effect.
        if (grade != null) {
            this.effectRender.setDeviceGrade(grade);
            this.effectRender.flushRtEffectConfig();
        }
    }

    public void setPreviewRatioType(MTRtEffectRender.MTFilterScaleType mtFilterScaleType) {
        this.effectRender.getRtEffectConfig().previewRatioType = mtFilterScaleType;
        this.effectRender.flushRtEffectConfig();
    }

    /**
     * Copies only these four fields and then flushes once. The caller's other config fields are
     * not applied.
     */
    public void copyRtEffectConfig(MTRtEffectRender.RtEffectConfig config) {
        if (config != null) {
            this.effectRender.getRtEffectConfig().selfieModel = config.selfieModel;
            this.effectRender.getRtEffectConfig().frameType = config.frameType;
            this.effectRender.getRtEffectConfig().isFrontCamera = config.isFrontCamera;
            this.effectRender.getRtEffectConfig().defocusDegree = config.defocusDegree;
            this.effectRender.flushRtEffectConfig();
        }
    }

    public void applyFilterParams(FilterParams filterParams, MTRtEffectRender.RtEffectConfig config) {
        copyRtEffectConfig(config);
        // A non-null config is passed on as isFromAlbum true, which is what allows the beauty
        // config path to be cached.
        updateFilter(filterParams, config != null);
    }

    public void updateFilter(FilterParams filterParams, boolean isFromAlbum) {
        String filterPath;
        // Null params make the whole update do nothing, including the AB code refresh.
        if (filterParams != null) {
            applySelfieAbCodes();
            setDeviceGrade(filterParams.deviceGrade);
            if (!TextUtils.isEmpty(filterParams.filterPath)) {
                // Removes every "assets/" occurrence; for example, "assets/selfie/filter/a"
                // becomes "selfie/filter/a".
                filterParams.filterPath = filterParams.filterPath.replaceAll("assets/", "");
            }
            filterPath = filterParams.filterPath;
            // The back camera prefers filterConfig_back.plist. Paths under selfie/filter are
            // checked with AssetPathUtil; other paths are checked with FileUtils.exists. When the check
            // fails, filterConfig.plist is used. An empty path is left unchanged.
            if (!TextUtils.isEmpty(filterParams.filterPath)) {
                if (filterParams.isFrontCameraOpen) {
                    filterPath = filterPath + File.separator + "filterConfig.plist";
                } else {
                    // For example, folder selfie/filter/a on the back camera resolves to
                    // selfie/filter/a/filterConfig_back.plist if that asset exists, and to
                    // selfie/filter/a/filterConfig.plist otherwise.
                    filterPath = filterPath + File.separator + "filterConfig_back.plist";
                    if (filterParams.filterPath.startsWith("selfie/filter")) {
                        if (!AssetPathUtil.hasAssetFile(filterParams.filterPath, "filterConfig_back.plist")) {
                            filterPath = filterParams.filterPath + File.separator + "filterConfig.plist";
                        }
                    } else if (!FileUtils.exists(filterPath)) {
                        filterPath = filterParams.filterPath + File.separator + "filterConfig.plist";
                    }
                }
            }

            Debug.a(TAG, ">>>updateFilter isFrontCameraOpen=" + filterParams.isFrontCameraOpen + " path=" + filterPath);
            String newBeautyConfigPath = getBeautyConfigPath(filterParams.beautyType);

            // Skips loading only when the cached path equals the new one. Because caching happens
            // only for album calls, selfie calls load the beauty config every time.
            if (this.beautyConfigPath == null || !this.beautyConfigPath.equals(newBeautyConfigPath)) {  //如果当前这两个配置文件不一致才更新
                this.effectRender.loadBeautyConfig(newBeautyConfigPath);
                if (isFromAlbum) {
                    this.beautyConfigPath = newBeautyConfigPath;
                }
            }

            // Records the folder and config path only when the resolved path changed. These
            // records are what reloadFilterOnCameraSwitch and later comparisons read.
            if (this.filterConfigPath == null || !this.filterConfigPath.equals(filterPath)) {//记录滤镜文件夹路径
                this.filterFolderPath = filterParams.filterPath;
                this.filterConfigPath = filterPath;
            }

            // On devices whose manufacturer matches this string, ignoring case, remove-pouch
            // strength is forced to 0 whatever the params say.
            if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
                setRemovePouchAlpha(0.0f);
            } else {
                setRemovePouchAlpha(filterParams.removePouchAlpha);
            }

            // Each setter below flushes on its own, so the renderer receives one flush per setting
            // rather than a single batch.
            setWhiteTeethAlpha(filterParams.whiteTeethAlpha);
            setBrightEyeAlpha(filterParams.brightEyeAlpha);
            setBlurAlpha(filterParams.blurAlpha);
            setSharpenAlpha(filterParams.sharpenAlpha);
            setShadowLightAlpha(filterParams.shadowLightAlpha);
            setFaceColorAlpha(filterParams.faceColorAlpha);
            setFilterAlpha(filterParams.filterAlpha);
            setDarkCornerEnabled(filterParams.darkCornerEnabled);
            setBlurAlongEnabled(filterParams.blurAlongEnabled);
        }
    }

    public void setDarkCornerEnabled(boolean bDarkCornerEnable) {
        this.effectRender.getRtEffectConfig().bDarkCornerEnable = bDarkCornerEnable;
        this.effectRender.flushRtEffectConfig();
    }

    public MTRtEffectRender getEffectRender() {
        return this.effectRender;
    }

    public void setWhiteTeethAlpha(float alpha) {
        this.effectRender.getAnattaParameter().whiteTeethAlpha = alpha;
        this.effectRender.flushAnattaParameter();
    }

    public void setBlurAlongEnabled(boolean bBlurAlongEnable) {
        this.effectRender.getRtEffectConfig().bBlurAlongEnable = bBlurAlongEnable;
        this.effectRender.flushRtEffectConfig();
    }

    /**
     * After this call, the next updateFilter loads the beauty config again and records the filter
     * paths afresh.
     */
    public void clearCachedPaths() {
        this.filterConfigPath = null;
        this.beautyConfigPath = null;
    }

    public void setRemovePouchAlpha(float alpha) {
        this.effectRender.getAnattaParameter().removePouchAlpha = alpha;
        this.effectRender.flushAnattaParameter();
    }

    /**
     * Uses the same front/back resolution as updateFilter but starts from the cached folder. It
     * does nothing when no folder has been recorded and only updates filterConfigPath.
     */
    public void reloadFilterOnCameraSwitch(boolean isFrontCameraOpen) {
        if (!TextUtils.isEmpty(this.filterFolderPath)) {
            String filterPath = this.filterFolderPath + File.separator + "filterConfig.plist";
            if (!isFrontCameraOpen) {
                filterPath = this.filterFolderPath + File.separator + "filterConfig_back.plist";
                if (filterPath.startsWith("selfie/filter")) {
                    if (!AssetPathUtil.hasAssetFile(this.filterFolderPath, "filterConfig_back.plist")) {
                        filterPath = this.filterFolderPath + File.separator + "filterConfig.plist";
                    }
                } else if (!FileUtils.exists(filterPath)) {
                    filterPath = this.filterFolderPath + File.separator + "filterConfig.plist";
                }
            }

            Debug.a(TAG, ">>>switchCameraReloadFilter isFrontCameraOpen=" + isFrontCameraOpen + " path=" + filterPath);
            if (!(this.effectRender == null || TextUtils.isEmpty(this.filterConfigPath))) {
                this.filterConfigPath.equals(filterPath);
            }
            this.filterConfigPath = filterPath;
        }
    }

    public void markReady() {
        this.isPaused = true;
    }

    public void setBlurAlpha(float alpha) {
        this.effectRender.getAnattaParameter().blurAlpha = alpha;
        this.effectRender.flushAnattaParameter();
    }

    public void setShadowLightAlpha(float alpha) {
        this.effectRender.getAnattaParameter().shadowLightAlpha = alpha;
        this.effectRender.flushAnattaParameter();
        MTRtEffectRender.AnattaParameter anattaParameter = this.effectRender.getAnattaParameter();
        // The strength is stored as given, but the switch is on only above 0.001; for example,
        // 0.0005 leaves the effect switched off.
        anattaParameter.shadowLightSwitch = alpha > 0.001f;
        this.effectRender.flushAnattaParameter();
    }

    public void setSharpenAlpha(float alpha) {
        this.effectRender.getAnattaParameter().sharpenAlpha = alpha;
        this.effectRender.flushAnattaParameter();
        MTRtEffectRender.AnattaParameter anattaParameter = this.effectRender.getAnattaParameter();
        // Same threshold as shadow light: values of 0.001 or less store the strength but switch
        // sharpening off.
        anattaParameter.sharpenSwitch = alpha > 0.001f;
        this.effectRender.flushAnattaParameter();
    }

    public void setFaceColorAlpha(float alpha) {
        this.effectRender.getAnattaParameter().faceColorAlpha = alpha;
        this.effectRender.flushAnattaParameter();
        // The face-color switch is set true for every alpha, including 0.
        this.effectRender.getAnattaParameter().faceColorSwitch = true;
        this.effectRender.flushAnattaParameter();
    }

    public void setFilterAlpha(float alpha) {
        // Filter strength lives in the effect config, not the Anatta parameters, so it is flushed
        // with flushRtEffectConfig.
        this.effectRender.getRtEffectConfig().filterAlpha = alpha;
        this.effectRender.flushRtEffectConfig();
    }
}
