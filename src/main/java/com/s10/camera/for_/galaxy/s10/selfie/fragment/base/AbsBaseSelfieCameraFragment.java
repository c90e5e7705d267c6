/*
 * Base fragment for the selfie camera screens that links its own presenter to the hosting
 * activity's presenter and sizes the bottom action area from the camera preview geometry. On
 * attach it hands the activity presenter to its presenter as the base camera presenter or the
 * image presenter, depending on the activity type. getBottomActionHeight later reads that base
 * presenter to reach the camera controller. An orientation tracker created in onCreate receives
 * orientation updates through updateBottomHeight.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.base;

import android.app.Activity;
import android.os.Bundle;

import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.common.utils.OrientationTracker;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtil;
import com.s10.camera.for_.galaxy.s10.selfie.activity.AlbumEditConfirmActivity;
import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.selfie.camera2.CameraController;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.image.ImageContract;
import com.s10.camera.for_.galaxy.s10.selfie.contract.SelfieCameraContract;

public abstract class AbsBaseSelfieCameraFragment<V extends MvpView, P extends BasePresenter<V>> extends MvpBaseFragment<V, P> {

    // 翻转方向
    protected OrientationTracker orientationTracker;

    /**
     * Hook for subclasses; it does nothing here.
     */
    public void onAspectRatioChanged(CameraDelegater.AspectRatioEnum aspectRatio) {

    }

    protected boolean isBottomSpaceEnough(CameraController cameraController) {
            // The preview's top margin is subtracted as space already taken above the viewfinder.
            int statusBarInsetBottom = cameraController.getDelegater().getCamera().getPreviewParams().previewMarginTop;
            int screenHeight = ScreenUtil.getScreenHeight();
            int finder3x4 = com.renvozo.library.util.c.DeviceHelper.getScreenWidth();
            // A 4:3 viewfinder is 4/3 of the screen width tall. With width 1080, height 2220 and
            // top margin 100 this gives 2220 - 1440.0 - 100 = 680. finder3x4 * 4 is multiplied as
            // an int before the double division.
            double bottomSpace3x4 = screenHeight - finder3x4 * 4 / 3. - statusBarInsetBottom;

            // The space is truncated to int and must be strictly greater than the bottom margin
            // plus the action translation, so equality counts as not enough.
            return (int) bottomSpace3x4 > getResources().getDimensionPixelOffset(R.dimen.selfie_camera_margin_bottom) + getResources().getDimensionPixelOffset(R.dimen.selfie_camera_bottom_action_translation_y_oxygen);
    }

    protected int getBottomActionHeight(CameraDelegater.AspectRatioEnum ratio) {
        // Holds a dimension resource id that is turned into pixels only at return; ratios other
        // than 1:1 and 4:3 keep this default.
        int bottomActionHeight = R.dimen.selfie_camera_bottom_suit_beauty_height;
        if (ratio == CameraDelegater.AspectRatioEnum.RATIO_1_1) {
            bottomActionHeight = R.dimen.selfie_camera_bottom_suit_beauty_1_1_height;

        } else if (ratio == CameraDelegater.AspectRatioEnum.RATIO_4_3) {
            // For 4:3 the choice depends on screen room. If no base presenter or controller is
            // available, for example when onAttach set none, the default height stays.
            SelfieCameraContract.SelfieCameraPresenter2 basePresenter = getPresenter().getBasePresenter();
            if (basePresenter != null && basePresenter.getProcessor() != null) {
                if (!isBottomSpaceEnough(basePresenter.getProcessor())) {
                    bottomActionHeight = R.dimen.selfie_camera_bottom_suit_beauty_height;
                } else {
                    // With enough room, the 4:3 layout uses the same height as 1:1.
                    bottomActionHeight = R.dimen.selfie_camera_bottom_suit_beauty_1_1_height;
                }
            }
        }
        return getResources().getDimensionPixelOffset(bottomActionHeight);
    }

    public void updateBottomHeight(int orientation) {
        // 调整拍照底部化
        if (orientationTracker != null) {
            // This is ignored until onCreate has created the tracker.
            orientationTracker.onOrientationChanged(orientation);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The two checks are independent, so an activity matching neither sets no presenter here.
        if (activity instanceof SelfieCameraActivity) {
            SelfieCameraContract.SelfieCameraPresenter2 cameraPresenter2 = (SelfieCameraContract.SelfieCameraPresenter2) ((SelfieCameraActivity) activity).getPresenter();
            getPresenter().setBasePresenter(cameraPresenter2);
        }
        if(activity instanceof AlbumEditConfirmActivity){
            ImageContract.ImagePresenter imagePresenter = (ImageContract.ImagePresenter) ((AlbumEditConfirmActivity)activity).getPresenter();
            getPresenter().setImagePresenter(imagePresenter);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created after super.onCreate, which the preview subclass relies on by building its
        // camera components only after this call.
        orientationTracker = new OrientationTracker();
    }
}
