/*
 * Base of the camera implementations: it registers one callback on StateCamera and fans each
 * camera event out, in a fixed order, to abstract hooks for subclasses, to every component and to
 * the user callbacks that attach copies from CameraConfig. The dispatch methods forward host
 * lifecycle calls to the components. dispatchViewCreated finds the camera layout and builds the
 * tap, fling and pinch detectors that feed the components and the gesture callback. attach must
 * run before the dispatch methods, since they read the context, layout id and components it sets.
 */
package com.renvozo.library.camera;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.renvozo.library.camera.basecamera.CameraController;
import com.renvozo.library.camera.basecamera.CameraInfoImpl;
import com.renvozo.library.camera.basecamera.StateCamera;
import com.renvozo.library.camera.util.CameraLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 相机实现基类：接收 StateCamera 的事件，转发给子类钩子、组件与使用者回调。
 */
abstract class CameraImplBase extends MTCamera implements CameraController.PreviewFrameCallback,
        MTCameraLayout.CameraLayoutCallback {

    private static final String TAG = "CameraImplBase";

    /**
     * Source of camera events, and the target of autoFocus and zoom; set once in the constructor.
     */
    private final StateCamera state;
    /**
     * Posts work to the main thread, so ensureFirstFrameAvailable runs there whichever thread
     * delivers a preview frame.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Filled only by attach; each component is bound to this same list, so all of them see the
     * same members.
     */
    private final List<CameraComponent> components = new ArrayList<>();
    private CameraContext context;
    private f securityCallback;
    private g stateCallback;
    private h orientationCallback;
    private i gestureCallback;
    private j readyCallback;
    private l sizeCallback;
    /**
     * Last rotation passed to onActivityOrientationChanged or dispatchDisplayRotationChanged;
     * components read it through getDisplayRotation.
     */
    private int displayRotation;
    private int cameraLayoutId;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

    CameraImplBase(StateCamera state) {
        this.state = state;
        // The callback is registered in the constructor, so events can arrive before attach; until
        // then the component list is empty and the user callbacks are null, and the null checks
        // skip them.
        state.setCallback(new StateCamera.Callback() {
            @Override
            public void onCameraOpenSuccess(CameraController controller, CameraInfoImpl info) {
                // On open the subclass hook runs first, then the user state callback, then the
                // components, so components run after the subclass has handled the open.
                CameraImplBase.this.onCameraOpenSuccess(controller, info);
                if (stateCallback != null) {
                    stateCallback.a(CameraImplBase.this, info);
                }
                for (CameraComponent component : components) {
                    component.onCameraOpened(CameraImplBase.this, info);
                }
            }

            @Override
            public void onCameraOpenFailed(CameraController controller, MTCamera.CameraError error) {
                // The subclass handles the failure first; onCameraError then only logs, unless a
                // subclass overrides it.
                CameraImplBase.this.onCameraOpenFailed(controller, error);
                CameraImplBase.this.onCameraError(error);
            }

            @Override
            public void onCameraPrepared(CameraController controller) {
                CameraImplBase.this.onCameraPrepared(controller);
            }

            @Override
            public void onCameraClosed(CameraController controller) {
                // On close, components are told before the subclass hook, the reverse of the order
                // used on open.
                for (CameraComponent component : components) {
                    component.onCameraClosed(CameraImplBase.this);
                }
                CameraImplBase.this.onCameraClosed(controller);
            }

            @Override
            public void beforeCameraStartPreview(CameraController controller) {
                CameraImplBase.this.beforeCameraStartPreview(controller);
                // Camera info is read after the subclass hook, and the user callback is skipped
                // while the info is null.
                CameraInfo info = getCameraInfo();
                if (stateCallback != null && info != null) {
                    stateCallback.c(CameraImplBase.this, info);
                }
            }

            @Override
            public void afterCameraStartPreview(CameraController controller) {
                // Components and the user callback hear of the started preview before the
                // subclass's afterCameraStartPreview runs.
                for (CameraComponent component : components) {
                    component.onPreviewStarted(CameraImplBase.this);
                }
                CameraInfo info = getCameraInfo();
                if (stateCallback != null && info != null) {
                    stateCallback.d(CameraImplBase.this, info);
                }
                CameraImplBase.this.afterCameraStartPreview(controller);
            }

            @Override
            public void beforeCameraStopPreview(CameraController controller) {
                CameraImplBase.this.beforeCameraStopPreview(controller);
            }

            @Override
            public void afterCameraStopPreview(CameraController controller) {
                CameraImplBase.this.afterCameraStopPreview(controller);
            }

            @Override
            public void onPreviewSizeChanged(MTCamera.PreviewSize size) {
                // Order: subclass hook, then components, then the size callback if one is set.
                CameraImplBase.this.onPreviewSizeChanged(size);
                for (CameraComponent component : components) {
                    component.onPreviewSizeChanged(size);
                }
                if (sizeCallback != null) {
                    sizeCallback.a(size);
                }
            }

            @Override
            public void onPreviewFrame(byte[] data, int width, int height) {
                for (CameraComponent component : components) {
                    component.onPreviewFrame(data, width, height);
                }
                // 比例切换后画面已更新：补发首帧通知（首次打开时由预览回调发出）
                if (!isFirstFrameAvailable()) {
                    // Checked on every frame until the first-frame flag is set, and each frame
                    // seen before then posts another call, so ensureFirstFrameAvailable can run
                    // several times in a row.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            ensureFirstFrameAvailable();
                        }
                    });
                }
            }
        });
    }

    /**
     * Copies the layout id and user callbacks from config and binds each component. Components are
     * appended to the existing list rather than replacing it.
     */
    void attach(CameraConfig config) {
        context = config.cameraContext;
        cameraLayoutId = config.cameraLayoutId;
        securityCallback = config.securityCallback;
        stateCallback = config.stateCallback;
        orientationCallback = config.orientationCallback;
        gestureCallback = config.gestureCallback;
        readyCallback = config.readyCallback;
        sizeCallback = config.sizeCallback;
        components.addAll(config.components);
        for (CameraComponent component : components) {
            component.bind(this, context, components);
        }
    }

    // ------------------------------------------------ hooks ------------------------------------------------

    public abstract void onCameraOpenSuccess(CameraController cameraController, @NonNull CameraInfoImpl info);

    public abstract void onCameraOpenFailed(CameraController cameraController, @NonNull CameraError error);

    public abstract void onCameraPrepared(CameraController cameraController);

    public abstract void onCameraClosed(CameraController cameraController);

    public abstract void beforeCameraStartPreview(CameraController cameraController);

    public abstract void afterCameraStartPreview(CameraController cameraController);

    public abstract void onPreviewSizeChanged(@NonNull PreviewSize size);

    /**
     * Default hook that tells the user state callback only when camera info is available; an
     * override that skips super drops this notification.
     */
    public void beforeCameraStopPreview(CameraController cameraController) {
        CameraInfo info = getCameraInfo();
        if (stateCallback != null && info != null) {
            stateCallback.e(this, info);
        }
    }

    public void afterCameraStopPreview(CameraController cameraController) {
        CameraInfo info = getCameraInfo();
        if (stateCallback != null && info != null) {
            stateCallback.f(this, info);
        }
    }

    public void onCameraError(CameraError error) {
        CameraLog.e(TAG, "Camera error: " + error);
    }

    @Override
    public void onActivityOrientationChanged(int rotation) {
        // Only stores the rotation; unlike dispatchDisplayRotationChanged, it notifies neither the
        // components nor the orientation callback.
        displayRotation = rotation;
    }

    @Override
    public void onDisplayRectChanged(MTCameraLayout layout, Rect displayRect, Rect surfaceRect) {
        // Each component gets three calls per change with the two rects in different roles;
        // onPreviewRectChanged receives them swapped.
        for (CameraComponent component : components) {
            component.onDisplayRectChanged(displayRect, surfaceRect);
            component.onPreviewRectChanged(surfaceRect, displayRect);
            component.onValidRectChanged(displayRect, surfaceRect);
        }
    }

    @Override
    public boolean onLayoutTouchEvent(MotionEvent event) {
        // Every component sees the event, then the scale detector, then the gesture detector. The
        // result is true if any component or the gesture detector handled it; the scale detector's
        // result is ignored. Both detectors stay null until dispatchViewCreated finds the layout.
        boolean handled = false;
        for (CameraComponent component : components) {
            handled |= component.onTouchEvent(event);
        }
        if (scaleDetector != null) {
            scaleDetector.onTouchEvent(event);
        }
        if (gestureDetector != null) {
            handled |= gestureDetector.onTouchEvent(event);
        }
        return handled;
    }

    @Override
    public boolean autoFocus(@Nullable Rect focusArea, @Nullable Rect meteringArea,
                             @Nullable StateCamera.AutoFocusCallback callback) {
        // Focusing needs a running preview and zooming only needs an open camera; otherwise both
        // give false without calling StateCamera.
        return isPreviewing() && state.autoFocus(focusArea, meteringArea, callback);
    }

    @Override
    public boolean setZoom(int zoomLevel) {
        // Sets the level on the camera settings and returns what apply reports.
        return isOpened() && state.getCameraSettings().setZoomLevel(zoomLevel).apply();
    }

    // ------------------------------------------------ dispatch ------------------------------------------------

    void dispatchCreate(@Nullable Bundle savedInstanceState) {
        for (CameraComponent component : components) {
            component.onCreate(context, savedInstanceState);
        }
    }

    void dispatchViewCreated(@Nullable Bundle savedInstanceState) {
        // Finds the layout by the id from attach. If it is missing, no component gets the layout
        // or onViewCreated, and no detectors are built, so taps, flings and pinches are never
        // recognized.
        MTCameraLayout layout = (MTCameraLayout) context.findViewById(cameraLayoutId);
        if (layout == null) {
            return;
        }
        for (CameraComponent component : components) {
            component.setCameraLayout(layout);
            component.onViewCreated(context, layout, savedInstanceState);
        }
        gestureDetector = new GestureDetector(layout.getContext(), new GestureDetector.SimpleOnGestureListener() {
            // Holds a copy of the latest down event, since the event passed in can be reused by
            // the system; the previous copy is recycled at each new down.
            private MotionEvent down;

            @Override
            public boolean onDown(MotionEvent e) {
                if (down != null) {
                    down.recycle();
                }
                down = MotionEvent.obtain(e);
                // Returning true here lets the detector go on to report taps and flings for this
                // gesture.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 使用者先处理点击（可关闭对焦），再交给组件
                boolean handled = gestureCallback != null && gestureCallback.a(down, e);
                // Components get the tap whatever the user callback returned; only the callback's
                // result is passed back.
                for (CameraComponent component : components) {
                    component.onTap(down, e);
                }
                return handled;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only mostly horizontal flings count. For dx -120 and dy 40, |dx| exceeds |dy|
                // and dx is negative, so d is called; a positive dx calls e. For dx 30 and dy 80,
                // or equal magnitudes, it returns false.
                if (gestureCallback == null || e1 == null || e2 == null) {
                    return false;
                }
                float dx = e2.getX() - e1.getX();
                float dy = e2.getY() - e1.getY();
                if (Math.abs(dx) <= Math.abs(dy)) {
                    return false;
                }
                return dx < 0 ? gestureCallback.d(e1, e2, dx, dy) : gestureCallback.e(e1, e2, dx, dy);
            }
        });
        scaleDetector = new ScaleGestureDetector(layout.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                boolean begin = false;
                for (CameraComponent component : components) {
                    // ORed over all components, so each one is asked; the pinch continues if any
                    // of them accepts.
                    begin |= component.onScaleBegin();
                }
                return begin;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                for (CameraComponent component : components) {
                    // Each component gets the factor for this event, measured from the previous
                    // scale event rather than from the start of the pinch.
                    component.onScale(detector.getScaleFactor());
                }
                // Returning true marks the factor as used, so the next factor is measured from
                // this event.
                return true;
            }

            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
                for (CameraComponent component : components) {
                    component.onScaleEnd();
                }
            }
        });
    }

    void dispatchStart() {
        for (CameraComponent component : components) {
            component.onStart(context);
        }
    }

    void dispatchResume() {
        for (CameraComponent component : components) {
            component.onResume(context);
        }
    }

    void dispatchPause() {
        for (CameraComponent component : components) {
            component.onPause(context);
        }
    }

    void dispatchStop() {
        for (CameraComponent component : components) {
            component.onStop(context);
        }
    }

    void dispatchDestroy() {
        for (CameraComponent component : components) {
            component.onDestroy(context);
        }
    }

    void dispatchSaveInstanceState(Bundle outState) {
        for (CameraComponent component : components) {
            component.onSaveInstanceState(context, outState);
        }
    }

    /**
     * Components are told first, then the user state callback.
     */
    void dispatchAspectRatioChanged(AspectRatio ratio) {
        for (CameraComponent component : components) {
            component.onAspectRatioChanged(ratio);
        }
        if (stateCallback != null) {
            stateCallback.b(ratio);
        }
    }

    void dispatchPreviewReady() {
        if (readyCallback != null) {
            readyCallback.b();
        }
    }

    void dispatchDisplayRotationChanged(int rotation) {
        // Stores the rotation before notifying anyone, so components that read
        // getDeviceOrientation in their callbacks see the new value.
        displayRotation = rotation;
        for (CameraComponent component : components) {
            component.onDisplayRotationChanged(rotation);
        }
        if (orientationCallback != null) {
            orientationCallback.b(rotation);
        }
    }

    void dispatchCameraSwitched() {
        for (CameraComponent component : components) {
            component.onCameraSwitched(this);
        }
        CameraInfo info = getCameraInfo();
        if (stateCallback != null && info != null) {
            stateCallback.h(this, info);
        }
    }

    /**
     * With no callback nothing is sent; a null list leads to the no-argument call, and any other
     * list, even an empty one, to the list call.
     */
    void dispatchSecurityPrograms(@Nullable List<SecurityProgram> programs) {
        if (securityCallback == null) {
            return;
        }
        if (programs == null) {
            securityCallback.a();
        } else {
            securityCallback.a(programs);
        }
    }

    /**
     * Package-private source of CameraComponent.getDeviceOrientation; gives 0 until a rotation is
     * first stored.
     */
    int getDisplayRotation() {
        return displayRotation;
    }
}
