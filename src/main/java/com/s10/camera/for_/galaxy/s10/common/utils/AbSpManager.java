/*
 * Stores persistent flags for first launch, A/B code completion, and whether the suit and filter
 * tests were used. Each flag has a mark method and an is method. Once a flag's mark method has
 * run, its is method returns true from then on, since nothing here removes or resets a key.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import com.renvozo.library.util.d.SharedPreferencesUtils;

/**
 * ABSPUtils
 */

public class AbSpManager {
    /**
     * Every flag below uses this one name with its own key. Mark methods pass true and read
     * methods pass false for the same key, and no method here passes false to SharedPreferencesUtils.putBoolean.
     */
    private static final String SHARED_PREFERENCE_NAME = "ABSPManager";

    /**
     * These key strings are what gets stored; renaming one makes its flag read false again
     * wherever it was set under the old name.
     */
    private static final String KEY_FIRST_LAUNCH_USER = "KEY_FIRST_LAUNCH_USER";
    public static void markFirstLaunch(){
        SharedPreferencesUtils.putBoolean(SHARED_PREFERENCE_NAME,KEY_FIRST_LAUNCH_USER,true);
    }

    /**
     * Returns true only after markFirstLaunch has run at least once; before that it reads false.
     */
    public static boolean isFirstLaunch(){
        return SharedPreferencesUtils.getBoolean(SHARED_PREFERENCE_NAME,KEY_FIRST_LAUNCH_USER,false);
    }

    private static final String KEY_AB_CODE_COMPLETE = "KEY_AB_CODE_COMPLETE";

    public static void markAbCodeComplete() {
        SharedPreferencesUtils.putBoolean(SHARED_PREFERENCE_NAME,KEY_AB_CODE_COMPLETE,true);
    }
    public static boolean isAbCodeComplete() {
        return SharedPreferencesUtils.getBoolean(SHARED_PREFERENCE_NAME,KEY_AB_CODE_COMPLETE,false);
    }

    private static final String KEY_SUIT_AB_TEST_USED = "KEY_SUIT_AB_TEST_USED";

    public static void markSuitAbTestUsed(){
        SharedPreferencesUtils.putBoolean(SHARED_PREFERENCE_NAME,KEY_SUIT_AB_TEST_USED,true);
    }

    public static boolean isSuitAbTestUsed(){
        return SharedPreferencesUtils.getBoolean(SHARED_PREFERENCE_NAME,KEY_SUIT_AB_TEST_USED,false);
    }

    private static final String KEY_FILTER_AB_TEST_USED = "KEY_FILTER_AB_TEST_USED";

    public static void markFilterAbTestUsed(){
        SharedPreferencesUtils.putBoolean(SHARED_PREFERENCE_NAME,KEY_FILTER_AB_TEST_USED,true);
    }

    public static boolean isFilterAbTestUsed(){
        return SharedPreferencesUtils.getBoolean(SHARED_PREFERENCE_NAME,KEY_FILTER_AB_TEST_USED,false);
    }


}
