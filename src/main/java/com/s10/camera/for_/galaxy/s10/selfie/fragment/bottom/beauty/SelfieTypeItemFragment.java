/*
 * Shows the sub-items of one selfie effect package as a horizontal list, with a back row and an
 * alpha seek bar. A package given to onPackageSelected goes to the presenter and then into the
 * adapter. The adapter reports picks back through SubItemListener, and this fragment passes them
 * to the presenter, resets the seek bar from the picked bean and tells the Listener. Seek bar
 * drags re-apply the adapter's selected bean at the dragged position and report onPackageUpdated.
 * The back row animates the items out and then calls onBackPressed2 after a matching delay. The
 * presenter, adapter and handler are each created lazily and reused once they exist.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.util.a.ResUtils;
import com.renvozo.library.util.c.DeviceHelper;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.AtmospherePackageBean;
import com.s10.camera.for_.galaxy.s10.bean.AtmosphereSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.bean.MakeupSuitItemBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.activity.AbsOxygenMvpBaseActivity;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler.FastLinearLayoutManager;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsSubNodeBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AbstractSubNodeAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.SubItemAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.animation.SelfieAnimations;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.PackageContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.effect.SelectionPresenter;

/**
 * Serves as its own click listener, seek bar listener, adapter listener and package view, so each
 * callback below is wired by passing this.
 */
