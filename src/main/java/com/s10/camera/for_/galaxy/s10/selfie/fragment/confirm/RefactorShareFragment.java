/*
 * A share sheet fragment. createArguments packs the share type (0 image, 1 video), the saved file
 * path, the share image path and the save result; ShareHelper.restoreState takes them in, and the
 * helper then holds the share state while ShareActivityHost carries out the shares. onCreateView
 * builds the host and helper, restores state, and inflates a platform row chosen by share type
 * into a ViewStub, with each platform view wired to one click listener. A click is debounced, its
 * platform is resolved from the view id, the save result and image file are checked, and
 * shareToPlatform builds ShareParams for the host. A one-shot global layout listener centers the
 * row or adds edge margins once it has been measured.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.share.ShareActivityHost;
import com.s10.camera.for_.galaxy.s10.framework.common.share.ShareCallback;
import com.s10.camera.for_.galaxy.s10.framework.common.share.ShareParams;
import com.s10.camera.for_.galaxy.s10.framework.common.share.ShareResult;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.contract.image.EmptyContract;
import com.s10.camera.for_.galaxy.s10.selfie.share.helper.ShareHelper;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.album.AlbumPresenter;

import java.io.File;

/**
 * 分享界面
 *
 */
public class RefactorShareFragment extends MvpBaseFragment implements View.OnClickListener, EmptyContract.EmptyView {

    public static final String TAG = RefactorShareFragment.class.getSimpleName();

    private View dismissView;
    /**
     * Static, so every instance and every isFastClick caller share one timestamp, in milliseconds.
     */
    private static long lastClickTime;
    protected ShareActivityHost shareHelper; //分享执行
    protected ShareHelper sharePresenter;    //帮助实体类
    private DismissListener dismissListener;
    private LinearLayout shareContainer;
    private Handler handler = new Handler();
    /**
     * Cleared when the layout listener fires and set again if the row measured zero width, so a
     * later observeShareLayout call registers a new listener.
     */
    private boolean layoutPending = true; //是否正在等待计算layout


    /**
     * isDismissEnabled is read only once, in onCreateView, so the listener must be set before the
     * view is created for the outside area to respond; onDismiss2 is called by both the dismiss
     * area and the back button.
     */
    public interface DismissListener {

        boolean isDismissEnabled();

        void onDismiss2();
    }

    protected ShareCallback shareCallback = new ShareCallback() {

        @Override
        public void onShareResult(String platform, ShareResult result) {
            // 条件恒为false，此处统计不会执行
            if (result != null && 0 != 0 && 0 == 0) {
                SelfieStatistics.reportSharePageSuccess(ShareHelper.getPlatformLabel(platform), sharePresenter.shareType);
                sharePresenter.setSharePlatform(platform);
            }
        }
    };

    private View.OnClickListener shareItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            //防止多次点击
            if (isFastClick(500L)) {
                return;
            }
            if (shareHelper == null) {
                return;
            }
            // View ids that map to no platform give an empty name and are ignored before any
            // statistics are reported.
            final String platform = ShareHelper.getPlatformName(view.getId());
            if (TextUtils.isEmpty(platform)) {
                return;
            }
            SelfieStatistics.reportSharePageClick(ShareHelper.getPlatformLabel(platform), sharePresenter.shareType);

            // The click statistic is already reported at this point, so taps that fail the checks
            // below are still counted.
            if (!sharePresenter.saveResult) {
                ToastUtil.showToast(RefactorShareFragment.this, com.renvozo.library.util.a.ResUtils.getString(R.string.share_save_to_album_fail));
                return;
            }

            // For image shares a missing file aborts with the same toast; a null image path skips
            // this check.
            if (sharePresenter.shareType == 0 && sharePresenter.shareImagePath != null && !new File(sharePresenter.shareImagePath).exists()) {
                ToastUtil.showToast(RefactorShareFragment.this, com.renvozo.library.util.a.ResUtils.getString(R.string.share_save_to_album_fail));
                return;
            }
            // A subclass hook: returning true stops the click here. The base version returns
            // false, so sharing goes ahead.
            if (canShare(platform)) {
                return;
            }

