package com.renvozo.countrylocation;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Stand-in for the country location SDK's localizer. It tries the sources in the order given:
 * SIM is the SIM card's country; IP (no location server is reached here) is the country of the
 * device's locale. The first source that yields a country is reported; none gives onFailed().
 */
public class CountryLocalizer implements Localizer {

    private final Context context;
    private final LocationConfig config;
    private final Type[] types;
    private LocationListener listener;

    public CountryLocalizer(Context context, LocationConfig config, Type[] types) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.types = types;
    }

    public void setListener(LocationListener listener) {
        this.listener = listener;
    }

    @Override
    public void locate() {
        if (listener != null) {
            listener.onStart();
        }
        for (Type type : types) {
            String country = countryFrom(type);
            if (!TextUtils.isEmpty(country)) {
                if (listener != null) {
                    listener.onCountryFound(type, null, new LocationBean(country.toUpperCase(Locale.US)));
                }
                return;
            }
        }
        if (listener != null) {
            listener.onFailed();
        }
    }

    private String countryFrom(Type type) {
        if (type == Type.SIM) {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getSimCountryIso();
        }
        if (type == Type.IP) {
            return Locale.getDefault().getCountry();
        }
        return null;
    }
}
