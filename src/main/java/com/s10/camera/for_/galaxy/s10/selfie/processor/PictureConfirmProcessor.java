/*
 * Turns a captured photo into its edited preview and lets the user switch the background blur
 * (defocus) effect afterwards. A first pass segments the photo into a mask, optionally removes
 * acne and spots, loads the result into a RenderProcessor, applies face-part settings, and pushes
 * body, atmosphere, makeup and filter effects into the makeup renderer; the rendered image comes
 * back through onResult. Work moves between the main thread, a background executor and the
 * listener's postToUi queue; without a listener, postToListener drops work silently. State starts
 * at DESTROYED, becomes CREATED in start, INIT_READY after the first valid onResult, and DESTROYED
 * again in destroy. Rendered results are cached per defocus id and alpha so an earlier setting can
 * be reused without rendering again.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renvozo.core.MTRtEffectRender;
import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.camera.component.ar.FileMakeupConfig;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.c.DeviceHelper;
import com.renvozo.library.util.d.FileUtils;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.bitmap.PhotoSegmenter;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.MTFilterControl;
import com.s10.camera.for_.galaxy.s10.common.component.camera.skeleton.SkeletonModelHelper;
import com.s10.camera.for_.galaxy.s10.common.utils.face.FaceDetectorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.FileUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.SyncTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskCallback;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskDispatcher;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.SkeletonBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSession;
import com.s10.camera.for_.galaxy.s10.selfie.processor.render.BeautyController;
import com.s10.camera.for_.galaxy.s10.selfie.processor.render.BeautyParams;
import com.s10.camera.for_.galaxy.s10.selfie.processor.render.RenderProcessor;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieLog;
import com.s10.camera.for_.galaxy.s10.selfie.util.cache.LruBitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Registered in initEffects as both frame listener and callback of the RenderProcessor, which
 * delivers each rendered image to onResult.
 */
public class PictureConfirmProcessor implements RenderProcessor.FrameListener, RenderProcessor.Callback {
    /**
     * Static, so it is shared by every instance; it only feeds the elapsed-time log lines in
     * runInitTask and onResult.
     */
    private static long startTimeMillis;
    /**
     * 主线程 handler
     */
    private Handler mainHandler;

    /**
     * Shows the current result; whenever a new display bitmap is set, its previous original is
     * either recycled or queued in pendingBitmaps.
     */
    private ImageSession baseProcessor;

    /**
     * Null until initEffects runs, so every use checks it first.
     */
    private RenderProcessor effectProcessor;
    /**
     * 影响渲染效果的各种参数
     */
    private BeautyParams makeupController;

    /**
     * Receives the scale type from updateScaleType and the face-part levels from applyFaceParts;
     * built in initEffects on the effect processor's filter control.
     */
    private BeautyController beautyRenderer;
    /**
     * 镜像
     */
    private boolean mirror;

    /**
     * Supplies the global factors used by computeAlpha and computeMakeupAlpha, and the default
     * defocus read in initEffects.
     */
    private OxygenSuitBean suitBean;
    /**
     * 套装
     */
    private Map<String, OxygenSuitItemBean> suitItems;
    /**
     * 滤镜效果
     */
    private OxygenSuitItemBean filterBean;

    /**
     * Body key points and slim progress values; when null, applyBody adds no body effects.
     */
    private SkeletonBean skeletonBean;
    /**
     * 要处理的 bitmap 分辨率缩放类型
     */
    private MTRtEffectRender.MTFilterScaleType scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_16_9;
    /**
     * 情调效果
     */
    private Map<String, OxygenSuitItemBean> extraSuitItems;
    /**
     * 人脸数据
     */
    private FaceData faceData;
    /**
     * 旋转角度
     */
    private int orientation;
    /**
     * 底片预览状态监听
     */
    private Listener listener;
    /**
     * 虚化效果 id
     */
    private String suitId = "0";
    /**
     * 虚化透明度
     */
    private int defocusAlpha = 0;
    /**
     * 处理完毕
     */
    private boolean ready = true;

    /**
     * Starts as DESTROYED, so processBitmap, postToListener and requestReprocess do nothing until
     * initEffects calls start.
     */
    private ProcessorStateEnum state = ProcessorStateEnum.DESTROYED;
    /**
     * 等待回收的 bitmap
     */
    private List<NativeBitmap> pendingBitmaps = new ArrayList<>();

    /**
     * Computes the body mask and is also the monitor that runAfterMaskReady waits on until
     * isMaskComputing turns false.
     */
    private final BodyMaskProcessor lock = new BodyMaskProcessor();
    /**
     * 美肤处理之后的结果
     */
    private NativeBitmap processedBitmap;
    /**
     * 美肤阶段检测到的痣点
     */
    private NativeBitmap faceBitmap;

    /**
     * Package-private; the fields are filled through the setters, and initEffects must run before
     * any processing.
     */
    PictureConfirmProcessor() {
    }

