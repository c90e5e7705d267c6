/*
 * Drives beauty settings on an MTFilterControl. ControllerBuilder collects the control, listener,
 * context, face data, orientation and a flag. The private constructor turns these into a
 * FilterParams cache and pushes an initial face update. Each setter writes its value into that
 * cached FilterParams and, when the control has an effect render, also sends the same value
 * straight to the control. applyBeautyType then sends the whole cached FilterParams at once, so
 * values from earlier setter calls travel with it.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor.render;

import android.content.Context;

import com.renvozo.core.MTRtEffectRender;
import com.renvozo.core.types.FaceData;
import com.s10.camera.for_.galaxy.s10.common.component.camera.service.MTFilterControl;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.SessionMarker;

public class BeautyController {
    private static final String TAG = "com.s10.camera.for.galaxy.s10.selfie.processor.a.c";

    private MTFilterControl filterControl;
    private SessionMarker listener;
    /**
     * Cache of every value set through this controller. It is created once in the constructor,
     * never reassigned, and sent in full by applyBeautyType.
     */
    private MTFilterControl.FilterParams m_paramBuilder;
    private Context m_context;

    public static final class ControllerBuilder {
        public MTFilterControl filterControl;
        private SessionMarker listener;
        private int orientation;
        private FaceData faceData;
        private Context context;
        /**
         * Defaults to true in the builder's constructor and ends up in
         * FilterParams.isFrontCameraOpen.
         */
        private boolean enabled;

        public ControllerBuilder() {
            enabled = true;
        }


        public ControllerBuilder withOrientation(final int orientation) {
            this.orientation = orientation;
            return this;
        }

        public ControllerBuilder withContext(final Context context) {
            this.context = context;
            return this;
        }

        public ControllerBuilder withFaceData(final FaceData faceData) {
            this.faceData = faceData;
            return this;
        }

        public ControllerBuilder withFilterControl(MTFilterControl filterControl) {
            this.filterControl = filterControl;
            return this;
        }

        public ControllerBuilder withEnabled(final boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public ControllerBuilder withListener(final SessionMarker listener) {
            this.listener = listener;
            return this;
        }

        public BeautyController build() {
            return new BeautyController(this);
        }
    }

    private BeautyController(ControllerBuilder builder) {
        m_paramBuilder = new MTFilterControl.FilterParams();
        this.filterControl = builder.filterControl;
        this.listener = builder.listener;
        m_context = builder.context;
        m_paramBuilder.isFrontCameraOpen = builder.enabled;
        // Pushes the builder's face data and orientation at once. When there is no filter control
        // or effect render, this is skipped silently until updateFace is called again.
        this.updateFace(builder.faceData, builder.orientation);
    }

    /**
     * 设置美颜锐化程度
     *
     * @param beautyLevel 锐化值
     */
    public void setBeautyLevel(float beautyLevel) {
        // The cached value is stored even when the live control is absent, so a later
        // applyBeautyType still carries it; the other setters below follow the same pattern.
        if (m_paramBuilder != null) {
            m_paramBuilder.sharpenAlpha = beautyLevel;
        }

        if (filterControl != null && filterControl.getEffectRender() != null) {
            filterControl.setSharpenAlpha(beautyLevel);
        }

    }

    /**
     * 美颜参数设置
     *
     * @param blurValue 磨皮强度
     * @param type      美颜类型
     * @param config    特效配置
     */
    public void applyBeautyType(final int blurValue, final MTFilterControl.BeautyTypeEnum type, final MTRtEffectRender.RtEffectConfig config) {
        // Needs a listener as well as a live effect render. If any of them is missing, neither the
        // cached type nor the blur value is updated.
        if (filterControl == null || listener == null || filterControl.getEffectRender() == null) {
            return;
        }
        m_paramBuilder.beautyType = type;
        // blurValue is a percentage: 60 becomes 0.6f and 100 becomes 1.0f. Dividing by 100f rather
        // than 100 keeps the fraction.
        m_paramBuilder.blurAlpha = blurValue / 100f;
        filterControl.applyFilterParams(m_paramBuilder, config);
    }

    /**
     * 设置图片预览比例
     *
     * @param scaleType 比例类型
     */
    public void setScaleType(MTRtEffectRender.MTFilterScaleType scaleType) {
        if (filterControl == null || filterControl.getEffectRender() == null) {
            return;
        }

        filterControl.setPreviewRatioType(scaleType);
    }

    /**
     * 设置人脸信息
     *
     * @param faceData    人脸数据
     * @param orientation 检测方向
     */
    public void updateFace(final FaceData faceData, final int orientation) {
        if (filterControl == null || filterControl.getEffectRender() == null) {
            return;
        }
        // Face data goes straight to the effect render, not into the cached FilterParams, so
        // applyBeautyType does not resend it.
        filterControl.getEffectRender().setFaceData(faceData);
        filterControl.getEffectRender().setDeviceOrientation(orientation);
    }

    /**
     * 立体强度
     *
     * @param strength 立体强度参数
     */
    public void setFaceLift(float strength) {
        if (m_paramBuilder != null) {
            // Stored as shadowLightAlpha and pushed through setShadowLightAlpha.
            m_paramBuilder.shadowLightAlpha = strength;
        }
        if (filterControl != null && filterControl.getEffectRender() != null) {
            filterControl.setShadowLightAlpha(strength);
        }
    }

    public void setSmoothLevel(float level) {
        if (m_paramBuilder != null) {
            // The level lands in removePouchAlpha on both the cache and the control.
            m_paramBuilder.removePouchAlpha = level;
        }
        if (filterControl != null && filterControl.getEffectRender() != null) {
            filterControl.setRemovePouchAlpha(level);
        }
    }

    public void setWhitenLevel(float whitenLevel) {
        if (m_paramBuilder != null) {
            // The whiten level is kept in brightEyeAlpha and sent with setBrightEyeAlpha.
            m_paramBuilder.brightEyeAlpha = whitenLevel;
        }
        if (filterControl != null && filterControl.getEffectRender() != null) {
            filterControl.setBrightEyeAlpha(whitenLevel);
        }
    }

    public void setBlushLevel(float level) {
        if (m_paramBuilder != null) {
            // Stored in whiteTeethAlpha and sent via setWhiteTeethAlpha.
            m_paramBuilder.whiteTeethAlpha = level;
        }
        if (filterControl != null && filterControl.getEffectRender() != null) {
            filterControl.setWhiteTeethAlpha(level);
        }
    }

    public void setLipsLevel(float level) {
        if (m_paramBuilder != null) {
            // Stored in faceColorAlpha and sent via setFaceColorAlpha.
            m_paramBuilder.faceColorAlpha = level;
        }

        if (filterControl != null && filterControl.getEffectRender() != null) {
            filterControl.setFaceColorAlpha(level);
        }
    }

}
