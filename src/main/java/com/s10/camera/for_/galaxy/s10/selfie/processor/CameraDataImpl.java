/*
 * Carries one camera capture into an image session. The preview bitmaps, face data, orientation
 * and camera side come in through the Builder. The suit, filter, makeup, atmosphere and skeleton
 * parameters are filled in afterwards through setters. CameraProcessor builds its working
 * NativeBitmap from the original preview bitmap and shows the after bitmap. The bitmap and
 * face-data fields are transient, so if this object is serialized with Java serialization, only
 * the flag, the orientation and the parameter objects are written.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor;

import android.graphics.Bitmap;

import com.renvozo.core.types.FaceData;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.SkeletonBean;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ICameraData;

import java.util.Map;

public class CameraDataImpl implements ICameraData {

    private boolean mIsFrontCamera;
    private transient Bitmap mPreviewOriginalBitmap;
    private transient Bitmap mPreviewAfterBitmap;
    private transient FaceData mPreviewFaceData;

    //相机模式下，参数数据
    private Map<String, OxygenSuitItemBean> mMakeupItemMap;
    /**
     * The filter used in camera mode, held as a suit item like the entries of the makeup and
     * atmosphere maps.
     */
    private OxygenSuitItemBean mFilterBean;
    private Map<String, OxygenSuitItemBean> mAtmosphereItemMap;
    private OxygenSuitBean mOxygenSuitBean;
    private SkeletonBean mSkeletonBean;
    private int mDeviceOrientation;

    public void setMakeupItemMap(Map<String, OxygenSuitItemBean> makeupItemMap) {
        mMakeupItemMap = makeupItemMap;
    }

    public void setFilterBean(OxygenSuitItemBean filterBean) {
        mFilterBean = filterBean;
    }

    public void setAtmosphereItemMap(Map<String, OxygenSuitItemBean> atmosphereItemMap) {
        mAtmosphereItemMap = atmosphereItemMap;
    }

    public void setOxygenSuitBean(OxygenSuitBean oxygenSuitBean) {
        mOxygenSuitBean = oxygenSuitBean;
    }

    public void setSkeletonBean(SkeletonBean skeletonBean) {
        mSkeletonBean = skeletonBean;
    }

    public void setDeviceOrientation(int deviceOrientation) {
        mDeviceOrientation = deviceOrientation;
    }

    public void setIsFrontCamera(boolean isFrontCamera) {
        this.mIsFrontCamera = isFrontCamera;
    }

    public void setPreviewOriginalBitmap(Bitmap previewOriginalBitmap) {
        this.mPreviewOriginalBitmap = previewOriginalBitmap;
    }

    public void setPreviewAfterBitmap(Bitmap previewAfterBitmap) {
        this.mPreviewAfterBitmap = previewAfterBitmap;
    }

    public void setPreviewFaceData(FaceData previewFaceData) {
        this.mPreviewFaceData = previewFaceData;
    }

    /**
     * The constructor takes only the five builder fields; the maps, filter, suit and skeleton stay
     * null until their setters are called.
     */
    public CameraDataImpl(Builder builder) {
        mPreviewFaceData = builder.mFaceData;
        mPreviewOriginalBitmap = builder.mOriginalBitmap;
        mPreviewAfterBitmap = builder.mAfterBitmap;
        mDeviceOrientation = builder.mOrientation;
        mIsFrontCamera = builder.mIsFrontCamera;
    }

    /**
     * Fields that are never set stay null, orientation stays 0 and the camera side stays back
     * (false).
     */
    public static class Builder {

        private FaceData mFaceData;                             // 检测的人脸信息
        private Bitmap mOriginalBitmap;                   // 原始图像的bitmap
        private Bitmap mAfterBitmap;                      // 合成处理后的bitmap
        private int mOrientation;                               // 图像方向
        private boolean mIsFrontCamera = false;                 // 前后置相机

        public Builder setOrientation(int orientation) {
            this.mOrientation = orientation;
            return this;
        }

        public Builder setOriginalBitmap(Bitmap originalBitmap) {
            this.mOriginalBitmap = originalBitmap;
            return this;
        }

        public Builder setAfterBitmap(Bitmap afterBitmap) {
            this.mAfterBitmap = afterBitmap;
            return this;
        }

        public Builder setFaceData(FaceData faceData) {
            this.mFaceData = faceData;
            return this;
        }

        public Builder setFrontCamera(boolean isFrontCamera) {
            this.mIsFrontCamera = isFrontCamera;
            return this;
        }

        public CameraDataImpl build() {
            return new CameraDataImpl(this);
        }

    }

    @Override
    public FaceData getPreviewFaceData() {
        return mPreviewFaceData;
    }

    @Override
    public Bitmap getPreviewOriginalBitmap() {
        return mPreviewOriginalBitmap;
    }

    @Override
    public Bitmap getPreviewAfterBitmap() {
        return mPreviewAfterBitmap;
    }

    @Override
    public void clearPreviewAfterBitmap(boolean isRecycle) {
        if (mPreviewAfterBitmap == null) {
            return;
        }
        if (isRecycle) {
            mPreviewAfterBitmap.recycle();
        }
        mPreviewAfterBitmap = null;
    }

    @Override
    public void clearPreviewOriginalBitmap(boolean isRecycle) {
        if (mPreviewOriginalBitmap == null) {
            return;
        }
        if (isRecycle) {
            mPreviewOriginalBitmap.recycle();
        }
        mPreviewOriginalBitmap = null;
    }

    @Override
    public boolean isFrontCamera() {
        return mIsFrontCamera;
    }

    public Map<String, OxygenSuitItemBean> getMakeupItemMap() {
        return mMakeupItemMap;
    }

    public OxygenSuitItemBean getFilterBean() {
        return mFilterBean;
    }

    public Map<String, OxygenSuitItemBean> getAtmosphereItemMap() {
        return mAtmosphereItemMap;
    }

    public OxygenSuitBean getOxygenSuitBean() {
        return mOxygenSuitBean;
    }

    public SkeletonBean getSkeletonBean() {
        return mSkeletonBean;
    }

    @Override
    public int getDeviceOrientation() {
        return mDeviceOrientation;
    }
}
