/*
 * Hosts a web page in a fragment, configured from intent extras or, after recreation, from the
 * saved instance state. onCreate sets the layout and then calls parseArguments, which reads the
 * url, title and flags; it builds the views only when the url is non-empty and otherwise finishes
 * at once. Back presses go to the fragment first and close the activity only when the page cannot
 * go back. An event bus links instances: each new one posts a Stub that makes earlier registered
 * ones finish, and a push-launched one posts a Sentinel as it closes.
 */
package com.s10.camera.for_.galaxy.s10.common.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.fragment.BaseWebviewFragment;
import com.s10.camera.for_.galaxy.s10.common.fragment.CommonWebviewFragment;
import com.s10.camera.for_.galaxy.s10.event.Sentinel;
import com.s10.camera.for_.galaxy.s10.event.Stub;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 通用的WebView Activity,根据intent extra配置.
 */

public class CommonWebviewActivity extends BaseActivity implements View.OnClickListener, CommonWebviewFragment.Listener {

    public static String linkUrlKey = "linkurl";
    public static String titleKey = "WEBVIEW_TITLE";
    public static String longPressSaveKey = "WEBVIEW_LONGPRESS_SAVE";
    public static String hideCloseBtnKey = "WEBVIEW_HIDE_CLOSE_BTN";
    public static String hideRightBtnKey = "WEBVIEW_HIDE_RIGHT_BTN";
    public static String acceptStringKey = "WEBVIEW_ACCEPT_STRING";

    private TextView titleView;
    private boolean pushLaunched = false;

    private String url;
    private String title;
    private BaseWebviewFragment webviewFragment;
    private RelativeLayout topLayout;

    private boolean hideCloseBtn = false;


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_back:
                handleBackPressed();
                break;

            default:
                break;
        }
    }

    int getLayoutId() {
        return R.layout.common_webview_activity;
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tv_title);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        findViewById(R.id.ibtn_back).setOnClickListener(this);
        // After recreation, the fragment manager already holds the fragment under
        // BaseWebviewFragment.TAG, so it is reused rather than added a second time.
        // commitAllowingStateLoss lets the commit go through even after state has been saved.
        webviewFragment = (BaseWebviewFragment) getSupportFragmentManager().findFragmentByTag(BaseWebviewFragment.TAG);
        if (null == webviewFragment) {
            webviewFragment = createFragment();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_content, webviewFragment,
                            BaseWebviewFragment.TAG)
                    .commitAllowingStateLoss();
        }
        topLayout = (RelativeLayout) findViewById(R.id.rl_webview_top);
    }

    protected BaseWebviewFragment createFragment() {
        return CommonWebviewFragment.newInstance(url,getIntent().getBooleanExtra(longPressSaveKey,false));
    }

    /**
     * topLayout is set only in initViews, which is skipped when the url is empty, hence the null
     * check.
     */
    protected void setTopVisible(boolean isVisible) {
        if (topLayout != null) {
            topLayout.setVisibility(isVisible? View.VISIBLE : View.GONE);
        }
    }

    protected void handleBackPressed() {
        if(!webviewFragment.goBackIfPossible()){
            finishActivity();
        }
    }

    private void finishActivity() {
        // The Sentinel is posted only for push launches whose intent does not carry
        // PUSH_ONLY_CLOSE_MYSELF set to true.
        if (pushLaunched && !getIntent().getBooleanExtra("PUSH_ONLY_CLOSE_MYSELF",false)) {
            EventBus.getDefault().post(new Sentinel());
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (webviewFragment != null) {
            webviewFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        handleBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        parseArguments(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Stub stub) {
        // Any Stub posted by a newer instance's parseArguments closes this one, so opening a new
        // web page closes the ones opened before it.
        if (stub != null) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys match the ones parseArguments reads back from savedInstanceState.
        outState.putBoolean("extral_push", pushLaunched);
        outState.putString(linkUrlKey, url);
        outState.putString(titleKey, title);
        outState.putBoolean(hideCloseBtnKey,hideCloseBtn);
    }

    protected void parseArguments(Bundle savedInstanceState) {
        // Because the Stub is posted before this instance registers, this instance does not
        // receive its own Stub; only previously registered instances do.
        EventBus.getDefault().post(new Stub());
        EventBus.getDefault().register(this);
        if (savedInstanceState == null) {
            Intent intent = getIntent();
            if (null != intent) {
                pushLaunched = intent.getBooleanExtra("extral_push", false);
                url = intent.getStringExtra(linkUrlKey);
                // A missing title extra becomes an empty string, while a restored title may be
                // null. In both cases initViews sets the text only when it is non-empty.
                title = intent.hasExtra(titleKey) ? intent.getStringExtra(titleKey) : "";
                hideCloseBtn = intent.getBooleanExtra(hideCloseBtnKey,false);

            }
        } else {
            pushLaunched = savedInstanceState.getBoolean("extral_push", false);
            url = savedInstanceState.getString(linkUrlKey);
            title = savedInstanceState.getString(titleKey);
            hideCloseBtn = savedInstanceState.getBoolean(hideCloseBtnKey,false);
        }

        // An empty or null url ends the activity without building views, so webviewFragment and
        // topLayout stay null.
        if (TextUtils.isEmpty(url)) {
            finish();
        } else {
            initViews();
        }
    }

    @Override
    public void onTitleChanged(String title) {

    }

    @Override
    public void onCloseButtonChanged(boolean show) {

    }
}
