// Robolectric shadow standing in for the MV core native timeline (libmtmvcore): a
// MTMVNative.TimeLine with its groups and subtitles.
package com.renvozo.media.mtmvcore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * native_setup registers a new TimeLine when handed 0. pushBackGroup and addSubtitle skip
 * unregistered handles, setVolume ignores an out-of-range group index, and native_finalize drops
 * the registry entry.
 */
@Implements(MTMVTimeLine.class)
public class ShadowMTMVTimeLine {

    @RealObject
    protected MTMVTimeLine realTimeLine;

    private MTMVNative.TimeLine timeLine() {
        MTMVNative.TimeLine timeLine = MTMVNative.get(realTimeLine.getNativeContext(), MTMVNative.TimeLine.class);
        return timeLine != null ? timeLine : new MTMVNative.TimeLine();
    }

    @Implementation
    protected void native_setup(long nativeT) {
        long handle = nativeT != 0 ? nativeT : MTMVNative.put(new MTMVNative.TimeLine());
        MTMVNative.setHandle(realTimeLine, "mNativeContext", handle);
    }

    @Implementation
    protected void native_finalize() {
        MTMVNative.remove(realTimeLine.getNativeContext());
    }

    @Implementation
    protected void pushBackGroup(long group) {
        MTMVNative.Group value = MTMVNative.get(group, MTMVNative.Group.class);
        if (value != null) {
            timeLine().groups.add(value);
        }
    }

    @Implementation
    protected int getGroupNum() {
        return timeLine().groups.size();
    }

    @Implementation
    protected long getDuration() {
        return timeLine().getDuration();
    }

    @Implementation
    protected void addSubtitle(long subtitle) {
        MTMVNative.Subtitle value = MTMVNative.get(subtitle, MTMVNative.Subtitle.class);
        if (value != null) {
            timeLine().subtitles.add(value);
        }
    }

    @Implementation
    protected void setVolume(float value, int groupIndex) {
        if (groupIndex >= 0 && groupIndex < timeLine().groups.size()) {
            for (MTMVNative.Track track : timeLine().groups.get(groupIndex).tracks) {
                track.volume = value;
            }
        }
    }
}
