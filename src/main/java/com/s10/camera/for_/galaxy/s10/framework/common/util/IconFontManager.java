package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The icon font IconFontView draws its glyphs with, loaded once from the asset
 * "iconfont/iconfont.ttf"; the default typeface when the asset is missing.
 */
public class IconFontManager {

    public static final String FONT_ASSET = "iconfont/iconfont.ttf";

    private static volatile IconFontManager instance;

    private final Typeface typeface;

    private IconFontManager(Context context) {
        Typeface loaded;
        try {
            loaded = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
        } catch (RuntimeException e) {
            loaded = Typeface.DEFAULT;
        }
        typeface = loaded;
    }

    public static IconFontManager getInstance(Context context) {
        if (instance == null) {
            synchronized (IconFontManager.class) {
                if (instance == null) {
                    instance = new IconFontManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    public Typeface getTypeface() {
        return typeface;
    }
}
