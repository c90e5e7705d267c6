// Robolectric shadow standing in for the MV core native track (libmtmvcore): the handle points at
// a MTMVNative.Track holding the placement (size, centre), volume and visibility.
package com.renvozo.media.mtmvcore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Getters and setters act on the MTMVNative.Track registered under the handle; with none
 * registered, each call works on a fresh empty Track, so settings are dropped and getters return
 * defaults.
 */
@Implements(MTITrack.class)
public class ShadowMTITrack {

    @RealObject
    protected MTITrack realTrack;

    private MTMVNative.Track track() {
        MTMVNative.Track track = MTMVNative.get(MTITrack.getCPtr(realTrack), MTMVNative.Track.class);
        return track != null ? track : new MTMVNative.Track("", 0, 0);
    }

    @Implementation
    protected void native_setup(long nativeT) {
        MTMVNative.setHandle(realTrack, "mNativeContext", nativeT);
    }

    @Implementation
    protected void setWidthAndHeight(int w, int h) {
        track().width = w;
        track().height = h;
    }

    @Implementation
    protected int getWidth() {
        return track().width;
    }

    @Implementation
    protected int getHeight() {
        return track().height;
    }

    @Implementation
    protected void setCenter(float w, float h) {
        track().centerX = w;
        track().centerY = h;
    }

    @Implementation
    protected float getCenterX() {
        return track().centerX;
    }

    @Implementation
    protected float getCenterY() {
        return track().centerY;
    }

    @Implementation
    protected void setVolume(float volume) {
        track().volume = volume;
    }

    @Implementation
    protected float getVolume() {
        return track().volume;
    }

    @Implementation
    protected void setVisible(boolean v) {
        track().visible = v;
    }

    @Implementation
    protected boolean isVisible() {
        return track().visible;
    }

    @Implementation
    protected long getDuration() {
        return track().end - track().start;
    }
}
