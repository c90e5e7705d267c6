/*
 * Runs the album photo editing screen: a preview image, a bottom tab bar of suit, blur, atmosphere
 * and face-part panels, and save and cancel actions. Each tab switch goes through showFragment,
 * which hides the fragment for currentPage, finds or creates the fragment for the new page id by
 * tag, recolors the tabs and commits. Panel events call back into the activity, which forwards
 * them to the presenter. As the presenter's image view, the activity receives results through
 * showBitmap, showResult, showOxygen and onImageSaved. Bitmaps that arrive before the
 * shared-element enter transition ends wait in pendingBitmap.
 */
package com.s10.camera.for_.galaxy.s10.selfie.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.transition.Transition;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.BlurBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.activity.AbsOxygenMvpBaseActivity;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.LoadingDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.layerimage.layer.RealtimeFilterImageView;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.OxygenSuitItemBean;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AbstractPackageAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.contract.image.ImageContract;
import com.s10.camera.for_.galaxy.s10.selfie.data.entity.ImageSaveInfo;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieTypeItemFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.AlbumEditConfirmAtmosphereFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.AlbumEditConfirmAtmosphereItemFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.AlbumEditConfirmBlurFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.AlbumEditConfirmFacePartFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.AlbumEditConfirmFacePartItemFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.AlbumEditConfirmSuitFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.confirm.SelfieConfirmBlurFragment;
import com.s10.camera.for_.galaxy.s10.selfie.helper.AlbumEditLauncher;
import com.s10.camera.for_.galaxy.s10.selfie.model.AtmosphereModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.album.PictureConfirmPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorManager;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageCacheController;
import com.s10.camera.for_.galaxy.s10.selfie.processor.base.ImageSession;
import com.s10.camera.for_.galaxy.s10.selfie.util.MediaPermissionChecker;
import com.s10.camera.for_.galaxy.s10.selfie.util.SelfieEventReporter;
import com.s10.camera.for_.galaxy.s10.selfie.util.StatusBarUtil;

public class AlbumEditConfirmActivity extends AbsOxygenMvpBaseActivity implements View.OnClickListener, AbstractPackageAdapter.OnItemClickListener, ImageContract.ImageView2, SelfieTypeItemFragment.Listener, SelfieConfirmBlurFragment.OnBlurActionListener, AlbumEditLauncher.AlbumLaunchCallback {

    private LinearLayout atmosphereLayout;
    private LinearLayout suitLayout;
    private LinearLayout blurLayout;
    private RealtimeFilterImageView pictureView;
    /**
     * Holds only the latest bitmap delivered before the enter transition ended; a newer one
     * replaces it, and it is cleared once drawn.
     */
    private Bitmap pendingBitmap;
    private IconFontView atmosphereIcon;

    // Page ids: 101 suit, 102 blur, 104/105 atmosphere list/item, 106/107 face part list/item
    private int currentPage = 100;
    /**
     * Page the atmosphere tab reopens: 104 for the list or 105 for the item editor. currentPage
     * starts at 100, which matches no page, so the first showFragment call never returns early.
     */
    private int atmospherePage = 104;
    /**
     * Stays false until the enter transition ends, unless initWindow finds no transition or
     * onCreate restores saved state.
     */
    private boolean transitionFinished;
    private TextView atmosphereText;
    private TextView suitText;
    private TextView blurText;
    private IconFontView suitIcon;
    private IconFontView blurIcon;
    /**
     * Page the face-part tab reopens: 106 for the list or 107 for the item editor.
     */
    private int facePartPage = 106;

    private LinearLayout facePartLayout;
    private TextView facePartText;
    private IconFontView facePartIcon;

    /**
     * Stores the page id and colors the icon and text of the owning tab. Item pages 105 and 107
     * light the same tab as their lists, and an id with no case stores the id but changes no
     * colors.
     */
    private void selectTab(final int tab) {
        this.currentPage = tab;
        switch (tab) {
            case 101:
                highlightTab(this.suitIcon, blurIcon, atmosphereIcon, facePartIcon);
                highlightTab(this.suitText, this.blurText, this.atmosphereText, facePartText);
                break;
            case 102:
                highlightTab(this.blurIcon, atmosphereIcon, suitIcon, facePartIcon);
                highlightTab(this.blurText, this.atmosphereText, this.suitText, facePartText);
                break;
            case 104:
            case 105:
                highlightTab(this.atmosphereIcon, blurIcon, suitIcon, facePartIcon);
                highlightTab(this.atmosphereText, this.blurText, this.suitText, facePartText);
                break;
            case 106:
            case 107:
                highlightTab(this.facePartIcon, blurIcon, suitIcon, atmosphereIcon);
                highlightTab(this.facePartText, blurText, suitText, atmosphereText);
                break;
        }
    }

