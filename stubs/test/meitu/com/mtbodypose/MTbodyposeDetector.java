// Stand-in for the native body-pose detector: no model loads, detect finds no body (count 0).
package test.meitu.com.mtbodypose;

import java.nio.ByteBuffer;

public class MTbodyposeDetector {
    private static final MTbodyposeDetector INSTANCE = new MTbodyposeDetector();
    private boolean enabled = true;

    public static MTbodyposeDetector getInstance() {
        return INSTANCE;
    }

    public boolean isModelLoaded() {
        return false;
    }

    public boolean isInitialized() {
        return false;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean loadModel(String poseModel, String rcnnModel, String rpnModel) {
        return false;
    }

    public int detect(int rotation, ByteBuffer image, int width, int height, int stride, MTbodyposeData data) {
        return 0;
    }

    public int detect(int rotation, byte[] image, int width, int height, int stride, MTbodyposeData data) {
        return 0;
    }

    public void release() {
    }
}
