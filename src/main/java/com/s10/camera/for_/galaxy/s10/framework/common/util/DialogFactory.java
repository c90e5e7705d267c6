/*
 * All three entry points differ only in their message and go through show. show builds a
 * cancelable CommonDialog, shows it at once and returns it, so the caller can dismiss it later.
 * The positive button sends the user to this package's details page in system settings.
 */
package com.s10.camera.for_.galaxy.s10.framework.common.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.s10.camera.for_.galaxy.s10.framework.R;
import com.s10.camera.for_.galaxy.s10.framework.common.widget.dialog.CommonDialog;

/**
 * The permission dialogs of the camera screen, built and shown: each explains what is blocked and
 * offers the app's system settings page. buttonCount 2 shows "Settings" and "Cancel", 3 (or any
 * other count) "Settings" alone (the dialog can still be closed with back).
 */
public class DialogFactory {

    public static CommonDialog createCameraPermissionDialog(Activity activity, int buttonCount) {
        return show(activity, R.string.common_camera_permission_tip, buttonCount);
    }

    public static CommonDialog createStoragePermissionDialog(Activity activity, int buttonCount) {
        return show(activity, R.string.common_storage_permission_tip, buttonCount);
    }

    public static CommonDialog createSecurityProgramDialog(Activity activity, int buttonCount) {
        return show(activity, R.string.common_security_program_tip, buttonCount);
    }

    /**
     * The dialog is shown right away, so this must run on the UI thread with a live activity.
     */
    private static CommonDialog show(final Activity activity, int message, int buttonCount) {
        CommonDialog.Builder builder = new CommonDialog.Builder(activity)
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(R.string.common_go_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openAppSettings(activity);
                    }
                });
        // Only exactly 2 adds Cancel; the cast selects the listener overload, and the null
        // listener attaches no action of its own.
        if (buttonCount == 2) {
            builder.setNegativeButton(R.string.common_cancel, (DialogInterface.OnClickListener) null);
        }
        CommonDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    private static void openAppSettings(Activity activity) {
        // A package: uri makes the settings screen open on this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        // NEW_TASK starts the settings screen in a task of its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
