/*
 * Hosts the selfie camera preview and passes face-detection events (face rectangle, face points,
 * detection state, style) to a FaceDetectPresenter first, then to a skeleton overlay view if it
 * has been found. The presenter comes from createPresenter, and the camera controller is always
 * fetched from that presenter, so every callback depends on getPresenter() being a FramePresenter.
 * Views are looked up in onViewCreated; until then, callbacks update only the presenter. onStart
 * resets the camera permission status and requests any missing runtime permissions with code 8.
 * The handlers annotated with 8 then release or reset the permission service, show
 * missing-permission dialogs, and may bind the device id and start analytics extensions.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment;

import android.Manifest;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.c.DeviceHelper;
import com.renvozo.mtpermission.MTPermission;
import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.pushkit.sdk.MeituPush;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.CameraPermissionService;
import com.s10.camera.for_.galaxy.s10.common.utils.AnalyticsHelper;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.FrameContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.base.AbsBaseSelfieCameraPreviewFragment;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.FaceDetectPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieUtil;
import com.s10.camera.for_.galaxy.s10.selfie.util.TitleAnimator;
import com.s10.camera.for_.galaxy.s10.selfie.widget.SkeletonView;

import java.util.ArrayList;
import java.util.List;

/**
 * 自拍相机预览界面
 */

public class SelfieCameraPreviewFragment extends AbsBaseSelfieCameraPreviewFragment implements FrameContract.FrameView {

    public static final String TAG = "SelfieCameraPreviewFragment";

    /**
     * 骨骼显示控件
     */
    private SkeletonView skeletonView;

    /**
     * 人脸数据更新时, 跳过若干帧以后再去更新骨骼
     */
    private int skipFrameCount;




    /**
     * Flash overlay used by playCaptureAnimation; it stays null until onViewCreated finds it.
     */
    private View captureAnimView;
    /**
     * Layout positioned by showFrame around a given point; it stays null until onViewCreated.
     */
    private View skeletonDetectLayout;



    @Override
    public MvpPresenter createPresenter() {
        // Returns a new FaceDetectPresenter; every cast to FrameContract.FramePresenter in this
        // class relies on that type.
        return createPresenter7();
    }

    /**
     * 人脸识别, 新的人脸方框
     *
     * @param faceRect   人脸方框
     * @param windowRect 人脸识别区
     */
    public void onFaceRectChanged(@NonNull Rect faceRect, @NonNull Rect windowRect) {
        ((FrameContract.FramePresenter) getPresenter()).setFrameRects(faceRect, windowRect);
        // Runs before the skeleton null check, so title bounds and the presenter follow the face
        // even when no skeleton view exists.
        TitleAnimator.applyParentBounds(faceRect);
        if (null == skeletonView) {
            return;
        }
        skeletonView.setFaceRects(faceRect, windowRect);
    }

    /**
     * Only a true value does anything: it pushes null face points through onFaceValuesChanged, and
     * that call is still subject to the frame-skip counter.
     */
    public void onFaceDetectionChanged(boolean isFaceDetected) {
        if (isFaceDetected) {
            onFaceValuesChanged(null);
        }
    }

    public void onFaceStateChanged(int state) {
        ((FrameContract.FramePresenter) getPresenter()).setFrameStyle(state);
        if (null == skeletonView) {
            return;
        }
        skeletonView.setStyle(state);
    }

    /**
     * 底部面板高度变化时, 修改相关内容的 Offset Y
     *
     * @param bottomHeight 底部面板高度
     */
    @Override
    public void updateBottomHeight(int bottomHeight) {
        // Lets the base class handle the new height first, then forwards the same value to the
        // presenter's setFrameIndex and the skeleton view.
        super.updateBottomHeight(bottomHeight);
        ((FrameContract.FramePresenter) getPresenter()).setFrameIndex(bottomHeight);

        if (null == skeletonView) {
            return;
        }
        skeletonView.setBottomHeight(bottomHeight);
    }

    /**
     * 相机布局的 id
     *
     * @return 相机布局的 id
     */
    @Override
    public int getWidth() {
        return R.id.mt_selfie_camera_layout;
    }

