// Robolectric shadow standing in for the MV core native group (libmtmvcore): a MTMVNative.Group
// with its duration (ms), speed and tracks.
package com.renvozo.media.mtmvcore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * createVideoGroup registers a Group taking its argument as the duration; addTrack refuses handles
 * of unregistered tracks, and setVolume writes the volume into each track already added.
 */
@Implements(MTMVGroup.class)
public class ShadowMTMVGroup {

    @RealObject
    protected MTMVGroup realGroup;

    private MTMVNative.Group group() {
        MTMVNative.Group group = MTMVNative.get(MTMVGroup.getCPtr(realGroup), MTMVNative.Group.class);
        return group != null ? group : new MTMVNative.Group(0);
    }

    @Implementation
    protected static long createVideoGroup(long base) {
        return MTMVNative.put(new MTMVNative.Group(base));
    }

    @Implementation
    protected void native_setup(long base) {
        MTMVNative.setHandle(realGroup, "mNativeContext", base);
    }

    @Implementation
    protected boolean addTrack(long track) {
        MTMVNative.Track value = MTMVNative.get(track, MTMVNative.Track.class);
        return value != null && group().tracks.add(value);
    }

    @Implementation
    protected int getTrackNum() {
        return group().tracks.size();
    }

    @Implementation
    protected void setSpeed(float speed) {
        group().speed = speed;
    }

    @Implementation
    protected float getSpeed() {
        return group().speed;
    }

    @Implementation
    protected void setDuration(long duration) {
        group().duration = duration;
    }

    @Implementation
    protected long getDuration() {
        return group().duration;
    }

    @Implementation
    protected void setVolume(float volume) {
        for (MTMVNative.Track track : group().tracks) {
            track.volume = volume;
        }
    }
}