    /**
     * originBitmap is the photo and originBitmap2 is the segmentation mask from prepareBitmap. The
     * mask is used up here: after the first validity check, every path either recycles it or finds
     * it already recycled. A result from an earlier pass (processedBitmap plus faceBitmap) is
     * returned and its spot mask sent to the effect processor again, which skips detection when
     * reprocessBitmap runs.
     */
    private NativeBitmap applyFaceEffect(NativeBitmap originBitmap, NativeBitmap originBitmap2) {
        if (!BitmapUtil.isValid(originBitmap)) {
            return originBitmap;
        }

        boolean acneRemoval = AppInfo.isAcneRemovalEnabled();
        boolean spotRemoval = AppInfo.isSpotRemovalEnabled();

        if (!acneRemoval && !spotRemoval) {
            if (originBitmap2 != null) {
                originBitmap2.recycle();
            }
            return originBitmap;
        }
        if (BitmapUtil.isValid(processedBitmap) && BitmapUtil.isValid(faceBitmap)) {
            if (effectProcessor != null) {
                effectProcessor.setNevusMask(faceBitmap, false);
            }
            if (originBitmap2 != null) {
                originBitmap2.recycle();
            }
            return processedBitmap;
        }
        // Face data set earlier through setFaceData2 or processFrame is reused; detection runs
        // only when there is none or it holds zero faces.
        if (faceData == null || faceData.getFaceCount() == 0) {
            faceData = FaceDetectorManager.getInstance().detectFaces(originBitmap, true);
        }
        if (faceData.getFaceCount() <= 0) {
            if (originBitmap2 != null) {
                originBitmap2.recycle();
            }
            return originBitmap;
        }
        // With no usable mask, the photo is returned unchanged and processedBitmap is not set, so
        // the next pass tries again.
        NativeBitmap resultBitmap = originBitmap;
        if (originBitmap2 != null && !originBitmap2.isRecycled()) {
            // Cleanup works on a copy, so the caller's original is not modified; processedBitmap
            // then owns that copy until destroy recycles it.
            resultBitmap = originBitmap.copy();
            InterFacePoint interfacePoint = new InterFacePoint();
            interfacePoint.run(resultBitmap, faceData);
            faceBitmap = SpotRemover.detectSpots(resultBitmap, faceData, interfacePoint);
            SpotRemover.removeSpots(resultBitmap, originBitmap2, faceBitmap, faceData, interfacePoint, acneRemoval, spotRemoval);
            originBitmap2.recycle();
            processedBitmap = resultBitmap;
            if (effectProcessor != null) {
                effectProcessor.setNevusMask(faceBitmap, false);
            }
        }
        return resultBitmap;

    }

    /**
     * Defocus is loaded only when suitId is not "0" and the alpha is nonzero; the alpha is a
     * percentage, so 40 gives 0.4. Otherwise a null list unloads the defocus type. Each atmosphere
     * category is then loaded or unloaded in the same way.
     */
    private void applyAtmosphere(MakeupRealTimeRenderer renderer) {
        if (renderer == null) {
            return;
        }

        if (extraSuitItems == null) {
            return;
        }

        MakeupRealTimeRenderer.O2CamEffectType effectType;

        if (!"0".equals(suitId) && defocusAlpha != 0) {
            FileMakeupConfig config = FileMakeupConfig.parseConfig(String.format("selfie/atmosphere/Defocus/%s/configuration.plist", suitId), null, null);
            List<MakeupData> makeupDataList = new ArrayList<>();
            makeupDataList.add(config.getMakeupData());
            effectType = MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_Defocus;
            renderer.loadMakeupEffect_O2Cam(makeupDataList, effectType);
            renderer.setEffectAlpha_O2Cam(effectType, defocusAlpha / (float) 100);
        } else {
            renderer.loadMakeupEffect_O2Cam(null, MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_Defocus);
        }

        // Keys that map to no effect type are skipped. Keys with no selected bean get their effect
        // unloaded, so removing a selection also clears it from the renderer.
        for (String key : MakeupTypeHolder.AtmosphereCategory.KEYS) {
            OxygenSuitItemBean atmosphereBean = extraSuitItems.get(key);
            effectType = MakeupTypeHolder.AtmosphereCategory.getEffectType(key);
            if (effectType == null) {
                continue;
            }
            if (atmosphereBean == null) {
                renderer.loadMakeupEffect_O2Cam(null, effectType);
            } else {
                FileMakeupConfig config = FileMakeupConfig.parseConfig(String.format("selfie/atmosphere/%s/%s/configuration.plist", atmosphereBean.getType(), atmosphereBean.getId()), null, null);
                List<MakeupData> makeupDataList = new ArrayList<>();
                makeupDataList.add(config.getMakeupData());
                renderer.loadMakeupEffect_O2Cam(makeupDataList, effectType);
                renderer.setEffectAlpha_O2Cam(effectType, computeAlpha(atmosphereBean.getAlpha()));
            }
        }

    }

