/*
 * Runs the album photo-editing pipeline around one GLSelfieProcessor. initProcessor builds that
 * processor together with a BeautyController and BeautyParams. process() then sends a bitmap from
 * a worker pool into the processor's event queue, where face data, skin mask, body mask, beauty
 * levels and the suit's defocus, atmosphere, makeup and filter effects are applied before a render
 * is requested. Setters first store their choice in shared fields (suitBean, makeupItems,
 * atmosphereItems, filterItem, defocusId and defocusAlpha). Unless a call is interpolating, it
 * then queues the matching renderer update. onResult swaps the session's display bitmap, caches a
 * copy keyed by suit, defocus id and alpha, and reports to the ProcessorCallback on the main
 * thread; state keeps all queueing off until onReady and after release.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.core.MTRtEffectRender;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.renvozo.makeup.render.MakeupRealTimeRenderer.O2CamEffectType;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.bitmap.PhotoSegmenter;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.MTFilterControl;
import com.s10.camera.for_.galaxy.s10.common.utils.face.FaceDetectorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.FileUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.SyncTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskDispatcher;
import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSession;
import com.s10.camera.for_.galaxy.s10.selfie.processor.render.BeautyController;
import com.s10.camera.for_.galaxy.s10.selfie.processor.render.BeautyParams;
import com.s10.camera.for_.galaxy.s10.selfie.processor.render.GLSelfieProcessor;
import com.s10.camera.for_.galaxy.s10.selfie.util.DateTextFormatter;
import com.s10.camera.for_.galaxy.s10.selfie.util.cache.LruBitmapCache;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements StateListener, whose onReady and onRelease drive state, and ResultCallback, whose
 * onResult receives each rendered bitmap, so glSelfieProcessor reports back to this instance once
 * initProcessor registers it.
 */
public class AlbumConfirmProcessor implements GLSelfieProcessor.StateListener, GLSelfieProcessor.ResultCallback {

    private ImageSession imageSession;
    private ProcessorCallback callback;
    private Handler mainHandler;
    /**
     * Current suit. Its alpha scales every atmosphere, makeup and filter alpha in computeAlpha,
     * but not the defocus alpha.
     */
    private OxygenSuitBean suitBean;
    /**
     * Makeup items keyed by item type. An item marked original removes its key instead of being
     * stored.
     */
    private Map<String, OxygenSuitItemBean> makeupItems;
    /**
     * Atmosphere items keyed by category. hasTimeItem and setAtmosphereItemAlpha look entries up
     * by that key.
     */
    private Map<String, OxygenSuitItemBean> atmosphereItems;
    private OxygenSuitItemBean filterItem;
    private GLSelfieProcessor glSelfieProcessor;
    private BeautyController beautyController;
    private BeautyParams beautyParams;
    /**
     * Starts at 16:9 and is recomputed from each loaded bitmap by updateScaleType.
     */
    private MTRtEffectRender.MTFilterScaleType scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_16_9;
    private FaceData faceData;
    /**
     * Created lazily by getBitmapCache and holds BlurCache entries under makeCacheKey keys.
     */
    private LruBitmapCache<String, BlurCache> bitmapCache;
    /**
     * An id of "0" or an alpha of 0 means defocus is off. applyAtmosphere and shouldWaitForMask
     * both test for either value.
     */
    private String defocusId = "0";
    private int defocusAlpha = 0;
    private NativeBitmap originalBitmap;
    private NativeBitmap resultBitmap;

    /**
     * Starts DESTROYED, so queueEvent and requestRender do nothing and process fails until
     * glSelfieProcessor calls onReady.
     */
    private ProcessorStateEnum state = ProcessorStateEnum.DESTROYED;

    //等待回收的位图
    private List<NativeBitmap> pendingBitmaps = new ArrayList<>();
    /**
     * Final because it is also the monitor that runAfterMaskReady waits on while a mask is being
     * computed.
     */
    private final BodyMaskProcessor bodyMaskProcessor = new BodyMaskProcessor();

    private int orientation;
    private boolean mirrored;
    private String photoPath;
    private int faceCount;

    /**
     * Multiplies the item's 0–100 alpha by the suit's 0–100 alpha to give a 0–1 value. For
     * example, item 80 with suit 50 gives 0.8 × 0.5 = 0.4, and with no suit the suit factor stays
     * 100, so item 80 gives 0.8.
     */
    private float computeAlpha(int oxygenSuitAlpha) {
        //叠加套装的总透明度
        int suitAlpha = 100;
        if (suitBean != null) {
            // An original suit takes its alpha from the native suit bean rather than from itself.
            if (!suitBean.isOriginal()) {
                suitAlpha = suitBean.getAlpha();
            } else {
                suitAlpha = suitBean.getNativeOxygenSuitBean().getAlpha();
            }
        }

        return ((float) oxygenSuitAlpha / 100F) * ((float) suitAlpha / 100F);
    }

    /**
     * Joins suit id, defocus id and alpha with underscores. For example, suit "pure", defocus "3"
     * and alpha 60 give "pure_3_60", so each combination has its own cache entry.
     */
    private String makeCacheKey(String suitId, String defId, int defAlpha) {
        return suitId + "_" + defId + "_" + defAlpha;
    }

    /**
     * Routes one effect value by numeric type: 10 beauty level, 11 lips, 1 beauty type, 13 whiten,
     * 16 blush and 19 face lift all go to beautyController. Any other type goes through the
     * FaceLiftType mapping to the renderer. It is called from runnables passed to queueEvent.
     */
    private void applyEffectValue(int type, float value) {
        if (10 == type){
            beautyController.setBeautyLevel(value);
        }
        else if (11 == type){
            beautyController.setLipsLevel(value);
        }
        else if (1 == type){
            MTRtEffectRender.RtEffectConfig config = new MTRtEffectRender.RtEffectConfig();
            config.frameType = MTRtEffectRender.MLabRtEffectFrameType.MLabRtEffectFrameType_IsolateFrame;
            config.selfieModel = MTRtEffectRender.SelfieModel.SelfieModel_Beautify;
            // The 0–1 value is turned into an int percentage by truncation. For example, 0.456 ×
            // 100 = 45.6 becomes 45.
            beautyController.applyBeautyType((int)(value*100), MTFilterControl.BeautyTypeEnum.BEAUTY_MEIYAN_ANATTA_ALBUM, config);
        }
        else if (13 == type){
            beautyController.setWhitenLevel(value);
        }
        else if (16 == type){
            beautyController.setBlushLevel(value);
        }
        else if (19 == type){
            beautyController.setFaceLift(value);
        }
        else{
            // When beautyParams does not exist yet, setFaceLift finds no renderer and this call
            // has no effect.
            setFaceLift(MakeupTypeHolder.FaceLiftEffects.toFaceLiftType(type), value);
        }
    }

