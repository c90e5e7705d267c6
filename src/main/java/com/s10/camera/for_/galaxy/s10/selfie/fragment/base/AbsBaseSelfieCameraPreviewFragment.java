/*
 * Forwards the fragment lifecycle to a camera delegater taken from the controller that subclasses
 * build in createCameraComponents. The controller is created once in onCreate, and the delegater
 * and state service are read from it. Each lifecycle callback then calls into the delegater only
 * if one was obtained. Several callbacks call a delegater method with a different name: onResume
 * calls onPause, onPause calls onStop, and onStop calls onPreviewDestroy.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.base;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraStateService;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;

public abstract class AbsBaseSelfieCameraPreviewFragment<V extends MvpView, P extends BasePresenter<V>> extends AbsBaseSelfieCameraFragment<V, P> {

    /**
     * Set once by initCameraComponents. It stays null if the subclass returns null, and the
     * null-checked forwards below are then skipped.
     */
    private CameraController cameraComponents;
    private CameraDelegater cameraDelegater;
    private CameraStateService cameraStateService;

    /**
     * Calls startPreview with no null check, so a delegater must already have been obtained in
     * onCreate.
     */
    public void disableMotionSplittingOnce(){
        cameraDelegater.startPreview();
    }

    /**
     * 创建相机组件
     */
    protected abstract CameraController createCameraComponents();

    public void stopCameraPreview(){
        // Calls the delegater's onResume; like disableMotionSplittingOnce, it assumes onCreate
        // produced a delegater.
        cameraDelegater.onResume();
    }

    protected void initCameraComponents() {
        cameraComponents = createCameraComponents();
        if (cameraComponents != null) {
            cameraDelegater = cameraComponents.getDelegater();
            cameraStateService = cameraComponents.getStateService();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so the presenters linked in onAttach and the orientation
        // tracker already exist when createCameraComponents runs.
        initCameraComponents();
        if (cameraDelegater != null) {
            cameraDelegater.onCreate(savedInstanceState);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (cameraDelegater != null) {
            cameraDelegater.onDestroy();
        }
    }

    @Override
    public void onPause() {
        if (cameraDelegater != null) {
            cameraDelegater.onStop();
        }

        // Permission dialogs are closed after the delegater is told to stop and before
        // super.onPause.
        if (cameraComponents != null && cameraComponents.getPermissionService() != null) {
            cameraComponents.getPermissionService().dismissAllDialogs();
        }
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (cameraDelegater != null) {
            cameraDelegater.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cameraDelegater != null) {
            // Runs after super.onResume.
            cameraDelegater.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (cameraDelegater != null) {
            cameraDelegater.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (cameraDelegater != null) {
            cameraDelegater.onStart();
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (cameraDelegater != null) {
            // Runs after super.onStop, so the preview is torn down on every stop.
            cameraDelegater.onPreviewDestroy();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (cameraDelegater != null) {
            cameraDelegater.onViewCreated(view, savedInstanceState);
        }
    }
}
