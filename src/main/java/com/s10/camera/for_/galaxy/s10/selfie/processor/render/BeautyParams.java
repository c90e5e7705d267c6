/*
 * Holds a MakeupRealTimeRenderer and forwards face-beauty and face-lift strengths to it by type.
 * getRenderer exposes the same renderer, and the SessionMarker passed in is stored alongside it.
 */
package com.s10.camera.for_.galaxy.s10.selfie.processor.render;

import com.renvozo.makeup.render.MakeupRealTimeRenderer;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.SessionMarker;

public class BeautyParams {
    private static final String TAG = "com.s10.camera.for.galaxy.s10.selfie.processor.a.b";

    private MakeupRealTimeRenderer renderer;
    private SessionMarker listener;

    public BeautyParams(MakeupRealTimeRenderer renderer, SessionMarker listener) {
        this.renderer = renderer;
        this.listener = listener;
    }

    public MakeupRealTimeRenderer getRenderer() {
        return renderer;
    }

    /**
     * 设置美妆参数
     *
     * @param type     美妆类型
     * @param strength 强度
     */
    public void setFaceBeautyParam(int type, float strength) {
        // A null renderer turns every setter into a no-op rather than an error.
        if (renderer == null) {
            return;
        }
        renderer.setFaceBeautityGatherParam(type, strength);
    }

    /**
     * 立体数据
     *
     * @param type     立体部位
     * @param strength 立体强度
     */
    public void setFaceLiftParam(MakeupRealTimeRenderer.FaceLiftType type, float strength) {
        if (renderer == null) {
            return;
        }
        renderer.setFaceLiftParam(type, strength);
    }


}
