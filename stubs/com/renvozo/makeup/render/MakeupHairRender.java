// Stand-in for the makeup SDK's native hair-colour GL renderer used by CommonGlSurView. GL draws
// nothing here: it keeps the translation, scale and brush size it was given.
package com.renvozo.makeup.render;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class MakeupHairRender implements GLSurfaceView.Renderer {
    private float translateX;
    private float translateY;
    private float scale = 1f;
    private float brushSize;

    public void setTranslateAndScale(float x, float y, float scale) {
        this.translateX = x;
        this.translateY = y;
        this.scale = scale;
    }

    public void setTranslate(float x, float y) {
        this.translateX = x;
        this.translateY = y;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public void setBrushSize(float brushSize) {
        this.brushSize = brushSize;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public float getScale() {
        return scale;
    }

    public float getBrushSize() {
        return brushSize;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
