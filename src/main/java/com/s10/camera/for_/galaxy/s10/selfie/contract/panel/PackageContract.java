/*
 * Declares the package panel contract, whose presenter gets and sets a package bean and selects
 * sub nodes, with or without a position. It reaches the current take mode helper through the base
 * presenter link from BasePresenter and caches it.
 */
package com.s10.camera.for_.galaxy.s10.selfie.contract.panel;

import android.support.annotation.Nullable;

import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;
import com.s10.camera.for_.galaxy.s10.selfie.helper.BaseModeHelper;
import com.s10.camera.for_.galaxy.s10.selfie.helper.TakeModeHelper;

public interface PackageContract {
    interface PackageView extends MvpView {

    }

    abstract class PackagePresenter extends BasePresenter<PackageView> {
        @Nullable
        private TakeModeHelper helper;

        public abstract AbsPackageBean getPackage();
        public abstract void setPackage(AbsPackageBean bean);
        public abstract void selectSubNode(AbsSubNodeBean subNode);
        public abstract void selectSubNodeAt(AbsSubNodeBean subNode, int position);

        // Cached once the current mode helper is a TakeModeHelper
        @Nullable
        protected TakeModeHelper getHelper() {
            if (helper != null) {
                return helper;
            }
            // Both links are checked, so a presenter not yet wired by setBasePresenter gets null,
            // caches nothing and tries again on the next call.
            if (getBasePresenter() == null || getBasePresenter().getHelper() == null) {
                return null;
            }
            final BaseModeHelper pHelper = getBasePresenter().getHelper().getCurrentHelper();
            // Any other BaseModeHelper type leaves helper null; once cached, the helper is
            // returned first, without asking for the current helper again.
            if (pHelper instanceof TakeModeHelper) {
                helper = (TakeModeHelper) pHelper;
            }
            return helper;
        }
    }
}
