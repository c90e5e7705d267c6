/*
 * Face-part type list for the album edit screen: it takes packages from the album data source and,
 * after the base binding has run, recomputes each package's selected mark.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.view.View;

import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;

public class AlbumEditConfirmFacePartTypeAdapter extends SelfieFacePartTypeAdapter {

    @Override
    protected FacePartModelProxy.TypeEnum getDataSourceType() {
        return FacePartModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected void onBindViewHolder(SelfieFacePartTypeAdapter.FacePartViewHolder holder, FacePartPackageBean packageBean, int position) {
        super.onBindViewHolder(holder, packageBean, position);
        // The mark shows only when the package's selected sub-item has nonzero alpha and the model
        // reports the package enabled for the album source; a package with no selected sub-item
        // keeps whatever the base binding set.
        if (packageBean != null && packageBean.getSelectSubItemBean() != null) {
            holder.selectedMark.setVisibility(((packageBean.getSelectSubItemBean().getAlpha() != 0)
                    && FacePartModelProxy.getInstance().isBeanEnable(packageBean, getDataSourceType()))
                    ? View.VISIBLE : View.GONE);
        }
    }

}
