// Stand-in for the share SDK's platform listener: action started / action finished with a result.
package com.renvozo.libmtsns.framwork.i;

import com.renvozo.libmtsns.framwork.b.ActionResult;

public class PlatformActionListener {

    public void onActionStart(Platform platform, int action) {
    }

    public void onActionResult(Platform platform, int action, ActionResult result, Object... objects) {
    }
}
