/*
 * Album-mode variant of the atmosphere presenter: when the panel loads, it resets the selected
 * suit's atmosphere alpha, records the change in the atmosphere model, and hands the suit's
 * atmosphere items to the image presenter as a full replacement. Both type hooks return
 * TYPE_ALBUM, so every model lookup made through the parent uses album state.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.album;

import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.effect.AtmospherePresenter;

import java.util.List;

public class AtmosphereAlbumPresenter extends AtmospherePresenter {

    @Override
    public void loadPanel() {
        if (getImagePresenter() == null) return;

        OxygenSuitBean bean = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenSuitType());
        if (bean == null || bean.getNativeOxygenSuitBean() == null) return;
        //重置氛围Alpha值，并保存
        bean.resetAtmosphereAlpha();
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(bean, getAtmosphereType());

        List<OxygenSuitItemBean> atmosphere = bean.getNativeOxygenSuitBean().getAtmosphere();
        // Stays null when the suit has no atmosphere items; the apply call below still runs, with
        // replace set.
        OxygenSuitItemBean[] items = null;
        if (atmosphere != null && !atmosphere.isEmpty()){
            items = atmosphere.toArray(new OxygenSuitItemBean[0]);
        }
        getImagePresenter().applyOxygenItems(true, items);

    }

    @Override
    protected OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }
}
