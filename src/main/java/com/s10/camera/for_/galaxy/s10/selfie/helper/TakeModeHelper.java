/*
 * Keeps the selfie capture screen's effect state (a filter item, per-type makeup and atmosphere
 * items, an overall suit and a body-slim level) and pushes it into the makeup renderer reached
 * through the capture service. Most changes update the maps or fields first, then queue a task
 * through postTask that reloads the affected renderer slot and calls applyEffects to commit it.
 * Alphas are pushed separately, scaled by the suit's alpha. Body slim can load only after
 * SkeletonModelHelper reports support and hands back a config path. On capture, doProcessWithFace
 * snapshots the current state into a CameraDataImpl for the processor, and doProcess later
 * attaches the processed bitmap and posts a sticky PageResult.
 */
package com.s10.camera.for_.galaxy.s10.selfie.helper;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.component.ar.MakeupConfig;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.uxkit.widget.foldview.FoldListView;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.bean.FilterEntity;
import com.s10.camera.for_.galaxy.s10.bean.MakeupSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.event.PageResult;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.NamedRunnable;
import com.s10.camera.for_.galaxy.s10.framework.selfie.constant.MakeupTypeHolder;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.skeleton.SkeletonModelHelper;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.SkeletonBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.FilterDataManager;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.processor.CameraDataImpl;
import com.s10.camera.for_.galaxy.s10.selfie.processor.CameraProcessor;
import com.s10.camera.for_.galaxy.s10.selfie.processor.PictureConfirmPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorHolder;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;
import com.s10.camera.for_.galaxy.s10.selfie.util.FilterPrefs;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieLog;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieStatsReporter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieUtil;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as the skeleton support and config-path callback and as the launcher callback;
 * onActivityChanged decides whether it is registered with SelfieLauncher.
 */
