package com.s10.camera.for_.galaxy.s10.selfie.contract.image;

import com.renvozo.mvp.base.view.b_2;
import com.renvozo.mvp.base.view.c;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;

import java.util.List;

public interface BlurContract {
    interface BlurView extends c {
        void showBlurs(List<BlurBean> beans);
    }

    /**
     * Presenter paired with BlurView, whose showBlurs receives a list of BlurBean.
     */
    abstract class BlurPresenter extends b_2<BlurView> {
        public abstract void loadBlurs();
    }
}
