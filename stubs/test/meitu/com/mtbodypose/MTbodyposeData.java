// Stand-in for the native body-pose result holder: always empty (no bodies, no points).
package test.meitu.com.mtbodypose;

import android.graphics.PointF;

import java.util.ArrayList;

public class MTbodyposeData {

    public static MTbodyposeData create() {
        return new MTbodyposeData();
    }

    public int getCount() {
        return 0;
    }

    public ArrayList<PointF> getPoints(int index, int width, int height) {
        return null;
    }

    public float[] getConfidence(int index) {
        return null;
    }

    public void release() {
    }
}
