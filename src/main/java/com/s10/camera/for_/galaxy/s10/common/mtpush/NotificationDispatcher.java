/*
 * Decides how an incoming PushMessage reaches the user. A lazily created singleton holds the
 * system NotificationManager and an executor. send picks a notification id from the message host.
 * It then either posts an EventBus Marker, when the screen is on and the app is in front, or
 * queues a NotifyTask. Each task asks NotificationHelper to build the notification; once it is
 * built, the task posts it under that id and logs the push id. Both send overloads are
 * synchronized on the singleton.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.common.utils.DeviceUtil;
import com.s10.camera.for_.galaxy.s10.event.Marker;
import com.s10.camera.for_.galaxy.s10.framework.common.util.task.ExecutorManager;

import org.greenrobot.eventbus.EventBus;

import java.util.concurrent.Executor;

/**
 * 处理消息
 */
public class NotificationDispatcher {

    private static NotificationDispatcher instance;
    private NotificationManager notificationManager = null;
    private Executor executor;


    private NotificationDispatcher() {
        notificationManager = (NotificationManager) OxygenApplication.getContext().getSystemService
                (Context.NOTIFICATION_SERVICE);
        executor = ExecutorManager.getSingleExecutor();
    }

    /**
     * Maps the uri host to a fixed id, so messages with the same host replace one another's
     * notification. "feedback" gives 100 and "opencamera" gives 1; empty or any other host shares
     * 10001.
     */
    private int getNotificationId(String message) {
        if (TextUtils.isEmpty(message)) {
            return 10001;
        }
        switch (message) {
            case "feedback":
                return 100;
            case "opencamera":
                return 1;
            default:
                return 10001;
        }
    }

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public synchronized static NotificationDispatcher getInstance() {
        if (instance == null) {
            instance = new NotificationDispatcher();
        }
        return instance;
    }

    /**
     * 推送消息
     *
     * @param pushInfo 自定义
     */
    public synchronized void send(PushMessage pushInfo) {
        if (pushInfo == null) {
            return;
        }
        send(pushInfo, getNotificationId(pushInfo.getHost()));
    }

    public synchronized void send(PushMessage pushInfo, int notificationId) {
        if (pushInfo == null) {
            return;
        }
        //当前是亮屏以及 app 运行在前台不做推送通知，以 event bus 的方式通知相关消息
        if (DeviceUtil.isScreenOn()
                && DeviceUtil.isAppOnTop(OxygenApplication.getContext())) {

            // In the foreground only the feedback host produces a Marker event; every other
            // message is dropped here without a notification.
            if ("feedback".equals(pushInfo.getHost())) {
                EventBus.getDefault().post(new Marker());
            }
            return;
        }

        // Zero or negative ids fall back to 10001.
        if (notificationId <= 0) {
            notificationId = 10001;
        }
        executor.execute(new NotifyTask(notificationId, pushInfo));
    }

    public class NotifyTask implements Runnable {
        private int notificationId;
        private PushMessage message;

        public NotifyTask(int notificationId, PushMessage message) {
            this.notificationId = notificationId;
            this.message = message;
        }

        @Override
        public void run() {
            if (notificationManager == null) {
                return;
            }
            //发送通知的三个必要因素：小图标、标题、内容
            NotificationHelper.showNotification(notificationId, message, notificationManager, new NotificationHelper.NotificationCallback() {
                @Override
                public void onNotificationBuilt(Notification notification) {
                    // The helper reports null when the message lacks a title or description, so
                    // nothing is posted or logged in that case.
                    if (notificationManager != null && notification != null) {
                        notificationManager.notify(notificationId, notification);
                        PushTracker.logPushReceived(message.getId());
                    }
                }
            });
        }
    }
}