    /**
     * Gives the chosen view color_2 and every other passed view black_1, so one call recolors the
     * whole row.
     */
    private void highlightTab(TextView lightItem, TextView... otherItems) {
        lightItem.setTextColor(getResources().getColor(R.color.color_2));
        for (TextView otherItem : otherItems) {
            otherItem.setTextColor(getResources().getColor(R.color.black_1));
        }
    }

    /**
     * The same tag is used to add a fragment and to find it later, so each page id maps to one
     * fragment instance. The start value 100 maps to null.
     */
    private String getFragmentTag(int tab) {
        switch (tab) {
            case 101:
                return AlbumEditConfirmSuitFragment.TAG7;
            case 102:
                return AlbumEditConfirmBlurFragment.TAG;
            case 104:
                return AlbumEditConfirmAtmosphereFragment.TAG;
            case 105:
                return AlbumEditConfirmAtmosphereItemFragment.TAG;
            case 106:
                return AlbumEditConfirmFacePartFragment.TAG;
            case 107:
                return AlbumEditConfirmFacePartItemFragment.TAG;
            default:
                return null;
        }
    }

    /**
     * Only user taps are reported; onCreate passes false when it opens the default page.
     */
    private void openSuitPage(boolean isControlledByUser) {
        showFragment(101);
        if (isControlledByUser) {
            SelfieEventReporter.reportFunctionTabClick("氧气套装");
        }
    }

    /**
     * Returns null when the page is already showing, so callers must allow for that. Old fragments
     * are hidden rather than removed, so each panel keeps its state across tab switches. For
     * example, with currentPage 101 and pageId 102 on the first visit, the suit fragment is
     * hidden, a blur fragment is created and added under its tag, it is shown, and currentPage
     * becomes 102.
     */
    private Fragment showFragment(final int pageId) {
        final FragmentManager fragmentManager = getSupportFragmentManager();
        if (pageId == this.currentPage) {
            return null;
        }

        final String oldFragmentTag = getFragmentTag(currentPage);
        final FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment oldFragment = fragmentManager.findFragmentByTag(oldFragmentTag);
        if (oldFragment != null) {
            transaction.hide(oldFragment);
        }

        String newFragmentTag = getFragmentTag(pageId);
        Fragment newFragment = fragmentManager.findFragmentByTag(newFragmentTag);
        // A fragment is created only when its tag is not yet in the manager. Later visits, and
        // fragments the manager restored after recreation, are reused.
        if (newFragment == null) {
            newFragment = createFragment(pageId);
            transaction.add(R.id.fl_album_edit_confirm_panel, newFragment, newFragmentTag);
        }

        transaction.show(newFragment);
        // currentPage changes here, before commit, so the next call hides this fragment by its
        // tag.
        selectTab(pageId);

        // commitAllowingStateLoss avoids an exception when the switch happens after
        // onSaveInstanceState, at the cost of the change not being saved.
        transaction.commitAllowingStateLoss();
        return newFragment;
    }

