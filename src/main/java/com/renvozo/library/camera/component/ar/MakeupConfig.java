/*
 * Parses a base makeup config file and indexes sibling files that vary it by aspect ratio and
 * camera facing, then hands out the MakeupData that best fits a given facing and ratio. parse
 * records the flags, level and stamp so later parses of variant files use the same settings.
 * getMakeupDataFor builds keys through calcConfigName. loadMakeupData parses a variant on first
 * use, gives it the base data's alpha, color, id and position values, and caches it.
 */
package com.renvozo.library.camera.component.ar;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.makeup.parse.MakeupData;
import com.renvozo.makeup.parse.MakeupDataHelper;
import com.renvozo.makeup.parse.MakeupEffectColor;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
@Deprecated
public class MakeupConfig {
    /**
     * Filled by the constructor. EMPTY_CONFIG is declared below it, so building EMPTY_CONFIG
     * during class initialization fills the map. Declared above it, the constructor would find
     * this field still null.
     */
    @NonNull
    private static final Map<MTCamera.AspectRatio, String> RATIO_SUFFIXES = new HashMap<>();

    static final MakeupConfig EMPTY_CONFIG = new MakeupConfig(new MakeupData(), Collections.<String, MakeupData>emptyMap());

    /**
     * Maps a variant key such as "_4_3_backcamera" to the absolute path of its file.
     */
    private final Map<String, String> makeupPaths;

    /**
     * parseLevel, parseFlags and parseStamp are set by parse after construction and passed again
     * to every variant parse.
     */
    int parseLevel;
    int parseFlags;
    long parseStamp;
    private final String optionalTag;
    private final String optionalSuffix;
    /**
     * Holds variants parsed so far, by key. When there are no variants it is an immutable empty
     * map, and it is never written then, because makeupPaths is also empty and the put is never
     * reached.
     */
    @NonNull
    private final Map<String, MakeupData> makeupDataCache;
    @NonNull
    private final MakeupData makeupData;

    MakeupConfig(@NonNull MakeupData makeupData, @NonNull Map<String, MakeupData> makeupDataCache) {
        this(makeupData, makeupDataCache, Collections.<String, String>emptyMap());
    }

    MakeupConfig(@NonNull MakeupData makeupData, @NonNull Map<String, MakeupData> makeupDataCache,
                 @NonNull Map<String, String> makeupPaths) {
        this(makeupData, makeupDataCache, makeupPaths, null, null);
    }

    MakeupConfig(@NonNull MakeupData makeupData, @NonNull Map<String, MakeupData> makeupDataCache,
                 @NonNull Map<String, String> makeupPaths, @Nullable String optionalTag, @Nullable String optionalSuffix) {
        this.makeupData = makeupData;
        this.makeupDataCache = makeupDataCache;
        this.makeupPaths = makeupPaths;
        this.optionalTag = optionalTag;
        this.optionalSuffix = optionalSuffix;

        // The map is only written here, so later constructions leave it unchanged.
        if (RATIO_SUFFIXES.isEmpty()) {
            RATIO_SUFFIXES.put(MTCamera.AspectRatio.RATIO_9_16, "_9_16");
            RATIO_SUFFIXES.put(MTCamera.AspectRatio.RATIO_1_1, "_1_1");
            RATIO_SUFFIXES.put(MTCamera.AspectRatio.RATIO_4_3, "_4_3");
            RATIO_SUFFIXES.put(MTCamera.AspectRatio.RATIO_16_9, "_16_9");
            RATIO_SUFFIXES.put(MTCamera.AspectRatio.RATIO_18_9, "_18_9");
        }
    }

    @Deprecated
    public static FileMakeupConfig parse(@NonNull String makeupConfigPath, @Nullable String optionalTag,
                                         @Nullable String optionalSuffix) {
        // Default settings are flags 0, level -1 and stamp 0.
        return parse(makeupConfigPath, optionalTag, optionalSuffix, 0, -1, 0L);
    }

