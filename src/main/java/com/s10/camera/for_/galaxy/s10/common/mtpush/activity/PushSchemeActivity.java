/*
 * Routes a tap on a push notification. On each resume it reads the intent's data URI and opens
 * home if there is none. Otherwise it records the click with PushTracker when an id and push info
 * are both present, and resolves setID from the extras or the URI query. It then opens the
 * feedback screen for host "feedback" and the camera for any other host. In every path the
 * activity finishes itself after starting the next screen.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;
import com.s10.camera.for_.galaxy.s10.common.activity.BaseActivity;
import com.s10.camera.for_.galaxy.s10.common.mtpush.PushTracker;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.PushStatistics;
import com.s10.camera.for_.galaxy.s10.selfie.util.ActivityUtil;
import com.s10.camera.for_.galaxy.s10.setting.activity.FeedbackActivity;

/**
 * 用于处理推送跳转的中间页
 */
public class PushSchemeActivity extends BaseActivity {

    @Override
    protected void onResume() {
        super.onResume();
        Uri data = getIntent().getData();
        if (data == null) {
            ActivityUtil.openHome(this);
            finish();
            return;
        }
        String scheme = data.getScheme();
        String host = data.getHost();
        String id = getIntent().getStringExtra("id");
        PushInfo pushInfo = (PushInfo) getIntent().getSerializableExtra("push_info");
        // A missing channel extra falls back to -1 before being mapped to a PushChannel.
        PushChannel pushChannel = PushChannel.getPushChannel(getIntent().getIntExtra("push_channel", -1));
        if (!TextUtils.isEmpty(id) && pushInfo != null) {
            PushTracker.onPushClicked(id, pushChannel, pushInfo);
        }
        String str = getIntent().getStringExtra("setID");
        // The setID extra wins; the URI query parameter is only consulted when the extra is null
        // or empty.
        if (TextUtils.isEmpty(str)) {
            try {
                str = data.getQueryParameter("setID");
            } catch (Exception e) {
                Debug.c(e);
            }
        }
        // This condition is true for every host except "feedback", so a null or unknown host such
        // as "foo" also opens the camera.
        if ("opencamera".equals(host) || !"feedback".equals(host)) {
            ActivityUtil.openCamera(PushSchemeActivity.this, str, getIntent().getBooleanExtra("custom_mt_push", false));
        } else {
            Intent intent = new Intent(PushSchemeActivity.this, FeedbackActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("extral_push", true);
            startActivity(intent);
        }
        // Statistics use the same id-and-info guard as the tracker, but are reported after
        // navigation has been started.
        if (!TextUtils.isEmpty(id) && pushInfo != null) {
            PushStatistics.reportPushClick(id);
        }
        finish();
    }
}
