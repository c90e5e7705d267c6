/*
 * Album-edit version of the atmosphere type list. It reads packages from the album data source
 * and, for a user click, reports the chosen package id through SelfieEventReporter rather than
 * through the base class's statistics call.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.view.View;

import com.s10.camera.for_.galaxy.s10.bean.AtmospherePackageBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieEventReporter;

public class AlbumEditConfirmAtmosphereTypeAdapter extends SelfieAtmosphereTypeAdapter {

    @Override
    protected AtmosphereModelProxy.TypeEnum getAtmosphereSourceType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected void onItemClick(boolean userAction, AtmospherePackageBean itemBean, View view) {
        if (mListener != null) {
            mListener.onItemSelected(userAction, itemBean, view);
        }
        // Programmatic selections still reach the listener but are never reported.
        if (userAction && itemBean != null) {
            SelfieEventReporter.reportFenweiChoose(itemBean.getId());
        }
    }

}
