/*
 * Tracks the camera permission status and shows dialogs for missing permissions, security-program
 * blocks and camera-open failures, using an Activity held through a weak reference. Two delegater
 * callbacks each switch permissionStatus to DENIED or ERROR once and then run
 * checkCameraPermission. On API 23+ that method shows the camera-permission dialog if CAMERA is
 * not granted; otherwise it shows the open-failed dialog. The open-failed dialog needs a guard
 * from setPermissionGuard, and its button calls reopen only if setCameraDelegater was called. Each
 * dialog is built lazily and then reused, and release dismisses all of them.
 */
package com.s10.camera.for_.galaxy.s10.common.component.camera.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.support.annotation.NonNull;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.library.camera.MTCamera;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.mtpermission.MTPermission;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegaterImpl;
import com.s10.camera.for_.galaxy.s10.framework.R;
import com.s10.camera.for_.galaxy.s10.framework.common.util.DialogFactory;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * 专门处理相机相关的安全问题（包括权限 是否有守护程序）
 */
public class CameraPermissionService implements CameraDelegaterImpl.SecurityProgramListener {
    /**
     * Consulted before the open-failed dialog is shown. Returning false suppresses the dialog, and
     * an unset guard suppresses it too.
     */
    public interface CameraOpenGuard {
        boolean canOpenCamera();
    }

    /**
     * ACCEPTED is the initial value and the value after a reset. DENIED comes from security
     * programs, and ERROR comes from unknown programs.
     */
    public enum CameraPermissionStatusEnum {
        ACCEPTED, DENIED, ERROR
    }

    private static final String TAG = "CameraPermissionService";
    private CameraPermissionStatusEnum storedPermissionStatus = CameraPermissionStatusEnum.ACCEPTED;
    /**
     * Held weakly so this service does not keep the Activity alive. Every use reads the reference
     * again and skips its work when the Activity is gone or finishing.
     */
    private WeakReference<Activity> activityRef;
    private CameraOpenGuard permissionGuard;
    private CommonDialog cameraPermissionDialog;
    private CommonDialog securityProgramDialog;
    private CommonDialog cameraOpenFailedDialog;
    private CommonDialog storagePermissionDialog;
    private CameraPermissionStatusEnum permissionStatus = CameraPermissionStatusEnum.ACCEPTED;
    private CameraDelegater cameraDelegater;

    public CameraPermissionService(Activity activity) {
        if (activity == null) {
            // Rejects null up front, so getActivity returns null only once the Activity has been
            // collected.
            throw new NullPointerException("activity is null");
        }
        this.activityRef = new WeakReference<>(activity);
    }

