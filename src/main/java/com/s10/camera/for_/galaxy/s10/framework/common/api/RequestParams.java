/*
 * Holds request parameters as two parallel lists, keys and values, kept in the same order.
 * Duplicate keys are kept. Lookups by key find the first match. The lists are rendered either as a
 * URL-encoded query string or as a HashMap.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.api;

import android.text.TextUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 请求参数处理
 */
public class RequestParams {

    private ArrayList<String> keys = new ArrayList<>();

    private ArrayList<String> values = new ArrayList<>();

    /**
     * Returns the position of the first occurrence, so getValue on a duplicated key sees the
     * earliest value.
     */
    private int indexOfKey(String key) {
        if (keys.contains(key)) {
            return keys.indexOf(key);
        } else {
            return -1;
        }
    }

    public String keyAt(int index) {
        if (index < 0 || index >= keys.size()) {
            return "";
        } else {
            return keys.get(index);
        }
    }

    public void put(String key, double value) {
        keys.add(key);
        values.add(String.valueOf(value));
    }

    public void put(String key, int value) {
        keys.add(key);
        values.add(String.valueOf(value));
    }

    /**
     * An empty or null key is dropped silently, but a null value is stored and later skipped by
     * toQueryString.
     */
    public void put(String key, String value) {
        if(!TextUtils.isEmpty(key)) {
            keys.add(key);
            values.add(value);
        }
    }

    public String getValue(String key) {
        int index = indexOfKey(key);
        if (index < 0 || index >= keys.size()) {
            return null;
        } else {
            return values.get(index);
        }
    }

    public String valueAt(int index) {
        if (index < 0 || index >= keys.size()) {
            return null;
        } else {
            return values.get(index);
        }
    }


    /**
     * Pairs with a null value are skipped, and "&" goes only between emitted pairs. Example: a=1,
     * b=null and c="x y" give "a=1&c=x+y".
     */
    public String toQueryString() {
        boolean firstDone = false;
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < size(); i++) {
            String value = valueAt(i);
            if (value != null) {
                if (firstDone) {
                    sb.append("&");
                } else {
                    firstDone = true;
                }
                sb.append(URLEncoder.encode(keyAt(i)) + "=" + URLEncoder.encode(valueAt(i)));
            }
        }
        return sb.toString();
    }

    public int size() {
        return keys.size();
    }

    /**
     * Duplicate keys collapse, with later entries overwriting earlier ones; null values are kept
     * as null map values.
     */
    public HashMap<String, String> toMap() {
        HashMap<String, String> map = new HashMap<String, String>(keys.size());
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            map.put(keys.get(i), values.get(i));
        }
        return map;
    }
}
