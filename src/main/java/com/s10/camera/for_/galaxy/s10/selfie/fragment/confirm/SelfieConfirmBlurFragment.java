/*
 * Shows a bottom panel for choosing a blur (defocus) item from a horizontal list and setting its
 * strength with a seek bar on the picture confirm screen. The initial item id and strength come
 * from arguments set by newInstance. onCreateView inflates the layout and wires the views, then
 * asks the presenter to load blurs, which come back through showBlurs and fill the adapter on the
 * UI thread. Selections, strength changes and dismissal go to OnBlurActionListener, which must be
 * set before onCreateView for the aspect-ratio styling to apply. After the first animation ends,
 * the saved strength is pushed to the listener once.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm;

import android.app.Activity;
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.renvozo.library.util.a.ResUtils;
import com.renvozo.library.util.c.DeviceHelper;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler.FastLinearLayoutManager;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.BlurAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.image.BlurContract;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.album.BlurItemLoadPresenter;

import java.util.ArrayList;
import java.util.List;

public class SelfieConfirmBlurFragment extends MvpBaseFragment implements View.OnClickListener, BlurContract.BlurView {

    /**
     * Protected and built by createAdapter so a subclass can supply its own adapter.
     */
    protected BlurAdapter adapter;
    private View dismissView;
    private IconFontView backButton;
    private RecyclerView recyclerView;
    /**
     * Optional; every use checks for null, so a missing listener just drops events.
     */
    private OnBlurActionListener listener;
    protected TwoDirSeekBar blurSeekBar;
    /**
     * Stays true until the first animation end, then the saved strength is never sent again.
     */
    private boolean initialDefocusPending = true;

    /**
     * The adapter is preselected from the arguments before its selection listener is attached and
     * before setAdapter, so that preselection does not reach the listener.
     */
    private void initViews(View rootView) {
        blurSeekBar = rootView.findViewById(R.id.tdsb_selfie_confirm_blur);
        blurSeekBar.setOnProgressChangedListener(new BaseBubbleSeekBar.OnProgressChangedListener() {
            @Override
            public void onProgressChanged(boolean isMinus, int progress, float progressFloat) {

            }

            @Override
            public void onProgressChanged(int progress, float progressFloat) {
                if (adapter != null) {
                    adapter.setAlpha2(progress);
                }

                if (listener != null) {
                    listener.onDefocusChanged(true, progress);
                }
            }

            public void onStopTracking() {

            }

            public void onStartTracking(int progress) {

            }

            @Override
            public void onProgressFinally(int progress, float progressFloat) {

            }
        });

        backButton = rootView.findViewById(R.id.if_selfie_picture_confirm_blur_back);
        backButton.setOnClickListener(this);
        recyclerView = rootView.findViewById(R.id.rv_selfie_picture_confirm_blur);
        FastLinearLayoutManager layoutManager = new FastLinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Turning off change animations lets a changed item rebind in place instead of
        // cross-fading.
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
        }
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int adapterPosition = parent.getChildAdapterPosition(view);
                outRect.left = DeviceHelper.dpToPx(12.5f);
                outRect.right = DeviceHelper.dpToPx(12.5f);
                if (adapterPosition == 0) {
                    outRect.left = DeviceHelper.dpToPx(25f);
                }
                RecyclerView.Adapter mAdapter = parent.getAdapter();
                if (mAdapter != null && adapterPosition == mAdapter.getItemCount() - 1) {
                    outRect.right = DeviceHelper.dpToPx(25f);
                }
            }
        });
        adapter = createAdapter();
        adapter.setRecyclerView(recyclerView);
        // A missing alpha key reads as 0 through getInt, and the id may be null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String id = (String) bundle.get("KEY_DEFOCUS_ID");
            int alpha = bundle.getInt("KEY_DEFOCUS_ALPHA");
            blurSeekBar.setProgress(alpha);
            adapter.setSelectedBlur(id, alpha);
        }
        adapter.setListener(new BlurAdapter.OnBlurSelectedListener() {
            @Override
            public void onBlurSelected(int position, BlurBean data, boolean fromScroll) {
                if (position == 0) {
                    blurSeekBar.setVisibility(View.INVISIBLE);
                } else {
                    if (data != null) {
                        data.setAlpha(blurSeekBar.getProgress());
                    }
                    blurSeekBar.setVisibility(View.VISIBLE);
                }
                if (listener != null) {
                    listener.onBlurSelected(position, data, fromScroll);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        dismissView = rootView.findViewById(R.id.dismiss_view);
        if (dismissView != null) {
            dismissView.setOnClickListener(this);
        }

        // Only 16:9 and full-screen ratios get the gradient background, full-screen seek bar mode
        // and white text. Without a listener the adapter gets no aspect ratio at all.
        if (listener != null) {
            adapter.setAspectRatio(listener.getAspectRatio());
            if (listener.getAspectRatio() == CameraDelegater.AspectRatioEnum.RATIO_16_9 || listener.getAspectRatio() == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
                rootView.findViewById(R.id.rl_selfie_confirm_blur_panel).setBackground(ResUtils.getDrawable(R.drawable.selfie_bottom_fullscreen_gradient_bg));
                if (blurSeekBar != null) {
                    blurSeekBar.setFullScreenMode(true);
                }

                if (backButton != null) {
                    backButton.setTextColor(ResUtils.getColor(R.color.white_1));
                }
                ((TextView) rootView.findViewById(R.id.tv_selfie_confirm_blur_name)).setTextColor(ResUtils.getColor(R.color.white_1));
            }
        }

    }

    /**
     * These keys are read again in initViews and after the first animation.
     */
    public static SelfieConfirmBlurFragment newInstance(String defoucsId, int defoucsAlpha) {

        Bundle args = new Bundle();
        args.putString("KEY_DEFOCUS_ID", defoucsId);
        args.putInt("KEY_DEFOCUS_ALPHA", defoucsAlpha);
        SelfieConfirmBlurFragment fragment = new SelfieConfirmBlurFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // A tap that isFastClick reports within 500 ms is ignored.
        if (MvpBaseActivity.isFastClick(500L)) {
            return;
        }
        int viewId = v.getId();
        switch (viewId) {
            // The outside dismiss area and the back button both close the panel through the
            // listener.
            case R.id.dismiss_view:
            case R.id.if_selfie_picture_confirm_blur_back:
                if (listener != null) {
                    listener.onDismiss();
                }
                break;
        }
    }

    public void setListener(OnBlurActionListener listener) {
        this.listener = listener;
    }

    private void disableMotionSplittingOnce() {
        ((BlurContract.BlurPresenter) getPresenter()).loadBlurs();
    }

    protected View createContentView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.selfie_camera_confirm_blur_fragment, container, false);
    }

    @Override
    public com.renvozo.mvp.base.view.MvpPresenter createPresenter() {
        return newPresenter();
    }

    @Override
    public void showBlurs(final List<BlurBean> blurs) {
        // Results that arrive after the fragment is detached are dropped. The list is then applied
        // on the UI thread because the adapter updates views.
        if (!isAdded()) {
            return;
        }
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.setBlurList(blurs);
            }
        });
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Views and adapter are set up before loading starts, so showBlurs always finds an
        // adapter.
        View rootView = createContentView(inflater, container);
        initViews(rootView);
        disableMotionSplittingOnce();
        return rootView;
    }

    /**
     * Overridable factory; a subclass may return a different presenter as long as it implements
     * BlurPresenter.
     */
    public BlurContract.BlurPresenter newPresenter() {
        return new BlurItemLoadPresenter();
    }

    protected BlurAdapter createAdapter() {
        return new BlurAdapter(getActivity(), new ArrayList<BlurBean>());
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        try {
            // If nextAnim cannot be loaded, for example when it is 0, loadAnimation throws and the
            // default from super is used instead.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The same listener runs after entering and leaving animations alike, so the
                    // list scrolls back to the selected item every time.
                    if (adapter != null) {
                        adapter.scrollToSelected(0, true);
                    }
                    // Apply the initial defocus strength only once, after the first enter animation.
                    if (initialDefocusPending) {
                        // The flag is cleared even when the strength is 0 or there is no listener.
                        // Example: arguments with alpha 60 send onDefocusChanged(true, 60) once;
                        // alpha 0 sends nothing.
                        initialDefocusPending = false;
                        Bundle b = getArguments();
                        int alpha = b != null ? b.getInt("KEY_DEFOCUS_ALPHA") : 0;
                        if (alpha > 0 && listener != null) {
                            listener.onDefocusChanged(true, alpha);
                        }
                    }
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

    /**
     * Implemented by the host. getAspectRatio is read during onCreateView to choose the panel
     * styling.
     */
    public interface OnBlurActionListener {
        void onDismiss();

        void onBlurSelected(int position, BlurBean data, boolean fromScroll);

        void onDefocusChanged(boolean enable, int alpha);

        CameraDelegater.AspectRatioEnum getAspectRatio();

    }
}
