package com.renvozo.makeup.parse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Robolectric shadow standing in for the native effect-configuration parser behind
 * MakeupDataHelper: parsing makes the same empty effect data the native default gives, and keeps
 * the path each one was parsed from, so the effect data handed to the renderer tells which file
 * the app asked for ({@link #pathOf(MakeupData)}).
 */
@Implements(MakeupDataHelper.class)
public class ShadowMakeupDataHelper {

    private static final Map<MakeupData, String> PATHS = Collections.synchronizedMap(new WeakHashMap<MakeupData, String>());

    @Implementation
    protected static MakeupData parserMakeupData(String jsmPath, String jsbPath, String soundPath, int bgType,
                                                 int version, long id) {
        if (jsmPath == null) {
            return null;
        }
        MakeupData data = new MakeupData(0);
        data.setMPosition(version);
        data.setMakeupID(id);
        PATHS.put(data, jsmPath);
        return data;
    }

    /** The configuration path the data was parsed from, or null. */
    public static String pathOf(MakeupData data) {
        return data == null ? null : PATHS.get(data);
    }
}
