// Robolectric shadow standing in for the MV core native video track factory (libmtmvcore): a video
// track is a MTMVNative.Track over the source file and its time range (ms).
package com.renvozo.media.mtmvcore;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(MTMVTrack.class)
public class ShadowMTMVTrack extends ShadowMTITrack {

    @Implementation
    protected static long createVideoTrack(String source, long start_time, long end_time, long flags) {
        return MTMVNative.put(new MTMVNative.Track(source, start_time, end_time));
    }
}
