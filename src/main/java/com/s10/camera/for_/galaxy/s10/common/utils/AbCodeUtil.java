/*
 * Reads and applies A/B experiment assignments through ABTestingManager. toAbCodeString turns the
 * library's stored JSON into a bracketed, comma-separated list of codes. applyAbCodes picks
 * between the first two selectors of an array, such as those built by ABCodes.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.renvozo.library.abtesting.ABTestingManager;
import com.renvozo.library.abtesting.ExperimentSelector;
import com.s10.camera.for_.galaxy.s10.common.bean.AbCodeResultBean;
import com.s10.camera.for_.galaxy.s10.framework.common.util.GsonProvider;

import java.util.List;

/**
 * Ab Code Util
 */
public class AbCodeUtil {

    @Deprecated
    public static String toAbCodeString(@NonNull Context context) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        // Example: JSON whose abCodes hold codes 2945 and 3003 yields "[2945,3003]". An empty
        // string, a null bean or an empty list yields "[]".
        String abCodeString = ABTestingManager.getCodeString(context);
        try {
            if (!TextUtils.isEmpty(abCodeString)) {
                Gson gson = GsonProvider.getInstance().getGson();
                AbCodeResultBean resultBean = gson.fromJson(abCodeString, AbCodeResultBean.class);
                if (resultBean != null) {
                    List<AbCodeResultBean.AbCodesBean> codes = resultBean.getAbCodes();
                    if (codes != null && !codes.isEmpty()) {
                        for (int i = 0; i < codes.size(); i++) {
                            if (i != 0) {
                                builder.append(",");
                            }
                            AbCodeResultBean.AbCodesBean code = codes.get(i);
                            builder.append(code.getCode());
                        }
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            // fromJson throws before anything is appended, so malformed JSON yields the raw string
            // wrapped in brackets.
            builder.append(abCodeString);

            e.printStackTrace();
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * 应用AB测试的方案
     *
     * @param code1 方案1
     * @param code2 方案2
     * @return true 是方案1, false 是方案2. 注意: 如果两个都不命中, 会返回false.
     */
    private static boolean applyAbCodePair(@NonNull Context context, ExperimentSelector code1, ExperimentSelector code2) {
        if (ABTestingManager.isInExperiment(context, code1)) {
            return true;
        } else {
            // The second selector is checked only when the first misses, and its answer does not
            // change the false return.
            ABTestingManager.isInExperiment(context, code2);
            return false;
        }
    }

    /**
     * 应用AB测试的方案
     *
     * @param tests 方案
     * @return true 是方案1, false 是方案2. 注意: 如果两个都不命中, 会返回false.
     */
    public static boolean applyAbCodes(@NonNull Context context, ExperimentSelector[] tests) {
        // A null array, or one with fewer than two selectors, returns false without asking the
        // library; entries past index 1 are ignored.
        if (tests == null || tests.length < 2) {
            return false;
        }

        return applyAbCodePair(context, tests[0], tests[1]);
    }
}
