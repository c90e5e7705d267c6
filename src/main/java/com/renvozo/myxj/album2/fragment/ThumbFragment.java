/*
 * Presents the album's thumbnail grid inside a content panel that slides vertically. The fragment
 * acts as the view for a presenter and forwards selection, preview, send and close actions to a
 * parent fragment that implements ThumbCallback. Media lists from the presenter are held in
 * pendingTask until the enter animation ends or the fragment is restored; they are then handed to
 * the adapter, and the empty view is toggled. Dragging the panel directly, or pulling the grid
 * once its first item is fully visible, moves contentLayout by translationY. On release,
 * hideContent either slides the panel off to close the album or snaps it back to the top. The
 * shared fields lastTouchY, dragDelta and pullDown record the drag for both touch paths.
 */
package com.renvozo.myxj.album2.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.adapter.ThumbAdapter;
import com.renvozo.myxj.album2.contract.ThumbContract;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.presenter.ThumbPresenter;
import com.renvozo.myxj.album2.anim.SaveInterpolator;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.myxj.album2.widget.ItemSpacingDecoration;
import com.renvozo.support.widget.RecyclerListView;
import com.s10.camera.for_.galaxy.s10.common.activity.AbsOxygenMvpBaseActivity;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler.FixedGridLayoutManager;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.recycler.RecyclerPositionHelper;

import java.util.ArrayList;

