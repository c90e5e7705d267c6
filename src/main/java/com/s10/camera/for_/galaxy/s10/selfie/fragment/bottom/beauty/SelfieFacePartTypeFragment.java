/*
 * Drives the selfie face-part adjustment panel: the adapter lists face-part packages, the
 * presenter receives the chosen package and seek bar progress, and a host-supplied two-direction
 * seek bar edits the selected sub item's strength. State shared across these calls is the change
 * flag in the FacePartModelProxy singleton, keyed by getType(). Selection, alpha changes and
 * dragging set the flag, a confirmed reset clears it, and disableMotionSplittingOnce reads it. The
 * seek bar is set up from the presenter's selected sub item when the view is created and each time
 * the fragment is shown again. Every seek bar helper does nothing until setSeekBar has supplied a
 * bar.
 */
package com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.beauty;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.renvozo.library.util.res.ResourceUtils;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.bean.FacePartSubItemBean;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.BaseBubbleSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.bubbleseekbar.TwoDirSeekBar;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.AbsPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.data.FacePartPackageBean;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.SelfieFacePartTypeAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.adapter.AbstractPackageAdapter;
import com.s10.camera.for_.galaxy.s10.selfie.animation.SelfieAnimations;
import com.s10.camera.for_.galaxy.s10.selfie.contract.panel.PartContract;
import com.s10.camera.for_.galaxy.s10.selfie.fragment.bottom.base.AbsTypeFragment;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.selfie.presenter.effect.FacePartPresenter;
import com.s10.camera.for_.galaxy.s10.selfie.util.FacePartPrefs;

/**
 * 五官调整
 */
