/*
 * Each frame time is split into whole seconds and a fraction of a second, and only the fraction
 * goes through the curve. The fraction is treated as the curve's x, solved back to the curve
 * parameter t by bisection, and read off as y. Whole seconds plus the eased fraction are then
 * divided by the record speed.
 */
package com.renvozo.library.camera.component.videorecorder.overlay;

import com.renvozo.media.TimeMapper;

/**
 * Time mapper for a recording sped up or slowed down by a constant record speed, eased by a
 * cubic Bezier speed curve over each second of input.
 */
public class CropOverlay implements TimeMapper {

    private static final long SECOND_NS = 1000000000L;

    private final float recordSpeed;
    private float x1 = 0f;
    private float y1 = 0f;
    private float x2 = 1f;
    private float y2 = 1f;

    public CropOverlay(float recordSpeed) {
        // A speed of zero or below falls back to 1, so map never divides by zero or reverses time.
        this.recordSpeed = recordSpeed > 0 ? recordSpeed : 1f;
    }

    public void setControlPoints(float x1, float y1, float x2, float y2) {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    @Override
    public boolean accept(long timeNs) {
        return timeNs >= 0;
    }

    @Override
    public long map(long timeNs) {
        // With the default control points, x(t) and y(t) are the same polynomial, so the easing is
        // the identity: at speed 2, 1.5 s maps to (1 s + 0.5 s) / 2 = 0.75 s.
        long whole = timeNs / SECOND_NS;
        float part = (timeNs % SECOND_NS) / (float) SECOND_NS;
        float eased = bezierY(solveT(part));
        return (long) ((whole * SECOND_NS + eased * SECOND_NS) / recordSpeed);
    }

    private float solveT(float x) {
        float lo = 0f;
        float hi = 1f;
        // Twenty halvings narrow [0, 1] to about a millionth. The search assumes bezier(t, x1, x2)
        // rises with t.
        for (int i = 0; i < 20; i++) {
            float mid = (lo + hi) / 2f;
            if (bezier(mid, x1, x2) < x) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return (lo + hi) / 2f;
    }

    private float bezierY(float t) {
        return bezier(t, y1, y2);
    }

    private static float bezier(float t, float p1, float p2) {
        float u = 1f - t;
        // The start point is 0 and the end point is 1, so only the two inner control points and
        // the t³ term remain.
        return 3 * u * u * t * p1 + 3 * u * t * t * p2 + t * t * t;
    }
}
