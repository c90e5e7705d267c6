// Stand-in for the push SDK's receiver base: turns the SDK's broadcasts (a push payload arrived, a
// notification was clicked, a token was issued) into the onPush / onClickedPush / onReceiveToken calls.
package com.renvozo.pushkit.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.renvozo.pushkit.PushRequests;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

public abstract class MeituPushReceiver extends BroadcastReceiver {

    public static final String ACTION_PUSH = "com.renvozo.pushkit.action.PUSH";
    public static final String ACTION_CLICK = "com.renvozo.pushkit.action.CLICK";
    public static final String ACTION_TOKEN = "com.renvozo.pushkit.action.TOKEN";
    /** Payload JSON of a message (ACTION_PUSH, ACTION_CLICK). */
    public static final String EXTRA_PAYLOAD = "payload";
    /** Token text (ACTION_TOKEN). */
    public static final String EXTRA_TOKEN = "token";
    /** Channel id, see PushChannel.getPushChannelId. */
    public static final String EXTRA_CHANNEL = "channel";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || intent.getAction() == null) {
            return;
        }
        PushChannel channel = PushChannel.getPushChannel(intent.getIntExtra(EXTRA_CHANNEL, PushChannel.MT_PUSH.getPushChannelId()));
        switch (intent.getAction()) {
            case ACTION_PUSH: {
                PushInfo info = PushRequests.parsePushInfo(intent.getStringExtra(EXTRA_PAYLOAD));
                if (info != null) {
                    onPush(context, info, channel);
                }
                break;
            }
            case ACTION_CLICK: {
                PushInfo info = PushRequests.parsePushInfo(intent.getStringExtra(EXTRA_PAYLOAD));
                if (info != null) {
                    onClickedPush(context, info, channel);
                }
                break;
            }
            case ACTION_TOKEN:
                onReceiveToken(context, intent.getStringExtra(EXTRA_TOKEN), channel);
                break;
            default:
                break;
        }
    }

    protected void onPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
    }

    protected void onClickedPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
    }

    protected void onReceiveToken(Context context, String token, PushChannel pushChannel) {
    }
}
