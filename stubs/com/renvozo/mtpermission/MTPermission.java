package com.renvozo.mtpermission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;

import com.renvozo.mtpermission.listener.PermissionDined;
import com.renvozo.mtpermission.listener.PermissionGranded;
import com.renvozo.mtpermission.listener.PermissionNoShowRationable;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the runtime-permission library: checks permissions with ContextCompat, asks for the
 * missing ones through the bound fragment or activity, and routes the answer to the host's methods
 * marked {@link PermissionGranded}, {@link PermissionDined} or {@link PermissionNoShowRationable}
 * with the request code.
 */
public class MTPermission {

    private static Context appContext;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static boolean hasPermission(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static Request bind(Object host) {
        return new Request(host);
    }

    /**
     * Routes a permission answer to the targets' marked methods. Granted when every result is
     * granted; otherwise the denied ones are passed on, and those the system will no longer ask
     * for go to the no-rationale method when the target has one.
     */
    public static void onRequestPermissionsResult(Object host, int requestCode, String[] permissions,
                                                  int[] grantResults, Object unused, Object[] targets) {
        List<String> denied = new ArrayList<>();
        List<String> noShow = new ArrayList<>();
        Activity activity = activityOf(host);
        for (int i = 0; i < permissions.length; i++) {
            if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
                if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    noShow.add(permissions[i]);
                }
            }
        }
        for (Object target : targets) {
            if (denied.isEmpty()) {
                invoke(target, PermissionGranded.class, requestCode);
            } else if (!noShow.isEmpty() && find(target, PermissionNoShowRationable.class, requestCode) != null) {
                invoke(target, PermissionNoShowRationable.class, requestCode,
                        denied.toArray(new String[0]), noShow.toArray(new String[0]));
            } else {
                invoke(target, PermissionDined.class, requestCode, (Object) denied.toArray(new String[0]));
            }
        }
    }

    private static Activity activityOf(Object host) {
        if (host instanceof Activity) {
            return (Activity) host;
        }
        if (host instanceof Fragment) {
            return ((Fragment) host).getActivity();
        }
        return null;
    }

    private static Method find(Object target, Class<? extends Annotation> type, int requestCode) {
        for (Method method : target.getClass().getMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation == null) {
                continue;
            }
            int code = annotation instanceof PermissionGranded ? ((PermissionGranded) annotation).value()
                    : annotation instanceof PermissionDined ? ((PermissionDined) annotation).value()
                    : ((PermissionNoShowRationable) annotation).value();
            if (code == requestCode) {
                return method;
            }
        }
        return null;
    }

    private static void invoke(Object target, Class<? extends Annotation> type, int requestCode, Object... args) {
        Method method = find(target, type, requestCode);
        if (method == null) {
            return;
        }
        try {
            method.invoke(target, args);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static class Request {
        private final Object host;
        private int requestCode;
        private String[] permissions = new String[0];

        Request(Object host) {
            this.host = host;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        /** Asks for the missing permissions; when none is missing the granted method runs now. */
        public void request(Context context) {
            List<String> missing = new ArrayList<>();
            for (String permission : permissions) {
                if (!hasPermission(context, permission)) {
                    missing.add(permission);
                }
            }
            if (missing.isEmpty()) {
                invoke(host, PermissionGranded.class, requestCode);
                return;
            }
            String[] asked = missing.toArray(new String[0]);
            if (host instanceof Fragment) {
                ((Fragment) host).requestPermissions(asked, requestCode);
            } else if (host instanceof Activity) {
                ActivityCompat.requestPermissions((Activity) host, asked, requestCode);
            } else {
                throw new IllegalArgumentException("host must be an Activity or a Fragment");
            }
        }
    }
}
