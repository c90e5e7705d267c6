/*
 * Settings screen that shows four image-option switches, a version line and several link rows, and
 * acts as the view of an update presenter. initData2 loads each switch from AppInfo and wires the
 * clicks; toggling a switch writes the new value back to AppInfo and reports it to statistics.
 * Tapping the version row asks the presenter from createPresenter to check for updates, and the
 * presenter answers through showLoading, hideLoading and showUpdateDialog. The other rows open the
 * market rating page, the feedback screen, or web views for the license and privacy pages.
 */
package com.s10.camera.for_.galaxy.s10.setting.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.renvozo.library.analytics.annotation.StatisticsPage;
import com.renvozo.mvp.base.view.MvpPresenter;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.activity.AbsOxygenMvpBaseActivity;
import com.s10.camera.for_.galaxy.s10.common.activity.CommonWebviewActivity;
import com.s10.camera.for_.galaxy.s10.common.activity.LicenseWebViewActivity;
import com.s10.camera.for_.galaxy.s10.common.activity.UserProtocolWebViewActivity;
import com.s10.camera.for_.galaxy.s10.common.component.camera.config2.CameraSupportChecker;
import com.s10.camera.for_.galaxy.s10.common.utils.MarketUtil;
import com.s10.camera.for_.galaxy.s10.common.utils.UpdateDialogUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppInfo;
import com.s10.camera.for_.galaxy.s10.framework.common.util.EventLogger;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.LoadingDialog;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.ksw.SwitchButton;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.PushStatistics;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SelfieStatistics;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.SwitchStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.util.StatusBarUtil;
import com.s10.camera.for_.galaxy.s10.setting.bean.UpdateData;
import com.s10.camera.for_.galaxy.s10.setting.contract.UpdateContract;
import com.s10.camera.for_.galaxy.s10.setting.presenter.UpdatePresenterImpl;

@StatisticsPage(name = "settingpage")
public class SettingActivity extends AbsOxygenMvpBaseActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, UpdateContract.UpdateView {
    private static final String TAG = "SettingActivity";


    /**
     * Replaced by a new dialog on each showLoading call, and set back to null by hideLoading once
     * dismissed.
     */
    private LoadingDialog loadingDialog;
    /**
     * Kept so that a dialog still on screen is dismissed before showUpdateDialog shows the next
     * one.
     */
    private CommonDialog updateDialog;

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {


    }

    @Override
    protected void initWindow() {
        // Base window setup runs first, then the status bar gets the white color and the dark mode
        // from StatusBarUtil.
        super.initWindow();
        StatusBarUtil.setStatusBarColor(this, R.color.white_1);
        StatusBarUtil.setStatusBarDarkMode(this);
    }

    @Override
    protected void initViews() {
        setContentView(R.layout.setting_activity);
    }

    @Override
    protected void initData2() {

        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // Each switch gets its stored value through setCheckedImmediately before the listener is
        // attached, so restoring the saved state never reaches onCheckedChanged and causes no
        // write or statistics report.
        SwitchButton beautyAcneSbtn = (SwitchButton) findViewById(R.id.setting_beauty_acne);
        beautyAcneSbtn.setCheckedImmediately(AppInfo.isRemoveAcneEnabled());
        beautyAcneSbtn.setOnCheckedChangeListener(this);

        SwitchButton beautyNevusSbtn = (SwitchButton) findViewById(R.id.setting_beauty_nevus);
        beautyNevusSbtn.setCheckedImmediately(AppInfo.isRemoveNevusEnabled());
        beautyNevusSbtn.setOnCheckedChangeListener(this);

        SwitchButton addWaterMarkerSbtn = (SwitchButton) findViewById(R.id.sbtn_setting_add_water_marker);
        addWaterMarkerSbtn.setCheckedImmediately(AppInfo.isWatermarkEnabled());
        addWaterMarkerSbtn.setOnCheckedChangeListener(this);

        findViewById(R.id.rl_setting_original).setVisibility(View.VISIBLE);

        SwitchButton savcOriginalPic = (SwitchButton) findViewById(R.id.setting_if_save_ori);
        savcOriginalPic.setCheckedImmediately(AppInfo.isSaveOriginalEnabled());
        savcOriginalPic.setOnCheckedChangeListener(this);

        TextView tvTips;

        // The version label comes from a format string filled with the version name from
        // AppConfig.
        String versionName = getResources().getString(R.string.setting_version_name, AppConfig.getInstance().getVersionName());
        // Debug builds also show the camera support report from CameraSupportChecker in a text
        // view that otherwise keeps the visibility the layout gives it.
        if (AppConfig.isDebug()) {
            versionName += "";

            tvTips = (TextView) findViewById(R.id.tv_setting_skeleton_support_info);
            tvTips.setText(CameraSupportChecker.buildDebugInfo());
            tvTips.setVisibility(View.VISIBLE);
        }

        ((TextView) findViewById(R.id.tv_setting_version)).setText(versionName);

        // All five rows share this activity as listener, and onClick tells them apart by view id.
        findViewById(R.id.setting_linke_us).setOnClickListener(this);
        findViewById(R.id.setting_feedback_rl).setOnClickListener(this);
        findViewById(R.id.setting_version_rl).setOnClickListener(this);
        findViewById(R.id.setting_license_rl).setOnClickListener(this);
        findViewById(R.id.setting_privacy_rl).setOnClickListener(this);

    }

    private void closeActivity() {
        finish();
    }

