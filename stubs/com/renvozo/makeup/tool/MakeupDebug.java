// Stand-in for the makeup SDK's debug log.
package com.renvozo.makeup.tool;

import android.util.Log;

public class MakeupDebug {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
