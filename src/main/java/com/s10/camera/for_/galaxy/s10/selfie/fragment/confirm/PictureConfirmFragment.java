/*
 * Runs the confirmation screen shown after a selfie is taken. It displays the captured bitmap,
 * sizes the display area and bottom menu from that bitmap's dimensions, and opens and closes a
 * blur panel and a share panel as child fragments. Button clicks are debounced and passed to the
 * presenter by view id. The presenter calls back into view methods such as updateDisplayImage,
 * onBitmapSizeReady, showLoading and onSaveImageResult. adjustResult, bitmapSize and the stored
 * scale factors are shared state, so the layout adjustment runs once per instance and shrinking
 * the image before the share panel must come before expanding it back.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.core.types.NativeBitmap;
import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.display.DisplayUtils;
import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpBaseActivity;
import com.renvozo.mvp.base.view.MvpBaseFragment;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.util.BitmapUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.FixHeightFrameLayout;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.LoadingDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.layerimage.layer.RealtimeFilterImageView;
import com.s10.camera.for_.galaxy.s10.selfie.contract.IPictureConfirmContract;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;
import com.s10.camera.for_.galaxy.s10.selfie.helper.watermark.WatermarkManager;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.SelfieCameraPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.processor.BlurCache;
import com.s10.camera.for_.galaxy.s10.selfie.util.ConfirmBottomAdjustUtil;
import com.s10.camera.for_.galaxy.s10.selfie.util.BlurTipPrefs;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieLog;
import com.s10.camera.for_.galaxy.s10.widget.BubbleLayout;

/**
 * Acts as the presenter's view and also as the listener for the share and blur child fragments.
 * Their callbacks (onDismiss2, onDismiss, onBlurSelected, onBlurTipClick) come back here.
 */
