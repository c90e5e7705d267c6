/*
 * Album-mode suit presenter: both type hooks return TYPE_ALBUM, so suit selection and atmosphere
 * updates use album state, and changes are forwarded to the image presenter.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.album;

import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.SelfieCameraSuitPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieEventReporter;

public class SuitAlbumPresenter extends SelfieCameraSuitPresenter {
    @Override
    protected OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public void setSuitIndex(int alpha) {
        // The alpha is stored on the selected suit when one exists, but it is forwarded to the
        // image presenter's setFilterIndex either way.
        OxygenSuitBean bean = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenSuitType());

        if (bean != null) {
            bean.setAlpha(alpha);
            //风格值调整上报
            SelfieEventReporter.reportOxygenStyleValueChange(bean.getId());
        }

        if (getImagePresenter() != null) {
            getImagePresenter().setFilterIndex(alpha);
        }
    }

    @Override
    public void applySuit(OxygenSuitBean bean, UserOperatingTypeEnum type) {
        // A null bean is ignored; otherwise the atmosphere model is updated before the image
        // presenter applies the suit, and then the choice is reported.
        if (bean == null) return;

        //更新氛围数据
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(bean, getAtmosphereType());

        if (getImagePresenter() != null) {
            getImagePresenter().applyOxygen(bean);
        }
        //风格选择上报
        SelfieEventReporter.reportOxygenStyleChoose(bean.getId());
    }
}
