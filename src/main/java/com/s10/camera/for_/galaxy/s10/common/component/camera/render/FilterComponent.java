/*
 * Runs a real-time effect through MTFilterControl as a camera frame renderer. Settings come from
 * the builder, from applyConfig and from the level setters. Each one is stored in config or
 * rtConfig and, once GL resources exist, applied on the GL thread through postToRenderThread.
 * onInitGLResource marks the component running and replays the stored settings;
 * onReleaseGLResource releases the render and stops it, so settings given while stopped take
 * effect at the next GL init. Face detection frames feed orientation, face data and pixels to the
 * effect render, and a rendered frame whose size has changed updates the preview scale type.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.render;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.AnyThread;
import android.support.annotation.FloatRange;
import android.support.annotation.IntRange;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.renvozo.core.MTRtEffectRender;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.util.CameraLog;
import com.renvozo.library.camera.CameraContext;
import com.renvozo.library.camera.component.previewmanager.MTCameraPreviewManager;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.MTFilterControl;

import java.util.List;

public class FilterComponent extends BaseEffectComponent {
    /**
     * Bound to the main looper, so error callbacks reach ErrorListener on the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final FilterRenderer filterRenderer = new FilterRenderer();

    private MTFilterControl filterControl;

    /**
     * Last parameters given. onInitGLResource reapplies them, and the level setters and camera
     * switch change them in place.
     */
    private MTFilterControl.FilterParams config = null;

    private MTRtEffectRender.RtEffectConfig rtConfig = null;

    private ErrorListener errorListener;

    private SizeChangeListener sizeListener;

    /**
     * True only between onInitGLResource and onReleaseGLResource; while it is false, applyConfig
     * just stores its arguments.
     */
    private boolean running = false;

    /**
     * Both start at -1, so the first rendered frame always sets the filter scale.
     */
    private int lastMaxSide = -1;
    private int lastMinSide = -1;
    /**
     * Starts at -1, so the first frame always pushes a device orientation.
     */
    private int lastOrientation = -1;

    @MainThread
    public interface ErrorListener {
        void onError2(int errorCode, String errorMsg);
    }

    public interface SizeChangeListener {
        void onSizeChanged(@NonNull Rect oldViewport, @NonNull Rect newViewport);
    }

    private FilterComponent(@NonNull FilterComponentBuilder builder) {
        super(builder.enabledByDefault, builder.faceDetect, builder.bodySegment);
        this.errorListener = builder.errorListener;
        this.config = builder.config;
    }

    @Override
    public void onFrameData(@Nullable FaceData faceData, @Nullable List<Rect> bodyRects,
                            byte[] imageData, int width, int height, int orientation,
                            MTCamera.Facing facing) {
        super.onFrameData(faceData, bodyRects, imageData, width, height, orientation, facing);
        if (filterControl == null) {
            return;
        }

        // Adds 270 modulo 360: sensor orientation 90 gives 0, 0 gives 270, 180 gives 90 and 270
        // gives 180.
        int deviceOrientation = (orientation + 270) % 360;

        // The effect render is told only when the value differs from the last frame's.
        if (lastOrientation != deviceOrientation) {
            filterControl.getEffectRender().setDeviceOrientation(deviceOrientation);
            lastOrientation = deviceOrientation;
        }

        filterControl.getEffectRender().setFaceData(faceData);

        // The code passed with the pixels depends on facing and device orientation; any value
        // outside 0, 90, 180 and 270 keeps 1, and so does 0 on the back camera.
        int orient = 1;
        if (facing == MTCamera.Facing.BACK) {
            switch (deviceOrientation) {
                case 90:
                    orient = 6;
                    break;
                case 180:
                    orient = 3;
                    break;
                case 270:
                    orient = 8;
                    break;
            }
        } else {
            switch (deviceOrientation) {
                case 90:
                    orient = 7;
                    break;
                case 180:
                    orient = 4;
                    break;
                case 270:
                    orient = 5;
                    break;
                case 0:
                    orient = 2;
                    break;
            }
        }

        filterControl.getEffectRender().setImagePixelsData(imageData, 0, width, height, width, orient);
    }

    @Override
    protected void onCreate(@NonNull CameraContext context, @Nullable Bundle bundle) {
        // super.onCreate throws when there is no preview manager, so a non-null filterControl also
        // means postToRenderThread has a manager to use.
        super.onCreate(context, bundle);
        if (filterControl == null) {
            filterControl = new MTFilterControl();
        }
        // Reset so that applyConfig only stores settings until onInitGLResource runs.
        running = false;
    }

    public void setSizeListener(SizeChangeListener sizeListener) {
        this.sizeListener = sizeListener;
    }

    /**
     * 这里applyConfig是在子线程中调用
     *
     * @param needToPost //需要切换到GL线程
     */
    @WorkerThread
    public void applyConfig(MTFilterControl.FilterParams params, MTRtEffectRender.RtEffectConfig rtConfig, final boolean needToPost) {
        if (filterControl == null) {
            return;
        }

        // Stored before the running check, so settings given before GL init are still applied by
        // onInitGLResource.
        this.config = params;
        this.rtConfig = rtConfig;

        if (!running) {
            return;
        }

        // The posted task reads the fields when it runs, so it applies the latest config and
        // rtConfig at that moment, not necessarily these arguments.
        if (needToPost) {
            postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    filterControl.applyFilterParams(config, FilterComponent.this.rtConfig);
                    setFaceDetectorEnabled(filterControl.getEffectRender().isNeedFaceDetector());
                    setBodySegmentEnabled(filterControl.getEffectRender().isNeedBodySegmentDetector());
                }
            });
        } else {
            // Applies on the calling thread. The detector flags are then set from what the applied
            // effect needs, and the face flag decides whether onFrameData receives frames.
            filterControl.applyFilterParams(config, rtConfig);
            setFaceDetectorEnabled(filterControl.getEffectRender().isNeedFaceDetector());
            setBodySegmentEnabled(filterControl.getEffectRender().isNeedBodySegmentDetector());
        }
    }

    /**
     * Each setter here posts the change to the GL thread and also writes it into config, so a GL
     * reinit replays it. With no filterControl yet, only config changes; this one feeds
     * sharpenAlpha.
     */
    public void setIntensity(@FloatRange(from = 0.0f, to = 1.0f) final float shade) {
        if (filterControl != null) {
            postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    filterControl.setSharpenAlpha(shade);
                }
            });
        }

        if (config != null) {
            config.sharpenAlpha = shade;
        }
    }

    @Override
    protected void onValidRectChanged(@NonNull Rect oldViewport, @NonNull Rect newViewport) {
        // The size listener hears of the viewport change before the base class handles it.
        if (this.sizeListener != null) {
            this.sizeListener.onSizeChanged(oldViewport, newViewport);
        }
        super.onValidRectChanged(oldViewport, newViewport);
    }

    public void setShade(@FloatRange(from = 0.0f, to = 1.0f) final float shade) {
        if (filterControl != null) {
            postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    filterControl.setShadowLightAlpha(shade);
                }
            });
        }

        if (config != null) {
            config.shadowLightAlpha = shade;
        }
    }

    public void setTone(@FloatRange(from = 0.0f, to = 1.0f) final float tone) {
        if (filterControl != null) {
            postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    filterControl.setFaceColorAlpha(tone);
                }
            });
        }

        if (config != null) {
            config.faceColorAlpha = tone;
        }
    }

    @MainThread
    public void setSmoothLevel(@IntRange(from = 0, to = 100) final int smooth) {
        if (filterControl != null) {
            postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    filterControl.setRemovePouchAlpha(smooth / 100.0f);
                }
            });
        }

        if (config != null) {
            config.removePouchAlpha = smooth / 100.0f;
        }
    }

    @MainThread
    public void setWhitenLevel(@IntRange(from = 0, to = 100) final int whiten) {
        if (filterControl != null) {
            postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    filterControl.setBrightEyeAlpha(whiten / 100.0f);
                }
            });
        }

        if (config != null) {
            config.brightEyeAlpha = whiten / 100.0f;
        }
    }

    @Override
    protected void onResume(@NonNull CameraContext context) {
        super.onResume(context);
        if (filterControl != null) {
            // markReady runs on every resume once filterControl exists.
            filterControl.markReady();
        }
    }

    @MainThread
    public void setRuddyLevel(@IntRange(from = 0, to = 100) final int whiteTeeth) {
        if (filterControl != null) {
            postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    filterControl.setWhiteTeethAlpha(whiteTeeth / 100.0f);
                }
            });
        }

        if (config != null) {
            config.whiteTeethAlpha = whiteTeeth / 100.0f;
        }
    }

    @MainThread
    public void setSharpenLevel(@IntRange(from = 0, to = 100) final int shadow) {
        if (filterControl != null) {
            postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    filterControl.setBlurAlpha(shadow / 100.0f);
                }
            });
        }

        if (config != null) {
            config.blurAlpha = shadow / 100.0f;
        }
    }

    @Override
    protected void onCameraSwitched(@NonNull MTCamera newCamera) {
        // The new facing goes into both stored configs first, so a later replay matches the
        // camera. The reload and the rtConfig copy run on the GL thread.
        if (newCamera != null && filterControl != null) {
            final boolean front = newCamera.isFrontCameraOpened();
            if (config != null) {
                config.isFrontCameraOpen = front;
            }

            if (rtConfig != null) {
                rtConfig.isFrontCamera = front;
            }

            postToRenderThread(new Runnable() {
                @Override
                public void run() {
                    filterControl.reloadFilterOnCameraSwitch(front);
                    filterControl.copyRtEffectConfig(rtConfig);
                }
            });
        }
    }

    public MTCameraPreviewManager.FrameRenderer getRenderCallback() {
        return filterRenderer;
    }

    public class FilterRenderer implements MTCameraPreviewManager.FrameRenderer {
        @Override
        public int render(int i, int i1, int i2, int i3, int i4, int i5) {
            if (filterControl == null) {
                return i2;
            }

            int maxSide, minSide;
            // The larger of the last two arguments becomes maxSide, so 1080x1920 and 1920x1080
            // give the same scale.
            if (i5 > i4) {
                maxSide = i5;
                minSide = i4;
            } else {
                maxSide = i4;
                minSide = i5;
            }

            if (lastMaxSide != maxSide || lastMinSide != minSide) {
                updateFilterScale(maxSide, minSide);
                lastMaxSide = maxSide;
                lastMinSide = minSide;
            }

            // The first three arguments reach renderToTexture in the order i, i2, i1.
            return filterControl.getEffectRender().renderToTexture(i, i2, i1, i3, i4, i5);
        }

        @Override
        public boolean isEnabled() {
            return FilterComponent.this.isEnabled();
        }

        @Override
        public String getName() {
            return getRenderName();
        }

        public String getRenderName() {
            return "MTFilterRenderer";
        }

        public String toString() {
            return "MTFilterRenderer";
        }
    }

    @AnyThread
    private void notifyError(final int errorCode, final String errorMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (errorListener != null) {
                    errorListener.onError2(errorCode, errorMsg);
                }
            }
        });
    }

    @Override
    public void onInitGLResource() {
        super.onInitGLResource();
        if (filterControl == null) {
            return;
        }

        // Set before the applyConfig call below, which would otherwise store the settings and
        // return.
        running = true;

        filterControl.getEffectRender().setDeviceOrientation(getDeviceOrientation());
        filterControl.getEffectRender().setRtEffectListener(new MTRtEffectRender.MTRtEffectListener() {
            @Override
            public void onError(final int errorCode, final String errorMsg) {
                if (errorListener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyError(errorCode, errorMsg);
                        }
                    });
                }
            }
        });

        // Replays the stored settings on the GL thread, which also updates the detector flags.
        applyConfig(config, rtConfig, true);
    }

    @Override
    public void onReleaseGLResource() {
        if (filterControl != null && filterControl.getEffectRender() != null) {
            filterControl.getEffectRender().release();
            // Cached paths are cleared along with the render release. running then turns false, so
            // applyConfig only stores settings until the next GL init.
            filterControl.clearCachedPaths();
        }
        running = false;
    }

    private void updateFilterScale(int maxSide, int minSide) {
        // A zero side gives no usable ratio, so the scale type is left unchanged.
        if (maxSide == 0 || minSide == 0) return;

        MTRtEffectRender.MTFilterScaleType scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_NO;
        // Each ratio matches within 0.05: 1920x1080 gives about 1.778 and maps to 16_9, 1440x1080
        // gives 1.333 and maps to 4_3, 1080x1080 maps to 1_1, and 2340x1080 gives about 2.17 and
        // stays NO.
        double ratio = (float) maxSide / minSide;

        if (Math.abs(ratio - 4.0 / 3.0) < 0.05f) {
            scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_4_3;
        } else if (Math.abs(ratio - 16.0 / 9.0) < 0.05f) {
            scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_16_9;
        } else if (Math.abs(ratio - 1.0) < 0.05f) {
            scaleType = MTRtEffectRender.MTFilterScaleType.Filter_Scale_1_1;
        }

        if (this.filterControl != null) {
            CameraLog.d("MTRtEffectRendererProxy", "Update filter scale type: " + scaleType);
            this.filterControl.setPreviewRatioType(scaleType);
        }
    }

    /**
     * Defaults are enabled, with no face detection or body segmentation, and with a null config
     * and a null error listener unless set.
     */
    public static class FilterComponentBuilder {
        private MTFilterControl.FilterParams config;
        private ErrorListener errorListener;
        private boolean enabledByDefault = true;

        private boolean faceDetect;
        private boolean bodySegment;

        public FilterComponentBuilder setConfig(MTFilterControl.FilterParams config) {
            this.config = config;
            return this;
        }

        public FilterComponentBuilder setFaceDetect(boolean faceDetect) {
            this.faceDetect = faceDetect;
            return this;
        }

        public FilterComponentBuilder setBodySegment(boolean bodySegment) {
            this.bodySegment = bodySegment;
            return this;
        }

        public FilterComponent build() {
            return new FilterComponent(this);
        }
    }

    /**
     * 获取FilterControl
     */
    public MTFilterControl getFilterControl() {
        // Null until onCreate runs.
        return filterControl;
    }
}
