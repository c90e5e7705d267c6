/*
 * Presents engine frames on a display surface. onPrepare wraps the supplied surface in an EGL
 * surface and isReady makes it current. onOutputTexture then draws the texture into the default
 * framebuffer using the preview's viewport and display matrix, and swaps. onStop and
 * releaseGlResources each release the surface and clear the field, so whichever runs second does
 * nothing.
 */
package com.renvozo.flycamera.engine.receiver.texture;

import android.opengl.GLES20;

import com.renvozo.flycamera.Drawer;
import com.renvozo.flycamera.FrameData;
import com.renvozo.flycamera.GlConstants;
import com.renvozo.flycamera.engine.RenderEngine;
import com.renvozo.flycamera.engine.frame.PreviewInfo;
import com.renvozo.flycamera.engine.frame.RenderContext;
import com.renvozo.flycamera.engine.output.OutputReceiver;
import com.renvozo.flycamera.gles.EglCore;
import com.renvozo.flycamera.gles.ReaderEglSurface;
import com.renvozo.flycamera.log.Logger2;

public class ScreenTextureOutputReceiver extends OutputReceiver {
    private ReaderEglSurface displaySurface;
    /**
     * A one-element array reused so that each frame passes the texture id without allocating.
     */
    private int[] textureIds = new int[1];

    @Override
    public void onPrepare(EglCore egl, Object surface) {
        Logger2.debug(getName(), "onPrepare");
        displaySurface = new ReaderEglSurface(egl, surface, false);
        Logger2.warn(getName(), "[EGLLifecycle] Surface mDisplaySurface create:"
                + displaySurface);
        displaySurface.makeCurrent();
    }

    @Override
    public boolean onOutputTexture(RenderEngine engine, RenderContext ctx, FrameData.FrameParams frameParams, int textureId) {
        // Binds the window framebuffer so drawing reaches the display surface rather than an
        // offscreen target.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // When the context is dirty, the cleared frame is presented first; the new frame is then
        // drawn and presented again.
        if (ctx.dirty) {
            displaySurface.swapBuffers();
        }

        PreviewInfo info = ctx.previewInfo;
        // The preview's viewport and display matrix decide where and how the texture lands on
        // screen.
        info.getOutputViewport().apply();
        final float[] textureMat = info.getDisplayMatrix();

        textureIds[0] = textureId;
        Drawer secondDrawer = engine.getPrograms().getSecondaryDrawer();
        secondDrawer.draw(GlConstants.VERTEX_BUFFER, GlConstants.TEXTURE_BUFFER, textureIds, GLES20.GL_TEXTURE_2D, 0,
                GlConstants.MATRIX_IDENTITY, textureMat);
        displaySurface.swapBuffers();
        return true;
    }

    @Override
    public void onStop() {
        if (displaySurface != null) {
            displaySurface.releaseSurface();
            displaySurface = null;
        }
    }

    @Override
    public void releaseGlResources() {
        Logger2.debug(getName(), "onReleaseGlResources");
        if (displaySurface != null) {
            displaySurface.release();
            displaySurface = null;
        }
    }

    @Override
    public boolean isReady() {
        // Requires onPrepare first; drawing proceeds only if the surface could be made current.
        return displaySurface.makeCurrent();
    }

    @Override
    public String getName() {
        return "ScreenTextureOutputReceiver";
    }
}
