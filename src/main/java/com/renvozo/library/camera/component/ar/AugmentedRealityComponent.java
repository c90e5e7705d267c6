/*
 * Connects the camera pipeline to a MakeupRealTimeRenderer, which draws filters, makeup and
 * effects onto preview frames. onCreate registers this component with the required
 * MTCameraPreviewManager as its frame, GL-resource and capture listener, and hooks up each
 * detector that was enabled beforehand so that its results reach the renderer. Effect lists are
 * loaded on the GL thread through ResourceLoadTask. glReady and glLock gate that work, so a load
 * does not run while GL resources are released. Settings go to the renderer and also into arParams
 * or faceLiftParams; these survive instance-state saves and restoreArParams replays them after
 * each GL init.
 */
package com.renvozo.library.camera.component.ar;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.util.SparseArray;
import android.view.MotionEvent;

import com.renvozo.core.facedetect.MTFaceUtils;
import com.renvozo.core.types.FaceData;
import com.renvozo.flycamera.CameraOptions;
import com.renvozo.flycamera.OrientationUtils;
import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContext;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.component.bodypose.BodyPoseComponent;
import com.renvozo.library.camera.component.fdmanager.FaceDetectionManager;
import com.renvozo.library.camera.component.humanactiondetector.MTHumanActionDetector;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.renvozo.library.camera.component.slamdetector.MTSlamDetector;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.flycamera.log.TraceUtil;
import com.renvozo.library.component.segmentdetector.MTSegmentDetector;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.RealtimeRendererCallBack;
import com.renvozo.mt_animal_detection_manager.MTAnimalDetectionManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

/**
 * 滤镜、美妆及特效渲染组件。
 */
public final class AugmentedRealityComponent extends CameraComponent implements MTCameraPreviewManager.OnFrameListener, MTCameraPreviewManager.OnGLResourceListener, MTCameraPreviewManager.OnCaptureFrameListener, RealtimeRendererCallBack.ListenerArReadyCallBack, RealtimeRendererCallBack.ListenerCurrentEffectTriggerCallback, RealtimeRendererCallBack.ListenerInputInfoKeyCallback {
    /**
     * Required component: onCreate throws if the camera has none.
     */
    private MTCameraPreviewManager previewManager;
    /**
     * Assigned only when face detection was enabled before onCreate. When it stays null, the
     * gender-detect and face-limit updates skip it.
     */
    FaceDetectionManager faceDetectComponent;
    private BodyPoseComponent bodyDetector;
    private MTSegmentDetector segmentDetector;
    private MTHumanActionDetector humanActionDetector;
    private MTSlamDetector slamDetector;

    /**
     * Null when the device has no default sensor of type 11; onResume and onPause then skip
     * registering and unregistering the listener.
     */
    private SensorManager sensorManager;
    private Sensor gyroscopeSensor;
    /**
     * 美妆渲染器
     */
    private final ArRenderer arRenderer = new ArRenderer();
    /**
     * Becomes true after a load finds at least one effect list non-empty. GyroscopeListener
     * ignores sensor events while it is false.
     */
    final AtomicBoolean hasEffects = new AtomicBoolean();
    /**
     * Gates drawing through ArRenderer.isEnabled and the isActive checks of the face and body
     * listeners.
     */
    private boolean arEnabled = true;
    private boolean touchEnabled = true;
    /**
     * Each detector flag is read only when onCreate registers listeners, so it must be set before
     * onCreate to have any effect.
     */
    private boolean faceDetectEnabled = false;
    private boolean animalDetectEnabled = false;
    private boolean humanActionEnabled = false;
    private boolean slamEnabled = false;
    private boolean bodyDetectEnabled = false;
    private boolean segmentEnabled = false;
    /**
     * Passed to the renderer by the next effect load and then cleared, so only that one load
     * carries the tag.
     */
    Object rendererCallBackTag;
    private boolean pausedFlag = false;
    private Rect viewRect;
    private final MakeupConfig defaultEffect = MakeupConfig.EMPTY_CONFIG;
    /**
     * Copy-on-write lists let the loader on the GL thread iterate them without locking.
     */
    final CopyOnWriteArrayList<MakeupConfig> makeupEffects = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<MakeupConfig> colorFilters = new CopyOnWriteArrayList<>();
    final CopyOnWriteArrayList<MakeupConfig> backgroundFigures = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Map<Integer, MakeupConfig>> effectMaps = new CopyOnWriteArrayList<>();
    /**
     * Each map ties a renderer slot index to one effect. Null maps are skipped during loading.
     */
    final CopyOnWriteArrayList<Map<Integer, MakeupConfig>> indexedEffects = new CopyOnWriteArrayList<>();
    /**
     * Reused on every face callback to hold the displayed area in the orientation of the detection
     * frame.
     */
    private RectF displayRectF = new RectF();
    /**
     * Displayed area in detection-frame pixels; faces are cut to it.
     */
    private Rect detectRect = new Rect();
    private RectF scratchRectF = new RectF();
    private RectF scratchRectF2 = new RectF();
    /**
     * Handed to setFaceLimit after every effect load; starts at -1.
     */
    int faceRotation = -1;
    /**
     * Settings keyed by MTAugmentedReality-* names. onSaveInstanceState saves them, onCreate
     * restores them, and restoreArParams replays them to the renderer.
     */
    private final Bundle arParams = new Bundle();
    private final FaceLiftParams faceLiftParams = new FaceLiftParams();
    /**
     * Written by GyroscopeListener on the sensor thread and read in onFrameAvailable. Null means
     * there is no valid sample.
     */
    final AtomicReference<float[]> gyroscopeQuaternion = new AtomicReference<>();
    private MTCamera.AspectRatio aspectRatio;
    private MTCamera.Facing facing;
    private Rect previewRect;
    private Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AugmentedRealityComponent.ArReadyMainListener mainArReadyListener;
    private AugmentedRealityComponent.ArReadyWorkerListener workerArReadyListener;
    private AugmentedRealityComponent.EffectTriggerListener effectTriggerListener;
    private AugmentedRealityComponent.InputInfoMainListener inputInfoMainListener;
    private AugmentedRealityComponent.InputInfoWorkerListener inputInfoWorkerListener;
    /**
     * While true, the next load passes false as the tag flag to setRendererCallBackTag. Every load
     * resets it.
     */
    boolean tagReset = false;
    /**
     * Flipped only inside glLock by GL init and release; reloadEffects also uses it as its
     * monitor.
     */
    private final AtomicBoolean glReady = new AtomicBoolean();
    private SensorEventListener sensorListener = new GyroscopeListener(this);
    /**
     * Serialises renderer init, release and resource loads, so a load never touches a renderer
     * that is being released.
     */
    private final Object glLock = new Object();
    final MakeupRealTimeRenderer makeupRenderer = new MakeupRealTimeRenderer();

