/*
 * Turns a PushMessage into the two Android objects the push flow needs. The first is an
 * ACTION_VIEW intent carrying the message id, channel, setID and popup JSON. The second is a
 * notification built with NotificationCompat. showNotification fills in the title, text and icons,
 * plus a PendingIntent from buildIntent when the message has a uri. It then hops to the main
 * thread, optionally loads the attachment image with Glide into an expanded custom view, and hands
 * the built Notification to a NotificationCallback. The callback receives null instead when the
 * message is null or lacks a title or description.
 */
package com.s10.camera.for_.galaxy.s10.common.mtpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renvozo.library.util.Debug.Debug;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.common.utils.DeviceUtil;
import com.s10.camera.for_.galaxy.s10.framework.common.util.GsonProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotificationHelper {

    public static Intent buildIntent(int notificationId, final PushMessage message) {
        if (message == null) {
            return null;
        }
        Uri uri = Uri.parse(message.getUri());
        String setId = uri.getQueryParameter("setID");

        if (!TextUtils.isEmpty(message.getExtra())) {
            try {
                // Any failure here, including a null parse result, is caught and logged, and the
                // uri value is kept.
                MTPushExtraInfo pushExtraInfo = GsonProvider.getInstance().getGson().fromJson(message.getExtra(), MTPushExtraInfo.class);
                if (!TextUtils.isEmpty(pushExtraInfo.setID)) {
                    setId = pushExtraInfo.setID;
                }
            } catch (Exception e) {
                Debug.c(e);
            }
        }
        Intent activityIntent = new Intent(Intent.ACTION_VIEW, uri);
        activityIntent.putExtra("id", message.getId());
        if (message.getPushChannel() != null) {
            activityIntent.putExtra("push_channel", message.getPushChannel().getPushChannelId());
        }
        if (message.getPushInfo() != null) {
            activityIntent.putExtra("push_info", message.getPushInfo());
        }
        activityIntent.putExtra("PARAM_NOTIFICATION_ID", notificationId);
        activityIntent.putExtra("setID", setId);
        activityIntent.putExtra("custom_mt_push", true);

        // The popup bean is always built, even when every popup field is null, so the JSON extra
        // is normally present. It is left out only if serialization throws or yields an empty
        // string.
        MTPushPopupBean mtPushPopupBean = new MTPushPopupBean(message.getPopupTitle(),
                message.getPopupContent(), message.getPopupButtons(), message.getUrl());
        String popupJson = null;
        try {
            popupJson =  GsonProvider.getInstance().getGson().toJson(mtPushPopupBean);
        } catch (Exception e) {
            Debug.c(e);
        }
        if (!TextUtils.isEmpty(popupJson)) {
            activityIntent.putExtra("PARAM_POPUP_JSON", popupJson);
        }
        return activityIntent;
    }

    public interface NotificationCallback {
        void onNotificationBuilt(Notification notification);
    }

    /**
     * 构建通知
     *
     * @param notificationId      通知 id
     * @param message             携带数据
     * @param notificationManager 管理器对象
     * @param callback            回调进行通知展示
     */
    public static void showNotification(final int notificationId, final PushMessage message, NotificationManager notificationManager,
                                        final NotificationCallback callback) {

        // Both early exits still call back with null, so the caller is told that nothing will be
        // shown.
        if (message == null) {
            if (callback != null) {
                callback.onNotificationBuilt(null);
            }
            return;
        }

        if (TextUtils.isEmpty(message.getTitle())
                || TextUtils.isEmpty(message.getDesc())) {
            if (callback != null) {
                callback.onNotificationBuilt(null);
            }
            return;
        }

        final NotificationCompat.Builder notificationBuilder;

        int notificationPriority;
        // On API 26 and later a notification must name a channel, so one high-importance channel
        // is created per notification id. For id 100 the channel id is "100" and its name is
        // "100_name". Creating an existing channel again does not change its importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationPriority = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel("" + notificationId, notificationId + "_name", notificationPriority);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new NotificationCompat.Builder(OxygenApplication.getContext(), notificationId + "");
        } else {
            notificationBuilder = new NotificationCompat.Builder(OxygenApplication.getContext());
        }
        notificationBuilder.setContentTitle(message.getTitle());
        notificationBuilder.setContentText(message.getDesc());
        notificationBuilder.setTicker(message.getDesc());
        notificationBuilder.setAutoCancel(true);
        // Sound and vibration defaults are set only when the rate limiter allows. Each call that
        // returns true also records the current time, so it counts toward the one-hour spacing.
        if (PushRateLimiter.shouldPush()) {
            notificationBuilder.setDefaults(Notification.DEFAULT_SOUND | Notification
                    .DEFAULT_VIBRATE);
        }
        // set large icon for compatible purpose
        notificationBuilder.setLargeIcon(BitmapFactory.decodeResource(OxygenApplication.getContext().getResources(),
                R.mipmap.ic_launcher));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // set small icon for lollipop up
            notificationBuilder.setSmallIcon(R.drawable.common_notification_small_ic);
        } else {
            // set small icon for compatible purpose
            notificationBuilder.setSmallIcon(R.drawable.common_notification_small_ic);
        }

        //设置通知内容的点击后的事件，PendingIntent中包含的数据就是Intent以及它的所有extras数据
        if (!TextUtils.isEmpty(message.getUri())) {
            Intent intent = buildIntent(notificationId, message);
            // The request code is the R.string.main_app_name resource id, which is the same for
            // every notification. Extras are not part of PendingIntent matching, so with
            // FLAG_UPDATE_CURRENT a later notification whose intent has the same action and uri
            // overwrites the extras of the earlier one.
            PendingIntent pendingIntent = PendingIntent.getActivity(OxygenApplication.getContext(),
                    R.string.main_app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationBuilder.setContentIntent(pendingIntent);
        }

        //启动主线程的Handler将Runnable加入到消息队列中
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(message.getAttachment())) {
                    // submit() starts the load with no view target, so the listener is the only
                    // consumer of the bitmap. Both outcomes end in dispatchNotification, so a
                    // failed image still yields a plain notification.
                    Glide.with(OxygenApplication.getContext())
                            .asBitmap()
                            .load(message.getAttachment())
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    RemoteViews remoteViews =
                                            buildRemoteViews(R.layout
                                                            .common_notification_expand_layout,
                                                    message.getTitle(),
                                                    message.getDesc(),
                                                    resource);
                                    // The custom view is used only as the expanded form; the
                                    // collapsed view keeps the standard title and text.
                                    notificationBuilder.setCustomBigContentView(remoteViews);
                                    dispatchNotification(callback, notificationBuilder);
                                    // Returning false lets Glide continue its normal handling of
                                    // the result.
                                    return false;
                                }

                                @Override
                                public boolean onLoadFailed(@Nullable GlideException e,
                                                    Object model,
                                                    Target<Bitmap> target,
                                                    boolean isFirstResource) {
                                    dispatchNotification(callback, notificationBuilder);
                                    return false;
                                }
                            })
                            .submit();
                } else {
                    dispatchNotification(callback, notificationBuilder);
                }
            }
        });
    }

    /**
     * Builds the notification and passes it on; with a null callback or builder nothing is built.
     * When DeviceUtil.isOppoDevice() is true, both custom views are cleared first, so the standard
     * layout is shown even when an image loaded.
     */
    private static void dispatchNotification(NotificationCallback callback, NotificationCompat
            .Builder notificationBuilder) {
        if (callback != null && notificationBuilder != null) {
            if (DeviceUtil.isOppoDevice()) {
                notificationBuilder.setCustomContentView(null);
                notificationBuilder.setCustomBigContentView(null);
            }
            callback.onNotificationBuilt(notificationBuilder.build());
        }
    }

    /**
     * Fills the expanded layout with the title, the description, the current time as HH:mm and the
     * launcher icon. For example, at 14:05 the date field reads "14:05".
     */
    private static RemoteViews buildRemoteViews(int layout,
                                                String title, String desc, Bitmap bitmap) {
        String time = new SimpleDateFormat("HH:mm", Locale.CHINA)
                .format(new Date());
        RemoteViews remoteViews = new RemoteViews(OxygenApplication.getContext().getPackageName(), layout);
        remoteViews.setTextViewText(R.id.tv_notification_title, title);
        remoteViews.setTextViewText(R.id.tv_notification_content, desc);
        remoteViews.setTextViewText(R.id.tv_notification_date, time);
        remoteViews.setImageViewResource(R.id.iv_notification_small_icon,
                R.mipmap.ic_launcher);
        // The picture is set only when com.renvozo.library.util.b.BitmapUtils.isAvailable accepts the bitmap.
        if (com.renvozo.library.util.b.BitmapUtils.isAvailable(bitmap)) {
            remoteViews.setImageViewBitmap(R.id.iv_notification_picture, bitmap);
        }
        return remoteViews;
    }

}
