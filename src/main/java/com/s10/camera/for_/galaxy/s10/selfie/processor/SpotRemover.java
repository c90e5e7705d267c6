/*
 * Removes skin spots from NativeBitmaps using native detectors and processors. detectSpots
 * produces a fade-alpha mask. removeSpotsWithBlur chooses one of four paths from isAuto and
 * isRemove: edit the whole image, blend a spot-removed copy back through the mask, or only return
 * a blurred, downscaled mask for later reuse. A passed mask is reused when both sides are
 * positive; otherwise it is recycled and a new one is detected. In the three paths that use a
 * mask, the mask is recycled before return, and only a returned mask is left for the caller to
 * own.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import com.renvozo.core.mbccore.InterPoint.InterFacePoint;
import com.renvozo.core.mbccore.MTNevusDetectorJni;
import com.renvozo.core.processor.BlurProcessor;
import com.renvozo.core.mbccore.MTProcessor.RemoveSpotsProcessor;
import com.renvozo.core.types.FaceData;
import com.renvozo.core.types.NativeBitmap;

public class SpotRemover {

    /**
     * Creates, initialises and releases a detector on each call, so calls share no native state.
     * The two integer arguments are fixed constants.
     */
    public static NativeBitmap detectSpots(NativeBitmap previewBitmap, FaceData faceData, InterFacePoint interFacePoint) {
        MTNevusDetectorJni job = new MTNevusDetectorJni();
        job.init();
        NativeBitmap outed = job.detect(previewBitmap, faceData, interFacePoint, 0xFF, 0xB4);
        job.release();
        return outed;
    }

    /**
     * Runs removal with alpha, blur mode and sigma adjustment off, and both sigmas set to 0.001.
     */
    public static NativeBitmap removeSpots(NativeBitmap image, NativeBitmap editedImage,
                                           NativeBitmap expectFadeAlpha, FaceData faceData,
                                           InterFacePoint interFacePoint,
                                           boolean isRemove, boolean isAuto) {
        return removeSpotsWithBlur(image, editedImage, expectFadeAlpha,
                faceData, interFacePoint, isRemove, false, false, isAuto, 0.001f, 0.001f, false);
    }

    public static NativeBitmap removeSpotsWithBlur(NativeBitmap image, NativeBitmap editedImage,
                                           NativeBitmap expectFadeAlpha, FaceData faceData,
                                           InterFacePoint interFacePoint,
                                           boolean isRemove, boolean enableAlpha,
                                           boolean isBlurMode,
                                           boolean isAuto,
                                           float sigmaX, float sigmaY, boolean enableSigmaAdjust) {
        // Auto removal edits image in place and returns null. Any mask passed in is neither used
        // nor recycled here.
        if ((isAuto && isRemove)) {
            RemoveSpotsProcessor.autoRemoveSpots2(image, editedImage,
                    faceData, interFacePoint,
                    true, enableAlpha, isBlurMode,
                    sigmaX, sigmaY, enableSigmaAdjust);
            return null;
        } else if ((isRemove && !isAuto)) {
            // 传入的不透明度图无效时重新检测
            NativeBitmap expectedFadeAlpha;
            if (null != expectFadeAlpha && expectFadeAlpha.getWidth() > 0 && expectFadeAlpha.getHeight() > 0) {
                expectedFadeAlpha = expectFadeAlpha;
            } else {
                if (null != expectFadeAlpha) {
                    // A zero-size mask is recycled before it is replaced, so its native memory is
                    // freed.
                    expectFadeAlpha.recycle();
                }
                expectedFadeAlpha = detectSpots(image, faceData, interFacePoint);
            }
            // 在副本上去斑,再按不透明度混合回原图
            NativeBitmap oralEffect = image.copy();
            // The copy is edited so that image keeps its pixels for the blend. alphaBlending then
            // writes the result into image from the copy and the original, weighted by the mask,
            // and the copy is recycled straight after.
            RemoveSpotsProcessor.autoRemoveSpots2(oralEffect, editedImage,
                    faceData, interFacePoint,
                    true, enableAlpha, isBlurMode,
                    sigmaX, sigmaY, enableSigmaAdjust);
            MTNevusDetectorJni.alphaBlending(oralEffect, image, expectedFadeAlpha, image);
            oralEffect.recycle();
            // 短边缩放到360后做单通道模糊
            float scale = 360f / (expectedFadeAlpha.getWidth() > expectedFadeAlpha.getHeight() ? expectedFadeAlpha.getHeight() : expectedFadeAlpha.getWidth());
            // Example: a 1440x1080 mask gives a scale of 360/1080 = 1/3, so it becomes 480x360; a
            // mask whose short side is under 360 is scaled up. The full-size mask is recycled once
            // the scaled one exists, and the returned bitmap belongs to the caller.
            NativeBitmap fadeScaled = expectedFadeAlpha.scale(
                    (int) (expectedFadeAlpha.getWidth() * scale),
                    (int) (expectedFadeAlpha.getHeight() * scale)
            );
            expectedFadeAlpha.recycle();
            BlurProcessor.stackBlurOneChannel(fadeScaled, 3);
            return fadeScaled;
        } else if ((isAuto && !isRemove)) {
            // 传入的不透明度图无效时重新检测
            NativeBitmap expectedFadeAlpha;
            if (null == expectFadeAlpha || expectFadeAlpha.getWidth() <= 0 || expectFadeAlpha.getHeight() <= 0) {
                if (null != expectFadeAlpha) {
                    expectFadeAlpha.recycle();
                }
                expectedFadeAlpha = detectSpots(image, faceData, interFacePoint);
            } else {
                expectedFadeAlpha = expectFadeAlpha;
            }
            // 原图去斑后,再按不透明度与去斑前的副本混合
            NativeBitmap original = image.copy();
            // Here the image itself is edited and the untouched copy is the other blend source,
            // the reverse of the manual path. The mask is consumed and null is returned.
            RemoveSpotsProcessor.autoRemoveSpots2(image, editedImage,
                    faceData, interFacePoint,
                    true, enableAlpha, isBlurMode,
                    sigmaX, sigmaY, enableSigmaAdjust);
            MTNevusDetectorJni.alphaBlending(original, image, expectedFadeAlpha, image);
            original.recycle();
            expectedFadeAlpha.recycle();
            return null;
        } else if (!isAuto && !isRemove) {
            NativeBitmap expectedFadeAlpha;
            if (null != expectFadeAlpha && expectFadeAlpha.getWidth() > 0 && expectFadeAlpha.getHeight() > 0) {
                expectedFadeAlpha = expectFadeAlpha;
            } else {
                if (null != expectFadeAlpha) {
                    expectFadeAlpha.recycle();
                }
                expectedFadeAlpha = detectSpots(image, faceData, interFacePoint);
            }
            // 短边缩放到360后做单通道模糊
            float scale = 360f / (expectedFadeAlpha.getWidth() > expectedFadeAlpha.getHeight() ? expectedFadeAlpha.getHeight() : expectedFadeAlpha.getWidth());
            NativeBitmap fadeScaled = expectedFadeAlpha.scale(
                    (int) (expectedFadeAlpha.getWidth() * scale),
                    (int) (expectedFadeAlpha.getHeight() * scale)
            );
            expectedFadeAlpha.recycle();
            BlurProcessor.stackBlurOneChannel(fadeScaled, 3);
            return fadeScaled;
        }
        return null;
    }
}