public class ThumbFragment extends MvpBaseFragment
        implements View.OnClickListener, View.OnTouchListener, ThumbAdapter.AdapterCallback, ThumbContract.ThumbView {

    /**
     * 2dp converted to pixels, used by ItemSpacingDecoration as the gap between grid cells.
     */
    public static final int ITEM_SPACING = DisplayUtils.dpToPx(2f);
    private ThumbCallback callback;
    private RecyclerListView recyclerView;
    private View noThumbView;
    private ThumbAdapter adapter;
    private IconFontView closeButton;
    private TextView titleView;
    private IconFontView titleArrow;
    private TextView sendView;
    private View contentMask;
    private RelativeLayout contentLayout;
    /**
     * True while the bucket list is open; it switches the title click between showBucketList and
     * switchToBucket(false), and is saved across recreation.
     */
    private boolean titleExpanded;
    /**
     * Set when a grid gesture has switched from scrolling the list to moving the panel; only the
     * grid's onTouch reads and writes it.
     */
    private boolean dragging = false;
    /**
     * Raw screen Y of the last DOWN or MOVE event, shared by the grid and panel touch handlers to
     * compute each step.
     */
    private float lastTouchY;
    private SelectionSpec spec;
    /**
     * True while hideContent's slide runs; onClick ignores every click during that time.
     */
    private boolean animating;
    /**
     * Direction of the latest movement step, true when the finger last moved down; on release it
     * decides whether the panel closes or springs back, and an unchanged Y leaves it as it was.
     */
    private boolean pullDown;
    private ValueAnimator saveAnimator;
    private TextView saveSuccessView;
    private RelativeLayout cornerLayout;
    /**
     * False until the enter animation ends, true at once on restore, and false again once a
     * dismiss slide finishes; while it is false, updateMedia defers its list.
     */
    private boolean ready;
    /**
     * Holds only the latest deferred updateMedia call, so a newer call replaces an earlier one
     * before either runs.
     */
    private Runnable pendingTask;

    public static ThumbFragment newInstance(SelectionSpec spec) {
        Bundle args = new Bundle();
        args.putSerializable("KEY_SPEC", spec);
        ThumbFragment fragment = new ThumbFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The corner layout is shown only when the offset is exactly 0, so it disappears as soon as
     * the panel is dragged even one pixel down.
     */
    private void updateContentOffset(float offset) {
        if (null == contentLayout) return;
        cornerLayout.setVisibility(0 == offset ? View.VISIBLE : View.GONE);
        contentLayout.setTranslationY(offset);
    }

    /**
     * The grid and the empty image are switched as a pair, and each one is skipped if its view has
     * not been created yet.
     */
    private void setEmptyState(boolean empty) {
        if (null != recyclerView) recyclerView.setVisibility(empty ? View.GONE : View.VISIBLE);
        if (null == noThumbView) return;
        noThumbView.setVisibility(empty ? View.VISIBLE : View.GONE);
    }

    /**
     * Without a callback the title does nothing; otherwise it closes the bucket list when expanded
     * and opens it when collapsed.
     */
    private void onTitleClick() {
        if (null == callback) {
            return;
        }
        if (titleExpanded) {
            callback.switchToBucket(false);
        } else {
            callback.showBucketList();
        }
    }

    @Override
    public int getCheckedIndex(AlbumMediaItem item) {
        if (null == callback) return Integer.MIN_VALUE;
        return callback.getMediaIndex(item);
    }

    @Override
    public MvpPresenter createPresenter() {
        // The presenter comes from disableMotionSplittingOnce, which builds a new ThumbPresenter
        // on each call.
        return disableMotionSplittingOnce();
    }

    /**
     * With num 0 or below, the button shows the plain send text and is disabled; otherwise the
     * send format string is filled with num and max (for example 3 and 9) and the button is
     * enabled.
     */
    public void updateSendText(int num, int max) {
        if (null == sendView) {
            return;
        }
        if (num <= 0) {
            sendView.setText(R.string.album2_thumb_send_text);
            sendView.setEnabled(false);
        } else {
            sendView.setText(String.format(ResourceUtils.getString(R.string.album2_thumb_send), num, max));
            sendView.setEnabled(true);
        }
    }

    /**
     * A null item redraws every cell, while a non-null item refreshes just that item through the
     * adapter; the send text is updated even when the adapter does not exist yet.
     */
    public void refreshSelection(int size, int max, AlbumMediaItem item) {
        updateSendText(size, max);
        if (null == adapter) {
            return;
        }
        if (null == item) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.refresh(item, true);
        }
    }

    @Override
    public void setBucket(AlbumBucketItem item) {
        if (null == titleView || null == item) {
            return;
        }
        titleView.setText(item.getBucketName());
    }

    @Override
    public void onItemClicked(AlbumMediaItem item, int position) {
        if (null != callback) callback.onItemClick(item);
    }

    @Override
    public void openPreview(AlbumMediaItem item, ImageView firstFrameView, int position) {
        if (null != callback) {
            callback.onBucketItemClick(((ThumbContract.PresenterApi) getPresenter()).getCurrentBucket(), firstFrameView, item, position);
        }
    }

    @Override
    public void setTitle(String title) {
        // titleView is used without a null check, so this must run after onCreateView.
        titleView.setText(title);
    }

    @Override
    public void updateMedia(final ArrayList<AlbumMediaItem> list) {
        if (!ready) {
            // the list is applied once the enter animation has finished
            pendingTask = new Runnable() {
                @Override
                public void run() {
                    // The runnable re-enters this method, which by then passes the ready check.
                    updateMedia(list);
                }
            };
            return;
        }
        // A null or empty list shows the empty view. A null list returns here, so neither
        // onMediaListLoaded nor onNoMedia is called for it.
        if (null == list || 0 == list.size()) {
            setEmptyState(true);
            if (null == list) return;
        }
        // An empty non-null list still replaces the adapter's items and triggers onNoMedia here,
        // followed by onMediaListLoaded below, so the parent receives both calls.
        if (null != adapter && null != list) {
            adapter.setItems(list);
            if (list.size() > 0) {
                setEmptyState(false);
            } else if (null != callback) {
                callback.onNoMedia();
            }
        }
        if (null != callback) {
            callback.onMediaListLoaded(list);
        }
    }

    /**
     * titleArrow, contentMask and closeButton are used without null checks, so this must run after
     * onCreateView.
     */
    public void setTitleExpanded(boolean expanded) {
        titleExpanded = expanded;
        if (expanded) {
            // Expanding turns the arrow to 180 degrees; setListener(null) drops the reset listener
            // that a previous collapse left on the arrow's animator. The close button then fades
            // out and becomes INVISIBLE, so it keeps its layout space.
            titleArrow.animate().rotationX(0.5f).rotationY(0.5f).rotation(180f)
                    .setDuration(200).setListener(null).start();
            contentMask.setVisibility(View.VISIBLE);
            closeButton.animate().alpha(0f).setDuration(150).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    closeButton.setVisibility(View.INVISIBLE);
                }
            }).start();
        } else {
            // Collapsing turns the arrow on to 360 degrees and resets it to 0 at the end, so the
            // next expand again rotates from 0 to 180 in the same direction.
            titleArrow.animate().rotationX(0.5f).rotationY(0.5f).rotation(360f)
                    .setDuration(200).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    titleArrow.setRotation(0);
                }
            }).start();
            contentMask.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            // The button must be made VISIBLE before fading in, because the expand path left it
            // INVISIBLE.
            closeButton.animate().alpha(1f).setDuration(150).setListener(null).start();
        }
    }

    @Override
    public void requestReload() {
        if (null != callback) callback.onReload();
    }

    public void selectBucket(AlbumBucketItem item) {
        ((ThumbContract.PresenterApi) getPresenter()).switchBucket(item);
    }

    /**
     * With dismiss, the grid first jumps to its top and the panel slides down by its own height,
     * ending in closeAlbum; otherwise the panel slides back to 0 and the corner layout reappears.
     */
    public void hideContent(final boolean dismiss) {
        if (null == contentLayout) return;
        float target = 0f;
        if (dismiss) {
            recyclerView.scrollToPosition(0);
            target = contentLayout.getHeight();
        }
        // duration follows the last drag step, kept between 100 and 200 ms
        long duration = (long) ((target - contentLayout.getTranslationY()) / dragDelta * 17);
        if (duration > 200) {
            duration = 200;
        } else if (duration < 100) {
            duration = 100;
        }
        contentLayout.animate().translationY(target).withLayer().setDuration(duration).setInterpolator
                (new LinearInterpolator()).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
                if (dismiss) {
                    // Clearing ready makes later updateMedia calls be deferred again.
                    ready = false;
                    if (null != callback) callback.closeAlbum();
                } else {
                    cornerLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                // A cancelled slide only clears the click block, leaving ready and the corner
                // layout untouched.
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    @Override
    public boolean isSelected(AlbumMediaItem item) {
        if (null != callback) return callback.isMediaChecked(item);
        return false;
    }

    @Override
    public void clearMedia() {
        // After clearing, the grid is shown and the empty image hidden, unlike an empty
        // updateMedia, which shows the empty image.
        if (null != adapter) {
            adapter.clear();
            setEmptyState(false);
        }
    }

    @Override
    public boolean canSelect(AlbumMediaItem item) {
        // With no callback, any item is selectable, while isSelected reports false.
        if (null != callback) return callback.isMediaSelectable(item);
        return true;
    }

    @Override
    public void scrollToTopIfNeeded() {
        if (null == recyclerView) return;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only a GridLayoutManager is checked; with any other layout manager nothing scrolls.
        if (layoutManager instanceof GridLayoutManager) {
            int position = ((GridLayoutManager) layoutManager).findFirstVisibleItemPosition();
            // The first visible position must be above 0 before the list is reset to the top.
            if (position > 0) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    @Override
    public void onSelectionChanged() {
        if (null != callback) callback.onSelectionChanged();
    }

    /**
     * Marked for a worker thread; it only forwards to the parent's loadMedia.
     */
    @Override
    @WorkerThread
    public void loadMedia() {
        if (null != callback) callback.loadMedia();
    }

    /**
     * Size in raw pixels of the latest MOVE step, positive when moving down. hideContent divides
     * by it to pick a duration, and both touch handlers reset it to 0 only after calling
     * hideContent on release.
     */
    float dragDelta = 0;

    /**
     * Returns a fresh ThumbPresenter on every call; createPresenter depends on it.
     */
    public ThumbContract.PresenterApi disableMotionSplittingOnce() {
        return new ThumbPresenter();
    }

    /**
     * Jumps the grid to the top and, when the parent asks for it, reloads through the presenter
     * before replaying the save message.
     */
    public void showSaveSuccess() {
        recyclerView.scrollToPosition(0);
        if (null != callback && callback.needsScrollReset()) {
            ((ThumbContract.PresenterApi) getPresenter()).reloadMedia();
        }
        // The animator is built once and then reused; its update listener sets the message's alpha
        // from the interpolated 0-to-1 value over 2000 ms.
        if (null == saveAnimator) {
            saveAnimator = ValueAnimator.ofFloat(0f, 1f);
            saveAnimator.setInterpolator(new SaveInterpolator());
            saveAnimator.setDuration(2000);
            saveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    saveSuccessView.setAlpha((Float) animation.getAnimatedValue());
                }
            });
            saveAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    saveSuccessView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    saveSuccessView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    saveSuccessView.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
        }
        // A running animation is cancelled first, and its listener hides the message; start then
        // shows it again, so repeated saves restart the 2000 ms cycle.
        if (saveAnimator.isRunning()) {
            saveAnimator.cancel();
        }
        saveAnimator.start();
    }

    /**
     * Only a parent fragment that implements ThumbCallback becomes the callback; onDetach clears
     * it, and the methods that use it check for null.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Fragment f = getParentFragment();
        if (f instanceof ThumbCallback) {
            callback = (ThumbCallback) f;
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that isDoubleClick(100L) reports, and clicks during a hide slide, are ignored.
        if (AbsOxygenMvpBaseActivity.isDoubleClick(100L)) return;
        if (animating)
            return;
        if (v.getId() == R.id.tv_album_title || v.getId() == R.id.ifv_album_title_arrow) {
            onTitleClick();
        } else if (v.getId() == R.id.ifv_album_close) {
            hideContent(true);
        } else if (v.getId() == R.id.tv_album_send) {
            // The send button passes null as the item.
            if (null != callback) callback.onSend(null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored fragment counts as ready at once, so updateMedia applies lists without
        // waiting for an enter animation; the title expansion flag is restored only on this path.
        if (savedInstanceState != null) {
            ready = true;
            spec = (SelectionSpec) savedInstanceState.getSerializable("KEY_SPEC");
            titleExpanded = savedInstanceState.getBoolean("KEY_TITLE_EXPAND", false);
        } else if (null != getArguments()) {
            // spec stays null when there is neither saved state nor arguments, and the presenter
            // receives that null.
            spec = (SelectionSpec) getArguments().getSerializable("KEY_SPEC");
        }
        ((ThumbContract.PresenterApi) getPresenter()).setSpec(spec);
    }

    @Override
    public Animation onCreateAnimation(int transit, final boolean enter, int nextAnim) {
        try {
            // If loading nextAnim throws, the default from super is returned, and no listener sets
            // ready.
            Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);
            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only the end of an enter animation sets ready, runs the deferred list once
                    // and reveals the corner layout.
                    if (enter) {
                        ready = true;
                        if (null != pendingTask) {
                            pendingTask.run();
                            pendingTask = null;
                        }
                        cornerLayout.setVisibility(View.VISIBLE);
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

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public View onCreateView(@NonNull final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.album2_thumb_fragment, container, false);
        // A non-zero bottom padding from spec shows a bottom mask sized to that height.
        if (null != spec && 0 != spec.getBottomPadding()) {
            View bottomMask = view.findViewById(R.id.iv_album_buttom_mask);
            bottomMask.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams params = bottomMask.getLayoutParams();
            if (null != params) {
                params.height = spec.getBottomPadding();
                bottomMask.setLayoutParams(params);
            }
        }
        view.findViewById(R.id.rl_album_title).setBackground(getResources().getDrawable(R.drawable.album_thumb_bg));
        recyclerView = view.findViewById(R.id.rv_album_thumbs);
        RecyclerPositionHelper.attach(recyclerView);
        // The grid has three columns.
        recyclerView.setLayoutManager(new FixedGridLayoutManager(inflater.getContext(), 3));
        // The adapter survives view destruction and is rebound here, with this fragment as its
        // callback.
        if (null == adapter) {
            adapter = new ThumbAdapter(recyclerView);
        }
        adapter.setCallback(this);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new ItemSpacingDecoration(ITEM_SPACING));
        noThumbView = view.findViewById(R.id.iv_album_no_thumb);
        closeButton = view.findViewById(R.id.ifv_album_close);
        closeButton.setOnClickListener(this);
        titleView = view.findViewById(R.id.tv_album_title);
        titleView.setOnClickListener(this);
        titleArrow = view.findViewById(R.id.ifv_album_title_arrow);
        titleArrow.setOnClickListener(this);
        sendView = view.findViewById(R.id.tv_album_send);
        sendView.setOnClickListener(this);
        contentMask = view.findViewById(R.id.v_album_content_mask);
        contentLayout = view.findViewById(R.id.trl_album_content);
        // The grid uses this fragment's onTouch, which turns a pull at the list's top into a panel
        // drag.
        recyclerView.setOnTouchListener(this);
        saveSuccessView = view.findViewById(R.id.tv_album_save_success);
        cornerLayout = view.findViewById(R.id.rl_corner);
        // Touches on the panel itself always drag it and are always consumed.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_MOVE:
                        if (event.getRawY() > lastTouchY) {
                            pullDown = true;
                        } else if (event.getRawY() < lastTouchY) {
                            pullDown = false;
                        }
                        dragDelta = event.getRawY() - lastTouchY;
                        // The new offset is the current translation plus the step, clamped at 0 so
                        // the panel never rises above its resting place; for example, translation
                        // 50 and a step of -80 give 0.
                        float delta = dragDelta + contentLayout.getTranslationY();
                        if (delta <= 0) {
                            delta = 0;
                        }
                        updateContentOffset(delta);
                        // falls through to record the new touch position
                    case MotionEvent.ACTION_DOWN:
                        lastTouchY = event.getRawY();
                        break;
                    case MotionEvent.ACTION_UP:
                        // hideContent reads dragDelta before it is reset on the next line.
                        hideContent(pullDown);
                        dragDelta = 0;
                        break;
                }
                return true;
            }
        });
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter is detached from the list before the reference is dropped; the adapter field
        // itself is kept for the next onCreateView.
        recyclerView.setAdapter(null);
        recyclerView = null;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callback = null;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Nothing is saved when spec is null, so the expansion flag is lost in that case.
        if (null != spec) {
            outState.putSerializable("KEY_SPEC", spec);
            outState.putBoolean("KEY_TITLE_EXPAND", titleExpanded);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the parent asks for it, each start reloads media through the presenter.
        if (null != callback && callback.needsScrollReset()) {
            ((ThumbContract.PresenterApi) getPresenter()).reloadMedia();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning dragging lets the grid consume moves only while the panel is being dragged;
        // otherwise the list scrolls as usual.
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    if (event.getRawY() > lastTouchY) {
                        pullDown = true;
                    } else if (event.getRawY() < lastTouchY) {
                        pullDown = false;
                    }
                    dragDelta = event.getRawY() - lastTouchY;
                    // Reaching offset 0 ends the drag and hands further moves back to list
                    // scrolling.
                    float delta = dragDelta + contentLayout.getTranslationY();
                    if (delta <= 0) {
                        delta = 0;
                        dragging = false;
                    }
                    updateContentOffset(delta);
                } else if (((GridLayoutManager) recyclerView.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0) {
                    // the list is at its top, so further moves drag the whole content
                    dragging = true;
                }
                lastTouchY = event.getRawY();
                return dragging;
            case MotionEvent.ACTION_UP:
                // Release animates only when a drag was in progress, and hideContent uses
                // dragDelta before the reset below.
                if (dragging) {
                    hideContent(pullDown);
                }
                dragDelta = 0;
                dragging = false;
                return false;
            default:
                return false;
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Contract for the parent fragment: the grid forwards selection queries, clicks, bucket
     * switching, sending, closing and loading to these methods.
     */
    public interface ThumbCallback {

        boolean isMediaChecked(AlbumMediaItem item);

        boolean isMediaSelectable(AlbumMediaItem item);

        /**
         * The result is shown as the item's checked number; this fragment uses Integer.MIN_VALUE
         * when no callback exists.
         */
        int getMediaIndex(AlbumMediaItem item);

        void onSelectionChanged();

        void onItemClick(AlbumMediaItem item);

        void onBucketItemClick(AlbumBucketItem bucket, ImageView firstFrameView, AlbumMediaItem item, int index);

        void onNoMedia();

        void switchToBucket(boolean expanded);

        void showBucketList();

        /**
         * Called with null by the send button.
         */
        void onSend(AlbumMediaItem item);

        void closeAlbum();

        /**
         * Annotated for a worker thread; the fragment's own loadMedia forwards to it.
         */
        @WorkerThread
        void loadMedia();

        void onReload();

        void onMediaListLoaded(ArrayList<AlbumMediaItem> list);

        /**
         * When this returns true, onStart and showSaveSuccess ask the presenter to reload media.
         */
        boolean needsScrollReset();
    }
}
