// Stand-in for the makeup SDK's native colour configuration of an effect. Keeps the handle and id.
package com.renvozo.makeup.parse;

public class MakeupEffectColor {
    private final long nativeInstance;
    private long colorID;

    public MakeupEffectColor(long nativeInstance) {
        this.nativeInstance = nativeInstance;
    }

    public long nativeInstance() {
        return nativeInstance;
    }

    public void setColorID(long colorID) {
        this.colorID = colorID;
    }

    public long getColorID() {
        return colorID;
    }
}
