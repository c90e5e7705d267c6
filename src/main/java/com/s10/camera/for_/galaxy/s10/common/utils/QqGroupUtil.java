package com.s10.camera.for_.galaxy.s10.common.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens QQ on the "join group" page of the group with this key.
 */
public class QqGroupUtil {

    private static final String JOIN_URI =
            "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D";

    /** False when there is no key or QQ is not installed. */
    public static boolean joinGroup(Activity activity, String key) {
        if (activity == null || TextUtils.isEmpty(key)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(JOIN_URI + key));
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
