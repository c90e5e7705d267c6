// Stand-in for the makeup SDK's native real-time effect renderer (makeup, filters, atmosphere,
// face lift, body slim and AR effects drawn on the GL thread). GL draws nothing here: onDrawFrame
// hands back its input texture unchanged, and the renderer keeps everything it was handed (effect
// lists and alphas per effect type, face-lift and beauty params, input infos, body data,
// orientations, valid rect) so tests can check what the app asked for. setRendererCallBackTag ends
// each load, and the load is reported as ready at once, with the tag it was given (null included).
package com.renvozo.makeup.render;

import android.graphics.Bitmap;

import com.renvozo.core.types.FaceData;
import com.renvozo.makeup.parse.MakeupData;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MakeupRealTimeRenderer {

    public enum O2CamEffectType {
        O2CamEffectType_Makeup,
        O2CamEffectType_Filter,
        O2CamEffectType_FaceLift,
        O2CamEffectType_BodySlim,
        O2CamEffectType_Defocus,
        O2CamEffectType_DarkCorner,
        O2CamEffectType_Dust,
        O2CamEffectType_LeakLight,
        O2CamEffectType_NoisyPoint,
        O2CamEffectType_Time,
        O2CamEffectType_WindowLight
    }

    public enum FaceLiftType {
        FL_BRONZERS,
        FL_SLIM_FACE,
        FL_NARROW_FACE,
        FL_JAW,
        FL_CHIN,
        FL_BIG_EYE,
        FL_EYE_DISTANCE,
        FL_EYE_CORNER,
        FL_EYE_BAG,
        FL_BROW,
        FL_SLIM_NOSE,
        FL_LONG_NOSE,
        FL_MOUTH,
        FL_LONG_LEG,
        FL_MAKEUP_BLUSHER,
        FL_MAKEUP_EYEBROW,
        FL_MAKEUP_EYELASH,
        FL_MAKEUP_EYELINE,
        FL_MAKEUP_EYEPUPIL,
        FL_MAKEUP_EYESHADOW,
        FL_MAKEUP_MOUTH,
        FL_REALTIME_SLIM_BODY,
        FL_REALTIME_LENGTHEN_BODY,
        FL_REALTIME_SHRINK_HEAD
    }

    private boolean initialized;
    private long callBackFunctions;
    private RealtimeRendererCallBack rendererCallBack;
    private Object rendererCallBackTag;
    private final Map<O2CamEffectType, List<MakeupData>> effects = new EnumMap<>(O2CamEffectType.class);
    private final Map<O2CamEffectType, Float> effectAlphas = new EnumMap<>(O2CamEffectType.class);
    private final Map<FaceLiftType, Float> faceLiftParams = new EnumMap<>(FaceLiftType.class);
    private final Map<Integer, Float> faceBeautyParams = new HashMap<>();
    private final Map<String, String> inputInfos = new HashMap<>();
    private List<MakeupData> makeupEffects = new ArrayList<>();
    private List<MakeupData> colorFilters = new ArrayList<>();
    private List<MakeupData> backgroundFigures = new ArrayList<>();
    private int appliedCount;
    private int drawCount;
    private int[] validRect;
    private int deviceOrientation;
    private int textureOrientation;
    private boolean frontFacing;
    private FaceData faceData;
    private Bitmap bodyMask;
    private int bodyCount;
    private float[] bodyPoints;
    private float[] gyroscope;
    private boolean haveOutFilter;
    private float beautifyAlpha;
    private float staticMakeupAlpha;
    private boolean soundEnable = true;
    private float soundVolume = 1f;
    private boolean bgmPaused;
    private boolean sceneEffectVisible = true;
    private boolean strokeEffectVisible = true;
    private boolean trackPointsVisible;
    private boolean renderFrameForImageCapture;

    public static boolean isQuaternionCorrect(float[] quaternion) {
        return quaternion != null && quaternion.length >= 4;
    }

    public void init() {
        initialized = true;
    }

    public void release() {
        initialized = false;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void registerFunc_O2Cam(long functions) {
        this.callBackFunctions = functions;
    }

    public void setRendererCallBackObj(RealtimeRendererCallBack callBack) {
        this.rendererCallBack = callBack;
    }

    public void clearRendererCallBackObj() {
        this.rendererCallBack = null;
    }

    public void setRendererCallBackTag(Object tag, boolean notify) {
        this.rendererCallBackTag = tag;
        RealtimeRendererCallBack callBack = rendererCallBack;
        if (callBack != null && callBack.getListenerRendererCallBack() != null) {
            callBack.getListenerRendererCallBack().arRendererReadyCallback(tag, true);
        }
    }

    public void clearRendererCallBackTag() {
        this.rendererCallBackTag = null;
    }

    public Object getRendererCallBackTag() {
        return rendererCallBackTag;
    }

    public void loadMakeupEffect_O2Cam(List<MakeupData> data, O2CamEffectType type) {
        if (data == null) {
            effects.remove(type);
        } else {
            effects.put(type, new ArrayList<>(data));
        }
    }

    public List<MakeupData> getLoadedEffects(O2CamEffectType type) {
        return effects.get(type);
    }

    public void setEffectAlpha_O2Cam(O2CamEffectType type, float alpha) {
        effectAlphas.put(type, alpha);
    }

    public Float getEffectAlpha(O2CamEffectType type) {
        return effectAlphas.get(type);
    }

    public void applyEffect_O2Cam() {
        appliedCount++;
    }

    public int getAppliedCount() {
        return appliedCount;
    }

    public void setFaceLiftParam(FaceLiftType type, float value) {
        // a slim-face template (101..103) has no lift type of its own: nothing to set
        if (type == null) {
            return;
        }
        faceLiftParams.put(type, value);
    }

    public Float getFaceLiftParam(FaceLiftType type) {
        return faceLiftParams.get(type);
    }

    public void setFaceBeautityGatherParam(int type, float strength) {
        faceBeautyParams.put(type, strength);
    }

    public Float getFaceBeautyParam(int type) {
        return faceBeautyParams.get(type);
    }

    public void setInputInfoWithKey(String key, String value) {
        inputInfos.put(key, value);
    }

    public Map<String, String> getInputInfos() {
        return inputInfos;
    }

    public void loadMakeupEffect(List<MakeupData> data) {
        makeupEffects = data == null ? new ArrayList<MakeupData>() : new ArrayList<>(data);
    }

    public void loadMakeupEffect(MakeupData data, int index) {
        while (makeupEffects.size() <= index) {
            makeupEffects.add(null);
        }
        makeupEffects.set(index, data);
    }

    public List<MakeupData> getMakeupEffects() {
        return makeupEffects;
    }

    public void loadMakeupColorFilter(List<MakeupData> data) {
        colorFilters = data == null ? new ArrayList<MakeupData>() : new ArrayList<>(data);
    }

    public void loadBackGroundFigure(List<MakeupData> data) {
        backgroundFigures = data == null ? new ArrayList<MakeupData>() : new ArrayList<>(data);
    }

    public void setBodyConfigure(int bodyCount, int keyPointCount, float[] keyPoints, float[] keyPointScores,
                                 int[] actions, float[] actionScores) {
        this.bodyCount = bodyCount;
        this.bodyPoints = keyPoints;
    }

    public void setBodyMaskBitmap(Bitmap mask) {
        this.bodyMask = mask;
    }

    public Bitmap getBodyMask() {
        return bodyMask;
    }

    public void setValidRect(int textureWidth, int textureHeight, int left, int top, int width, int height) {
        validRect = new int[]{textureWidth, textureHeight, left, top, width, height};
    }

    public int[] getValidRect() {
        return validRect;
    }

    public void setDeviceOrientation(int orientation, boolean front) {
        this.deviceOrientation = orientation;
        this.frontFacing = front;
    }

    public void setTextureOrientation(int orientation, boolean front, boolean inversed) {
        this.textureOrientation = orientation;
    }

    public void setGyroscopeInfo(float[] quaternion) {
        this.gyroscope = quaternion;
    }

    public void updateFaceData(byte[] data, FaceData faceData, int width, int height, int orientation, boolean front) {
        this.faceData = faceData;
    }

    public void updateFaceData(ByteBuffer data, int format, FaceData faceData, int width, int height, int orientation,
                               boolean front) {
        this.faceData = faceData;
    }

    /**
     * Draws the loaded effects; here nothing is drawn and the input texture is returned.
     */
    public int onDrawFrame(int inputTexture, int outputTexture, int width, int height, int inputFramebuffer,
                           int outputFramebuffer) {
        drawCount++;
        return inputTexture;
    }

    public int getDrawCount() {
        return drawCount;
    }

    public void SetHaveOutFilter(boolean haveOutFilter) {
        this.haveOutFilter = haveOutFilter;
    }

    public void setBeautifyAlpha(float alpha) {
        this.beautifyAlpha = alpha;
    }

    public void setStaticMakeupAlpha(float alpha) {
        this.staticMakeupAlpha = alpha;
    }

    public void preSetStaticMakeupAlpha(float alpha) {
        this.staticMakeupAlpha = alpha;
    }

    public void setSoundEnable(boolean enable) {
        this.soundEnable = enable;
    }

    public void setSoundVolume(float volume) {
        this.soundVolume = volume;
    }

    public void pauseBGM() {
        bgmPaused = true;
    }

    public void resumeBGM() {
        bgmPaused = false;
    }

    public void setSceneEffectVisible(boolean visible) {
        this.sceneEffectVisible = visible;
    }

    public void setStrokeEffectVisible(boolean visible) {
        this.strokeEffectVisible = visible;
    }

    public void setTrackPointsVisible(boolean visible) {
        this.trackPointsVisible = visible;
    }

    public void setRenderFrameIsForImageCapture(boolean forCapture) {
        this.renderFrameForImageCapture = forCapture;
    }

    public boolean isNeedRtFaceDetector() {
        return initialized;
    }

    public boolean isNeedRtGenderDetector() {
        return false;
    }

    public boolean isNeedHumanBodyDetector() {
        return effects.containsKey(O2CamEffectType.O2CamEffectType_BodySlim);
    }

    public boolean isNeedHumanActionDetector() {
        return false;
    }

    public void onTouchBegin(float x, float y, int pointerId) {
    }

    public void onTouchMove(float x, float y, int pointerId) {
    }

    public void onTouchEnd(float x, float y, int pointerId) {
    }
}
