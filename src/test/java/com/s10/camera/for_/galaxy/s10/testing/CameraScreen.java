package com.s10.camera.for_.galaxy.s10.testing;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;

import com.s10.camera.for_.galaxy.s10.selfie.activity.SelfieCameraActivity;
import com.s10.camera.for_.galaxy.s10.selfie.processor.ProcessorHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/**
 * Starts the app as the launcher does: the MAIN/LAUNCHER intent resolved through the manifest,
 * with the camera of {@link FedCamera} fed from a picture, until the preview runs.
 */
public final class CameraScreen {

    private CameraScreen() {
    }

    /** The launcher's intent for this package, resolved through the manifest. */
    public static Intent launcherIntent() {
        Intent query = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(query, 0);
        if (found.isEmpty()) {
            throw new AssertionError("no MAIN/LAUNCHER activity in the manifest");
        }
        return new Intent(query).setPackage(null).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setComponent(new ComponentName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name));
    }

    /** Launches with a plain test picture ({@link FedCamera#picture}) in front of the camera. */
    public static ActivityController<SelfieCameraActivity> launch() throws Exception {
        return launch(FedCamera.picture(480, 640));
    }

    /**
     * Sets up the cameras, launches the launcher intent (create/start/resume/visible), waits until
     * the camera previews and hands it a few frames of the picture.
     */
    public static ActivityController<SelfieCameraActivity> launch(final Bitmap picture) throws Exception {
        FedCamera.install();
        // A camera screen an earlier test left open still holds the session of its shot (the
        // confirm page drops it when it goes); a new process holds none.
        ProcessorHolder.getInstance().releaseProcessor();
        Intent intent = launcherIntent();
        // The class the manifest names for the launcher: not SelfieCameraActivity -> ClassCastException.
        Class<? extends SelfieCameraActivity> launched =
                Class.forName(intent.getComponent().getClassName()).asSubclass(SelfieCameraActivity.class);
        ActivityController<? extends SelfieCameraActivity> started = Robolectric.buildActivity(launched, intent).setup();
        @SuppressWarnings("unchecked")
        ActivityController<SelfieCameraActivity> controller = (ActivityController<SelfieCameraActivity>) started;
        Idle.until("camera preview running", () -> FedCamera.previewing());
        FedCamera.feed(picture, 3);
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }
}
