/*
 * Runs the camera's bottom beauty panel, which has four tabs (face part, atmosphere, makeup,
 * body). Each tab is backed by a child fragment in one content container. selectTab hides every
 * tab fragment, then lazily creates or re-finds the chosen one and shows it in a single
 * transaction, recolouring the tab labels and sliding the underline. Picking an item opens a
 * separate type-item fragment in place of the current tab, and back closes it again. The
 * presenter's toggle state dims the body tab, aspect-ratio changes recolour the UI and reach every
 * child, a MoreFlag event reselects the remembered tab, and onPause stores the makeup and
 * atmosphere choices.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvozo.library.util.a.ResUtils;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.AtmospherePackageBean;
import com.s10.camera.for_.galaxy.s10.bean.OxygenSuitBean;
import com.s10.camera.for_.galaxy.s10.common.component.camera.delegater.CameraDelegater;
import com.s10.camera.for_.galaxy.s10.event.MoreFlag;
import com.s10.camera.for_.galaxy.s10.framework.common.util.ScreenUtils;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.IconFontView;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.ToastUtil;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.MakeupPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AbstractPackageAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.animation.SelfieAnimations;
import com.s10.camera.for_.galaxy.s10.selfie.contract.ToggleContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.SelfieCameraBottomFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.base.AbsBaseSelfieCameraFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.base.AbsTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieAtmosphereTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieBodySlimTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieFacePartTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieMakeupTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty.SelfieTypeItemFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.OxygenSuitModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.SelfieCameraStatePresenter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the click handler for the tabs and back icon, the adapter's item listener, the toggle
 * view driven by the presenter, and the listener the type-item fragment calls back into.
 */
