// Stand-in for the flycamera texture-modifier stage (lets the app change the camera texture on the
// GL thread before effects run). GL draws nothing here: on each drawn frame it hands the modifier
// the input texture of the render target and its size.
package com.renvozo.flycamera.engine.detector.impl;

import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.engine.RenderEngine;
import com.renvozo.flycamera.engine.frame.PreviewInfo;
import com.renvozo.flycamera.engine.listener.FrameListener;

public class TextureModifierDetector implements FrameListener {
    private volatile FrameData.TextureModifier textureModifier;

    public void setTextureModifier(FrameData.TextureModifier textureModifier) {
        this.textureModifier = textureModifier;
    }

    public FrameData.TextureModifier getTextureModifier() {
        return textureModifier;
    }

    @Override
    public void onDrawTexture(RenderEngine engine, PreviewInfo previewInfo, FrameData.FrameParams frameParams) {
        FrameData.TextureModifier modifier = textureModifier;
        if (modifier != null && frameParams.renderTarget != null) {
            modifier.onTextureModify(frameParams.renderTarget.getInputTexture(),
                    frameParams.renderTarget.getWidth(), frameParams.renderTarget.getHeight());
        }
    }
}
