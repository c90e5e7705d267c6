/*
 * Hosts the album screen: a thumbnail grid child fragment and a bucket (folder) list child
 * fragment that slides over it, with selection logic delegated to the presenter and results passed
 * to the hosting activity through AlbumCallBack. The spec arrives in arguments or saved state in
 * onCreate, the child fragments are added or recovered in onViewCreated, and later calls toggle
 * the bucket list with hide/show transactions instead of replacing fragments. Child callbacks for
 * checking, clicking and confirming media are forwarded to the presenter or the activity, and the
 * presenter calls back into the view methods to refresh thumbs, show tips and show or dismiss the
 * loading dialog. currentFragmentTag records which child is in front and survives recreation.
 */
package com.renvozo.myxj.album2.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvozo.library.application.BaseApplication;
import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.myxj.album2.R;
import com.renvozo.myxj.album2.contract.AlbumContract;
import com.renvozo.myxj.album2.bean.AlbumBucketItem;
import com.renvozo.myxj.album2.bean.AlbumMediaItem;
import com.renvozo.myxj.album2.inter.AlbumCallBack;
import com.renvozo.myxj.album2.model.SelectionSpec;
import com.renvozo.myxj.album2.presenter.AlbumPresenter;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ImageLoader;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ViewUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.LoadingDialog;

import java.util.ArrayList;

/**
 * Serves as the MVP view for the album presenter and as the listener for both child fragments, so
 * all traffic between them passes through here.
 */
