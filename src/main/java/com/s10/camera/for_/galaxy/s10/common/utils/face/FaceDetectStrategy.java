package com.s10.camera.for_.galaxy.s10.common.utils.face;

import android.support.annotation.NonNull;

import com.renvozo.core.facedetect.MTFaceConstant;

/**
 * 人脸检测策略
 */
public interface FaceDetectStrategy {

    /**
     * 人脸检测类型
     *
     * @return FaceDetectMode
     */
    @NonNull
    MTFaceConstant.FaceDetectMode getDetectMode();

    /**
     * 返回人脸检测配置的 smoothThreshold
     *
     * @return float
     */
    float getSmoothThreshold();
}
