/*
 * Contract shared by selectable effect items: how they are identified, how they look, whether they
 * are original, and how their alpha is read, set and reset.
 */
package com.s10.camera.for_.galaxy.s10.framework.selfie.data;

import java.io.Serializable;

public interface IOxygenItem extends Serializable {
    boolean isInside();

    boolean isOriginal();

    int getUIColor();

    String getId();

    String getItemAssetsThumb();

    /**
     * SDCard中的缩略图路径，assets中的请参阅
     * {@link #getItemAssetsThumb()}
     */
    String getItemSDCardThumb();

    String getItemName();

    void resetAlpha();

    int getAlpha();

    void setAlpha(int alpha);

    float getNoneEffectNativeProgress();
}
