/*
 * Starts SelfieCameraActivity from another activity with a suit id and a push flag as intent
 * extras; openHome and backToMain both send no suit id and no push flag.
 */
package com.s10.camera.for_.galaxy.s10.selfie.util;

import android.app.Activity;
import android.content.Intent;

import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;

/**
 * Starts the camera screen from outside it (push scheme, feedback). The extras are the ones
 * SelfieLauncher reads.
 */
public class ActivityUtil {

    public static void openHome(Activity activity) {
        // Same call as backToMain: a null suit id and false for the push flag.
        openCamera(activity, null, false);
    }

    public static void openCamera(Activity activity, String setId, boolean customPush) {
        Intent intent = new Intent(activity, SelfieCameraActivity.class);
        // CLEAR_TOP finishes the activities above an existing camera activity in its task and
        // brings it to the front, while NEW_TASK lets the start proceed through the task flags.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null setId is still stored under this key, so a reader sees the extra as present but
        // null.
        intent.putExtra("EXTRA_KEY_OXYGEN_SUIT_ID", setId);
        intent.putExtra("EXTRA_KEY_FROM_PUSH", customPush);
        activity.startActivity(intent);
    }

    public static void backToMain(Activity activity) {
        openCamera(activity, null, false);
    }
}
