/*
 * MTITrack subclass that declares only private static natives; its protected constructor hands 0
 * to the parent's native_setup.
 */
package com.renvozo.media.mtmvcore;

public class MTSpriteTrack extends MTITrack {
    private static native long createPictureTrack(String path, long start_time, long end_time);
    private static native void updateTexture(long base, String path);
    private static native long createTextTemplateTrack(String json_str);

    protected MTSpriteTrack() {
        super(0);
    }
}
