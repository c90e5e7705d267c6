package com.renvozo.makeup.parse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Robolectric shadow standing in for the native effect-configuration parser behind
 * MakeupDataHelper: each parsed configuration gets a handle of its own, and the handle keeps the
 * path it was parsed from, so the effect data handed to the renderer tells which file the app
 * asked for ({@link #pathOf(MakeupData)}).
 */
@Implements(MakeupDataHelper.class)
public class ShadowMakeupDataHelper {

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(1);
    private static final Map<Long, String> PATHS = new ConcurrentHashMap<>();

    @Implementation
    protected static long nParserMakeupData(String type, String source, String base, int bgType, int version) {
        long handle = NEXT_HANDLE.getAndIncrement();
        PATHS.put(handle, type);
        return handle;
    }

    /** The configuration path the data was parsed from, or null. */
    public static String pathOf(MakeupData data) {
        return data == null ? null : PATHS.get(data.nativeInstance());
    }
}
