/*
 * Defines the AR camera contract: an abstract presenter that owns one CameraController, and a view
 * interface that supplies orientation, camera info and size. start() installs a subclass-built
 * focus service as the camera event handler and a face detector as the data source, then opens the
 * camera. The controller reports the AR lifecycle through a listener. On creation the filter
 * control and makeup renderer go to CameraProcessor, on GL start a permission listener and native
 * callbacks are registered and the base presenter resumes, and on GL stop it pauses. Subclasses
 * supply face handling, the detect toggle and the two factories.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract.base;

import android.support.annotation.Nullable;

import com.renvozo.core.mbccore.RegisterMBCFunctionsJni;
import com.renvozo.core.types.FaceData;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.ar.AugmentedRealityComponent;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.common.component.camera.render.ArInfoComponent;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.FaceDetectorHelper;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.FocusController;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.processor.CameraProcessor;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieLog;

public interface CameraContract {
    abstract class ArPresenter<V extends ArView> extends BasePresenter<V> {
        /**
         * Assigned by this initializer, so while the CameraController constructor runs the field
         * is still null; the listener's cameraHelper null checks cover a callback made in that
         * window.
         */
        private CameraController                        cameraHelper = new CameraController(
                new ArInfoComponent.ArListener() {
                    @Override
                    public void onCreated() {
                        // Hand the AR filter control and the makeup renderer to the processor
                        if (cameraHelper != null
                                && cameraHelper.getMonitor() != null
                                && cameraHelper.getMonitor().getBeautyManager() != null
                                && cameraHelper.getMonitor()
                                .getBeautyManager()
                                .getFilterControl() != null) {
                            // The filter control is handed over only when every link in the chain
                            // is non-null; otherwise this call is skipped.
                            CameraProcessor.setFilterControl(cameraHelper.getMonitor()
                                    .getBeautyManager()
                                    .getFilterControl());
                        }

                        if (cameraHelper != null
                                && cameraHelper.getCaptureService() != null
                                && cameraHelper.getCaptureService().getArComponent() != null) {
                            CameraProcessor.setRenderer(cameraHelper.getCaptureService()
                                    .getArComponent()
                                    .getMakeupRenderer());
                        }

                    }

                    @Override
                    public void onStarted() {
                        SelfieLog.log(">>>ARInfo onInitGLResource");

                        // Created on the first onStarted and reused afterwards, so later GL
                        // restarts register the same listener object.
                        if (arListener == null) {
                            arListener = new AugmentedRealityComponent.InputInfoWorkerListener() {
                                @Override
                                public void onInputInfo(@Nullable Object o,
                                        @Nullable String[] strings) {
                                    // Permission requests go to the controller with the strings
                                    // the AR component supplies; the Object argument is not used.
                                    if (cameraHelper == null) {
                                        return;
                                    }
                                    cameraHelper.requestPermissions(strings);
                                }
                            };
                        }

                        // The listener is registered again on every GL init
                        if (cameraHelper != null && cameraHelper.getCaptureService() != null) {
                            cameraHelper.getCaptureService().setArErrorListener(arListener);
                        }

                        // Unlike the checks above, this chain has no null guards: a missing
                        // service, component or renderer throws NullPointerException, which the
                        // catch logs like any other Exception, so onResume below is still reached.
                        try {
                            getCameraHelper().getCaptureService()
                                    .getArComponent()
                                    .getMakeupRenderer()
                                    .registerFunc_O2Cam(
                                            RegisterMBCFunctionsJni.getCallBackFunctions());
                        } catch (Exception e) {
                            Debug.c(e);
                        }

                        // getBasePresenter() is not checked, so setBasePresenter must have run
                        // before GL starts, or this throws NullPointerException.
                        getBasePresenter().onResume();
                    }

                    @Override
                    public void onStopped() {
                        SelfieLog.log(">>>ARInfo onReleaseGLResource");
                        // Mirrors onStarted: releasing GL resources pauses the same base
                        // presenter, which must also be set.
                        getBasePresenter().onPause();
                    }
                });
        /**
         * Null until the first onStarted and never cleared afterwards.
         */
        private AugmentedRealityComponent.InputInfoWorkerListener arListener;

        private void bindCameraHelper() {
            // createFaceService() is called on each start(), so each start installs a new handler
            // built by the subclass.
            cameraHelper.setCameraEventHandler(createFaceService());
        }

        /**
         * Builds the detector from the view's orientation and the detect flag at this moment. The
         * callback forwards face data to onFaceData and asks isFaceDetectEnabled() again on every
         * isEnabled() call, so a subclass can switch detection later without rebuilding the
         * helper.
         */
        private void initFaceDetector() {
            final FaceDetectorHelper service = new FaceDetectorHelper(
                    ((ArView) getView()).getOrientation(),
                    isFaceDetectEnabled());
            service.setCallback(new FaceDetectorHelper.FaceDataListener() {
                @Override
                public void onFaceData(FaceData faceData) {
                    ArPresenter.this.onFaceData(faceData);
                }

                @Override
                public boolean isEnabled() {
                    return isFaceDetectEnabled();
                }
            });
            cameraHelper.setDataSource(service);
        }

        protected abstract void onFaceData(FaceData faceData);

        protected abstract boolean isFaceDetectEnabled();

        protected abstract FocusController createFaceService();

        protected abstract MTCamera.ParamsProvider createRenderCallback();

        /**
         * Returns early when isViewAttached() is false. Otherwise the event handler and data source are
         * attached before the camera opens.
         */
        public void start() {
            if (!isViewAttached()) {
                return;
            }
            bindCameraHelper();
            initFaceDetector();
            // Runs only after both the handler and the data source are set; only the view's width
            // is passed, and getHeight() is not used in this class.
            cameraHelper.openCamera(
                    ((ArView) getView()).getCameraInfo(),
                    ((ArView) getView()).getWidth(),
                    createRenderCallback());
        }

        /**
         * Returns the single controller; the AR listener also goes through this getter in
         * onStarted.
         */
        public CameraController getCameraHelper() {
            return cameraHelper;
        }
    }

    /**
     * getView() is cast to ArView in start() and initFaceDetector(), so a view that lacks this
     * interface fails with ClassCastException.
     */
    interface ArView extends MvpView {

        int getWidth();

        int getHeight();

        Object getCameraInfo();

        int getOrientation();
    }
}
