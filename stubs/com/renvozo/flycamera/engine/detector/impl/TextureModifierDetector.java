// Stand-in for the flycamera texture-modifier stage (lets the app change the camera texture on the
// GL thread before effects run). GL draws nothing here: it keeps the modifier it was given.
package com.renvozo.flycamera.engine.detector.impl;

import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.engine.RenderEngine;
import com.renvozo.flycamera.engine.frame.PreviewInfo;
import com.renvozo.flycamera.engine.listener.FrameListener;

public class TextureModifierDetector implements FrameListener {
    private FrameData.TextureModifier textureModifier;

    public void setTextureModifier(FrameData.TextureModifier textureModifier) {
        this.textureModifier = textureModifier;
    }

    public FrameData.TextureModifier getTextureModifier() {
        return textureModifier;
    }

    @Override
    public void onDrawTexture(RenderEngine engine, PreviewInfo previewInfo, FrameData.FrameParams frameParams) {
    }
}