    /**
     * The presenter built here is the one onClick casts to UpdateContract.UpdatePresenter, so it
     * has to stay an UpdatePresenter.
     */
    @Override
    public MvpPresenter createPresenter() {
        return createUpdatePresenter();
    }

    public UpdateContract.UpdatePresenter createUpdatePresenter() {
        return new UpdatePresenterImpl();
    }

    private void openFeedback() {
        Intent intent = new Intent(this, FeedbackActivity.class);
        startActivity(intent);
    }

    private void openPrivacyPolicy() {
        Intent intent = getPrivacyIntent(this);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Returns null for a null context. Otherwise it builds an intent for the user-protocol web
     * view carrying the agreement URL from resources, a built-in address when that string is
     * empty, and the privacy title.
     */
    public Intent getPrivacyIntent(Context context) {
        if (context == null) {
            return null;
        }
        Intent mIntent = new Intent(context, UserProtocolWebViewActivity.class);
        String privacyUrl = OxygenApplication.getInstance().getString(R.string.about_user_agreement_url);
        if(TextUtils.isEmpty(privacyUrl)){
            privacyUrl = "https://api.example/agreements/app/v1.html?lang=en";
        }
        mIntent.putExtra(CommonWebviewActivity.linkUrlKey, privacyUrl);
        mIntent.putExtra(CommonWebviewActivity.titleKey, getResources().getString(R.string.setting_privacy));
        return mIntent;
    }

    private void openLicense() {
        Intent intent = getLicenseIntent(this);
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * Returns null for a null context. Otherwise it builds an intent for the license web view
     * carrying a fixed address and the terms-of-use title.
     */
    public Intent getLicenseIntent(Context context) {
        if (context == null) {
            return null;
        }
        Intent mIntent = new Intent(context, LicenseWebViewActivity.class);
        mIntent.putExtra(CommonWebviewActivity.linkUrlKey, "http://api.example/public/libraries_we_use.html");
        mIntent.putExtra(CommonWebviewActivity.titleKey, getResources().getString(R.string.setting_terms_of_use));
        return mIntent;
    }

    /**
     * Opens the market listing for this app's own package name.
     */
    public void openRating() {
        MarketUtil.openMarket(this, getPackageName());
    }

    /**
     * Called by the update presenter before a check starts. The dialog cannot be dismissed by
     * touching outside it.
     */
    @Override
    public void showLoading() {
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setCanceledOnTouchOutside(false);
        if (null != loadingDialog && !loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    @Override
    public void hideLoading() {
        // Has no effect unless a dialog exists and is showing, so a second call, or a call before
        // showLoading, does nothing.
        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Dispatches by switch id; ids not listed here are ignored.
        switch (buttonView.getId()) {
            case R.id.setting_beauty_acne:
                // The old value is read from AppInfo and reported before the setter runs. Reading
                // it after the setter would report the new value twice.
                SwitchStatistics.reportQubanSwitch(AppInfo.isRemoveAcneEnabled(), isChecked);
                AppInfo.setRemoveAcneEnabled(isChecked);
                break;

            case R.id.setting_beauty_nevus:
                SwitchStatistics.reportQuzhiSwitch(AppInfo.isRemoveNevusEnabled(), isChecked);
                AppInfo.setRemoveNevusEnabled(isChecked);
                break;

            case R.id.sbtn_setting_add_water_marker:
                SwitchStatistics.reportWatermarkSwitch(AppInfo.isWatermarkEnabled(), isChecked);
                AppInfo.setWatermarkEnabled(isChecked);
                break;
            case R.id.setting_if_save_ori:
                // This switch is stored first and only its new value is reported.
                AppInfo.setSaveOriginalEnabled(isChecked);
                SelfieStatistics.reportYuantuSwitch(isChecked);
                break;
            default:
                break;
        }
    }

    @Override
    public void showUpdateDialog(UpdateData updateData, Runnable onConfirm) {
        // The body runs on the UI thread, where dialogs are shown. Loading is hidden even when
        // updateData is null, so a null result just ends the spinner.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                hideLoading();
                if (updateData == null) {
                    return;
                }

                if (updateDialog != null && updateDialog.isShowing()) {
                    updateDialog.dismiss();
                }
                updateDialog = UpdateDialogUtil.createUpdateDialog(SettingActivity.this, updateData.getContent(), onConfirm, null);
                // The show event is reported with an empty first argument and the update id as
                // text.
                PushStatistics.reportPopupShow("", String.valueOf(updateData.id));
                updateDialog.show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // A click that isDoubleClick flags within a 500 ms window is dropped before any event log
        // or row action runs.
        if (isDoubleClick(500L)) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_cancel:
                closeActivity();
                break;
            case R.id.setting_linke_us:
                // Each row logs its own event name before it acts.
                EventLogger.logEvent("setting_function_rating");
                openRating();
                break;
            case R.id.setting_feedback_rl:
                EventLogger.logEvent("setting_function_feedback");
                openFeedback();
                break;
            // Only this row goes through the presenter. Its result comes back later through
            // showLoading, hideLoading and showUpdateDialog.
            case R.id.setting_version_rl:
                EventLogger.logEvent("setting_function_upgrade");
                ((UpdateContract.UpdatePresenter) getPresenter()).checkForUpdate();
                break;
            case R.id.setting_license_rl:
                EventLogger.logEvent("setting_function_tiaokuan");
                openLicense();
                break;
            case R.id.setting_privacy_rl:
                EventLogger.logEvent("setting_function_yinsi");
                openPrivacyPolicy();
                break;
            default:
                break;
        }

    }

}