    private void registerAnimalDetector() {
        if (this.animalDetectEnabled) {
            MTAnimalDetectionManager manager = this.getComponent(MTAnimalDetectionManager.class);
            if (manager != null) {
                manager.addOnAnimalDetectionListener(new MTAnimalDetectionManager.OnAnimalDetectionListener() {});
            }
        }
    }

    /**
     * Only registers a listener when face detection was enabled; faces arrive on the detector's
     * callback and are cropped to the visible area before reaching the renderer.
     */
    private void registerFaceDetector() {
        if (this.faceDetectEnabled) {
            this.faceDetectComponent = this.getComponent(FaceDetectionManager.class);
            if (this.faceDetectComponent != null) {
                this.faceDetectComponent.addListener(new FaceDetectionManager.FaceListener() {
                    @Override
                    public void onFaceDataAvailable(@Nullable FaceData faceData, @Nullable List<Rect> hairs, byte[] dataBuffer, int width, int height, int faceOrientation, boolean isSpecificNeedFaceCount, MTCamera.Facing facing) {
                        boolean isBackFacing = facing == MTCamera.Facing.BACK;
                        if (faceData != null) {
                            // Cuts faceData down to the displayed part of the surface, so faces
                            // outside the visible area are removed before rendering.
                            AugmentedRealityComponent.this.applyFaceCrop(faceData);
                            int tempOrientation = faceOrientation;
                            // In the specific-face-count case the orientation is rotated by hand.
                            // If needsFlip applies, 180 is added modulo 360, then 90 is subtracted
                            // and a negative result wraps to 270. Example without flip: 0 becomes
                            // -90, which becomes 270. With flip: 0 becomes 180, which becomes 90.
                            if (isSpecificNeedFaceCount) {
                                tempOrientation = OrientationUtils.needsFlip(!isBackFacing) ? (faceOrientation + 180) % 360 : faceOrientation;
                                tempOrientation -= 90;
                                if (tempOrientation < 0) {
                                    tempOrientation = 270;
                                }

                                // Forced to true in this case whatever the real camera facing is.
                                isBackFacing = true;
                            }

                            AugmentedRealityComponent.this.makeupRenderer.updateFaceData(dataBuffer, faceData, width, height, tempOrientation, isBackFacing);
                        }

                    }

                    @Override
                    public boolean isActive() {
                        // Detection results are wanted only while AR is on and the loaded effect
                        // asks for realtime face detection.
                        return AugmentedRealityComponent.this.arEnabled && AugmentedRealityComponent.this.makeupRenderer.isNeedRtFaceDetector();
                    }
                });
            }
        }
    }

    private void registerSegmentDetector() {
        if (this.segmentEnabled) {
            this.segmentDetector = this.getComponent(MTSegmentDetector.class);
            if (this.segmentDetector != null) {
                this.segmentDetector.addOnSegmentDetectListeners(new MTSegmentDetector.OnSegmentDetectListener() {});
            }
        }
    }

    private void registerHumanActionDetector() {
        if (this.humanActionEnabled) {
            this.humanActionDetector = this.getComponent(MTHumanActionDetector.class);
            if (this.humanActionDetector != null) {
                this.humanActionDetector.addHumanActionDetectorListener(new MTHumanActionDetector.OnHumanActionDetectListener() {});
            }
        }
    }

    private void registerSlamDetector() {
        if (this.slamEnabled) {
            this.slamDetector = this.getComponent(MTSlamDetector.class);
            if (this.slamDetector != null) {
                this.slamDetector.setOnSlamDetectListener(new MTSlamDetector.OnSlamDetectListener() {});
            }
        }
    }

