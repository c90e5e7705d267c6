/*
 * Shared logic for a cached list of experiment codes: per-code hit counts, an access timestamp
 * with an optional time-to-live, and a dirty flag that tells a subclass's toString when cachedJson
 * must be rebuilt. findCodeFlags is the main entry point and refreshes an expired list before
 * counting a hit. buildJson serialises session and local codes into one JSON object.
 */
package com.renvozo.library.abtesting;

import org.json.JSONException;
import org.json.JSONStringer;

abstract class ABTestingCodeCache {

    protected final String version = "3.5.5";
    protected boolean dirty = true; //需要更新
    protected String cachedJson = null; //上次构造json串
    protected AbCode[] codes = null;
    protected long lastAccessTime = 0; //上次命中时间，毫秒级时间戳
    protected long timeoutMillis = 0; //TTL=Time To Live

     /**
      * Writes {"ab_codes":[session codes, then local codes], "last_access", "timeout", "version"}.
      * The three metadata keys come from sessionCodes when present, otherwise from localCodes, and
      * are absent when both are null. A JSONException yields an empty string.
      */
     protected static String buildJson(AbTestCodes sessionCodes, LocalABTestingCodes localCodes) {
        JSONStringer build = new JSONStringer();
        try {
            build.object().key("ab_codes").array();
            if (sessionCodes != null && sessionCodes.codes != null) {
                for (int j = 0; j < sessionCodes.codes.length; j++) {
                    sessionCodes.codes[j].writeJson(build);
                }
            }
            if (localCodes != null && localCodes.codes != null) {
                for (int i = 0; i < localCodes.codes.length; i++) {
                    localCodes.codes[i].writeJson(build);
                }
            }
            build.endArray();
            if (sessionCodes != null) {
                build.key("last_access").value(sessionCodes.lastAccessTime);
                build.key("timeout").value(sessionCodes.timeoutMillis);
                build.key("version").value(sessionCodes.version);
            } else if (localCodes != null) {
                build.key("last_access").value(localCodes.lastAccessTime);
                build.key("timeout").value(localCodes.timeoutMillis);
                build.key("version").value(localCodes.version);
            }
            build.endObject();
            return build.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void touch() {
        lastAccessTime = System.currentTimeMillis();
        dirty = true;
    }

    /**
     * Returns {found, first hit, changed}, and a hit always reports changed. Example: code 7 with
     * count 0 gives {true, true, true}, and the next lookup gives {true, false, true}. After an
     * expiry refresh resets the counts, the next hit is a first hit again. An empty or null list
     * returns all false and leaves the timestamp untouched.
     */
    public boolean[] findCodeFlags(int codeId) {
        if (codes == null || codes.length == 0) {
            return new boolean[]{false, false, false};
        }

        boolean updated = false;
        if (isExpired()) {
            refresh();
            updated = true;
        } else {
            lastAccessTime = System.currentTimeMillis();
            dirty = true;
        }

        for (int i = 0; i < codes.length; ++i) {
            if (codes[i].getCode() == codeId) {
                codes[i].increment();
                return new boolean[]{true, codes[i].getCount() == 1, true};
            }
        }

        return new boolean[]{false, false, updated};
    }

    /**
     * A timeout of zero or less never expires. Example: with lastAccessTime 1000 and timeoutMillis
     * 500, the list is still live at 1500 and expired at 1501.
     */
    public boolean isExpired() {
        return timeoutMillis > 0 && System.currentTimeMillis() - lastAccessTime > timeoutMillis;
    }

    public boolean hasTimeout() {
        return timeoutMillis > 0;
    }

    public void refresh()  {
        if (this.codes != null) {
            for (AbCode code : this.codes) {
                code.reset();
            }
        }
        lastAccessTime = System.currentTimeMillis();
        dirty = true;
    }
}
