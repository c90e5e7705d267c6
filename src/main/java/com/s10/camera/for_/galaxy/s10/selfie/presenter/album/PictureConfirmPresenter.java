/*
 * Drives the album picture confirm screen. It forwards suit, atmosphere, blur, filter and face
 * edits to the processor from getProcessor(), shows loading while that work runs, and shows the
 * results in the view. Suit data lives in OxygenSuitModelProxy under getBasePresenter(), which is
 * TYPE_ALBUM here. startProcess or restoreState registers with EventBus; a sticky PageResult then
 * shows the source image and starts processing, and onBitmapReady shows each finished bitmap.
 * prepare saves the result in the background once, and release unregisters, stops the processor
 * and clears the album suit data.
 */
package com.s10.camera.for_.galaxy.s10.selfie.presenter.album;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.renvozo.core.types.NativeBitmap;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.event.PageResult;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.SyncTask;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskCallback;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.TaskDispatcher;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.contract.image.ImageContract;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;
import com.s10.camera.for_.galaxy.s10.selfie.helper.watermark.WatermarkManager;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorManager;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieEventReporter;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * ImageContract.ImagePresenter 的实现类
 */
public class PictureConfirmPresenter extends ImageContract.ImagePresenter {
    /**
     * Set from AppInfo in onEvent; when true, the view also gets secondaryBitmap through
     * showResult.
     */
    private boolean dualBitmapEnabled;
    /**
     * Loaded from WatermarkManager on the first event that has dual bitmaps enabled, then reused.
     */
    private Bitmap secondaryBitmap;
    private Handler handler;

