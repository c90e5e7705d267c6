/*
 * A web activity for the user protocol page. After the base setup it shows the top bar, and it
 * clears hasNoAcceptString when the intent carries a non-empty string under acceptStringKey.
 */
package com.s10.camera.for_.galaxy.s10.common.activity;

import android.os.Bundle;
import android.text.TextUtils;

/**
 * 用户协议的activity.
 */

public class UserProtocolWebViewActivity extends CommonWebviewActivity {

    private static final String CLASS_NAME = "com.s10.camera.for.galaxy.s10.common.activity.UserProtocolWebViewActivity";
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
