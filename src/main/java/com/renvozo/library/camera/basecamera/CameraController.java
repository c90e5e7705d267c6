package com.renvozo.library.camera.basecamera;

import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RestrictTo;
import android.support.annotation.WorkerThread;
import android.view.SurfaceHolder;

import com.renvozo.library.camera.MTCamera;

import java.util.List;

/**
 * 相机接口，提供相机所有的功能接口
 */
public interface CameraController {
    /**
     * 设置预览surfaceTexture
     *
     * @param surfaceTexture 预览surfaceTexture
     */
    @MainThread
    void setPreviewTexture(SurfaceTexture surfaceTexture);

    /**
     * 设置预览surfaceHolder
     *
     * @param surfaceHolder 预览surfaceHolder
     */
    @MainThread
    void setPreviewDisplay(SurfaceHolder surfaceHolder);

    /**
     * 添加Capture回调
     *
     * @param callback capture回调
     */
    @MainThread
    void addCaptureCallback(CaptureCallback callback);

    /**
     * @return 相机id
     */
    @Nullable
    String getCameraId();

    /**
     * 相机是否已经打开
     *
     * @return 是否打开
     */
    boolean isOpened();

    /**
     * 相机是否已经启动
     *
     * @return 是否启动
     */
    boolean isStarted();

    /**
     * 是否预览中
     *
     * @return 是否预览中
     */
    boolean isPreviewing();

    /**
     * 是否在拍摄照片中
     *
     * @return 是否拍摄中
     */
    boolean isCapturing();

    /**
     * 是否可以进行capture
     *
     * @return 是否可以capture
     */
    boolean isReady();

    /**
     * 设置状态监听
     *
     * @param listener 状态监听
     */
    @MainThread
    void setStateListener(StateListener listener);

    /**
     * 添加事件监听
     *
     * @param listener 事件监听
     */
    @MainThread
    void addEventListener(EventListener listener);

    /**
     * 设置错误回调
     *
     * @param callback 错误回调
     */
    @MainThread
    void setErrorCallback(ErrorCallback callback);

    /**
     * 设置生命周期监听
     *
     * @param listener 生命周期监听
     */
    @MainThread
    void addLifecycleListener(LifecycleListener listener);

    /**
     * 设置预览回调
     *
     * @param callback 预览回调
     */
    @MainThread
    void setFrameCallback(PreviewFrameCallback callback);


    /**
     * 移除预览回调
     *
     * @param callback 预览回调
     * @return 是否移除
     */
    @MainThread
    boolean removeFrameCallback(PreviewFrameCallback callback);

    /**
     * 设置相机所支持的预览图片尺寸选项
     *
     * @param sizes 尺寸列表
     */
    void setSupportedSizes(List<MTCamera.FaceData2> sizes);

    /**
     * 设置预览和拍照文件尺寸列表
     *
     * @param previewSizes 预览尺寸
     * @param pictureSizes 拍照尺寸
     */
    void setPreviewAndPictureSizes(List<MTCamera.FaceData2> previewSizes, List<MTCamera.FaceData2> pictureSizes);

    /**
     * 开始预览
     */
    void startPreview();

    /**
     * 停止预览
     */
    void stopPreview();

    /**
     * 记录Event
     *
     * @param event 事件
     * @param time  时间
     */
    void logEvent(String event, long time);

    /**
     * api类型
     */
    @Nullable
    String getCameraVersion();

    /**
     * 完成相机的初始化
     */
    void initCamera();

    /**
     * 完成相机资源的释放
     */
    void release();

    Handler getHandler();

    /**
     * Restricted to the library group. Android lint reports calls from code outside that group, so
     * application code should not call this even though the interface is public.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    void attachInternal();

    /**
     * Same library-group restriction as attachInternal. It is not part of the surface meant for
     * application code.
     */
    @RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
    void detachInternal();

    /**
     * 获取相机参数配置接口
     *
     * @return 参数配置接口
     */
    CameraSettings getCameraSettings();

    /**
     * 设置旋转角度
     * @param degree 旋转角度
     */
    void setRotation(int degree);

    /**
     * Declares no methods. It is only the parameter type accepted by addEventListener, so an
     * instance registered through it receives nothing through this type itself.
     */
    interface EventListener {

    }

    /**
     * Builder-style settings. Each setter returns the settings object so calls can be chained, and
     * apply() is documented as applying the accumulated values and returning whether that
     * succeeded. setPreviewFpsRange takes a bare int[]; this interface does not fix the array's
     * length or order.
     */
    interface CameraSettings {
        /**
         * 设置曝光的补偿值
         *
         * @param exposure 补偿值
         * @return 参数配置接口
         */
       CameraSettings setExposure(int exposure);

