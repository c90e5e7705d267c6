/*
 * Builds a type panel: a reset control (icon and name), a separator and a horizontal RecyclerView
 * of packages. onViewCreated finds these views, creates the subclass adapter and hands it the
 * listener stored by setTypeListener. It then applies the current screen ratio. The suit, package
 * and alpha callbacks refresh the adapter and then call updateResetAlpha. That method asks the
 * subclass's disableMotionSplittingOnce() whether reset is available and dims the control to half
 * opacity when it is not. The same check decides whether a click on the reset control reaches
 * onResetRequested.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.base;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renvozo.library.util.device.DeviceUtils;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpView;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler.FastLinearLayoutManager;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AbstractPackageAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.base.BasePresenter;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.base.AbsBaseSelfieCameraFragment;

/**
 * @desc #type Base
 */
public abstract class AbsTypeFragment<V extends MvpView, P extends BasePresenter<V>> extends AbsBaseSelfieCameraFragment<V, P>
        implements View.OnClickListener {
    //base type control
    protected View resetView;
    /**
     * Assigned in onViewCreated and null if the layout lacks the id. onAspectRatioChanged checks
     * for null before colouring it.
     */
    protected View separatorView;
    //list
    protected AbstractPackageAdapter adapter;
    //listener
    private AbstractPackageAdapter.OnItemClickListener typeListener;
    //list
    private RecyclerView recyclerView;

    private IconFontView thumbIcon;
    private TextView nameText;

    /**
     * Subclasses may inflate another layout, but it must still contain every id looked up in
     * onViewCreated, because the reset control, the icon, the name and the list are used without
     * null checks.
     */
    protected View inflateContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.selfie_type_package_fragment, container, false);
    }

    /**
     * A suit change can affect any item, so the whole list is rebound rather than one row.
     */
    public void onSuitChanged(OxygenSuitBean oxygenSuitBean) {
        if (adapter == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        updateResetAlpha();
    }

    @Override
    public void onAspectRatioChanged(CameraDelegater.AspectRatioEnum aspectRatioEnum) {
        super.onAspectRatioChanged(aspectRatioEnum);
        if (adapter != null) {
            adapter.changeRatioUI(aspectRatioEnum);
        }

        // Full screen uses white text and a 30% white separator; every other ratio uses black text
        // and a 15% black separator. The early return on a null separator comes after the text
        // colours, so those are still applied.
        if (aspectRatioEnum == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            if (thumbIcon != null) {
                thumbIcon.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }
            if (nameText != null) {
                nameText.setTextColor(ResourceUtils.getColor(R.color.white_1));
            }
            if (separatorView == null) {
                return;
            }
            separatorView.setBackgroundColor(ResourceUtils.getColor(R.color.white_30));
        } else {
            if (thumbIcon != null) {
                thumbIcon.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }
            if (nameText != null) {
                nameText.setTextColor(ResourceUtils.getColor(R.color.black_1));
            }
            if (separatorView == null) {
                return;
            }
            separatorView.setBackgroundColor(ResourceUtils.getColor(R.color.black_15));
        }
    }

    public void onPackageChanged(AbsPackageBean absPackageBean) {
        if (adapter == null) {
            return;
        }
        // Only the item for the changed package is refreshed, then the reset control's opacity is
        // recomputed.
        adapter.notifyItemChange(absPackageBean);
        updateResetAlpha();
    }

    /**
     * The listener is read only in onViewCreated when the adapter is built, so one set later does
     * not reach an adapter that already exists.
     */
    public void setTypeListener(AbstractPackageAdapter.OnItemClickListener typeListener) {
        this.typeListener = typeListener;
    }

    public void onPackageAlphaChanged(AbsPackageBean absPackageBean) {
        if (adapter == null) {
            return;
        }
        adapter.onChangeAlphaUp(absPackageBean);
        updateResetAlpha();
    }

    protected abstract AbstractPackageAdapter createAdapter();

    protected abstract void onResetRequested();

    protected abstract boolean disableMotionSplittingOnce();

    /**
     * Each item gets 5dp on both sides, which makes the gap between neighbours 10dp. The first
     * item's left and the last item's right are raised to 10dp. Example: with 4 items, item 0 gets
     * 10/5, items 1 and 2 get 5/5, and item 3 gets 5/10. A single item gets 10dp on both sides.
     */
    protected RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int adapterPosition = parent.getChildAdapterPosition(view);
                //保证每个item的左右偏移相等
                outRect.left = DeviceUtils.dipToPx(5F);
                outRect.right = outRect.left;
                //左右边界需要微调
                if (adapterPosition == 0) {
                    outRect.left = DeviceUtils.dipToPx(10F);
                }

                RecyclerView.Adapter adapter = parent.getAdapter();
                //noinspection ConstantConditions
                if (adapter != null) {
                    if (adapterPosition == adapter.getItemCount() - 1) {
                        outRect.right = DeviceUtils.dipToPx(10F);
                    }
                }
            }
        };
    }

    protected AbstractPackageAdapter.OnItemClickListener getTypeListener() {
        return typeListener;
    }

    protected AbstractPackageAdapter getAdapter() {
        return adapter;
    }

    protected RecyclerView getRecyclerView() {
        return recyclerView;
    }

    /**
     * True keeps the icon and name fully opaque; false dims them to 0.5. Both views are
     * dereferenced directly, so this must only run after onViewCreated. The callbacks that call it
     * are safe because their adapter null check only passes once onViewCreated has assigned these
     * views.
     */
    public void updateResetAlpha() {
        boolean isMotionSplitting = disableMotionSplittingOnce();
        thumbIcon.setAlpha(isMotionSplitting ? 1F : 0.5F);
        nameText.setAlpha(isMotionSplitting ? 1F : 0.5F);
    }

    @Override
    public void onClick(View v) {
        // Only the reset control is handled. A click while disableMotionSplittingOnce() is false
        // is dropped, which matches the dimmed look.
        switch (v.getId()) {
            case R.id.rl_selfie_type_reset:
                if (!disableMotionSplittingOnce()) {
                    break;
                }
                onResetRequested();
                break;

            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflateContentView(inflater, container);
    }

    /**
     * Holds the ratio read from the screen when the view was created.
     */
    private CameraDelegater.AspectRatioEnum aspectRatio;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        resetView = view.findViewById(R.id.rl_selfie_type_reset);
        resetView.setOnClickListener(this);

        thumbIcon = (IconFontView) view.findViewById(R.id.ifv_selfie_reset_thumb);
        nameText = (TextView) view.findViewById(R.id.ifv_selfie_reset_name);
        // This runs before the adapter exists, so a subclass's disableMotionSplittingOnce() must
        // not depend on the adapter.
        updateResetAlpha();

        separatorView = view.findViewById(R.id.v_selfie_type_separator);

        recyclerView = (RecyclerView) view.findViewById(R.id.rv_selfie_type_list);
        RecyclerView.ItemAnimator animator = recyclerView.getItemAnimator();

        if (animator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
        }

        // Horizontal and not reversed, so position 0 is the leftmost item, matching the 10dp left
        // edge in createItemDecoration.
        FastLinearLayoutManager linearLayoutManager = new FastLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        //noinspection ConstantConditions
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = createAdapter();
        // This is the only place the stored listener reaches the adapter.
        adapter.setOnTypeListener(typeListener);

        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(createItemDecoration());

        // Colours are applied for the ratio the screen already has, without waiting for a change
        // callback.
        aspectRatio = CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getCurrentRatio());
        onAspectRatioChanged(aspectRatio);
    }
}
