/*
 * Computes a body segmentation mask for a photo on the single background executor, widens and
 * softens it, and gives it to a MakeupRealTimeRenderer. After the first successful computation,
 * later calls reuse the cached mask. mComputing is updated and notifyAll is called under this
 * object's monitor, so any thread waiting on the instance is woken when the mask is done.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.graphics.Bitmap;

import com.renvozo.core.processor.BlurProcessor;
import com.renvozo.core.mbccore.MTProcessor.MteBaseEffectUtil;
import com.renvozo.core.types.NativeBitmap;
import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;
import com.s10.camera.for_.galaxy.s10.segment.BodySegmentHelper;

public class BodyMaskProcessor {

    private Bitmap mBodyMask;
    private boolean mComputed = false;
    private volatile boolean mComputing = false;

    public void computeBodyMask(final NativeBitmap nativeBitmap, final MakeupRealTimeRenderer renderer) {
        // Once a mask is computed it is reused even if a different bitmap is passed, and it is set
        // on the renderer directly on the calling thread.
        if (mComputed) {
            if (renderer != null) {
                renderer.setBodyMaskBitmap(mBodyMask);
            }
            return;
        }
        if (!BitmapUtil.isValid(nativeBitmap)) {
            return;
        }
        ExecutorManager.getSingleExecutor().execute(new Runnable() {
            @Override
            public void run() {
                //需要二次确认
                if (!BitmapUtil.isValid(nativeBitmap)) {
                    return;
                }
                synchronized (BodyMaskProcessor.this) {
                    mComputing = true;
                }
                mBodyMask = BodySegmentHelper.segmentBitmap(nativeBitmap.getImage());
                // Both radii scale with the larger side of the mask: for a 1000x800 mask, the max
                // filter uses radius 10 (1000/100) to widen it, and the stack blur uses radius 20
                // (1000/50) to feather its edge.
                MteBaseEffectUtil.maxFilter(mBodyMask, Math.max(mBodyMask.getWidth(), mBodyMask.getHeight()) / 100);
                BlurProcessor.stackBlur_bitmap(mBodyMask, Math.max(mBodyMask.getWidth(), mBodyMask.getHeight()) / 50);
                if (renderer != null) {
                    renderer.setBodyMaskBitmap(mBodyMask);
                }
                // mComputed is set before mComputing is cleared and waiters are notified, so a
                // woken thread already sees isMaskReady as true.
                mComputed = true;
                synchronized (BodyMaskProcessor.this) {
                    mComputing = false;
                    BodyMaskProcessor.this.notifyAll();
                }
            }
        });
    }


    public boolean isMaskReady() {
        return mComputed;
    }

    public boolean isMaskComputing() {
        return mComputing;
    }
}
