package com.renvozo.widget.layeredimageview.layer;

import com.renvozo.widget.layeredimageview.AbsLayerContainer;

/**
 * The layer that moves and scales the container's image.
 */
public class ImageMatrixLayer extends LayerBase<AbsLayerContainer> {

    /** What a double tap does to the image. */
    public enum DoubleTapAction {
        NONE,
        SCALE_MAX_OR_RESTORE
    }

    public ImageMatrixLayer(AbsLayerContainer container) {
        super(container);
    }
}
