/*
 * Compares the installed version code with one saved in shared preferences and reports a first run
 * (1), an upgrade (2) or no change (0).
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import android.content.Context;

import com.renvozo.library.util.Debug.Debug;

public class OxygenUpdateTool {

  /**
   * 版本检测
   * @param context 上下文
   * @param forceUpdate 是否更新
   * @return 是否更新的状态
   */
  public static int checkForUpdate(Context context, boolean forceUpdate) {
    try {
      int currentVersionCode = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionCode;

      // The first-run state ends only when forceUpdate is true; until then each call returns 1 and
      // saves nothing.
      if (isFirstRun()) {
        if (forceUpdate){
          markNotFirstRun(false);
          saveVersionCode(currentVersionCode);
        }
        return 1;
      } else {
        int oldVersionCode = getSavedVersionCode();
        // E.g. a saved 5 and an installed 6 return 2 once and save 6, so later calls return 0; any
        // exception, such as a package lookup failure, also returns 0.
        if (oldVersionCode < currentVersionCode) {
          saveVersionCode(currentVersionCode);
          return 2;
        } else {
          return 0;
        }
      }
    } catch (Exception e) {
      Debug.b(e);
    }
    return 0;
  }


  private static void saveVersionCode(int versionCode) {


    com.renvozo.library.util.d.SharedPreferencesUtils.put("SP_OxygenUpdateTool","KEY_VERSION_CODE",versionCode);
  }


  private static void markNotFirstRun(boolean isFirstRun) {

    // Writes false whatever the argument.
    com.renvozo.library.util.d.SharedPreferencesUtils.putBoolean("SP_OxygenUpdateTool","KEY_IS_FIST_RUN",false);
  }

  private static boolean isFirstRun() {
    return com.renvozo.library.util.d.SharedPreferencesUtils.getBoolean("SP_OxygenUpdateTool","KEY_IS_FIST_RUN",true);
  }


  private static int getSavedVersionCode() {
    return com.renvozo.library.util.d.SharedPreferencesUtils.get("SP_OxygenUpdateTool","KEY_VERSION_CODE",0);
  }


}