    private void registerBodyDetector() {
        if (this.bodyDetectEnabled) {
            this.bodyDetector = this.getComponent(BodyPoseComponent.class);
            if (this.bodyDetector != null) {
                this.bodyDetector.addListener(new BodyPoseComponent.BodyPoseListener() {
                    @Override
                    public void onSkeletonDetected(int skeletonCount, int recognizedCount, float[] skeletonData, float[] outScore, int[] outFlag, float[] lineMap) {
                        // Forwards the counts, points and scores. The flag and line-map arrays are
                        // passed on as null.
                        AugmentedRealityComponent.this.makeupRenderer.setBodyConfigure(skeletonCount, recognizedCount, skeletonData, outScore, null, null);
                    }

                    @Override
                    public boolean isActive() {
                        // Body detection runs only while AR is on and the loaded effect needs body
                        // data.
                        return AugmentedRealityComponent.this.arEnabled && AugmentedRealityComponent.this.needsBodyDetect();
                    }
                });
            }
        }
    }

    /**
     * Replays saved face-lift levels and arParams into a freshly initialised renderer;
     * onInitGLResource calls it after posting the effect reload.
     */
    private void restoreArParams() {
        MakeupRealTimeRenderer renderer = this.makeupRenderer;
        FaceLiftParams params = this.faceLiftParams;
        if (!params.isEmpty()) {
            SparseArray<Float> levels = params.levels;
            // SparseArray keys are FaceLiftType ordinals and must index into values(). Null levels
            // are skipped.
            MakeupRealTimeRenderer.FaceLiftType[] types = MakeupRealTimeRenderer.FaceLiftType.values();

            for(int i = 0; i < levels.size(); ++i) {
                Float level = levels.valueAt(i);
                int keyIndex = levels.keyAt(i);
                if (level != null) {
                    renderer.setFaceLiftParam(types[keyIndex], level);
                }
            }
        }

        // Only keys that are present are applied, so the renderer keeps its own defaults for
        // anything never set.
        if (!this.arParams.isEmpty()) {
            Bundle params1 = this.arParams;
            Set<String> keySet = params1.keySet();
            if (keySet.contains("MTAugmentedReality-ENABLE")) {
                // setArEnabled and setTouchEnabled write the same value back into arParams, which
                // leaves the bundle unchanged.
                this.setArEnabled(params1.getBoolean("MTAugmentedReality-ENABLE", true));
            }

            if (keySet.contains("MTAugmentedReality-TOUCH_ENABLE")) {
                this.setTouchEnabled(params1.getBoolean("MTAugmentedReality-TOUCH_ENABLE", true));
            }

            if (keySet.contains("MTAugmentedReality-BACKGROUND_MUSIC_STATE")) {
                if (params1.getBoolean("MTAugmentedReality-BACKGROUND_MUSIC_STATE", true)) {
                    renderer.resumeBGM();
                } else {
                    renderer.pauseBGM();
                }
            }

            if (keySet.contains("MTAugmentedReality-STROKE_EFFECT_VISIBLE")) {
                renderer.setStrokeEffectVisible(params1.getBoolean("MTAugmentedReality-STROKE_EFFECT_VISIBLE", true));
            }

            if (keySet.contains("MTAugmentedReality-SCENE_EFFECT_VISIBLE")) {
                renderer.setSceneEffectVisible(params1.getBoolean("MTAugmentedReality-SCENE_EFFECT_VISIBLE", true));
            }

            if (keySet.contains("MTAugmentedReality-BEAUTIFY_ALPHA")) {
                renderer.setBeautifyAlpha(params1.getFloat("MTAugmentedReality-BEAUTIFY_ALPHA"));
            }

            if (keySet.contains("MTAugmentedReality-SOUND_VOLUME")) {
                renderer.setSoundVolume(params1.getFloat("MTAugmentedReality-SOUND_VOLUME"));
            }

            if (keySet.contains("MTAugmentedReality-SOUND_ENABLE")) {
                renderer.setSoundEnable(params1.getBoolean("MTAugmentedReality-SOUND_ENABLE", true));
            }

            if (keySet.contains("MTAugmentedReality-TRACK_POINTS_VISIBLE")) {
                renderer.setTrackPointsVisible(params1.getBoolean("MTAugmentedReality-TRACK_POINTS_VISIBLE", true));
            }

            if (keySet.contains("MTAugmentedReality-STATIC-ALPHA")) {
                renderer.setStaticMakeupAlpha(params1.getFloat("MTAugmentedReality-STATIC-ALPHA"));
            }

            if (keySet.contains("MTAugmentedReality-FILTER_DISABLED")) {
                renderer.SetHaveOutFilter(params1.getBoolean("MTAugmentedReality-FILTER_DISABLED"));
            }

            if (keySet.contains("MTAugmentedReality-MAKEUP_ALPHA")) {
                renderer.preSetStaticMakeupAlpha(params1.getFloat("MTAugmentedReality-MAKEUP_ALPHA"));
            }
        }

    }

    /**
     * Tells the renderer which part of the preview is visible: the preview size, then the view's
     * offset relative to the preview, then the view size. Example: preview (0,0,1080,1920) and
     * view (0,240,1080,1680) give 1080x1920, offset (0,240), size 1080x1440. Nothing is sent until
     * both rects are known.
     */
    private void updateValidRect() {
        Rect previewRect = this.previewRect;
        Rect viewRect = this.viewRect;
        if (previewRect != null && viewRect != null) {
            this.makeupRenderer.setValidRect(previewRect.width(), previewRect.height(), viewRect.left - previewRect.left, viewRect.top - previewRect.top, viewRect.width(), viewRect.height());
        }

    }

