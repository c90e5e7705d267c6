/*
 * Turns a tap on the preview into a focus request, a metering request or both, and drives a focus
 * indicator view along the way. a_2 collects the indicator size, the view id and the per-action
 * switches, and its a() passes them to the private constructor. onViewCreated looks up the
 * indicator by that id, and onDisplayRectChanged records the preview rectangle that onTap needs.
 * onTap centers a rectangle on the release point, converts it to camera coordinates, marks the
 * indicator as started, and then updates it from the focus result or resets it when no focus run
 * began.
 */
package com.renvozo.library.camera.component.focusmanager;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;

import com.renvozo.library.camera.CameraComponent;
import com.renvozo.library.camera.CameraContext;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.MTCameraLayout;
import com.renvozo.library.camera.basecamera.StateCamera;

import java.util.EnumMap;
import java.util.Map;

/**
 * 点击对焦/测光组件：点击预览时把点击位置换算为相机区域并对焦，同时通知对焦框视图。
 */
public class MTCameraFocusManager extends CameraComponent {

    /**
     * 点击后执行的动作
     */
    public enum Action {
        /**
         * FOCUS_AND_METERING enables both. Enabling FOCUS_ONLY and METERING_ONLY together has the
         * same effect, since onTap ORs them.
         */
        FOCUS_ONLY, METERING_ONLY, FOCUS_AND_METERING
    }

    /**
     * 对焦框视图：开始 a(rect)，成功 b(rect)，失败 c(rect)，取消 a()
     */
    public interface b_2 {
        void a(@NonNull Rect rect);

        void b(@NonNull Rect rect);

        void c(@NonNull Rect rect);

        void a();
    }

    public static class a_2 {
        private final int focusWidth;
        private final int focusHeight;
        private int focusViewId;
        private final Map<Action, Boolean> touchActions = new EnumMap<>(Action.class);
        private final Map<Action, Boolean> faceActions = new EnumMap<>(Action.class);

        public a_2(int focusWidth, int focusHeight) {
            this.focusWidth = focusWidth;
            this.focusHeight = focusHeight;
        }

        /** 对焦框视图 id */
        public a_2 a(int focusViewId) {
            this.focusViewId = focusViewId;
            return this;
        }

        /** 点击时的动作是否启用 */
        public a_2 a(Action action, boolean enabled) {
            touchActions.put(action, enabled);
            return this;
        }

        /** 人脸区域自动对焦时的动作是否启用 */
        public a_2 b(Action action, boolean enabled) {
            faceActions.put(action, enabled);
            return this;
        }

        public MTCameraFocusManager a() {
            return new MTCameraFocusManager(this);
        }
    }

    private final int focusWidth;
    private final int focusHeight;
    private final int focusViewId;
    private final Map<Action, Boolean> touchActions;
    private final Map<Action, Boolean> faceActions;
    private boolean enabled = true;
    private b_2 focusView;
    private final Rect displayRect = new Rect();

    private MTCameraFocusManager(a_2 builder) {
        focusWidth = builder.focusWidth;
        focusHeight = builder.focusHeight;
        focusViewId = builder.focusViewId;
        // The maps are shared with the builder rather than copied, so later puts on either are
        // seen by both.
        touchActions = builder.touchActions;
        faceActions = builder.faceActions;
    }

    /** 运行时开关点击动作 */
    public void a(Action action, boolean enabled) {
        touchActions.put(action, enabled);
    }

    /** 是否响应点击对焦 */
    public void e(boolean enabled) {
        this.enabled = enabled;
    }

    private boolean isEnabled(Action action) {
        // A missing key and false both mean disabled.
        Boolean value = touchActions.get(action);
        return value != null && value;
    }

    @Override
    protected void onViewCreated(@NonNull CameraContext context, @NonNull MTCameraLayout layout, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(context, layout, savedInstanceState);
        View view = context.findViewById(focusViewId);
        // A missing view, or one not implementing b_2, leaves focusView null; taps still focus,
        // just without an indicator.
        focusView = view instanceof b_2 ? (b_2) view : null;
    }

