/*
 * Receives push events from the push SDK and routes them. An arriving message is wrapped with its
 * channel and handed to the NotificationDispatcher singleton, which either shows a system
 * notification or posts an in-app event. A tapped message is turned into an activity intent by
 * NotificationHelper.buildIntent and started in a new task. Token updates are only logged.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush;

import android.content.Context;
import android.content.Intent;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.pushkit.sdk.MeituPush;
import com.renvozo.pushkit.sdk.MeituPushReceiver;
import com.renvozo.pushkit.sdk.info.PushChannel;
import com.renvozo.pushkit.sdk.info.PushInfo;

public class MTPushBroadcastReceiver extends MeituPushReceiver {

    /**
     * 接收通知消息
     *
     * @param context    上下文（可用于打开Activity，弹出提示等）
     * @param pushInfo   通知消息实体
     * @param pushChannel 通过推送渠道（小米等）
     */
    @Override
    protected void onPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
        Debug.a("MTPushBroadcastReceiver", "on push info = " + pushInfo);
        // The wrapper carries both the payload and the channel, so later steps read the host,
        // popup fields and channel id from one PushMessage.
        PushInfoWrapper wrapper = new PushInfoWrapper(pushInfo, pushChannel);
        NotificationDispatcher.getInstance().send(wrapper);
    }

    /**
     * 通知消息被点击
     *
     * @param context    上下文（可用于打开Activity，弹出提示等）
     * @param pushInfo   通知消息实体
     * @param pushChannel 通过推送渠道（小米等）
     */
    @Override
    protected void onClickedPush(Context context, PushInfo pushInfo, PushChannel pushChannel) {
        Debug.a("MTPushBroadcastReceiver", "on onClickedPush info = " + pushInfo + " " +
                "pushChannel = " + pushChannel);
        if (pushInfo != null) {
            PushTracker.logPushReceived(pushInfo.id);
        }
        // Passes 0 as the notification id, so the PARAM_NOTIFICATION_ID extra is 0 for intents
        // built from a click here.
        Intent intent = NotificationHelper.buildIntent(0,
                new PushInfoWrapper(pushInfo, pushChannel));
        try {
            // The receiver context is not an Activity, so NEW_TASK is required to start an
            // activity from it. CLEAR_TASK also clears any existing task for that activity before
            // it opens.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Debug.c(e);
        } finally {
            // Runs in finally, so notifications on the XIAO_MI channel are cleared whether or not
            // the activity started.
            if (PushChannel.XIAO_MI.equals(pushChannel)) {
                MeituPush.clearNotification();
            }
        }
    }

    /**
     * 接收token
     *
     * @param context    上下文（可用于打开Activity，弹出提示等）
     * @param token 注册后change的token
     * @param pushChannel 通过推送渠道（小米等）
     */
    @Override
    protected void onReceiveToken(Context context, String token, PushChannel pushChannel) {
        Debug.a("MTPushBroadcastReceiver", "on onReceiveToken token = " + token);
    }
}
