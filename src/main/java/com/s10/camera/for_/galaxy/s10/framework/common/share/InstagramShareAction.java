package com.s10.camera.for_.galaxy.s10.framework.common.share;

/**
 * Dispatched for the "instagram" platform key by ShareActivityHost.
 */
public class InstagramShareAction extends BaseShareAction {
  public InstagramShareAction(ShareHost host, ShareParams params, ShareCallback callback) {
    super(host, params, callback);
  }
  public void share() {
  }
}