    @Override
    protected void onDisplayRectChanged(@NonNull Rect displayRect, @NonNull Rect surfaceRect) {
        super.onDisplayRectChanged(displayRect, surfaceRect);
        // Copied into the owned Rect. While it is empty, onTap ignores taps.
        this.displayRect.set(displayRect);
    }

    @Override
    protected void onTap(MotionEvent down, MotionEvent up) {
        MTCamera camera = getCamera();
        MTCamera.CameraInfo info = getCameraInfo();
        if (!enabled || camera == null || info == null || displayRect.isEmpty()) {
            return;
        }
        boolean focus = isEnabled(Action.FOCUS_ONLY) || isEnabled(Action.FOCUS_AND_METERING);
        boolean metering = isEnabled(Action.METERING_ONLY) || isEnabled(Action.FOCUS_AND_METERING);
        if (!focus && !metering) {
            return;
        }
        // Uses the release point, not the press point.
        int x = (int) up.getX();
        int y = (int) up.getY();
        // Built in view pixels. Odd sizes lose a pixel: a width of 101 gives a half of 50 and a
        // 100-wide rect.
        final Rect viewRect = new Rect(x - focusWidth / 2, y - focusHeight / 2, x + focusWidth / 2, y + focusHeight / 2);
        Rect area = toCameraArea(viewRect, info);
        // Metering-only taps show no indicator.
        if (focusView != null && focus) {
            focusView.a(viewRect);
        }
        boolean started = camera.autoFocus(focus ? area : null, metering ? area : null, new StateCamera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success) {
                if (focusView == null) {
                    return;
                }
                if (success) {
                    focusView.b(viewRect);
                } else {
                    focusView.c(viewRect);
                }
            }
        });
        // Covers the case where autoFocus returned false, so the indicator is reset with a(). A
        // metering-only tap returns true without ever calling back.
        if (!started && focusView != null && focus) {
            focusView.a();
        }
    }

    /**
     * 视图坐标转为相机区域（-1000~1000），按相机方向旋转，前置镜像
     */
    private Rect toCameraArea(Rect viewRect, MTCamera.CameraInfo info) {
        // Normalizes the center to 0..1 within the display rect; x 540 in a rect from 0 to 1080
        // gives 0.5.
        float cx = (viewRect.exactCenterX() - displayRect.left) / displayRect.width();
        float cy = (viewRect.exactCenterY() - displayRect.top) / displayRect.height();
        if (info.getFacing() == MTCamera.Facing.FRONT) {
            // Mirrors horizontally for the front camera before rotating.
            cx = 1f - cx;
        }
        float sx;
        float sy;
        // Rotates by the camera orientation. At 90, a top-right tap (cx 1, cy 0) gives sx 0, sy 0.
        switch (info.getOrientation()) {
            case 90:
                sx = cy;
                sy = 1f - cx;
                break;
            case 180:
                sx = 1f - cx;
                sy = 1f - cy;
                break;
            case 270:
                sx = 1f - cy;
                sy = cx;
                break;
            default:
                sx = cx;
                sy = cy;
                break;
        }
        // Maps 0..1 onto -1000..1000, so 0.5 becomes 0.
        int centerX = (int) (sx * 2000 - 1000);
        int centerY = (int) (sy * 2000 - 1000);
        // Scales pixels to camera units: 200 px on a 1080-wide display gives 185, about the same
        // share of 2000 as 200 is of 1080. The outer max avoids an empty area, and the inner max
        // avoids dividing by zero.
        int halfW = Math.max(1, focusWidth * 1000 / Math.max(1, displayRect.width()));
        int halfH = Math.max(1, focusHeight * 1000 / Math.max(1, displayRect.height()));
        // Each edge is clamped on its own, so an area near the border shrinks instead of shifting:
        // center 950 with half 185 gives 765..1000.
        return new Rect(clamp(centerX - halfW), clamp(centerY - halfH), clamp(centerX + halfW), clamp(centerY + halfH));
    }

    private static int clamp(int value) {
        return Math.max(-1000, Math.min(1000, value));
    }
}
