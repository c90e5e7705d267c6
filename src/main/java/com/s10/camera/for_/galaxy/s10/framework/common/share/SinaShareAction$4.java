package com.s10.camera.for_.galaxy.s10.framework.common.share;

import com.s10.camera.for_.galaxy.s10.framework.R;

class SinaShareAction$4 implements Runnable {

  final SinaShareAction shareAction;

  SinaShareAction$4(SinaShareAction shareAction) {
    this.shareAction = shareAction;
  }

  /**
   * Hides the loading dialog before the retry tip. host must be non-null.
   */
  @Override public void run() {
    shareAction.host.hideLoading();
    shareAction.showErrorTip(R.string.common_fail_and_retry);
  }
}
