/*
 * A MakeupConfig built from a parsed config file. The constructor only forwards its arguments, and
 * parseConfig calls the three-argument parse, which uses flags 0, level -1 and stamp 0.
 */
package com.renvozo.library.camera.component.ar;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.renvozo.makeup.parse.MakeupData;

import java.util.Map;

public class FileMakeupConfig extends MakeupConfig {

    FileMakeupConfig(@NonNull MakeupData makeupData, @NonNull Map<String, MakeupData> makeupDataCache,
                     @NonNull Map<String, String> makeupPaths, @Nullable String optionalTag, @Nullable String optionalSuffix) {
        super(makeupData, makeupDataCache, makeupPaths, optionalTag, optionalSuffix);
    }

    public static FileMakeupConfig parseConfig(@NonNull String makeupConfigPath, @Nullable String optionalTag,
                                               @Nullable String optionalSuffix) {
        return parse(makeupConfigPath, optionalTag, optionalSuffix);
    }
}
