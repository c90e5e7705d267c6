// Stand-in for the makeup SDK's native effect data (a handle to a parsed effect configuration).
// Keeps the handle and the ids it was given.
package com.renvozo.makeup.parse;

public class MakeupData {
    private final long nativeInstance;
    private int mPosition;
    private long makeupID;
    private MakeupWatermark makeupWatermark;
    private int beautyAlpha;
    private int makeupAlpha;
    private MakeupEffectColor makeupColor;
    private float makeupOpcity;
    private float brightness;
    private float lightAlpha;
    private float glossAlpha;
    private boolean materialExits = true;

    public MakeupData() {
        this(0);
    }

    public MakeupData(long nativeInstance) {
        this.nativeInstance = nativeInstance;
    }

    public long nativeInstance() {
        return nativeInstance;
    }

    public void setMPosition(int position) {
        this.mPosition = position;
    }

    public int getMPosition() {
        return mPosition;
    }

    public void setMakeupID(long makeupID) {
        this.makeupID = makeupID;
    }

    public long getMakeupID() {
        return makeupID;
    }

    public MakeupWatermark getMakeupWatermark() {
        return makeupWatermark;
    }

    public void setBeautyAlpha(int beautyAlpha) {
        this.beautyAlpha = beautyAlpha;
    }

    public int getBeautyAlpha() {
        return beautyAlpha;
    }

    public void setMakeupAlpha(int makeupAlpha) {
        this.makeupAlpha = makeupAlpha;
    }

    public int getMakeupAlpha() {
        return makeupAlpha;
    }

    public void setMakeupColor(MakeupEffectColor makeupColor) {
        this.makeupColor = makeupColor;
    }

    public MakeupEffectColor getMakeupColor() {
        return makeupColor;
    }

    public void setMakeupOpcity(float makeupOpcity) {
        this.makeupOpcity = makeupOpcity;
    }

    public float getMakeupOpcity() {
        return makeupOpcity;
    }

    public void setBrightness(float brightness) {
        this.brightness = brightness;
    }

    public float getBrightness() {
        return brightness;
    }

    public void setLightAlpha(float lightAlpha) {
        this.lightAlpha = lightAlpha;
    }

    public float getLightAlpha() {
        return lightAlpha;
    }

    public void setGlossAlpha(float glossAlpha) {
        this.glossAlpha = glossAlpha;
    }

    public float getGlossAlpha() {
        return glossAlpha;
    }

    /** Whether the effect's material files were found (no native parser here: always true). */
    public boolean getMaterialExits() {
        return materialExits;
    }
}
