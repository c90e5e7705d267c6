package com.s10.camera.for_.galaxy.s10.common.utils;

import com.renvozo.library.util.d.c;

/**
 * ABSPUtils
 */

public class AbSpManager {
    /**
     * Every flag below uses this one name with its own key. Mark methods pass true and read
     * methods pass false for the same key, and no method here passes false to c.c.
     */
    private static final String SHARED_PREFERENCE_NAME = "ABSPManager";

    private static final String KEY_FIRST_LAUNCH_USER = "KEY_FIRST_LAUNCH_USER";
    public static void markFirstLaunch(){
        c.c(SHARED_PREFERENCE_NAME,KEY_FIRST_LAUNCH_USER,true);
    }

    public static boolean isFirstLaunch(){
        return c.b(SHARED_PREFERENCE_NAME,KEY_FIRST_LAUNCH_USER,false);
    }

    private static final String KEY_AB_CODE_COMPLETE = "KEY_AB_CODE_COMPLETE";

    public static void markAbCodeComplete() {
        c.c(SHARED_PREFERENCE_NAME,KEY_AB_CODE_COMPLETE,true);
    }
    public static boolean isAbCodeComplete() {
        return c.b(SHARED_PREFERENCE_NAME,KEY_AB_CODE_COMPLETE,false);
    }

    private static final String KEY_SUIT_AB_TEST_USED = "KEY_SUIT_AB_TEST_USED";

    public static void markSuitAbTestUsed(){
        c.c(SHARED_PREFERENCE_NAME,KEY_SUIT_AB_TEST_USED,true);
    }

    public static boolean isSuitAbTestUsed(){
        return c.b(SHARED_PREFERENCE_NAME,KEY_SUIT_AB_TEST_USED,false);
    }

    private static final String KEY_FILTER_AB_TEST_USED = "KEY_FILTER_AB_TEST_USED";

    public static void markFilterAbTestUsed(){
        c.c(SHARED_PREFERENCE_NAME,KEY_FILTER_AB_TEST_USED,true);
    }

    public static boolean isFilterAbTestUsed(){
        return c.b(SHARED_PREFERENCE_NAME,KEY_FILTER_AB_TEST_USED,false);
    }


}
