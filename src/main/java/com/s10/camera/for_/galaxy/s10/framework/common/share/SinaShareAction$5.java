package com.s10.camera.for_.galaxy.s10.framework.common.share;

import com.s10.camera.for_.galaxy.s10.framework.R;

class SinaShareAction$5 implements Runnable {

  final SinaShareAction shareAction;

  SinaShareAction$5(SinaShareAction shareAction) {
    this.shareAction = shareAction;
  }

  /**
   * Shows the not-installed tip only. The loading dialog is left as is.
   */
  @Override public void run() {
    shareAction.showErrorTip(R.string.common_not_install_weibo);
  }
}
