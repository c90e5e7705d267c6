/*
 * Instagram share action. Its nested listener logs every SNS library result with the platform
 * class name, action, code and message. It acts only when the platform is PlatformInstagram: code
 * -1006 shows a not-installed toast, code -1001 only writes another log line, and any other code
 * does nothing beyond the first log.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.share;

import com.renvozo.libmtsns.Instagram.PlatformInstagram;
import com.renvozo.libmtsns.framwork.b.ActionResult;
import com.renvozo.libmtsns.framwork.i.Platform;
import com.renvozo.libmtsns.framwork.i.PlatformActionListener;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.framework.R;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;

public class InstagramShareAction extends BaseShareAction {
  public InstagramShareAction(ShareHost host, ShareParams params, ShareCallback callback) {
    super(host, params, callback);
  }
  public void share() {
  }

  private static class InstagramResultListener extends PlatformActionListener {

    final InstagramShareAction shareAction;

    InstagramResultListener(InstagramShareAction shareAction) {
      super();
      this.shareAction = shareAction;
    }

    @Override public void onActionResult(Platform platform, int action, ActionResult msa, Object... object) {
      Debug.a("InstagramShareAction", ">>>platform:"
          + platform.getClass().getSimpleName()
          + " action:"
          + action
          + " resultCode:"
          + msa.getCode()
          + " resultMsg:"
          + msa.getMessage());
      // Platforms are compared by simple class name rather than instanceof, so any class with the
      // same simple name would also match.
      if (platform.getClass().getSimpleName().equals(PlatformInstagram.class.getSimpleName())) {
        if (msa.getCode() == -1006) {
          ToastUtil.showToast(shareAction.host.getActivity(), R.string.common_not_install_instagram);
        } else if (msa.getCode() == -1001) {
          Debug.a("TAG", "shareSuccessEvent 成功调起instagram=524201");
        }
      }
    }
  }
}