    /**
     * The preview manager runs human detection only while the loaded effect needs action or body
     * data.
     */
    private void updatePreviewDetection() {
        this.previewManager.setNeedHumanDetect(this.makeupRenderer.isNeedHumanActionDetector() || this.makeupRenderer.isNeedHumanBodyDetector());
    }

    private void updateGenderDetect() {
        if (this.faceDetectComponent != null) {
            // Asks for detect type 2 when the effect needs realtime gender detection and 0
            // otherwise, under the MTCameraSDK:AR key.
            this.faceDetectComponent.setDetectType("MTCameraSDK:AR", this.makeupRenderer.isNeedRtGenderDetector() ? 2 : 0);
        }

    }

    private void resumeSegmentDetect() {
        if (this.segmentDetector != null) {
            this.segmentDetector.resumeSegment();
        }

    }

    final void pauseSegmentDetect() {
        if (this.segmentDetector != null) {
            this.segmentDetector.pauseSegment();
        }

    }

    /**
     * Crops the face data to the part of the surface that is actually displayed.
     */
    private void applyFaceCrop(FaceData faceData) {
        // Without a camera layout the face data is left uncropped.
        MTCameraLayout layout = this.getCameraLayout();
        if (layout != null) {
            int deviceRotation = this.getDeviceOrientation();
            MTCamera.CameraInfo info = this.getCameraInfo();
            // With rotation mode 2 the device rotation is shifted back by 90 degrees before the
            // axis check. For example, 90 becomes 0, so no swap happens.
            if (info != null && info.getRotationMode() == 2) {
                deviceRotation -= 90;
            }

            RectF rectF = layout.getDisplayRectOnSurface();
            // For rotations other than 0 and 180, the x and y bounds of the display rect are
            // swapped so they line up with the rotated detection frame.
            if (deviceRotation != 0 && deviceRotation != 180) {
                this.displayRectF.set(rectF.top, rectF.left, rectF.bottom, rectF.right);
            } else {
                this.displayRectF.set(rectF.left, rectF.top, rectF.right, rectF.bottom);
            }

            if (faceData != null) {
                // The display rect values are multiplied by the detection size, so they act as
                // fractions. For example, 0.125 across a 640-wide detection gives left 80.
                int left = (int)((float)faceData.getDetectWidth() * this.displayRectF.left);
                int right = (int)((float)faceData.getDetectWidth() * this.displayRectF.right);
                int top = (int)((float)faceData.getDetectHeight() * this.displayRectF.top);
                int bottom = (int)((float)faceData.getDetectHeight() * this.displayRectF.bottom);
                this.detectRect.set(left, top, right, bottom);
                MTFaceUtils.cutFaceData(faceData, this.detectRect);
            }
        }

    }

    /**
     * Schedules a full reload of every effect list on the GL thread. Nothing happens before GL
     * init or when all four lists are empty. Called for aspect-ratio changes, camera switches and
     * GL init, because the data chosen per config depends on facing and aspect ratio.
     */
    private void reloadEffects(String message) {
        synchronized(this.glReady) {
            if (this.glReady.get() && (!this.makeupEffects.isEmpty() || !this.colorFilters.isEmpty() || !this.backgroundFigures.isEmpty() || !this.indexedEffects.isEmpty())) {
                // ResourceLoadTask checks glReady again under glLock, because GL may be released
                // between posting and running.
                this.previewManager.runOnGLThread(new AugmentedRealityComponent.ResourceLoadTask() {
                    @Override
                    public void loadResource() {
                        // Segmentation stays paused while effects load. arRendererReadyCallback
                        // resumes it.
                        AugmentedRealityComponent.this.pauseSegmentDetect();
                        boolean isEffectLegal = true;
                        if (!AugmentedRealityComponent.this.makeupEffects.isEmpty()) {
                            AugmentedRealityComponent.this.makeupRenderer.loadMakeupEffect(AugmentedRealityComponent.this.toMakeupDataList(AugmentedRealityComponent.this.makeupEffects));
                        } else {
                            // The flag is false only when there are no makeup effects; it feeds
                            // hasEffects below.
                            isEffectLegal = false;
                        }

                        boolean hasIndexedEffects;
                        if (!AugmentedRealityComponent.this.indexedEffects.isEmpty()) {
                            Iterator<Map<Integer, MakeupConfig>> mapIterator = AugmentedRealityComponent.this.indexedEffects.iterator();

                            loadIndexed:
                            while(true) {
                                Map<Integer, MakeupConfig> effectMap;
                                do {
                                    if (!mapIterator.hasNext()) {
                                        // True whenever indexedEffects is non-empty, even if every
                                        // map is null or empty.
                                        hasIndexedEffects = true;
                                        break loadIndexed;
                                    }

                                    effectMap = mapIterator.next();
                                } while(effectMap == null);

                                Iterator<Map.Entry<Integer, MakeupConfig>> entryIterator = effectMap.entrySet().iterator();

                                while(entryIterator.hasNext()) {
                                    Map.Entry<Integer, MakeupConfig> entry = entryIterator.next();
                                    int index = entry.getKey();
                                    MakeupConfig effect = entry.getValue();
                                    // Each indexed effect is converted alone. Because
                                    // toMakeupDataList falls back to an empty effect, get(0)
                                    // always has an entry.
                                    List<MakeupConfig> list = new ArrayList<>();
                                    list.add(effect);
                                    List<MakeupData> indexList = AugmentedRealityComponent.this.toMakeupDataList(list);
                                    AugmentedRealityComponent.this.makeupRenderer.loadMakeupEffect(indexList.get(0), index);
                                }
                            }
                        } else {
                            hasIndexedEffects = false;
                        }

                        if (!AugmentedRealityComponent.this.colorFilters.isEmpty()) {
                            AugmentedRealityComponent.this.makeupRenderer.loadMakeupColorFilter(AugmentedRealityComponent.this.toMakeupDataList(AugmentedRealityComponent.this.colorFilters));
                        }

                        if (!AugmentedRealityComponent.this.backgroundFigures.isEmpty()) {
                            AugmentedRealityComponent.this.makeupRenderer.loadBackGroundFigure(AugmentedRealityComponent.this.toMakeupDataList(AugmentedRealityComponent.this.backgroundFigures));
                        }

                        // The tag is passed with !tagReset and then cleared below, so later
                        // reloads send a null tag.
                        AugmentedRealityComponent.this.makeupRenderer.setRendererCallBackTag(AugmentedRealityComponent.this.rendererCallBackTag, !AugmentedRealityComponent.this.tagReset);
                        // Any non-empty list counts; this is what lets GyroscopeListener start
                        // producing quaternions.
                        AugmentedRealityComponent.this.hasEffects.set(isEffectLegal || hasIndexedEffects || !AugmentedRealityComponent.this.colorFilters.isEmpty() || !AugmentedRealityComponent.this.backgroundFigures.isEmpty());
                        if (AugmentedRealityComponent.this.faceDetectComponent != null) {
                            AugmentedRealityComponent.this.faceDetectComponent.setFaceLimit(AugmentedRealityComponent.this.faceRotation);
                        }

                        // Both are cleared on the GL thread only after they have been handed to
                        // the renderer.
                        AugmentedRealityComponent.this.tagReset = false;
                        AugmentedRealityComponent.this.rendererCallBackTag = null;
                    }
                });
            }

        }
    }