            shareToPlatform(platform);


        }
    };



    /**
     * 防止动态点击过快问题
     */
    public synchronized static boolean isFastClick(long interval) {
        // Returns true when fewer than interval ms have passed since the previous call, and always
        // records the current time. With taps at 0, 400 and 800 ms and an interval of 500, the
        // taps at 400 and 800 are both rejected, because each rejected tap restarts the window.
        boolean fast = System.currentTimeMillis() - lastClickTime < interval;
        lastClickTime = System.currentTimeMillis();
        return fast;
    }

    /**
     * 工厂函数
     *
     * @param shareType 分享类型视频或图片
     *
     *                  <code>fragment</code>
     */
    public static RefactorShareFragment newInstance(int shareType, String savePhotoPath, String shareImagePath, boolean saveResult) {
        RefactorShareFragment fragment = new RefactorShareFragment();
        final Bundle args = createArguments(shareType, savePhotoPath, shareImagePath, saveResult);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 用于给<code>RefactorShareFragment</code>传参
     *
     * @param shareType 分享类型视频或图片
     *
     * @return <code>bundle</code>
     */
    public static Bundle createArguments(int shareType, String savePhotoPath, String shareImagePath, boolean saveResult) {
        Bundle bundle = new Bundle();
        bundle.putInt("EXTRA_SHARE_TYPE", shareType);
        // The saved path goes under the image key for type 0 and the video key for type 1; any
        // other type stores no saved path, while the share image path and the save result are
        // always stored.
        if (shareType == 0) {
            bundle.putString("ARG_SAVE_IMAGE_PATH", savePhotoPath);
        }
        if (shareType == 1) {
            bundle.putString("ARG_SAVE_VIDEO_PATH", savePhotoPath);
        }
        bundle.putString("ARG_SHARE_IMAGE_PATH", shareImagePath);
        bundle.putBoolean("ARG_SAVE_RESULT", saveResult);
        return bundle;
    }

    private void observeShareLayout() {
        // The guard keeps repeated calls from onHiddenChanged from stacking several listeners
        // before a layout pass.
        if (!layoutPending) {
            return;
        }
        shareContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                layoutPending = false;
                // Removed on its first callback, so each registration adjusts the layout at most
                // once.
                shareContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (shareContainer.getMeasuredWidth() > 0) {
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) (shareContainer.getLayoutParams());
                    // If the row is narrower than DeviceHelper.getScreenWidth(), it is centered. Otherwise the first and
                    // last children get side margins of DeviceHelper.dpToPx(25f).
                    if (shareContainer.getMeasuredWidth() < com.renvozo.library.util.c.DeviceHelper.getScreenWidth()) {
                        params.gravity = Gravity.CENTER_HORIZONTAL;
                        shareContainer.setLayoutParams(params);
                    } else {
                        // The first and last children are cast to LinearLayout; with a single
                        // child, both margins land on the same view.
                        final LinearLayout start = (LinearLayout) shareContainer.getChildAt(0);
                        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) start.getLayoutParams();
                        lp.leftMargin = com.renvozo.library.util.c.DeviceHelper.dpToPx(25f);
                        start.setLayoutParams(lp);

                        final LinearLayout end = (LinearLayout) shareContainer.getChildAt(shareContainer.getChildCount() - 1);
                        final LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) end.getLayoutParams();
                        lp2.rightMargin = com.renvozo.library.util.c.DeviceHelper.dpToPx(25f);
                        end.setLayoutParams(lp2);
                    }
                }

                // A zero width means the row was not laid out yet, so the flag is re-armed and the
                // next observeShareLayout call, for example when the fragment is shown again,
                // tries again.
                if (shareContainer.getMeasuredWidth() == 0) {
                    layoutPending = true;
                }
            }
        });
    }

    /**
     * 根据stub的资源layout id生成对应的layout，建议把界面相关的操作都在此进行设置
     *
     * @param stub 空View
     */
    protected View inflatePlatformLayout(ViewStub stub) {
        // getLayoutResId depends on sharePresenter's share type, so the helper must be restored
        // before this inflation, as onCreateView does.
        stub.setLayoutResource(getLayoutResId());
        View view = stub.inflate();
        if (view instanceof ViewGroup) {
            ViewGroup vp = (ViewGroup) view;
            // Listeners are attached only when the root has exactly one child that is itself a
            // ViewGroup; any other shape is returned without wiring, and its platform views do not
            // respond.
            if (vp.getChildCount() != 1) {
                return view;
            }
            View content = vp.getChildAt(0);
            if (content instanceof ViewGroup) {
                ViewGroup platformGroup = (ViewGroup) content;
                int count = platformGroup.getChildCount();
                if (platformGroup.getChildCount() <= 0) {
                    return view;
                }
                // Every non-null platform child gets the shared click listener; the first one also
                // drops focus whenever it gains it.
                for (int i = 0; i < count; i++) {
                    View child = platformGroup.getChildAt(i);
                    if (child != null) {
                        if (i==0) {
                            child.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                                @Override
                                public void onFocusChange(View v, boolean hasFocus) {
                                    v.clearFocus();
                                }
                            });
                        }
                        child.setOnClickListener(shareItemClickListener);
                    }
                }

            }
        }
        return view;

    }

    protected boolean canShare(String platform) {
        return false;
    }

    @Override
    public com.renvozo.mvp.base.view.MvpPresenter createPresenter() {
        return newPresenter();
    }

    public void dispatchIntent(Intent intent) {
        // Does nothing when the host or the intent is null; the result of canHandleIntent is not
        // used.
        if (shareHelper != null && intent != null) {
            shareHelper.canHandleIntent(intent);
        }
    }

    public void initShareModel(Bundle savedInstanceState) {
        // The host and helper are created only when missing, but state is always restored from the
        // given bundle: the arguments on first creation, the saved state after recreation.
        if (sharePresenter == null) {
            if (shareHelper == null) {
                shareHelper = disableMotionSplittingOnce();
            }
            sharePresenter = new ShareHelper(getActivity(), shareHelper, shareCallback);
        }
        sharePresenter.restoreState(savedInstanceState);
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * For an image share to "sina" the title is cleared and the text is the default content plus
     * the sina topic; for other platforms it is shareContent. For a video share, "sina" gets only
     * the topic and other platforms get empty text. Images also get their path and a size of 800,
     * and videos get the saved video path.
     */
    public void shareToPlatform(String platform) {
        ShareParams params = new ShareParams(platform);
        sharePresenter.shareParams = params;

        params.setImageUrl(sharePresenter.shareImagePath); // 设置图片url
        // An empty content is replaced and written back into the helper, so later shares reuse the
        // default.
        if (TextUtils.isEmpty(sharePresenter.shareContent)) {
            sharePresenter.shareContent = com.renvozo.library.util.a.ResUtils.getString(R.string.common_default_share_content);
        }
        String shareText = sharePresenter.shareContent;
        if ("sina".equals(params.getPlatform())) {
            params.setTitle(null);
            shareText = getDefaultShareContent();

        }
        // 分享视频
        if (sharePresenter.shareType == 1) {
            params.setVideoPath(sharePresenter.saveVideoPath);
            if ("sina".equals(params.getPlatform())) {
                params.setTitle(null);
                shareText = com.renvozo.library.util.a.ResUtils.getString(R.string.common_default_share_sina_topic);
            }else {
                shareText = "";
            }
        }
        // 分享图片
        if (sharePresenter.shareType == 0) {
            params.setImagePath(sharePresenter.shareImagePath);
            params.setImageSize(800); //分享图片大小为800
        }
        // 分享文本
        params.setText(shareText);
        shareHelper.share(params, shareCallback);
    }

    /**
     * Type 1 picks the video layout; any other type, or a helper not yet created, picks the photo
     * layout.
     */
    public int getLayoutResId(){
        if (sharePresenter != null && sharePresenter.shareType == 1) {
          return R.layout.share_platforms_video;
        }

        return R.layout.share_platforms_photo;
    }

    public EmptyContract.EmptyPresenter newPresenter() {
        return new AlbumPresenter();
    }

    public ShareActivityHost disableMotionSplittingOnce() {
        return new ShareActivityHost(getActivity());
    }

    //用于"sina"平台分享的默认内容
    protected String getDefaultShareContent() {
        return com.renvozo.library.util.a.ResUtils.getString(R.string.common_default_share_content) + com.renvozo.library.util.a.ResUtils.getString(R.string.common_default_share_sina_topic);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards to the static ShareActivityHost.onActivityResult rather than to this fragment's
        // host instance.
        ShareActivityHost.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // Uses MvpBaseActivity's debounce, separate from this class's lastClickTime.
        if (MvpBaseActivity.isFastClick(500L)) {
            return;
        }
        int vId = v.getId();
        if (vId == R.id.dismiss_view||vId==R.id.iv_selfie_back) {
            if (dismissListener != null) {
                dismissListener.onDismiss2();
            }

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host and helper are created here, so initShareModel below only restores state into
        // them.
        if (shareHelper == null) {
            shareHelper = disableMotionSplittingOnce();
        }
        if (sharePresenter == null) {
            sharePresenter = new ShareHelper(getActivity(), shareHelper, shareCallback);
        }
        // A fresh fragment reads the bundle built by createArguments; a recreated one reads what
        // onSaveInstanceState wrote.
        initShareModel(savedInstanceState == null ? getArguments() : savedInstanceState);
        View view = inflater.inflate(R.layout.selfie_camera_refactor_share_fragment, container, false);

        // 第三方分享控件的替换
        ViewStub shareLayoutStub = (ViewStub) view.findViewById(R.id.share_layout_stub);
        // This must follow initShareModel, since the stub's layout depends on the restored share
        // type.
        inflatePlatformLayout(shareLayoutStub);
        dismissView = view.findViewById(R.id.dismiss_view);
        // When dismissing is disabled, the outside area is made non-clickable, but the back button
        // is always wired.
        final boolean dismissEnabled = dismissListener != null && dismissListener.isDismissEnabled();
        if (dismissEnabled) {
            dismissView.setOnClickListener(this);
        } else {
            dismissView.setClickable(false);
        }
        view.findViewById(R.id.iv_selfie_back).setOnClickListener(this);


        shareContainer = (LinearLayout) view.findViewById(R.id.ll_share_share_platform_container);
        // This runs after shareContainer is looked up, because observeShareLayout dereferences it.
        observeShareLayout();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            observeShareLayout();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The helper state written here is what onCreateView passes to initShareModel when the
        // fragment is recreated.
        sharePresenter.saveState(outState);

    }
}
