/*
 * Applies oxygen-suit choices from the selfie camera UI to the current take-mode helper and keeps
 * the shared models, saved preferences and statistics in step. applySuit sends the suit to the
 * helper, the atmosphere and makeup models and the base presenter, then saves it, posts a MoreFlag
 * event and reports how it was picked. setSuitIndex stores a strength on the selected suit and
 * passes it to the helper. The helper is found lazily from the base presenter and cached, and the
 * model types default to selfie for subclasses to change.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter;

import android.support.annotation.Nullable;

import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.contract.OxygenSuitContract;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.MakeupModel;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.util.OxygenSuitSpManager;

import org.greenrobot.eventbus.EventBus;

public class SelfieCameraSuitPresenter extends OxygenSuitContract.OxygenSuitPresenter {

    // region Variables
    private TakeModeHelper modeHelper;
    /**
     * Tells applySuit which statistic to send; NONE sends none.
     */
    public enum UserOperatingTypeEnum {
        // 无此种操作
        NONE,
        // 滑动
        SLIDE,
        // 点击
        CLICK,
    }
    //endregion

    //region Gets
    @Nullable
    protected TakeModeHelper getModeHelper() {
        // Cached after the first match and then returned even if the base presenter later switches
        // helpers; while the current helper is another type the lookup is retried on each call.
        if (modeHelper != null) {
            return modeHelper;
        }

        if (getBasePresenter() == null || getBasePresenter().getHelper() == null) {
            return null;
        }

        BaseModeHelper baseModeHelper = getBasePresenter().getHelper().getCurrentHelper();
        if (baseModeHelper instanceof TakeModeHelper) {
            modeHelper = (TakeModeHelper) baseModeHelper;
            return modeHelper;
        }

        return null;
    }

    /**
     * 当前的氛围类型，子类可重写
     */
    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_SELFIE;
    }
    /**
     * 当前的氧气面罩类型，子类可重写
     */
    protected OxygenSuitModelProxy.TypeEnum getOxygenSuitType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    //endregion

    @Override
    public void setSuitIndex(int pos) {
        // Without a helper nothing is recorded, so the model alpha and the preview never diverge.
        if (getModeHelper() == null) {
            return;
        }
        OxygenSuitBean bean = OxygenSuitModelProxy.getInstance().getSelectBean(getOxygenSuitType());

        // 记录透明度
        if (bean != null) {
            // An overall suit keeps the value as its alpha, any other as makeup alpha; e.g. 60 on
            // an overall type becomes the bean's alpha. The helper gets the value even when no
            // suit is selected.
            if (OxygenSuitModelProxy.getInstance().isOverallType(getOxygenSuitType())) {
                bean.setAlpha(pos);
            } else {
                bean.setMakeUpAlpha(pos);
            }
        }
        getModeHelper().setSuitAlpha(pos);
    }

    @Override
    public void applySuit(OxygenSuitBean suitBean, UserOperatingTypeEnum type) {
        if (suitBean == null) {
            return;
        }
        // Either early return stops every update below, including saving and statistics.
        if (getModeHelper() == null) {
            return;
        }

        // 对变化状态处理
        getModeHelper().applyOxygenSuit(suitBean);
        // The helper applies the suit before any model is told, and the UI state follows the
        // models.
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(suitBean, getAtmosphereType());

        // 更新美妆全局变量
        MakeupModel.getInstance().onUserChangeOxygenSuit(suitBean);

        // 对UI状态处理
        if (getBasePresenter() != null) {
            getBasePresenter().applyOxygenSuit(suitBean);
        }

        OxygenSuitSpManager.saveSelectedSuit(suitBean, true);
        // The event carries the suit's isOriginal value and is posted only after the selection has
        // been saved.
        EventBus.getDefault().post(new com.s10.camera.for_.galaxy.s10.event.MoreFlag(suitBean.isOriginal()));

        switch (type) {
            case NONE: {
            } break;
            case SLIDE: {
                //滑动选择Mask美妆锅底
                SelfieStatistics.reportSuitSelectBySlide(suitBean);
            } break;
            case CLICK: {
                //点击选择Mask美妆锅底
                SelfieStatistics.reportSuitSelectByClick(suitBean);
            } break;
        }
    }

    // region Implements of OxygenSuitPresenter
    @Override
    public void reset() {
        // 记录透明度
        OxygenSuitModelProxy.TypeEnum oxygenSuitType = getOxygenSuitType();
        // Only the alpha for the current type is stored; nothing else is reset here.
        OxygenSuitModelProxy.getInstance().storeAlpha(oxygenSuitType);
    }
    // endregion
}