    @Deprecated
    @SuppressLint("DefaultLocale")
    public static FileMakeupConfig parse(@NonNull String makeupConfigPath, @Nullable String optionalTag,
                                         @Nullable String optionalSuffix, int flags, int level, long stamp) {
        long t1 = System.currentTimeMillis();
        MakeupData makeupData = MakeupDataHelper.parserMakeupData(makeupConfigPath, optionalTag, optionalSuffix,
                flags, level, stamp);

        // Sibling files named <prefix><variant>.<suffix> are variant configurations, keyed by variant.
        Map<String, String> makeupPathList = null;
        final File makeupFile = new File(makeupConfigPath);
        final String fileName = makeupFile.getName();
        // Takes the last dot. "makeup.plist" gives prefix "makeup" and suffix "plist", and a name
        // with no dot yields no variants.
        final int suffixIndex = fileName.lastIndexOf('.');

        if (suffixIndex != -1) {
            final File parentFile = new File(makeupConfigPath).getParentFile();
            final String prefixName = fileName.substring(0, suffixIndex);
            final String suffixName = fileName.substring(suffixIndex + 1);
            // listFiles returns null if the parent is not a readable directory. That leaves the
            // path map null, and it becomes empty below.
            final File[] fileList = parentFile.listFiles();

            if (fileList != null) {
                makeupPathList = new HashMap<>(fileList.length);
                for (int i = 0; i < fileList.length; i++) {
                    File file = fileList[i];
                    String filename = file.getName();

                    // Key example: "makeup_4_3_backcamera.plist" gives substring(6, 27 - 5 - 1) =
                    // "_4_3_backcamera". The extra -1 drops the dot. The base file itself is
                    // skipped.
                    if (filename.startsWith(prefixName) && filename.endsWith(suffixName) && !filename.equals(fileName)) {
                        makeupPathList.put(filename.substring(prefixName.length(), filename.length() - suffixName.length() - 1),
                                file.getAbsolutePath());
                    }
                }
            }
        }

        Map<String, MakeupData> makeupDataCache = null;
        // With no variants, both maps become immutable empty maps.
        if (makeupPathList == null || makeupPathList.isEmpty()) {
            makeupPathList = Collections.emptyMap();
            makeupDataCache = Collections.emptyMap();
        } else {
            makeupDataCache = new HashMap<>(makeupPathList.size());
        }

        CameraLog.log("MakeupData", "configurationList: " + makeupPathList);
        FileMakeupConfig config = new FileMakeupConfig(makeupData, makeupDataCache, makeupPathList,
                optionalTag, optionalSuffix);
        // These must be set before any getMakeupDataFor call, because variant parses read them.
        config.parseFlags = flags;
        config.parseLevel = level;
        config.parseStamp = stamp;

        CameraLog.log("MakeupData", "parse() elapsed time: " + (System.currentTimeMillis() - t1) + "ms");
        return config;
    }

    @Nullable
    private MakeupData loadMakeupData(@Nullable MTCamera.Facing facing, @Nullable MTCamera.AspectRatio ratio) {
        // With both arguments null the name is "", so the lookup is skipped and null is returned.
        final String configName = calcConfigName(facing, ratio);
        if (!TextUtils.isEmpty(configName)) {
            final MakeupData cache = makeupDataCache.get(configName);
            if (cache != null) {
                CameraLog.log("MakeupData", "MakeupData found: [" + configName + "] from cache.");
                return cache;
            }

            final String makeupPath = makeupPaths.get(configName);
            if (makeupPath != null) {
                // Parsed with the same tag, suffix, flags, level and stamp as the base file.
                MakeupData result = MakeupDataHelper.parserMakeupData(makeupPath, optionalTag, optionalSuffix,
                        parseFlags, parseLevel, parseStamp);

                MakeupDataHelper.replaceFaceliftEffect(result, makeupData);
                // The getters read the base data, so every variant shares the base's alpha,
                // brightness, color, id, opacity and position values.
                result.setBeautyAlpha(getBeautyAlpha());
                result.setBrightness(getBrightness());
                result.setGlossAlpha(getGlossAlpha());
                result.setLightAlpha(getLightAlpha());
                result.setMakeupAlpha(getMakeupAlpha());
                result.setMakeupColor(getMakeupColor());
                result.setMakeupID(getMakeupId());
                result.setMakeupOpcity(getMakeupOpacity());
                result.setMPosition(getMakeupPosition());

                // Cached so the next lookup for this key skips parsing.
                makeupDataCache.put(configName, result);

                CameraLog.log("MakeupData", "MakeupData found: [" + configName + "] path: " + makeupPath);
                return result;
            }
        }

        return null;
    }