public class AlbumFragment extends MvpBaseFragment<AlbumContract.View, AlbumContract.Presenter> implements AlbumContract.View,
        BucketFragment.BucketListener, ThumbFragment.ThumbCallback {

    private static final String KEY_SPEC = "KEY_SPEC";
    private static final String KEY_STATE_FLAG = "KEY_STATE_FLAG";
    private static final String TAG_FRAGMENT_BUCKET = "BucketFragment";
    private static final String TAG_FRAGMENT_THUMB = "ThumbFragment";
    private ThumbFragment thumbFragment;
    private BucketFragment bucketFragment;

    private AlbumMediaItem selectedMediaItem;
    // Tag of the child fragment in front; saved and restored with the instance state
    private String currentFragmentTag = TAG_FRAGMENT_THUMB;
    private TextView errorTipView;
    private ObjectAnimator errorTipAnimator;
    private AlbumCallBack callBack;
    private SelectionSpec selectionSpec;
    private Handler mainHandler;

    private LoadingDialog loadingDialog;

    public AlbumFragment() {
    }

    /**
     * The spec travels as a Serializable argument, so the fragment can be rebuilt by the framework
     * with the no-arg constructor and still find it in onCreate.
     */
    public static AlbumFragment newInstance(SelectionSpec selectionSpec) {
        Bundle arg = new Bundle();
        arg.putSerializable(KEY_SPEC, selectionSpec);
        AlbumFragment fragment = new AlbumFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    public AlbumContract.Presenter createPresenter() {
        return new AlbumPresenter();
    }

    @Override
    public boolean interceptBackPress() {
        return true;
    }

    /**
     * Back press goes through three levels: an open bucket list is hidden first, then the thumb
     * fragment's content is hidden, and the album closes only when no thumb fragment exists.
     */
    public void onBackPressed() {
        if (isBucketVisible()) {
            switchToBucket(false);
        } else {
            if (thumbFragment != null) {
                thumbFragment.hideContent(true);
            } else {
                closeAlbum();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        try {
            callBack = (AlbumCallBack) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement com.renvozo.myxj.album2.inter.AlumCallBack");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over arguments; if neither holds a spec, selectionSpec stays null and
        // the presenter is still initialised with null.
        if (savedInstanceState != null) {
            selectionSpec = (SelectionSpec) savedInstanceState.getSerializable(KEY_SPEC);
        } else if (getArguments() != null) {
            selectionSpec = (SelectionSpec) getArguments().getSerializable(KEY_SPEC);
        }
        getPresenter().init(selectionSpec, savedInstanceState);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.album2_album_fragment, container, false);
        errorTipView = (TextView) content.findViewById(R.id.tv_album_error_tip);
        FrameLayout container_album_content = (FrameLayout) content.findViewById(R.id.fl_album_content);

        ViewUtils.configure(container_album_content, false);
        return content;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callBack = null;
    }

    @Override
    public void onDestroy() {
        // Dismissing here keeps a dialog that is still showing from outliving its activity window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        loadingDialog = null;
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The tag is always saved but the spec only when present, so restoring without a spec
        // falls back to the arguments in onCreate.
        if (selectionSpec != null) {
            outState.putSerializable(KEY_SPEC, selectionSpec);
        }
        outState.putString(KEY_STATE_FLAG, currentFragmentTag);
        getPresenter().saveState(outState);
    }

    public void onNewIntent(Intent intent) {
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupFragments(savedInstanceState);
    }

    /**
     * On a fresh start both children are created and added; after recreation the framework has
     * already restored them, so they are only looked up by tag to avoid adding duplicates.
     */
    private void setupFragments(Bundle savedInstanceState) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (savedInstanceState != null) {
            currentFragmentTag = savedInstanceState.getString(KEY_STATE_FLAG, TAG_FRAGMENT_THUMB);
            bucketFragment = (BucketFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_BUCKET);
            thumbFragment = (ThumbFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_THUMB);
        } else {
            bucketFragment = BucketFragment.newInstance(selectionSpec);
            transaction.replace(R.id.fl_album_bucket, bucketFragment, TAG_FRAGMENT_BUCKET);
            if (thumbFragment == null) {
                thumbFragment = ThumbFragment.newInstance(selectionSpec);
            }
            transaction.add(R.id.fl_album_thumbs, thumbFragment, TAG_FRAGMENT_THUMB);
        }
        // Thumbs are always shown; the bucket list is shown on top only if it was in front when
        // state was saved, and in that case the host is told the album is open again.
        switch (currentFragmentTag) {
            case TAG_FRAGMENT_THUMB:
                transaction.setCustomAnimations(R.anim.album_slide_in_from_bottom, 0);
                transaction.show(thumbFragment).hide(bucketFragment);
                break;
            case TAG_FRAGMENT_BUCKET:
                transaction.setCustomAnimations(R.anim.album_slide_in_from_bottom, 0);
                transaction.show(thumbFragment).show(bucketFragment);
                if (callBack != null) {
                    callBack.onAlbumOpened();
                }
                break;
        }
        // Allowing state loss lets this commit run even after the state was saved, at the cost of
        // the transaction being dropped if the fragment is then recreated.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void closeAlbum() {
        // The host is notified before the shared image loader is released for the whole
        // application.
        if (callBack != null) {
            callBack.closeAlbum();
        }

        BaseApplication concreteApplication = (BaseApplication) BaseApplication.getApplication();
        ImageLoader.release(concreteApplication);

    }

    @Override
    public void switchToBucket(boolean show) {
        switchBucketVisibility(false, show);
    }

    @Override
    public void showBucketList() {
        switchBucketVisibility(true, false);
    }

    /**
     * Looks the bucket fragment up again by tag and adds a new one if it is gone, so show or hide
     * always has a target. For example, show=true slides it in from the top, marks BUCKET as
     * current and calls onAlbumOpened; show=false slides it out, marks THUMB and calls
     * onAlbumLoaded(initTryAgain).
     */
    public void switchBucketVisibility(final boolean show, boolean initTryAgain) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        bucketFragment = (BucketFragment) fragmentManager.findFragmentByTag(TAG_FRAGMENT_BUCKET);
        if (bucketFragment == null) {
            bucketFragment = BucketFragment.newInstance(selectionSpec);
            transaction.add(R.id.fl_album_bucket, bucketFragment, TAG_FRAGMENT_BUCKET);
        }
        if (show) {
            transaction.setCustomAnimations(R.anim.album_slide_in_from_top, 0);
            transaction.show(bucketFragment);
            currentFragmentTag = TAG_FRAGMENT_BUCKET;
            if (callBack != null) {
                callBack.onAlbumOpened();
            }
        } else {
            transaction.setCustomAnimations(0, R.anim.album_slide_out_to_top);
            transaction.hide(bucketFragment);
            currentFragmentTag = TAG_FRAGMENT_THUMB;
            if (callBack != null) {
                callBack.onAlbumLoaded(initTryAgain);
            }
        }
        transaction.commitAllowingStateLoss();
        // The thumb title's expanded state follows the bucket list, so it reads expanded exactly
        // while the list is shown.
        if (thumbFragment != null) {
            thumbFragment.setTitleExpanded(show);
        }
    }

    public boolean isBucketVisible() {
        // isVisible is false for a hidden, detached or not yet added fragment, so a null or hidden
        // bucket list both count as closed.
        return bucketFragment != null && bucketFragment.isVisible();
    }

    @Override
    public void onBucketSelected(AlbumBucketItem bucketItem) {
        // Without a thumb fragment there is nowhere to show the bucket, so the selection is
        // dropped and the list stays as it is.
        if (bucketItem == null || thumbFragment == null) {
            return;
        }
        thumbFragment.selectBucket(bucketItem);
        // Hides the bucket list after the thumbs switch, passing true on to onAlbumLoaded.
        switchToBucket(true);
        if (callBack != null) {
            callBack.onBucketSelected(bucketItem);
        }
    }

    @Override
    public void onBucketItemClick(AlbumBucketItem item, ImageView view, AlbumMediaItem selectedItem, int position) {
        if (item == null || selectedItem == null) {
            return;
        }
        // Remembers the clicked media before the host is told, even when no callback is attached.
        selectedMediaItem = selectedItem;
        if (callBack != null) {
            callBack.onMediaItemClick(selectedItem, view);
        }
    }

    @Override
    public int getMediaIndex(AlbumMediaItem mediaItem) {
        return getPresenter().getCheckedIndex(mediaItem);
    }

    @Override
    public void onMediaChecked(AlbumMediaItem mediaItem) {
        getPresenter().check(mediaItem);
    }

    @Override
    public void onMediaSelected(AlbumMediaItem item) {
        if (callBack != null) {
            callBack.onMediaSelected(item);
        }
    }


    @Override
    public boolean isMediaSelectable(AlbumMediaItem item) {
        return getPresenter().isSelectable(item);
    }

    @Override
    public void onMediaUnchecked(AlbumMediaItem mediaItem) {
        getPresenter().uncheck(mediaItem);
    }


    @Override
    public void showMaxSizeTip(int maxSize) {
        // The localized template takes the limit as its single number, e.g. a limit of 9 is
        // formatted into the tip shown by showErrorTip.
        showErrorTip(String.format(getString(R.string.album2_thumb_max_size), maxSize));
    }

    @Override
    public void updateThumbItem(int position, int type, AlbumMediaItem item) {
        if (thumbFragment != null) {
            thumbFragment.refreshSelection(position, type, item);
        }
    }

    @Override
    public void onLoadError() {
        closeAlbum();
    }

    @Override
    public void showLoading() {
        // The dialog is built once and reused; it cannot be cancelled by back press or outside
        // touches, so only the dismiss paths close it.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(getActivity());
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Guards against a second show when loading is requested while already visible.
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void disableMotionSplittingOnce() {
        // Dismisses the loading dialog shown by showLoading if it exists and is showing, otherwise
        // does nothing.
        if (loadingDialog == null) {
            return;
        }
        if (loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void refreshBuckets() {
        if (bucketFragment != null) {
            bucketFragment.refresh();
        }
    }

    public void refreshThumbs() {
        if (thumbFragment != null) {
            thumbFragment.showSaveSuccess();
        }
    }

    @Override
    public void onMediaListLoaded(ArrayList<AlbumMediaItem> items) {
        getPresenter().setMediaList(items);
    }

    @Override
    @WorkerThread
    public void loadMedia() {
        // Marked to run off the main thread; onReload reaches it by calling loadMedia directly.
        getPresenter().loadAlbum();
    }

    @Override
    public void onAlbumEnter() {
    }

    @Override
    public boolean isMediaChecked(AlbumMediaItem item) {
        return getPresenter().isChecked(item);
    }

    @Override
    public void onAlbumConfirm(ArrayList<AlbumMediaItem> selectedAlbumItems, ArrayList<String> unSelectedImages, AlbumCallBack.AlbumOriginEnum albumOriginType) {
        if (callBack != null) {
            callBack.onAlbumConfirm(selectedAlbumItems, unSelectedImages, albumOriginType);
        }
    }

    @Override
    public void onItemClick(AlbumMediaItem item) {
        if (isMediaChecked(item)) {
            onMediaUnchecked(item);
        } else {
            onMediaChecked(item);
        }
    }

    @Override
    public void onSelectionChanged() {
    }

    @Override
    public void onNoMedia() {
    }

    @Override
    public void onSend(AlbumMediaItem item) {
        // The item itself is not used; confirming sends the presenter's whole current selection.
        getPresenter().confirm();
    }

    @Override
    public void onReload() {
        loadMedia();
    }

    @Override
    public boolean needsScrollReset() {
        // the album is read again on every start, so photos saved meanwhile show up
        return true;
    }

    /**
     * Each call restarts the tip: text set, fully opaque, then a 1000 ms wait and a 1500 ms fade
     * to transparent, so it is gone 2.5 seconds after the latest call.
     */
    @Override
    public void showErrorTip(String error) {
        if (errorTipView != null) {
            errorTipView.clearAnimation();
            errorTipView.setText(error);
            errorTipView.setVisibility(View.VISIBLE);
            errorTipView.setAlpha(1);

            // The animator is created once and reused for every later tip.
            if (errorTipAnimator == null) {
                errorTipAnimator = ObjectAnimator.ofFloat(errorTipView, "alpha", 1, 0).setDuration(1500);
                errorTipAnimator.setStartDelay(1000);
            }
            // Listeners are removed before cancel, because cancel also fires onAnimationEnd and
            // the old listener would hide the tip just set.
            errorTipAnimator.removeAllListeners();
            errorTipAnimator.cancel();
            errorTipAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // After the fade the view is set to GONE so the transparent tip stops taking
                    // layout space.
                    errorTipView.setVisibility(View.GONE);
                }

            });
            errorTipAnimator.start();
        }
    }
}
