/*
 * Holds one FacePartModel per mode, selfie and album, and forwards each call to the model picked
 * by a TypeEnum. The map is never edited in place: initModels and destroyModel build a new copy
 * under the lock and publish it through the volatile field, so readers use a snapshot without
 * locking. getInstance calls initModels on every call, so a model removed by destroyModel is
 * recreated empty the next time getInstance runs. Until then, delegates for the removed type
 * return null or false, or do nothing.
 */
package com.s10.camera.for_.galaxy.s10.selfie.model;

import android.support.annotation.WorkerThread;

import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsFolderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacePartModelProxy {

    /**
     * TYPE_SELFIE maps to a model built with true and TYPE_ALBUM to one built with false.
     */
    public enum TypeEnum {
        /** 美颜 */
        TYPE_SELFIE,
        /** 相册 */
        TYPE_ALBUM,
    }

    /**
     * Volatile so the double-checked lock in getInstance publishes a fully built instance to other
     * threads.
     */
    private static volatile FacePartModelProxy instance;

    public static FacePartModelProxy getInstance() {
        if (instance == null) {
            synchronized (FacePartModelProxy.class) {
                if (instance == null) {
                    instance = new FacePartModelProxy();
                }
            }
        }
        // Runs on every access and refills any mode slot emptied by destroyModel with a new,
        // unloaded model.
        instance.initModels();
        return instance;
    }

    private volatile HashMap<TypeEnum, FacePartModel> models;

    private FacePartModelProxy() {
        initModels();
    }

    /**
     * Copies the current map, adds only the missing entries and then swaps the reference, so
     * models already present keep their loaded data.
     */
    private synchronized void initModels() {
        HashMap<TypeEnum, FacePartModel> map = models == null
                ? new HashMap<TypeEnum, FacePartModel>(4) : new HashMap<TypeEnum, FacePartModel>(models);
        if (map.get(TypeEnum.TYPE_SELFIE) == null) {
            map.put(TypeEnum.TYPE_SELFIE, new FacePartModel(true));
        }
        if (map.get(TypeEnum.TYPE_ALBUM) == null) {
            map.put(TypeEnum.TYPE_ALBUM, new FacePartModel(false));
        }
        models = map;
    }

    /**
     * Each delegate below looks the model up in the current snapshot and falls back to null, false
     * or a no-op when that type has been destroyed.
     */
    public FacePartSubItemBean getSelectFacePartSubItemBean(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return null;
        }
        return model.getSelectFacePartSubItemBean();
    }

    public void setSelectFacePartSubItemBean(FacePartSubItemBean bean, TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return;
        }
        model.setSelectFacePartSubItemBean(bean);
    }

    public void setOnDataModelListener(AbsFolderModel.IOnDataModelListener l, TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return;
        }
        model.setOnDataModelListener(l);
    }

    public void setIsAnythingChange(boolean isAnythingChange, TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return;
        }
        model.setIsAnythingChange(isAnythingChange);
    }

    public boolean isBeanEnable(FacePartPackageBean bean, TypeEnum type) {
        FacePartModel model = models.get(type);
        return model != null && model.isBeanEnable(bean);
    }

    public FacePartSubItemBean resetSlimFaceSelect(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return null;
        }
        return models.get(type).resetSlimFaceSelect();
    }

    public void setBeanEnable(FacePartPackageBean bean, TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return;
        }
        model.setBeanEnable(bean);
    }

    public void resetItemEnable(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return;
        }
        model.resetItemEnable();
    }

    public void storeAlpha(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return;
        }
        model.storeAlpha();
    }

    public List<FacePartSubItemBean> getARSlimFace(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return null;
        }
        return models.get(type).getARSlimFace();
    }

    public List<FacePartSubItemBean> getAleiSlimFace(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return null;
        }
        return models.get(type).getAleiSlimFace();
    }

    public List<FacePartSubItemBean> getNewSlimFace(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return null;
        }
        return models.get(type).getNewSlimFace();
    }

    public FacePartPackageBean getSlimFacePackageBean(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return null;
        }
        return models.get(type).getSlimFacePackageBean();
    }

    public boolean isAnythingChange(TypeEnum type) {
        FacePartModel model = models.get(type);
        return model != null && model.isAnythingChange();
    }

    /**
     * Destroys the model first, which in selfie mode saves its alphas, and then publishes a map
     * without it.
     */
    public synchronized void destroyModel(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return;
        }
        model.destroy();
        HashMap<TypeEnum, FacePartModel> map = new HashMap<TypeEnum, FacePartModel>(models);
        map.remove(type);
        models = map;
    }

    public ArrayList<FacePartPackageBean> getDataSource(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return null;
        }
        return model.getDataSource();
    }

    /**
     * Hands off to the model's executeLoadDataSource; marked for worker threads, since the model's
     * loadDataSource reads and parses several asset files.
     */
    @WorkerThread
    public void loadDataSource(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return;
        }
        model.executeLoadDataSource();
    }

    public void resetAlpha(TypeEnum type) {
        FacePartModel model = models.get(type);
        if (model == null) {
            return;
        }
        model.resetAlpha();
    }

    public boolean isCleanEnable(TypeEnum type) {
        FacePartModel model = models.get(type);
        return model != null && model.isCleanEnable();
    }

}