    /**
     * onEvent runs on an EventBus background thread, so view calls are posted here to a
     * main-looper Handler that is created on first use.
     */
    private void runOnMainThread(Runnable runnable) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }

    @Override
    public void startProcess() {
        EventBus.getDefault().register(this);
    }

    @Override
    public void stopProcess() {
        if (getProcessor() == null) return;
        getProcessor().stop();
    }

    @Override
    public void release() {
        EventBus.getDefault().unregister(this);
        if (getProcessor() != null)
            getProcessor().stop();
        ProcessorManager.getInstance().release();
        //清空上一张相册图片的选中数据
        OxygenSuitModelProxy.getInstance().clearAlbumEditDefocusBean(getBasePresenter());
        OxygenSuitModelProxy.getInstance().clearDataSource(getBasePresenter());
    }

    @Override
    public void finish() {
        if (!isViewAttached()) return;
        if (getProcessor() == null) return;
        //获取数据
        List<OxygenSuitBean> beanList = OxygenSuitModelProxy.getInstance().getDataSource(getBasePresenter());
        if (beanList == null || beanList.size() == 0) return;

        // The first suit in the data source becomes the selection, and the atmosphere model and
        // the view follow it before the processor applies it; the view gets false here, while
        // applyOxygen passes true.
        OxygenSuitModelProxy.getInstance().setSelectBean(beanList.get(0), getBasePresenter());
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(beanList.get(0), getAtmosphereType());
        getView().showLoading();
        getView().showOxygen(false, beanList.get(0));
        getProcessor().setOxygenSuit(beanList.get(0));
    }

    @Override
    public void applyOxygen(OxygenSuitBean bean) {
        // Each apply method returns silently when the view is detached or there is no processor;
        // otherwise it shows loading before handing the work to the processor.
        if (!isViewAttached() || getProcessor() == null) return;
        getView().showLoading();
        getView().showOxygen(true, bean);
        getProcessor().setOxygenSuit(bean);
    }

    @Override
    public void applyAtmosphere(AtmosphereSuitItemBean bean) {
        if (!isViewAttached() || getProcessor() == null) return;
        getView().showLoading();
        getProcessor().setAtmosphere(bean);
    }

    @Override
    public void applyOxygenItems(boolean replace, OxygenSuitItemBean... items) {
        if (!isViewAttached() || getProcessor() == null) return;
        getView().showLoading();
        getProcessor().setSuitItems(replace, items);
    }

    @Override
    public void restoreState(Bundle bundle) {
        // Removing sticky events first means register does not replay an earlier sticky
        // PageResult, which would otherwise reach onEvent at once.
        EventBus.getDefault().removeAllStickyEvents();
        EventBus.getDefault().register(this);
        ProcessorManager.getInstance().restoreProcessor(bundle);
        if (getProcessor() == null) return;
        getProcessor().onRestoreInstanceState();
    }

    @Override
    public void saveState(Bundle bundle) {
        if (getProcessor() == null) return;
        getProcessor().saveState(bundle);
    }

    @Override
    public OxygenSuitBean getOxygenSuit() {
        return OxygenSuitModelProxy.getInstance().getSelectBean(getBasePresenter());
    }

    @Override
    public void prepare() {
        if (!isViewAttached()) return;

        // Without a processor, the view still gets onImageSaved, with null info.
        if (getProcessor() == null) {
            getView().onImageSaved(null, true);
            return;
        }
        // A successful earlier save is reused: the view gets the stored info with false, and
        // nothing is saved again.
        if (getProcessor().getSaveInfo() != null && getProcessor().getSaveInfo().isSaveSuccessful()) {
            getView().onImageSaved(getProcessor().getSaveInfo(), false);
            return;
        }
        getView().showLoading();

        TaskDispatcher.getInstance().submit(new SyncTask("PictureConfirmPresenter - doSaveImage") {
            @Override
            public Object doInBackground() {
                if (getProcessor() == null) return null;
                SelfieEventReporter.reportPageSave(getProcessor().getOxygenSuitBean(),
                        getProcessor().getMakeupItemMap(),
                        getProcessor().getSuitName(),
                        getProcessor().getAlphaValue(),
                        getProcessor().getFacePartMap());

                // The save flag is true only when dual bitmaps are supported and mirroring is off.
                return getProcessor().save(AppInfo.isDualBitmapSupported() && !isMirrorEnabled());
            }
        }, new TaskCallback() {
            @Override
            public void onError() {
                // On error, only the loading indicator is hidden; onImageSaved is not called.
                if (!isViewAttached()) return;
                getView().hideLoading();
            }

            @Override
            public void onSuccess(Object result) {
                if (!isViewAttached()) return;

                // Only an ImageSaveInfo result replaces the stored info; otherwise the view gets
                // whatever getSaveInfo() held before, possibly null.
                if (result instanceof ImageSaveInfo) {
                    ImageSaveInfo info = (ImageSaveInfo) result;
                    getProcessor().setSaveInfo(info);
                }
                getView().onImageSaved(getProcessor().getSaveInfo(), true);
            }
        });
    }

    @Override
    public void setFilterIndex(int alpha) {
        if (!isViewAttached() || getProcessor() == null) return;
        getView().showLoading();

        getProcessor().setFilterIndex(alpha);
    }

    @Override
    public void applyBlur(BlurBean bean, boolean autoSelect) {
        if (!isViewAttached()) return;
        // Returning on a null data source covers the loop in applyBlur(BlurBean), which iterates
        // the data source directly.
        if (OxygenSuitModelProxy.getInstance().getDataSource(getBasePresenter()) == null) return;
        //虚化的应用逻辑
        applyBlur(bean);

        // The blur is synced into every suit before the processor sees it; loading appears only if
        // setBlur returns true.
        if (getProcessor() != null) {
            if (getProcessor().setBlur(bean)) {
                getView().showLoading();
            }
        }
        //主动选择状态上报
        if (autoSelect) {
            SelfieEventReporter.reportXuhuaClick(bean);
        }
    }

    @Override
    public void saveImage(String subType, int alpha) {
        if (!isViewAttached() || getProcessor() == null) return;
        getView().showLoading();

        getProcessor().saveImage(subType, alpha);
    }

    public void applyBlur(BlurBean bean) {
        //将选中的虚化同步到数据源中的所有套装
        List<OxygenSuitBean> dataSource = OxygenSuitModelProxy.getInstance().getDataSource(getBasePresenter());
        // Precondition: getDataSource returns non-null, which applyBlur(BlurBean, boolean) checks
        // before calling this method.
        for (OxygenSuitBean oxygenSuitBean : dataSource) {
            oxygenSuitBean.onUserChangeDefocus(bean.toOxygenSuitItemBean());
        }
    }

    @Override
    public boolean isProcessing() {
        return getProcessor() != null && getProcessor().isProcessing();
    }

    public boolean isMirrorEnabled() {
        return getProcessor() != null && getProcessor().isMirrorEnabled();
    }

    /**
     * Key for every OxygenSuitModelProxy call in this class; because it is protected, a subclass
     * can point those calls at another type.
     */
    protected OxygenSuitModelProxy.TypeEnum getBasePresenter() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    /**
     * Sticky, so a PageResult posted before registration is still delivered; the handler runs off
     * the main thread, and events whose getHasMore() is false are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC, sticky = true)
    public void onEvent(PageResult event) {
        if (!event.getHasMore()) return;

        if (getProcessor() == null || getProcessor().getSession() == null)
            return;

        NativeBitmap nativeBitmap = getProcessor().getSession().getNativeBitmap();

        if (!BitmapUtil.isValid(nativeBitmap))
            return;

        final Bitmap image = nativeBitmap.getImage();
        dualBitmapEnabled = AppInfo.isDualBitmapSupported();
        if (dualBitmapEnabled && secondaryBitmap == null) {
            secondaryBitmap = WatermarkManager.loadDefaultBitmap();
        }
        // The source image is posted for display while process() below starts on this thread;
        // showResult gets true here, while onBitmapReady passes !isMirrorEnabled().
        runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (!isViewAttached()) return;
                getView().showBitmap(image);
                if (dualBitmapEnabled) {
                    getView().showResult(true, secondaryBitmap);
                }
            }
        });
        getProcessor().process();
    }

    @Override
    public void setBlurLevel(int alpha) {
        OxygenSuitBean selectBean = OxygenSuitModelProxy.getInstance().getSelectBean(getBasePresenter());
        if (selectBean == null)
            return;

        OxygenSuitItemBean albumEditDefocusBean = selectBean.getAlbumDefocusBean();
        if (null == albumEditDefocusBean) return;

        // A new BlurBean copies the type and id of the selected suit's album defocus item and
        // takes the new alpha; autoSelect false skips the click report, and the value-change
        // report follows instead.
        BlurBean blurBean = new BlurBean();
        blurBean.setType(albumEditDefocusBean.getType());
        blurBean.setID(albumEditDefocusBean.getId());
        blurBean.setAlpha(alpha);
        applyBlur(blurBean, false);
        SelfieEventReporter.reportXuhuaValueChange(blurBean);
    }

    @Override
    public void onBitmapReady(Bitmap bitmap) {
        if (!isViewAttached()) return;

        // Each finished bitmap ends the loading that the apply calls started.
        getView().hideLoading();
        getView().showBitmap(bitmap);

        if (dualBitmapEnabled) {
            getView().showResult(!isMirrorEnabled(), secondaryBitmap);
        }
    }
}
