/*
 * Sends the user to an app store page and builds the rating prompt that leads there.
 * createPraiseDialog creates, shifts up, shows and returns a dialog. Its positive button calls
 * openMarket for this app, its negative button opens FeedbackActivity, and each reports the choice
 * through PushStatistics. openMarket picks openPlayStore for the Google flavor and openMarketUri
 * otherwise; both catch failures instead of throwing.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.WindowManager;

import com.renvozo.library.util.Debug.Debug;
import com.renvozo.library.util.c.DeviceHelper;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.framework.common.util.AppConfig;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;
import com.s10.camera.for_.galaxy.s10.framework.selfie.statistics.PushStatistics;
import com.s10.camera.for_.galaxy.s10.setting.activity.FeedbackActivity;

public class MarketUtil {
    /**
     * 创建应用推荐弹框
     */
    public static CommonDialog createPraiseDialog(final Context context, String feedbackTipMessage) {
        final CommonDialog dialog = new CommonDialog.Builder(context)
                .setMessage(feedbackTipMessage)
                .setTitle(" ")
                .setLayout(R.layout.praise_dialog_alert)
                .setPositiveButton(R.string.common_give_us_praise, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openMarket(context, context.getPackageName());
                        PushStatistics.reportRatingPopup("点击给好评");
                    }
                })
                .setNegativeButton(R.string.common_give_us_advice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(context, FeedbackActivity.class);
                        // Sets the extral_push key, which CommonWebviewActivity reads for push
                        // launches, to false.
                        intent.putExtra("extral_push", false);
                        context.startActivity(intent);
                        PushStatistics.reportRatingPopup("点击去吐槽");
                    }
                })
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .create();
        //手动给dialog上移
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            // Lowering y lifts the window, here by DeviceHelper.dpToPx(39.0F). Skipped when there is no window.
            layoutParams.y -= DeviceHelper.dpToPx(39.0F);
            dialog.getWindow().setAttributes(layoutParams);
        }
        // Cancelling by back press or outside touch, both enabled above, reports a separate close
        // event.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                PushStatistics.reportRatingPopup("点击关闭弹框");
            }
        });
        // The dialog is already showing when returned, so callers receive a visible dialog.
        dialog.show();
        return dialog;
    }

    /**
     * 打开应用商店
     *
     * @param pakageName 包名
     */
    public static void openMarket(Context context, final String pakageName) {
        if (AppConfig.isGoogleFlavor()) {
            openPlayStore(context, pakageName);
        } else {
            openMarketUri(context, pakageName);
        }
    }

    /**
     * 打开play store
     */
    public static void openPlayStore(Context context, String pkgName) {
        try {
            // getLaunchIntentForPackage returns null when the Play Store is not installed. The
            // next line then throws, and control drops to the web fallback.
            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.android.vending");
            intent.setComponent(new ComponentName("com.android.vending", "com.google.android.finsky.activities.LaunchUrlHandlerActivity"));
            intent.setData(Uri.parse("market://details?id=" + pkgName));
            context.startActivity(intent);

        } catch (Exception e) {
            try {
                Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName);
                String fallbackUrl = uri.toString();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl));
                // FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as the
                // application.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e1) {
                Debug.c(e1);
            }
        }
    }

    public static void openMarketUri(Context context, final String pakageName) {
        try {
            final String url = "market://details?id=" + pakageName;
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            // No FLAG_ACTIVITY_NEW_TASK is added, so a start from a non-activity context also ends
            // in this catch.
            context.startActivity(intent);
        } catch (Exception e) {
            android.util.Log.e("MarketUtil", "openApplicationMarket failed.");
            e.printStackTrace();
        }
    }
}
