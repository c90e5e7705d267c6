/*
 * Holds two Drawer instances and a one-slot texture id array for the engine's draw calls. The
 * drawers exist only between initPrograms and release, so the getters return null outside that
 * time.
 */
package com.renvozo.flycamera.engine;

import com.renvozo.flycamera.Drawer;
import com.renvozo.flycamera.log.Logger2;

public class RenderPrograms {
    private Drawer primaryProgram;
    private Drawer secondaryProgram;
    /**
     * One shared slot; each draw overwrites index 0 instead of allocating a new array.
     */
    private int[] textureIds = new int[1];

    RenderPrograms() {
    }

    void initPrograms() {
        Logger2.debug("RenderTexturePrograms", "initPrograms");
        primaryProgram = new Drawer(1);
        secondaryProgram = new Drawer(5);
    }

    /**
     * Nulls each drawer after releasing it, so a second call does nothing.
     */
    void release() {
        Logger2.debug("RenderTexturePrograms", "release");
        if (primaryProgram != null) {
            primaryProgram.release();
            primaryProgram = null;
        }
        if (secondaryProgram != null) {
            secondaryProgram.release();
            secondaryProgram = null;
        }
    }

    int[] getTextureIds() {
        return textureIds;
    }

    public Drawer getPrimaryDrawer() {
        return primaryProgram;
    }

    public Drawer getSecondaryDrawer() {
        return secondaryProgram;
    }
}
