/*
 * Gives share actions their activity and lets them show or hide a loading indicator.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

import android.app.Activity;

/**
 * Description: 负责分享
 */
public interface ShareHost{
    Activity getActivity();

  void hideLoading();

  void showLoading();
  }
