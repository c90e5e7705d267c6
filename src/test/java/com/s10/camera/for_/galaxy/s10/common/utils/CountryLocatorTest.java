/*
 * Drives CountryLocator in two ways. The first is a full camera launch with a faked SIM country;
 * the second calls locate(null) directly under changed default locales. The stored location is
 * read back from the TABLE_COUNTRY_LOCATION preferences, and the selfie face-part default is read
 * from the FacePartModelProxy singleton. CameraSession.end() and the locale restore in both setUp
 * and tearDown keep one test's launch and locale from reaching the next.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.s10.camera.for_.galaxy.s10.selfie.helper.SelfieLauncher;
import com.s10.camera.for_.galaxy.s10.selfie.model.FacePartModelProxy;
import com.s10.camera.for_.galaxy.s10.testing.CameraSession;
import com.s10.camera.for_.galaxy.s10.testing.Idle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

/**
 * Country location: the camera launch locates the country once, stores it, and the first location
 * decides the Taiwan face-part data.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryLocatorTest {

    private static final FacePartModelProxy.TypeEnum SELFIE = FacePartModelProxy.TypeEnum.TYPE_SELFIE;
    /**
     * Captured when the test instance is built, before any test changes it, so tearDown can
     * restore it.
     */
    private final Locale originalLocale = Locale.getDefault();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears any session left by an earlier test, so launch() starts a fresh launch.
        CameraSession.end();
    }

    @After
    public void tearDown() {
        Locale.setDefault(originalLocale);
        CameraSession.end();
    }

    private static void launch() throws Exception {
        SelfieLauncher.launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        // Both conditions are needed: the launch can finish before the country is stored, and
        // needsRelocation() turns false only once a fresh location is stored.
        Idle.until("launch data loaded and country located",
                () -> SelfieLauncher.isLaunched() && !CountryLocator.needsRelocation());
    }

    private static int defaultSlimFace() {
        // Reads the int type of the selected slim-face sub-item in the selfie package; the test
        // compares it with fixed values before and after a Taiwan location is stored.
        return FacePartModelProxy.getInstance().getSlimFacePackageBean(SELFIE).getSelectSubItemBean().getIntType();
    }

    @Test
    public void simCountryLocatedAtLaunchIsStoredAndTaiwanGetsItsSlimFaceOnTheNextLaunch() throws Exception {
        // Robolectric's TelephonyManager shadow reports "tw" as the SIM country; the stored value
        // is expected in upper case.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimCountryIso("tw");

        launch();

        // The stored value is a string with the code in quotes, so contains("\"TW\"") checks it
        // without parsing.
        assertTrue(app.getSharedPreferences("TABLE_COUNTRY_LOCATION", Context.MODE_PRIVATE)
                .getString("KEY_COUNTRY_LOCATION", "").contains("\"TW\""));
        // This launch read the face parts before the country was known.
        assertEquals(102, defaultSlimFace());

        // Ending the session and launching again makes the face parts load with Taiwan already
        // stored, which is why the value moves from 102 to 103.
        CameraSession.end();
        launch();
        assertEquals(103, defaultSlimFace());
    }

    @Test
    public void taiwanFollowsTheFirstLocationChinaTheLatestAndThreeDaysAskForANewOne() {
        // No SIM here, so the country comes from the device locale.
        Locale.setDefault(Locale.TAIWAN);
        // Taiwan first, then China: isTaiwan() keeps the first location, while isChina() and
        // getCountryCode() follow the latest.
        CountryLocator.locate(null);
        Locale.setDefault(Locale.CHINA);
        CountryLocator.locate(null);

        assertTrue(CountryLocator.isTaiwan());
        assertTrue(CountryLocator.isChina());
        assertEquals("CN", CountryLocator.getCountryCode());
        assertFalse(CountryLocator.needsRelocation());

        // Backdates the last-location time by 3 × 24 × 3600 × 1000 = 259,200,000 ms. The L suffix
        // makes the final multiplication long, and commit() writes synchronously, so
        // needsRelocation() sees the old time at once.
        app.getSharedPreferences("TABLE_COUNTRY_LOCATION", Context.MODE_PRIVATE).edit()
                .putLong("KEY_LOCATION_LAST_TIME", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();
        assertTrue(CountryLocator.needsRelocation());
    }
}
