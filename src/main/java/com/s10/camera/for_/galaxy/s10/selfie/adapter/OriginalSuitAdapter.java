/*
 * Suit adapter variant that treats only beans marked isRealOriginal as eligible and reports the
 * album model type.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class OriginalSuitAdapter extends OxygenSuitAdapter {

   public OriginalSuitAdapter(List<OxygenSuitBean> dataSource) {
      super(dataSource);
   }

   protected boolean isEligible(OxygenSuitBean oxygenSuitBean) {
      return oxygenSuitBean.isRealOriginal();
   }

   @Override
   protected OxygenSuitModelProxy.TypeEnum getModelType() {
      return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
   }
}
