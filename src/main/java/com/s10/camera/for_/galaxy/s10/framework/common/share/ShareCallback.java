/*
 * Receives the platform key and result once a share action has opened its target app.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

/**
 * Description：分享结果回调
 */
public interface ShareCallback {

  void onShareResult(String platform,ShareResult result);

}
