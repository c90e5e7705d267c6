/*
 * A variant of the camera suit picker for album edit confirmation. It inflates its own layout,
 * uses a lazily created SuitAlbumPresenter and works on the TYPE_ALBUM data source of the shared
 * OxygenSuitModelProxy. disableMotionSplittingOnce, which layoutTypeViews also calls, does four
 * things: it puts a "pure" entry ahead of the current first suit when one is not already there,
 * relabels that former first suit, builds the adapter over the list, and records the previous
 * selection before selecting the head item. A suit counts as original only when its isRealOriginal
 * flag is set, and that hides the alpha seek bar for it.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.FilterEntity;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.NativeOxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsOxygenModel;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.OriginalSuitAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.OxygenSuitContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.SelfieCameraSuitFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.FilterDataManager;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.album.SuitAlbumPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.FilterPrefs;

import java.util.List;

public class AlbumEditConfirmSuitFragment extends SelfieCameraSuitFragment {

    public static final String TAG7 = AlbumEditConfirmSuitFragment.class.getSimpleName();

    private SuitAlbumPresenter presenter8;

    public static AlbumEditConfirmSuitFragment newInstance() {
        AlbumEditConfirmSuitFragment fragment = new AlbumEditConfirmSuitFragment();
        return fragment;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.album_edit_confirm_suit_fragment, container, false);
    }

    @Override
    public OxygenSuitContract.OxygenSuitPresenter createPresenter() {
        return createPresenter8();
    }

    @Override
    protected void bindViews(View view) {

    }

    public void onAlphaChanged(boolean stopTouch, int seekProgress, float alpha) {

    }

    /**
     * Only the bean's own isRealOriginal flag decides this; the setup below uses it to hide the
     * alpha seek bar for the head item.
     */
    @Override
    protected boolean isOriginalSuit(OxygenSuitBean suitBean) {
        return suitBean.isRealOriginal();
    }

    /**
     * Creates the presenter on the first call and returns the same instance afterwards, so
     * createPresenter and createPresenter8 hand out one shared SuitAlbumPresenter.
     */
    public OxygenSuitContract.OxygenSuitPresenter createPresenter8() {
        if (presenter8 == null)
            presenter8 = new SuitAlbumPresenter();
        return presenter8;
    }

    /**
     * 加载相册套装列表，必要时在首位插入"pure"原图项
     */
    @Override
    protected void disableMotionSplittingOnce() {
        List<OxygenSuitBean> dataSource = OxygenSuitModelProxy.getInstance().getDataSource(getModelType());
        // With a null or empty source nothing is built: no adapter is installed, the seek bar is
        // untouched and the proxy selection is left as it was.
        if (dataSource == null || dataSource.size() <= 0) {
            return;
        }
        // Only index 0 is checked, so once "pure" sits at the head, later calls skip the insertion
        // instead of adding a second entry.
        if (!"pure".equals(dataSource.get(0).getId())) {
            OxygenSuitBean dOganginal = dataSource.get(0);

            OxygenSuitBean original = new OxygenSuitBean();
            original.setId("pure");
            // The new entry borrows the UI color of the current first suit, converted to a string.
            original.setColor(String.valueOf(dOganginal.getUIColor()));
            original.setItemName(com.renvozo.library.util.a.ResUtils.getString(R.string.album_edit_confirm_item_name_real_original));
            OxygenSuitItemBean oxygenSuitItemBean = new OxygenSuitItemBean();
            oxygenSuitItemBean.setId("0");
            oxygenSuitItemBean.setAlpha(40);
            original.onUserChangeDefocus(oxygenSuitItemBean);
            // The native part gets alpha 100 and, when the filter id stored in FilterPrefs
            // resolves to an entity, that filter as an item bean; an unknown id leaves the native
            // bean without a filter.
            NativeOxygenSuitBean nativeOxygenSuitBean = new NativeOxygenSuitBean();
            nativeOxygenSuitBean.setAlpha(100);
            FilterEntity entity = FilterDataManager.getInstance().findFilterById(FilterPrefs.getCurrentFilterId());
            if (entity != null){
                NativeOxygenSuitBean suitBeanNative = nativeOxygenSuitBean;
                if (suitBeanNative != null)
                    suitBeanNative.setFilter(entity.toOxygenSuitItemBean());
            }
            original.setNativeOxygenSuitBean(nativeOxygenSuitBean);

            // The previous head stays in the list, now at index 1, under the classical label and a
            // fixed color.
            dOganginal.setItemName(com.renvozo.library.util.a.ResUtils.getString(R.string.album_edit_confirm_item_name_classical));
            dOganginal.setColor("#99D7E6");
            dataSource.add(0, original);
        }

        // After any insertion, index 0 holds the "pure" entry, and it drives the seek bar's
        // progress, visibility and suggested value.
        OxygenSuitBean item = dataSource.get(0);
        if (item != null) {
            alphaSeekBar.setProgress(item.getAlpha());
            alphaSeekBar.setVisibility(isOriginalSuit(item) ? View.GONE : View.VISIBLE);
            alphaSeekBar.setSuggestValue(item.getSuggestAlpha());
        }
        final OxygenSuitModelProxy proxy = OxygenSuitModelProxy.getInstance();
        proxy.setOnDataModelListener((AbsOxygenModel.IOxygenDataModelListener) null, getModelType());
        suitAdapter = new OriginalSuitAdapter(dataSource);
        suitAdapter.setRecyclerView(suitList);
        suitAdapter.setSelectedItem(item);
        suitAdapter.setListener(this);
        suitList.setAdapter(suitAdapter);
        // Order matters here: the current selection is read and stored as the record bean before
        // the head item overwrites it; swapping the steps would record the new item instead.
        OxygenSuitBean recordBean = proxy.getSelectBean(getModelType());
        proxy.setRecordBean(recordBean, getModelType());
        proxy.setSelectBean(item, getModelType());
    }

    @Override
    protected OxygenSuitModelProxy.TypeEnum getModelType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    /**
     * Reruns the whole list setup, so each call builds a fresh adapter over the same data source.
     */
    public void layoutTypeViews() {
        disableMotionSplittingOnce();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // After the base view setup, the aspect ratio is forced to 4:3.
        onAspectRatioChanged(CameraDelegater.AspectRatioEnum.RATIO_4_3);
    }
}
