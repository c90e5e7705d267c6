/*
 * Runs the top filter strip over the camera: a FilterRvController drives the FilterRecyclerView,
 * and a center icon is tinted with the selected filter's colour. onCreateView builds the
 * controller and asks the presenter for filters, which come back through showFilters on the UI
 * thread. Applying a filter passes it to the presenter and may report a statistics event, with
 * filterApplied marking whether applyNextFilter caused it. The fragment listens to controller
 * selections only while shown. Suit updates either restore the original filter or clear the
 * selection.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.top;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.FilterEntity;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.contract.filter.FilterContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.filter.FilterPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.TitleAnimator;
import com.s10.camera.for_.galaxy.s10.selfie.widget.filterRv.FilterRecyclerView;
import com.s10.camera.for_.galaxy.s10.selfie.widget.filterRv.FilterRvController;

import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜的fragment
 */

public class SelfieCameraTopFilterFragment extends AbsBaseSelfieCameraFragment implements View.OnClickListener,
        FilterContract.FilterView, FilterRvController.OnFilterListener {
    public static final String TAG = SelfieCameraTopFilterFragment.class.getSimpleName();

    /**
     * Null until onCreateView, so the public methods check it before use.
     */
    private FilterRvController filterController;

    private FilterRecyclerView filterRecyclerView;

    private TopFilterListener listener;
    private IconFontView centerView;
    /**
     * Set by applyNextFilter, passed to the statistics report, and reset after every applyFilter
     * call.
     */
    private boolean filterApplied = false;

    private void initViews(View rootView) {
        filterRecyclerView = rootView.findViewById(R.id.rv_selfie_top_filters);
        centerView = rootView.findViewById(R.id.v_selfie_top_filter_center);

        // The Handler binds to the thread running onCreateView, which is the main thread. The list
        // stays empty until showFilters supplies filters.
        filterController = new FilterRvController(filterRecyclerView, new Handler(), new ArrayList<FilterEntity>());
    }

    /**
     * Shows the center icon and tints it. A colour string such as "#FF0000" is parsed with
     * Color.parseColor; null or empty falls back to color_1.
     */
    private void setCenterColor(String color) {
        if(centerView != null) {
            if(centerView.getVisibility() != View.VISIBLE) {
                centerView.setVisibility(View.VISIBLE);
            }
            if (!TextUtils.isEmpty(color)) {
                centerView.setTextColor(Color.parseColor(color));
            } else {
                centerView.setTextColor(getResources().getColor(R.color.color_1));
            }
        }
    }

    public static SelfieCameraTopFilterFragment newInstance() {

        return new SelfieCameraTopFilterFragment();
    }

    private void requestFilters() {
        ((FilterContract.FilterPresenter) getPresenter()).loadFilters();
    }

    @Override
    public MvpPresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Does nothing before initViews. A null entity moves the selection without changing the tint.
     */
    public synchronized void selectFilter(int index, FilterEntity filterEntity) {
        if(filterController == null) {
            return;
        }
        filterController.selectIndex(index);
        if(filterEntity != null) {
            setCenterColor(filterEntity.getColor());
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onFilterSelected(FilterEntity filterEntity, int fromPosition, boolean fromUser) {
        if(filterController != null) {
            filterController.resetSelection();
        }
        applyFilter(filterEntity, true);
    }


    /**
     * A null filter is ignored. The report reads the controller's current filter, not the
     * argument, and filterApplied is cleared whether or not a report is made.
     */
    public void applyFilter(FilterEntity filterEntity, boolean reportEvent) {
        if(filterEntity == null) {
            return;
        }
        setCenterColor(filterEntity.getColor());
        ((FilterContract.FilterPresenter) getPresenter()).applyFilter(filterEntity.getId(), filterEntity);
        if(reportEvent) {
            SelfieStatistics.reportFilterSelect(filterController.getCurrentFilter(), filterApplied);
        }
        filterApplied = false;
    }

    /**
     * An original suit restores the original filter; any other suit clears the filter selection.
     */
    public void updateForSuit(OxygenSuitBean bean) {
        if(bean == null) {
            return;
        }
        if(bean.isOriginal()) {
            restoreFilterSelection();
        } else {
            hideFilterSelection();
        }
    }

    @Override
    public void showFilters(final List<FilterEntity> entities, final int index, final boolean fromSuit) {
        // Skips the work when the activity is gone, since posting to a finishing activity would
        // touch dead views.
        Activity activity = getActivity();
        if(activity == null || activity.isDestroyed() || activity.isFinishing()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                filterController.setFilters(entities);
                if(entities != null && !entities.isEmpty()) {
                    // The requested index is passed through computeIndex with the list size before
                    // the entity at that position is looked up.
                    int selectedIndex = FilterRvController.computeIndex(index, entities.size());
                    selectFilter(selectedIndex, entities.get(selectedIndex));
                }
                // A suit-driven load hides the selection right after selecting, so the center icon
                // ends up invisible.
                if(fromSuit) {
                    hideFilterSelection();
                }
            }
        });
    }

    /**
     * Returns false when there is no controller or moveNext refuses to move. A move marks the
     * apply as filterApplied for the report. The filter is applied only when the controller says
     * the current one isn't loaded. While the strip is not visible, a title animation shows the
     * new filter's name in the step direction.
     */
    public boolean applyNextFilter(boolean forward) {
        if(filterController != null && filterController.moveNext(forward)) {
            filterApplied = true;
            if(!filterController.isCurrentLoaded()) {
                applyFilter(filterController.getCurrentFilter(), true);
                filterController.notifyCurrentChanged();
            }
            if (!isVisible()) {
                FilterEntity filterEntity = filterController.getCurrentFilter();
                if (filterEntity != null) {
                    TitleAnimator.playTitleAnimation(filterEntity.getFilterShowName(), this.getResources().getString(R.string.selfie_tip_filter), forward);
                }
            }
            return true;
        }
        return false;
    }

    public FilterContract.FilterPresenter buildPresenter() {
        return new FilterPresenter();
    }


    /**
     * INVISIBLE keeps the icon's layout space. setCenterColor makes it visible again on the next
     * selection.
     */
    public void hideFilterSelection() {
        if(filterController != null) {
            filterController.clearSelection();
        }
        centerView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void restoreFilterSelection() {
        if(filterController != null) {
            filterController.selectOriginal();
            applyFilter(filterController.getCurrentFilter(), false);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host is kept only if it implements TopFilterListener, and it is cleared in onDetach.
        if (activity instanceof TopFilterListener) {
            listener = (TopFilterListener) activity;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if(!hidden){
            if(filterController != null) {
                filterController.setListener(this);
                if(!filterController.isReady()) {
                    filterRecyclerView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            selectFilter(filterController.getCurrentIndex(), filterController.getCurrentFilter());
                        }
                    }, 25);
                }
            }
        } else {
            if(filterController != null) {
                filterController.setListener((FilterRvController.OnFilterListener)null);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.selfie_camera_top_filters, container, false);
        // The controller must exist before requestFilters, because showFilters uses it.
        initViews(rootView);
        requestFilters();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        listener = null;
    }

    public interface TopFilterListener {

    }
}
