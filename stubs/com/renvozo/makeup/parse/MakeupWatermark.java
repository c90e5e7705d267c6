// Stand-in for the makeup SDK's watermark description (image path, rectangle, blend colour,
// opacity and position read from a watermark plist).
package com.renvozo.makeup.parse;

public class MakeupWatermark {
    private String path;
    private int[] rect;
    private float opcity;
    private float[] mixColor;
    private int position;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setRect(int[] rect) {
        this.rect = rect;
    }

    public int[] getRect() {
        return rect;
    }

    public void setOpcity(float opcity) {
        this.opcity = opcity;
    }

    public float getOpcity() {
        return opcity;
    }

    public void setMixColor(float[] mixColor) {
        this.mixColor = mixColor;
    }

    public float[] getMixColor() {
        return mixColor;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