        /**
         * 设置闪光灯模式
         *
         * @param flashMode 闪光灯模式
         * @return 参数配置接口
         */
        CameraSettings setFlashMode(MTCamera.FlashMode flashMode);

        /**
         * 设置对焦模式
         *
         * @param focusMode 对焦模式
         * @return 参数配置接口
         */
        CameraSettings setFocusMode(MTCamera.FocusMode focusMode);

        /**
         * 设置结果图片尺寸
         *
         * @param pictureSize 尺寸信息
         * @return 参数配置接口
         */
        CameraSettings setPictureSize(MTCamera.PictureSize pictureSize);

        /**
         * 设置预览图片尺寸
         *
         * @param previewSize 尺寸信息
         * @return 参数配置接口
         */
        CameraSettings setPreviewSize(MTCamera.PreviewSize previewSize);

        /**
         * 设置Zoom的等级
         *
         * @param zoom zoom等级
         * @return 参数配置接口
         */
        CameraSettings setZoomLevel(int zoom);

        /**
         * 设置预览的FPS范围
         *
         * @param range 范围
         * @return 参数配置接口
         */
        CameraSettings setPreviewFpsRange(int[] range);

        /**
         * 是否开启相机的人脸检测功能
         *
         * @param enabled 是否开启
         * @return 参数配置接口
         */
        CameraSettings setFaceDetection(boolean enabled);

        /**
         * 应用当前的设置
         *
         * @return 是否应用成功
         */
        boolean apply();
    }

    /**
     * 相机状态回调
     */
    @MainThread
    interface StateListener {

    }

    /**
     * 相机错误回调
     */
    @MainThread
    interface ErrorCallback {
        /**
         * 错误回调
         *
         * @param error 错误
         */
        void onError(MTCamera.CameraError error);
    }

    /**
     * 生命周期回调
     */
    @MainThread
    interface LifecycleListener {
        /**
         * 闪光灯状态变化回调
         *
         * @param flashMode 闪光灯状态
         */
        void onFlashModeChanged(@NonNull MTCamera.FlashMode flashMode);

        /**
         * 聚焦模式变化回调
         *
         * @param focusMode 聚焦模式
         */
        void onFocusModeChanged(@NonNull MTCamera.FocusMode focusMode);

        /**
         * 图片尺寸变化回调
         *
         * @param pictureSize 图片尺寸
         */
        void onPictureSizeChanged(@NonNull MTCamera.PictureSize pictureSize);

        /**
         * 预览尺寸变化回调
         *
         * @param previewSize 预览尺寸
         */
        void onPreviewSizeChanged(@NonNull MTCamera.PreviewSize previewSize);

        /**
         * 相机打开完毕回调
         *
         * @param intf 相机接口
         */
        void onCameraOpened(CameraController intf);

        /**
         * 相机出错回调
         *
         * @param intf  相机接口
         * @param error 错误
         */
        void onCameraError(CameraController intf, @NonNull MTCamera.CameraError error);

        /**
         * 相机信息生成完毕
         *
         * @param intf 相机接口
         * @param info 相机信息
         */
        void onCameraInfoReady(CameraController intf, @NonNull CameraInfoImpl info);

        /**
         * 相机启动完毕
         *
         * @param intf 相机接口
         */
        void onCameraStarted(CameraController intf);

        /**
         * 相机预览开始回调
         *
         * @param intf 相机接口
         */
        void onPreviewStarted(CameraController intf);

        /**
         * 相机预览停止回调
         *
         * @param intf 相机接口
         */
        void onPreviewStopped(CameraController intf);

        /**
         * 相机停止
         *
         * @param intf 相机接口
         */
        void onCameraStopped(CameraController intf);

        /**
         * 相机关闭回调
         *
         * @param intf 相机接口
         */
        void onCameraClosed(CameraController intf);
    }

    /**
     * 拍摄回调
     */
    @MainThread
    interface CaptureCallback {
        /**
         * 拍照开始回调
         */
        void onCaptureStart();

        /**
         * 拍照结束回调
         */
        void onCaptureEnd();

        /**
         * 拍照失败回调
         */
        void onCaptureFailed();

        /**
         * Capture回调
         */
        void onCaptureDone();
    }

    /**
     * 预览回调
     */
    interface PreviewFrameCallback {
        /**
         * 预览回调
         *
         * @param jpegData 预览数据
         */
        @WorkerThread
        void onPreviewFrame(byte[] jpegData);
    }

}