    /**
     * Clears the launcher callback so it no longer points at this activity. The reverse transition
     * is used only on cancel and only when transitions are enabled; otherwise the page finishes
     * with no animation.
     */
    private void closeActivity(boolean success) {
        AlbumEditLauncher.setCallback(null);
        setResult(success ? RESULT_OK : RESULT_CANCELED);
        final boolean useTransition = !success && MediaPermissionChecker.isTransitionEnabled();
        if (useTransition) {
            supportFinishAfterTransition();
        } else {
            finish();
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Builds a new panel for a page id and wires the activity in as its listener. Ids with no case
     * give null.
     */
    private Fragment createFragment(int pageId) {
        final Fragment fragment;
        switch (pageId) {
            case 101:
                fragment = AlbumEditConfirmSuitFragment.newInstance();
                break;
            case 102:
                // The blur panel starts from the suit's defocus bean when one exists; otherwise it
                // uses id "0" and alpha 40.
                OxygenSuitItemBean currentSuit = null;
                if (((ImageContract.ImagePresenter) getPresenter()).getOxygenSuit() != null) {
                    currentSuit = ((ImageContract.ImagePresenter) getPresenter()).getOxygenSuit().getAlbumDefocusBean();
                }
                String defaultId = "0";
                int defaultAlpha = 40;
                if (currentSuit != null) {
                    defaultId = currentSuit.getId();
                    defaultAlpha = currentSuit.getAlpha();
                }
                AlbumEditConfirmBlurFragment blurFragment = AlbumEditConfirmBlurFragment.newInstance2(defaultId, defaultAlpha);
                blurFragment.setListener(this);
                fragment = blurFragment;
                break;
            case 104:
                AlbumEditConfirmAtmosphereFragment atmosphereFragment = new AlbumEditConfirmAtmosphereFragment();
                atmosphereFragment.setTypeListener(this);
                // The suit is passed in here because showOxygen updates only atmosphere fragments
                // that have already been added.
                if (((ImageContract.ImagePresenter) getPresenter()).getOxygenSuit() != null) {
                    atmosphereFragment.onSuitChanged(((ImageContract.ImagePresenter) getPresenter()).getOxygenSuit());
                }
                fragment = atmosphereFragment;
                break;
            case 105:
                AlbumEditConfirmAtmosphereItemFragment itemFragment = new AlbumEditConfirmAtmosphereItemFragment();
                itemFragment.setListener(this);
                fragment = itemFragment;
                break;
            case 106:
                AlbumEditConfirmFacePartFragment partFragment = new AlbumEditConfirmFacePartFragment();
                partFragment.setTypeListener(this);
                fragment = partFragment;
                break;
            case 107:
                AlbumEditConfirmFacePartItemFragment itemFragment2 = new AlbumEditConfirmFacePartItemFragment();
                itemFragment2.setListener(this);
                fragment = itemFragment2;
                break;
            default:
                fragment = null;
                break;
        }
        return fragment;
    }

    /**
     * Confirmation is asked only while the presenter reports processing. The negative button does
     * nothing, and the dialog can be dismissed by back or an outside tap. Both exit paths close
     * first and then report the cancel.
     */
    private void confirmExit() {
        if (((ImageContract.ImagePresenter) getPresenter()).isProcessing()) {
            new CommonDialog.Builder(this).setMessage(R.string.album_edit_back_dialog_message).setPositiveButton(R.string.album_edit_back_dialog_confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    closeActivity(false);
                    SelfieEventReporter.reportPageCancel();
                }
            }).setNegativeButton(R.string.album_edit_back_dialog_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).setCancelable(true).setCanceledOnTouchOutside(true).create().show();
        } else {
            closeActivity(false);
            SelfieEventReporter.reportPageCancel();
        }
    }