    private void checkCameraPermission() {
        Activity activity = getActivity();
        if (activity != null) {
            if (!activity.isFinishing()) {
                // 如果没有相机权限
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!MTPermission.hasPermission(BaseApplication.a(), new String[]{"android.permission.CAMERA"})) {
                        showCameraPermissionDialog();
                        return;
                    }
                }
                // Reached when CAMERA is granted or the device is pre-M, so the block is treated
                // as a failure to open rather than a missing permission.
                showCameraOpenFailedDialog();
            }
        }
    }

    private void showCameraPermissionDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            if (!activity.isFinishing()) {
                // On the first call the dialog is only created through DialogFactory. Later calls
                // call show() on it when it is hidden.
                if (this.cameraPermissionDialog != null) {
                    if (!this.cameraPermissionDialog.isShowing()) {
                        this.cameraPermissionDialog.show();
                    }
                } else {
                    this.cameraPermissionDialog = DialogFactory.createCameraPermissionDialog(activity, 2);
                }
            }
        }
    }

    private void dismissCameraPermissionDialog() {
        if (this.cameraPermissionDialog != null) {
            if (this.cameraPermissionDialog.isShowing()) {
                this.cameraPermissionDialog.dismiss();
            }
        }
    }

    private void dismissSecurityProgramDialog() {
        if (this.securityProgramDialog != null) {
            if (this.securityProgramDialog.isShowing()) {
                this.securityProgramDialog.dismiss();
            }
        }
    }

    private void dismissCameraOpenFailedDialog() {
        if (this.cameraOpenFailedDialog != null) {
            if (this.cameraOpenFailedDialog.isShowing()) {
                this.cameraOpenFailedDialog.dismiss();
            }
        }
    }

    private void dismissStoragePermissionDialog() {
        if (this.storagePermissionDialog != null) {
            if (this.storagePermissionDialog.isShowing()) {
                this.storagePermissionDialog.dismiss();
            }
        }
    }

    private Activity getActivity() {
        if (this.activityRef == null) {
            return null;
        }
        return this.activityRef.get();
    }

    @Override
    public void onPermissionDeniedByUnknownPrograms() {
        Debug.a(TAG, "onCameraPermissionDeniedByUnknownGuards");
        // Reacts only to a change of status. For example, two ERROR callbacks in a row run the
        // check once, while a DENIED callback afterward runs it again; resetPermissionStatus
        // re-arms both callbacks.
        if (this.permissionStatus != CameraPermissionStatusEnum.ERROR) {
            this.permissionStatus = CameraPermissionStatusEnum.ERROR;
            checkCameraPermission();
        }
    }

    public void setCameraDelegater(CameraDelegater cameraDelegater) {
        this.cameraDelegater = cameraDelegater;
    }

    public void setStoredPermissionStatus(CameraPermissionStatusEnum storedPermissionStatus) {
        this.storedPermissionStatus = storedPermissionStatus;
    }

    public void setPermissionGuard(CameraOpenGuard permissionGuard) {
        this.permissionGuard = permissionGuard;
    }

    @Override
    public void onPermissionDeniedBySecurityPrograms(@NonNull List<MTCamera.SecurityProgram> programs) {
        Debug.a(TAG, "onCameraPermissionDeniedBySecurityPrograms");
        // Same change-only rule as the ERROR callback, keyed on DENIED.
        if (this.permissionStatus != CameraPermissionStatusEnum.DENIED) {
            this.permissionStatus = CameraPermissionStatusEnum.DENIED;
            checkCameraPermission();
        }
    }

    /**
     * Scans both arrays in the same way and shows at most one dialog per call. Storage has
     * priority: if both storage and camera appear, only the storage dialog is handled.
     */
    public void showMissingPermissionDialogs(String[] showPermissions, String[] neverAskPermissions) {
        if (getActivity() != null) {
            if (!getActivity().isFinishing()) {
                // 1 表示未被拒绝，0 表示被拒绝
                int storageAllowed = 1;
                int cameraAllowed = 1;
                if (showPermissions != null) {
                    for (String permission : showPermissions) {
                        if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission)) {
                            storageAllowed = 0;
                        }
                        if ("android.permission.CAMERA".equals(permission)) {
                            cameraAllowed = 0;
                        }
                    }
                }
                if (neverAskPermissions != null) {
                    for (String permission2 : neverAskPermissions) {
                        if ("android.permission.WRITE_EXTERNAL_STORAGE".equals(permission2)) {
                            storageAllowed = 0;
                        }
                        if ("android.permission.CAMERA".equals(permission2)) {
                            cameraAllowed = 0;
                        }
                    }
                }
                // As with the other dialogs, the first time only creates it, and later calls show
                // it again if it is hidden.
                if (storageAllowed == 0) {
                    if (this.storagePermissionDialog != null) {
                        if (!this.storagePermissionDialog.isShowing()) {
                            this.storagePermissionDialog.show();
                        }
                    } else {
                        this.storagePermissionDialog = DialogFactory.createStoragePermissionDialog(getActivity(), 2);
                    }
                } else if (cameraAllowed == 0) {
                    if (this.cameraPermissionDialog != null) {
                        if (!this.cameraPermissionDialog.isShowing()) {
                            this.cameraPermissionDialog.show();
                        }
                    } else {
                        this.cameraPermissionDialog = DialogFactory.createCameraPermissionDialog(getActivity(), 2);
                    }
                }
            }
        }
    }

    public void release() {
        dismissAllDialogs();
    }

    /**
     * Each dismiss acts only on a dialog that exists and is showing, so calling this repeatedly,
     * or before any dialog was built, does nothing extra.
     */
    public void dismissAllDialogs() {
        // 相机权限弹窗
        dismissCameraPermissionDialog();
        dismissSecurityProgramDialog();
        dismissCameraOpenFailedDialog();
        dismissStoragePermissionDialog();
    }

    public CameraPermissionStatusEnum getPermissionStatus() {
        return this.permissionStatus;
    }

    public void showSecurityProgramWarning() {
        showSecurityProgramDialog();
    }

    public void showSecurityProgramDialog() {
        Activity activity = getActivity();
        if (activity != null) {
            if (!activity.isFinishing()) {
                if (this.securityProgramDialog != null) {
                    if (!this.securityProgramDialog.isShowing()) {
                        this.securityProgramDialog.show();
                    }
                } else {
                    this.securityProgramDialog = DialogFactory.createSecurityProgramDialog(activity, 3);
                }
            }
        }
    }

    /**
     * Clears both statuses so that the next DENIED or ERROR callback passes its change check
     * again.
     */
    public void resetPermissionStatus() {
        this.permissionStatus = CameraPermissionStatusEnum.ACCEPTED;
        this.storedPermissionStatus = CameraPermissionStatusEnum.ACCEPTED;
    }

    /**
     * Shows only when a guard is set and returns true and the Activity is alive and not finishing.
     * The dialog is built once and cannot be cancelled by the back key or an outside touch.
     */
    public void showCameraOpenFailedDialog() {
        if (this.permissionGuard != null) {
            if (this.permissionGuard.canOpenCamera()) {
                Activity activity = getActivity();
                if (activity != null) {
                    if (!activity.isFinishing()) {
                        if (this.cameraOpenFailedDialog == null) {
                            this.cameraOpenFailedDialog = new CommonDialog.Builder(activity).setMessage(R.string.selfie_camera_open_failed_dialog_msg).setCancelable(false).setCanceledOnTouchOutside(false).setPositiveButton(R.string.selfie_camera_open_failed_dialog_positive, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Resets before reopening, so a failure reported during the
                                    // reopen triggers the dialogs again instead of being ignored
                                    // as an unchanged status.
                                    CameraPermissionService.this.resetPermissionStatus();
                                    if (CameraPermissionService.this.cameraDelegater != null) {
                                        CameraPermissionService.this.cameraDelegater.reopen();
                                    }
                                }
                            }).create();
                        }
                        if (!this.cameraOpenFailedDialog.isShowing()) {
                            this.cameraOpenFailedDialog.show();
                        }
                    }
                }
            }
        }
    }
}
