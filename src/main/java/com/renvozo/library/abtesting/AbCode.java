/*
 * Holds one A/B test code with a hit counter. It reads either the local JSON shape
 * ("code"/"count") or the server shape ("ab_code"/"hit_count"), and it always writes the local
 * shape, so a saved entry can be read back with local set to true.
 */
package com.renvozo.library.abtesting;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;

class AbCode {
    private int code;
    private int count;

    private AbCode() {
    }

    public AbCode(int code) {
        this.code = code;
    }

    protected AbCode(int code, int count) {
        this.code = code;
        this.count = count;
    }

    /**
     * A missing or non-integer code key makes getInt throw, and the method then prints the
     * exception and returns null, so callers must skip null. A missing count becomes 0. For
     * example, {"ab_code":12} with local false gives code 12 and count 0.
     */
    public static AbCode fromJson(JSONObject jsonObject, boolean local) {
        AbCode abCode = null;
        try {
            abCode = new AbCode();
            if (local) {
                abCode.code = jsonObject.getInt("code");
                abCode.count = jsonObject.optInt("count", 0);
            } else {
                abCode.code = jsonObject.getInt("ab_code");
                abCode.count = jsonObject.optInt("hit_count", 0);
            }
            return abCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public int getCode() {
        return code;
    }

    /**
     * Emits {"code":c,"count":n} into the caller's stringer, which must be at a point that accepts
     * a value, such as inside an array.
     */
    public void writeJson(JSONStringer stringer) {
        try {
            stringer
                    .object()
                    .key("code").value(code)
                    .key("count").value(count)
                    .endObject();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public int getCount() {
        return count;
    }

    public void increment() {
        count++;
    }

    public void reset() {
        count = 0;
    }
}
