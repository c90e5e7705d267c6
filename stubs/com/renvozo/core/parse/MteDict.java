// Stand-in for the core plist node (dictionary or array read from a plist file). An array's entries
// are kept under their index as key; objectForIndex reads entries of either kind in file order.
package com.renvozo.core.parse;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MteDict {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final List<Object> values = new ArrayList<>();

    public void setObjectForKey(String key, Object value) {
        if (!map.containsKey(key)) {
            values.add(value);
        } else {
            values.set(new ArrayList<>(map.keySet()).indexOf(key), value);
        }
        map.put(key, value);
    }

    public void addObject(Object value) {
        setObjectForKey(String.valueOf(values.size()), value);
    }

    public int size() {
        return values.size();
    }

    public Object objectForIndex(int index) {
        return index >= 0 && index < values.size() ? values.get(index) : null;
    }

    public Object objectForKey(String key) {
        return map.get(key);
    }

    public String stringValueForKey(String key) {
        Object value = map.get(key);
        return value == null ? null : value.toString();
    }

    public MteDict dictForKey(String key) {
        Object value = map.get(key);
        return value instanceof MteDict ? (MteDict) value : null;
    }
}
