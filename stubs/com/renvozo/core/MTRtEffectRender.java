// Stand-in for the native real-time beauty/filter renderer (skin smoothing, whitening, filters,
// defocus and the other beauty effects drawn on the GL thread). GL draws nothing here:
// renderToTexture hands back its input texture, and the renderer keeps what it was handed (config,
// beauty parameters, beauty config path, face data, orientation, input image size) so tests can
// check what the app asked for.
package com.renvozo.core;

import com.renvozo.core.types.FaceData;

import java.nio.ByteBuffer;

public class MTRtEffectRender {

    public enum MLabRtEffectType {
        MLabRtEffectType_O2Cam
    }

    public enum MLabRtEffectFrameType {
        MLabRtEffectFrameType_PreviewFrame,
        MLabRtEffectFrameType_CaptureFrame,
        MLabRtEffectFrameType_IsolateFrame
    }

    public enum SelfieModel {
        SelfieModel_Beautify
    }

    public enum MTRTDevicePlatformType {
        Others,
        OPPO_a37,
        OPPO_R9sPlus,
        OPPO_A59s,
        OPPO_A57,
        VIVO_x20a
    }

    public enum DeviceGrade {
        DeviceGrade_Unknow,
        DeviceGrade_Low,
        DeviceGrade_Middle,
        DeviceGrade_Hight
    }

    public enum MTFilterScaleType {
        Filter_Scale_NO,
        Filter_Scale_1_1,
        Filter_Scale_4_3,
        Filter_Scale_16_9
    }

    public enum SelfieABCode {
        SelfieABCode_Optim_BrightEye,
        SelfieABCode_Android_ColorOptim_FitPlatform,
        SelfieABCode_AutoContrast,
        SelfieABCode_LICSmooth
    }

    /** Frame-level settings of the renderer. */
    public static class RtEffectConfig {
        public boolean[] selfieAbCodes = new boolean[SelfieABCode.values().length];
        public MTFilterScaleType previewRatioType = MTFilterScaleType.Filter_Scale_NO;
        public SelfieModel selfieModel = SelfieModel.SelfieModel_Beautify;
        public MLabRtEffectFrameType frameType = MLabRtEffectFrameType.MLabRtEffectFrameType_PreviewFrame;
        public boolean isFrontCamera;
        public float defocusDegree;
        public boolean bDarkCornerEnable;
        public boolean bBlurAlongEnable;
        public float filterAlpha;
    }

    /** Beauty ("anatta") parameters. */
    public static class AnattaParameter {
        public float blurAlpha;
        public float brightEyeAlpha;
        public float whiteTeethAlpha;
        public float removePouchAlpha;
        public float shadowLightAlpha;
        public boolean shadowLightSwitch;
        public float sharpenAlpha;
        public boolean sharpenSwitch;
        public float faceColorAlpha;
        public boolean faceColorSwitch;
    }

    /** Mask textures the renderer reads. */
    public static class RtEffectMaskTexture {
        public int skinMaskTexture;
    }

    public interface MTRtEffectListener {
        void onError(int errorCode, String errorMsg);
    }

    private final MLabRtEffectType effectType;
    private final MTRTDevicePlatformType platformType;
    private final RtEffectConfig rtEffectConfig = new RtEffectConfig();
    private final AnattaParameter anattaParameter = new AnattaParameter();
    private final RtEffectMaskTexture rtEffectMaskTexture = new RtEffectMaskTexture();
    private MTRtEffectListener rtEffectListener;
    private DeviceGrade deviceGrade = DeviceGrade.DeviceGrade_Unknow;
    private String beautyConfigPath;
    private FaceData faceData;
    private int deviceOrientation;
    private int imageWidth;
    private int imageHeight;
    private int nevusMaskTexture;
    private int configFlushCount;
    private int parameterFlushCount;
    private int renderCount;
    private boolean faceModelLoaded;
    private boolean released;

    public MTRtEffectRender(MLabRtEffectType effectType, MTRTDevicePlatformType platformType) {
        this.effectType = effectType;
        this.platformType = platformType;
    }

    public RtEffectConfig getRtEffectConfig() {
        return rtEffectConfig;
    }

    public void flushRtEffectConfig() {
        configFlushCount++;
    }

    public AnattaParameter getAnattaParameter() {
        return anattaParameter;
    }

    public void flushAnattaParameter() {
        parameterFlushCount++;
    }

    public RtEffectMaskTexture getRtEffectMaskTexture() {
        return rtEffectMaskTexture;
    }

    /**
     * Empty, so textures set through getRtEffectMaskTexture go nowhere and, unlike the config and
     * parameter flushes, are not counted.
     */
    public void flushRtEffectMaskTexture() {
    }

    public void setRtEffectListener(MTRtEffectListener listener) {
        this.rtEffectListener = listener;
    }

    public void setDeviceGrade(DeviceGrade grade) {
        this.deviceGrade = grade;
    }

    public DeviceGrade getDeviceGrade() {
        return deviceGrade;
    }

    public void loadBeautyConfig(String path) {
        this.beautyConfigPath = path;
    }

    public String getBeautyConfigPath() {
        return beautyConfigPath;
    }

    public void preLoad3DFaceModel() {
        faceModelLoaded = true;
    }

    public void setFaceData(FaceData faceData) {
        this.faceData = faceData;
    }

    public FaceData getFaceData() {
        return faceData;
    }

    public void setDeviceOrientation(int orientation) {
        this.deviceOrientation = orientation;
    }

    /**
     * Only width and height are kept; the pixel data, format, stride and orientation are dropped,
     * so no frame content is ever processed here.
     */
    public void setImagePixelsData(byte[] data, int format, int width, int height, int stride, int orientation) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    public void setImageWithByteBuffer(ByteBuffer data, int format, int width, int height, int stride, int orientation) {
        this.imageWidth = width;
        this.imageHeight = height;
    }

    public void setNevusMaskTexture(int texture, int width, int height) {
        this.nevusMaskTexture = texture;
    }

    public boolean isNeedFaceDetector() {
        return !released;
    }

    public boolean isNeedBodySegmentDetector() {
        return false;
    }

    /**
     * Renders the effects from the input texture into the output framebuffer; here nothing is drawn
     * and the input texture is returned.
     */
    public int renderToTexture(int inputFramebuffer, int inputTexture, int outputFramebuffer, int outputTexture,
                               int width, int height) {
        renderCount++;
        return inputTexture;
    }

    public int getRenderCount() {
        return renderCount;
    }

    public void release() {
        released = true;
    }
}
