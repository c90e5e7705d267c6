package com.renvozo.library.camera.component.previewmanager;

import android.graphics.Bitmap;

import com.renvozo.flycamera.Encoder;
import com.renvozo.flycamera.Size;
import com.renvozo.flycamera.engine.CameraPreviewManager;

/**
 * Recording side of the camera preview: the render engine's encoder output and how preview
 * frames are drawn into it (orientation, mirroring, playback speed, watermark).
 */
public class PreviewView {

    private final CameraPreviewManager engine;

    PreviewView(CameraPreviewManager engine) {
        this.engine = engine;
    }

    public Encoder getEncoder() {
        return engine.getRecordInfo();
    }

    public void setPlaybackSpeed(float playbackSpeed) {
        engine.setRecordSpeed(playbackSpeed);
    }

    public void setRecordOrientation(int recordOrientation) {
        engine.setRecordOrientation(recordOrientation);
    }

    public void setFlipEnabled(boolean flipEnabled) {
        engine.setXMirrorWhenRecord(flipEnabled);
    }

    public void setWatermark(Bitmap watermark, int orientation, Size size) {
        engine.setWaterMark(watermark, orientation, size);
    }

    public void setWatermarkEnabled(boolean watermarkEnabled) {
        engine.setRecordWithWaterMark(watermarkEnabled);
    }
}
