/*
 * Helpers for push bookkeeping. logPushReceived only writes a debug line, and onPushClicked
 * reports a click through MeituPush.requestMsgClick; both skip empty or null ids.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush;

import android.text.TextUtils;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

public class PushTracker {

    public static void logPushReceived(String pushId) {

        if (TextUtils.isEmpty(pushId)) {
            return;
        }

        Debug.a(">>>>onReceiveNoticePush pushId = " + pushId);
    }

    public static void onPushClicked(String pushId,PushChannel pushChannel, PushInfo pushInfo) {
        if (TextUtils.isEmpty(pushId)) {
            return;
        }

        MeituPush.requestMsgClick(pushInfo, pushChannel);
    }
}
