/*
 * A lazily created singleton that holds two separate AtmosphereModel instances, one keyed
 * TYPE_SELFIE and one keyed TYPE_ALBUM, and forwards each call to the model chosen by TypeEnum.
 * For a type with no model, setters do nothing and getters return null or false. destroy2 drops
 * the singleton and empties the map, so later calls on the old proxy do nothing, while getInstance
 * builds a new one.
 */
package com.s10.camera.for_.galaxy.s10.selfie.model;

import com.s10.camera.for_.galaxy.s10.bean.AtmospherePackageBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsFolderModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AtmosphereModelProxy {
    private static volatile AtmosphereModelProxy instance;

    private HashMap<TypeEnum, AtmosphereModel> models;

    private AtmosphereModelProxy() {
        AtmosphereModel model1 = new AtmosphereModel();
        AtmosphereModel model2 = new AtmosphereModel();

        // Each type gets its own AtmosphereModel instance, and every forwarding method picks one
        // by type.
        models = new HashMap<>(4);
        models.put(TypeEnum.TYPE_SELFIE, model1);
        models.put(TypeEnum.TYPE_ALBUM, model2);
    }

    public static AtmosphereModelProxy getInstance() {
        // Double-checked locking on AtmosphereModel.class; the volatile field makes the fully
        // built proxy visible to threads that skip the lock.
        if (instance == null) {
            synchronized (AtmosphereModel.class) {
                if (instance == null) {
                    instance = new AtmosphereModelProxy();
                }
            }
        }
        return instance;
    }

    public void setOpenFolderBean(AtmospherePackageBean openFolderBean, TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null)
            return;
        model.setOpenFolderBean(openFolderBean);
    }

    public void onUserChangeOxygenSuit(OxygenSuitBean oxygenSuitBean, TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null)
            return;
        model.onUserChangeOxygenSuit(oxygenSuitBean);
    }

    public void setOnDataModelListener(AbsFolderModel.IOnDataModelListener onDataModelListener, TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null)
            return;
        model.setOnDataModelListener(onDataModelListener);
    }

    public void executeLoadDataSource(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null)
            return;
        model.executeLoadDataSource();
    }

    public ArrayList<AtmospherePackageBean> getDataSource(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null)
            return null;
        return model.getDataSource();
    }


    public void destroy2() {
        // The instance is cleared first, so a later getInstance call creates a fresh proxy with
        // new models instead of returning this emptied one.
        instance = null;
        Iterator<Map.Entry<TypeEnum, AtmosphereModel>> iterator = models.entrySet().iterator();
        while (iterator.hasNext()){
            Map.Entry<TypeEnum, AtmosphereModel> entry = iterator.next();
            // Each model is destroyed before its entry is removed through the iterator, which
            // keeps the removal legal during iteration.
            if (entry != null && entry.getValue() != null){
                entry.getValue().destroy();
                iterator.remove();
            }
        }
    }

    public AtmospherePackageBean getOpenFolderBean(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null)
            return null;
        return model.getOpenFolderBean();
    }

    public void resetAlpha(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null)
            return;
        model.resetAlpha();
    }

    public boolean resetSelect(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null)
            return false;
        return model.resetSelect();
    }

    public boolean cleanEnable(TypeEnum type) {
        AtmosphereModel model = models.get(type);
        if (model == null)
            return false;
        return model.cleanEnable();
    }

    public enum TypeEnum {
        TYPE_SELFIE,
        TYPE_ALBUM
    }

}