public class SelfieTypeItemFragment
        extends AbsBaseSelfieCameraFragment
        implements View.OnClickListener, BaseBubbleSeekBar.OnProgressChangedListener
        , SubItemAdapter.SubItemListener
        , PackageContract.PackageView
{
    public static final String TAG = "SelfieTypeItemFragment";

    /**
     * createPresenter hands out this instance, and getOrCreatePresenter returns it typed as
     * PackagePresenter, which matches the casts of getPresenter() throughout the class.
     */
    private SelectionPresenter presenter2;
    /**
     * Runs the delayed back callback and the delayed click unlock; getHandler recreates it if it
     * is null.
     */
    private Handler handler = new Handler();
    /**
     * Built by onViewCreated or onPackageSelected, whichever runs first, and reused afterwards so
     * its data source is kept.
     */
    protected AbstractSubNodeAdapter adapter;
    protected Listener listener;
    /**
     * Derived from the screen ratio in onViewCreated rather than from the camera.
     */
    private CameraDelegater.AspectRatioEnum aspectRatio;

    /**
     * Host callbacks. The back tap sends onVisibilityChanged(false) right away and onBackPressed2
     * after the exit delay. User picks send onPackageChanged, and seek bar drags send
     * onPackageUpdated.
     */
    public interface Listener
    {
        /**
         * 改变之后的回调
         * @param packageBean
         */
        void onPackageUpdated(final AbsPackageBean packageBean);

        /**
         * 选择子项之后的回调
         * @param packageBean
         */
        void onPackageChanged(final AbsPackageBean packageBean);

        /**
         * Only ever called with false in this class, at the moment back is tapped.
         */
        void onVisibilityChanged(final boolean visible);

        /**
         * Posted with a 220 ms delay when the adapter is a SubItemAdapter and with 0 ms otherwise;
         * skipped if listener is null when the runnable runs.
         */
        void onBackPressed2();
    }

    /**
     * Protected so a subclass can supply another layout; every id looked up in onViewCreated must
     * still exist in it.
     */
    protected View inflateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container)
    {
        return inflater.inflate(R.layout.selfie_type_fragment, container, false);
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        return inflateView(inflater, container);
    }

    @Override
    public com.renvozo.mvp.base.view.MvpPresenter createPresenter()
    {
        return getOrCreatePresenter();
    }

    private TextView backNameView;
    private View separatorView;
    private IconFontView backIcon;
    private View backView;
    private RecyclerView recyclerView;
    private TwoDirSeekBar alphaSeekBar;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        backView = view.findViewById(R.id.rl_selfie_type_item_back);
        backView.setOnClickListener(this);
        backIcon = view.findViewById(R.id.ifv_selfie_type_item_back);
        backNameView = view.findViewById(R.id.tv_selfie_type_item_back_name);
        separatorView = view.findViewById(R.id.v_selfie_type_separator);
        recyclerView = view.findViewById(R.id.rv_selfie_type_list);

        // Turning off change animations makes a rebound item update in place instead of
        // cross-fading after a selection or progress change.
        final RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator)
        {
            final SimpleItemAnimator stableItemAnimator = (SimpleItemAnimator) animator;
            stableItemAnimator.setSupportsChangeAnimations(false);
        }

        final FastLinearLayoutManager layoutManager = new FastLinearLayoutManager(
                getActivity()
                , LinearLayoutManager.HORIZONTAL
                , false);
        recyclerView.setLayoutManager(layoutManager);

        // An adapter already filled by an earlier onPackageSelected is kept, so its items survive
        // the view being recreated.
        if (adapter == null)
        {
            adapter = createAdapter();
        }

        adapter.setRecyclerView(recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(createItemDecoration());

        alphaSeekBar = view.findViewById(R.id.tdsb_selfie_alpha);
        alphaSeekBar.setBaseLineType(1);
        alphaSeekBar.setOnProgressChangedListener(this);

        // Restores the seek bar from the bean the adapter already has selected, without animation,
        // so a recreated view shows the current state.
        final AbsSubNodeBean selectedBean = adapter.getSelectedBean();
        if (selectedBean != null)
        {
            configureAlphaSeekBar(selectedBean.isSeekBarTwoSide(), selectedBean.getSuggestAlpha()
                    , selectedBean.enableSeekBar());
            setAlphaProgress(selectedBean.getAlpha(), false);
            setAlphaVisible(!selectedBean.isOriginal());
        }

        final AbsPackageBean packageBean = ((PackageContract.PackagePresenter) getPresenter()).getPackage();
        if (packageBean != null)
        {
            if (backNameView != null)
            {
                backNameView.setText(packageBean.getName());
            }
        }

        // Applying the ratio at once sets the text colors and seek bar style before any camera
        // ratio change arrives.
        aspectRatio = CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getScreenRatio());
        onAspectRatioChanged(aspectRatio);
    }

    /**
     * Order matters: the presenter gets the package first, then the adapter gets its sub-nodes,
     * then the seek bar is set from the selected sub-item, and notifyDataSetChanged redraws last.
     * packageBean must be non-null, because its subNodes field is read without a check.
     */
    public void onPackageSelected(final AbsPackageBean packageBean)
    {
        ((PackageContract.PackagePresenter) getPresenter()).setPackage(packageBean);

        if (adapter == null)
        {
            adapter = createAdapter();
            adapter.setRecyclerView(recyclerView);
        }

        if (packageBean != null)
        {
            if (backNameView != null)
            {
                backNameView.setText(packageBean.getName());
            }
        }

        adapter.setDataSource(packageBean.subNodes, packageBean.getSelectSubItemBean());

        final AbsSubNodeBean selectedBean = packageBean.getSelectSubItemBean();
        if (selectedBean != null)
        {
            configureAlphaSeekBar(selectedBean.isSeekBarTwoSide(), selectedBean.getSuggestAlpha()
                    , selectedBean.enableSeekBar());
            setAlphaProgress(selectedBean.getAlpha(), false);
            SelfieAnimations.setSeekBarVisible(alphaSeekBar, !selectedBean.isOriginal(), true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.rl_selfie_type_item_back)
        {
            handleBackClick();
        }
    }

    private void handleBackClick()
    {
        // The tap is dropped when isDoubleClick(500L) reports a repeat, so the exit sequence and
        // onBackPressed2 are not queued twice.
        if (AbsOxygenMvpBaseActivity.isDoubleClick(500L))
        {
            return;
        }

        long delayMillis = 0L;
        if (adapter != null)
        {
            if (adapter instanceof SubItemAdapter)
            {
                // 200 + 20 ms, the same wait hideSeekBarDelayed uses. With any other adapter the
                // delay stays 0, and the callback still runs on a later handler turn.
                delayMillis = 200 + 20;
                SelfieAnimations.animateAllItemsOut(recyclerView);
                SelfieAnimations.animateItemOut(backView);
                SelfieAnimations.setSeekBarVisible(alphaSeekBar, false, false);
            }
        }

        if (listener != null)
        {
            listener.onVisibilityChanged(false);
        }

        // listener is read when the runnable runs, not when it is posted, so a listener cleared in
        // between is not called.
        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (listener != null)
                {
                    listener.onBackPressed2();
                }
            }
        }, delayMillis);
    }

    private Handler getHandler()
    {
        if (handler == null)
        {
            handler = new Handler();
        }
        return handler;
    }

    public void setListener(final Listener listener)
    {
        this.listener = listener;
    }

    /**
     * Applies the adapter's selected bean at selectedIndex with subItem false, so no
     * onPackageUpdated call and no seek bar statistics are sent.
     */
    public void onItemChanged(boolean selected, int selectedIndex, float scrollXRateFromFirstToSecond)
    {
        applyItemAtIndex(selected, selectedIndex, false);
    }

    /**
     * Applies the pick first and records statistics second; both act only when selected and
     * fromUser are true.
     */
    @Override
    public void onItemSelected(boolean selected, boolean fromUser, AbsSubNodeBean bean)
    {
        applySubItemSelection(selected, fromUser, bean);
        recordSubItemUsage(selected, fromUser, bean);
    }

    /**
     * Programmatic picks and deselections change nothing here. A user pick reaches the presenter
     * before the seek bar reads the bean's alpha, so the host's onPackageChanged sees the updated
     * package.
     */
    private void applySubItemSelection(boolean selected, boolean fromUser, AbsSubNodeBean bean)
    {
        if (selected)
        {
            if (fromUser)
            {
                ((PackageContract.PackagePresenter) getPresenter()).selectSubNode(bean);
                if (bean != null)
                {
                    configureAlphaSeekBar(bean.isSeekBarTwoSide(), bean.getSuggestAlpha(), bean.enableSeekBar());
                    setAlphaProgress(bean.getAlpha(), true);
                    setAlphaVisible(!bean.isOriginal());
                }

                if (listener != null)
                {
                    listener.onPackageChanged(((PackageContract.PackagePresenter) getPresenter()).getPackage());
                }
            }
        }
    }

    /**
     * Makeup and atmosphere beans are reported only when they are the original item, with an empty
     * id or a null package. Face part beans report their int type on every user pick, and other
     * beans report nothing.
     */
    protected void recordSubItemUsage(boolean selected, boolean fromUser, AbsSubNodeBean bean)
    {
        if (selected)
        {
            if (fromUser)
            {
                if (bean instanceof MakeupSuitItemBean && bean.isOriginal())
                {
                    SelfieStatistics.reportMakeupSelect("");
                }
                else if (bean instanceof AtmosphereSuitItemBean && bean.isOriginal())
                {
                    SelfieStatistics.reportAtmosphereSelect((AtmospherePackageBean) null);
                }
                else if (bean instanceof FacePartSubItemBean)
                {
                    SelfieStatistics.reportBeautyEffectClick(((FacePartSubItemBean) bean).getIntType());
                }
            }
        }
    }

    @Override
    public void onSectionChanged(int sectionIndex)
    {
    }

    @Override
    public void onStartTrackingProgress(final int position, final float progressFloat)
    {
    }

    /**
     * The seek bar position is passed as the index for the adapter's selected bean, and
     * subItem=true adds the host notice and the drag statistics.
     */
    @Override
    public void onProgressChanged(final int position, final float progressFloat)
    {
        applyItemAtIndex(true, position, true);
    }

    /**
     * Sends the adapter's selected bean and position to the presenter, then marks the ATMOSPHERE
     * change flag for getModelType() if it is not set yet. With subItem true it also tells the
     * host and reports a seek bar change by bean kind. It returns without effect when not
     * selected, with no adapter, or with no selected bean.
     */
    protected void applyItemAtIndex(boolean selected, int position, final boolean subItem)
    {
        if (selected)
        {
            if (adapter != null)
            {
                final AbsSubNodeBean bean = adapter.getSelectedBean();
                if (bean == null)
                {
                    return;
                }

                ((PackageContract.PackagePresenter) getPresenter()).selectSubNodeAt(bean, position);

                if (!OxygenSuitModelProxy.getInstance().isAnythingChange(
                        "ATMOSPHERE", getModelType()))
                {
                    OxygenSuitModelProxy.getInstance().setIsAnythingChange(
                            "ATMOSPHERE", true, getModelType());
                }

                if (subItem)
                {
                    if (listener != null)
                    {
                        listener.onPackageUpdated(((PackageContract.PackagePresenter) getPresenter()).getPackage());
                    }

                    if (bean instanceof AtmosphereSuitItemBean)
                    {
                        SelfieStatistics.reportAtmosphereSeekBarChange(bean.getId());
                    }
                    else if (bean instanceof MakeupSuitItemBean)
                    {
                        SelfieStatistics.reportMakeupSeekBarChange(bean.getType(), bean.getId());
                    }
                    else if (bean instanceof FacePartSubItemBean)
                    {
                        SelfieStatistics.reportBeautySeekBarChange(((FacePartSubItemBean) bean).getIntType());
                    }
                }
            }
        }
    }

    /**
     * Each item animates in as it is laid out.
     */
    @Override
    public void onItemLaidOut(View view)
    {
        SelfieAnimations.animateItemIn(view);
    }

    @Override
    public void onDisabledClick()
    {
        // Shows the atmosphere seek bar tip as a centered toast.
        ToastUtil.showCenterToast(this, R.string.selfie_atmosphere_time_seekbar_tip);
    }

    /**
     * Acts only for a SubItemAdapter: sets the animation origin from the seek bar's left and right
     * x, brings the back row back in, and locks item clicks until hideSeekBarDelayed unlocks them
     * 220 ms later.
     */
    public void onAlphaChanging(float progressLeftX, float progressRightX)
    {
        if (adapter != null && adapter instanceof SubItemAdapter)
        {
            SelfieAnimations.setOrigin(progressLeftX, progressRightX);
            SelfieAnimations.animateItemIn(backView);
            setAdapterAnimationEnabled(true);
            hideSeekBarDelayed();
        }
    }

    /**
     * enabled maps straight to setClickLocked: true blocks item clicks while animations play, and
     * false allows them again.
     */
    private void setAdapterAnimationEnabled(boolean enabled)
    {
        if (adapter != null)
        {
            adapter.setClickLocked(enabled);
        }
    }

    /**
     * Despite its name, it leaves the seek bar alone and only unlocks adapter clicks after 220 ms.
     */
    private void hideSeekBarDelayed()
    {
        if (adapter == null)
        {
            return;
        }

        getHandler().postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                setAdapterAnimationEnabled(false);
            }
        }, 200 + 20);
    }

    /**
     * Resyncs the seek bar and the adapter selection with the presenter's package after a suit
     * change, without animation. It does nothing when the fragment is detached or when there is no
     * adapter, no package or no selected sub-item.
     */
    public void onSuitUpdated(final OxygenSuitBean bean)
    {
        if (!isAdded())
        {
            return;
        }

        if (adapter == null)
        {
            return;
        }

        final AbsPackageBean currPackageBean = ((PackageContract.PackagePresenter) getPresenter()).getPackage();
        if (currPackageBean == null)
        {
            return;
        }

        final AbsSubNodeBean subNodeBean = currPackageBean.getSelectSubItemBean();
        if (subNodeBean == null)
        {
            return;
        }

        configureAlphaSeekBar(subNodeBean.isSeekBarTwoSide(), subNodeBean.getSuggestAlpha(), subNodeBean.enableSeekBar());
        setAlphaProgress(subNodeBean.getAlpha(), false);
        setAlphaVisible(!subNodeBean.isOriginal());
        adapter.setSelectedBean(subNodeBean);
    }

    /**
     * Passes the ratio to the adapter and the seek bar style first. Full screen then uses white_1
     * text with a white_30 separator, and every other ratio uses black_1 with black_15.
     */
    @Override
    public void onAspectRatioChanged(CameraDelegater.AspectRatioEnum currentAspectRatio)
    {
        super.onAspectRatioChanged(currentAspectRatio);

        if (adapter != null)
        {
            adapter.setAspectRatio(currentAspectRatio);
        }

        if (alphaSeekBar != null)
        {
            alphaSeekBar.setFullScreenStyle(currentAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN);
        }

        if (currentAspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN)
        {
            if (backIcon != null)
            {
                backIcon.setTextColor(ResUtils.getColor(R.color.white_1));
            }

            if (backNameView != null)
            {
                backNameView.setTextColor(ResUtils.getColor(R.color.white_1));
            }

            // This return is the last step of the branch, so a missing separator skips only its
            // own color.
            if (separatorView == null)
            {
                return;
            }

            separatorView.setBackgroundColor(ResUtils.getColor(R.color.white_30));
        }
        else
        {
            if (backIcon != null)
            {
                backIcon.setTextColor(ResUtils.getColor(R.color.black_1));
            }

            if (backNameView != null)
            {
                backNameView.setTextColor(ResUtils.getColor(R.color.black_1));
            }

            if (separatorView == null)
            {
                return;
            }

            separatorView.setBackgroundColor(ResUtils.getColor(R.color.black_15));
        }
    }

    /**
     * GONE also frees the bar's space in the layout, unlike INVISIBLE.
     */
    protected void setAlphaVisible(final boolean visible)
    {
        if (alphaSeekBar == null)
        {
            return;
        }
        alphaSeekBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Like the other seek bar helpers, this does nothing until onViewCreated has found
     * alphaSeekBar.
     */
    protected void setAlphaProgress(final int alpha, final boolean animated)
    {
        if (alphaSeekBar == null)
        {
            return;
        }
        alphaSeekBar.setProgress(alpha);
    }

    /**
     * Two-sided beans get section marks and a -50 to 50 range with 0.5f as the first setRange
     * argument. One-sided beans get 0 to 100 with 0.0f. updateConfig applies the range before the
     * enabled state is set, and a disabled bar hides its suggest mark instead of showing
     * suggestAlpha.
     */
    protected void configureAlphaSeekBar(final boolean twoSide
            , int suggestAlpha, final boolean enabled)
    {
        if (alphaSeekBar == null)
        {
            return;
        }

        if (twoSide)
        {
            alphaSeekBar.setShowSectionMark(true);
            alphaSeekBar.setRange(0.5f, -50, 50);
        }
        else
        {
            alphaSeekBar.setShowSectionMark(false);
            alphaSeekBar.setRange(0.0f, 0, 100);
        }

        alphaSeekBar.updateConfig(true);
        alphaSeekBar.setEnabled(enabled);

        if (enabled)
        {
            alphaSeekBar.setSuggestValue(suggestAlpha);
        }
        else
        {
            alphaSeekBar.setShowSuggest(false);
        }
    }

    /**
     * Registers this fragment as the adapter's listener, which routes picks, layout and disabled
     * clicks back here.
     */
    protected SubItemAdapter createAdapter()
    {
        final SubItemAdapter adapter = new SubItemAdapter();
        adapter.setListener(this);
        return adapter;
    }

    /**
     * Each item gets DeviceHelper.dpToPx(12.5f) on both sides. The first item's left and the last item's right
     * get DeviceHelper.dpToPx(20f) instead. A single item gets both edges.
     */
    protected RecyclerView.ItemDecoration createItemDecoration()
    {
        return new RecyclerView.ItemDecoration()
        {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state)
            {
                super.getItemOffsets(outRect, view, parent, state);

                // getChildAdapterPosition gives NO_POSITION (-1) for a view with no adapter
                // position. Such a view keeps 12.5 dp on both sides, except with an empty adapter,
                // where -1 equals count - 1 and its right edge becomes 20 dp.
                final int pos = parent.getChildAdapterPosition(view);

                outRect.left = DeviceHelper.dpToPx(12.5f);
                outRect.right = outRect.left;

                if (pos == 0)
                {
                    outRect.left = DeviceHelper.dpToPx(20f);
                }

                final RecyclerView.Adapter adapter = parent.getAdapter();
                if (adapter == null)
                {
                    return;
                }

                // Example: with 5 items, position 4 gets 12.5 dp on the left and 20 dp on the
                // right.
                if (pos == adapter.getItemCount() - 1)
                {
                    outRect.right = DeviceHelper.dpToPx(20f);
                }
            }
        };
    }

    /**
     * Creates a SelectionPresenter on the first call and returns the same one after that.
     */
    public PackageContract.PackagePresenter getOrCreatePresenter()
    {
        if (presenter2 == null)
        {
            presenter2 = new SelectionPresenter();
        }
        return presenter2;
    }

    /**
     * Overriding this moves the ATMOSPHERE change flag to another model type; here it is
     * TYPE_SELFIE.
     */
    protected OxygenSuitModelProxy.TypeEnum getModelType()
    {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }
}