    /**
     * Returns null for a null or empty list. Otherwise it returns one MakeupData per config that
     * is non-null and has material, chosen for the current facing and aspect ratio.
     */
    private List<MakeupData> toMakeupDataList(List<MakeupConfig> list) {
        if (list != null && !list.isEmpty()) {
            int count = list.size();
            List<MakeupData> dataList = new ArrayList<>(count);

            for(int i = 0; i < count; ++i) {
                MakeupConfig config = list.get(i);
                if (config != null && config.hasMaterial()) {
                    MakeupData data = config.getMakeupDataFor(this.facing, this.aspectRatio);
                    dataList.add(data);
                }
            }

            // Fall back to an empty effect so the renderer still gets one entry
            if (dataList.isEmpty()) {
                dataList.add(FileMakeupConfig.EMPTY_CONFIG.getMakeupData());
            }

            return dataList;
        } else {
            // Callers check isEmpty before converting, so null is returned only for direct null or
            // empty input.
            return null;
        }
    }

    /**
     * True only for a single brand-plus-model string; for that device the front-camera inversion
     * below is skipped.
     */
    private boolean needsOrientationFix() {
        String model = Build.BRAND + Build.MODEL;
        return model.equals("xiaolajiao4A");
    }

    @Override
    protected void onPreviewRectChanged(@NonNull Rect previewSize, @NonNull Rect surfaceSize) {
        super.onPreviewRectChanged(previewSize, surfaceSize);
        // Remembered so the valid rect can be recomputed whenever either the preview or the view
        // rect changes.
        this.previewRect = previewSize;
        this.updateValidRect();
    }

    @Override
    public void onFrameAvailable(CameraOptions.FrameData frameData) {
        // Runs per frame: it pushes the device orientation, the latest quaternion, and texture
        // orientation with an inversion flag to the renderer before drawing.
        MTCamera.CameraInfo info = this.getCameraInfo();
        if (info != null) {
            boolean backFacing = info.getFacing() == MTCamera.Facing.BACK;
            this.makeupRenderer.setDeviceOrientation(frameData.orientation, backFacing);
            // A null value, either no sample yet or one GyroscopeListener rejected, leaves the
            // renderer's gyroscope info unchanged.
            float[] quaternion = this.gyroscopeQuaternion.get();
            if (quaternion != null) {
                this.makeupRenderer.setGyroscopeInfo(quaternion);
            }

            boolean inversed = false;
            info = this.getCameraInfo();
            if (info != null) {
                // Inversed only for a back camera with sensor orientation 270, or a front camera
                // with 90 on devices other than the one needsOrientationFix matches.
                if (backFacing) {
                    if (info.getOrientation() == 270) {
                        inversed = true;
                    }
                } else {
                    if (!this.needsOrientationFix()) {
                        inversed = info.getOrientation() == 90;
                    }
                }
            }

            this.makeupRenderer.setTextureOrientation(frameData.orientation, backFacing, inversed);
        }
    }

