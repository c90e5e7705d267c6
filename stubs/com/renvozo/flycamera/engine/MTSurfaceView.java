// Stand-in for the flycamera GL preview view (the SurfaceView the engine draws the preview into).
// GL draws nothing here. Its holder tells the callbacks the surface exists while the view is
// attached to a window (created on attach, changed with the view's size, destroyed on detach),
// as a device's SurfaceView does. What a producer draws through lockCanvas/unlockCanvasAndPost (the
// engine stand-in draws each camera frame) is what the view shows.
package com.renvozo.flycamera.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Callbacks added to the holder fire from the view's attach, size and detach hooks.
 */
public class MTSurfaceView extends SurfaceView {
    private final List<SurfaceHolder.Callback> callbacks = new CopyOnWriteArrayList<>();
    private final SurfaceHolder holder = new Holder();
    private boolean surfaceCreated;
    private Bitmap content;

    public MTSurfaceView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        synchronized (holder) {
            if (content != null) {
                canvas.drawBitmap(content, 0, 0, null);
            }
        }
    }

    @Override
    public SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        surfaceCreated = true;
        for (SurfaceHolder.Callback callback : callbacks) {
            callback.surfaceCreated(holder);
        }
        if (getWidth() > 0 && getHeight() > 0) {
            for (SurfaceHolder.Callback callback : callbacks) {
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, getWidth(), getHeight());
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (surfaceCreated) {
            for (SurfaceHolder.Callback callback : callbacks) {
                callback.surfaceChanged(holder, PixelFormat.RGBA_8888, w, h);
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (surfaceCreated) {
            surfaceCreated = false;
            for (SurfaceHolder.Callback callback : callbacks) {
                callback.surfaceDestroyed(holder);
            }
        }
        super.onDetachedFromWindow();
    }

    private class Holder implements SurfaceHolder {
        @Override
        public void addCallback(Callback callback) {
            if (!callbacks.contains(callback)) {
                callbacks.add(callback);
            }
        }

        @Override
        public void removeCallback(Callback callback) {
            callbacks.remove(callback);
        }

        /**
         * Always false here, even during the surfaceCreated callbacks, whereas Android's
         * SurfaceView holder reports true while those callbacks run.
         */
        @Override
        public boolean isCreating() {
            return false;
        }

        @Override
        public void setType(int type) {
        }

        /**
         * Ignored here; Android's SurfaceView holder resizes the surface buffer to the fixed size.
         */
        @Override
        public void setFixedSize(int width, int height) {
        }

        @Override
        public void setSizeFromLayout() {
        }

        @Override
        public void setFormat(int format) {
        }

        @Override
        public void setKeepScreenOn(boolean screenOn) {
        }

        /**
         * Returns a canvas over an offscreen bitmap that draw() paints, and posting only
         * invalidates the view; Android's holder locks the surface buffer itself.
         */
        @Override
        public Canvas lockCanvas() {
            int width = getWidth();
            int height = getHeight();
            if (!surfaceCreated || width <= 0 || height <= 0) {
                return null;
            }
            synchronized (this) {
                if (content == null || content.getWidth() != width || content.getHeight() != height) {
                    content = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                }
                return new Canvas(content);
            }
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            postInvalidate();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, getWidth(), getHeight());
        }

        @Override
        public Surface getSurface() {
            return MTSurfaceView.super.getHolder().getSurface();
        }
    }
}
