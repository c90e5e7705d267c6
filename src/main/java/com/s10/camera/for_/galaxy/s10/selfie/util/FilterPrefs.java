/*
 * Works out the filter id to apply. On a first launch where the AB codes apply, the id F041 is
 * used; otherwise the id stored under CURRENT_APPLY_FILTER_ID is returned.
 */
package com.s10.camera.for_.galaxy.s10.selfie.util;

import com.renvozo.library.util.d.SharedPreferencesUtils;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.common.abtest.ABCodes;
import com.s10.camera.for_.galaxy.s10.common.utils.AbCodeUtil;
import com.s10.camera.for_.galaxy.s10.common.utils.AbSpManager;

public class FilterPrefs {
    public static String getCurrentFilterId() {
        // Evaluated before applyAbCodes is called below.
        boolean needApplyLocalDefFilter = !AbSpManager.isFilterAbTestUsed()
                && AbSpManager.isFirstLaunch()
                && AbSpManager.isAbCodeComplete();

        String defFilter = "";

        if (AbSpManager.isFirstLaunch()) {
            if (AbCodeUtil.applyAbCodes(OxygenApplication.getInstance(), ABCodes.getTestCodes())) {
                // Example: on a first launch with codes applied and the filter test already marked
                // used, F041 is only the fallback for the stored read. If the test is not yet
                // marked, F041 is saved and marked, so later calls skip this path.
                defFilter = "F041";
                if (needApplyLocalDefFilter) {
                    AbSpManager.markFilterAbTestUsed();
                    setCurrentFilterId(defFilter);
                    return defFilter;
                }
            }
        }

        return SharedPreferencesUtils.get("FilterSPManager", "CURRENT_APPLY_FILTER_ID", defFilter);
    }

    public static void setCurrentFilterId(String filterId) {
        SharedPreferencesUtils.put("FilterSPManager", "CURRENT_APPLY_FILTER_ID", filterId);
    }
}