public class TakeModeHelper
        extends BaseModeHelper
        implements
        SkeletonModelHelper.ConfigPathCallback,
        SkeletonModelHelper.SupportCallback,
        SelfieLauncher.SelfieLaunchCallback {

    /**
     * Face-shape config parsed on first use by getFaceShapeComponent and reused afterwards.
     */
    private MakeupConfig faceShapeComponent;
    /**
     * Body-slim config parsed from the path SkeletonModelHelper supplies; it stays null while no
     * path has arrived or when parsing throws, and then no body-slim effect is loaded.
     */
    private MakeupConfig bodySlimComponent;
    /**
     * Current filter item; its alpha feeds scaleFilterAlpha and it goes into the capture snapshot.
     * applyFilter sets it even when no renderer exists yet.
     */
    private OxygenSuitItemBean filterBean;
    /**
     * Current suit; its alpha scales filter and atmosphere alphas, its makeup alpha scales makeup
     * alphas, and when it is null both scales fall back to 100.
     */
    private OxygenSuitBean oxygenSuitBean;
    /**
     * Makeup items keyed by item type, at most one per type; original items are removed rather
     * than stored.
     */
    private Map<String, OxygenSuitItemBean> makeupItemMap;
    /**
     * Atmosphere items keyed by type under the same rules as the makeup map; the "Time" entry
     * decides whether capture post-processing runs.
     */
    private Map<String, OxygenSuitItemBean> atmosphereItemMap;

    /**
     * Snapshot built by doProcessWithFace and consumed and cleared by the next doProcess.
     */
    private CameraDataImpl cameraData;

    /**
     * Mirrors the resume flag from onActivityChanged; loadBodySlimEffect empties the body-slim
     * slot while it is false.
     */
    private boolean previewStarted;

    /**
     * Body-slim state whose alpha holds the level, where 0 means off; only setBodySlimLevel
     * creates it.
     */
    private SkeletonBean skeletonBean;

    /**
     * Each flag is set when its load method loads at least one item; the matching apply method
     * clears it and re-pushes item alphas once, on the next onWorkerStart.
     */
    private boolean atmosphereChanged;
    private boolean makeupChanged;

    /**
     * Frame with the most faces seen since face data was last enabled; see onFaceData.
     */
    private FaceData faceData;
    private boolean faceDataEnabled;

    public TakeModeHelper(CameraController viewCallback) {
        super(viewCallback);
    }

    /**
     * Re-pushes alphas for effects already loaded. The filter alpha is pushed on every call;
     * makeup and atmosphere alphas are pushed only when a load has set their change flag since the
     * last call.
     */
    @Override
    public void onWorkerStart() {
        applyFilterAlpha();
        applyMakeupAlpha();
        applyAtmosphereAlpha();
    }

    /**
     * Runs the same full load that onActivityChanged runs when SelfieLauncher has already
     * launched.
     */
    @Override
    public void onReady() {
        loadOxygenSuit();
    }

    /**
     * Receives the body-slim config path requested in onSupportResult. Parsing and loading are
     * queued so they run with the other renderer tasks, and applyEffects commits the result.
     */
    @Override
    public void onConfigReady(final String configPath) {
        postTask(new Runnable() {
            @Override
            public void run() {
                loadBodySlim(configPath);
                applyEffects();
            }
        });
    }

    /**
     * Requests the config path only on a positive answer; on false, body slim stays unloaded
     * because bodySlimComponent remains null.
     */
    @Override
    public void onSupportResult(boolean result) {
        if (result) {
            SkeletonModelHelper.getInstance().requestSkeletonConfig(this);
        }
    }

    /**
     * Sets the body-slim level, where 0 turns the effect off and negative values are stored as 0.
     * Going from 0 to a positive level must load the effect into its slot before its params are
     * set, so that path is queued. A change between two non-zero levels only updates params,
     * directly on the caller's thread. Example: alpha 0 then level 40 queues load, params and
     * apply; 40 then 60 just calls applyBodySlimParams.
     */
    public void setBodySlimLevel(final int level) {
        // Off: the clear is queued only when the effect might be loaded, meaning no bean exists
        // yet or its alpha is non-zero, so a repeated 0 queues nothing.
        if (level == 0) {
            if (skeletonBean == null || skeletonBean.getAlpha() != 0) {
                postTask(new Runnable() {
                    @Override
                    public void run() {
                        clearBodySlimEffect();
                        applyEffects();
                    }
                });
            }
            if (skeletonBean != null) {
                skeletonBean.setAlpha(0);
            }
            return;
        }

        // Keeps the slider in step when the level is set from code, such as the restore in
        // loadOxygenSuit.
        if (level > 0 && getViewCallback() != null && getViewCallback().getSelfiePanel() != null
                && getViewCallback().getSelfiePanel().getBodySlimBar() != null) {
            getViewCallback().getSelfiePanel().getBodySlimBar().setProgress(level);
        }

        if (skeletonBean == null) {
            skeletonBean = new SkeletonBean();
        }

        int oldAlpha = skeletonBean.getAlpha();

        // Negative levels are clamped here rather than returning early, so a bean is still created
        // and stored with alpha 0.
        final int newAlpha = level < 0 ? 0 : level;

        // Records the level in the stats state kept by SelfieStatsReporter.
        SelfieStatsReporter.StatsState stats = SelfieStatsReporter.getStats();
        stats.meitiValue = newAlpha;

        skeletonBean.setAlpha(newAlpha);

        // oldAlpha 0 means the slot was emptied or never loaded, so loadBodySlimEffect has to run
        // first; it also rechecks previewStarted and the new alpha.
        if (oldAlpha == 0) {
            postTask(new Runnable() {
                @Override
                public void run() {
                    loadBodySlimEffect();
                    applyBodySlimParams();
                    applyEffects();
                }
            });
        } else {
            applyBodySlimParams();
        }
    }

    /**
     * Merges items into the makeup map by type. Null or no items clears the map whatever reset
     * says, and reset true clears it before merging. An original item deletes its type and any
     * other item replaces the entry, so with two items of one type the later wins. Example: map
     * {A:a1}, reset false, items a2 of type A and an original of type B leaves {A:a2}.
     */
    private void updateMakeupItems(boolean reset, OxygenSuitItemBean... items) {
        if (makeupItemMap == null) {
            makeupItemMap = new HashMap<>(16);
        }

        if (items == null || items.length == 0) {
            makeupItemMap.clear();
            return;
        }

        if (reset) {
            makeupItemMap.clear();
        }

        for (OxygenSuitItemBean item : items) {
            if (item.isOriginal()) {
                makeupItemMap.remove(item.getType());
            } else {
                makeupItemMap.put(item.getType(), item);
            }
        }
    }

    /**
     * Same merge as updateMakeupItems, applied to the atmosphere map.
     */
    private void updateAtmosphereItems(boolean reset, OxygenSuitItemBean... items) {
        if (atmosphereItemMap == null) {
            atmosphereItemMap = new HashMap<>(9);
        }

        if (items == null || items.length == 0) {
            atmosphereItemMap.clear();
            return;
        }

        if (reset) {
            atmosphereItemMap.clear();
        }

        for (OxygenSuitItemBean item : items) {
            if (item.isOriginal()) {
                atmosphereItemMap.remove(item.getType());
            } else {
                atmosphereItemMap.put(item.getType(), item);
            }
        }
    }

    /**
     * The map is updated at once on the caller's thread; only the config loading and commit are
     * queued. reset is false, so other makeup types stay selected.
     */
    public void applyMakeupSuit(MakeupSuitItemBean item) {
        if (item == null) {
            return;
        }

        updateMakeupItems(false, item.toOxygenSuitItemBean());

        postTask(new Runnable() {
            @Override
            public void run() {
                loadMakeupEffects();
                applyEffects();
            }
        });
    }

    /**
     * The flag goes straight to updateMakeupItems as its reset argument, so true clears the map
     * before the items are merged.
     */
    public void updateMakeupItemsAndRefresh(boolean append, OxygenSuitItemBean... items) {
        updateMakeupItems(append, items);

        postTask(new Runnable() {
            @Override
            public void run() {
                loadMakeupEffects();
                applyEffects();
            }
        });
    }

    /**
     * Filter load and commit are both queued; applyFilter also records the converted item as the
     * current filter.
     */
    public void applyFilterEntity(FilterEntity entity) {
        if (entity == null) {
            return;
        }

        postTask(new Runnable() {
            @Override
            public void run() {
                applyFilter(entity.toOxygenSuitItemBean());
                applyEffects();
            }
        });
    }

    /**
     * The suit is stored at once, so alpha scaling uses it even when it has no native data and
     * nothing is queued. The queued task rereads the field because a later call may replace the
     * suit before it runs. Both maps are rebuilt with reset, so an empty or null list clears its
     * map, while a missing filter keeps the current one.
     */
    public void applyOxygenSuit(OxygenSuitBean suitBean) {
        if (suitBean == null) {
            return;
        }

        this.oxygenSuitBean = suitBean;
        if (this.oxygenSuitBean.getNativeOxygenSuitBean() == null) {
            return;
        }
        postTask(new Runnable() {
            @Override
            public void run() {
                if (oxygenSuitBean != null && oxygenSuitBean.getNativeOxygenSuitBean() != null) {
                    //makeup items
                    List<OxygenSuitItemBean> makeup = oxygenSuitBean.getNativeOxygenSuitBean().getMakeup();
                    OxygenSuitItemBean[] makeupArray = null;
                    if (makeup != null && !makeup.isEmpty()) {
                        makeupArray = makeup.toArray(new OxygenSuitItemBean[0]);
                    }
                    updateMakeupItems(true, makeupArray);
                    loadMakeupEffects();
                    //////atmosphere items
                    List<OxygenSuitItemBean> atmosphere = oxygenSuitBean.getNativeOxygenSuitBean().getAtmosphere();
                    OxygenSuitItemBean[] atmosphereArray = null;
                    if (atmosphere != null && !atmosphere.isEmpty()) {
                        atmosphereArray = atmosphere.toArray(new OxygenSuitItemBean[0]);
                    }
                    updateAtmosphereItems(true, atmosphereArray);
                    loadAtmosphereEffects();
                    ///////filter
                    OxygenSuitItemBean filterItemBean = oxygenSuitBean.getNativeOxygenSuitBean().getFilter();
                    if (filterItemBean != null) {
                        applyFilter(filterItemBean);
                    }
                    applyEffects();
                }
            }
        });
    }

    public void applyAtmosphereSuit(AtmosphereSuitItemBean item) {
        if (item == null) {
            return;
        }
        updateAtmosphereItems(false, item.toOxygenSuitItemBean());
        postTask(new Runnable() {
            @Override
            public void run() {
                loadAtmosphereEffects();
                applyEffects();
            }
        });
    }

    /**
     * Changes the suit-level alpha and re-pushes every item alpha through the scale functions. For
     * an overall suit type the suit alpha changes, which scales filter and atmosphere; otherwise
     * the makeup alpha changes, which scales makeup. Example: overall type, alpha 50, filter item
     * alpha 80 gives 0.8 × 0.5 = 0.4. Nothing changes when there is no renderer or no suit.
     */
    public void setSuitAlpha(final int alpha) {
        postTask(new Runnable() {
            @Override
            public void run() {
                MakeupRealTimeRenderer renderer = getRenderer();
                if (renderer == null) {
                    return;
                }
                if (oxygenSuitBean == null) {
                    return;
                }
                if (OxygenSuitModelProxy.getInstance().isOverallType(getOxygenSuitType())) {
                    oxygenSuitBean.setAlpha(alpha);
                } else {
                    oxygenSuitBean.setMakeUpAlpha(alpha);
                }
                // Walks the fixed type lists rather than the maps, so map keys missing from those
                // lists get no alpha.
                if (atmosphereItemMap != null && !atmosphereItemMap.isEmpty()) {
                    for (String type : MakeupTypeHolder.AtmosphereCategory.TYPES) {
                        OxygenSuitItemBean itemBean = atmosphereItemMap.get(type);
                        if (itemBean != null) {
                            renderer.setEffectAlpha_O2Cam(
                                    MakeupTypeHolder.AtmosphereCategory.toEffectType(type),
                                    scaleFilterAlpha(itemBean.getAlpha()));
                        }
                    }
                }
                if (makeupItemMap != null && !makeupItemMap.isEmpty()) {
                    for (String type : MakeupTypeHolder.MakeUpKeys.TYPES) {
                        OxygenSuitItemBean itemBean = makeupItemMap.get(type);

                        if (itemBean != null) {
                            renderer.setFaceLiftParam(
                                    MakeupTypeHolder.MakeUpKeys.toFaceLiftType(type),
                                    scaleMakeupAlpha(itemBean.getAlpha()));
                        }
                    }
                }
                if (filterBean != null) {
                    renderer.setEffectAlpha_O2Cam(
                            MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_Filter,
                            scaleFilterAlpha(filterBean.getAlpha()));
                }
                applyEffects();
            }
        });
    }

    /**
     * Routes one face-part value by integer type code. Codes 10, 11 and 19 pass the 0 to 1 value
     * unchanged, and codes 1, 13 and 16 scale it to 0 to 100 and truncate it, so 0.456 becomes 45.
     * Any other code is mapped to a face-lift type and sent through the capture service.
     */
    public void setAlphaByType(int type, float value) {
        if (dataProvider == null) {
            return;
        }

        if (10 == type) {
            dataProvider.getMonitor().setSmoothLevel(value);
        } else if (11 == type) {
            dataProvider.getMonitor().setRuddyLevel(value);
        } else if (1 == type) {
            dataProvider.getMonitor().setBeautyLevel((int) (value * 100));
        } else if (13 == type) {
            dataProvider.getMonitor().setEyeLevel((int) (value * 100));
        } else if (16 == type) {
            dataProvider.getMonitor().setFaceLevel((int) (value * 100));
        } else if (19 == type) {
            dataProvider.getMonitor().setWhitenLevel(value);
        } else {
            setFaceLiftParam(MakeupTypeHolder.FaceLiftEffects.toFaceLiftType(type), value);
        }
    }

    /**
     * Pushes the current value of every face-part option. Bronzers are reset to 0 and the slim
     * level to 70 before the loop, so any package that sets them overrides these. Packages without
     * sub-nodes are skipped.
     */
    public void applyFacePartParams() {
        ArrayList<FacePartPackageBean> packageBeans = FacePartModelProxy
                .getInstance()
                .getDataSource(getFacePartType());
        if (packageBeans == null || packageBeans.isEmpty()) {
            return;
        }
        setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_BRONZERS, 0f);
        if (dataProvider != null) {
            dataProvider.getMonitor().setSlimLevel(70);
        }
        for (FacePartPackageBean bean : packageBeans) {
            //设置该类型高级选项为默认值
            if (bean.subNodes != null) {
                // Package type 2 takes its values from one of three slim-face lists, chosen by the
                // selected sub-item's type code (101, 102 or 103); any other code applies nothing.
                if (bean.getType() == 2) {
                    FacePartSubItemBean defaultSubItemBean = bean.getSelectSubItemBean();
                    List<FacePartSubItemBean> stinyFolderBeanList = null;
                    if (defaultSubItemBean.getIntType() == 101) {
                        stinyFolderBeanList = FacePartModelProxy
                                .getInstance()
                                .getARSlimFace(getFacePartType());
                    } else if (defaultSubItemBean.getIntType() == 102) {
                        stinyFolderBeanList = FacePartModelProxy
                                .getInstance()
                                .getAleiSlimFace(getFacePartType());
                    } else if (defaultSubItemBean.getIntType() == 103) {
                        stinyFolderBeanList = FacePartModelProxy
                                .getInstance()
                                .getNewSlimFace(getFacePartType());
                    }
                    if (stinyFolderBeanList != null) {
                        for (FacePartSubItemBean subBean : stinyFolderBeanList) {
                            // value = min(1, selected alpha / 100 × max(0, 2 × default) / 100).
                            // Example: default 30 and alpha 50 give 60, then 0.6, then 0.5 × 0.6 =
                            // 0.3. Default 70 and alpha 100 give 140, then 1.4, which is clamped
                            // to 1.0.
                            float newValue = 2 * subBean.getDefValue();
                            newValue = newValue <= 0 ? 0 : newValue;
                            newValue /= 100;
                            newValue = defaultSubItemBean.getAlpha() / 100f * newValue;
                            newValue = newValue > 1.0f ? 1.0f : newValue;

                            setAlphaByType(subBean.getIntType(), newValue);
                        }
                    }
                } else {
                    for (FoldListView.SubNode node : bean.subNodes) {
                        // Every sub-node of these packages must be a FacePartSubItemBean, since
                        // the cast throws otherwise. Separators carry no value and are skipped.
                        FacePartSubItemBean subItemBean = (FacePartSubItemBean) node;
                        if (subItemBean.isFolderSeparator()) {
                            continue;
                        }
                        setAlphaByType(subItemBean.getIntType(), subItemBean.getNativeProgress());
                    }
                }
            }
        }
    }

    /**
     * Queues work as a preview runnable on the listener holder; when the data provider or holder
     * is missing, the task is dropped silently rather than deferred.
     */
    private void postTask(Runnable runnable) {
        if (runnable != null && dataProvider != null && dataProvider.getListenerHolder() != null) {
            dataProvider.getListenerHolder().addPreviewRunnable(runnable);
        }
    }

    /**
     * True only when a "Time" atmosphere item is selected and is not original; this is the same
     * test as isProcessingEnabled.
     */
    public boolean hasTimeSuit() {
        if (atmosphereItemMap == null) {
            return false;
        }

        OxygenSuitItemBean itemBean = atmosphereItemMap.get("Time");
        return itemBean != null && !itemBean.isOriginal();
    }

    /**
     * Full load, queued as one task: face lift, face-part values, suit (only when none is set
     * yet), atmosphere, makeup, filter and body slim, then one commit. When no suit is set, the
     * selected one is fetched and the maps are rebuilt from it. Its filter is used only when the
     * suit is not original.
     */
    private void loadOxygenSuit() {
        postTask(new Runnable() {
            @Override
            public void run() {
                //脸部编辑效果点 瘦脸 大眼等
                loadFaceLiftEffect();
                applyFacePartParams();
                if (oxygenSuitBean == null) {
                    oxygenSuitBean = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenSuitType());
                    if (oxygenSuitBean != null && oxygenSuitBean.getNativeOxygenSuitBean() != null) {
                        if (!oxygenSuitBean.isOriginal()) {
                            filterBean = oxygenSuitBean.getNativeOxygenSuitBean().getFilter();
                        }
                        //makeup items
                        List<OxygenSuitItemBean> makeup = oxygenSuitBean.getNativeOxygenSuitBean().getMakeup();
                        OxygenSuitItemBean[] makeupArray = null;
                        if (makeup != null && !makeup.isEmpty()) {
                            makeupArray = makeup.toArray(new OxygenSuitItemBean[0]);
                        }
                        updateMakeupItems(true, makeupArray);
                        //////atmosphere items
                        List<OxygenSuitItemBean> atmosphere = oxygenSuitBean.getNativeOxygenSuitBean().getAtmosphere();
                        OxygenSuitItemBean[] atmosphereArray = null;
                        if (atmosphere != null && !atmosphere.isEmpty()) {
                            atmosphereArray = atmosphere.toArray(new OxygenSuitItemBean[0]);
                        }
                        updateAtmosphereItems(true, atmosphereArray);
                    }
                }
                // Loads from the maps even when they were filled earlier by applyOxygenSuit or
                // other calls.
                loadAtmosphereEffects();
                loadMakeupEffects();
                ///////filter
                if (filterBean == null) {
                    FilterEntity filterEntity = FilterDataManager.getInstance().findFilterById(FilterPrefs.getCurrentFilterId());
                    if (filterEntity != null) {
                        filterBean = filterEntity.toOxygenSuitItemBean();
                    }
                }
                applyFilter(filterBean);
                loadBodySlimEffect();

                // Restores the previous level, or the default on first load. It is called inside
                // this task, so any load it queues runs after this task.
                setBodySlimLevel(skeletonBean == null ? SelfieUtil.getDefaultBodySlimLevel() : skeletonBean.getAlpha());

                applyEffects();
            }
        });
    }

    /**
     * Uses the cached face-shape config, whose data fills the face-lift slot.
     */
    private void loadFaceLiftEffect() {
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }

        List<MakeupData> makeupEffects_regular = new ArrayList<>();
        makeupEffects_regular.add(getFaceShapeComponent().getMakeupData());
        renderer.loadMakeupEffect_O2Cam(makeupEffects_regular, MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_FaceLift);
    }

    /**
     * Stores the item as the current filter before the renderer check, so the capture snapshot and
     * later alpha updates see it even when it cannot be loaded now. The config path comes from the
     * item id, and the plist is parsed again on every call.
     */
    private void applyFilter(OxygenSuitItemBean bean) {
        if (bean == null) {
            return;
        }
        filterBean = bean;
        //滤镜
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }

        String plistPath_regular = String.format("selfie/filter/%s/configuration.plist", bean.getId());
        List<MakeupData> makeupEffects_regular = new ArrayList<>();
        MakeupConfig cpb_regular = MakeupConfig.parse(plistPath_regular, null, null);
        makeupEffects_regular.add(cpb_regular.getMakeupData());
        renderer.loadMakeupEffect_O2Cam(makeupEffects_regular, MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_Filter);
    }

    private void applyFilterAlpha() {
        if (filterBean == null) {
            return;
        }
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }
        renderer.setEffectAlpha_O2Cam(
                MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_Filter,
                scaleFilterAlpha(filterBean.getAlpha()));
    }

    /**
     * Treats item alpha and suit alpha as percentages and multiplies them as fractions. Item 80
     * with suit 50 gives 0.4; with no suit, the item alpha alone is used, giving 0.8.
     */
    private float scaleFilterAlpha(int itemAlpha) {
        return itemAlpha / 100f * ((oxygenSuitBean != null ? oxygenSuitBean.getAlpha() : 100) / 100f);
    }

    @NonNull
    private MakeupConfig getFaceShapeComponent() {
        if (faceShapeComponent == null) {
            faceShapeComponent = MakeupConfig.parse("selfie/face_shape/configuration.plist", null, null);
        }
        return faceShapeComponent;
    }

    /**
     * Parses only while the component is null. A parse failure is logged and leaves it null, so a
     * later call tries again with its own path.
     */
    private void loadBodySlim(String configPath) {
        if (bodySlimComponent == null) {
            try {
                bodySlimComponent = MakeupConfig.parse(configPath, null, null);
            } catch (Exception e) {
                Debug.c(e);
            }
        }
        loadBodySlimEffect();
    }

    private void loadBodySlimEffect() {
        // Body slim is loaded only while previewStarted is true and the level is non-zero. In
        // every other case its slot is emptied.
        if (!previewStarted
                || skeletonBean == null
                || skeletonBean.getAlpha() == 0) {
            clearBodySlimEffect();
            return;
        }
        // A missing renderer or component leaves the slot unchanged instead of clearing it.
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }
        if (bodySlimComponent == null) {
            return;
        }
        List<MakeupData> effects = new ArrayList<>();
        effects.add(bodySlimComponent.getMakeupData());
        renderer.loadMakeupEffect_O2Cam(effects, MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_BodySlim);
    }

    /**
     * Passing a null list empties the body-slim slot.
     */
    private void clearBodySlimEffect() {
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }
        renderer.loadMakeupEffect_O2Cam(null, MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_BodySlim);
    }

    /**
     * Reloads the makeup slot from the map in the fixed order of the makeup type list. Each item's
     * config path is built from its type and id, and items whose config yields no data are
     * skipped. With no usable item a null list is passed, which empties the slot. Loading sets
     * makeupChanged so the next onWorkerStart pushes the item alphas.
     */
    private void loadMakeupEffects() {
        if (makeupItemMap == null) {
            makeupItemMap = new HashMap<>(16);
        }
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }
        List<MakeupData> validMakeUpDatas = null;
        for (String type : MakeupTypeHolder.MakeUpKeys.TYPES) {
            OxygenSuitItemBean bean = makeupItemMap.get(type);
            if (bean != null) {
                String makeupPath = String.format("selfie/makeup/suitItem/%s/%s/configuration.plist",
                        bean.getType(), bean.getId());
                MakeupConfig originConfig = MakeupConfig.parse(makeupPath, null, null);
                MakeupData makeupData_makeup = originConfig.getMakeupData();
                if (makeupData_makeup != null) {
                    if (validMakeUpDatas == null) {
                        validMakeUpDatas = new ArrayList<>();
                    }
                    validMakeUpDatas.add(makeupData_makeup);
                    makeupChanged = true;
                }
            }
        }

        renderer.loadMakeupEffect_O2Cam(validMakeUpDatas, MakeupRealTimeRenderer.O2CamEffectType.O2CamEffectType_Makeup);
    }

    /**
     * Stores and pushes one makeup item's alpha directly rather than queueing it. The renderer is
     * checked first, so without a renderer the new alpha is not recorded on the item either.
     * Unknown types are ignored.
     */
    public void setMakeupAlpha(final String type, final int alpha) {
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }
        if (makeupItemMap == null) {
            return;
        }
        final OxygenSuitItemBean itemBean = makeupItemMap.get(type);
        if (itemBean == null) {
            return;
        }
        itemBean.setAlpha(alpha);

        renderer.setFaceLiftParam(
                MakeupTypeHolder.MakeUpKeys.toFaceLiftType(itemBean.getType()),
                scaleMakeupAlpha(itemBean.getAlpha()));
    }

    /**
     * The flag is cleared before the renderer check, so a call without a renderer uses it up, and
     * alphas are not pushed until the next load sets it again.
     */
    private void applyMakeupAlpha() {
        if (!makeupChanged) {
            return;
        }

        makeupChanged = false;

        if (makeupItemMap == null) {
            makeupItemMap = new HashMap<>(16);
        }

        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }

        for (String type : MakeupTypeHolder.MakeUpKeys.TYPES) {
            OxygenSuitItemBean itemBean = makeupItemMap.get(type);
            if (itemBean != null) {
                renderer.setFaceLiftParam(
                        MakeupTypeHolder.MakeUpKeys.toFaceLiftType(itemBean.getType()),
                        scaleMakeupAlpha(itemBean.getAlpha()));
            }
        }
    }

    /**
     * Like scaleFilterAlpha but scaled by the suit's makeup alpha: item 60 with makeup alpha 50
     * gives 0.3.
     */
    private float scaleMakeupAlpha(int itemAlpha) {
        return itemAlpha / 100f * ((oxygenSuitBean != null ? oxygenSuitBean.getMakeUpAlpha() : 100) / 100f);
    }

    /**
     * Each atmosphere category has its own slot. A category with no item gets an emptied slot, a
     * category with an item gets its config loaded, and categories without an effect type are
     * skipped.
     */
    private void loadAtmosphereEffects() {
        if (atmosphereItemMap == null) {
            atmosphereItemMap = new HashMap<>(9);
        }

        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }
        String[] categoryArray = MakeupTypeHolder.AtmosphereCategory.TYPES;
        for (String category : categoryArray) {
            OxygenSuitItemBean itemBean = atmosphereItemMap.get(category);
            MakeupRealTimeRenderer.O2CamEffectType effectType =
                    MakeupTypeHolder.AtmosphereCategory.toEffectType(category);
            if (effectType == null) {
                continue;
            }
            if (itemBean == null) {
                renderer.loadMakeupEffect_O2Cam(null, effectType);
            } else {
                String makeupPath = String.format("selfie/atmosphere/%s/%s/configuration.plist",
                        itemBean.getType(), itemBean.getId());
                MakeupConfig originConfig = MakeupConfig.parse(makeupPath, null, null);
                List<MakeupData> validMakeUpDatas = new ArrayList<>();
                validMakeUpDatas.add(originConfig.getMakeupData());
                renderer.loadMakeupEffect_O2Cam(validMakeUpDatas, effectType);
                atmosphereChanged = true;
            }
        }
        // Runs after the loop, so the slot mapped from "Defocus" ends up empty even if the loop
        // loaded an item there.
        renderer.loadMakeupEffect_O2Cam(null, MakeupTypeHolder.AtmosphereCategory.toEffectType("Defocus"));
    }

    /**
     * Atmosphere alphas use the suit's overall alpha, the same scale as the filter. Like
     * setMakeupAlpha, it runs directly and records nothing without a renderer.
     */
    public void setAtmosphereAlpha(String type, int alpha) {
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }
        if (atmosphereItemMap == null) {
            return;
        }
        final OxygenSuitItemBean itemBean = atmosphereItemMap.get(type);
        if (itemBean == null) {
            return;
        }
        itemBean.setAlpha(alpha);
        renderer.setEffectAlpha_O2Cam(
                MakeupTypeHolder.AtmosphereCategory.toEffectType(type),
                scaleFilterAlpha(itemBean.getAlpha()));
    }

    /**
     * Handles its one-shot flag the same way as applyMakeupAlpha; categories without an effect
     * type are skipped.
     */
    private void applyAtmosphereAlpha() {
        if (!atmosphereChanged) {
            return;
        }

        atmosphereChanged = false;

        if (atmosphereItemMap == null) {
            atmosphereItemMap = new HashMap<>(9);
        }

        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }


        for (String type : MakeupTypeHolder.AtmosphereCategory.TYPES) {
            OxygenSuitItemBean itemBean = atmosphereItemMap.get(type);

            if (itemBean == null) {
                continue;
            }

            MakeupRealTimeRenderer.O2CamEffectType effectType =
                    MakeupTypeHolder.AtmosphereCategory.toEffectType(type);

            if (effectType != null) {
                renderer.setEffectAlpha_O2Cam(effectType, scaleFilterAlpha(itemBean.getAlpha()));
            }
        }
    }

    /**
     * Public form of the atmosphere merge: reset clears the map first, and the slot reload and
     * commit are queued.
     */
    public void applyAtmosphereItems(boolean reset, OxygenSuitItemBean... items) {
        updateAtmosphereItems(reset, items);
        postTask(new Runnable() {
            @Override
            public void run() {
                loadAtmosphereEffects();
                applyEffects();
            }
        });
    }

    /**
     * Pushes three body params from the bean's native progress values. When turning the effect on,
     * setBodySlimLevel queues loadBodySlimEffect ahead of this call.
     */
    private void applyBodySlimParams() {
        if (skeletonBean == null) {
            return;
        }
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer == null) {
            return;
        }
        renderer.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_REALTIME_SLIM_BODY, skeletonBean.getSlimBodyNativeProgress());
        renderer.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_REALTIME_LENGTHEN_BODY, skeletonBean.getLengthenBodyNativeProgress());
        renderer.setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType.FL_REALTIME_SHRINK_HEAD, skeletonBean.getShrinkHeadNativeProgress());
    }

    /**
     * Face-lift values go through the capture service rather than the renderer, and are dropped
     * when there is no data provider.
     */
    private void setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType type, float value) {
        if (dataProvider == null) {
            return;
        }
        dataProvider.getCaptureService().setFaceLiftLevel(type, value);
    }

    /**
     * Null whenever the provider, capture service or AR component is missing; every caller here
     * returns or skips on null.
     */
    @Nullable
    private MakeupRealTimeRenderer getRenderer() {
        if (dataProvider != null
                && dataProvider.getCaptureService() != null
                && dataProvider.getCaptureService().getArComponent() != null) {
            return dataProvider.getCaptureService().getArComponent().getMakeupRenderer();
        }
        return null;
    }

    /**
     * Commits whatever the load calls placed in the slots, then resets the renderer callback tag;
     * most queued tasks end with this call.
     */
    private void applyEffects() {
        MakeupRealTimeRenderer renderer = getRenderer();
        if (renderer != null) {
            renderer.applyEffect_O2Cam();
            renderer.setRendererCallBackTag(null, false);
        }
    }

    /**
     * Disabling also discards the frame kept so far, so the next enable starts from nothing.
     */
    public void setFaceDataEnabled(boolean enabled) {
        faceDataEnabled = enabled;
        if (!faceDataEnabled) {
            faceData = null;
        }
    }

    @Override
    public void onFaceData(FaceData faceData) {
        super.onFaceData(faceData);

        if (faceData == null) {
            return;
        }

        if (!faceDataEnabled) {
            return;
        }

        // Keeps the frame with the most faces, with newer frames winning ties. With 2 faces
        // stored, a new frame with 1 face keeps the stored one, while a new frame with 2 or 3
        // replaces it.
        if (this.faceData == null || this.faceData.getFaceCount() <= faceData.getFaceCount()) {
            this.faceData = faceData;
        }
    }

    public void forwardSkeleton(int width,
                                int height,
                                float[] pointArray,
                                float[] scoreArray,
                                int[] segmentArray,
                                float[] affinityArray) {

        // Recorded before the bean check, so the stats show whether a skeleton was found even when
        // body slim was never set up.
        SelfieStatsReporter.getStats().hasMeiti = pointArray != null;

        if (skeletonBean == null) {
            return;
        }

        skeletonBean.onSkeletonDetected(
                width,
                height,
                pointArray,
                scoreArray,
                segmentArray,
                affinityArray);
    }

    /**
     * Protected so a subclass can point the suit and face-part lookups at another type; here both
     * use the selfie type.
     */
    protected OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    protected FacePartModelProxy.TypeEnum getFacePartType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    /**
     * The only place that updates previewStarted, taking it from the resume flag. Body-slim
     * support is requested again on each call until a config has been parsed. If the launcher has
     * already launched, the full load runs now; otherwise this object becomes its callback and
     * only the face-lift effect is loaded.
     */
    @Override
    public void onActivityChanged(boolean resume) {
        super.onActivityChanged(resume);
        SelfieLog.log("TakeModeHelper afterCameraStartPreview");
        this.previewStarted = resume;
        if (bodySlimComponent == null) {
            SkeletonModelHelper.getInstance().requestSupport(this);
        }
        if (SelfieLauncher.isLaunched()) {
            SelfieLauncher.setCallback(null);
            loadOxygenSuit();
        } else {
            SelfieLauncher.setCallback(this);
            //脸部编辑效果点 瘦脸 大眼等
            postTask(new Runnable() {
                @Override
                public void run() {
                    //脸部编辑效果点 瘦脸 大眼等
                    loadFaceLiftEffect();
                    applyEffects();
                }
            });
        }
    }

    @Override
    protected BaseModeHelper.ModeEnum getMode2() {
        return BaseModeHelper.ModeEnum.MODE_TAKE;
    }

    /**
     * Post-processing is enabled only for a selected, non-original "Time" atmosphere item, the
     * same test as hasTimeSuit.
     */
    @Override
    protected boolean isProcessingEnabled() {
        if (atmosphereItemMap == null) {
            return false;
        }

        OxygenSuitItemBean itemBean = atmosphereItemMap.get("Time");

        return itemBean != null && !itemBean.isOriginal();
    }

    /**
     * Hands the processed bitmap to the snapshot from the last doProcessWithFace and drops the
     * reference, so a second call finds none. It then has the confirm presenter store its data and
     * posts sticky result 2, which later EventBus subscribers also receive.
     */
    @Override
    protected boolean doProcess(Bitmap bitmap, int cameraDisplayOrientation) {
        if (cameraData != null) {
            cameraData.setPreviewAfterBitmap(bitmap);
        }

        cameraData = null;

        ImageCacheController controller = ProcessorHolder.getInstance().getProcessor();

        if (controller instanceof PictureConfirmPresenter) {
            ((PictureConfirmPresenter) controller).storeData();
        }

        EventBus.getDefault().postSticky(new PageResult(2, true));

        return true;
    }

    /**
     * Snapshots the current effect state for the processor: suit, both maps, filter and the
     * skeleton bean's copySelf result. It then passes the filter control and renderer to
     * CameraProcessor when they are present. Finally it posts sticky result 1 from a pool thread,
     * carrying whether the processor holds image data.
     */
    @Override
    protected boolean doProcessWithFace(Bitmap bitmap, final int cameraDisplayOrientation, FaceData faceData) {
        CameraDataImpl.Builder builder = new CameraDataImpl.Builder();
        builder.setOriginalBitmap(bitmap);
        builder.setOrientation(cameraDisplayOrientation);
        builder.setFaceData(faceData);
        builder.setFrontCamera(isDataReady());
        cameraData = builder.build();
        cameraData.setOxygenSuitBean(oxygenSuitBean);
        cameraData.setMakeupItemMap(makeupItemMap);
        cameraData.setAtmosphereItemMap(atmosphereItemMap);
        cameraData.setFilterBean(filterBean);
        if (skeletonBean != null) {
            cameraData.setSkeletonBean(skeletonBean.copySelf());
        }
        ProcessorHolder.getInstance().createProcessor(cameraData);

        if (dataProvider != null
                && dataProvider.getMonitor() != null
                && dataProvider.getMonitor().getBeautyManager() != null
                && dataProvider.getMonitor().getBeautyManager().getFilterControl() != null) {
            CameraProcessor.setFilterControl(dataProvider.getMonitor().getBeautyManager().getFilterControl());
        }

        if (dataProvider != null
                && dataProvider.getCaptureService() != null
                && dataProvider.getCaptureService().getArComponent() != null) {
            CameraProcessor.setRenderer(dataProvider.getCaptureService().getArComponent().getMakeupRenderer());
        }

        ExecutorManager
                .getBestPool()
                .getExecutor()
                .execute(new NamedRunnable("TakeModeHelper - handleOriginalFrameCaptured") {
                    @Override
                    public void doWork() {

                        boolean hasImage = false;

                        ImageCacheController controller = ProcessorHolder.getInstance().getProcessor();
                        if (controller != null) {
                            hasImage = controller.hasImageData();
                        }

                        EventBus.getDefault().postSticky(new PageResult(1, hasImage));
                    }
                });


        return true;
    }

    /**
     * These getters return the fields themselves, so callers see later changes to the maps and
     * beans.
     */
    public FaceData getFaceData() {
        return faceData;
    }

    public SkeletonBean getSkeletonBean() {
        return skeletonBean;
    }

    public OxygenSuitBean getOxygenSuitBean() {
        return oxygenSuitBean;
    }

    public Map<String, OxygenSuitItemBean> getAtmosphereItemMap() {
        return atmosphereItemMap;
    }

    public Map<String, OxygenSuitItemBean> getMakeupItemMap() {
        return makeupItemMap;
    }

    public OxygenSuitItemBean getFilterBean() {
        return filterBean;
    }
}
