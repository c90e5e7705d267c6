package com.renvozo.library.camera.component.videorecorder.overlay;

import com.renvozo.media.TimeMapper;

/**
 * Time mapper built from a record mapping: pairs of {input ms, output ms}, ascending, between
 * which times are interpolated linearly. Frames after the last input point are dropped.
 */
public class WatermarkOverlay implements TimeMapper {

    private final float[] mapping;

    public WatermarkOverlay(float[] mapping) {
        this.mapping = mapping;
    }

    @Override
    public boolean accept(long timeNs) {
        if (mapping == null || mapping.length < 2) {
            return true;
        }
        return timeNs / 1000000f <= mapping[mapping.length - 2];
    }

    @Override
    public long map(long timeNs) {
        if (mapping == null || mapping.length < 4) {
            return timeNs;
        }
        float ms = timeNs / 1000000f;
        for (int i = 0; i + 3 < mapping.length; i += 2) {
            float in0 = mapping[i];
            float out0 = mapping[i + 1];
            float in1 = mapping[i + 2];
            float out1 = mapping[i + 3];
            if (ms <= in1 || i + 4 >= mapping.length) {
                float f = in1 == in0 ? 0f : (ms - in0) / (in1 - in0);
                return (long) ((out0 + f * (out1 - out0)) * 1000000L);
            }
        }
        return timeNs;
    }
}
