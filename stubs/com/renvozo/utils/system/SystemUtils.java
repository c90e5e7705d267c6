// Stand-in for the system utility SDK's API-level flags.
package com.renvozo.utils.system;

import android.os.Build;

public class SystemUtils {
    public static final boolean isAndroidApi18 = Build.VERSION.SDK_INT >= 18;
}
