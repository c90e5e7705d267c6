/*
 * Gson-mapped form of the A/B codes JSON: a list of entries, each holding an integer code and
 * count.
 */
package com.s10.camera.for_.galaxy.s10.common.bean;

import com.google.gson.annotations.SerializedName;
import com.s10.camera.for_.galaxy.s10.framework.common.bean.BaseBean;

import java.util.List;

/**
 * The A/B codes JSON kept by the A/B library: {"ab_codes":[{"code":..,"count":..}, ...]}.
 */
public class AbCodeResultBean extends BaseBean {

    /**
     * Maps the JSON key "ab_codes". The list stays null when that key is absent.
     */
    @SerializedName("ab_codes")
    private List<AbCodesBean> abCodes;

    public List<AbCodesBean> getAbCodes() {
        return abCodes;
    }

    public static class AbCodesBean extends BaseBean {
        /**
         * Both fields stay 0 when their key is missing from the JSON.
         */
        private int code;
        private int count;

        public int getCode() {
            return code;
        }

        public int getCount() {
            return count;
        }
    }
}