    private OxygenSuitModelProxy.TypeEnum getModelType() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_ALBUM;
    }

    @Override
    public com.renvozo.mvp.base.view.MvpPresenter createPresenter() {
        return buildPresenter();
    }

    /**
     * Selections not made by the user are ignored, so only user choices are applied through the
     * presenter.
     */
    @Override
    public void onBlurSelected(int suitIndex, BlurBean bean, boolean fromUser) {
        if (!fromUser) {
            return;
        }
        ((ImageContract.ImagePresenter) getPresenter()).applyBlur(bean, true);
    }

    /**
     * Nothing happens if the view is not bound yet or the bitmap fails the availability check.
     * Before the transition ends, the bitmap is parked rather than drawn.
     */
    @Override
    public void showBitmap(Bitmap bitmap) {
        if (pictureView == null || !com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap)) {
            return;
        }

        if (this.transitionFinished) {
            pictureView.setImageBitmap(bitmap);
        } else {
            this.pendingBitmap = bitmap;
        }
    }

    /**
     * Forwards the change to the atmosphere list, if that fragment has been created.
     */
    @Override
    public void onPackageChanged(AbsPackageBean packageBean) {
        AlbumEditConfirmAtmosphereFragment atmosphereFragment = (AlbumEditConfirmAtmosphereFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(104));
        if (atmosphereFragment != null) {
            atmosphereFragment.onPackageChanged(packageBean);
        }
    }

    @Override
    public void onImageSaved(ImageSaveInfo saveInfo, boolean isActual) {
        // The loading dialog that showLoading opened is dismissed whatever the outcome.
        hideLoading();
        // Only a save that succeeds closes the page. The failure toast appears only for an actual
        // save; a reused result leaves the page open with no message.
        if (saveInfo != null && saveInfo.isSaveSuccessful()) {
            closeActivity(true);
        } else {
            if (isActual) {
                ToastUtil.showCenterToast(this, R.string.album_edit_confirm_save_fail);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visibleToUser) {
        // Do nothing.
    }

    /**
     * Only user slider moves change the presenter's blur level.
     */
    @Override
    public void onDefocusChanged(boolean fromUser, int progress) {
        if (!fromUser) {
            return;
        }
        ((ImageContract.ImagePresenter) getPresenter()).setBlurLevel(progress);
    }

    /**
     * Unlike showBitmap, this draws at once without waiting for the transition, and it applies the
     * watermark flag.
     */
    @Override
    public void showResult(boolean showWaterMark, Bitmap bitmap) {
        if (pictureView == null || !com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap)) {
            return;
        }
        pictureView.setDisplayBitmap(bitmap, false);
        pictureView.setEnableWaterMark(showWaterMark);
    }

    protected AtmosphereModelProxy.TypeEnum getAtmosphereType() {
        return AtmosphereModelProxy.TypeEnum.TYPE_ALBUM;
    }

    /**
     * A null suit is ignored. For changes not made by the user, the suit panel lays out its views
     * again. The atmosphere list and item panels, where they exist, receive the new suit.
     */
    @Override
    public void showOxygen(boolean fromUser, OxygenSuitBean suit) {
        if (suit == null) {
            return;
        }

        FragmentManager fm = getSupportFragmentManager();

        if (!fromUser) {
            AlbumEditConfirmSuitFragment suitFragment = (AlbumEditConfirmSuitFragment) fm.findFragmentByTag(getFragmentTag(101));
            if (suitFragment != null) {
                suitFragment.layoutTypeViews();
            }
        }

        AlbumEditConfirmAtmosphereFragment atmosphereFragment = (AlbumEditConfirmAtmosphereFragment) fm.findFragmentByTag(getFragmentTag(104));
        if (atmosphereFragment != null) {
            atmosphereFragment.onSuitChanged(suit);
        }

        AlbumEditConfirmAtmosphereItemFragment itemFragment = (AlbumEditConfirmAtmosphereItemFragment) fm.findFragmentByTag(getFragmentTag(105));
        if (itemFragment != null) {
            itemFragment.onSuitUpdated(suit);
        }
        // Any suit other than "pure" resets the atmosphere tab to its list, switching pages now if
        // the item page is showing. With "pure", the remembered page is kept.
        if (!suit.getId().equals("pure")) {
            if (this.currentPage == 105) {
                this.atmospherePage = 104;
                showFragment(104);
            } else {
                this.atmospherePage = 104;
            }
        }
    }

    /**
     * Acts only on the list pages 104 and 106; taps on other pages do nothing.
     */
    @Override
    public void onItemSelected(boolean isSelect, AbsPackageBean packageBean, View itemView) {
        if (this.currentPage == 104) {
            // When the album suit is not "pure", the presenter's finish is called before the item
            // editor opens.
            OxygenSuitBean selectSuit = OxygenSuitModelProxy.getInstance().getSelectBean(getModelType());
            if (!selectSuit.getId().equals("pure")) {
                ((ImageContract.ImagePresenter) getPresenter()).finish();
            }
            this.atmospherePage = 105;
            final Fragment fragment = showFragment(105);
            // showFragment returns null when no switch happened, and this check stops on that.
            if (!(fragment instanceof AlbumEditConfirmAtmosphereItemFragment)) {
                return;
            }
            AlbumEditConfirmAtmosphereItemFragment itemFragment = (AlbumEditConfirmAtmosphereItemFragment) fragment;
            // The item editor gets the tapped view's position and then the package.
            itemFragment.onAlphaChanging(itemView.getX(), itemView.getY());
            itemFragment.onPackageSelected(packageBean);
        } else if (this.currentPage == 106) {
            FacePartPackageBean partPackageBean = (FacePartPackageBean) packageBean;
            // Only face-part packages of type 2 open the item editor; other types stay on the
            // list.
            if (partPackageBean.getType() == 2) {
                this.facePartPage = 107;
                Fragment fragment = showFragment(107);
                ((AlbumEditConfirmFacePartItemFragment) fragment).onPackageSelected(partPackageBean);
                ((AlbumEditConfirmFacePartItemFragment) fragment).onAlphaChanging(itemView.getX(), itemView.getY());
            }
        }
    }

    /**
     * Alpha edits made on an item page are passed back to the matching list fragment so the list
     * shows the new value.
     */
    @Override
    public void onPackageUpdated(AbsPackageBean packageBean) {
        if (this.currentPage == 105) {
            AlbumEditConfirmAtmosphereFragment atmosphereFragment = (AlbumEditConfirmAtmosphereFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(104));
            if (atmosphereFragment != null) {
                atmosphereFragment.onPackageAlphaChanged(packageBean);
            }
        } else if (this.currentPage == 107) {
            AlbumEditConfirmFacePartFragment partFragment = (AlbumEditConfirmFacePartFragment) getSupportFragmentManager().findFragmentByTag(getFragmentTag(106));
            if (partFragment != null) {
                partFragment.onPackageAlphaChanged(packageBean);
            }
        }
    }

    /**
     * Sets a white status bar with dark icons. Drawing is held back only when transitions are
     * enabled and the window has a shared-element enter transition.
     */
    @SuppressLint("NewApi")
    @Override
    protected void initWindow() {
        super.initWindow();
        StatusBarUtil.setStatusBarColor(this, R.color.white_1);
        StatusBarUtil.setStatusBarDarkMode(this);
        e();

        if (MediaPermissionChecker.isTransitionEnabled() && getWindow().getSharedElementEnterTransition() != null) {
            getWindow().getSharedElementEnterTransition().addListener(new Transition.TransitionListener() {
                @Override
                public void onTransitionStart(Transition transition) {
                }

                @Override
                public void onTransitionEnd(Transition transition) {
                    // When the transition ends, any parked bitmap is drawn and then released.
                    AlbumEditConfirmActivity.this.transitionFinished = true;
                    if (AlbumEditConfirmActivity.this.pendingBitmap != null && AlbumEditConfirmActivity.this.pictureView != null) {
                        AlbumEditConfirmActivity.this.pictureView.setImageBitmap(pendingBitmap);
                        AlbumEditConfirmActivity.this.pendingBitmap = null;
                    }
                }

                @Override
                public void onTransitionCancel(Transition transition) {
                }

                @Override
                public void onTransitionPause(Transition transition) {
                }

                @Override
                public void onTransitionResume(Transition transition) {
                }
            });
        } else {
            // With no transition to wait for, showBitmap draws at once.
            transitionFinished = true;
        }
    }

    /**
     * Processing is stopped before every finish, including the no-animation path in closeActivity.
     */
    @Override
    public void finish() {
        ((ImageContract.ImagePresenter) getPresenter()).stopProcess();
        super.finish();
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.selfie_album_edit_confirm_activity);
    }

    /**
     * Binds the four tab rows plus the save and cancel controls, all handled by onClick.
     */
    @Override
    protected void initData2() {
        this.atmosphereIcon = findViewById(R.id.ifv_album_edit_confirm_atmosphere);
        this.atmosphereText = findViewById(R.id.tv_album_edit_confirm_atmosphere);
        this.atmosphereLayout = findViewById(R.id.ll_album_edit_confirm_atmosphere);
        this.atmosphereLayout.setOnClickListener(this);

        this.suitIcon = findViewById(R.id.ifv_album_edit_confirm_suit);
        this.suitText = findViewById(R.id.tv_album_edit_confirm_suit);
        this.suitLayout = findViewById(R.id.ll_album_edit_confirm_suit);
        this.suitLayout.setOnClickListener(this);

        this.blurIcon = findViewById(R.id.ifv_album_edit_confirm_blur);
        this.blurText = findViewById(R.id.tv_album_edit_confirm_blur);
        this.blurLayout = findViewById(R.id.ll_album_edit_confirm_blur);
        this.blurLayout.setOnClickListener(this);

        this.facePartIcon = findViewById(R.id.ifv_album_edit_confirm_face_part);
        this.facePartText = findViewById(R.id.tv_album_edit_confirm_face_part);
        this.facePartLayout = findViewById(R.id.ll_album_edit_confirm_face_part);
        this.facePartLayout.setOnClickListener(this);

        findViewById(R.id.ll_album_edit_confirm_save).setOnClickListener(this);
        findViewById(R.id.tv_album_edit_confirm_cancel).setOnClickListener(this);

        this.pictureView = findViewById(R.id.iv_album_edit_confirm_picture);
        // On Lollipop and later, the preview takes the shared-element name and shows the current
        // processor session's drawable straight away, before any processed bitmap arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.pictureView.setTransitionName("album_transition");
            ImageCacheController controller = ProcessorManager.getInstance().getProcessor();
            if (controller != null) {
                ImageSession imageSession = controller.getSession();
                if (imageSession != null) {
                    this.pictureView.setImageDrawable(imageSession.getDrawable());
                }
            }
        }
    }

    public ImageContract.ImagePresenter buildPresenter() {
        return new PictureConfirmPresenter();
    }

    /**
     * On an item page, returns to its list and resets the remembered page so the tab reopens the
     * list. Other pages are left unchanged.
     */
    @Override
    public void onBackPressed2() {
        if (this.currentPage == 105) {
            this.atmospherePage = 104;
            showFragment(104);
        } else if (this.currentPage == 107) {
            this.facePartPage = 106;
            showFragment(106);
        }
    }

    @Override
    public void onDismiss() {
        // Do nothing.
    }

    @Override
    public CameraDelegater.AspectRatioEnum getAspectRatio() {
        // Returns null, so this screen supplies no aspect ratio.
        return null;
    }

    /**
     * Created on first use and then reused; it cannot be cancelled, so the user cannot dismiss it
     * while a save runs.
     */
    private LoadingDialog loadingDialog;

    @Override
    public void showLoading() {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setCancelable(false);
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        // Repeated calls while the dialog is visible do not show it again.
        if (loadingDialog.isShowing()) {
            return;
        }
        loadingDialog.show();
    }

    @Override
    public void onBackPressed() {
        // Back always goes through the confirmation check instead of finishing directly.
        confirmExit();
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped when isDoubleClick(500L) reports one.
        if (AbsOxygenMvpBaseActivity.isDoubleClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.ll_album_edit_confirm_suit:
                openSuitPage(true);
                return;
            case R.id.ll_album_edit_confirm_blur:
                SelfieEventReporter.reportFunctionTabClick("虚化");
                showFragment(102);
                return;
            case R.id.ll_album_edit_confirm_atmosphere:
                SelfieEventReporter.reportFunctionTabClick("氛围");
                // The atmosphere and face-part tabs reopen whichever page, list or item, was last
                // shown.
                if (this.atmospherePage == 104) {
                    showFragment(104);
                } else {
                    showFragment(105);
                }
                return;
            case R.id.ll_album_edit_confirm_face_part:
                SelfieEventReporter.reportFunctionTabClick("轻美颜");
                if (this.facePartPage == 106) {
                    showFragment(106);
                } else {
                    showFragment(107);
                }
                return;
            case R.id.ll_album_edit_confirm_save:
                ((ImageContract.ImagePresenter) getPresenter()).prepare();
                return;
            case R.id.tv_album_edit_confirm_cancel:
                // Cancel uses the same path as the back key, so it gets the same confirmation.
                onBackPressed();
                return;
            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opens the suit page without reporting it. The callback is registered before launch so
        // onLaunchFinished can reach this activity.
        openSuitPage(false);
        AlbumEditLauncher.setCallback(AlbumEditConfirmActivity.this);
        AlbumEditLauncher.launch(getIntent());

        if (savedInstanceState != null) {
            // A recreated activity does not replay the enter transition, so images draw at once.
            // The presenter restores its state instead of starting processing again.
            this.transitionFinished = true;
            ((ImageContract.ImagePresenter) getPresenter()).restoreState(savedInstanceState);
        } else {
            ((ImageContract.ImagePresenter) getPresenter()).startProcess();
        }
    }

    @Override
    protected void onDestroy() {
        ((ImageContract.ImagePresenter) getPresenter()).release();
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ((ImageContract.ImagePresenter) getPresenter()).saveState(outState);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Dark status-bar icons are applied again whenever the window regains focus.
        if (hasFocus) {
            StatusBarUtil.setStatusBarDarkMode(this);
        }
    }

    @Override
    public void hideLoading() {
        // Does nothing if the dialog was never created or is not showing.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onLaunchFinished() {
        // Passes the presenter's suit to the atmosphere model, then syncs the panels through
        // showOxygen as a non-user change, so the suit panel lays out again.
        AtmosphereModelProxy.getInstance().onUserChangeOxygenSuit(((ImageContract.ImagePresenter) getPresenter()).getOxygenSuit(), getAtmosphereType());
        showOxygen(false, ((ImageContract.ImagePresenter) getPresenter()).getOxygenSuit());
    }
}
