/*
 * Holds the cached A/B code list and keeps it current. fromJson parses the locally stored form,
 * copyFrom clones codes from LocalABTestingCodes, and mergeFrom replaces the list with a server
 * response while keeping the counts of codes already held. Every mutator sets dirty. toString
 * calls refresh when isExpired reports a timeout, and rebuilds cachedJson only while dirty is set.
 */
package com.renvozo.library.abtesting;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class AbTestCodes extends ABTestingCodeCache {
    public AbTestCodes() {
    }

    /**
     * Returns null for null or empty input and for any parse failure, such as malformed JSON or no
     * "ab_codes" array. Entries that AbCode rejects are dropped instead of failing the whole
     * parse. A missing timeout becomes 0, and a missing last_access becomes the current time, so
     * such a cache counts as just accessed.
     */
    public static AbTestCodes fromJson(String proxyData) {
        if (TextUtils.isEmpty(proxyData)) {
            return null;
        }
        try {
            JSONObject jsonObject = new JSONObject(proxyData);
            AbTestCodes cache = new AbTestCodes();
            JSONArray codesJson = jsonObject.getJSONArray("ab_codes");
            int codesLength = codesJson.length();
            List<AbCode> list = new ArrayList<AbCode>(codesLength);
            for (int i = 0; i < codesLength; i++) {
                AbCode code = AbCode.fromJson(codesJson.getJSONObject(i), true);
                if (code != null) {
                    list.add(code);
                }
            }
            cache.codes = list.toArray(new AbCode[list.size()]);
            cache.timeoutMillis = jsonObject.optInt("timeout", 0);
            cache.lastAccessTime = jsonObject.optLong("last_access", System.currentTimeMillis());

            // The raw input is kept, but dirty is still set, so the first toString regenerates the
            // JSON from the parsed fields and does not return this string.
            cache.cachedJson = proxyData;
            cache.dirty = true;
            return cache;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds new AbCode objects, so later increment or reset calls on this cache leave the
     * source's objects untouched. A null or empty source leaves both codes and dirty unchanged.
     */
    protected void copyFrom(LocalABTestingCodes localABTestingCodes) {
        if (localABTestingCodes == null || localABTestingCodes.codes == null || localABTestingCodes.codes.length <= 0) {
            return;
        }
        codes = new AbCode[localABTestingCodes.codes.length];
        AbCode abCode;
        for (int i = 0; i < codes.length; i++) {
            abCode = localABTestingCodes.codes[i];
            codes[i] = new AbCode(abCode.getCode(), abCode.getCount());
        }
        dirty = true;
    }

    /**
     * The result follows the response order. A server code not yet held is added with its
     * hit_count, and a held code missing from the response is dropped. If parsing throws, codes
     * and timeout keep their old values, but dirty is set anyway.
     */
    public void mergeFrom(JSONObject content, long lastAccess) {
        try {
            JSONArray codesJson = content.getJSONArray("ab_codes");
            int codesLength = codesJson.length();
            List<AbCode> list = new ArrayList<AbCode>(codesLength);
            outter:
            for (int i = 0; i < codesLength; i++) {
                AbCode code = AbCode.fromJson(codesJson.getJSONObject(i), false);
                if (code == null) {
                    continue;
                }
                // 已存在的 code 沿用本地对象，保留其计数
                if (codes != null && codes.length != 0) {
                    // Linear scan for each server entry, so n server codes against m held codes
                    // cost up to n*m comparisons. The first held match wins, and continue outter
                    // moves on so the code is added only once.
                    for (int j = 0; j < codes.length; j++) {
                        if (codes[j].getCode() != code.getCode()) {
                            continue;
                        }
                        list.add(codes[j]);
                        continue outter;
                    }
                }
                list.add(code);
            }
            codes = list.toArray(new AbCode[list.size()]);
            // "session" is in seconds: 1800 gives 1,800,000 ms. fromJson, by contrast, stores
            // "timeout" without scaling.
            timeoutMillis = content.optInt("session", 0) * 1000L;
            this.lastAccessTime = lastAccess;
        } catch (Exception e) {
            e.printStackTrace();
        }
        dirty = true;
    }

    @Override
    public String toString() {
        // The expiry check runs on every read of the string, before the cached JSON is rebuilt or
        // returned.
        if (isExpired()) {
            // 超时重刷新
            refresh();
        }
        if (dirty) {
            dirty = false;
            // Clearing dirty before rebuilding means repeated calls return the same string until a
            // mutator sets the flag again.
            cachedJson = buildJson(this, null);
        }
        return cachedJson;
    }
}
