/*
 * Blur adapter that differs from BlurAdapter only by reporting the album model type, so its clicks
 * wait for album data to be ready.
 */
package com.s10.camera.for_.galaxy.s10.selfie.adapter;

import android.content.Context;

import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;

import java.util.List;

public class AlbumBlurAdapter extends BlurAdapter {

   public AlbumBlurAdapter(Context context, List<BlurBean> blurList) {
      super(context, blurList);
   }

   @Override
   public OxygenSuitModelProxy.TypeEnum getType() {
      return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
   }
}
