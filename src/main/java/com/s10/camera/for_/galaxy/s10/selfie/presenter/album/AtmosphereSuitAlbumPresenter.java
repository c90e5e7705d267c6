/*
 * Handles picking atmosphere sub-items and moving their sliders in album editing, keyed to
 * TYPE_ALBUM suit state. A pick is stored on the inherited packageBean, then applied and recorded
 * only if it is an AtmosphereSuitItemBean. A slider change stores the alpha on the bean and
 * persists it through the suit model and the image presenter.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.album;

import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.effect.SelectionPresenter;

public class AtmosphereSuitAlbumPresenter extends SelectionPresenter {

    @Override
    protected OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public void selectSubNode(AbsSubNodeBean subNodeBean) {
        if (getImagePresenter() == null) return;

        // The package remembers the pick whatever its class; only atmosphere items reach the image
        // presenter and the model below.
        if (packageBean != null) {
            packageBean.setSelectSubItemBean(subNodeBean);
        }

        if (subNodeBean instanceof AtmosphereSuitItemBean) {
            getImagePresenter().applyAtmosphere((AtmosphereSuitItemBean) subNodeBean);
            OxygenSuitModelProxy.getInstance().onUserChangeSubItem(subNodeBean, getOxygenSuitType());
        }
    }

    @Override
    public void selectSubNodeAt(AbsSubNodeBean subNodeBean, int alpha) {
        if (getImagePresenter() == null) return;
        if (subNodeBean == null) return;

        // Set before the model call so that getAlpha() there returns the new value.
        subNodeBean.setAlpha(alpha);

        if (subNodeBean instanceof AtmosphereSuitItemBean) {
            OxygenSuitModelProxy.getInstance().onUserChangeSubItemAlpha(subNodeBean.getType(), subNodeBean.getId(), subNodeBean.getAlpha(), getOxygenSuitType());
            getImagePresenter().saveImage(subNodeBean.getType(), alpha);
        }
    }
}
