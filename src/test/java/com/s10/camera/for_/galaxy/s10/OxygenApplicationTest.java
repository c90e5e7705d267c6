package com.s10.camera.for_.galaxy.s10;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.renvozo.core.facedetect.FaceDetector;
import com.renvozo.pushkit.sdk.MeituPush;
import com.s10.camera.for_.galaxy.s10.common.utils.AbSpManager;
import com.s10.camera.for_.galaxy.s10.common.utils.face.FaceDetectorHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The process starts with the manifest's application class; a later start of the same install
 * is told apart from the first run and from an upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class OxygenApplicationTest {

    private static final int MANIFEST_VERSION_CODE = 1;

    private static SharedPreferences updatePrefs(Context context) {
        return context.getSharedPreferences("SP_OxygenUpdateTool", Context.MODE_PRIVATE);
    }

    private static SharedPreferences abPrefs(Context context) {
        return context.getSharedPreferences("ABSPManager", Context.MODE_PRIVATE);
    }

    @Test
    public void firstRunIsStoredAndSameVersionStartIsNotAFirstLaunch() {
        OxygenApplication app = (OxygenApplication) RuntimeEnvironment.getApplication();
        assertSame(app, OxygenApplication.getInstance());

        // The start Robolectric just ran was the first run of this install.
        assertFalse(updatePrefs(app).getBoolean("KEY_IS_FIST_RUN", true));
        assertEquals(MANIFEST_VERSION_CODE, updatePrefs(app).getInt("KEY_VERSION_CODE", -1));
        assertTrue(AbSpManager.isFirstLaunch());

        // Start again with the same version: the first-launch flag is not set again.
        abPrefs(app).edit().clear().commit();
        app.onCreate();
        assertFalse(AbSpManager.isFirstLaunch());
        assertFalse(updatePrefs(app).getBoolean("KEY_IS_FIST_RUN", true));
        assertEquals(MANIFEST_VERSION_CODE, updatePrefs(app).getInt("KEY_VERSION_CODE", -1));
    }

    @Test
    public void startAfterUpgradeStoresTheNewVersionWithoutFirstLaunch() {
        OxygenApplication app = (OxygenApplication) RuntimeEnvironment.getApplication();
        // As if the stored install was of an older version.
        updatePrefs(app).edit().putInt("KEY_VERSION_CODE", 0).commit();
        abPrefs(app).edit().clear().commit();

        app.onCreate();

        assertEquals(MANIFEST_VERSION_CODE, updatePrefs(app).getInt("KEY_VERSION_CODE", -1));
        assertFalse(AbSpManager.isFirstLaunch());
    }

    @Test
    public void backgroundInitRunsToTheFaceLibraryReadyCallback() {
        OxygenApplication app = (OxygenApplication) RuntimeEnvironment.getApplication();
        final List<FaceDetector> ready = new ArrayList<>();
        FaceDetectorHelper.getInstance().setInitListener(new FaceDetectorHelper.InitListener() {
            @Override
            public void onDetectorReady(FaceDetector detector) {
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                ready.add(detector);
            }
        });

        app.onCreate();

        long deadline = System.currentTimeMillis() + 10_000;
        while ((ready.isEmpty() || MeituPush.getInitOptions() == null) && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        FaceDetectorHelper.getInstance().setInitListener(null);

        // The start Robolectric ran before this test may report too: at least one callback arrives.
        assertFalse(ready.isEmpty());
        assertTrue(FaceDetectorHelper.getInstance().isInitialized());
        assertEquals(5, ready.get(0).getAppliedConfig().faceLimit);
        // The native-library task ran to its last step, push start.
        assertNotNull(MeituPush.getInitOptions());
        assertEquals("google", MeituPush.getInitOptions().getFlavor());
    }
}