    @Override
    protected void onPreviewSizeChanged(@NonNull MTCamera.PreviewSize size) {
        super.onPreviewSizeChanged(size);
        this.updateValidRect();
    }

    @Override
    protected void onCameraOpened(@NonNull MTCamera camera, @NonNull MTCamera.CameraInfo info) {
        super.onCameraOpened(camera, info);
        // Stored for toMakeupDataList, which picks per-config data by aspect ratio and facing.
        this.aspectRatio = camera.getPreviewParams().aspectRatio;
        this.facing = info.getFacing();
    }

    @Override
    protected void onResume(@NonNull CameraContext context) {
        super.onResume(context);
        if (this.gyroscopeSensor != null) {
            CameraLog.debug("MTAugmentedReality", "SensorManager register listener");
            // Registered only between onResume and onPause; 1 is the sampling-rate argument passed
            // to registerListener.
            this.sensorManager.registerListener(this.sensorListener, this.gyroscopeSensor, 1);
        }

    }

    @Override
    protected void onCreate(@NonNull CameraContext context, @Nullable Bundle savedInstanceState) {
        super.onCreate(context, savedInstanceState);
        this.context = context.getContext();
        this.sensorManager = (SensorManager)this.context.getApplicationContext().getSystemService("sensor");
        // Sensor type 11 is looked up here; the result can be null.
        this.gyroscopeSensor = this.sensorManager.getDefaultSensor(11);
        this.previewManager = this.getComponent(MTCameraPreviewManager.class);
        // This component cannot render without the preview manager, so creation fails fast.
        if (this.previewManager == null) {
            throw new RuntimeException("You must add MTCameraPreviewManager component to camera.");
        } else {
            this.previewManager.addListener((MTCameraPreviewManager.OnGLResourceListener)this);
            this.previewManager.addListener((MTCameraPreviewManager.OnFrameListener)this);
            this.previewManager.addListener((MTCameraPreviewManager.OnCaptureFrameListener)this);
            // Detector registration happens only here, so the set*Enabled flags must already be
            // set.
            this.registerFaceDetector();
            this.registerAnimalDetector();
            this.registerSegmentDetector();
            this.registerHumanActionDetector();
            this.registerSlamDetector();
            this.registerBodyDetector();
            // Saved settings are only stored here. They reach the renderer in restoreArParams once
            // GL is initialised.
            if (savedInstanceState != null) {
                Bundle savedParams = savedInstanceState.getBundle("MTAugmentedReality");
                if (savedParams != null) {
                    this.arParams.putAll(savedParams);
                }

                FaceLiftParams params = (FaceLiftParams)savedInstanceState.getParcelable("MTAugmentedReality-FACE_LIFT_PARAM");
                if (params != null) {
                    // Replaces the whole levels array with the saved one instead of merging.
                    this.faceLiftParams.levels = params.levels;
                }
            }

        }
    }

    public void setWorkerArReadyListener(@Nullable AugmentedRealityComponent.ArReadyWorkerListener listener) {
        this.workerArReadyListener = listener;
    }

    public void setMainArReadyListener(@Nullable AugmentedRealityComponent.ArReadyMainListener listener) {
        this.mainArReadyListener = listener;
    }

    public void setEffectTriggerListener(@Nullable AugmentedRealityComponent.EffectTriggerListener listener) {
        this.effectTriggerListener = listener;
    }

    public void setInputInfoWorkerListener(@Nullable AugmentedRealityComponent.InputInfoWorkerListener listener) {
        this.inputInfoWorkerListener = listener;
    }

    /**
     * Applied immediately and also recorded, so the level is replayed after a GL re-init or state
     * restore.
     */
    public void setFaceLift(@NonNull MakeupRealTimeRenderer.FaceLiftType faceLiftType, float progress) {
        this.makeupRenderer.setFaceLiftParam(faceLiftType, progress);
        this.faceLiftParams.setLevel(faceLiftType, progress);
    }

    public void setInputInfo(String key, String value) {
        this.makeupRenderer.setInputInfoWithKey(key, value);
    }

