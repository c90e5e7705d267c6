// Stand-in for the makeup SDK's model description (face count, image size, face points and eye
// info read from a model plist).
package com.renvozo.makeup.parse;

public class MakeupModelData {
    private int faceCount;
    private int imageWidth;
    private int imageHeight;
    private float[] facePoints;
    private float[] eyeInfo;

    public void setFaceCount(int faceCount) {
        this.faceCount = faceCount;
    }

    public int getFaceCount() {
        return faceCount;
    }

    public void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public int getImageWidth() {
        return imageWidth;
    }

    public void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public int getImageHeight() {
        return imageHeight;
    }

    public void setFacePoints(float[] facePoints) {
        this.facePoints = facePoints;
    }

    public float[] getFacePoints() {
        return facePoints;
    }

    public void setEyeInfo(float[] eyeInfo) {
        this.eyeInfo = eyeInfo;
    }

    public float[] getEyeInfo() {
        return eyeInfo;
    }
}
