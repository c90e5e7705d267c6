package com.s10.camera.for_.galaxy.s10.framework.common.share;

import com.s10.camera.for_.galaxy.s10.framework.R;

class SinaShareAction$6 implements Runnable {

  final SinaShareAction shareAction;

  SinaShareAction$6(SinaShareAction shareAction) {
    this.shareAction = shareAction;
  }

  /**
   * Hides loading, then shows the not-installed tip. host must be non-null.
   */
  @Override public void run() {
    shareAction.host.hideLoading();
    shareAction.showErrorTip(R.string.common_not_install_weibo);
  }
}