public class PictureConfirmFragment extends MvpBaseFragment implements View.OnClickListener,
        IPictureConfirmContract.PictureConfirmView, RefactorShareFragment.DismissListener, SelfieConfirmBlurFragment.OnBlurActionListener {
    /**
     * Log tag, used when logging the heights computed by applyBottomAdjust.
     */
    public static final String TAG8 = "com.s10.camera.for.galaxy.s10.selfie.fragment.confirm.PictureConfirmFragment";

    /**
     * Created on first use in showLoadingDialog and reused afterwards; onDestroyView dismisses it.
     */
    private LoadingDialog loadingDialog;

    /**
     * Assigned by every applyBottomAdjust call, including a null result. getAspectRatio and
     * animateLayout read it and fall back to defaults when it is null.
     */
    private ConfirmBottomAdjustUtil.ConfirmBottomAdjustResultBean adjustResult;
    /**
     * Set after the first onBitmapSizeReady, so the bottom adjustment happens only once.
     * updateDisplayImage checks it to take the size from the first bitmap if none was reported.
     */
    private boolean sizeReceived = false;

    /**
     * Used as-is only if the image is expanded before any shrink. A shrink overwrites both values,
     * so the next expand reverses exactly the last shrink.
     */
    private float scaleX = 0.75f;
    private float scaleY = 0.5f;

    /**
     * Delegates to newPresenter, so the presenter type can be changed by overriding that method.
     */
    @Override
    public MvpPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The listener is set only when the host activity implements PictureConfirmListener. Otherwise
     * it stays null and every listener call in this class is skipped. The enter event is logged on
     * each attach.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof PictureConfirmListener) {
            listener = (PictureConfirmListener) activity;
        }
        EventLogger.logEvent("savepage_enter");
    }

    /**
     * Every result is forwarded to the share panel when one exists; without one, only the
     * superclass sees it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (shareFragment != null) {
            shareFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Only the true case acts, drawing the default watermark bitmap as the display's layer. False
     * leaves the current layer in place.
     */
    @Override
    public void setSingleLine(boolean isSingleLine) {
        if (isSingleLine) {
            imageDisplay.setLayerBitmap(WatermarkManager.loadDefaultBitmap(), false);
        }
    }

    /**
     * Hands the runnable to the host. With no listener the runnable is never run.
     */
    @Override
    public void postRunnable(Runnable runnable) {
        if (listener != null) {
            listener.postRunnable(runnable);
        }
    }

    /**
     * Its only effect is to set the presenter's post-save action to TO_SHARE, so a save result
     * that carries that action opens the share panel.
     */
    @Override
    public void disableMotionSplittingOnce() {
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).setSaveAction(IPictureConfirmContract.ActionAfterSaveImageEnum.TO_SHARE);
    }

    /**
     * 视图
     */
    private RealtimeFilterImageView imageDisplay;
    /**
     * Overlay shown together with the share panel; see showShareCover.
     */
    private FrameLayout shareCover;

    /**
     * Shows the presenter's effect bitmap behind the share panel, only while the panel is up.
     */
    private AppCompatImageView gaussiImage;
    protected View backView;
    protected View shareView;
    protected View sureView;
    protected LinearLayout blurView;
    private IconFontView blurIcon, backIcon, shareIcon, sureIcon;
    private TextView blurText, backText, shareText;
    private View gaussiForeground;
    private View rootLayout;
    private FixHeightFrameLayout showAreaLayout;
    private View bottomMenu;
    /**
     * May be null; see onAttach. Public, so the host can also assign it directly.
     */
    public PictureConfirmListener listener;


    /**
     * Found by tag on restore or on first show and kept afterwards, so later shows only refresh
     * its arguments.
     */
    private RefactorShareFragment shareFragment;

    /**
     * Holds {width, height} of the picture. The first value stays; onBitmapSizeReady ignores later
     * ones.
     */
    public int[] bitmapSize;
    /**
     * Looked up under the tag "SelfieConfirmBlurFragme" in onCreateView and showBlurPanel, and
     * added under it in showBlurPanel; all three uses must match.
     */
    private SelfieConfirmBlurFragment blurFragment;

    /**
     * Lets the root background turn white once, on the first usable bitmap.
     */
    private boolean displayReady = false;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Timings are logged relative to SelfieCameraPresenter.lastShotTime.
        final long createView = System.currentTimeMillis();
        SelfieLog.log("onCreateView=" + (createView - SelfieCameraPresenter.lastShotTime));

        View root = inflater.inflate(R.layout.selfie_picture_confirm_activity, container, false);

        // Times are logged against the shot time so each stage's delay can be read from the log.
        final long start = System.currentTimeMillis();
        SelfieLog.log("onViewCreated begin=" + (start - SelfieCameraPresenter.lastShotTime));

        // Views must be bound before the restore branch, because applyBottomAdjust and
        // hideSharePanel use them.
        bindViews(root);

        // On restore, the presenter state comes back first. applyBottomAdjust then works with
        // whatever bitmapSize holds and changes no layout if the util returns null. Listeners are
        // reattached to the recreated child fragments because they are fields that the framework
        // does not restore.
        if (savedInstanceState != null) {
            ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).restoreState(savedInstanceState);
            applyBottomAdjust();
            final Fragment fragmentByTag = getChildFragmentManager().findFragmentByTag("SelfieConfirmBlurFragme");
            if (fragmentByTag instanceof SelfieConfirmBlurFragment) {
                blurFragment = (SelfieConfirmBlurFragment) fragmentByTag;
                blurFragment.setListener(this);
            }
            final Fragment fragmentByTag2 = getChildFragmentManager().findFragmentByTag(RefactorShareFragment.TAG);
            if (fragmentByTag2 instanceof RefactorShareFragment) {
                shareFragment = (RefactorShareFragment) fragmentByTag2;
                shareFragment.setDismissListener(this);
                // Hides a restored share panel without rescaling the image, since the layout was
                // rebuilt at full size.
                hideSharePanel(false);
            }
        } else {
            // On a fresh start only text colours are chosen, from the screen ratio: FULL_SCREEN
            // and 16:9 count as full screen. The full layout adjustment waits for the bitmap size.
            final CameraDelegater.AspectRatioEnum aspectRatio = CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getScreenRatio());
            final boolean isFullSCreen = aspectRatio == CameraDelegater.AspectRatioEnum.FULL_SCREEN
                    || aspectRatio == CameraDelegater.AspectRatioEnum.RATIO_16_9;
            applyFontStyle(isFullSCreen);
        }

        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).startCapture();

        // Runs once after the first layout, because the listener removes itself. It places the
        // blur button only once the positions of sure and share are known, then shows it.
        blurView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                blurView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                // Half the gap between the sure button's right edge and the share button's left
                // edge, minus half the blur button size. For example, sure right 400, share left
                // 700 and size 60 give 150 - 30 = 120.
                final int i = (shareView.getLeft() - sureView.getRight()) / 2 - (int) ResourceUtils.getDimension(R.dimen.selfie_camera_picture_confirm_bottom_blur_size) / 2;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) blurView.getLayoutParams();
                params.leftMargin = i;
                blurView.setLayoutParams(params);
                blurView.setVisibility(View.VISIBLE);

                // blurTip is non-null only when BlurTipPrefs allowed the tip in bindViews.
                if (blurTip != null) {
                    // Posted so that getLocationInWindow reads the position after the new margin
                    // has been laid out.
                    blurView.post(new Runnable() {
                        @Override
                        public void run() {
                            int[] location = new int[2];
                            blurView.getLocationInWindow(location);
                            final RelativeLayout.LayoutParams editLayoutParams = (RelativeLayout.LayoutParams) blurTip.getLayoutParams();
                            // Centres the tip over the blur button and places the tip's bottom 4dp
                            // below the button's top. For x=120, tip width 200 and button width
                            // 60, the left margin is 120 - 100 + 30 = 50.
                            editLayoutParams.leftMargin = location[0] - editLayoutParams.width / 2 + blurView.getWidth() / 2;
                            editLayoutParams.topMargin = location[1] - editLayoutParams.height + DisplayUtils.dpToPx(4f);
                            blurTip.setLayoutParams(editLayoutParams);
                            // The tip is shown only in a later post, after its new layout params
                            // have taken effect, so it never appears at the old position.
                            blurTip.post(new Runnable() {
                                @Override
                                public void run() {
                                    blurTip.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    });
                }
            }
        });

        SelfieLog.log("onViewCreated end=" + (System.currentTimeMillis() - SelfieCameraPresenter.lastShotTime));
        return root;
    }

    /**
     * Not a lifecycle override; the host has to call it to forward resume to the presenter.
     * onViewStop mirrors it for pause.
     */
    public void onViewStart() {
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onResume();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public void onViewStop() {
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).onPause();
    }

    /**
     * On view teardown the presenter is asked to save the picture, the blur cache is emptied and
     * any loading dialog is dismissed so it does not outlive the window.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).savePicture();
        BlurCache.clearCache();
        dismissLoadingDialog();
    }

    /**
     * Calls the presenter's sharePicture on every pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).sharePicture();
    }

    /**
     * Pairs with restoreState in onCreateView; the presenter owns the saved keys.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).saveState(outState);
    }

    /**
     * Back and share get both click handling and press dimming; blur and sure get click handling
     * only. The tip view is bound only while the preference allows it, so a null blurTip means no
     * tip anywhere in this class.
     */
    protected void bindViews(View root) {
        rootLayout = root.findViewById(R.id.rl_selfie_picture_root);
        gaussiImage = (AppCompatImageView) root.findViewById(R.id.iv_selfie_confirm_gaussi);
        gaussiForeground = root.findViewById(R.id.iv_selfie_confirm_gaussi_foreground);
        imageDisplay = (RealtimeFilterImageView) root.findViewById(R.id.iv_selfie_image_display);

        backView = (View) root.findViewById(R.id.ll_selfie_picture_confirm_back);
        backView.setOnClickListener(this);
        addPressAlphaListener(backView);
        shareView = (View) root.findViewById(R.id.ll_selfie_picture_confirm_share);
        shareView.setOnClickListener(this);
        addPressAlphaListener(shareView);

        blurIcon = (IconFontView) root.findViewById(R.id.if_selfie_picture_confirm_blur);

        sureView = (View) root.findViewById(R.id.rl_btn_sure);

        backIcon = (IconFontView) root.findViewById(R.id.if_selfie_picture_confirm_back);
        shareIcon = (IconFontView) root.findViewById(R.id.if_selfie_picture_confirm_share);

        backText = (TextView) root.findViewById(R.id.tv_selfie_picture_confirm_back);
        shareText = (TextView) root.findViewById(R.id.tv_selfie_picture_confirm_share);
        blurText = (TextView) root.findViewById(R.id.tv_selfie_picture_confirm_blur);

        blurView = (LinearLayout) root.findViewById(R.id.ll_selfie_picture_confirm_blur);
        blurView.setOnClickListener(this);
        if (BlurTipPrefs.isShowBlurTip()) {
            blurTip = (BubbleLayout) root.findViewById(R.id.bl_selfie_blur_tip);
        }


        sureView = (View) root.findViewById(R.id.rl_btn_sure);
        // If sureView is missing, sureIcon stays null and every sure-icon method below does
        // nothing.
        if (sureView != null) {
            sureView.setOnClickListener(this);
            sureIcon = (IconFontView) sureView.findViewById(R.id.if_selfie_camera_sure);
        }

        showAreaLayout = (FixHeightFrameLayout) root.findViewById(R.id.fl_selfie_show_area);
        bottomMenu = root.findViewById(R.id.view_bottom_menu);

        shareCover = (FrameLayout) root.findViewById(R.id.v_share_cover);
    }

    /**
     * The bottom menu's minimum height and the picture size go to the util. A null result, for
     * example before any size is known, returns with no layout change but still leaves
     * adjustResult null.
     */
    protected void applyBottomAdjust() {
        adjustResult = ConfirmBottomAdjustUtil.adjustConfirmBottom(getResources().getDimensionPixelOffset(R.dimen.selfie_camera_picture_confirm_bottom_menu_min_height), bitmapSize);
        if (adjustResult == null) {
            return;
        }
        Log.i(TAG8, "mTopHeight=" + adjustResult.mTopHeight + ";mShowAreaHeight:="
                + adjustResult.mShowAreaHeight + ";mBottomMenuHeight=" + adjustResult.mBottomMenuHeight);
        // The computed display-area height is passed to setWidth, which uses it as a height.
        setWidth(adjustResult.mShowAreaHeight);
        final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) bottomMenu.getLayoutParams();
        lp.height = adjustResult.mBottomMenuHeight;
        bottomMenu.setLayoutParams(lp);
        // In full screen the menu is transparent over the image and the text is white with a
        // shadow; otherwise the menu is white and the text black.
        if (adjustResult.mIsFullScreen) {
            bottomMenu.setBackgroundColor(getResources().getColor(R.color.transparent));
        } else {
            bottomMenu.setBackgroundColor(getResources().getColor(R.color.white_1));
        }
        applyFontStyle(adjustResult.mIsFullScreen);
    }

    /**
     * Two palettes. Not full screen: black text with shadows cleared. Full screen: white text with
     * a 4px shadow in black_50. The blur icon instead gets a colour state list, so its colour
     * changes with pressed and selected states.
     */
    private void applyFontStyle(boolean isFullScreen) {
        int colorId;
        if (!isFullScreen) {
            colorId = R.color.selfie_camera_black_color_sel;
            blurIcon.setShadowLayer(0, 0, 0, R.color.translucent);
            backIcon.setShadowLayer(0, 0, 0, R.color.translucent);
            shareIcon.setShadowLayer(0, 0, 0, R.color.translucent);
            backText.setShadowLayer(0, 0, 0, R.color.translucent);
            shareText.setShadowLayer(0, 0, 0, R.color.translucent);
            blurText.setShadowLayer(0, 0, 0, R.color.translucent);
            backIcon.setTextColor(getResources().getColor(R.color.black_1));
            shareIcon.setTextColor(getResources().getColor(R.color.black_1));
            backText.setTextColor(getResources().getColor(R.color.black_1));
            shareText.setTextColor(getResources().getColor(R.color.black_1));
            blurText.setTextColor(getResources().getColor(R.color.black_1));
        } else {
            colorId = R.color.selfie_camera_white_color_sel;
            blurIcon.setShadowLayer(4, 0, 0, getResources().getColor(R.color.black_50));
            backIcon.setShadowLayer(4, 0, 0, getResources().getColor(R.color.black_50));
            shareIcon.setShadowLayer(4, 0, 0, getResources().getColor(R.color.black_50));
            backText.setShadowLayer(4, 0, 0, getResources().getColor(R.color.black_50));
            shareText.setShadowLayer(4, 0, 0, getResources().getColor(R.color.black_50));
            blurText.setShadowLayer(4, 0, 0, getResources().getColor(R.color.black_50));
            backIcon.setTextColor(getResources().getColor(R.color.white_1));
            shareIcon.setTextColor(getResources().getColor(R.color.white_1));
            backText.setTextColor(getResources().getColor(R.color.white_1));
            shareText.setTextColor(getResources().getColor(R.color.white_1));
            blurText.setTextColor(getResources().getColor(R.color.white_1));
        }
        if (blurIcon != null) {
            blurIcon.setTextColor(getResources().getColorStateList(colorId));
        }
    }

    /**
     * Besides the fixed height, it replaces the layout params with new MATCH_PARENT by height
     * params, so any RelativeLayout rules set on the old params are dropped.
     */
    protected void setWidth(int width) {
        if (showAreaLayout == null) {
            return;
        }
        showAreaLayout.setFixHeight(width);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, width);
        showAreaLayout.setLayoutParams(params);
    }

    /**
     * Null until applyBottomAdjust has produced a result.
     */
    @Override
    public CameraDelegater.AspectRatioEnum getAspectRatio() {
        return adjustResult != null ? adjustResult.mCameraRatio : null;
    }

    private BubbleLayout blurTip;

    /**
     * Only the first size is used; any later call returns at once. sizeReceived is set after the
     * adjustment has run.
     */
    @Override
    public void onBitmapSizeReady(int[] size) {
        if (sizeReceived || bitmapSize != null) {
            return;
        }
        bitmapSize = size;
        applyBottomAdjust();
        sizeReceived = true;
        SelfieLog.log(">>>confirm updateBitmapSize");
    }

    /**
     * Clicks less than 500ms apart are dropped. Every other click goes to the presenter by view
     * id, and the presenter decides the action.
     */
    @Override
    public void onClick(View v) {
        if (MvpBaseActivity.isFastClick(500L)) {
            return;
        }
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).setCountdown(v.getId());
    }

    /**
     * 继续拍摄
     */
    @Override
    public void onContinueClick() {
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).setSaveAction(IPictureConfirmContract.ActionAfterSaveImageEnum.TO_CONTINUE);
    }

    /**
     * Takes the same presenter path as tapping the back button, but without the click debounce.
     */
    public void onBackClick() {
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).setCountdown(R.id.ll_selfie_picture_confirm_back);
    }

    /**
     * Acts only while the waiting animation is running. It stops the animation and restores the
     * sure and share click listeners that showLoading removed; otherwise the listeners are left
     * untouched.
     */
    public void cancelSureAnimation() {
        if (sureIcon != null) {
            if (sureIcon.getAnimation() != null && !sureIcon.getAnimation().hasEnded()) {
                if (sureIcon != null) {
                    sureIcon.setAnimation(null);
                    sureIcon.clearAnimation();
                }
                sureView.setOnClickListener(this);
                shareView.setOnClickListener(this);
            }
        }
    }

    /**
     * The preference is saved as false, so later views do not bind the tip; then the blur panel
     * opens.
     */
    @Override
    public void onBlurTipClick() {
        if (blurTip != null) {
            blurTip.setVisibility(View.GONE);
        }
        BlurTipPrefs.setShowBlurTip(false);
        EventLogger.logEvent("savepage_xuhua_click");
        showBlurPanel(true);
    }

    @Override
    public void onDismiss() {
        showBlurPanel(false);
    }

    /**
     * Every selection applies the blur. Selections marked fromUser then also call removeBlur with
     * the same bean.
     */
    @Override
    public void onBlurSelected(int blurIndex, BlurBean blurBean, boolean fromUser) {
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).applyBlur(blurBean);
        if (!fromUser) {
            return;
        }

        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).removeBlur(blurBean);
    }

    public IPictureConfirmContract.PictureConfirmPresenter newPresenter() {
        return new com.s10.camera.for_.galaxy.s10.selfie.presenter.PictureConfirmPresenter();
    }

    /**
     * Stops any waiting animation and puts back the check icon that showLoading replaced.
     */
    @Override
    public void resetSureButton() {
        cancelSureAnimation();
        if (sureIcon != null) {
            sureIcon.setText(R.string.icon_selfie_circle_check);
        }
    }

    /**
     * Ignored when the view is unbound or the bitmap is unusable. If no size was reported yet, the
     * first bitmap supplies it; for example, 1080x1440 gives bitmapSize {1080, 1440} and triggers
     * the bottom adjustment.
     */
    @Override
    public void updateDisplayImage(Bitmap bitmap) {
        if (imageDisplay == null || !com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap)) {
            return;
        }
        if (!sizeReceived) {
            onBitmapSizeReady(new int[]{bitmap.getWidth(), bitmap.getHeight()});
        }
        if (!displayReady) {
            if (rootLayout != null) {
                rootLayout.setBackgroundColor(getResources().getColor(R.color.white_1));
            }
            displayReady = true;
        }
        SelfieLog.log(">>>confirm updateDisplayImage");
        imageDisplay.setImageBitmap(bitmap);
    }

    /**
     * A failure toast appears only for actual saves that did not succeed. TO_CONTINUE leaves the
     * screen; TO_SHARE opens the share panel even after a failed save, passing isSaved=false, and
     * tells the host only on success. Any other action does nothing here.
     */
    @Override
    public void onSaveImageResult(IPictureConfirmContract.ActionAfterSaveImageEnum nextAction, ImageSaveInfo saveInfo, boolean isActual) {
        boolean sure = saveInfo != null && saveInfo.isSaveSuccessful();
        if (isActual && !sure) {
            ToastUtil.showCenterToast(this, R.string.selfie_camera_confirm_save_fail);
        }
        if (IPictureConfirmContract.ActionAfterSaveImageEnum.TO_CONTINUE == nextAction) {
            onBackPressed(false);
        } else if (IPictureConfirmContract.ActionAfterSaveImageEnum.TO_SHARE == nextAction) {
            if (saveInfo != null) {
                // The same saved path is used for both the image and its thumbnail.
                showSharePanel(sure, saveInfo.getImagePath(), saveInfo.getImagePath());
                if (sure && listener != null) {
                    listener.onShareReady();
                }
            } else {
                Debug.error("ImageSaveInfo is NULL");
            }
        }
    }

    /**
     * Always true, so the share panel can always be dismissed.
     */
    @Override
    public boolean isDismissEnabled() {
        return true;
    }

    /**
     * The cover always becomes visible. The blurred backdrop is set only if the presenter exposes
     * a valid effect bitmap; on either early return, gaussiForeground keeps its previous
     * visibility.
     */
    private void showShareCover(boolean show) {
        if (show) {
            shareCover.setVisibility(View.VISIBLE);
            if (((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).getProcessor() == null
                    || ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).getProcessor().getSession() == null
                    || ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).getProcessor().getSession().getEffectNativeBitmap() == null) {
                return;
            }
            final NativeBitmap bitmap = ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).getProcessor().getSession().getEffectNativeBitmap();
            if (!BitmapUtil.isValid(bitmap)) {
                return;
            }
            gaussiImage.setVisibility(View.VISIBLE);
            gaussiImage.setImageBitmap(bitmap.getImage());
        } else {
            shareCover.setVisibility(View.GONE);
            gaussiImage.setVisibility(View.GONE);
        }
        gaussiForeground.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Reuses the cached fragment with fresh arguments, or takes one found by tag, or creates a new
     * one. It is added only if not yet added, then shown. commitAllowingStateLoss avoids an
     * exception after state is saved. Finally the image shrinks and the menu hides.
     */
    public void showSharePanel(boolean isSaved, String image, String thumbImage) {
        showShareCover(true);

        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, 0);
        if (shareFragment == null) {
            Fragment f = fm.findFragmentByTag(RefactorShareFragment.TAG);
            if (f instanceof RefactorShareFragment) {
                shareFragment = (RefactorShareFragment) f;
            } else {
                shareFragment = RefactorShareFragment.newInstance(0, image, thumbImage, isSaved);
            }
        } else {
            shareFragment.initShareModel(RefactorShareFragment.createArguments(0, image, thumbImage, isSaved));
        }
        if (!shareFragment.isAdded()) {
            ft.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
        }
        shareFragment.setDismissListener(this);
        ft.show(shareFragment);
        ft.commitAllowingStateLoss();

        animateLayout(false, false);
    }

    /**
     * Resolves the fragment by tag if needed and acts only when it is not already hidden.
     * hasAnimation=false hides the panel but leaves the image scale and bottom menu as they are.
     */
    public void hideSharePanel(boolean hasAnimation) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (shareFragment == null) {
            Fragment f = fm.findFragmentByTag(RefactorShareFragment.TAG);
            if (f instanceof RefactorShareFragment) {
                shareFragment = (RefactorShareFragment) f;
                if (!shareFragment.isAdded()) {
                    ft.add(R.id.fl_refactor_share_panel, shareFragment, RefactorShareFragment.TAG);
                }
            }
        }
        if (shareFragment != null && !shareFragment.isHidden()) {
            showShareCover(false);
            int animationIn = 0;
            int animationOut = R.anim.selfie_camera_sharefragment_slide_out_to_bottom;
            ft.setCustomAnimations(animationIn, animationOut);
            ft.hide(shareFragment);
            ft.commitAllowingStateLoss();
            if (hasAnimation) {
                animateLayout(true, false);
            }
        }
    }

    /**
     * Shrinking uses a side margin of 75dp in full screen, else 60dp: scaleX = (screenWidth -
     * 2*margin) / imageWidth. For a 1080px screen at density 3 with a 1080px image, that is (1080
     * - 360) / 1080 ≈ 0.667. The pivot sits at the horizontal centre and at 25% or 50% of the
     * height. fillAfter keeps the scale after the 200ms animation.
     */
    public void animateLayout(boolean isToFull, boolean isAnimatePreview) {
        if (bottomMenu != null) {
            if (isToFull) {
                bottomMenu.setAlpha(1.0f);
                bottomMenu.setVisibility(View.VISIBLE);
            } else {
                bottomMenu.animate().alpha(0).setDuration(200).start();
                bottomMenu.setVisibility(View.INVISIBLE);
            }
        }
        if (imageDisplay != null) {
            ScaleAnimation animation;
            if (isToFull) {
                // Expands from the stored scaleX and scaleY, reversing the last shrink. Both axes
                // use scaleX, so the aspect ratio is kept.
                animation = new ScaleAnimation(scaleX, 1, scaleX, 1, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, scaleY);
                animation.setFillAfter(true);
            } else {
                final float v = adjustResult != null && adjustResult.mIsFullScreen ? 75.f : 60.f;
                scaleX = (float) (DisplayUtils.getScreenWidth() - DisplayUtils.dpToPx(v) * 2) / (float) imageDisplay.getWidth();
                scaleY = adjustResult != null && adjustResult.mIsFullScreen ? 0.25f : 0.5f;
                animation = new ScaleAnimation(1, scaleX, 1, scaleX, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, scaleY);
                animation.setFillAfter(true);
            }
            animation.setDuration(200);
            imageDisplay.startAnimation(animation);
        }
        // Returning to full size also resets the sure button.
        if (isToFull) {
            resetSureButton();
        }
    }


    /**
     * Returns true only when it hid a visible share panel, which lets onBackPressed consume the
     * press.
     */
    public boolean dismissSharePanelIfShown() {
        if (shareFragment != null && shareFragment.isVisible()) {
            hideSharePanel(true);
            return true;
        }
        return false;
    }

    /**
     * Callbacks for the host activity, which is picked up in onAttach.
     */
    public interface PictureConfirmListener {
        void onShareReady();

        void onPictureConfirmClose();

        void postRunnable(Runnable runnable);
    }

    /**
     * Acts only while the activity is alive and no animation is running. It swaps in the loading
     * icon, starts the waiting animation and removes the sure and share click listeners until
     * cancelSureAnimation restores them.
     */
    @Override
    public void showLoading() {
        if (sureIcon != null && this.getActivity() != null && !this.getActivity().isFinishing()) {
            if (sureIcon.getAnimation() == null || sureIcon.getAnimation().hasEnded()) {
                sureIcon.setText(R.string.icon_selfie_circle_loading);
                sureIcon.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.selfie_confirm_sure_waiting));
                sureView.setOnClickListener(null);
                shareView.setOnClickListener(null);
            }
        }
    }

    /**
     * Checks in order: an open blur panel, then an open share panel, then the presenter's
     * isRecording. When isRecording is false, the press is consumed with no further action.
     * Otherwise the animation is cancelled, the event is optionally logged, the host is told and
     * the presenter retakes. Always returns true.
     */
    @Override
    public boolean onBackPressed(boolean showStatistics) {
        if (blurFragment != null && blurFragment.isVisible()) {
            showBlurPanel(false);
            return true;
        }
        if (dismissSharePanelIfShown()) {
            return true;
        }

        if (!((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).isRecording()) {
            return true;
        }

        cancelSureAnimation();

        if (showStatistics) {
            EventLogger.logEvent("savepage_backtoshot");
        }

        if (listener != null) {
            listener.onPictureConfirmClose();
        }

        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).retake();

        return true;
    }

    /**
     * A new fragment starts from the presenter's current blur, with alpha 40 when there is no blur
     * or its alpha is 0. Hiding when no fragment exists still creates and adds one before hiding
     * it. Showing hides the bottom menu; hiding restores it.
     */
    public void showBlurPanel(boolean isShow) {
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (blurFragment == null) {
            Fragment f = fm.findFragmentByTag("SelfieConfirmBlurFragme");
            if (f instanceof SelfieConfirmBlurFragment) {
                blurFragment = (SelfieConfirmBlurFragment) f;
            } else {
                final BlurBean blurBean = ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).getBlur();
                String id = null;
                int alpha = 0;
                if (blurBean != null) {
                    id = blurBean.getID();
                    alpha = blurBean.getAlpha();
                }
                blurFragment = SelfieConfirmBlurFragment.newInstance(id, alpha == 0 ? 40 : alpha);
            }
        }
        blurFragment.setListener(this);
        if (!blurFragment.isAdded()) {
            ft.add(R.id.fl_selfie_confirm_blur_panel, blurFragment, "SelfieConfirmBlurFragme");
        }

        if (isShow) {
            ft.setCustomAnimations(R.anim.selfie_camera_slide_in_from_bottom, 0);
            ft.show(blurFragment);
            bottomMenu.setVisibility(View.GONE);
        } else {
            ft.setCustomAnimations(0, R.anim.selfie_camera_slide_out_to_bottom);
            ft.hide(blurFragment);
            bottomMenu.setVisibility(View.VISIBLE);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * The intent is passed to the share panel's dispatchIntent, or dropped when there is no panel.
     */
    public void forwardShareResult(Intent data) {
        if (shareFragment != null) {
            shareFragment.dispatchIntent(data);
        }
    }

    private void addPressAlphaListener(final View view) {

        if (view == null) {
            return;
        }
        // Dims the view to 0.6 on press and restores it on release or cancel. Returning false lets the
        // view's own touch handling still run.
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    view.setAlpha(0.6f);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    view.setAlpha(1);
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                return false;
            }
        });

    }

    /**
     * The dialog cannot be cancelled by back or outside touch and is created once, then reused.
     * Nothing happens while it is already showing or when the activity is gone or finishing.
     */
    @Override
    public void showLoadingDialog() {
        if (this.getActivity() != null && !this.getActivity().isFinishing()) {
            if (loadingDialog == null) {
                loadingDialog = new LoadingDialog(getActivity());
                loadingDialog.setCancelable(false);
                loadingDialog.setCanceledOnTouchOutside(false);
            }
            if (loadingDialog.isShowing()) {
                return;
            }
            loadingDialog.show();
        }
    }

    @Override
    public void dismissLoadingDialog() {
        // Does nothing when the dialog was never created or is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * The share panel's dismiss callback; hides the panel with animation and brings the image back
     * to full size.
     */
    @Override
    public void onDismiss2() {
        hideSharePanel(true);
    }

    @Override
    public void onDefocusChanged(boolean state, int mode) {
        // Only a true state forwards the mode to the presenter; false is ignored.
        if (!state) {
            return;
        }
        ((IPictureConfirmContract.PictureConfirmPresenter) getPresenter()).setCaptureMode(mode);
    }

}
