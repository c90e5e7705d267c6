/*
 * Runs the analytics SDK checks under Robolectric by reading the process-wide SdkContext singleton
 * after app code has run. One test clicks a settings row and looks for its event id in the SDK's
 * event sink. The other locates a China country, reruns the application's onCreate, and checks
 * that three collection switches are now on. No state is kept in the test class, so each assertion
 * reads SdkContext.getInstance() afresh.
 */
package com.s10.camera.for_.galaxy.s10.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.renvozo.library.analytics.sdk.content.SdkContext;
import com.renvozo.library.analytics.sdk.content.Switcher;
import com.renvozo.library.analytics.sdk.observer.event.EventInfo;
import com.s10.camera.for_.galaxy.s10.OxygenApplication;
import com.s10.camera.for_.galaxy.s10.R;
import com.s10.camera.for_.galaxy.s10.setting.activity.SettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Analytics: started with the app, it keeps the events the screens log, and its region switches
 * follow the located country.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsHelperTest {

    /**
     * Keeps only the event ids, in the sink's order, so a test can check for one with
     * List.contains.
     */
    private static List<String> eventIds() {
        List<String> ids = new ArrayList<>();
        for (EventInfo event : SdkContext.getInstance().getEventSink().getEvents()) {
            ids.add(event.eventId);
        }
        return ids;
    }

    @Test
    public void settingsClickIsLoggedToAnalytics() {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();

        activity.findViewById(R.id.setting_license_rl).performClick();
        // Robolectric's main looper is paused, so messages posted by the click handler run only
        // once it is idled, before the sink is read.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(eventIds().contains("setting_function_tiaokuan"));
    }

    @Test
    public void locationAppListAndWifiAreCollectedOnlyAfterAChinaLocation() {
        OxygenApplication app = (OxygenApplication) RuntimeEnvironment.getApplication();
        // The switch must start off, so the true values below can only come from the location and
        // the onCreate that follow.
        assertFalse(SdkContext.getInstance().isSwitchOn(Switcher.LOCATION));

        Locale original = Locale.getDefault();
        // Locale is process-wide, and the finally block restores it even if locate throws, so
        // later tests do not run under China.
        Locale.setDefault(Locale.CHINA);
        try {
            CountryLocator.locate(null);
        } finally {
            Locale.setDefault(original);
        }
        // Runs after locating, so the application's setup reads the stored China country and turns
        // the switches on from it.
        app.onCreate();

        SdkContext analytics = SdkContext.getInstance();
        assertTrue(analytics.isSwitchOn(Switcher.LOCATION));
        assertTrue(analytics.isSwitchOn(Switcher.APP_LIST));
        assertTrue(analytics.isSwitchOn(Switcher.WIFI));
    }
}