    @Override
    public void arRendererReadyCallback(final Object withTag, final boolean isBindingSucc) {
        this.resumeSegmentDetect();
        this.updatePreviewDetection();
        this.updateGenderDetect();
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AugmentedRealityComponent.this.mainArReadyListener != null) {
                    AugmentedRealityComponent.this.mainArReadyListener.onArReady(withTag, isBindingSucc);
                }

            }
        });
        // The worker listener runs synchronously on the renderer's calling thread; the main
        // listener above runs later on the main looper.
        if (this.workerArReadyListener != null) {
            this.workerArReadyListener.onArReady(withTag, isBindingSucc);
        }

    }

    @Override
    protected void onValidRectChanged(@NonNull Rect previewSize, @NonNull Rect viewportSize) {
        super.onValidRectChanged(previewSize, viewportSize);
        // The first argument becomes the view rect, which also supplies the touch offset in
        // onTouchEvent.
        this.viewRect = previewSize;
        this.updateValidRect();
    }

    @Override
    protected void onAspectRatioChanged(@NonNull MTCamera.AspectRatio ratio) {
        this.aspectRatio = ratio;
        // The loaded effect data depends on aspect ratio, so every list is loaded again.
        this.reloadEffects("CHANGE_RATIO");
    }

    @Override
    protected void onSaveInstanceState(@NonNull CameraContext context, @NonNull Bundle outState) {
        super.onSaveInstanceState(context, outState);
        // Pairs with the restore in onCreate, which reads the same two keys.
        outState.putBundle("MTAugmentedReality", this.arParams);
        outState.putParcelable("MTAugmentedReality-FACE_LIFT_PARAM", this.faceLiftParams);
    }

    @Override
    protected void onStateChanged(int state) {
        super.onStateChanged(state);
    }

    @Override
    public void currentEffectTriggerCallback(final Object effect) {
        // Delivered to the listener on the main thread; a listener set to null before the post
        // runs gets nothing.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AugmentedRealityComponent.this.effectTriggerListener != null) {
                    AugmentedRealityComponent.this.effectTriggerListener.onEffectTrigger(effect);
                }

            }
        });
    }

    @Override
    protected void onPause(@NonNull CameraContext context) {
        if (this.gyroscopeSensor != null) {
            CameraLog.debug("MTAugmentedReality", "SensorManager unregister listener");
            // Paired with onResume so sensor events stop while the camera is paused.
            this.sensorManager.unregisterListener(this.sensorListener, this.gyroscopeSensor);
        }

        super.onPause(context);
    }

    public void setSoundEnable(boolean enable) {
        this.makeupRenderer.setSoundEnable(enable);
        this.arParams.putBoolean("MTAugmentedReality-SOUND_ENABLE", enable);
    }

    public void setArEnabled(boolean enabled) {
        // A render is requested only when the value actually changes and the preview manager
        // exists, so the toggle shows up even on a still preview.
        if (this.previewManager != null && this.arEnabled != enabled) {
            this.previewManager.requestRender();
        }

        this.arEnabled = enabled;
        this.arParams.putBoolean("MTAugmentedReality-ENABLE", enabled);
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
        this.arParams.putBoolean("MTAugmentedReality-TOUCH_ENABLE", enabled);
    }

    @Override
    protected void onCameraSwitched(@NonNull MTCamera camera) {
        super.onCameraSwitched(camera);
        this.reloadEffects("SWITCH_CAMERA");
    }

    public void setFaceDetectEnabled(boolean enabled) {
        this.faceDetectEnabled = enabled;
    }

    public void setHumanActionEnabled(boolean enabled) {
        this.humanActionEnabled = enabled;
    }

    /**
     * Consumes every event while touch is enabled. Coordinates are rounded to the nearest pixel
     * and sent to the renderer relative to the view rect; for example, 100.6 becomes 101.
     */
    @Override
    protected boolean onTouchEvent(MotionEvent event) {
        if (!this.touchEnabled) {
            return false;
        } else {
            int offsetX = 0;
            int offsetY = 0;
            Rect rect = this.viewRect;
            if (rect != null) {
                offsetX = rect.left;
                offsetY = rect.top;
            }

            int pointerCount = event.getPointerCount();
            int action = event.getActionMasked();
            // Touch coordinates are passed to the renderer relative to the valid rect
            if (offsetX != 0 || offsetY != 0) {
                // The shift is undone below, so later consumers see the event's original
                // coordinates.
                event.offsetLocation((float)(-offsetX), (float)(-offsetY));
            }

            switch(action) {
            case 0:
            case 5:
                // Action codes 0 and 5 start a touch for the pointer at the action index. Codes 1,
                // 3 and 6 end it for that pointer.
                int pointerIdDown = event.getPointerId(event.getActionIndex());
                int xDown = (int)(event.getX(event.getActionIndex()) + 0.5F);
                int yDown = (int)(event.getY(event.getActionIndex()) + 0.5F);
                this.makeupRenderer.onTouchBegin(xDown, yDown, pointerIdDown);
                break;
            case 1:
            case 3:
            case 6:
                int pointerIdUp = event.getPointerId(event.getActionIndex());
                int xUp = (int)(event.getX(event.getActionIndex()) + 0.5F);
                int yUp = (int)(event.getY(event.getActionIndex()) + 0.5F);
                this.makeupRenderer.onTouchEnd(xUp, yUp, pointerIdUp);
                break;
            case 2:
                // Code 2 reports moves for every pointer, because a move event can carry all
                // active pointers.
                for(int i = 0; i < pointerCount; ++i) {
                    int pointerId = event.getPointerId(i);
                    int x = (int)(event.getX(i) + 0.5F);
                    int y = (int)(event.getY(i) + 0.5F);
                    this.makeupRenderer.onTouchMove(x, y, pointerId);
                }
            }

            if (offsetX != 0 || offsetY != 0) {
                event.offsetLocation((float)offsetX, (float)offsetY);
            }

            // Returns true even for actions the switch ignores.
            return true;
        }
    }

    @Override
    public void inputInfoKeyCallback(final Object withTag, final String[] infoKeys) {
        // The worker listener is called directly on the renderer's thread before the main-thread
        // post.
        if (this.inputInfoWorkerListener != null) {
            this.inputInfoWorkerListener.onInputInfo(withTag, infoKeys);
        }

        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (AugmentedRealityComponent.this.inputInfoMainListener != null) {
                    AugmentedRealityComponent.this.inputInfoMainListener.onInputInfo(withTag, infoKeys);
                }

            }
        });
    }

    public void setBodyDetectEnabled(boolean enabled) {
        this.bodyDetectEnabled = enabled;
    }

    public void setSegmentEnabled(boolean enabled) {
        this.segmentEnabled = enabled;
    }

    public MakeupRealTimeRenderer getMakeupRenderer() {
        return this.makeupRenderer;
    }

    public boolean needsBodyDetect() {
        return this.makeupRenderer.isNeedHumanBodyDetector();
    }

    @Override
    public void onInitGLResource() {
        // Runs when the preview manager creates GL resources. It initialises the renderer with a
        // callback object routed back to this component, then marks GL as ready.
        long time = System.currentTimeMillis();
        CameraLog.debug("MTAugmentedReality", "onInitGLResource");
        synchronized(this.glLock) {
            RealtimeRendererCallBack callback = new RealtimeRendererCallBack();
            callback.setListenerRendererCallBack(this);
            callback.setListenerCurrentEffectTriggerCallback(this);
            callback.setListenerInputInfoKeyCallback(this);
            this.makeupRenderer.init();
            this.makeupRenderer.setRendererCallBackObj(callback);
            // Set last, inside the lock, so a load can only see ready=true after init and callback
            // wiring have finished.
            this.glReady.set(true);
        }

        CameraLog.debug("MTAugmentedReality", "onInitGLResource cost time:" + (System.currentTimeMillis() - time));
        // Posted to the main thread. reloadEffects needs glReady already true, and restoreArParams
        // then replays the saved settings.
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                AugmentedRealityComponent.this.reloadEffects("GL_INIT");
                AugmentedRealityComponent.this.restoreArParams();
            }
        });
    }

    @Override
    public void onReleaseGLResource() {
        long time = System.currentTimeMillis();
        CameraLog.debug("MTAugmentedReality", "onReleaseGLResource");
        synchronized(this.glLock) {
            // Cleared first, under the lock, so queued ResourceLoadTasks that run later return
            // without touching the released renderer.
            this.glReady.set(false);
            this.makeupRenderer.clearRendererCallBackObj();
            this.makeupRenderer.clearRendererCallBackTag();
            this.makeupRenderer.release();
        }

        CameraLog.debug("MTAugmentedReality", "onReleaseGLResource cost time:" + (System.currentTimeMillis() - time));
    }

    @Override
    public void onCaptureFrameBegin() {
        // Marks frames drawn between begin and end as being for image capture; onCaptureFrameEnd
        // clears the mark.
        this.makeupRenderer.setRenderFrameIsForImageCapture(true);
    }

    @Override
    public void onCaptureFrameEnd() {
        this.makeupRenderer.setRenderFrameIsForImageCapture(false);
    }

    public AugmentedRealityComponent.ArRenderer getArRenderer() {
        return this.arRenderer;
    }

    @Deprecated
    public interface InputInfoMainListener {
        @MainThread
        void onInputInfo(@Nullable Object tag, @Nullable String[] inputKeys);
    }

    public interface InputInfoWorkerListener {
        @WorkerThread
        void onInputInfo(@Nullable Object tag, @Nullable String[] inputKeys);
    }

    public interface EffectTriggerListener {
        @MainThread
        void onEffectTrigger(@Nullable Object tag);
    }

    public interface ArReadyMainListener {
        @MainThread
        void onArReady(@Nullable Object tag, boolean isFull);
    }

    public interface ArReadyWorkerListener {
        @WorkerThread
        void onArReady(@Nullable Object tag, boolean isFull);
    }

    /**
     * Frame renderer the preview manager calls to draw effects onto a texture. It reports itself
     * enabled only while AR is on.
     */
    public class ArRenderer implements MTCameraPreviewManager.FrameRenderer {
        private String name = createDefaultName();

        private ArRenderer() {
        }

        @Override
        public int render(int texture, int textureTarget, int texWidth, int texHeight, int frameWidth, int frameHeight) {
            TraceUtil.beginTrace("MTArRender");
            // Returns whatever onDrawFrame returns, wrapped in a trace section.
            int ret = AugmentedRealityComponent.this.makeupRenderer.onDrawFrame(texWidth, texHeight, frameWidth, frameHeight, texture, textureTarget);
            TraceUtil.endTrace();
            return ret;
        }

        @Override
        public String getName() {
            return this.name;
        }

        @Override
        public boolean isEnabled() {
            return AugmentedRealityComponent.this.arEnabled;
        }

        @Override
        public String toString() {
            return "MTArRenderer";
        }

        public String createDefaultName() {
            return "MTArRenderer";
        }
    }

    /**
     * Runs {@link #loadResource()} under the GL lock, only while GL resources are alive.
     */
    abstract class ResourceLoadTask implements Runnable {
        protected abstract void loadResource();

        ResourceLoadTask() {
        }

        @Override
        public final void run() {
            long time = System.currentTimeMillis();
            CameraLog.debug("MTAugmentedReality", "load ar resource");
            // The glReady check and the load share one lock with release, so release cannot start
            // while a load is running.
            synchronized(AugmentedRealityComponent.this.glLock) {
                if (!AugmentedRealityComponent.this.glReady.get()) {
                    CameraLog.debug("MTAugmentedReality", "gl resources was released!");
                    return;
                }
                this.loadResource();
            }
            CameraLog.debug("MTAugmentedReality", "load ar resource end cost time:" + (System.currentTimeMillis() - time));
        }
    }
}
