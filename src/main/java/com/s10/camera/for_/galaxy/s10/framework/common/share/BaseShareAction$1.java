package com.s10.camera.for_.galaxy.s10.framework.common.share;

import com.renvozo.libmtsns.framwork.i.c;
import com.renvozo.libmtsns.framwork.i.d;

/**
 * Forwards both callbacks unchanged to the owning action's onPlatformAction and onPlatformResult.
 */
class BaseShareAction$1 extends d {

  final BaseShareAction shareAction;

  BaseShareAction$1(BaseShareAction shareAction) {
    super();
    this.shareAction = shareAction;
  }

  @Override
  public void a(c platform, int action) {
    shareAction.onPlatformAction(platform, action);
  }

  public void a(c platform, int action, com.renvozo.libmtsns.framwork.b.b_2 result, Object... objects) {
    shareAction.onPlatformResult(platform, action, result, objects);
  }
}