    /**
     * The handler is created lazily on the main looper, so posted runnables always run on the main
     * thread, whatever thread calls this.
     */
    private void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }


    /**
     * Runs callback once the body mask is no longer being computed, when the defocus setting needs
     * it. On the main thread the wait moves into a TaskDispatcher task and callback runs from
     * onSuccess, because blocking the main thread is not allowed. On any other thread the method
     * blocks here. When no wait is needed, callback runs at once on the calling thread. onError is
     * empty, so a failed task never calls callback.
     */
    private void runAfterMaskReady(String bodyId, int layId, final Callback callback) {
        if (shouldWaitForMask(bodyId, layId)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                TaskDispatcher.getInstance().submit(new SyncTask("Body_Mask_Join") {
                    @Override
                    public Object doInBackground() {
                        synchronized (lock) {
                            while (lock.isMaskComputing()) {
                                try {
                                    // The loop checks the flag again after every wake-up; an
                                    // interrupt is only printed, and waiting goes on.
                                    lock.wait();
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        return null;
                    }
                }, new TaskCallback() {
                    @Override
                    public void onError() {
                    }

                    @Override
                    public void onSuccess(Object taskResult) {
                        if (callback != null) {
                            callback.onComplete();
                        }
                    }
                });
                // Returning here stops the synchronous callback call below from running a second
                // time.
                return;

            } else {
                synchronized (lock) {
                    while (lock.isMaskComputing()) {
                        try {
                            lock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        if (callback != null) {
            callback.onComplete();
        }
    }

    /**
     * The BlurCache is saved asynchronously and registered under key straight away;
     * hasCachedBitmap sees it as saving until the write ends. Before the save starts, the
     * directory is created and deleteDir is called on its parent.
     */
    private void cacheBitmap(String id, String key, NativeBitmap bitmap) {
        BlurCache blurBitmap = new BlurCache(id, key);
        String dir = blurBitmap.getCacheFilePath();
        FileUtils.mkdirs(dir);
        FileUtils.deleteDir(new File(dir).getParentFile(), false);
        blurBitmap.saveBitmapAsync(bitmap);
        getBitmapCache().put(key, blurBitmap);
    }

    /**
     * No wait is needed for "0", an alpha of 0, or an empty id with alpha 0 (a null blur in
     * applyDefocus). A wait is needed only while the mask is computing and not yet ready.
     */
    private boolean shouldWaitForMask(String id, int alpha) {
        if (lock == null) {
            return false;
        }
        if ("0".equals(id) || alpha == 0) {
            return false;
        }

        return !lock.isMaskReady() && lock.isMaskComputing();
    }

    /**
     * Multiplies the item percentage by the suit's global percentage. For example, an item alpha
     * of 80 with a suit alpha of 50 gives 0.8 × 0.5 = 0.4. With no suit the factor is 1, so 80
     * gives 0.8.
     */
    private float computeAlpha(int alpha) {
        return (alpha / (float) 100) * ((suitBean != null ? suitBean.getAlpha() : 100) / (float) 100);
    }

    /**
     * Id and alpha joined by an underscore: "DF001" with 30 gives "DF001_30", and a null blur in
     * applyDefocus gives "_0".
     */
    private String makeCacheKey(String id, int alpha) {
        return id + "_" + alpha;
    }

    /**
     * Collects MakeupData for each makeup key that has a selected item and sets that item's
     * face-lift parameter from computeMakeupAlpha. When no item yields data, the list stays null
     * and is passed that way, the same form other paths use to unload an effect type.
     */
    private void applyMakeup(MakeupRealTimeRenderer renderer) {
        if (renderer == null) {
            return;
        }

        if (suitItems == null) {
            return;
        }

        List<MakeupData> makeupDataList = null;
        MakeupData makeupData;
        for (String key : MakeupTypeHolder.MakeUpKeys.KEYS) {
            OxygenSuitItemBean makeUpBean = suitItems.get(key);

            if (makeUpBean != null) {
                FileMakeupConfig config = FileMakeupConfig.parseConfig(String.format("selfie/makeup/suitItem/%s/%s/configuration.plist", makeUpBean.getType(), makeUpBean.getId()), null, null);
                makeupData = config.getMakeupData();

                if (makeupData != null) {
                    if (makeupDataList == null) {
                        makeupDataList = new ArrayList<>();
                    }

                    makeupDataList.add(makeupData);
                    int newAlpha = makeUpBean.getAlpha();
                    renderer.setFaceLiftParam(MakeupTypeHolder.MakeUpKeys.getFaceLiftType(makeUpBean.getType()), computeMakeupAlpha(newAlpha));
                }
            }
        }

        renderer.loadMakeupEffect_O2Cam(makeupDataList, MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_Makeup);
    }

    /**
     * Silently drops the runnable after destroy or when no listener is set; all GL-side work goes
     * through here.
     */
    private void postToListener(Runnable runnable) {
        if (state == ProcessorStateEnum.DESTROYED) {
            return;
        }

        if (listener == null) {
            return;
        }

        listener.postToUi(runnable);
    }

    /**
     * Clears ready; it becomes true again only when onResult gets a valid bitmap. The draw is
     * posted after the caller's own work runnable, so on an in-order queue the frame is drawn
     * after the new settings are applied.
     */
    private void requestReprocess(boolean available) {
        if (state == ProcessorStateEnum.DESTROYED) {
            return;
        }

        if (effectProcessor == null) {
            return;
        }

        if (available) {
            ready = false;
            postToListener(new Runnable() {
                @Override
                public void run() {
                    effectProcessor.onDrawFrame();
                }
            });
        }
    }

    /**
     * Same formula as computeAlpha, but scaled by the suit's makeup alpha, so 60 with a makeup
     * alpha of 50 gives 0.3.
     */
    private float computeMakeupAlpha(int alpha) {
        return (alpha / (float) 100) * ((suitBean != null ? suitBean.getMakeUpAlpha() : 100) / (float) 100);
    }

    /**
     * The filter is selected only by filterBean's id; its alpha is scaled by the suit's global
     * alpha through computeAlpha.
     */
    private void applyFilter(MakeupRealTimeRenderer renderer) {
        if (filterBean == null || renderer == null) {
            return;
        }

        String dir = String.format("selfie/filter/%s/configuration.plist", filterBean.getId());
        FileMakeupConfig config = FileMakeupConfig.parseConfig(dir, null, null);
        List<MakeupData> makeupDataList = new ArrayList<>();
        makeupDataList.add(config.getMakeupData());
        renderer.setEffectAlpha_O2Cam(MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_Filter, computeAlpha(filterBean.getAlpha()));
        renderer.loadMakeupEffect_O2Cam(makeupDataList, MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_Filter);

    }

    /**
     * Key points are configured before the slim effect is loaded and its slim, lengthen and
     * shrink-head values are set.
     */
    private void applyBody(MakeupRealTimeRenderer renderer) {
        if (skeletonBean == null) {
            return;
        }

        if (renderer == null) {
            return;
        }

        applyBodyConfigure(renderer);
        applyBodySlim(renderer);
    }

    /**
     * The order matters. The mask is made first because applyFaceEffect needs it and recycles it.
     * The cleaned image must be loaded and the body mask computation started before face parts are
     * set. Renderer effects are pushed only after runAfterMaskReady says the mask can be used for
     * defocus.
     */
    private void runInitTask(NativeBitmap bitmap) {
        SelfieLog.log(">>>Processor initTask");

        startTimeMillis = System.currentTimeMillis();

        NativeBitmap bitmap2 = prepareBitmap(bitmap);

        NativeBitmap bitmap3 = applyFaceEffect(bitmap, bitmap2);

        SelfieLog.log(">>>Effect Acne time=" + (System.currentTimeMillis() - startTimeMillis));

        startTimeMillis = System.currentTimeMillis();

        processFrame(bitmap3);

        applyFaceParts();

        SelfieLog.log("initTask oxygenSuitBeanID=" + suitId + " alpha=" + defocusAlpha);
        runAfterMaskReady(suitId, defocusAlpha, new Callback() {

            @Override
            public void onComplete() {
                applyEffectsToRenderer();
            }
        });
    }

    /**
     * A failure to parse the skeleton config is logged and ends the method, so the other effects
     * are still applied.
     */
    private void applyBodySlim(MakeupRealTimeRenderer renderer) {
        SkeletonBean skeletonBean2 = skeletonBean;
        if (skeletonBean2 == null || renderer == null) {
            return;
        }
        FileMakeupConfig config = null;

        try {
            config = FileMakeupConfig.parseConfig(SkeletonModelHelper.getInstance().getConfigPath(), null, null);
        } catch (Exception e) {
            Debug.c(e);
        }

        if (config == null) {
            return;
        }

        List<MakeupData> makeupDataList = new ArrayList<>();
        makeupDataList.add(config.getMakeupData());
        renderer.loadMakeupEffect_O2Cam(makeupDataList, MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_BodySlim);
        renderer.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_REALTIME_SLIM_BODY, skeletonBean2.getSlimBodyNativeProgress());
        renderer.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_REALTIME_LENGTHEN_BODY, skeletonBean2.getLengthenBodyNativeProgress());
        renderer.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_REALTIME_SHRINK_HEAD, skeletonBean2.getShrinkHeadNativeProgress());

    }

    // 分割图
    private NativeBitmap prepareBitmap(NativeBitmap bitmap) {
        // Returns null for an invalid input; applyFaceEffect then skips spot removal. A valid mask
        // is also handed to the effect processor as its effect mask.
        if (!BitmapUtil.isValid(bitmap)) {
            return null;
        }

        NativeBitmap mask = PhotoSegmenter.segmentNativeBitmap(bitmap);

        if (effectProcessor != null) {
            effectProcessor.setRtEffectMask(mask, false);
        }

        return mask;
    }

    private void applyBodyConfigure(MakeupRealTimeRenderer renderer) {
        SkeletonBean skeletonBean2 = skeletonBean;
        if (skeletonBean2 == null || renderer == null) {
            return;
        }

        renderer.setBodyConfigure(skeletonBean2.mBodyCount, skeletonBean2.mKeyPointCount, skeletonBean2.mKeyPoints, skeletonBean2.mKeyPointScores, skeletonBean2.mActions, skeletonBean2.mActionsScores);
    }

    /**
     * Face data is detected only once and then reused. Loading into the effect processor comes
     * before dispatchToQueue, which starts the body mask computation that runAfterMaskReady waits
     * on.
     */
    private void processFrame(NativeBitmap bitmap) {
        updateScaleType(bitmap);
        FaceData faceData = this.faceData;
        if (faceData == null) {
            faceData = FaceDetectorManager.getInstance().detectFaces(bitmap, true);
            this.faceData = faceData;
        }

        if (effectProcessor != null) {
            effectProcessor.loadBitmap(bitmap, faceData, false, true);
        }
        dispatchToQueue(bitmap);
    }

    /**
     * Chooses the render aspect from the long-side to short-side ratio. A ratio within 0.1 of the
     * real screen height divided by the screen width gives 16:9, a ratio above 1.2222 gives 4:3,
     * and anything else gives 1:1. For example, on a 2340×1080 screen the target is about 2.17; a
     * 4000×3000 photo has a ratio of 1.333 and gets 4:3, and a 3000×3000 photo has a ratio of 1.0
     * and gets 1:1.
     */
    private void updateScaleType(NativeBitmap bitmap) {
        if (!BitmapUtil.isValid(bitmap)) {
            return;
        }

        int width = bitmap.getWidth();

        int height = bitmap.getHeight();

        float ratio = 0;

        if (width > height) {
            ratio = 1.0f * width / height;
        } else {
            ratio = 1.0f * height / width;
        }

        int screenHeight = DeviceHelper.getScreenWidth();

        MTRtEffectRender.MTFilterScaleType type = MTRtEffectRender.MTFilterScaleType.Filter_Scale_16_9;
        if (Math.abs(ratio - ((float) ScreenUtil.getRealScreenHeight() / (float) screenHeight)) <= 0.1f) {
            type = MTRtEffectRender.MTFilterScaleType.Filter_Scale_16_9;
        } else if (ratio > 1.2222222f) {
            type = MTRtEffectRender.MTFilterScaleType.Filter_Scale_4_3;
        } else {
            type = MTRtEffectRender.MTFilterScaleType.Filter_Scale_1_1;
        }

        scaleType = type;
        BeautyController beauty = beautyRenderer;
        if (beauty != null) {
            beauty.setScaleType(type);
        }

    }

    /**
     * Smoothing is set to 0.7 only when face-part data exists. Each sub item is cast to
     * FacePartSubItemBean, and only types 1, 10, 11, 13, 16 and 19 are applied here;
     * applyEffectsToRenderer skips those same types so none of them is set twice.
     */
    private void applyFaceParts() {
        if (beautyRenderer == null) {
            return;
        }

        ArrayList<FacePartPackageBean> dataSource = FacePartModelProxy.getInstance().getDataSource(getSelfieType());
        if (dataSource != null && !dataSource.isEmpty()) {
            beautyRenderer.setSmoothLevel(0.7F);

            for (FacePartPackageBean folderNode : dataSource) {
                if (folderNode.subNodes == null) {
                    continue;
                }

                for (FoldListView.SubNode subNode : folderNode.subNodes) {
                    FacePartSubItemBean subItem = (FacePartSubItemBean) subNode;
                    if (subItem.isFolderSeparator()) {
                        continue;
                    }
                    if (subItem.getIntType() == 1) {    // beauty
                        MTRtEffectRender.RtEffectConfig rtEffectConfig = new MTRtEffectRender.RtEffectConfig();
                        rtEffectConfig.frameType = MTRtEffectRender.MLabRtEffectFrameType.MLabRtEffectFrameType_CaptureFrame;
                        rtEffectConfig.selfieModel = MTRtEffectRender.SelfieModel.SelfieModel_Beautify;
                        beautyRenderer.applyBeautyType(subItem.getAlpha(), MTFilterControl.BeautyTypeEnum.BEAUTY_MEIYAN_ANATTA_SELFIE, rtEffectConfig);
                    } else if (11 == subItem.getIntType()) {
                        beautyRenderer.setLipsLevel(subItem.getNativeProgress());
                    } else if (subItem.getIntType() == 10) {
                        beautyRenderer.setBeautyLevel(subItem.getNativeProgress());
                    } else if (subItem.getIntType() == 19) {
                        beautyRenderer.setFaceLift(subItem.getNativeProgress());
                    } else if (subItem.getIntType() == 13) {
                        beautyRenderer.setWhitenLevel(subItem.getNativeProgress());
                    } else if (subItem.getIntType() == 16) {
                        beautyRenderer.setBlushLevel(subItem.getNativeProgress());
                    }
                }

            }
        }
    }

    /**
     * Needs makeupController, so initEffects must run before any frame is processed.
     */
    private void dispatchToQueue(NativeBitmap bitmap) {
        lock.computeBodyMask(bitmap, makeupController.getRenderer());
    }

    /**
     * Pushes every stored setting into the makeup renderer and commits it at the end. Face shape
     * is loaded first and bronzers is set to zero; the face slim values and the remaining
     * face-lift items come next, then body, atmosphere, makeup and filter.
     */
    private void applyEffectsToRenderer() {
        if (makeupController == null) {
            return;
        }

        MakeupRealTimeRenderer renderer = makeupController.getRenderer();

        if (renderer == null) {
            return;
        }

        FileMakeupConfig configLoader;
        // face shape
        List<MakeupData> makeupDataList = new ArrayList<>();
        configLoader = FileMakeupConfig.parseConfig("selfie/face_shape/configuration.plist", null, null);
        makeupDataList.add(configLoader.getMakeupData());
        renderer.loadMakeupEffect_O2Cam(makeupDataList, MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_FaceLift);

        // On devices reporting this manufacturer string, face beauty parameter 1 is set to 0.
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            makeupController.setFaceBeautyParam(1, 0.0f);
        }

        // bronzers
        makeupController.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_BRONZERS, 0.0f);
        ArrayList<FacePartPackageBean> dataSource = FacePartModelProxy.getInstance().getDataSource(getSelfieType());
        if (dataSource != null) {
            for (FacePartPackageBean folderNode : dataSource) {
                if (folderNode.subNodes == null) {
                    continue;
                }

                // face slim init
                if (folderNode.getType() == 2) {
                    // For a type-2 folder, the selected item picks one of three slim lists by its
                    // type: 101, 102 or 103; any other type leaves no list.
                    FacePartSubItemBean selectSubItemBean = folderNode.getSelectSubItemBean();
                    List<FacePartSubItemBean> slimItems = null;

                    if (selectSubItemBean.getIntType() == 101) {
                        slimItems = FacePartModelProxy.getInstance().getARSlimFace(getSelfieType());
                    } else if (selectSubItemBean.getIntType() == 102) {
                        slimItems = FacePartModelProxy.getInstance().getAleiSlimFace(getSelfieType());
                    } else if (selectSubItemBean.getIntType() == 103) {
                        slimItems = FacePartModelProxy.getInstance().getNewSlimFace(getSelfieType());
                    }

                    if (slimItems != null) {
                        for (FacePartSubItemBean slimItem : slimItems) {
                            // Each value is selected alpha/100 × (2 × default)/100, with negative
                            // defaults counted as 0 and the result capped at 1. For example, alpha
                            // 50 with default 60 gives 0.5 × 1.2 = 0.6, and alpha 100 with default
                            // 70 gives 1.4, capped to 1.0.
                            int fa = slimItem.getDefValue();
                            if (fa <= 0) {
                                fa = 0;
                            }
                            int doubled = fa * 2;
                            float value = ((float) selectSubItemBean.getAlpha() / 100f) * ((float) doubled) / 100f;
                            MakeupRealTimeRenderer.FaceLiftType faceLiftType = MakeupTypeHolder.FaceLiftEffects.getFaceLiftType(slimItem.getIntType());
                            makeupController.setFaceLiftParam(faceLiftType, value > 1.0f ? 1.0f : value);
                        }
                    }
                }

                // Types already handled by applyFaceParts are skipped here; every other sub item
                // becomes a face-lift parameter at its native progress.
                for (FoldListView.SubNode subNode : folderNode.subNodes) {
                    FacePartSubItemBean subItem = (FacePartSubItemBean) subNode;
                    if (subItem.isFolderSeparator()) {
                        continue;
                    }

                    if (subItem.getIntType() == 1) {    // beauty
                        continue;
                    }

                    if (subItem.getIntType() == 10) {  // beauty level
                        continue;
                    }

                    if (subItem.getIntType() == 19) {  // beauty face
                        continue;
                    }

                    if (subItem.getIntType() == 11) {  // lip
                        continue;
                    }

                    if (subItem.getIntType() == 13) {  // whiten
                        continue;
                    }

                    if (subItem.getIntType() == 16) {   // blush
                        continue;
                    }

                    makeupController.setFaceLiftParam(MakeupTypeHolder.FaceLiftEffects.getFaceLiftType(subItem.getIntType()), subItem.getNativeProgress());

                }
            }
        }

        applyBody(renderer);

        applyAtmosphere(renderer);

        applyMakeup(renderer);

        applyFilter(renderer);

        // Nothing loaded above takes effect until this commit.
        renderer.applyEffect_O2Cam();
    }

    /**
     * 已经处理好的图片文件
     */
    private LruBitmapCache<String, BlurCache> bitmapCache;

    /**
     * Created lazily under a class-level lock. It holds 10 entries when FileUtil reports enough
     * space on external storage for a threshold of 100, and 5 otherwise.
     */
    private LruBitmapCache<String, BlurCache> getBitmapCache() {
        if (bitmapCache == null) {
            synchronized (PictureConfirmProcessor.class) {
                if (bitmapCache == null) {
                    String externalStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath();
                    boolean hasEnoughSpace = FileUtil.hasEnoughSpace(externalStorageDirectory, 100);
                    int capacity = 5;
                    if (hasEnoughSpace) {
                        capacity = 10;
                    }
                    bitmapCache = new LruBitmapCache<>(capacity);
                }
            }
        }
        return bitmapCache;
    }

    private enum ProcessorStateEnum {
        CREATED,
        DESTROYED,
        INIT_READY
    }

    /**
     * onStart is posted to the main thread, so a listener set after this call but before the post
     * runs still receives it.
     */
    public void start() {
        state = ProcessorStateEnum.CREATED;

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onStart();
                }
            }
        });
    }

    /**
     * 设置方向
     *
     * @param orientation
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    /**
     * Face data set here makes processFrame and applyFaceEffect skip detection, unless it holds
     * zero faces, in which case applyFaceEffect detects again.
     */
    public void setFaceData2(FaceData faceData) {
        this.faceData = faceData;
    }

    /**
     * 美肤渲染完毕, 获取处理后的图片
     *
     * @param bitmap
     */

    @Override
    public void onResult(final NativeBitmap bitmap) {
        // An invalid result reports failure on the main thread and leaves ready and state
        // unchanged. A valid one marks the processor ready, swaps it in as the display bitmap,
        // caches a copy under the current defocus key, and posts onBitmapReady.
        SelfieLog.log(">>>Effect afterLoad = " + (System.currentTimeMillis() - startTimeMillis));
        if (!BitmapUtil.isValid(bitmap)) {
            SelfieLog.log("bitmap is null");
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBitmapFailed();
                    }
                }
            });
        } else {
            ready = true;
            state = ProcessorStateEnum.INIT_READY;

            if (baseProcessor != null) {
                // While any cached entry is still saving, the old original is only queued. The
                // queue is emptied on a later call that finds no save in progress, or in destroy.
                if (hasCachedBitmap()) {
                    addPendingBitmap(baseProcessor.getOriginalNativeBitmap());
                } else {
                    recyclePendingBitmaps();
                    BitmapUtil.recycleBitmap(baseProcessor.getOriginalNativeBitmap());
                }
                baseProcessor.setDisplayBitmap(bitmap);
            }

            // The cache gets its own copy, so it does not share the bitmap now being displayed.
            cacheBitmap(suitId, makeCacheKey(suitId, defocusAlpha), bitmap.copy());
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBitmapReady(bitmap.getImage());
                    }
                }
            });
        }
    }

    public void setSuitBean(OxygenSuitBean suitBean) {
        this.suitBean = suitBean;
    }

    public void setFilterBean(OxygenSuitItemBean filterBean) {
        this.filterBean = filterBean;
    }

    public void setSkeletonBean(SkeletonBean skeletonBean) {
        this.skeletonBean = skeletonBean;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setBaseProcessor(ImageSession bitmapController) {
        this.baseProcessor = bitmapController;
    }

    public void setSuitItems(Map<String, OxygenSuitItemBean> suitItems) {
        this.suitItems = suitItems;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    /**
     * 情调接口
     *
     * @param blur
     */
    public boolean applyDefocus(BlurBean blur) {
        // Returns true only when a new render was scheduled. It returns false after destroy, when
        // the id and alpha are unchanged, or when a cached image was shown at once. A null blur
        // means no defocus, stored as id "" and alpha 0.
        if (state == ProcessorStateEnum.DESTROYED) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBitmapFailed();
                    }
                }
            });
            return false;
        } else {
            if (blur != null && !TextUtils.isEmpty(blur.getID()) && blur.getID().equals(suitId)) {
                if (blur.getAlpha() == defocusAlpha) {
                    return false;
                }
            }
            // A cache hit needs both an entry and its file. If the loaded bitmap is invalid, the
            // method falls through to a full render.
            String key = blur == null ? makeCacheKey("", 0) : makeCacheKey(blur.getID(), blur.getAlpha());
            BlurCache cacheBitmap = getBitmapCache().get(key);
            if (cacheBitmap != null && cacheBitmap.exists()) {
                final NativeBitmap bitmap = cacheBitmap.loadBitmap();
                if (BitmapUtil.isValid(bitmap)) {
                    if (baseProcessor != null) {   // camera ui
                        if (hasCachedBitmap()) {
                            addPendingBitmap(baseProcessor.getOriginalNativeBitmap());
                        } else {
                            recyclePendingBitmaps();
                            BitmapUtil.recycleBitmap(baseProcessor.getOriginalNativeBitmap());
                        }
                        baseProcessor.setDisplayBitmap(bitmap);
                    }
                    if (listener != null) {
                        // Unlike the other result paths, this calls the listener directly on the
                        // caller's thread instead of posting to the main thread.
                        listener.onBitmapReady(bitmap.getImage());
                    }
                    if (blur == null) {
                        suitId = "";
                        defocusAlpha = 0;
                    } else {
                        suitId = blur.getID();
                        defocusAlpha = blur.getAlpha();
                    }
                    return false;
                }
            }
            // Body configure runs again before the new defocus loads. isOriginal unloads defocus
            // the same way a null blur does. suitId and defocusAlpha change only after the
            // renderer commit, so onResult caches the new image under the new key.
            runAfterMaskReady(blur == null ? "" : blur.getID(), blur == null ? 0 : blur.getAlpha(), new Callback() {
                @Override
                public void onComplete() {
                    postToListener(new Runnable() {
                        public void run() {
                            if (makeupController == null) {
                                return;
                            }
                            MakeupRealTimeRenderer renderer = makeupController.getRenderer();
                            if (renderer == null) {
                                return;
                            }
                            applyBodyConfigure(renderer);
                            if (blur != null && !blur.isOriginal()) {
                                MakeupRealTimeRenderer.O2CamEffectType effectType;
                                FileMakeupConfig config = FileMakeupConfig.parseConfig(String.format("selfie/atmosphere/Defocus/%s/configuration.plist", blur.getID()), null, null);
                                List<MakeupData> makeupDataList = new ArrayList<>();
                                makeupDataList.add(config.getMakeupData());
                                effectType = MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_Defocus;
                                renderer.loadMakeupEffect_O2Cam(makeupDataList, effectType);
                                renderer.setEffectAlpha_O2Cam(effectType, blur.getAlpha() / (float) 100);
                            } else {
                                renderer.loadMakeupEffect_O2Cam(null, MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_Defocus);
                            }

                            renderer.applyEffect_O2Cam();
                            if (blur == null) {
                                suitId = "";
                                defocusAlpha = 0;
                            } else {
                                suitId = blur.getID();
                                defocusAlpha = blur.getAlpha();
                            }

                        }
                    });
                    // Posted after the effect runnable, so the redraw picks up the new defocus.
                    requestReprocess(true);
                }
            });
            return true;

        }

    }

    /**
     * Reads orientation, mirror, faceData and suitBean once, so their setters must run before
     * this. The mirror option is always true, and the front-camera flag takes mirror's value. The
     * filter control and renderer come from CameraProcessor. Without a native defocus in the suit,
     * the id defaults to "DF001" with alpha 0, which applyAtmosphere treats as defocus unloaded.
     */
    public void initEffects() {
        RenderProcessor.Options options = new RenderProcessor.Options.Builder()
                .withSourceType(1080)
                .withTargetType(1920)
                .withMirror(true)
                .withRotate(true)
                .withFaceDetect(true)
                .withTrackFace(true)
                .withEnabled(true)
                .withOrientation(orientation)
                .withFrontCamera(mirror)
                .withFilterControl(CameraProcessor.getFilterControl())
                .withRenderer(CameraProcessor.getRenderer())
                .build();

        effectProcessor = new RenderProcessor(options);
        effectProcessor.setRenderOrder(0);
        effectProcessor.setFrameListener(PictureConfirmProcessor.this);
        effectProcessor.setCallback(PictureConfirmProcessor.this);

        beautyRenderer = new BeautyController.ControllerBuilder()
                .withFilterControl(effectProcessor.getFilterControl())
                .withListener(effectProcessor)
                .withContext(OxygenApplication.a().getApplicationContext())
                .withOrientation(orientation)
                .withFaceData(faceData)
                .withEnabled(true)
                .build();

        makeupController = new BeautyParams(effectProcessor.getMakeupRenderer(), effectProcessor);

        if (suitBean != null && suitBean.getNativeOxygenSuitBean() != null && suitBean.getNativeOxygenSuitBean().getDefocus() != null) {
            OxygenSuitItemBean defocus = suitBean.getNativeOxygenSuitBean().getDefocus();
            suitId = defocus.getId();
            defocusAlpha = defocus.getAlpha();
        } else {
            suitId = "DF001";
            defocusAlpha = 0;
        }

        start();
    }

    /**
     * 处理原始 bitmap, 仅限美肤等
     *
     * @param bitmap
     */
    public void processBitmap(final NativeBitmap bitmap) {
        // Invalid input or a destroyed processor reports failure on the main thread. Otherwise a
        // background task posts the work to the listener queue and requests a redraw. The first
        // call runs the full init pipeline; once INIT_READY, only processFrame runs, and
        // segmentation, skin cleanup and effect setup are skipped.
        if (!BitmapUtil.isValid(bitmap)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBitmapFailed();
                    }
                }
            });
            return;
        }

        if (state == ProcessorStateEnum.DESTROYED) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onBitmapFailed();
                    }
                }
            });
            return;
        }

        ExecutorManager.getDefaultExecutor().execute(new NamedRunnable("PictureConfirmProcessor - process") {
            @Override
            public void doWork() {
                postToListener(new Runnable() {
                    @Override
                    public void run() {
                        if (state == ProcessorStateEnum.INIT_READY) {
                            processFrame(bitmap);
                        } else {
                            runInitTask(bitmap);
                        }
                    }
                });
                requestReprocess(true);
            }
        });


    }

    /**
     * Only stores the values; a null bean leaves them unchanged, and nothing is rendered until the
     * next pass.
     */
    public void setDefocus(BlurBean blurBean) {
        if (blurBean != null) {
            defocusAlpha = blurBean.getAlpha();
            suitId = blurBean.getID();
        }
    }

    public void setExtraSuitItems(Map<String, OxygenSuitItemBean> extraSuitItems) {
        this.extraSuitItems = extraSuitItems;
    }

    /**
     * State is set first, so later postToListener and requestReprocess calls are dropped. GL
     * release goes straight through listener.postToUi because postToListener would now drop it.
     * Without a listener, GL resources are not released here.
     */
    public void destroy() {
        state = ProcessorStateEnum.DESTROYED;

        if (listener != null) {
            listener.postToUi(new Runnable() {
                @Override
                public void run() {
                    if (effectProcessor != null) {
                        effectProcessor.releaseGlResource();
                    }
                }
            });

        }

        recyclePendingBitmaps();
        BitmapUtil.recycleBitmap(processedBitmap);
        BitmapUtil.recycleBitmap(faceBitmap);
    }

    /**
     * 重新设置渲染选项, 重新渲染
     *
     * @param bitmap
     */
    public void reprocessBitmap(final NativeBitmap bitmap) {
        postToListener(new Runnable() {
            @Override
            public void run() {
                if (effectProcessor != null) {
                    effectProcessor.initGlResource();
                }
                runInitTask(bitmap);
            }
        });
        requestReprocess(true);
    }

    /**
     * Releases GL resources on the calling thread, unlike destroy, which posts the release to the
     * listener queue.
     */
    public void stopEffects() {
        if (effectProcessor != null) {
            effectProcessor.releaseGlResource();
        }
    }

    /**
     * Locked on this, the same lock recyclePendingBitmaps uses, so adding and flushing cannot
     * overlap.
     */
    public void addPendingBitmap(NativeBitmap bitmap) {
        synchronized (this) {
            if (pendingBitmaps == null) {
                pendingBitmaps = new ArrayList<>();
            }
            pendingBitmaps.add(bitmap);
        }
    }

    public void recyclePendingBitmaps() {
        synchronized (this) {
            if (pendingBitmaps == null) {
                return;
            }
            // Walks backwards so removing by index does not shift entries that have not been
            // visited yet.
            for (int i = pendingBitmaps.size() - 1; i >= 0; i--) {
                BitmapUtil.recycleBitmap(pendingBitmaps.get(i));
                pendingBitmaps.remove(i);
            }
        }
    }

    /**
     * True while any cache entry is still being written. Any exception while reading the snapshot
     * is logged and counted as no save in progress.
     */
    public boolean hasCachedBitmap() {
        try {
            for (Map.Entry<String, BlurCache> entry : getBitmapCache().snapshot().entrySet()) {
                BlurCache value = entry.getValue();
                if (value instanceof BlurCache && value.isSaving()) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            Debug.c(e);
            return false;
        }
    }

    /**
     * False from requestReprocess until onResult gets a valid bitmap; it starts true.
     */
    public boolean isReady() {
        return ready;
    }

    /**
     * Protected, so a subclass can pick another face-part data set; both face-part passes read it.
     */
    protected FacePartModelProxy.TypeEnum getSelfieType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    /**
     * Called once the body-mask wait, if any, has finished; see runAfterMaskReady for which thread
     * it runs on.
     */
    public interface Callback {
        void onComplete();
    }

    /**
     * postToUi is the queue that carries all render work; the other methods are called on the main
     * thread, except the cache-hit path in applyDefocus.
     */
    public interface Listener {
        /**
         * UI 线程 开始处理
         */
        void onStart();

        /**
         * 处理完毕
         *
         * @param bitmap 处理后的底图
         */
        void onBitmapReady(Bitmap bitmap);

        /**
         * 处理失败
         */
        void onBitmapFailed();

        /**
         * 提交任务到UI线程运行
         *
         * @param runnable
         */
        void postToUi(Runnable runnable);
    }

}
