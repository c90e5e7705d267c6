/*
 * Holds, for the whole process, two OxygenSuitModel instances keyed by TypeEnum: the selfie one
 * built with fromSelfie true and the album one with false. Each public method looks up the model
 * for the given type and forwards the call. When no model is found, void calls do nothing and
 * queries return null, false, or true for isOverallType. release clears the singleton and destroys
 * each model, which makes it save its state, so the next getInstance builds fresh models. A
 * reference kept from before release holds an empty map, and every call on it falls through the
 * missing-model branch.
 */
package com.s10.camera.for_.galaxy.s10.selfie.model;

import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsOxygenModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class OxygenSuitModelProxy {

    private static volatile OxygenSuitModelProxy instance;

    /**
     * Chooses which of the two models a call goes to; the Javadoc labels mark them selfie and
     * album.
     */
    public enum TypeEnum {
        /**
         * 自拍
         */
        TYPE_SELFIE,
        /**
         * 相册
         */
        TYPE_ALBUM
    }

    /**
     * Holds only the two entries put by the constructor until release removes them.
     */
    private HashMap<TypeEnum, OxygenSuitModel> models;

    /**
     * Both models are created up front, so a lookup can miss only after release.
     */
    private OxygenSuitModelProxy() {
        OxygenSuitModel selfieModel = new OxygenSuitModel(true);
        OxygenSuitModel albumModel = new OxygenSuitModel(false);
        models = new HashMap<>(4);
        models.put(TypeEnum.TYPE_SELFIE, selfieModel);
        models.put(TypeEnum.TYPE_ALBUM, albumModel);
    }

    /**
     * Double-checked locking on the volatile field builds a single proxy even when threads race;
     * after release, a new proxy with new models is built.
     */
    public static OxygenSuitModelProxy getInstance() {
        if (instance == null) {
            synchronized (OxygenSuitModelProxy.class) {
                if (instance == null) {
                    instance = new OxygenSuitModelProxy();
                }
            }
        }
        return instance;
    }


    /**
     * The listener is set on the chosen model only, so each type needs its own registration.
     */
    public void setOnDataModelListener(AbsOxygenModel.IOxygenDataModelListener listener, TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.setOnDataModelListener(listener);
    }

    public OxygenSuitBean getSelectBean(TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return null;
        }
        return oxygenSuitModel.getSelectBean();
    }

    public void setSelectBean(OxygenSuitBean oxygenSuitBean, TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.setSelectBean(oxygenSuitBean);
    }

    /**
     * Starts loading for one type only; the selfie and album models load and keep their data
     * separately.
     */
    public void executeLoadDataSource(TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.executeLoadDataSource();
    }

    public void clearDataSource(TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return;
        }
        // Forwards to the model's clearDateSource, leaving the other type's data untouched.
        oxygenSuitModel.clearDateSource();
    }

    /**
     * The singleton is cleared first, so callers already get a new proxy while this one is being
     * emptied. Removing through the iterator avoids ConcurrentModificationException during the
     * loop. Each model's destroy saves its alphas and user lists before its entry is removed.
     */
    public void release() {
        instance = null;
        Iterator<Map.Entry<TypeEnum, OxygenSuitModel>> iterator = models.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<TypeEnum, OxygenSuitModel> next = iterator.next();
            if (next != null && next.getValue() != null) {
                next.getValue().destroy();
                iterator.remove();
            }
        }
    }

    public List<OxygenSuitBean> getDataSource(TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return null;
        }
        return oxygenSuitModel.getDataSource();
    }

    public void onUserChangeSubItem(AbsSubNodeBean absSubNodeBean, TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.onUserChangeSubItem(absSubNodeBean);
    }

    /**
     * 存储美妆系列滑杆的值
     *
     * @param albumType TYPE_SELFIE:自拍 TYPE_ALBUM:相册
     */
    public void storeMakeupAndAtmosphere(TypeEnum albumType) {
        OxygenSuitModel oxygenSuitModel = models.get(albumType);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.storeMakeupAndAtmosphere();
    }

    public void onUserChangeSubItemAlpha(String type, String id, int alpha, TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.onUserChangeSubItemAlpha(type, id, alpha);
    }

    public void setIsAnythingChange(String oxygenId, boolean change, TypeEnum albumType) {
        OxygenSuitModel oxygenSuitModel = models.get(albumType);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.setIsAnythingChange(oxygenId, change);
    }

    public boolean isAnythingChange(String oxygenId, TypeEnum albumType) {
        OxygenSuitModel oxygenSuitModel = models.get(albumType);
        if (oxygenSuitModel == null) {
            return false;
        }
        return oxygenSuitModel.isAnythingChange(oxygenId);
    }

    public void clearAlbumEditDefocusBean(TypeEnum albumType) {
        OxygenSuitModel oxygenSuitModel = models.get(albumType);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.clearAlbumEditDefocusBean();
    }

    /**
     * Reports false when the model is missing, so setSelectOxygen-style callers treat the data as
     * not loaded.
     */
    public boolean isDataReady(TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return false;
        }
        return oxygenSuitModel.isDataReady();
    }

    /**
     * @return 当前数据类型{true：全局类型 false：分类型}
     */
    public boolean isOverallType(TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return true;
        }
        return oxygenSuitModel.getIsOverAllType();
    }

    /**
     * 设置当前数据类型
     *
     * @param isOverAllType {true：全局类型 false：分类型}
     */
    public void setOverallType(boolean isOverAllType, TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.setIsOverAllType(isOverAllType);
    }

    public void storeAlpha(TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.storeAlpha();
    }

    public void setRecordBean(OxygenSuitBean bean, TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.setRecordBean(bean);
    }

    /**
     * Has no effect until that type's data is ready; see the model's setSelectOxygen for matching
     * rules.
     */
    public void setSelectOxygen(String id, TypeEnum typeEnum) {
        OxygenSuitModel oxygenSuitModel = models.get(typeEnum);
        if (oxygenSuitModel == null) {
            return;
        }
        oxygenSuitModel.setSelectOxygen(id);
    }
}