    /**
     * 对焦布局的 id
     *
     * @return 对焦布局的 id
     */
    @Override
    public int getHeight() {
        return R.id.cfv_selfie_focus_layout;
    }

    /**
     * Places the detect layout beside (x, y) and counter-rotates it by the orientation. Example at
     * orientation 0 with width 100 and height 60: X = x - 50 and Y = y - 60 - 20. Any other
     * orientation value still rotates the layout and updates its visibility but keeps the old
     * position.
     */
    @Override
    public void showFrame(boolean isShow, float x, float y, int orientation) {
        // A null or not-yet-measured layout (zero width or height) would give wrong offsets, so
        // nothing is changed.
        if (null == skeletonDetectLayout || skeletonDetectLayout.getWidth() == 0 || skeletonDetectLayout.getHeight() == 0) {
            return;
        }
        if (isShow) {
            // Visibility is only set when it differs, so repeated calls with the same flag do not
            // toggle it again.
            if (skeletonDetectLayout.getVisibility() != View.VISIBLE) {
                skeletonDetectLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (skeletonDetectLayout.getVisibility() != View.GONE) {
                skeletonDetectLayout.setVisibility(View.GONE);
            }
        }
        skeletonDetectLayout.setRotation(-orientation);
        switch (orientation) {
            case 0:
                skeletonDetectLayout.setX(x - skeletonDetectLayout.getWidth() / 2F);
                skeletonDetectLayout.setY(y - skeletonDetectLayout.getHeight() - skeletonDetectLayout.getHeight() / 3F);
                break;
            case 90:
                // For 90 and 270 degrees the height is used for the X offset too, since the
                // rotated layout's on-screen extent depends on its height.
                skeletonDetectLayout.setX(x - skeletonDetectLayout.getHeight() * 2F + skeletonDetectLayout.getHeight() / 3F);
                skeletonDetectLayout.setY(y - skeletonDetectLayout.getHeight() / 2F);
                break;
            case 180:
                skeletonDetectLayout.setX(x - skeletonDetectLayout.getWidth() / 2F);
                skeletonDetectLayout.setY(y + skeletonDetectLayout.getHeight() / 2F - skeletonDetectLayout.getHeight() / 3F);
                break;
            case 270:
                skeletonDetectLayout.setX(x - skeletonDetectLayout.getHeight() / 3F);
                skeletonDetectLayout.setY(y - skeletonDetectLayout.getHeight() / 2F);
                break;
        }
    }

    @Override
    public Object getCameraInfo() {
        // Returns the fragment itself as the camera info object.
        return this;
    }

    @Override
    public int getOrientation() {
        return 0;
    }


    /**
     * 人脸识别, 新的人脸
     *
     * @param facePoints 人脸点的坐标数组
     */
    public void onFaceValuesChanged(float[] facePoints) {

        // Each call while the counter is positive only decrements it. After resetFaceDetection
        // sets it to 10, the next ten calls are dropped and the eleventh reaches the presenter.
        if (skipFrameCount > 0) {
            skipFrameCount--;
            return;
        }

        /// 骨骼拟合
        ((FrameContract.FramePresenter) getPresenter()).setFrameValues(facePoints);
        if (null == skeletonView) {
            return;
        }
        skeletonView.setFacePoints(facePoints);
    }

    public FrameContract.FramePresenter createPresenter7() {
        return new FaceDetectPresenter();
    }

    @Override
    public void disableMotionSplittingOnce() {
        // If the service's cached status is not ACCEPTED but the system already reports both
        // storage and camera as granted, the status is reset before the base class runs. This
        // keeps a stale status from holding up the camera.
        if (createCameraComponents().getPermissionService().getPermissionStatus() != CameraPermissionService.CameraPermissionStatusEnum.ACCEPTED) {

            boolean cameraStorage = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            boolean cameraCamera = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;

            if (cameraStorage && cameraCamera) {
                createCameraComponents().getPermissionService().resetPermissionStatus();
            }
        }
        super.disableMotionSplittingOnce();
    }

    @Override
    protected CameraController createCameraComponents() {
        // Gets the camera controller from the presenter on every call, so it fails if the
        // presenter is not yet created.
        return ((FrameContract.FramePresenter) getPresenter()).getCameraHelper();
    }


    /**
     * 抓拍动画
     */
    public void playCaptureAnimation() {
        if (null == captureAnimView) {
            return;
        }
        // The view starts transparent and fades in over 120 ms. When the fade ends the listener
        // hides it, which gives a short flash.
        captureAnimView.setAlpha(0F);
        captureAnimView.setVisibility(View.VISIBLE);
        captureAnimView.animate()
                .alpha(1F)
                .setDuration(120L)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        // Checks the field again because the listener runs later, when the view
                        // may no longer be set.
                        if (null == captureAnimView) {
                            return;
                        }
                        captureAnimView.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * 展示骨骼
     */
    public void showSkeleton() {
        if (null == skeletonView) {
            return;
        }
        // The view is made visible before show() so that it is already on screen when show() is
        // called.
        skeletonView.setVisibility(View.VISIBLE);
        skeletonView.show();
    }

    /**
     * 隐藏骨骼
     */
    public void hideSkeleton() {
        if (null == skeletonView) {
            return;
        }
        skeletonView.hide();
    }



    @Override
    public void stopCameraPreview() {
        super.stopCameraPreview();
        // Clears face state whenever the preview stops, so a restart begins by skipping frames
        // instead of drawing stale points.
        resetFaceDetection();
    }

    /**
     * 重置人脸识别相关的对象
     */
    public void resetFaceDetection() {
        // Pushes null points first, which clears the presenter and skeleton only if no skip is
        // pending, and then arms a 10-frame skip.
        onFaceValuesChanged(null);
        skipFrameCount = 10;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 8 is the code used by checkAndRequestPermissions and the annotated
        // handlers. Returning with it triggers a fresh check, for example after the user visits
        // settings.
        if (8 == requestCode) {
            checkAndRequestPermissions();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Starts the presenter as soon as the fragment attaches, before any view exists.
        super.onAttach(activity);
        ((FrameContract.FramePresenter) getPresenter()).start();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.selfie_camera_preview_fragment, container, false);
    }

    @Override
    public void onDestroy() {
        // Both the controller and its permission service are null-checked, then the service is
        // released before the base teardown.
        if (createCameraComponents() != null && createCameraComponents().getPermissionService() != null) {
            createCameraComponents().getPermissionService().release();
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to the permission library with this fragment as the target. This lets the
        // handlers annotated with request code 8 receive the outcome.
        MTPermission.onRequestPermissionsResult(this, requestCode, permissions, grantResults, null, new Object[]{this});
    }

    @Override
    public void onStart() {
        super.onStart();
        // Clears the cached permission status each time the fragment becomes visible, then asks
        // again for anything still missing. The controller is not null-checked here.
        createCameraComponents().getPermissionService().resetPermissionStatus();

        checkAndRequestPermissions();
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        captureAnimView = view.findViewById(R.id.v_selfie_polaroid_capture_anim);
        skeletonView = (SkeletonView) view.findViewById(R.id.sv_selfie_skeleton);
        skeletonDetectLayout = view.findViewById(R.id.rl_selfie_skeleton_detect);

        // A negative stored style is clamped to 0; for example -1 becomes 0. The style is then
        // applied to the presenter and the skeleton view.
        int currentShirt = SelfieUtil.getCurrentStyle();
        onFaceStateChanged(currentShirt < 0 ? 0 : currentShirt);
    }


    /**
     * 根据管理类的判断，检测权限，并且请求授权
     */
    private void checkAndRequestPermissions() {
        // Before Android M, permissions are granted at install time, so analytics extensions start
        // at once and nothing is requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            AnalyticsHelper.initExtensions();
            return;
        }
        // A detached fragment cannot host a permission request.
        if (!isAdded()) {
            return;
        }
        List<String> parameters = new ArrayList<>();
        // Collects only permissions not yet held, so an empty list means nothing to ask for.
        if (!MTPermission.hasPermission(OxygenApplication.getApplication(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            parameters.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (!MTPermission.hasPermission(OxygenApplication.getApplication(), Manifest.permission.CAMERA)) {
            parameters.add(Manifest.permission.CAMERA);
        }
        if (!MTPermission.hasPermission(OxygenApplication.getApplication(), Manifest.permission.RECORD_AUDIO)) {
            parameters.add(Manifest.permission.RECORD_AUDIO);
        }
        if (!MTPermission.hasPermission(OxygenApplication.getApplication(), Manifest.permission.READ_PHONE_STATE)) {
            parameters.add(Manifest.permission.READ_PHONE_STATE);
        } else {
            AnalyticsHelper.initExtensions();
        }
        // Either fine or coarse location is requested, never both; AppConfig.useCoarseLocation()
        // decides which.
        if (!AppConfig.useCoarseLocation()) {
            if (!MTPermission.hasPermission(OxygenApplication.getApplication(), Manifest.permission.ACCESS_FINE_LOCATION)) {
                parameters.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }
        } else {
            if (!MTPermission.hasPermission(OxygenApplication.getApplication(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                parameters.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }
        }
        if (parameters.size() == 0) {
            return;
        }

        String[] requestPermissions = new String[parameters.size()];
        for (int i = 0; i < parameters.size(); i++) {
            requestPermissions[i] = parameters.get(i);
        }
        try {
            MTPermission.bind(this)
                    .requestCode(8)
                    .permissions(requestPermissions)
                    .request(OxygenApplication.getApplication());

        } catch (IllegalArgumentException ex) {
            // A rejected request is logged through Debug.c and not rethrown, so onStart and
            // onActivityResult carry on.
            Debug.c(ex);
        }

    }

    @PermissionDined(8)
    public void cameraStoragePermissionDined(String[] deniedList) {
        // Denied without the never-ask-again case, so only the denied list is passed on and the
        // no-show list is null.
        onPermissionsResult(deniedList, null);
    }

    @PermissionGranded(8)
    public void cameraStoragePermissionGranted() {
        // Results can arrive after the fragment detaches; the controller and dialogs need it
        // attached.
        if (!isAdded()) {
            return;
        }
        if (createCameraComponents() != null && createCameraComponents().getPermissionService() != null) {
            // Releases the permission service and then resets its status, so it re-reads the new
            // grants.
            createCameraComponents().getPermissionService().release();
            createCameraComponents().getPermissionService().resetPermissionStatus();
        }

        // The device id is bound and analytics started only when phone-state permission is
        // actually held.
        if (MTPermission.hasPermission(getContext(), Manifest.permission.READ_PHONE_STATE)) {
            MeituPush.bindIMEI(DeviceHelper.getImei());
            AnalyticsHelper.initExtensions();
        }
    }

    @PermissionNoShowRationable(8)
    public void cameraStoragePermissionNoShow(String[] deniedList, String[] noShowList) {
        onPermissionsResult(deniedList, noShowList);
    }

    private void onPermissionsResult(String[] deniedList, String[] noShowList) {
        // Account handling runs before the missing-permission dialogs are shown.
        onPermissionsResultForAccount(deniedList, noShowList);
        if (createCameraComponents() != null && createCameraComponents().getPermissionService() != null) {
            createCameraComponents().getPermissionService().showMissingPermissionDialogs(deniedList, noShowList);
        }
    }

    private void onPermissionsResultForAccount(String[] deniedList, String[] noShowList) {
        // Starts true and turns false if READ_PHONE_STATE appears in either list; null lists count
        // as empty. Example: denied [CAMERA] still binds, while denied [READ_PHONE_STATE] does
        // not.
        boolean getImei = true;
        if (deniedList != null) {
            for (String permission : deniedList) {
                if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                    getImei = false;
                }
            }
        }
        if (noShowList != null) {
            for (String noShowPermission : noShowList) {
                if (Manifest.permission.READ_PHONE_STATE.equals(noShowPermission)) {
                    getImei = false;
                }
            }
        }
        if (getImei) {
            MeituPush.bindIMEI(DeviceHelper.getImei());
            AnalyticsHelper.initExtensions();
        }
    }

}