public class SelfieFacePartTypeFragment extends AbsTypeFragment implements
        AbstractPackageAdapter.OnItemClickListener, PartContract.PartView {
    public static final String TAG = SelfieFacePartTypeFragment.class.getSimpleName();
    /**
     * Supplied from outside through setSeekBar rather than found in this fragment's layout, so it
     * may be null; every helper below checks for null before touching it.
     */
    protected TwoDirSeekBar seekBar;

    @Override
    protected AbstractPackageAdapter createAdapter() {
        return new SelfieFacePartTypeAdapter();
    }

    @Override
    public MvpPresenter createPresenter() {
        return createFacePartPresenter();
    }

    public PartContract.PartPresenter createFacePartPresenter() {
        return new FacePartPresenter();
    }

    /**
     * Sets baseline type 1, then forwards progress events to notifyProgressChanged. During a drag
     * it passes up=false, and on release it passes up=true with fromUser forced to true. Both
     * callbacks return early while the fragment is not visible, so the bar cannot change this
     * panel while it is hidden.
     */
    public void setSeekBar(TwoDirSeekBar seekBar) {
        this.seekBar = seekBar;
        if (this.seekBar != null) {
            this.seekBar.setBaseLineType(1);
            this.seekBar.setOnProgressChangedListener(new BaseBubbleSeekBar.OnProgressChangedListener() {
                @Override
                public void onProgressFinally(int progress, float progressFloat) {

                }

                @Override
                public void onProgressSet(int progress) {

                }

                @Override
                public void onProgressChanged(boolean fromUser, int progress, float progressFloat) {
                    if (!isVisible())
                        return;
                    notifyProgressChanged(fromUser, progress, false);
                }

                @Override
                public void onProgressActionUp(final int progress, final float progressFloat) {
                    if (!isVisible())
                        return;
                    notifyProgressChanged(true, progress, true);
                }

                @Override
                public void onStartTracking() {

                }
            });
        }
    }

    /**
     * Key for every FacePartModelProxy flag read and write in this class; overridable, so a
     * subclass can keep its change state under another type.
     */
    protected FacePartModelProxy.TypeEnum getType() {
        return FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    }

    @Override
    public void onPackageChanged(AbsPackageBean packageBean) {
        FacePartModelProxy.getInstance().setIsAnythingChange(true, getType());
        super.onPackageChanged(packageBean);
    }

    @Override
    public void onItemSelected(boolean selected, AbsPackageBean packageBean, View view) {
        // Packages that are not FacePartPackageBean are ignored entirely.
        if (!(packageBean instanceof FacePartPackageBean)) {
            return;
        }
        FacePartPackageBean facePartPackageBean = (FacePartPackageBean) packageBean;
        // Type 2 packages skip the seek bar and presenter here. Both selection and deselection go
        // to the listener returned by getTypeListener, and only a selection is reported.
        if (facePartPackageBean.getType() == 2) {
            AbstractPackageAdapter.OnItemClickListener listener = getTypeListener();
            if (listener != null) {
                listener.onItemSelected(selected, packageBean, view);
            }
            if (selected) {
                //埋点：五官调整
                SelfieStatistics.reportBeautyEffectClick(2);
            }
            return;
        } else {
            // For all other types only a selection matters; deselecting, or having no selected sub
            // item, leaves the bar and presenter untouched.
            if (!selected) {
                return;
            }
            FacePartSubItemBean defaultItem = facePartPackageBean.getSelectSubItemBean();
            if (defaultItem == null) {
                return;
            }
            // The flag is set only when the item's int type is 101, 102 or 103, differs from the
            // stored default, and the flag is not already set. For example, with default 102,
            // picking 101 marks a change, but picking 102 does not.
            if ((101 == defaultItem.getIntType() || 102 == defaultItem.getIntType() || 103 == defaultItem.getIntType())
                    && FacePartPrefs.getDefaultSlimFaceType() != defaultItem.getIntType()
                    //相同的大瘦脸效果，不认为有修改
                    && !FacePartModelProxy.getInstance().isAnythingChange(getType())) {
                FacePartModelProxy.getInstance().setIsAnythingChange(true, getType());
            }
            // The range and suggest marker are configured before the item's alpha is applied as
            // progress.
            updateSeekBar(defaultItem.isSeekBarTwoSide(), defaultItem.getSuggestAlpha());

            setSeekBarProgress(defaultItem.getAlpha());
            // Fades the bar in only when it is currently hidden; if it is already visible it is
            // simply kept visible without animating.
            if (seekBar != null && seekBar.getVisibility() != View.VISIBLE) {
                SelfieAnimations.fadeInSeekBar(seekBar, getView());
            } else {
                setSeekBarVisible(true);
            }
            ((PartContract.PartPresenter) getPresenter()).setPackage((FacePartPackageBean) packageBean);
            // Reports the sub item's int type, while type 2 packages above report a fixed 2.
            SelfieStatistics.reportBeautyEffectClick(defaultItem.getIntType());
        }
    }

    @Override
    public void onPackageAlphaChanged(AbsPackageBean base) {
        FacePartModelProxy.getInstance().setIsAnythingChange(true, getType());
        super.onPackageAlphaChanged(base);
    }

    protected void setSeekBarVisible(boolean visibility) {
        if (seekBar == null) {
            return;
        }
        seekBar.setVisibility(visibility ? View.VISIBLE : View.GONE);
    }

    /**
     * Two-sided items get section marks and a range of -50 to 50, passing 0.5f as the first
     * argument. One-sided items get 0 to 100 with 0.0f. The bar is refreshed and then given the
     * suggest value for its marker.
     */
    protected void updateSeekBar(boolean isTwoSize, int suggestValue) {
        if (seekBar == null) {
            return;
        }
        if (isTwoSize) {
            seekBar.setShowSectionMark(true);
            seekBar.setRange(0.5f, -50, 50);
        } else {
            seekBar.setShowSectionMark(false);
            seekBar.setRange(0.0f, 0, 100);
        }
        seekBar.refresh(true);
        seekBar.setSuggestValue(suggestValue);
    }

    protected void setSeekBarProgress(int progress) {
        if (seekBar == null) {
            return;
        }
        seekBar.setProgress(progress);
    }

    /**
     * Requires the fragment to be attached because the dialog is built on getActivity(). The reset
     * click is reported before the user decides, and cancelling does nothing more.
     */
    @Override
    protected void onResetRequested() {
        if (!isAdded())
            return;
        //埋点：重置
        SelfieStatistics.reportBeautyEffectClick(0);
        new CommonDialog.Builder(getActivity())
                .setMessage(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_tips))
                .setPositiveButton(ResourceUtils.getString(R.string.selfie_camera_beauty_reset_text), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirm, clears the change flag, commits through the presenter and
                        // redraws the list. It then puts the bar back to the presenter's selected
                        // sub item alpha, if there is one, and refreshes the reset button's alpha.
                        if (getAdapter() == null) {
                            return;
                        }
                        FacePartModelProxy.getInstance().setIsAnythingChange(false, getType());
                        ((PartContract.PartPresenter) getPresenter()).commit();
                        getAdapter().notifyDataSetChanged();
                        FacePartSubItemBean facePartSubItemBean = ((PartContract.PartPresenter) getPresenter()).getSelectedSubItem();
                        if (facePartSubItemBean != null) {
                            setSeekBarProgress(facePartSubItemBean.getAlpha());
                        }
                        updateResetAlpha();
                        //埋点：强调重置
                        SelfieStatistics.reportBeautyResetConfirm();
                    }
                }).setNegativeButton(ResourceUtils.getString(R.string.common_cancel), null).create().show();
    }

    /**
     * Returns true whenever any face-part change is flagged for this type.
     */
    @Override
    protected boolean disableMotionSplittingOnce() {
        return FacePartModelProxy.getInstance().isAnythingChange(getType());
    }

    /**
     * User changes select the part by progress in the presenter and set the change flag. On
     * release they also report the selected sub item's type. Non-user changes during a drag do
     * nothing. On release, when an adapter exists, the adapter is told via onChangeAlphaUp, the
     * flag is set again and the reset alpha is refreshed.
     */
    protected void notifyProgressChanged(boolean fromUser, int progress, boolean up) {
        if (fromUser) {
            ((PartContract.PartPresenter) getPresenter()).selectPart(progress);
            if (!FacePartModelProxy.getInstance().isAnythingChange(getType())) {
                FacePartModelProxy.getInstance().setIsAnythingChange(true, getType());
            }
            if (FacePartModelProxy.getInstance().getSelectFacePartSubItemBean(getType()) != null && up) {
                //埋点：五官调整滑动条调整
                SelfieStatistics.reportBeautySeekBarChange(
                        FacePartModelProxy.getInstance().getSelectFacePartSubItemBean(getType()).getIntType());
            }
        }
        if (!up)
            return;
        if (getAdapter() != null) {
            getAdapter().onChangeAlphaUp();
            FacePartModelProxy.getInstance().setIsAnythingChange(true, getType());
            updateResetAlpha();
        }
    }

    /**
     * When the fragment becomes visible again, the bar is rebuilt from the presenter's selected
     * sub item, including range, suggest value and progress, and hidden when there is none.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            FacePartSubItemBean facePartSubItemBean = ((PartContract.PartPresenter) getPresenter()).getSelectedSubItem();
            boolean seekVisible;
            if (facePartSubItemBean != null) {
                updateSeekBar(facePartSubItemBean.isSeekBarTwoSide(), facePartSubItemBean.getSuggestAlpha());
                setSeekBarProgress(facePartSubItemBean.getAlpha());
                seekVisible = true;
            } else {
                seekVisible = false;
            }
            setSeekBarVisible(seekVisible);
        }
    }

    /**
     * Asks the presenter to reset before the base pause runs.
     */
    @Override
    public void onPause() {
        ((PartContract.PartPresenter) getPresenter()).reset();
        super.onPause();
    }

    /**
     * Registers this fragment as the adapter's type listener so type 2 selections route through
     * onItemSelected. It then gives the adapter the recycler view and runs the same seek bar sync
     * used by onHiddenChanged.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AbstractPackageAdapter abstractPackageAdapter = getAdapter();
        boolean seekVisiable = false;
        if (abstractPackageAdapter != null) {
            abstractPackageAdapter.setOnTypeListener(this);
            abstractPackageAdapter.setRecyclerView(getRecyclerView());
        }
        FacePartSubItemBean facePartSubItemBean = ((PartContract.PartPresenter) getPresenter()).getSelectedSubItem();
        if (facePartSubItemBean != null) {
            updateSeekBar(facePartSubItemBean.isSeekBarTwoSide(), facePartSubItemBean.getSuggestAlpha());
            setSeekBarProgress(facePartSubItemBean.getAlpha());
            seekVisiable = true;
        }
        setSeekBarVisible(seekVisiable);
    }
}
