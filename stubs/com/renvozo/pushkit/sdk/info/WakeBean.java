// Stand-in for the push SDK's wake task of a strategy answer.
package com.renvozo.pushkit.sdk.info;

import java.util.ArrayList;
import java.util.List;

public class WakeBean {

    /** Wake type (1 or 2). */
    public int type;
    public String pkg;

    /**
     * The tasks whose type is not the given (shielded) one; null stays null.
     */
    public static List<WakeBean> clearExceptionTask(List<WakeBean> list, int type) {
        if (list == null) {
            return null;
        }
        List<WakeBean> result = new ArrayList<>();
        for (WakeBean bean : list) {
            if (bean != null && bean.type != type) {
                result.add(bean);
            }
        }
        return result;
    }
}