    /**
     * Sends a single face-lift parameter straight to the renderer. It returns silently before
     * initProcessor has created beautyParams.
     */
    private void setFaceLift(MakeupRealTimeRenderer.FaceLiftType type, float progress) {
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null){
            return;
        }
        renderer.setFaceLiftParam(type, progress);
    }

    /**
     * 添加/移除 特效<br>
     * make/remove superposition effect
     */
    private void applyAtmosphere(MakeupRealTimeRenderer renderer) {
        if (renderer == null) {
            return;
        }

        //背景的虚化效果单独处理
        String defocusId = this.defocusId;
        int defocusAlpha = this.defocusAlpha;
        // Loading a null list into the defocus slot clears any defocus effect left over from an
        // earlier suit.
        if ("0".equals(defocusId) || defocusAlpha == 0) {
            renderer.loadMakeupEffect_O2Cam(null, O2CamEffectType.O2CamEffectType_Defocus);
        } else {
            // The config path is built from the defocus id. The alpha below is only divided by 100
            // and is not multiplied by the suit alpha, so 60 becomes 0.6.
            com.renvozo.library.camera.component.ar.FileMakeupConfig fileMakeupConfig = com.renvozo.library.camera.component.ar.FileMakeupConfig.parseConfig(String.format("selfie/atmosphere/Defocus/%s/configuration.plist", defocusId), null, null);
            List<MakeupData> list = new ArrayList<>();
            list.add(fileMakeupConfig.getMakeupData());
            renderer.loadMakeupEffect_O2Cam(list, O2CamEffectType.O2CamEffectType_Defocus);
            renderer.setEffectAlpha_O2Cam(O2CamEffectType.O2CamEffectType_Defocus, (float) defocusAlpha / 100F);
        }

        // Defocus is handled above even when no atmosphere map exists yet. Only the category loop
        // is skipped.
        if (null == atmosphereItems) {
            return;
        }
        // The loop walks the fixed category list rather than the map, so a category missing from
        // the map has its renderer slot cleared.
        for (String category : MakeupTypeHolder.AtmosphereCategory.CATEGORIES) {
            OxygenSuitItemBean atmosphereItem = atmosphereItems.get(category);
            O2CamEffectType o2CamEffectType = MakeupTypeHolder.AtmosphereCategory.toEffectType(category);
            // Categories with no effect type are skipped entirely, and their slot is never
            // touched.
            if (o2CamEffectType == null) {
                continue;
            }
            //已被删除
            if (atmosphereItem == null) {
                renderer.loadMakeupEffect_O2Cam(null, o2CamEffectType);
                continue;
            }
            com.renvozo.library.camera.component.ar.FileMakeupConfig fileMakeupConfig = com.renvozo.library.camera.component.ar.FileMakeupConfig.parseConfig(String.format("selfie/atmosphere/%s/%s/configuration.plist", atmosphereItem.getType(), atmosphereItem.getId()), null, null);
            List<MakeupData> list = new ArrayList<>();
            list.add(fileMakeupConfig.getMakeupData());
            renderer.loadMakeupEffect_O2Cam(list, o2CamEffectType);
            // Unlike defocus, each atmosphere alpha goes through computeAlpha, so the suit alpha
            // scales it.
            renderer.setEffectAlpha_O2Cam(o2CamEffectType, computeAlpha(atmosphereItem.getAlpha()));
        }

    }

    /**
     * The Handler on the main looper is created on first use. Every callback posted through here
     * runs on the main thread, whichever thread calls this.
     */
    private void postToMain(Runnable runnable) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(runnable);
    }

    /**
     * Runs readyCallback once any body mask that defocus needs has finished. When
     * shouldWaitForMask is false, the callback runs at once on the calling thread. On the main
     * thread the wait moves to a SyncTask so the UI thread never blocks, and the callback runs
     * from onSuccess. On any other thread the wait blocks in place.
     */
    private void runAfterMaskReady(String defocusId, int defocusAlpha, final TaskCallback readyCallback) {
        if (shouldWaitForMask(defocusId, defocusAlpha)) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                TaskDispatcher.getInstance().submit(new SyncTask("Body_Mask_Join") {
                    @Override
                    public Object doInBackground() {
                        synchronized (bodyMaskProcessor) {
                            // The loop rechecks isMaskComputing after every wake-up, so a wake-up
                            // while the mask is still computing simply waits again.
                            while (bodyMaskProcessor.isMaskComputing()) {
                                try {
                                    bodyMaskProcessor.wait();
                                } catch (InterruptedException e) {
                                    // An interrupt is only printed, and the loop keeps waiting.
                                    e.printStackTrace();
                                }
                            }
                        }
                        return null;
                    }
                }, new com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        if (readyCallback != null) {
                            readyCallback.onReady();
                        }
                    }

                    // If the join task reports an error, readyCallback is not run.
                    @Override
                    public void onError() {
                    }
                });
            } else {
                // This is the same wait as above, done directly on a non-main thread such as the
                // processor's event queue when processBitmap calls in.
                synchronized (bodyMaskProcessor) {
                    while (bodyMaskProcessor.isMaskComputing()) {
                        try {
                            bodyMaskProcessor.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

                if (readyCallback != null) {
                    readyCallback.onReady();
                }
            }
        } else {
            if (readyCallback != null) {
                readyCallback.onReady();
            }
        }
    }

    /**
     * Stores the bitmap as the blur result for cacheKey. The BlurCache decides the file path, the
     * directories are made and deleteDir is called on the path's parent folder, and then the file
     * is saved asynchronously. The entry goes into the LRU cache straight away, before the save
     * finishes, and hasCachedBitmap checks that state.
     */
    private void cacheBitmap(String defocusId, String cacheKey, NativeBitmap bitmap) {
        //缓存下本次的模糊结果
        final BlurCache bc = new BlurCache(defocusId, cacheKey);
        String path = bc.getCacheFilePath();
        com.renvozo.library.util.d.FileUtils.mkdirs(path);
        com.renvozo.library.util.d.FileUtils.deleteDir(new File(path).getParentFile(), false);
        bc.saveBitmapAsync(bitmap);
        getBitmapCache().put(cacheKey, bc);
    }

    /**
     * Queues a reapplication of every face-part package. Type 2 packages choose a slim-face list
     * from the selected sub item's type (101, 102 or 103), and every other package applies each of
     * its sub items. Disabled packages get each item's none-effect progress instead of its level.
     */
    private void applyFaceParts(final ArrayList<FacePartPackageBean> dataSource) {
        if (beautyController == null) {
            return;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                for (FacePartPackageBean bean : dataSource) {
                    if (bean.subNodes == null) {
                        continue;
                    }
                    // enable is worked out once per package and used for all of its items.
                    boolean enable = FacePartModelProxy.getInstance().isBeanEnable(bean, getPartType());
                    if (bean.getType() == 2) {
                        List<FacePartSubItemBean> arSlimFaceBeanList = null;
                        FacePartSubItemBean bean1 = bean.getSelectSubItemBean();
                        // Only types 101, 102 and 103 choose a list. Any other selected type
                        // leaves the list null, and nothing in the package is applied.
                        if (bean1.getIntType() == 101) {
                            arSlimFaceBeanList = FacePartModelProxy.getInstance().getARSlimFace(getPartType());
                        } else if (bean1.getIntType() == 102) {
                            arSlimFaceBeanList = FacePartModelProxy.getInstance().getAleiSlimFace(getPartType());
                        } else if (bean1.getIntType() == 103) {
                            arSlimFaceBeanList = FacePartModelProxy.getInstance().getNewSlimFace(getPartType());
                        }
                        if (arSlimFaceBeanList != null && arSlimFaceBeanList.size() > 0) {
                            for (FacePartSubItemBean bean2 : arSlimFaceBeanList) {
                                // Level = max(defValue, 0) × 2 × (alpha / 100) / 100, capped at 1.
                                // For example, defValue 30 with alpha 80 gives 60 × 0.8 / 100 =
                                // 0.48, and defValue 70 with alpha 100 gives 1.4, which is capped
                                // to 1.0.
                                int percentage = bean2.getDefValue() > 0 ? bean2.getDefValue() : 0;
                                int defualtIntLevel = percentage * 2;
                                float Percentage = bean1.getAlpha() / 100f;
                                float intLevel = Percentage * defualtIntLevel / 100;
                                if (intLevel > 1.0f) {
                                    intLevel = 1.0f;
                                }
                                applyEffectValue(bean2.getIntType(), enable ? intLevel : bean2.getNoneEffectNativeProgress());
                            }
                        }
                    } else {
                        for (FoldListView.SubNode subNode : bean.subNodes) {
                            FacePartSubItemBean subItemBean = (FacePartSubItemBean) subNode;
                            if (subItemBean.isFolderSeparator()) {
                                continue;
                            }
                            applyEffectValue(subItemBean.getIntType(), enable ? subItemBean.getNativeProgress() : subItemBean.getNoneEffectNativeProgress());
                        }
                    }
                }
            }
        });
        // The render is requested after the runnable is queued, so the frame it produces includes
        // the new values.
        requestRender(true);
    }

    /**
     * delay is passed straight to glSelfieProcessor. Calls are dropped after release and before
     * initProcessor.
     */
    private void requestRender(final boolean delay) {
        if (state == ProcessorStateEnum.DESTROYED) {
            return;
        }
        if (glSelfieProcessor == null) {
            return;
        }
        glSelfieProcessor.requestRender(delay);
    }

    /**
     * Merges items into makeupItems by type. A null or empty items list always clears the whole
     * map, whatever isReset says. isReset clears the map before the merge, and an original item
     * deletes its type instead of being stored.
     */
    private void setMakeupItems(boolean isReset, OxygenSuitItemBean... items) {
        if (makeupItems == null) {
            makeupItems = new HashMap<>(11);
        }

        if (items == null || items.length == 0) {
            makeupItems.clear();
            return;
        }
        if (isReset) {
            makeupItems.clear();
        }
        for (OxygenSuitItemBean item : items) {
            if (item.isOriginal()) {
                makeupItems.remove(item.getType());
            } else {
                makeupItems.put(item.getType(), item);
            }
        }
    }

    /**
     * True only when defocus is active, the mask is not ready and the mask is still computing. A
     * mask that is neither ready nor computing is not waited for.
     */
    private boolean shouldWaitForMask(String defocusId, int defocusAlpha) {
        return !"0".equals(defocusId)
                && defocusAlpha != 0
                && !bodyMaskProcessor.isMaskReady()
                && bodyMaskProcessor.isMaskComputing();
    }

    /**
     * Builds the makeup list in the fixed key order, parsing one config per stored item and
     * skipping configs that give no data. For each stored item, the face-lift parameter for its
     * type is set to computeAlpha of its alpha.
     */
    private void applyMakeup(MakeupRealTimeRenderer renderer) {
        if (renderer == null) {
            return;
        }
        if (makeupItems == null) {
            return;
        }
        List<MakeupData> makeupDataList = null;
        for (String key : MakeupTypeHolder.MakeUpKeys.KEYS) {
            OxygenSuitItemBean oxygenSuitItemBean = makeupItems.get(key);
            if (oxygenSuitItemBean == null) {
                continue;
            }
            MakeupData data = com.renvozo.library.camera.component.ar.FileMakeupConfig.parseConfig(String.format("selfie/makeup/suitItem/%s/%s/configuration.plist", oxygenSuitItemBean.getType(), oxygenSuitItemBean.getId()), null, null).getMakeupData();
            if (data == null) {
                continue;
            }
            if (makeupDataList == null) {
                makeupDataList = new ArrayList<>();
            }
            makeupDataList.add(data);
            // This runs only for items whose config parsed, so an item without data also gets no
            // face-lift strength.
            renderer.setFaceLiftParam(MakeupTypeHolder.MakeUpKeys.toFaceLiftType(oxygenSuitItemBean.getType()), computeAlpha(oxygenSuitItemBean.getAlpha()));
        }
        // If nothing was added, the list stays null and the makeup slot is cleared.
        renderer.loadMakeupEffect_O2Cam(makeupDataList, O2CamEffectType.O2CamEffectType_Makeup);
    }

    /**
     * Runnables are silently dropped when the processor is destroyed or not yet built, so nothing
     * queued after release runs.
     */
    private void queueEvent(Runnable runnable) {
        if (state == ProcessorStateEnum.DESTROYED) {
            return;
        }
        if (glSelfieProcessor != null) {
            glSelfieProcessor.queueEvent(runnable);
        }
    }

    /**
     * Same merge rules as setMakeupItems, applied to the atmosphere map keyed by category.
     */
    private void setAtmosphereItems(boolean isReset, OxygenSuitItemBean... items) {
        if (atmosphereItems == null) {
            atmosphereItems = new HashMap<>(9);
        }

        if (items == null || items.length == 0) {
            atmosphereItems.clear();
            return;
        }
        if (isReset) {
            atmosphereItems.clear();
        }
        for (OxygenSuitItemBean oxygenSuitItemBean : items) {
            if (oxygenSuitItemBean.isOriginal()) {
                atmosphereItems.remove(oxygenSuitItemBean.getType());
            } else {
                atmosphereItems.put(oxygenSuitItemBean.getType(), oxygenSuitItemBean);
            }
        }
    }

    /**
     * Full first-time pipeline, run from the queued runnable in process(). Face data must exist
     * before detectAndRender loads the bitmap with it, and the skin mask texture is set before
     * that load. Initial beauty levels follow the load. Suit effects wait for the body mask, which
     * detectAndRender starts, whenever defocus is active.
     */
    private void processBitmap(NativeBitmap originalNativeBitmap) {
        ensureFaceData(originalNativeBitmap);
        applySkinMask(originalNativeBitmap);
        detectAndRender(originalNativeBitmap);
        applyInitialBeauty();
        runAfterMaskReady(defocusId, defocusAlpha, new TaskCallback() {
            @Override
            public void onReady() {
                applyAllEffects();
            }
        });
    }

    /**
     * A null filterItem clears the filter slot. Otherwise the filter config is loaded and its
     * alpha is scaled by the suit alpha through computeAlpha.
     */
    private void applyFilter(MakeupRealTimeRenderer renderer) {
        if (renderer == null) {
            return;
        }
        if (filterItem == null) {
            renderer.loadMakeupEffect_O2Cam(null, O2CamEffectType.O2CamEffectType_Filter);
            return;
        }

        // The path uses only the filter id, with no type folder, unlike the makeup and atmosphere
        // paths.
        String filterPath = String.format("selfie/filter/%s/configuration.plist", filterItem.getId());

        List<MakeupData> makeupDataList = new ArrayList<>();
        makeupDataList.add(com.renvozo.library.camera.component.ar.FileMakeupConfig.parseConfig(filterPath, null, null).getMakeupData());
        // Here the alpha is set before the config is loaded, which is the reverse of the order
        // used for atmosphere and defocus.
        renderer.setEffectAlpha_O2Cam(O2CamEffectType.O2CamEffectType_Filter, computeAlpha(filterItem.getAlpha()));
        renderer.loadMakeupEffect_O2Cam(makeupDataList, O2CamEffectType.O2CamEffectType_Filter);
    }

    /**
     * Segments the bitmap into a skin mask and hands it to glSelfieProcessor as the skin mask
     * texture with the flag true. An invalid bitmap is skipped without any callback.
     */
    private void applySkinMask(NativeBitmap originalNativeBitmap) {
        if (!BitmapUtil.isValid(originalNativeBitmap)) {
            return;
        }
        NativeBitmap skinMaskBitmap = PhotoSegmenter.segmentNativeBitmap(originalNativeBitmap);
        if (glSelfieProcessor != null) {
            glSelfieProcessor.setSkinMaskTexture(skinMaskBitmap, true);
        }
    }

    private void ensureFaceData(NativeBitmap originalNativeBitmap) {
        // A cached detection is reused unless it is missing or found zero faces, in which case
        // faces are detected again.
        if (faceData == null || faceData.getFaceCount() == 0) {
            faceData = FaceDetectorManager.getInstance().detectFaces(originalNativeBitmap, true);
        }
    }

    /**
     * Light path used on its own when state is INIT_READY: it refreshes the scale type, loads the
     * bitmap with the current face data and restarts body-mask computation. It does not reapply
     * beauty or suit effects.
     */
    private void detectAndRender(NativeBitmap originalNativeBitmap) {
        updateScaleType(originalNativeBitmap);
        if (faceData == null) {
            faceData = FaceDetectorManager.getInstance().detectFaces(originalNativeBitmap, true);
        }
        if (glSelfieProcessor != null) {
            glSelfieProcessor.loadBitmap(originalNativeBitmap, faceData, false, true);
        }

        computeBodyMask(originalNativeBitmap);
    }

    /**
     * Compares the bitmap's long side over short side with the screen's height over width. Within
     * 0.1 of each other it picks 16:9, above 1.2222 it picks 4:3, and otherwise 1:1. For example,
     * a 4000×3000 photo gives 1.333, and on a 1080×2340 screen (2.167) that picks 4:3. A 3000×3000
     * photo gives 1.0 and picks 1:1.
     */
    private void updateScaleType(NativeBitmap originalBitmap) {
        if (!BitmapUtil.isValid(originalBitmap)) {
            return;
        }
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        float bitmapRatio;
        if (width > height) {
            bitmapRatio = 1.0f * width / height;
        } else {
            bitmapRatio = 1.0f * height / width;
        }
        int screenWidth = com.renvozo.library.util.c.DeviceHelper.getScreenWidth();
        int screenHeight = ScreenUtil.getScreenHeight();
        float screenRatio = 1.0f * screenHeight / screenWidth;
        if (Math.abs(bitmapRatio - screenRatio) <= 0.1f) {
            scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_16_9;
        } else if (bitmapRatio > 1.22222222f) {
            scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_4_3;
        } else {
            scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_1_1;
        }

        // The new scale type reaches beautyController only once initProcessor has built it.
        if (beautyController != null) {
            beautyController.setScaleType(scaleType);
        }
    }

    /**
     * 生成BodyMask
     */
    private void computeBodyMask(NativeBitmap originalNativeBitmap) {
        // The renderer may be null here, before beautyParams exists.
        bodyMaskProcessor.computeBodyMask(originalNativeBitmap, getRenderer());
    }

    /**
     * Shares the lock on this with recyclePendingBitmaps, so adding and recycling never run at the
     * same time.
     */
    private void addPendingBitmap(NativeBitmap nativeBitmap) {
        synchronized (this) {
            if (pendingBitmaps == null) {
                pendingBitmaps = new ArrayList<>();
            }
            pendingBitmaps.add(nativeBitmap);
        }
    }

    /**
     * Applies the stored face-part levels through beautyController when a bitmap is first
     * processed, after setting smooth level 0.7. Only types 1, 10, 11, 13, 16 and 19 are handled
     * here, and the remaining types are set in applyAllEffects. An empty data source returns
     * before the smooth level is set.
     */
    private void applyInitialBeauty() {
        if (beautyController == null) {
            return;
        }
        ArrayList<FacePartPackageBean> dataSource = FacePartModelProxy.getInstance().getDataSource(getPartType());
        if (dataSource == null || dataSource.isEmpty()) {
            return;
        }

        beautyController.setSmoothLevel(0.7f);
        for (FacePartPackageBean bean : dataSource) {
            if (bean.subNodes == null) {
                continue;
            }
            boolean enable = FacePartModelProxy.getInstance().isBeanEnable(bean, getPartType());
            for (FoldListView.SubNode subNode : bean.subNodes) {
                FacePartSubItemBean subItemBean = (FacePartSubItemBean) subNode;
                if (subItemBean.isFolderSeparator()) {
                    continue;
                }
                if (subItemBean.getIntType() == 1) {
                    MTRtEffectRender.RtEffectConfig config = new MTRtEffectRender.RtEffectConfig();
                    config.frameType = MTRtEffectRender.MLabRtEffectFrameType.MLabRtEffectFrameType_IsolateFrame;
                    config.selfieModel = MTRtEffectRender.SelfieModel.SelfieModel_Beautify;
                    // Type 1 takes the item's raw alpha as an int, not its native progress, and
                    // takes 0 when the package is disabled.
                    beautyController.applyBeautyType(enable ? subItemBean.getAlpha() : 0, MTFilterControl.BeautyTypeEnum.BEAUTY_MEIYAN_ANATTA_ALBUM, config);
                } else if (11 == subItemBean.getIntType()) {
                    beautyController.setLipsLevel(enable ? subItemBean.getNativeProgress() : subItemBean.getNoneEffectNativeProgress());
                } else if (10 == subItemBean.getIntType()) {
                    beautyController.setBeautyLevel(enable ? subItemBean.getNativeProgress() : subItemBean.getNoneEffectNativeProgress());
                } else if (19 == subItemBean.getIntType()) {
                    beautyController.setFaceLift(enable ? subItemBean.getNativeProgress() : subItemBean.getNoneEffectNativeProgress());
                } else if (13 == subItemBean.getIntType()) {
                    beautyController.setWhitenLevel(enable ? subItemBean.getNativeProgress() : subItemBean.getNoneEffectNativeProgress());
                } else if (16 == subItemBean.getIntType()) {
                    beautyController.setBlushLevel(enable ? subItemBean.getNativeProgress() : subItemBean.getNoneEffectNativeProgress());
                }
            }
        }
    }

    /**
     * Commits every effect for a newly processed bitmap. It loads the default face-shape config
     * into the face-lift slot and zeroes bronzers, with an extra parameter reset on one device
     * manufacturer. It then sets the slim-face and face-lift levels, applies atmosphere, makeup
     * and filter, and finally calls applyEffect_O2Cam.
     */
    private void applyAllEffects() {
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null){
            return;
        }

        //SDK优化中加入大眼瘦脸默认参数
        List<MakeupData> makeupDataList = new ArrayList<>();
        makeupDataList.add(com.renvozo.library.camera.component.ar.FileMakeupConfig.parseConfig("selfie/face_shape/configuration.plist", null, null).getMakeupData());
        renderer.loadMakeupEffect_O2Cam(makeupDataList, O2CamEffectType.O2CamEffectType_FaceLift);

        // On devices whose manufacturer string matches, face beauty parameter 1 is set to 0.
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            beautyParams.setFaceBeautyParam(1, 0f);
        }
        beautyParams.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_BRONZERS, 0f);
        ArrayList<FacePartPackageBean> faceParts = FacePartModelProxy.getInstance().getDataSource(getPartType());

        if (faceParts != null) {
            for (FacePartPackageBean bean : faceParts) {

                if (bean.subNodes == null) {
                    continue;
                }
                boolean enable = FacePartModelProxy.getInstance().isBeanEnable(bean, getPartType());
                // Type 2 packages get their slim-face levels here and still go through the
                // sub-node loop below, because there is no else branch.
                if (bean.getType() == 2) {

                    List<FacePartSubItemBean> arSlimFaceBeanList = null;
                    FacePartSubItemBean bean1 = bean.getSelectSubItemBean();
                    if (bean1.getIntType() == 101) {
                        arSlimFaceBeanList = FacePartModelProxy.getInstance().getARSlimFace(getPartType());
                    } else if (bean1.getIntType() == 102) {
                        arSlimFaceBeanList = FacePartModelProxy.getInstance().getAleiSlimFace(getPartType());
                    } else if (bean1.getIntType() == 103) {
                        arSlimFaceBeanList = FacePartModelProxy.getInstance().getNewSlimFace(getPartType());
                    }

                    // An empty list needs no size check, since the loop simply runs zero times.
                    if (arSlimFaceBeanList != null) {
                        for (FacePartSubItemBean bean2 : arSlimFaceBeanList) {
                            int percentage = bean2.getDefValue() > 0 ? bean2.getDefValue() : 0;
                            int defualtIntLevel = percentage * 2;
                            float Percentage = bean1.getAlpha() / 100f;
                            // Same formula as in applyFaceParts. For example, defValue 50 with
                            // alpha 60 gives 100 × 0.6 / 100 = 0.6.
                            float intLevel = Percentage * defualtIntLevel / 100;
                            if (intLevel > 1.0f) {
                                intLevel = 1.0f;
                            }
                            beautyParams.setFaceLiftParam(MakeupTypeHolder.FaceLiftEffects.toFaceLiftType(bean2.getIntType()), enable ? intLevel : bean2.getNoneEffectNativeProgress());
                        }
                    }
                }

                for (FoldListView.SubNode subNode : bean.subNodes) {
                    FacePartSubItemBean subItemBean = (FacePartSubItemBean) subNode;
                    // Types handled through beautyController in applyInitialBeauty are skipped, so
                    // each type is set in only one place.
                    if (subItemBean.isFolderSeparator()
                            || subItemBean.getIntType() == 1
                            || subItemBean.getIntType() == 10
                            || subItemBean.getIntType() == 19
                            || subItemBean.getIntType() == 11
                            || subItemBean.getIntType() == 13
                            || subItemBean.getIntType() == 16) {
                        continue;
                    }
                    beautyParams.setFaceLiftParam(MakeupTypeHolder.FaceLiftEffects.toFaceLiftType(subItemBean.getIntType()), enable ? subItemBean.getNativeProgress() : subItemBean.getNoneEffectNativeProgress());
                }
            }
        }

        // Atmosphere, makeup and filter are loaded first, and applyEffect_O2Cam commits them all
        // together.
        applyAtmosphere(renderer);
        applyMakeup(renderer);
        applyFilter(renderer);

        renderer.applyEffect_O2Cam();
    }

    @Nullable
    private MakeupRealTimeRenderer getRenderer() {
        if (beautyParams == null) {
            return null;
        }
        return beautyParams.getRenderer();
    }

    /**
     * Commits the loaded effects, then resets the renderer callback tag with null and false.
     */
    private void refreshRenderer() {
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer != null) {
            renderer.applyEffect_O2Cam();
            renderer.setRendererCallBackTag(null, false);
        }
    }

    /**
     * 主动释放pendingBitmaps里面缓存的位图
     */
    private void recyclePendingBitmaps() {
        // Walks backwards so that remove(i) never shifts an entry that has not been visited yet.
        synchronized (this) {
            if (pendingBitmaps == null) {
                return;
            }
            for (int i = pendingBitmaps.size() - 1; i >= 0; i--) {
                BitmapUtil.recycleBitmap(pendingBitmaps.get(i));
                pendingBitmaps.remove(i);
            }
        }
    }

    /**
     * Created once, with a double check under a class-level lock. The LRU limit is 10 entries if
     * FileUtil.hasEnoughSpace passes for external storage, and 5 otherwise.
     */
    private LruBitmapCache<String, BlurCache> getBitmapCache() {
        if (bitmapCache == null) {
            synchronized (AlbumConfirmProcessor.class) {
                if (bitmapCache == null) {
                    final boolean enoughSpace = FileUtil.hasEnoughSpace(Environment.getExternalStorageDirectory().getAbsolutePath(), 100);
                    final int sizeLimit = enoughSpace ? 10 : 5;
                    bitmapCache = new LruBitmapCache<>(sizeLimit);
                }
            }
        }
        return bitmapCache;
    }

    /**
     * True when any cache entry is still saving. Callers then park the old original in
     * pendingBitmaps instead of recycling it. Any exception is logged and counts as false.
     */
    private boolean hasCachedBitmap() {
        boolean hasTemp = false;
        try {
            Map<String, BlurCache> bitmaps = getBitmapCache().snapshot();
            for (Map.Entry<String, BlurCache> entry : bitmaps.entrySet()) {
                Object b = entry.getValue();
                // The instanceof check also filters out null values from the snapshot.
                if (b instanceof BlurCache && ((BlurCache) b).isSaving()) {
                    hasTemp = true;
                    break;
                }
            }
        } catch (Exception e) {
            Debug.c(e);
        }
        return hasTemp;
    }

    private FacePartModelProxy.TypeEnum getPartType(){
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public void onReady() {
        state = ProcessorStateEnum.CREATED;
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onStart();
                }
            }
        });
    }

    /**
     * 修改套装总透明度
     */
    public void setOxygenSuitAlpha(final int alpha, boolean isInterpolation) {
        if (suitBean == null) {
            return;
        }
        suitBean.setAlpha(alpha);
        if (isInterpolation) {
            return;
        }

        ExecutorManager.getBestPool().getDefaultExecutor().execute(new NamedRunnable("Album-changeOxygenSuitAlpha") {
            @Override
            public void doWork() {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        MakeupRealTimeRenderer renderer = getRenderer();
                        if (renderer == null) {
                            return;
                        }
                        if (atmosphereItems != null && !atmosphereItems.isEmpty()) {
                            for (String category : MakeupTypeHolder.AtmosphereCategory.CATEGORIES) {
                                OxygenSuitItemBean atmosphereItem = atmosphereItems.get(category);
                                if (null == atmosphereItem) {
                                    continue;
                                }
                                renderer.setEffectAlpha_O2Cam(MakeupTypeHolder.AtmosphereCategory.toEffectType(category), computeAlpha(atmosphereItem.getAlpha()));
                            }
                        }

                        if (makeupItems != null && !makeupItems.isEmpty()) {
                            for (String key : MakeupTypeHolder.MakeUpKeys.KEYS) {
                                OxygenSuitItemBean oxygenSuitItemBean = makeupItems.get(key);
                                if (oxygenSuitItemBean == null) {
                                    continue;
                                }
                                // The face-lift type here comes from the map key, while
                                // applyMakeup uses the item's type.
                                renderer.setFaceLiftParam(MakeupTypeHolder.MakeUpKeys.toFaceLiftType(key), computeAlpha(oxygenSuitItemBean.getAlpha()));
                            }
                        }

                        if (filterItem != null) {
                            renderer.setEffectAlpha_O2Cam(O2CamEffectType.O2CamEffectType_Filter, computeAlpha(filterItem.getAlpha()));
                        }
                        // refreshRenderer commits the new alphas before the render request below.
                        refreshRenderer();
                    }
                });
                requestRender(true);

            }
        });
    }

    @Override
    public void onResult(final NativeBitmap data) {
        if (!BitmapUtil.isValid(data)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBitmapFailed();
                    }
                }
            });
            return;
        }

        state = ProcessorStateEnum.INIT_READY;
        if (imageSession != null) {
            // The old original is recycled only when no cache save is pending and it is not also
            // the session's native bitmap. Otherwise it is parked for recyclePendingBitmaps.
            if (hasCachedBitmap()) {
                addPendingBitmap(imageSession.getOriginalNativeBitmap());
            } else {
                recyclePendingBitmaps();
                NativeBitmap old = imageSession.getOriginalNativeBitmap();
                if (old != imageSession.getNativeBitmap()) {
                    BitmapUtil.recycleBitmap(old);
                }
            }
            imageSession.setDisplayBitmap(data);
        }

        // Without a suit, the id "pure" keys the cache, matching the key applyBlur looks up.
        String suitId = suitBean != null ? suitBean.getId() : "pure";
        // The cache is given data.copy() while data itself goes to the display and the callback.
        cacheBitmap(defocusId, makeCacheKey(suitId, defocusId, defocusAlpha), data.copy());

        postToMain(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onBitmapReady(data.getImage());
                }
            }
        });
    }

    /**
     * 切换环境贴纸
     */
    public void setAtmosphere(AtmosphereSuitItemBean atmosphereItemBean, boolean isInterpolation) {
        if (atmosphereItemBean == null) {
            return;
        }
        setAtmosphereItems(false, atmosphereItemBean.toOxygenSuitItemBean());
        if (isInterpolation) {
            return;
        }
        ExecutorManager.getBestPool().getDefaultExecutor().execute(new NamedRunnable("Album-changeAtmosphereItem") {
            @Override
            public void doWork() {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        applyAtmosphere(getRenderer());
                        refreshRenderer();
                    }
                });
                requestRender(true);
            }
        });
    }

    /**
     * 设置美妆效果
     *
     * @param bean 美妆种类及进度
     */
    public void setFacePart(final FacePartSubItemBean bean) {
        if (beautyController == null) {
            return;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                applyEffectValue(bean.getIntType(), bean.getNativeProgress());
            }
        });
        requestRender(true);
    }

    /**
     * 应用氧气服
     *
     * @param isInterpolation 是否在插补中，处于插补则不把绘制任务设置给GLThread
     */
    public void setOxygenSuit(final OxygenSuitBean suitItemBean, boolean isInterpolation) {
        if (suitItemBean == null) {
            return;
        }
        if (suitItemBean.getNativeOxygenSuitBean() == null) {
            return;
        }
        final boolean isReset = suitItemBean.isRealOriginal();
        this.suitBean = suitItemBean;
        List<OxygenSuitItemBean> makeupList = this.suitBean.getNativeOxygenSuitBean().getMakeup();
        // An empty list is passed as null so that setMakeupItems clears the map.
        setMakeupItems(true, (makeupList == null || makeupList.isEmpty() ? null : makeupList.toArray(new OxygenSuitItemBean[0])));
        List<OxygenSuitItemBean> atmospheres = this.suitBean.getNativeOxygenSuitBean().getAtmosphere();
        setAtmosphereItems(true, (atmospheres == null || atmospheres.isEmpty() ? null : atmospheres.toArray(new OxygenSuitItemBean[0])));
        OxygenSuitItemBean oxygenSuitItemBean = this.suitBean.getAlbumDefocusBean();
        if (oxygenSuitItemBean == null) {
            defocusId = "0";
            defocusAlpha = 0;
        } else {
            defocusId = oxygenSuitItemBean.getId();
            defocusAlpha = oxygenSuitItemBean.getAlpha();
        }
        this.filterItem = this.suitBean.getNativeOxygenSuitBean().getFilter();
        if (isInterpolation) {
            return;
        }
        // The wait checks the new defocus values just assigned above.
        runAfterMaskReady(defocusId, defocusAlpha, new TaskCallback() {
            @Override
            public void onReady() {
                ExecutorManager.getBestPool().getDefaultExecutor().execute(new NamedRunnable("Album-changeOxygenSuit") {
                    @Override
                    public void doWork() {
                        queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                applyMakeup(getRenderer());
                                applyAtmosphere(getRenderer());
                                applyFilter(getRenderer());
                                refreshRenderer();
                            }
                        });
                        requestRender(true);
                    }
                });
            }
        });
    }

    public void setCallback(ProcessorCallback callback) {
        this.callback = callback;
    }

    /**
     * 设置此Processor关联的ImageSession
     *
     * @param iSession session
     */
    public void setImageSession(ImageSession iSession) {
        this.imageSession = iSession;
    }

    /**
     * 设置环境环境
     *
     * @param id        环境ID
     * @param alpha     环境alpha
     * @param isSetting 是否在调节过程中
     */
    public void setAtmosphereItemAlpha(final String id, final int alpha, boolean isSetting) {
        if (atmosphereItems == null) {
            return;
        }
        final OxygenSuitItemBean item = atmosphereItems.get(id);
        if (item == null) {
            return;
        }
        item.setAlpha(alpha);
        if (isSetting) {
            return;
        }

        ExecutorManager.getBestPool().getDefaultExecutor().execute(new NamedRunnable("Album-changeAtmosphereItemAlpha") {
            @Override
            public void doWork() {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        MakeupRealTimeRenderer renderer = getRenderer();
                        if (renderer == null) {
                            return;
                        }
                        renderer.setEffectAlpha_O2Cam(MakeupTypeHolder.AtmosphereCategory.toEffectType(id), computeAlpha(item.getAlpha()));
                    }
                });
                requestRender(true);
            }
        });

    }

    /**
     * 设置美妆效果
     *
     * @param items           美妆种类
     * @param advancedBeauSee 强度百分比
     */
    public void setFaceParts(final List<FacePartSubItemBean> items, final float advancedBeauSee) {
        if (beautyController == null) {
            return;
        }
        queueEvent(new Runnable() {
            @Override
            public void run() {
                if (items != null && items.size() > 0) {
                    for (FacePartSubItemBean bean : items) {
                        int percentage = bean.getDefValue() > 0 ? bean.getDefValue() : 0;
                        int defualtIntLevel = percentage * 2;
                        float Percentage = advancedBeauSee / 100f;
                        float intLevel = Percentage * defualtIntLevel / 100;
                        if (intLevel > 1.0f) {
                            intLevel = 1.0f;
                        }
                        applyEffectValue(bean.getIntType(), intLevel);
                    }
                }

            }
        });
        requestRender(true);
    }

    /**
     * 设置环境环境
     *
     * @param atmosphereItems 环境数据
     * @param isReset         是否清空数据
     * @param isInterpolation 是否在调节过程中
     */
    public void updateAtmosphere(boolean isInterpolation, boolean isReset, OxygenSuitItemBean... atmosphereItems) {
        setAtmosphereItems(isReset, atmosphereItems);
        if (isInterpolation) {
            return;
        }
        ExecutorManager.getBestPool().getDefaultExecutor().execute(new NamedRunnable("Album-changeAtmosphereItems") {
            @Override
            public void doWork() {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        applyAtmosphere(getRenderer());
                        refreshRenderer();
                    }
                });
                requestRender(true);
            }
        });


    }

    /**
     * 设置虚化
     *
     * @param isInterpolation 是否在调节过程中
     */
    public boolean applyBlur(final BlurBean bean, boolean isInterpolation) {
        if (state == ProcessorStateEnum.DESTROYED) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBitmapFailed();
                    }
                }
            });
            return false;
        }
        if (bean == null) {
            return false;
        }
        if (TextUtils.isEmpty(bean.getID())) {
            return false;
        }
        // An unchanged id and alpha pair does nothing, which avoids reloading the same defocus.
        if (bean.getID().equals(defocusId) && bean.getAlpha() == defocusAlpha) {
            return false;
        }

        defocusId = bean.getID();
        defocusAlpha = bean.getAlpha();

        String suitId = suitBean != null ? suitBean.getId() : "pure";

        BlurCache bc = getBitmapCache().get(makeCacheKey(suitId, bean.getID(), bean.getAlpha()));

        // On a cache hit the saved bitmap replaces the display at once and the renderer is not
        // touched.
        if (bc != null && bc.exists()) {
            NativeBitmap bitmap = bc.loadBitmap();
            if (BitmapUtil.isValid(bitmap)) {
                if (imageSession != null) {
                    if (hasCachedBitmap()) {
                        addPendingBitmap(imageSession.getOriginalNativeBitmap());
                    } else {
                        recyclePendingBitmaps();
                        // Unlike onResult, this path recycles the original without comparing it to
                        // the session's native bitmap.
                        BitmapUtil.recycleBitmap(imageSession.getOriginalNativeBitmap());
                    }
                    imageSession.setDisplayBitmap(bitmap);
                }
                // On a cache hit the callback runs on the calling thread, not through postToMain.
                if (callback != null) {
                    callback.onBitmapReady(bitmap.getImage());
                }
                return false;
            }
        }

        if (isInterpolation) {
            return false;
        }

        // The wait uses the bean's values, which now also sit in defocusId and defocusAlpha.
        runAfterMaskReady(bean.getID(), bean.getAlpha(), new TaskCallback() {
            @Override
            public void onReady() {
                ExecutorManager.getBestPool().getDefaultExecutor().execute(new NamedRunnable("Album-changeDefocus") {
                    @Override
                    public void doWork() {
                        queueEvent(new Runnable() {
                            @Override
                            public void run() {
                                MakeupRealTimeRenderer renderer = getRenderer();
                                if (renderer == null) {
                                    return;
                                }

                                // An original bean clears the defocus slot. Any other bean loads
                                // its config with alpha / 100, so 40 becomes 0.4.
                                if (bean.isOriginal()) {
                                    renderer.loadMakeupEffect_O2Cam(null, O2CamEffectType.O2CamEffectType_Defocus);
                                } else {
                                    com.renvozo.library.camera.component.ar.FileMakeupConfig fileMakeupConfig = com.renvozo.library.camera.component.ar.FileMakeupConfig.parseConfig(String.format("selfie/atmosphere/Defocus/%s/configuration.plist", bean.getID()), null, null);
                                    List<MakeupData> list = new ArrayList<>();
                                    list.add(fileMakeupConfig.getMakeupData());
                                    renderer.loadMakeupEffect_O2Cam(list, O2CamEffectType.O2CamEffectType_Defocus);
                                    renderer.setEffectAlpha_O2Cam(O2CamEffectType.O2CamEffectType_Defocus, (float) bean.getAlpha() / 100F);
                                }
                                renderer.applyEffect_O2Cam();
                            }
                        });
                        requestRender(true);
                    }
                });
            }
        });

        return true;
    }

    @Override
    public void onRelease() {
        state = ProcessorStateEnum.DESTROYED;
    }

    /**
     * Rejects an invalid bitmap, or a call made while DESTROYED, with onBitmapFailed on the main
     * thread. Otherwise it hands the work to a pool thread, which queues it on glSelfieProcessor
     * and requests a render.
     */
    public void process(final NativeBitmap nativeBitmap) {
        if (!BitmapUtil.isValid(nativeBitmap)) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBitmapFailed();
                    }
                }
            });
            return;
        }
        if (state == ProcessorStateEnum.DESTROYED) {
            postToMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onBitmapFailed();
                    }
                }
            });
            return;
        }

        ExecutorManager.getBestPool().getDefaultExecutor().execute(new NamedRunnable("PictureConfirmProcessor - process") {
            @Override
            public void doWork() {
                queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        // State is read when the runnable runs, not when process was called. After
                        // the first valid result only the light path runs.
                        if (state == ProcessorStateEnum.INIT_READY) {
                            detectAndRender(nativeBitmap);
                        } else {
                            processBitmap(nativeBitmap);
                        }
                    }
                });
                requestRender(true);
            }
        });
    }

    /**
     * Must run before process, because queueEvent, getRenderer and the beauty setters all need the
     * objects built here. orientation and mirrored are read into the config at this point, so
     * setPhoto must come first for its orientation to apply.
     */
    public void initProcessor() {
        GLSelfieProcessor.Config config = new GLSelfieProcessor.Config.ConfigBuilder()
                .withWidth(1080)
                .withHeight(1920)
                .withKeepAspect(true)
                .withEnableFaceDetect(true)
                .withEnableSkin(true)
                .withEnableBeauty(true)
                .withEnableMakeup(true)
                .withOrientation(orientation)
                .withMirrored(mirrored)
                .build();
        glSelfieProcessor = new GLSelfieProcessor(config);
        // 增加AR接口监听
        glSelfieProcessor.setArListener(new com.renvozo.library.camera.component.ar.AugmentedRealityComponent.InputInfoMainListener() {
            @Override
            public void onInputInfo(@Nullable Object result, @Nullable String[] publicMethodMap) {
                MakeupRealTimeRenderer renderer = getRenderer();
                if (renderer == null) {
                    return;
                }
                if (publicMethodMap == null || publicMethodMap.length <= 0) {
                    return;
                }
                if (publicMethodMap.length == 1 && "EMPTY_BASE".equals(publicMethodMap[0])) {
                    return;
                }

                for (String type : publicMethodMap) {
                    if ("EMPTY_BASE".equals(type)) {
                        continue;
                    }
                    String value = DateTextFormatter.formatNow(type);
                    if (!TextUtils.isEmpty(value)) {
                        renderer.setInputInfoWithKey(value, type);
                    }
                }
            }
        });
        glSelfieProcessor.setPipelineOrder(0);
        // Registers this instance as the state listener and result callback, so onReady, onRelease
        // and onResult arrive here.
        glSelfieProcessor.setStateListener(this);
        glSelfieProcessor.setResultCallback(this);
        // The builder receives faceData as it stands now, which may still be null before any
        // bitmap is processed.
        beautyController = new BeautyController.ControllerBuilder()
                .withFilterControl(glSelfieProcessor.getFilterControl())
                .withListener(glSelfieProcessor)
                .withContext(OxygenApplication.getInstance().getApplicationContext())
                .withOrientation(orientation)
                .withFaceData(faceData)
                .withEnabled(true)
                .build();
        beautyParams = new BeautyParams(glSelfieProcessor.getMakeupRenderer(), glSelfieProcessor);

        // Defocus here comes from the native suit's getDefocus, while setOxygenSuit uses
        // getAlbumDefocusBean.
        if (suitBean != null && suitBean.getNativeOxygenSuitBean() != null && suitBean.getNativeOxygenSuitBean().getDefocus()!= null){
            OxygenSuitItemBean itemBean = suitBean.getNativeOxygenSuitBean().getDefocus();
            defocusId = itemBean.getId();
            defocusAlpha = itemBean.getAlpha();
        }
        else{
            defocusId = "0";
            defocusAlpha = 0;
        }
    }


    /**
     * Sets DESTROYED first so that queueEvent and requestRender refuse new work. It then stops
     * rendering and recycles the parked bitmaps and both bitmap fields.
     */
    public void release() {
        state = ProcessorStateEnum.DESTROYED;
        if (glSelfieProcessor != null) {
            glSelfieProcessor.stopRendering();
        }
        recyclePendingBitmaps();
        BitmapUtil.recycleBitmap(originalBitmap);
        BitmapUtil.recycleBitmap(resultBitmap);
    }

    /**
     * 是否存在时钟贴纸
     *
     * @return 是否存在时钟贴纸
     */
    public boolean hasTimeItem() {
        // True when a "Time" category item is stored and is not marked original.
        return atmosphereItems != null
                && atmosphereItems.get("Time") != null
                && !atmosphereItems.get("Time").isOriginal();
    }


    /**
     * Stores the path and orientation. Orientation reaches the GL config only through a later
     * initProcessor call.
     */
    public void setPhoto(String photoPath, int orientation, boolean isInterpolation) {
        this.photoPath = photoPath;
        this.orientation = orientation;
    }

    public void setFaceCount(int faceCount, boolean isInterpolation) {
        this.faceCount = faceCount;
    }

    /**
     * Renders again with the effects already set.
     */
    public void reprocess() {
        // Nothing is requeued, so the render uses whatever the renderer already holds. The call
        // does nothing once destroyed.
        requestRender(true);
    }

    //---------------------------------Properties---------------------------------
    public ProcessorStateEnum getState() {
        // Moves from DESTROYED to CREATED on onReady, to INIT_READY after a valid result, and back
        // to DESTROYED on release.
        return state;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public int getDeviceOrientation() {
        return orientation;
    }

    public boolean isMirrored() {
        return mirrored;
    }

    public Map<String, OxygenSuitItemBean> getMakeupItemMap() {
        return makeupItems;
    }

    public OxygenSuitBean getSuitBean() {
        return suitBean;
    }

    public Map<String, OxygenSuitItemBean> getAtmosphereItems() {
        return atmosphereItems;
    }

    /**
     * Collects the enabled face-part items by int type. A type 2 package contributes its selected
     * sub item. Other packages contribute each non-separator item with a nonzero alpha, and a
     * later item with the same type overwrites an earlier one.
     */
    public Map<Integer, FacePartSubItemBean> getFacePartMap() {
        Map<Integer, FacePartSubItemBean> map = new HashMap<>(32);
        for (FacePartPackageBean bean : FacePartModelProxy.getInstance().getDataSource(getPartType())) {
            if (!FacePartModelProxy.getInstance().isBeanEnable(bean, getPartType())) {
                continue;
            }
            if (bean.subNodes == null) {
                continue;
            }
            if (bean.getType() == 2) {
                map.put(bean.getSelectSubItemBean().getIntType(), bean.getSelectSubItemBean());
            } else {
                for (FoldListView.SubNode node : bean.subNodes) {
                    if (!(node instanceof FacePartSubItemBean)) {
                        continue;
                    }
                    FacePartSubItemBean itemBean = (FacePartSubItemBean) node;
                    if (itemBean.isFolderSeparator()) {
                        continue;
                    }
                    if (itemBean.getAlpha() == 0) {
                        continue;
                    }
                    map.put(itemBean.getIntType(), itemBean);
                }
            }
        }
        return map;
    }

    public String getDefocusId() {
        return defocusId;
    }

    public int getDefocusAlpha() {
        return defocusAlpha;
    }

    /**
     * Zeroes bronzers and the smooth level, then reapplies every package through applyFaceParts,
     * so each item falls back to its level or its none-effect progress. An empty data source
     * returns before anything is reset.
     */
    public void resetFaceParts() {
        final ArrayList<FacePartPackageBean> dataSource = FacePartModelProxy.getInstance().getDataSource(getPartType());
        if (dataSource == null || dataSource.isEmpty()) {
            return;
        }

        setFaceLift(MakeupRealTimeRenderer.FaceLiftType.FL_BRONZERS, 0f);
        if (beautyController != null){
            beautyController.setSmoothLevel(0f);
        }
        applyFaceParts(dataSource);
    }

    /**
     * onStart follows onReady. onBitmapReady and onBitmapFailed report each processing or blur
     * outcome, posted to the main thread except on an applyBlur cache hit.
     */
    public interface ProcessorCallback {
        void onStart();

        void onBitmapReady(Bitmap bitmap);

        void onBitmapFailed();
    }

    /**
     * Continuation that runAfterMaskReady runs once no body-mask computation is blocking defocus.
     */
    public interface TaskCallback {
        void onReady();
    }

    /**
     * DESTROYED is both the starting value and the value after release. queueEvent, requestRender,
     * process and applyBlur all refuse work in that state.
     */
    public enum ProcessorStateEnum {
        CREATED,
        DESTROYED,
        INIT_READY,
    }


}
