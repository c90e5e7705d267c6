/*
 * Keeps one GLES framebuffer with a pair of textures, one width×height and one height×width, so a
 * resize that only swaps the two dimensions re-attaches the other texture instead of reallocating.
 * The public resize records the rotation and forwards to the private resize, which picks a texture
 * and attaches it. getFboId and getActiveTexture expose the result. Construction, resize and
 * release issue GL calls and need a current GL context on the calling thread.
 */
package com.renvozo.flycamera.engine.frame;

import android.opengl.GLES20;
import android.util.Log;

import com.renvozo.flycamera.GlUtils;
import com.renvozo.flycamera.log.Logger2;

/**
 * One framebuffer with two textures (width x height and height x width).
 * A resize that only swaps width and height attaches the other texture
 * instead of recreating them.
 */
public class PingPongFbo {
    private int[] textureIds = null;
    private int fboId = 0;
    private int width = 0;
    private int height = 0;
    private int rotation;
    /**
     * Stays -1 until the first resize with a non-zero size attaches a texture.
     */
    private int activeIndex = -1;

    public PingPongFbo(int rotation) {
        this.rotation = rotation;
        createFbo();
    }

    private static void attachTexture(int fboID, int textureID) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fboID);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureID, 0);
        int status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
        // An incomplete framebuffer is only logged; the FBO stays bound either way.
        if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            Log.e("FBOInfo", "frame buffer status:" + status);
        }
    }

    private void resize(int width, int height, boolean rotated) {
        // Zero sizes are ignored and the current texture is kept.
        if (width == 0 || height == 0) {
            Logger2.debug("FBOInfo", "resize w == 0 || h == 0");
            return;
        } else if (this.width == width && this.height == height && !rotated) {
            return;
        }
        int newActiveIndex;
        // Example: at 1280x720 on texture 0, a resize to 720x1280 attaches texture 1. A square
        // size always passes this test, so a rotation change at 1080x1080 toggles between the two
        // equal textures.
        if (this.width == height && this.height == width) {//Swap Texture
            Logger2.debug("FBOInfo", "swapTexture");
            newActiveIndex = 1 - activeIndex;
        } else {
            //Recreate Texture
            newActiveIndex = 0;
            // Any other size drops both textures and builds a new pair, attaching index 0, the
            // width×height one.
            releaseTextures();
            createTextures(width, height);
        }
        activeIndex = newActiveIndex;
        attachActiveTexture();
        this.width = width;
        this.height = height;
    }

    private void createTextures(int width, int height) {
        Log.d("FBOInfo", "createTexture:" + width + "," + height);
        if (textureIds != null) {
            // The old pair must be released before a new pair is created.
            throw new RuntimeException("texture already created");
        }
        int[] texIds = new int[1];
        textureIds = new int[2];
        GlUtils.createTexture(texIds, width, height);
        textureIds[0] = texIds[0];
        GlUtils.createTexture(texIds, height, width);
        textureIds[1] = texIds[0];
    }

    private void releaseTextures() {
        Log.d("FBOInfo", "releaseTexture");
        if (textureIds != null) {
            GLES20.glDeleteTextures(2, textureIds, 0);
            textureIds = null;
        }
        // A zeroed size means the next resize always takes the recreate path.
        activeIndex = -1;
        width = 0;
        height = 0;
    }

    private void releaseFbo() {
        Log.d("FBOInfo", "releaseFBO");
        int[] fboIds = new int[1];
        if (fboId != 0) {
            fboIds[0] = fboId;
            GLES20.glDeleteFramebuffers(1, fboIds, 0);
            fboId = 0;
        }
    }

    private void createFbo() {
        Log.d("FBOInfo", "createFBO");
        if (fboId != 0) {
            // Only the constructor calls this, so after release the object keeps fboId 0.
            throw new RuntimeException("fbo already created");
        }
        int[] temp = new int[1];
        GLES20.glGenFramebuffers(1, temp, 0);
        fboId = temp[0];
    }

    private void attachActiveTexture() {
        attachTexture(fboId, textureIds[activeIndex]);
    }

    public void release() {
        releaseFbo();
        releaseTextures();
    }

    public void resize(int rotation, int width, int height) {
        // A changed rotation forces the private resize past its same-size early return.
        boolean rotated = this.rotation != rotation;
        if (rotated) {
            Log.w("FBOInfo", "see this log only if using 1:1 resolution and rotating the device");
        }
        this.rotation = rotation;
        resize(width, height, rotated);
    }

    public int getFboId() {
        return fboId;
    }

    public int getActiveTexture() {
        return textureIds[activeIndex];
    }

    public int getWidth() {
        return width;
    }
}
