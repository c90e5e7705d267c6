// Stand-in for the native real-time segmentation detector. There is no GL here, so GL3 (which the
// detector needs) is reported as unsupported.
package com.renvozo.core.segment;

public class MteSegmentRealtimeDetector {

    public static boolean checkGL3Support() {
        return false;
    }
}
