package com.renvozo.library.camera.component.previewmanager;

import android.graphics.Bitmap;

import com.renvozo.flycamera.Encoder;
import com.renvozo.flycamera.Size;

/**
 * Recording side of the camera preview: the encoder the preview frames are drawn into and how
 * they are drawn there (orientation, mirroring, playback speed, watermark).
 */
public class PreviewView {

    private final Encoder encoder = new Encoder();
    private float playbackSpeed = 1f;
    private int recordOrientation;
    private boolean flipEnabled = true;
    private Bitmap watermark;
    private int watermarkOrientation;
    private Size watermarkSize;
    private boolean watermarkEnabled;

    public Encoder getEncoder() {
        return encoder;
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        this.playbackSpeed = playbackSpeed;
    }

    public float getPlaybackSpeed() {
        return playbackSpeed;
    }

    public void setRecordOrientation(int recordOrientation) {
        this.recordOrientation = recordOrientation;
    }

    public int getRecordOrientation() {
        return recordOrientation;
    }

    public void setFlipEnabled(boolean flipEnabled) {
        this.flipEnabled = flipEnabled;
    }

    public boolean isFlipEnabled() {
        return flipEnabled;
    }

    public void setWatermark(Bitmap watermark, int orientation, Size size) {
        this.watermark = watermark;
        this.watermarkOrientation = orientation;
        this.watermarkSize = size;
    }

    public void setWatermarkEnabled(boolean watermarkEnabled) {
        this.watermarkEnabled = watermarkEnabled;
    }

    public boolean isWatermarkEnabled() {
        return watermarkEnabled && watermark != null && !watermark.isRecycled();
    }

    public Bitmap getWatermark() {
        return watermark;
    }

    public int getWatermarkOrientation() {
        return watermarkOrientation;
    }

    public Size getWatermarkSize() {
        return watermarkSize;
    }
}
