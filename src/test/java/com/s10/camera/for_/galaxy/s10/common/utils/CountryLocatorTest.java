package com.s10.camera.for_.galaxy.s10.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renvozo.countrylocation.Localizer;
import com.renvozo.countrylocation.LocationBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Country location: a found country is cached and answers the later queries.
 */
@RunWith(RobolectricTestRunner.class)
public class CountryLocatorTest {

    private final Locale originalLocale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(originalLocale);
    }

    @Test
    public void locatedCountryIsCachedForLaterQueries() {
        // No SIM here, so the country comes from the device locale.
        Locale.setDefault(Locale.TAIWAN);
        assertTrue(CountryLocator.needsRelocation());
        final List<String> found = new ArrayList<>();

        CountryLocator.locate(new com.renvozo.countrylocation.c() {
            @Override
            public void a() {
            }

            @Override
            public void a(Localizer.Type type, String mac, LocationBean locationBean) {
                found.add(locationBean.getCountry_code());
            }

            @Override
            public void a(double latitude, double longitude) {
            }

            @Override
            public void b() {
            }
        });

        assertEquals(1, found.size());
        assertEquals("TW", CountryLocator.getCountryCode());
        assertTrue(CountryLocator.isTaiwan());
        assertFalse(CountryLocator.isChina());
        assertFalse(CountryLocator.needsRelocation());
    }
}
