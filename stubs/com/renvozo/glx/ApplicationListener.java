// Stand-in for the glx SDK's render-loop listener: callbacks of the GL view's lifecycle and touches.
package com.renvozo.glx;

public interface ApplicationListener {
    void create();

    void render();

    void resize(int width, int height);

    void pause();

    void resume();

    void dispose();

    void touchDown(int id, float x, float y);

    void touchUp(int id, float x, float y);

    void touchMove(int[] id, float[] x, float[] y);

    void touchCancel(int[] id, float[] x, float[] y);
}
