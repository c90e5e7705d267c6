/*
 * Draws the shutter as a filled disc inside a ring and turns touches into listener calls. A touch
 * that ends before the long-press timeout becomes performClick and a photo request; if the timeout
 * fires first, the recording-start callback runs, and the release calls endVideo. The ring shows
 * progress only after startVideoMode sets recording, and updateVideoProgress feeds it a clamped
 * 0..1 share that it also converts back into milliseconds for the listener. Colours depend on the
 * fullScreen and recording flags and are applied only when refreshState runs.
 */
package com.s10.camera.for_.galaxy.s10.selfie.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The shutter: a click takes a photo, a long press records a video for as long as it is held,
 * with the recorded part drawn as a ring.
 */
public class CameraActionButton extends View {

    /**
     * Every callback is skipped while no listener is set; isActivityAlive gates the recording
     * start and the shutter click.
     */
    public interface CameraButtonListener {
        void onShutterClick();

        void onVideoRecordStart(boolean isContrary);

        void onVideoRecordEnd(float percentOfProgress);

        void onActionPressed();

        void onActionReleased();

        void onVideoProgress(long duration);

        boolean isBottomInDefaultState();

        void onCaptureWithPanelOpen();

        boolean isActivityAlive();
    }

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF ringRect = new RectF();

    private CameraButtonListener listener;
    private boolean videoEnabled;
    private boolean fullScreen;
    private boolean recording;
    private boolean longPressed;
    private float progress;
    private long maxDuration;

    /**
     * Sets longPressed even when the listener is missing or not alive, so the following release
     * still goes through endVideo and not performClick; videoEnabled is passed as the isContrary
     * argument.
     */
    private final Runnable longPressRunnable = new Runnable() {
        @Override
        public void run() {
            longPressed = true;
            if (listener != null && listener.isActivityAlive()) {
                listener.onVideoRecordStart(videoEnabled);
            }
        }
    };

    public CameraActionButton(Context context) {
        this(context, null);
    }

    public CameraActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Runs with fullScreen and recording both false, so a new button starts with a black disc
        // and a black ring.
        refreshState();
    }

    public void setCameraButtonListener(CameraButtonListener listener) {
        this.listener = listener;
    }

    public void setVideoEnabled(boolean enabled) {
        videoEnabled = enabled;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    /**
     * Colours follow the full-screen style: white on the preview, black on the white bar.
     */
    public void refreshState() {
        // setFullScreen only stores the flag, so the colours change only when refreshState is
        // called again.
        fillPaint.setColor(fullScreen ? Color.WHITE : Color.BLACK);
        ringPaint.setColor(recording ? Color.RED : (fullScreen ? Color.WHITE : Color.BLACK));
        invalidate();
    }

    /**
     * Enters recording: the ring fills as updateVideoProgress reports up to maxDuration ms.
     */
    public void startVideoMode(long maxDuration) {
        // The only place that sets recording; without this call, endVideo returns early and no end
        // callback fires.
        this.maxDuration = maxDuration;
        recording = true;
        progress = 0;
        refreshState();
    }

    public void updateVideoProgress(float progress, boolean hasFrame) {
        // Example: 1.3 becomes 1; 0.5 with a maximum of 15000 ms reports 7500 to onVideoProgress.
        this.progress = Math.max(0f, Math.min(1f, progress));
        // The ring is redrawn on every call, but the listener is told only when hasFrame is true.
        if (listener != null && hasFrame) {
            listener.onVideoProgress((long) (this.progress * maxDuration));
        }
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled drops the whole gesture, so no later event of it reaches
        // this method.
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                longPressed = false;
                // Recording starts only if the finger stays down for the system long-press
                // timeout.
                postDelayed(longPressRunnable, ViewConfiguration.getLongPressTimeout());
                if (listener != null) {
                    listener.onActionPressed();
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Removing the pending runnable keeps a quick tap from starting a recording after
                // the finger is lifted.
                removeCallbacks(longPressRunnable);
                if (listener != null) {
                    listener.onActionReleased();
                }
                // A long press ends the video; any shorter touch counts as a photo click.
                if (longPressed) {
                    endVideo();
                } else {
                    performClick();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture never takes a photo, but it still ends a recording that has
                // started.
                removeCallbacks(longPressRunnable);
                if (listener != null) {
                    listener.onActionReleased();
                }
                if (longPressed) {
                    endVideo();
                }
                return true;
            default:
                // Consuming moves and other actions keeps the rest of the gesture coming to this
                // view.
                return true;
        }
    }

    @Override
    public boolean performClick() {
        // The super call runs any OnClickListener and accessibility click handling before the
        // shutter logic.
        super.performClick();
        if (listener == null || !listener.isActivityAlive()) {
            return true;
        }
        // Read before onShutterClick, so the panel check afterwards uses the state at the moment
        // of the tap, whatever the callback changes.
        boolean panelOpen = !listener.isBottomInDefaultState();
        listener.onShutterClick();
        if (panelOpen) {
            listener.onCaptureWithPanelOpen();
        }
        return true;
    }

    private void endVideo() {
        longPressed = false;
        if (!recording) {
            return;
        }
        recording = false;
        // The share is saved before progress is reset, so the listener gets the length actually
        // recorded.
        float percent = progress;
        progress = 0;
        refreshState();
        if (listener != null) {
            listener.onVideoRecordEnd(percent);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Example for a 160 by 160 view: stroke 10, ring radius 70 and disc radius 60; the arc
        // starts at -90 degrees (the top), and a progress of 0.25 draws 90 degrees of it.
        float size = Math.min(getWidth(), getHeight());
        float stroke = size / 16f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = size / 2f - stroke;
        ringPaint.setStrokeWidth(stroke);
        canvas.drawCircle(cx, cy, radius - stroke, fillPaint);
        ringRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(ringRect, -90, recording ? 360 * progress : 360, false, ringPaint);
    }
}
