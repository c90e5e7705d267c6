/*
 * Keeps one shared list of filter entities that callers install and then search by id; release
 * clears both the list and the shared instance, so the next getInstance builds a new, empty
 * manager.
 */
package com.s10.camera.for_.galaxy.s10.selfie.model;

import android.text.TextUtils;

import com.s10.camera.for_.galaxy.s10.bean.FilterEntity;

import java.util.List;

public class FilterDataManager {

    private List<FilterEntity> filterEntities;

    private static volatile FilterDataManager instance;

    private FilterDataManager() {
    }

    public static FilterDataManager getInstance() {
        if (instance == null) {
            synchronized (FilterDataManager.class) {
                if (instance == null) {
                    instance = new FilterDataManager();
                }
            }
        }
        return instance;
    }


    /**
     * Returns the first entity whose id equals the argument, or null for an empty id, for no
     * installed list, or when nothing matches.
     */
    public FilterEntity findFilterById(String id) {
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        if (filterEntities == null || filterEntities.isEmpty()) {
            return null;
        }

        for (FilterEntity filterEntity : filterEntities) {
            if (id.equals(filterEntity.getId())) {
                return filterEntity;
            }
        }
        return null;
    }

    public void setFilterEntities(List<FilterEntity> filterEntities) {
        this.filterEntities = filterEntities;
    }


    /**
     * References taken before this call still point to the old object, whose lookups now return
     * null.
     */
    public void release() {
        filterEntities = null;
        instance = null;
    }
}
