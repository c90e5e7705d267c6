package com.s10.camera.for_.galaxy.s10.framework.common.share;

import com.s10.camera.for_.galaxy.s10.framework.R;

class FacebookShareAction$3 implements Runnable {

  final FacebookShareAction shareAction;

  FacebookShareAction$3(FacebookShareAction shareAction) {
    this.shareAction = shareAction;
  }

  /**
   * showErrorTip tolerates a null host, but the hideLoading call does not.
   */
  @Override public void run() {
    shareAction.showErrorTip(R.string.common_not_install_facebook);
    shareAction.host.hideLoading();
  }
}
