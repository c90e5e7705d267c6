/*
 * A web activity that, after the base setup, shows the top bar and clears hasNoAcceptString when
 * the intent carries a non-empty string under acceptStringKey.
 */
package com.s10.camera.for_.galaxy.s10.common.activity;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 版权声明
 */
public class LicenseWebViewActivity extends CommonWebviewActivity {
    private boolean hasNoAcceptString = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTopVisible(true);
        String acceptString = getIntent().getStringExtra(CommonWebviewActivity.acceptStringKey);
        if (!TextUtils.isEmpty(acceptString)) {
            hasNoAcceptString = false;
        }
    }
}