    /**
     * Key is ratio part then facing part. (BACK, RATIO_1_1) gives "_1_1_backcamera", (FRONT,
     * RATIO_4_3) gives "_4_3", (BACK, null) gives "_backcamera".
     */
    private static String calcConfigName(@Nullable MTCamera.Facing facing, @Nullable MTCamera.AspectRatio ratio) {
        StringBuilder builder = new StringBuilder();

        if (ratio != null) {
            String ratioName = RATIO_SUFFIXES.get(ratio);
            // FULL_SCREEN has no entry, so it borrows the suffix of its nearest ratio.
            if (TextUtils.isEmpty(ratioName) && ratio == MTCamera.AspectRatio.FULL_SCREEN &&
                    ratio.getFullScreenNearestAspectRatio() != null) {
                ratioName = RATIO_SUFFIXES.get(ratio.getFullScreenNearestAspectRatio());
            }
            // A ratio with no suffix falls back to "_16_9".
            builder.append(TextUtils.isEmpty(ratioName) ? "_16_9" : ratioName);
        }

        // Only BACK adds a part, so front and null facing build the same key.
        if (facing == MTCamera.Facing.BACK) {
            builder.append("_backcamera");
        }
        CameraLog.log("MakeupData", "calc config name is " + builder.toString() + ",aspectRatio:" + ratio);

        return builder.toString();
    }

    public MakeupData getMakeupData() {
        return makeupData;
    }

    /**
     * Tries facing with ratio, then facing alone, then ratio alone, then the base data, so the
     * result is never null. BACK with 4:3 tries "_4_3_backcamera", "_backcamera", "_4_3".
     */
    MakeupData getMakeupDataFor(@Nullable MTCamera.Facing facing, @Nullable MTCamera.AspectRatio ratio) {
        MakeupData result = loadMakeupData(facing, ratio);
        if (result != null) {
            return result;
        }

        result = loadMakeupData(facing, null);
        if (result != null) {
            return result;
        }

        result = loadMakeupData(null, ratio);
        return result != null ? result : makeupData;
    }

    /**
     * This and the other getters below read the base data, never a variant.
     */
    public int getBeautyAlpha() {
        return makeupData.getBeautyAlpha();
    }

    public int getMakeupAlpha() {
        return makeupData.getMakeupAlpha();
    }

    @Nullable
    public MakeupEffectColor getMakeupColor() {
        return makeupData.getMakeupColor();
    }

    public float getMakeupOpacity() {
        return makeupData.getMakeupOpcity();
    }

    public float getBrightness() {
        return makeupData.getBrightness();
    }

    public boolean hasMaterial() {
        return makeupData.getMaterialExits();
    }

    public int getMakeupPosition() {
        return makeupData.getMPosition();
    }

    public long getMakeupId() {
        return makeupData.getMakeupID();
    }

    public float getLightAlpha() {
        return makeupData.getLightAlpha();
    }

    public float getGlossAlpha() {
        return makeupData.getGlossAlpha();
    }
}
