/*
 * Assembles a camera session out of separately supplied services and callbacks and hands them all
 * to a CameraDelegaterImpl builder in openCamera. The constructor makes the preview, beauty and
 * component services itself. The other services come in through setters, which must run before
 * openCamera, because the builder reads each field once at that moment and later setter calls
 * never reach the built delegater. After opening, the readiness checks combine the permission
 * status, the camera state and the delegater's preview flag.
 */
package com.s10.camera.for_.galaxy.s10.selfie.camera2;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.camera.component.ZoomComponent;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegaterImpl;
import com.s10.camera.for_.galaxy.s10.common.component.camera.render.ArInfoComponent;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraPermissionService;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraStateService;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.ArComponentService;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.FaceDetectorHelper;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.FocusController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.PreviewController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.BeautyController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraStateController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.VideoRecordController;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraComponentService;

public class CameraController {
    private PreviewController listenerHolder;
    private BeautyController monitor;
    private FocusController cameraEventHandler;
    private CameraStateService stateService;
    private FaceDetectorHelper dataSource;
    private ArComponentService captureService;
    private CameraStateController mediaService;
    private VideoRecordController processor;
    private CameraPermissionService permissionService;
    private CameraDelegater delegater;
    private MTCamera.h frameCallback;
    private MTCamera.i captureCallback;
    private MTCamera.j cameraCallback;
    private ZoomComponent.ZoomListener cameraComponent;
    private MTCamera.l previewCallback;
    private CameraComponentService serviceManager;

    /**
     * The BeautyController is given the same PreviewController instance that is kept in
     * listenerHolder, so both work on one shared preview object. The listener is passed only to
     * CameraComponentService.
     */
    public CameraController(ArInfoComponent.ArListener listener) {
        this.listenerHolder = new PreviewController();
        this.monitor = new BeautyController(listenerHolder);
        this.serviceManager =  new CameraComponentService(listener);
    }

    public ArComponentService getCaptureService() {
        return captureService;
    }

    public void setFrameCallback(MTCamera.h frameCallback) {
        this.frameCallback = frameCallback;
    }

    public void setCaptureCallback(MTCamera.i captureCallback) {
        this.captureCallback = captureCallback;
    }

    public void setCameraCallback(MTCamera.j cameraCallback) {
        this.cameraCallback = cameraCallback;
    }

    public void setStateService(CameraStateService stateService) {
        this.stateService = stateService;
    }

    public void setCaptureService(ArComponentService captureService) {
        this.captureService = captureService;
    }

    /**
     * The detector is pushed into the preview controller at once rather than at openCamera.
     * listenerHolder is always set by the constructor, so only a null dataSource skips this step.
     */
    public void setDataSource(FaceDetectorHelper dataSource) {
        this.dataSource = dataSource;
        if(listenerHolder!=null && dataSource!=null){
            listenerHolder.setFaceDetectManager(dataSource.getDetector());
        }
    }

    public void setCameraEventHandler(FocusController cameraEventHandler) {
        this.cameraEventHandler = cameraEventHandler;
    }

    public void addListener(PreviewController.PreviewCallback listener){
        listenerHolder.setCallback(listener);
    }

    public void setProcessor(VideoRecordController processor) {
        this.processor = processor;
    }

    public void setMediaService(CameraStateController mediaService) {
        this.mediaService = mediaService;
    }

    /**
     * The permission service is built from the Activity itself, or from the Activity a Fragment
     * returns from getActivity(); for any other source type it keeps whatever value it held
     * before.
     */
    public void openCamera(Object source, int cameraID, MTCamera.ParamsProvider config){
        if (source instanceof Activity){
            permissionService = new CameraPermissionService((Activity)source);
        }else if (source instanceof Fragment){
            Activity activity = ((Fragment) source).getActivity();
            permissionService = new CameraPermissionService(activity);
        }

        // Each builder argument is the field's current value, so a service not yet set is passed
        // as null. cameraComponent and previewCallback have no setters here, so they reach the
        // builder as null.
        delegater = new CameraDelegaterImpl.Builder(source, cameraID)
                .setConfig(config)
                .setExposureService(cameraEventHandler)
                .setPreviewSizeService(monitor)
                .setZoomService(captureService)
                .setPreviewComponent(cameraComponent)
                .setMetadataService(dataSource)
                .setPreviewRectService(listenerHolder)
                .setFocusService(processor)
                .setCameraEventListener(stateService)
                .setPreviewListener(captureCallback)
                .setSizeListener(previewCallback)
                .setSecurityListener(permissionService)
                .setDeviceListener(frameCallback)
                .setFocusCallback(cameraCallback)
                .setRenderService(serviceManager)
                .setPictureSizeService(mediaService)
                .build();
        // Links the permission service back to the new delegater. This happens after build()
        // because the builder needed the permission service first, as its security listener.
        permissionService.setCameraDelegater(delegater);
    }

    /**
     * Forwards the requested permission names, which may be null, along with the current capture
     * service (null if setCaptureService was never called) to the component service's openCamera.
     */
    public void requestPermissions(@Nullable String[] configuration) {
        if(serviceManager==null){
            return;
        }
        serviceManager.openCamera(getCaptureService(), configuration);
    }

    public CameraComponentService getServiceManager() {
        return serviceManager;
    }

    public FocusController getCameraEventHandler() {
        return cameraEventHandler;
    }

    public FaceDetectorHelper getDataSource() {
        return dataSource;
    }

    public CameraStateController getMediaService() {
        return mediaService;
    }

    public VideoRecordController getProcessor() {
        return processor;
    }

    public PreviewController getListenerHolder() {
        return listenerHolder;
    }

    public BeautyController getMonitor() {
        return monitor;
    }

    public CameraPermissionService getPermissionService() {
        return permissionService;
    }

    public CameraDelegater getDelegater() {
        return delegater;
    }

    public CameraStateService getStateService() {
        return stateService;
    }

    /**
     * True only when all three objects exist, permission is ACCEPTED, the camera state is FREE and
     * the delegater reports that it is previewing. Before openCamera it is always false, because
     * delegater is null until then.
     */
    public boolean isCameraReady(){
        return permissionService!=null && stateService!=null && delegater!=null
                && permissionService.getPermissionStatus() == CameraPermissionService.CameraPermissionStatusEnum.ACCEPTED
                && stateService.getCameraState() == CameraStateService.CameraStateEnum.FREE
                && delegater.isPreviewing();
    }

    /**
     * Only the permission status is compared, yet stateService and delegater must also be
     * non-null. So this returns false until openCamera has run and a state service has been set,
     * even if permission was already granted.
     */
    public boolean isPermissionGranted(){
        return permissionService!=null  && stateService!=null && delegater!=null
                && permissionService.getPermissionStatus() == CameraPermissionService.CameraPermissionStatusEnum.ACCEPTED;
    }

    /**
     * Reports whether the video record controller is recording; with no controller set it is
     * false.
     */
    public boolean isProcessorEnabled(){
        if(processor!=null){
            return  processor.isRecording();
        }
        return false;
    }
}
