/*
 * Share action that the host dispatcher builds for both the qq_friend and qqzone keys.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

public class QqShareAction extends BaseShareAction {
  public QqShareAction(ShareHost host, ShareParams params, ShareCallback callback) {
    super(host, params, callback);
  }
  public void share() {
  }
}
