/*
 * Drives the selfie camera's suit panel: a horizontal list of suits, an alpha seek bar, and two
 * tabs, overall and makeup, with a cursor under the active one. The suit data, the selected suit
 * and the active tab live in the OxygenSuitModelProxy singleton, keyed by getModelType(). Each
 * selection path (a tap through onSelected, slideSuit and selectDefaultSuit) first syncs the seek
 * bar and tabs to the suit, then hands it to the presenter's applySuit. onViewCreated registers
 * the fragment as the proxy's data listener before trying to build the adapter, so if the data is
 * not ready yet, onDataModelLoadComplete builds it later. Seek bar moves go to the presenter's
 * setSuitIndex, and the active tab decides whether the bar shows the overall alpha or the makeup
 * alpha.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom;

import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.renvozo.library.util.device.DeviceUtils;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler.FastLinearLayoutManager;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.framework.selfie.model.AbsOxygenModel;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.OxygenSuitAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.OxygenSuitContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.SelfieCameraBottomFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.SelfieCameraSuitPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.TitleAnimator;

import java.util.List;

/**
 * 美妆模块的ui
 */

public class SelfieCameraSuitFragment extends AbsBaseSelfieCameraFragment
        implements View.OnClickListener, BaseBubbleSeekBar.OnProgressChangedListener
        , AbsOxygenModel.IOxygenDataModelListener, OxygenSuitAdapter.OxygenSuitListener,
        OxygenSuitContract.OxygenSuitView {

    /**
     * Tag for this fragment's log output.
     */
    public static final String TAG = "SelfieCameraSuitFragment";

    protected RecyclerView suitList;
    protected IconFontView closeIcon;
    protected TwoDirSeekBar alphaSeekBar;
    /**
     * Receives panel close and shown/hidden events; it may be null, and each use checks for that.
     */
    private SelfieCameraBottomFragment.PanelListener listener;
    /**
     * Created in disableMotionSplittingOnce once the proxy has data, and null until then;
     * slideSuit and selectDefaultSuit expect it to exist.
     */
    protected OxygenSuitAdapter suitAdapter;

    private View rootView;

    private AppCompatTextView overallTypeView;
    private AppCompatTextView makeupTypeView;
    /**
     * Underline bar under the active tab; its left margin and width are set in layoutTypeViews and
     * animated in animateCursor.
     */
    private View typeCursor;
    /**
     * Last cursor animation started, kept so that a new tab switch can cancel it before starting
     * another.
     */
    private ValueAnimator cursorAnimator;

    /**
     * No arguments bundle is needed; the fragment's data comes from the proxy once the view
     * exists.
     */
    public static SelfieCameraSuitFragment newInstance() {
        SelfieCameraSuitFragment instance = new SelfieCameraSuitFragment();
        return instance;
    }

    /**
     * getPresenter() results are cast to OxygenSuitContract.OxygenSuitPresenter throughout the
     * class, which relies on this returned type.
     */
    @Override
    public OxygenSuitContract.OxygenSuitPresenter createPresenter() {
        return new SelfieCameraSuitPresenter();
    }

    /**
     * Inflates without attaching to the container, because the fragment framework attaches the
     * returned view; onCreateView keeps it in rootView.
     */
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.selfie_camera_suit_fragment, container, false);
    }

    public void onSuitSelectedChanged(int position) {

    }

    /**
     * Runs when a drag ends: passes the final progress to the presenter, then reports a statistics
     * event for the active tab, overall or makeup, with the suit currently selected in the proxy.
     */
    @Override
    public void onProgressFinally(int progress, float progressFloat) {
        ((OxygenSuitContract.OxygenSuitPresenter) getPresenter()).setSuitIndex(progress);

        boolean isOverrallType = OxygenSuitModelProxy.getInstance().isOverallType(getModelType());
        if (isOverrallType) {
            SelfieStatistics.reportSuitOverallSeekBarChange(OxygenSuitModelProxy.getInstance().getSelectBean(getModelType()));
        } else {
            SelfieStatistics.reportSuitMakeupChange(OxygenSuitModelProxy.getInstance().getSelectBean(getModelType()));
        }
    }


    /**
     * Wires the two tab labels and finds the cursor, then lays them out for the tab stored in the
     * proxy; onViewCreated calls this after alphaSeekBar is found, which layoutTypeViews' layout
     * callback reads.
     */
    protected void bindViews(View view) {
        overallTypeView = view.findViewById(R.id.tv_selfie_overall_type);
        overallTypeView.setOnClickListener(this);
        makeupTypeView = view.findViewById(R.id.tv_selfie_makeup_type);
        makeupTypeView.setOnClickListener(this);
        typeCursor = view.findViewById(R.id.v_selfie_type_cursor);
        layoutTypeViews();
    }

    /**
     * Full screen gives the close icon and both tab labels white colours, and every other ratio
     * gives them black. Nothing happens while the fragment is not attached, since getResources()
     * needs a host. Each view is null-checked because the views are only set in onViewCreated.
     */
    @Override
    public void onAspectRatioChanged(CameraDelegater.AspectRatioEnum aspectRatio) {
        super.onAspectRatioChanged(aspectRatio);
        if (!isAdded()) {
            return;
        }

        if (aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            if (closeIcon != null) {
                closeIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_white_color_sel));
            }
            if (overallTypeView != null) {
                overallTypeView.setTextColor(getResources().getColor(R.color.white_1));
            }
            if (makeupTypeView != null) {
                makeupTypeView.setTextColor(getResources().getColor(R.color.white_1));
            }


        } else {
            if (closeIcon != null) {
                closeIcon.setTextColor(getResources().getColorStateList(R.color.selfie_camera_black_color_sel));
            }
            if (overallTypeView != null) {
                overallTypeView.setTextColor(getResources().getColor(R.color.black_1));
            }
            if (makeupTypeView != null) {
                makeupTypeView.setTextColor(getResources().getColor(R.color.black_1));
            }
        }

        // The adapter receives the ratio itself; the seek bar is only told whether it is full
        // screen.
        if (suitAdapter != null) {
            suitAdapter.setAspectRatio(aspectRatio);
        }

        if (alphaSeekBar != null) {
            alphaSeekBar.setFullScreen(aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN);
        }
    }

    public void setListener(SelfieCameraBottomFragment.PanelListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the selection one step forward or back from the suit selected in the proxy, wrapping
     * around, and applies it as a SLIDE. It does nothing when no suit is selected. Example with 5
     * items where item 0 has id "0": going next from index 4, 5 % 5 gives 0, which is skipped to
     * 1; going back from index 1 gives 0, which is skipped to the last index, 4.
     */
    public void slideSuit(boolean next) {
        OxygenSuitBean currentSelectedSuit = OxygenSuitModelProxy.getInstance().getSelectBean(getModelType());
        if (null == currentSelectedSuit) {
            return;
        }
        int currentSelectIndex = suitAdapter.indexOf(currentSelectedSuit);
        if (next) {
            currentSelectIndex += 1;
        } else {
            currentSelectIndex -= 1;
        }

        // Wraps a step past the end back to the start of the list.
        currentSelectIndex %= suitAdapter.getItemCount();

        // 跳过 id 为 0 的项
        if ("0".equals(suitAdapter.getItem(currentSelectIndex).getId())) {
            if (next) {
                currentSelectIndex = 1;
            } else {
                currentSelectIndex = suitAdapter.getItemCount() - 1;
            }
        }
        currentSelectIndex %= suitAdapter.getItemCount();
        OxygenSuitBean item = (OxygenSuitBean) suitAdapter.getItem(currentSelectIndex);
        if (null == item) {
            return;
        }

        // Original suits hide the seek bar and both tabs, and other suits show them. Progress
        // comes from the suit itself when it is original, otherwise from its native bean, taking
        // the overall or the makeup alpha by the active tab.
        if (alphaSeekBar != null) {
            int seekVisibility = isOriginalSuit(item) ? View.GONE : View.VISIBLE;
            alphaSeekBar.setVisibility(seekVisibility);
            if (overallTypeView != null && makeupTypeView != null && typeCursor != null) {
                overallTypeView.setVisibility(seekVisibility);
                makeupTypeView.setVisibility(seekVisibility);
                typeCursor.setVisibility(seekVisibility);
            }

            boolean isOverrallType = OxygenSuitModelProxy.getInstance().isOverallType(getModelType());
            alphaSeekBar.setProgress(isOverrallType ? (
                    isOriginalSuit(item) ? item.getAlpha() : item.getNativeOxygenSuitBean().getAlpha())
                    : (isOriginalSuit(item) ? item.getMakeUpAlpha() : item.getNativeOxygenSuitBean().getMakeupAlpha()));
            alphaSeekBar.setSuggestValue(item.getSuggestAlpha());
        }

        // Stores the new selection in the proxy first, then redraws the list and scrolls it so
        // that the highlighted item is in view.
        OxygenSuitModelProxy.getInstance().setSelectBean(item, getModelType());
        suitAdapter.setSelectedItem(item);
        suitAdapter.notifyDataSetChanged();
        suitAdapter.scrollToSelectedItem(0, true);
        OxygenSuitContract.OxygenSuitPresenter presenter = (OxygenSuitContract.OxygenSuitPresenter) getPresenter();
        presenter.applySuit(item, SelfieCameraSuitPresenter.UserOperatingTypeEnum.SLIDE);

        // Shows the suit name as a title and passes along the slide direction.
        TitleAnimator.playTitleAnimation(item.getItemName(), getResources().getString(R.string.selfie_tip_suit), next);
    }

    /**
     * Only changes made while the bubble is shown reach the presenter, giving live updates during
     * a drag; the final value also arrives through onProgressFinally.
     */
    @Override
    public void onProgressChanged(boolean shownBubble, int progress, float progressFloat) {
        if (shownBubble) {
            ((OxygenSuitContract.OxygenSuitPresenter) getPresenter()).setSuitIndex(progress);
        }
    }

    /**
     * Adapter callback for a tapped suit. It ignores null, syncs the seek bar and tabs in the same
     * way as slideSuit, then applies the suit as a CLICK.
     */
    @Override
    public void onSelected(boolean isOriginal, boolean forceApply, OxygenSuitBean suit) {
        if (null == suit) {
            return;
        }

        if (alphaSeekBar != null) {
            int seekVisibility = isOriginalSuit(suit) ? View.GONE : View.VISIBLE;
            alphaSeekBar.setVisibility(seekVisibility);
            if (overallTypeView != null && makeupTypeView != null && typeCursor != null) {
                overallTypeView.setVisibility(seekVisibility);
                makeupTypeView.setVisibility(seekVisibility);
                typeCursor.setVisibility(seekVisibility);
            }

            boolean isOverrallType = OxygenSuitModelProxy.getInstance().isOverallType(getModelType());
            alphaSeekBar.setProgress(isOverrallType ? (
                    isOriginalSuit(suit) ? suit.getAlpha() : suit.getNativeOxygenSuitBean().getAlpha())
                    : (isOriginalSuit(suit) ? suit.getMakeUpAlpha() : suit.getNativeOxygenSuitBean().getMakeupAlpha()));
            alphaSeekBar.setSuggestValue(suit.getSuggestAlpha());
        }

        OxygenSuitContract.OxygenSuitPresenter presenter = (OxygenSuitContract.OxygenSuitPresenter) getPresenter();
        presenter.applySuit(suit, SelfieCameraSuitPresenter.UserOperatingTypeEnum.CLICK);
    }

    /**
     * Single test for whether a suit counts as original; every branch here that hides the seek
     * bar, or reads alpha from the suit rather than from its native bean, goes through it, so a
     * subclass can override it.
     */
    protected boolean isOriginalSuit(OxygenSuitBean suit) {
        return suit.isOriginal();
    }

    @Override
    public void onProgressReset() {

    }

    @Override
    public void onSeekValueChanged(int val, float progress) {

    }

    /**
     * Called by the proxy once its data has loaded; builds the list that could not be built in
     * onViewCreated.
     */
    @Override
    public void onDataModelLoadComplete() {
        disableMotionSplittingOnce();
    }

    /**
     * Builds the adapter once the proxy's data source exists, and does nothing while that source
     * is null. On success it first unregisters the fragment as data listener, so a later load
     * completion cannot build a second adapter. It then restores the seek bar and highlight from
     * the selected suit, if there is one. It uses alphaSeekBar without a null check, so it must
     * run after onViewCreated has found that view.
     */
    protected void disableMotionSplittingOnce() {
        List<OxygenSuitBean> suitBeanList = OxygenSuitModelProxy.getInstance().getDataSource(getModelType());
        if (null != suitBeanList) {
            OxygenSuitModelProxy.getInstance().setOnDataModelListener(null, getModelType());
            suitAdapter = new OxygenSuitAdapter(suitBeanList);
            suitAdapter.setRecyclerView(suitList);
            OxygenSuitBean currentS算etSuit = OxygenSuitModelProxy.getInstance().getSelectBean(getModelType());
            if (null != currentS算etSuit) {
                boolean isOverrallType = OxygenSuitModelProxy.getInstance().isOverallType(getModelType());
                alphaSeekBar.setProgress(isOverrallType ? (
                        isOriginalSuit(currentS算etSuit) ? currentS算etSuit.getAlpha() : currentS算etSuit.getNativeOxygenSuitBean().getAlpha())
                        : isOriginalSuit(currentS算etSuit) ? currentS算etSuit.getMakeUpAlpha() : currentS算etSuit.getNativeOxygenSuitBean().getMakeupAlpha());

                int seekVisibility = isOriginalSuit(currentS算etSuit) ? View.GONE : View.VISIBLE;
                alphaSeekBar.setVisibility(seekVisibility);
                if (overallTypeView != null && makeupTypeView != null && typeCursor != null) {
                    overallTypeView.setVisibility(seekVisibility);
                    makeupTypeView.setVisibility(seekVisibility);
                    typeCursor.setVisibility(seekVisibility);
                }

                alphaSeekBar.setSuggestValue(currentS算etSuit.getSuggestAlpha());
                suitAdapter.setSelectedItem(currentS算etSuit);
            }
            // The listener and adapter are set last, so taps reach the fragment only after the
            // selection has been restored.
            suitAdapter.setListener(this);
            suitList.setAdapter(suitAdapter);
        }
    }

    /**
     * Every proxy call in this class is keyed by this value, so an override points the whole
     * fragment at another data set, selection and tab state.
     */
    protected OxygenSuitModelProxy.TypeEnum getModelType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    // 回到默认选中项，即 id 为 0 的项
    public void selectDefaultSuit() {
        // Returns quietly when the data source is missing or holds no item with id "0"; otherwise
        // the first match is used.
        List<OxygenSuitBean> suitBeanList = OxygenSuitModelProxy.getInstance().getDataSource(getModelType());
        if (null == suitBeanList) {
            return;
        }

        OxygenSuitBean defaultSuit = null;

        for (OxygenSuitBean suit : suitBeanList) {
            if (suit.getId().equals("0")) {
                defaultSuit = suit;
                break;
            }
        }

        if (null == defaultSuit) {
            return;
        }

        if (alphaSeekBar != null) {
            OxygenSuitBean tmpSuit = defaultSuit;
            int seekVisibility = isOriginalSuit(tmpSuit) ? View.GONE : View.VISIBLE;
            alphaSeekBar.setVisibility(seekVisibility);
            if (overallTypeView != null && makeupTypeView != null && typeCursor != null) {
                overallTypeView.setVisibility(seekVisibility);
                makeupTypeView.setVisibility(seekVisibility);
                typeCursor.setVisibility(seekVisibility);
            }

            boolean isOverrallType = OxygenSuitModelProxy.getInstance().isOverallType(getModelType());
            alphaSeekBar.setProgress(isOverrallType ? (
                    isOriginalSuit(tmpSuit) ? tmpSuit.getAlpha() : tmpSuit.getNativeOxygenSuitBean().getAlpha())
                    : (isOriginalSuit(tmpSuit) ? tmpSuit.getMakeUpAlpha() : tmpSuit.getNativeOxygenSuitBean().getMakeupAlpha()));
            alphaSeekBar.setSuggestValue(tmpSuit.getSuggestAlpha());
        }

        // Scrolls only when the default item is not fully on screen: with items 3 to 7 fully
        // visible, index 0 triggers a smooth scroll and index 5 does not. The casts rely on the
        // layout manager set in onViewCreated being a LinearLayoutManager.
        if (suitAdapter.indexOf(defaultSuit) < ((LinearLayoutManager) suitList.getLayoutManager()).findFirstCompletelyVisibleItemPosition()
                || suitAdapter.indexOf(defaultSuit) >
                ((LinearLayoutManager) suitList.getLayoutManager()).findLastCompletelyVisibleItemPosition()) {
            suitList.smoothScrollToPosition(suitAdapter.indexOf(defaultSuit));
        }

        // Stores the selection and redraws, then applies the suit with NONE as the operation type,
        // marking it as neither a click nor a slide.
        OxygenSuitModelProxy.getInstance().setSelectBean(defaultSuit, getModelType());
        suitAdapter.setSelectedItem(defaultSuit);
        suitAdapter.notifyDataSetChanged();

        OxygenSuitContract.OxygenSuitPresenter presenter = (OxygenSuitContract.OxygenSuitPresenter) getPresenter();
        presenter.applySuit(defaultSuit, SelfieCameraSuitPresenter.UserOperatingTypeEnum.NONE);
    }

    /**
     * Routes the close icon and the two tab labels, which are the only views given this listener;
     * any other id is ignored.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.ifv_selfie_pannel_close:
                closePanel();
                break;
            case R.id.tv_selfie_overall_type:
                switchType(true);
                break;
            case R.id.tv_selfie_makeup_type:
                switchType(false);
                break;
            default:
                break;
        }
    }

    /**
     * Loads the transition animation so that the list can scroll to the selected suit when the
     * animation ends. If loading throws, for example because nextAnim names no resource, this
     * falls back to the base class.
     */
    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        try {
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The adapter does not exist yet if the data has not loaded.
                    if (null == suitAdapter) {
                        return;
                    }
                    suitAdapter.scrollToSelectedItem(0, true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            return anim;
        } catch (Exception e) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation goes through createView so that a subclass can supply another layout.
        rootView = createView(inflater, container);
        return rootView;
    }

    /**
     * Tells the panel listener whether the panel is now hidden or shown.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (listener != null) {
            listener.onPanelToggled(hidden);
        }
    }

    /**
     * Resets the presenter on each pause, before the base class's own pause handling.
     */
    @Override
    public void onPause() {
        OxygenSuitContract.OxygenSuitPresenter oxygenSuitPresenter = (OxygenSuitContract.OxygenSuitPresenter) getPresenter();

        oxygenSuitPresenter.reset();

        super.onPause();
    }

    /**
     * Unregisters from the proxy so that a later load completion cannot build an adapter for a
     * destroyed view; this happens before the base class tears down.
     */
    @Override
    public void onDestroyView() {
        OxygenSuitModelProxy.getInstance().setOnDataModelListener(null, getModelType());
        super.onDestroyView();
    }

    /**
     * Order matters here. The views are found, the list gets its layout manager, the fragment
     * registers for data loads, and the item spacing is added. Then bindViews lays out the tabs,
     * disableMotionSplittingOnce tries to build the adapter, and the colour scheme is set from the
     * current screen ratio.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        closeIcon = view.findViewById(R.id.ifv_selfie_pannel_close);
        closeIcon.setOnClickListener(this);
        alphaSeekBar = view.findViewById(R.id.tdsb_selfie_alpha);
        // Stays hidden until a non-original suit is known to be selected.
        alphaSeekBar.setVisibility(View.GONE);
        alphaSeekBar.setOnProgressChangedListener(this);

        suitList = view.findViewById(R.id.rv_selfie_suit_list);
        // Turning off change animations stops items from cross-fading when notifyDataSetChanged
        // redraws the selection.
        RecyclerView.ItemAnimator animator = suitList.getItemAnimator();
        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }
        FastLinearLayoutManager layoutManager = new FastLinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        suitList.setLayoutManager(layoutManager);
        // Registered before the build attempt below; if the data is missing now, the proxy later
        // calls onDataModelLoadComplete.
        OxygenSuitModelProxy.getInstance().setOnDataModelListener(this, getModelType());

        // Each item gets a 6dp gap on each side, widened to 16dp on the outer edge of the first
        // and the last item.
        suitList.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.left = DeviceUtils.dip2px(6);
                outRect.right = DeviceUtils.dip2px(6);

                int position = parent.getChildAdapterPosition(view);
                if (position == 0) {
                    outRect.left = DeviceUtils.dip2px(16);
                }
                RecyclerView.Adapter adapter = parent.getAdapter();
                // The adapter is still null before the data loads.
                if (adapter != null && position == adapter.getItemCount() - 1) {
                    outRect.right = DeviceUtils.dip2px(16);
                }
            }
        });
        bindViews(view);
        disableMotionSplittingOnce();
        onAspectRatioChanged(CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getScreenRatio()));
    }

    private void closePanel() {
        if (listener != null) {
            listener.onPanelClose();
        }
    }

    /**
     * Changes the active tab, and ignores the call when that tab is already active or the views
     * are missing. It writes the new tab to the proxy and bolds the chosen label. It then waits
     * for the next layout pass to read that label's final left and width before sliding the cursor
     * there. Finally it reloads the seek bar for the new tab and reports the switch.
     */
    private void switchType(boolean isOverall) {
        if (overallTypeView == null || makeupTypeView == null || typeCursor == null) {
            return;
        }
        if (OxygenSuitModelProxy.getInstance().isOverallType(getModelType()) == isOverall) {
            return;
        }
        OxygenSuitModelProxy.getInstance().setOverallType(isOverall, getModelType());

        if (isOverall) {
            overallTypeView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            makeupTypeView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            // Removed after its first callback, so each switch animates only once.
            overallTypeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    animateCursor((float) overallTypeView.getLeft(), (float) overallTypeView.getWidth());
                    overallTypeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } else {
            overallTypeView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            makeupTypeView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            makeupTypeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {

                    animateCursor((float) makeupTypeView.getLeft(), (float) makeupTypeView.getWidth());
                    makeupTypeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        updateAlphaBar(isOverall);

        if (isOverall) {
            SelfieStatistics.reportSuitTabToOverall(OxygenSuitModelProxy.getInstance().getSelectBean(getModelType()));
        } else {
            SelfieStatistics.reportSuitTabToMakeup(OxygenSuitModelProxy.getInstance().getSelectBean(getModelType()));
        }
    }

    /**
     * Places the cursor and the seek bar directly, without animation, once the tab labels are
     * measured. Callbacks before measurement return early, and the listener stays registered until
     * a pass with a non-zero size. Example: overall margin 16 and width 60, makeup margin 12 and
     * width 50. The cursor gets margin 16 and width 60 on the overall tab, or 88 and 50 on the
     * makeup tab. The seek bar margin becomes 138, and the makeup label margin is rewritten to 88.
     */
    private void layoutTypeViews() {
        if (overallTypeView == null || makeupTypeView == null || typeCursor == null) {
            return;
        }

        boolean isOverallType = OxygenSuitModelProxy.getInstance().isOverallType(getModelType());
        if (isOverallType) {
            overallTypeView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            makeupTypeView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

            overallTypeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (overallTypeView.getMeasuredWidth() == 0 || overallTypeView.getMeasuredHeight() == 0) {
                        return;
                    }
                    ViewGroup.MarginLayoutParams cursorLayoutParams = ((ViewGroup.MarginLayoutParams) typeCursor.getLayoutParams());
                    ViewGroup.MarginLayoutParams overallLayoutParams = ((ViewGroup.MarginLayoutParams) overallTypeView.getLayoutParams());
                    ViewGroup.MarginLayoutParams markUpLayoutParams = ((ViewGroup.MarginLayoutParams) makeupTypeView.getLayoutParams());
                    ViewGroup.MarginLayoutParams seekBarLayoutParams = ((ViewGroup.MarginLayoutParams) alphaSeekBar.getLayoutParams());

                    cursorLayoutParams.leftMargin = overallLayoutParams.leftMargin;
                    cursorLayoutParams.width = overallTypeView.getMeasuredWidth();
                    typeCursor.setLayoutParams(cursorLayoutParams);

                    // The seek bar starts after both labels and their margins.
                    seekBarLayoutParams.leftMargin = overallLayoutParams.leftMargin + overallTypeView.getMeasuredWidth()
                            + markUpLayoutParams.leftMargin + makeupTypeView.getMeasuredWidth();
                    alphaSeekBar.setLayoutParams(seekBarLayoutParams);

                    // Rewrites the makeup label's margin as the overall margin plus the overall
                    // width plus its old margin. This comes after the seek bar line because that
                    // line needs the old margin.
                    markUpLayoutParams.leftMargin = overallLayoutParams.leftMargin + overallTypeView.getMeasuredWidth() + markUpLayoutParams.leftMargin;
                    makeupTypeView.setLayoutParams(markUpLayoutParams);

                    overallTypeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

        } else {
            overallTypeView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            makeupTypeView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            makeupTypeView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (makeupTypeView.getMeasuredWidth() == 0 || makeupTypeView.getMeasuredHeight() == 0) {
                        return;
                    }
                    ViewGroup.MarginLayoutParams cursorLayoutParams = ((ViewGroup.MarginLayoutParams) typeCursor.getLayoutParams());
                    ViewGroup.MarginLayoutParams overallLayoutParams = ((ViewGroup.MarginLayoutParams) overallTypeView.getLayoutParams());
                    ViewGroup.MarginLayoutParams markUpLayoutParams = ((ViewGroup.MarginLayoutParams) makeupTypeView.getLayoutParams());
                    ViewGroup.MarginLayoutParams seekBarLayoutParams = ((ViewGroup.MarginLayoutParams) alphaSeekBar.getLayoutParams());

                    // On the makeup tab the cursor starts where the makeup label will: overall
                    // margin, plus overall width, plus makeup margin.
                    cursorLayoutParams.leftMargin = overallLayoutParams.leftMargin + overallTypeView.getMeasuredWidth()
                            + markUpLayoutParams.leftMargin;
                    cursorLayoutParams.width = makeupTypeView.getMeasuredWidth();
                    typeCursor.setLayoutParams(cursorLayoutParams);

                    seekBarLayoutParams.leftMargin = overallLayoutParams.leftMargin + overallTypeView.getMeasuredWidth()
                            + markUpLayoutParams.leftMargin + makeupTypeView.getMeasuredWidth();
                    alphaSeekBar.setLayoutParams(seekBarLayoutParams);

                    markUpLayoutParams.leftMargin = overallLayoutParams.leftMargin + overallTypeView.getMeasuredWidth() + markUpLayoutParams.leftMargin;
                    makeupTypeView.setLayoutParams(markUpLayoutParams);

                    makeupTypeView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
        // Runs now rather than in the layout callback, since it needs only the selected suit.
        updateAlphaBar(isOverallType);
    }

    /**
     * Uses the suit currently selected in the proxy and does nothing while none is selected. The bar shows the overall
     * alpha or the makeup alpha depending on the active tab.
     */
    private void updateAlphaBar(boolean isOverall) {
        OxygenSuitBean currentSuit = OxygenSuitModelProxy.getInstance().getSelectBean(getModelType());
        if (alphaSeekBar != null && currentSuit != null) {
            int seekVisibility = isOriginalSuit(currentSuit) ? View.GONE : View.VISIBLE;
            alphaSeekBar.setVisibility(seekVisibility);
            if (overallTypeView != null && makeupTypeView != null && typeCursor != null) {
                overallTypeView.setVisibility(seekVisibility);
                makeupTypeView.setVisibility(seekVisibility);
                typeCursor.setVisibility(seekVisibility);
            }
            if (isOverall) {
                alphaSeekBar.setProgress(isOriginalSuit(currentSuit) ? currentSuit.getAlpha() : currentSuit.getNativeOxygenSuitBean().getAlpha());
            } else {
                alphaSeekBar.setProgress(isOriginalSuit(currentSuit) ? currentSuit.getMakeUpAlpha() : currentSuit.getNativeOxygenSuitBean().getMakeupAlpha());
            }
            alphaSeekBar.setSuggestValue(currentSuit.getSuggestAlpha());
        }
    }

    /**
     * Slides the cursor from its current left and width to the target over 80 ms. Any slide still
     * running is cancelled first, so two animators never write the layout params at once. A
     * fraction runs from 0 to 1, and leftMargin and width are blended linearly: going from left
     * 16, width 60 to left 88, width 50, fraction 0.5 gives margin 52 and width 55.
     */
    private void animateCursor(float left, float width) {
        Log.e(TAG, "onGlobalLayout: " + left + " " + width);
        if (typeCursor == null) {
            return;
        }

        if (cursorAnimator != null) {
            cursorAnimator.cancel();
        }

        final float startLeft = typeCursor.getLeft();
        final float startWidth = typeCursor.getWidth();

        final float deltaLeft = left - startLeft;
        final float deltaWidth = width - startWidth;


        ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(80);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.MarginLayoutParams layoutParams
                        = (ViewGroup.MarginLayoutParams) typeCursor.getLayoutParams();
                final float fraction = (float) animation.getAnimatedValue();
                layoutParams.leftMargin = (int) (startLeft + deltaLeft * fraction);
                layoutParams.width = (int) (startWidth + deltaWidth * fraction);
                typeCursor.setLayoutParams(layoutParams);
            }
        });

        animator.start();
        cursorAnimator = animator;
    }
}