public class SelfieCameraBeautyFragment extends AbsBaseSelfieCameraFragment implements View.OnClickListener
        , AbstractPackageAdapter.OnItemClickListener
        , ToggleContract.ToggleView
        , SelfieTypeItemFragment.Listener {

    public static final String TAG = "SelfieCameraBeautyFragment";

    private View rootView;

    private IconFontView backIcon;

    private View tabUnderline;
    private TextView facePartTab;
    private TextView atmosphereTab;
    private TextView makeupTab;
    private TextView bodyTab;
    private View bodySpaceView;

    /**
     * Seek bar shared across children: only the face-part fragment is handed it, other tabs hide
     * it, and the type-item panel hides it while open.
     */
    private TwoDirSeekBar alphaSeekBar;

    private SelfieFacePartTypeFragment facePartFragment;
    private SelfieMakeupTypeFragment makeupFragment;
    private SelfieAtmosphereTypeFragment atmosphereFragment;
    private SelfieBodySlimTypeFragment bodySlimFragment;
    private SelfieTypeItemFragment typeItemFragment;

    /**
     * Set from the screen ratio in onViewCreated and updated on each aspect-ratio change;
     * selectTab reads it to choose white or black for the unselected tab labels.
     */
    private CameraDelegater.AspectRatioEnum mCurAspectRatioEnum;
    /**
     * Tab fragment last shown by selectTab; showTypeItem hides it, onVisibilityChanged(false)
     * shows it again, and package callbacks are forwarded to it when it is an AbsTypeFragment.
     */
    private Fragment mCurrentFragment;
    private SelfieCameraBottomFragment.PanelListener bottomListener;
    /**
     * Snapshot of the seek bar's visibility taken by showTypeItem just before it hides the bar;
     * onVisibilityChanged uses it to decide whether the bar may come back. Starts false.
     */
    private boolean wasSeekBarVisible;
    /**
     * Tab number using the same scheme as selectTabByType: 1 face part, 2 atmosphere, 3 makeup, 4
     * body. It is set before the early returns below, so a refused or already-shown tab is still
     * remembered for the MoreFlag event.
     */
    private int tabType = 1;

    /**
     * Only user taps pass isClick true, and only those are reported to statistics; the method does
     * nothing until the fragment is attached.
     */
    private void selectTab(int id, boolean isClick) {
        boolean isAlreadyShow = false;
        if (!isAdded()) {
            return;
        }

        if (id == R.id.tv_selfie_face_part) {
            isAlreadyShow = facePartFragment != null && facePartFragment.isVisible();
            tabType = 1;
        } else if (id == R.id.tv_selfie_atmosphere) {
            isAlreadyShow = atmosphereFragment != null && atmosphereFragment.isVisible();
            tabType = 2;
        } else if (id == R.id.tv_selfie_makeup) {
            isAlreadyShow = makeupFragment != null && makeupFragment.isVisible();
            tabType = 3;
        } else if (id == R.id.tv_selfie_body) {
            isAlreadyShow = bodySlimFragment != null && bodySlimFragment.isVisible();
            tabType = 4;
            // An alpha below 1 means the body tab was dimmed by applyBeautyState or by the toggle
            // check at the end. The tap then shows a toast and returns before any transaction, so
            // the current tab stays on screen even though tabType is already 4.
            if (bodyTab != null && bodyTab.getAlpha() < 1) {
                ToastUtil.showCenterToast(getActivity(), R.string.selfie_body_slim_front_camera_not_support);
                return;
            }
        }

        // Reselecting the visible tab exits before recolouring or committing anything, so repeated
        // taps neither flicker nor report statistics.
        if (isAlreadyShow) {
            return;
        }

        // Every label is first reset to the unselected colour for the current background (white in
        // full screen, black otherwise); the chosen tab is then recoloured to color_2 in its
        // branch.
        if (mCurAspectRatioEnum == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            if (makeupTab != null) {
                makeupTab.setTextColor(ResUtils.getColor(R.color.white_1));
            }
            if (atmosphereTab != null) {
                atmosphereTab.setTextColor(ResUtils.getColor(R.color.white_1));
            }
            if (facePartTab != null) {
                facePartTab.setTextColor(ResUtils.getColor(R.color.white_1));
            }
            if (bodyTab != null) {
                bodyTab.setTextColor(ResUtils.getColor(R.color.white_1));
            }
        } else {
            if (makeupTab != null) {
                makeupTab.setTextColor(ResUtils.getColor(R.color.black_1));
            }
            if (atmosphereTab != null) {
                atmosphereTab.setTextColor(ResUtils.getColor(R.color.black_1));
            }
            if (facePartTab != null) {
                facePartTab.setTextColor(ResUtils.getColor(R.color.black_1));
            }
            if (bodyTab != null) {
                bodyTab.setTextColor(ResUtils.getColor(R.color.black_1));
            }
        }

        // One transaction hides all existing tab fragments, adds or shows the target and hides the
        // type-item panel. It is committed once at the end, so no half-switched state is ever
        // drawn.
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (facePartFragment != null) {
            ft.hide(facePartFragment);
        }

        if (atmosphereFragment != null) {
            ft.hide(atmosphereFragment);
        }

        if (makeupFragment != null) {
            ft.hide(makeupFragment);
        }

        if (bodySlimFragment != null) {
            ft.hide(bodySlimFragment);
        }

        // These four lines dereference the tab views with no null check, so selectTab must run
        // only after onViewCreated has bound them.
        facePartTab.getPaint().setFakeBoldText(false);
        atmosphereTab.getPaint().setFakeBoldText(false);
        makeupTab.getPaint().setFakeBoldText(false);
        bodyTab.getPaint().setFakeBoldText(false);
        //重新选中
        if (id == R.id.tv_selfie_face_part) {

            // Looking up the tag before creating reuses a child the FragmentManager already holds,
            // for example one restored after recreation, so a second copy is not added to the same
            // container.
            if (facePartFragment == null) {
                Fragment f = fragmentManager.findFragmentByTag(SelfieFacePartTypeFragment.TAG);
                if (f instanceof SelfieFacePartTypeFragment) {
                    facePartFragment = (SelfieFacePartTypeFragment) f;
                } else {
                    facePartFragment = new SelfieFacePartTypeFragment();
                    ft.add(R.id.fl_selfie_content_match, facePartFragment, SelfieFacePartTypeFragment.TAG);
                }
                facePartFragment.setTypeListener(this);
            }

            // The face-part fragment is the only one given the seek bar; each other branch hides
            // it instead.
            facePartFragment.setSeekBar(alphaSeekBar);

            ft.show(facePartFragment);
            mCurrentFragment = facePartFragment;

            facePartTab.setTextColor(ResUtils.getColor(R.color.color_2));
            facePartTab.getPaint().setFakeBoldText(true);
            moveUnderline(facePartTab);
            if (isClick) {
                SelfieStatistics.reportBeautyTabClick("轻美颜");
            }

        } else if (id == R.id.tv_selfie_atmosphere) {

            if (atmosphereFragment == null) {
                Fragment f = fragmentManager.findFragmentByTag(SelfieAtmosphereTypeFragment.TAG);
                if (f instanceof SelfieAtmosphereTypeFragment) {
                    atmosphereFragment = (SelfieAtmosphereTypeFragment) f;
                } else {
                    atmosphereFragment = new SelfieAtmosphereTypeFragment();
                    ft.add(R.id.fl_selfie_content_match, atmosphereFragment, SelfieAtmosphereTypeFragment.TAG);
                }
                atmosphereFragment.setTypeListener(this);
            }

            if (alphaSeekBar != null) {
                alphaSeekBar.setVisibility(View.GONE);
            }

            ft.show(atmosphereFragment);
            mCurrentFragment = atmosphereFragment;
            atmosphereTab.setTextColor(ResUtils.getColor(R.color.color_2));
            atmosphereTab.getPaint().setFakeBoldText(true);
            moveUnderline(atmosphereTab);

            if (isClick) {
                SelfieStatistics.reportBeautyTabClick("氛围");
            }

        } else if (id == R.id.tv_selfie_makeup) {
            if (makeupFragment == null) {
                Fragment f = fragmentManager.findFragmentByTag(SelfieMakeupTypeFragment.TAG);
                if (f instanceof SelfieMakeupTypeFragment) {
                    makeupFragment = (SelfieMakeupTypeFragment) f;
                } else {
                    makeupFragment = new SelfieMakeupTypeFragment();
                    ft.add(R.id.fl_selfie_content_match, makeupFragment, SelfieMakeupTypeFragment.TAG);
                }
                makeupFragment.setTypeListener(this);
            }

            if (alphaSeekBar != null) {
                alphaSeekBar.setVisibility(View.GONE);
            }

            ft.show(makeupFragment);
            mCurrentFragment = makeupFragment;

            makeupTab.setTextColor(ResUtils.getColor(R.color.color_2));
            makeupTab.getPaint().setFakeBoldText(true);
            moveUnderline(makeupTab);

            if (isClick) {
                SelfieStatistics.reportBeautyTabClick("补妆");
            }

        } else if (id == R.id.tv_selfie_body) {
            if (bodySlimFragment == null) {
                Fragment f = fragmentManager.findFragmentByTag(SelfieBodySlimTypeFragment.TAG);
                if (f instanceof SelfieBodySlimTypeFragment) {
                    bodySlimFragment = (SelfieBodySlimTypeFragment) f;
                } else {
                    bodySlimFragment = new SelfieBodySlimTypeFragment();
                    ft.add(R.id.fl_selfie_content_match, bodySlimFragment, SelfieBodySlimTypeFragment.TAG);
                }
            }

            if (alphaSeekBar != null) {
                alphaSeekBar.setVisibility(View.GONE);
            }

            ft.show(bodySlimFragment);
            mCurrentFragment = bodySlimFragment;

            bodyTab.setTextColor(ResUtils.getColor(R.color.color_2));
            bodyTab.getPaint().setFakeBoldText(true);
            moveUnderline(bodyTab);

            if (isClick) {
                SelfieStatistics.reportBeautyTabClick("美体");
            }
        }

        // Switching tabs also closes the type-item panel, so the user lands on the tab's list and
        // not on an item left open from another tab.
        if (typeItemFragment != null && typeItemFragment.isVisible()) {
            ft.hide(typeItemFragment);
        }
        // Allowing state loss lets a tab switch, including one triggered by an event, go through
        // after the activity has saved state; the change is then not kept across a restore.
        ft.commitAllowingStateLoss();

        // While the presenter reports toggled, the body tab is dimmed to 0.2 unless it is the tab
        // now showing; this alpha is what blocks the next tap on it.
        if (((ToggleContract.TogglePresenter) getPresenter()).isToggled()) {
            if (mCurrentFragment != bodySlimFragment) {
                bodyTab.setAlpha(0.2f);
            }
        }
    }

    /**
     * The work is posted so it runs after layout, when the tab's width and position are measured.
     * The underline takes the tab's width and animates to the tab's window x in 120 ms; for
     * example, a tab at window x 360 px moves it to translationX 360.
     */
    private void moveUnderline(View view) {
        if (tabUnderline == null) {
            return;
        }
        tabUnderline.post(new Runnable() {
            @Override
            public void run() {
                if (view == null) {
                    return;
                }
                int[] loc = new int[2];
                view.getLocationInWindow(loc);
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) tabUnderline.getLayoutParams();
                params.width = view.getWidth();
                tabUnderline.setLayoutParams(params);

                tabUnderline.animate()
                        .translationX(loc[0])
                        .setInterpolator(new DecelerateInterpolator())
                        .setDuration(120)
                        .start();
            }
        });
    }

    /**
     * Opens the type-item panel in its own container. It finds or creates the fragment, records
     * and hides the seek bar, slides out and hides the current tab, and shows the panel; the panel
     * is configured only once the transaction has committed.
     */
    private void showTypeItem(AbsPackageBean selectedBean, View view) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();

        if (typeItemFragment == null) {
            Fragment f = fragmentManager.findFragmentByTag(SelfieTypeItemFragment.TAG);
            if (f instanceof SelfieTypeItemFragment) {
                typeItemFragment = (SelfieTypeItemFragment) f;
            } else {
                typeItemFragment = new SelfieTypeItemFragment();
                ft.add(R.id.fl_selfie_type_item, typeItemFragment, SelfieTypeItemFragment.TAG);
            }
        }

        if (alphaSeekBar != null) {
            // The snapshot must be taken before setVisibility(GONE) below, otherwise it would
            // always read false and the bar could never return.
            wasSeekBarVisible = alphaSeekBar.getVisibility() == View.VISIBLE;
            alphaSeekBar.setVisibility(View.GONE);
        }

        if (mCurrentFragment != null && mCurrentFragment.isVisible()) {
            // The face-part content slides out without offset, while every other tab slides 20 dp;
            // onVisibilityChanged uses the same values when sliding it back.
            float translationDp = mCurrentFragment instanceof SelfieFacePartTypeFragment ? 0f : 20f;

            SelfieAnimations.hideWithSlide(mCurrentFragment.getView(), translationDp);

            ft.hide(mCurrentFragment);
        }
        ft.show(typeItemFragment);

        final AbsPackageBean finalSelectedBean = selectedBean;
        // The panel may have been added in this very transaction, so its position, listener and
        // bean are set in runOnCommit, after it is attached. The item's x and y are relative to
        // that item's parent.
        ft.runOnCommit(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    typeItemFragment.onAlphaChanging(view.getX(), view.getY());
                }
                typeItemFragment.setListener(SelfieCameraBeautyFragment.this);
                typeItemFragment.onPackageSelected(finalSelectedBean);
            }
        });
        ft.commitAllowingStateLoss();
    }

    /**
     * The tab number is stored under KEY_INIT_TAB_TYPE and read back in onViewCreated; 2, 3 and 4
     * pick atmosphere, makeup and body, and any other value, including 1, opens face part.
     */
    public static SelfieCameraBeautyFragment newInstance(int type) {
        SelfieCameraBeautyFragment fragment = new SelfieCameraBeautyFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("KEY_INIT_TAB_TYPE", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Delegates to newPresenter, so getPresenter can be cast to TogglePresenter everywhere in this
     * class.
     */
    @Override
    public com.renvozo.mvp.base.view.MvpPresenter createPresenter() {
        return newPresenter();
    }

    /**
     * The body tab stays fully opaque when checked is true or while its fragment is showing;
     * otherwise it drops to 0.2, which makes selectTab refuse it. For example,
     * setBodySlimEnabled(true) passes false here and dims the tab unless body is current.
     */
    private void applyBeautyState(boolean checked) {
        if (bodyTab == null) {
            return;
        }
        if (checked) {
            bodyTab.setAlpha(1f);
        } else if (bodySlimFragment != null && bodySlimFragment.isVisible()) {
            bodyTab.setAlpha(1f);
        } else {
            bodyTab.setAlpha(0.2f);
        }

    }

    /**
     * Suit changes reach only the makeup, atmosphere and type-item fragments, and only those
     * already created; the face-part and body fragments are not told.
     */
    public void applySuit(OxygenSuitBean suitBean) {
        if (makeupFragment != null) {
            makeupFragment.onSuitChanged(suitBean);
        }
        if (atmosphereFragment != null) {
            atmosphereFragment.onSuitChanged(suitBean);
        }
        if (typeItemFragment != null) {
            typeItemFragment.onSuitUpdated(suitBean);
        }
    }

    /**
     * The back icon closes the whole panel through the bottom listener; any other clicked view
     * goes to selectTab, and only the four tab views register this listener.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_selfie_suit_back) {
            onBackPressedSuit();
        } else {
            selectTab(v.getId(), true);
        }
    }

    /**
     * Before any tab has been selected, every tab fragment and mCurrentFragment are null, so each
     * equality check below is true. All labels then get color_2 until selectTab recolours them,
     * which onViewCreated does right after this call.
     */
    @Override
    public void onAspectRatioChanged(CameraDelegater.AspectRatioEnum ratioEnum) {
        super.onAspectRatioChanged(ratioEnum);
        this.mCurAspectRatioEnum = ratioEnum;
        if (ratioEnum == CameraDelegater.AspectRatioEnum.FULL_SCREEN) {
            if (backIcon != null) {
                backIcon.setTextColor(ResUtils.getColor(R.color.white_1));
            }
            if (facePartTab != null) {
                if (facePartFragment == mCurrentFragment) {
                    facePartTab.setTextColor(ResUtils.getColor(R.color.color_2));
                } else {
                    facePartTab.setTextColor(ResUtils.getColor(R.color.white_1));
                }
            }
            if (atmosphereTab != null) {
                if (atmosphereFragment == mCurrentFragment) {
                    atmosphereTab.setTextColor(ResUtils.getColor(R.color.color_2));
                } else {
                    atmosphereTab.setTextColor(ResUtils.getColor(R.color.white_1));
                }
            }
            if (makeupTab != null) {
                if (makeupFragment == mCurrentFragment) {
                    makeupTab.setTextColor(ResUtils.getColor(R.color.color_2));
                } else {
                    makeupTab.setTextColor(ResUtils.getColor(R.color.white_1));
                }
            }

            if (bodyTab != null) {
                if (bodySlimFragment == mCurrentFragment) {
                    bodyTab.setTextColor(ResUtils.getColor(R.color.color_2));
                } else {
                    bodyTab.setTextColor(ResUtils.getColor(R.color.white_1));
                }
            }
        } else {
            if (backIcon != null) {
                backIcon.setTextColor(ResUtils.getColor(R.color.black_1));
            }
            if (facePartTab != null) {
                if (facePartFragment == mCurrentFragment) {
                    facePartTab.setTextColor(ResUtils.getColor(R.color.color_2));
                } else {
                    facePartTab.setTextColor(ResUtils.getColor(R.color.black_1));
                }
            }
            if (atmosphereTab != null) {
                if (atmosphereFragment == mCurrentFragment) {
                    atmosphereTab.setTextColor(ResUtils.getColor(R.color.color_2));
                } else {
                    atmosphereTab.setTextColor(ResUtils.getColor(R.color.black_1));
                }
            }
            if (makeupTab != null) {
                if (makeupFragment == mCurrentFragment) {
                    makeupTab.setTextColor(ResUtils.getColor(R.color.color_2));
                } else {
                    makeupTab.setTextColor(ResUtils.getColor(R.color.black_1));
                }
            }

            if (bodyTab != null) {
                if (bodySlimFragment == mCurrentFragment) {
                    bodyTab.setTextColor(ResUtils.getColor(R.color.color_2));
                } else {
                    bodyTab.setTextColor(ResUtils.getColor(R.color.black_1));
                }
            }

        }

        // After recolouring, the new ratio is pushed to the seek bar and to every child fragment
        // that exists, so each can restyle for a full-screen or framed preview.
        if (alphaSeekBar != null) {
            alphaSeekBar.setFullScreenStyle(mCurAspectRatioEnum == CameraDelegater.AspectRatioEnum.FULL_SCREEN);
        }

        if (atmosphereFragment != null) {
            atmosphereFragment.onAspectRatioChanged(mCurAspectRatioEnum);
        }

        if (facePartFragment != null) {
            facePartFragment.onAspectRatioChanged(mCurAspectRatioEnum);
        }

        if (makeupFragment != null) {
            makeupFragment.onAspectRatioChanged(mCurAspectRatioEnum);
        }

        if (bodySlimFragment != null) {
            bodySlimFragment.onAspectRatioChanged(mCurAspectRatioEnum);
        }

        if (typeItemFragment != null) {
            typeItemFragment.onAspectRatioChanged(mCurAspectRatioEnum);
        }

    }

    /**
     * Package changes are passed only to the tab now current, and only if it is an
     * AbsTypeFragment.
     */
    @Override
    public void onPackageChanged(AbsPackageBean bean) {
        if (mCurrentFragment instanceof AbsTypeFragment) {
            ((AbsTypeFragment) mCurrentFragment).onPackageChanged(bean);
        }
    }

    public void setBottomListener(SelfieCameraBottomFragment.PanelListener l) {
        bottomListener = l;
    }

    /**
     * When the panel is shown again, only the visible face-part, makeup or atmosphere fragment is
     * told it is unhidden; the bottom listener hears the new shown state in both directions.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            if (facePartFragment != null && facePartFragment.isVisible()) {
                facePartFragment.onHiddenChanged(false);
            }

            if (makeupFragment != null && makeupFragment.isVisible()) {
                makeupFragment.onHiddenChanged(false);
            }
            if (atmosphereFragment != null && atmosphereFragment.isVisible()) {
                atmosphereFragment.onHiddenChanged(false);
            }
        }

        if(bottomListener != null) {
            bottomListener.onPanelStateChanged(!hidden);
        }
    }

    /**
     * The seek bar is kept hidden unless it was visible before the type-item panel opened. The tab
     * content slides back only when show is false; hideTypeItem passes true, so from there only
     * the seek bar step runs.
     */
    @Override
    public void onVisibilityChanged(boolean show) {
        if (alphaSeekBar != null && !wasSeekBarVisible) {
            alphaSeekBar.setVisibility(View.GONE);
        }

        if (!show) {
            if (mCurrentFragment != null && mCurrentFragment.isAdded()) {

                float translationDp = mCurrentFragment instanceof SelfieFacePartTypeFragment ? 0f : 20f;

                SelfieAnimations.showWithSeekBar(mCurrentFragment.getView(), translationDp, alphaSeekBar,
                        wasSeekBarVisible);

                FragmentManager fragmentManager = getChildFragmentManager();
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.show(mCurrentFragment);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Picking an atmosphere or makeup item refreshes the suit effect unless the suit with id "0"
     * is selected. The type-item panel then opens for the bean whatever success is.
     */
    @Override
    public void onItemSelected(boolean success, AbsPackageBean oldSelectedBean, View itemView) {
        if (oldSelectedBean instanceof AtmospherePackageBean ||
                oldSelectedBean instanceof MakeupPackageBean) {
            if (!isSuitSelected()) {
                refreshSuit();
            }
        }
        showTypeItem(oldSelectedBean, itemView);
    }

    /**
     * Has no effect until the body tab has been opened once and its fragment exists.
     */
    public void applyBodyValues(float[] values) {
        if (bodySlimFragment != null) {
            bodySlimFragment.startSlimAnimation(values);
        }
    }

    /**
     * Forwards the update as an alpha change to the current tab when it is an AbsTypeFragment.
     */
    @Override
    public void onPackageUpdated(AbsPackageBean oldPackageBean) {
        if (mCurrentFragment instanceof AbsTypeFragment) {
            ((AbsTypeFragment) mCurrentFragment).onPackageAlphaChanged(oldPackageBean);
        }
    }

    /**
     * Only hiding is handled: false removes the body tab and its spacer, while true leaves them as
     * they are.
     */
    @Override
    public void showToggle(boolean visible) {
        if (!visible) {
            if (bodyTab != null) {
                bodyTab.setVisibility(View.GONE);
            }
            if (bodySpaceView != null) {
                bodySpaceView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Turns the tab number into the view id that selectTab expects; unknown numbers fall back to
     * face part, and isClick is false, so no statistics are sent.
     */
    public void selectTabByType(int tab) {
        int id = R.id.tv_selfie_face_part;
        switch (tab) {
            case 2:
                id = R.id.tv_selfie_atmosphere;
                break;
            case 3:
                id = R.id.tv_selfie_makeup;
                break;
            case 4:
                id = R.id.tv_selfie_body;
                break;
        }
        selectTab(id, false);
    }

    /**
     * The flag is inverted on the way in: enabling the body seek bar dims the body tab, and
     * disabling it makes the tab opaque again.
     */
    public void setBodySlimEnabled(boolean enabled) {
        if (bodySlimFragment != null) {
            bodySlimFragment.setSeekBarEnabled(enabled);
        }
        applyBeautyState(!enabled);
    }

    public ToggleContract.TogglePresenter newPresenter() {
        return new SelfieCameraStatePresenter();
    }

    /**
     * Does nothing while the toggle presenter has no base presenter; otherwise that presenter
     * reapplies the current suit effect.
     */
    public void refreshSuit() {
        if (((ToggleContract.TogglePresenter) getPresenter()).getBasePresenter() == null) {
            return;
        }
        ((ToggleContract.TogglePresenter) getPresenter()).getBasePresenter().refreshSuitEffect();
    }

    /**
     * The constant returned here is the key this class uses with OxygenSuitModelProxy, both to
     * read the selected suit and to store makeup and atmosphere on pause.
     */
    protected OxygenSuitModelProxy.TypeEnum disableMotionSplittingOnce() {
        return OxygenSuitModelProxy.TypeEnum.TYPE_SELFIE;
    }

    private void onBackPressedSuit() {
        if (bottomListener != null) {
            bottomListener.onHidePanel();
        }
    }

    /**
     * Falls back to a tag lookup so the panel can still be closed when it was restored by the
     * FragmentManager and the field is empty; it returns quietly if no panel exists.
     */
    private void hideTypeItem() {
        FragmentManager fragmentManager = getChildFragmentManager();
        if (typeItemFragment == null) {
            Fragment f = fragmentManager.findFragmentByTag(SelfieTypeItemFragment.TAG);
            if (f instanceof SelfieTypeItemFragment) {
                typeItemFragment = (SelfieTypeItemFragment) f;
            }
        }
        if (typeItemFragment == null) {
            return;
        }

        onVisibilityChanged(true);

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.hide(typeItemFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    // true when the selected suit has id "0"
    private boolean isSuitSelected() {
        OxygenSuitBean bean = OxygenSuitModelProxy.getInstance().getSelectBean(disableMotionSplittingOnce());
        return bean != null && bean.getId().equals("0");
    }

    /**
     * Back closes only the type-item panel; the whole beauty panel closes through the back icon
     * instead.
     */
    @Override
    public void onBackPressed2() {
        hideTypeItem();
    }

    /**
     * EventBus registration lasts from onCreate to onDestroy, so MoreFlag events can arrive while
     * the view is gone, when selectTab's isAdded check is the only guard.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.selfie_camera_beauty_fragment, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Delivered on the main thread because it touches views. When there is no more, the tab
     * remembered in tabType is reselected without statistics; if it is already visible, selectTab
     * returns early.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MoreFlag e) {
        if (!e.getHasMore()) {
            selectTabByType(tabType);
        }
    }

    /**
     * Saves the makeup and atmosphere choices for the selfie suit type each time the fragment
     * pauses.
     */
    @Override
    public void onPause() {
        super.onPause();
        OxygenSuitModelProxy.getInstance().storeMakeupAndAtmosphere(disableMotionSplittingOnce());
    }

    /**
     * The order matters: views are bound first because the later calls use them. The body tab
     * state is read from isToggled, then colours are set for the current ratio and the first tab
     * is chosen; toggle() runs last, after isToggled has already been read.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        backIcon = view.findViewById(R.id.iv_selfie_suit_back);
        backIcon.setOnClickListener(this);

        alphaSeekBar = view.findViewById(R.id.tdsb_selfie_alpha);
        tabUnderline = view.findViewById(R.id.v_selfie_tab_underline);
        facePartTab = view.findViewById(R.id.tv_selfie_face_part);
        facePartTab.setOnClickListener(this);
        atmosphereTab = view.findViewById(R.id.tv_selfie_atmosphere);
        atmosphereTab.setOnClickListener(this);
        makeupTab = view.findViewById(R.id.tv_selfie_makeup);
        makeupTab.setOnClickListener(this);
        bodyTab = view.findViewById(R.id.tv_selfie_body);
        bodyTab.setOnClickListener(this);

        bodySpaceView = view.findViewById(R.id.v_selfie_body_space);

        // A toggled presenter passes false here, and the body tab is dimmed at once because its
        // fragment does not exist yet.
        applyBeautyState(!((ToggleContract.TogglePresenter) getPresenter()).isToggled());

        mCurAspectRatioEnum = CameraDelegater.AspectRatioEnum.getAspectRatio(ScreenUtils.getScreenRatio());
        onAspectRatioChanged(mCurAspectRatioEnum);

        Bundle bundle = getArguments();
        int tab = 0;
        if (bundle != null) {
            tab = bundle.getInt("KEY_INIT_TAB_TYPE");
        }
        // A missing bundle leaves tab at 0, which selectTabByType maps to face part.
        selectTabByType(tab);

        ((ToggleContract.TogglePresenter) getPresenter()).toggle();
    }
}
