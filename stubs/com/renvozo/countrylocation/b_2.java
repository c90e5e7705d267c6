package com.renvozo.countrylocation;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Stand-in for the country location SDK's localizer. It tries the sources in the order given:
 * SIM is the SIM card's country; IP (no location server is reached here) is the country of the
 * device's locale. The first source that yields a country is reported; none gives b().
 */
public class b_2 implements Localizer {

    private final Context context;
    private final d config;
    private final Type[] types;
    private c listener;

    public b_2(Context context, d config, Type[] types) {
        this.context = context.getApplicationContext();
        this.config = config;
        this.types = types;
    }

    public void a(c listener) {
        this.listener = listener;
    }

    @Override
    public void a() {
        if (listener != null) {
            listener.a();
        }
        for (Type type : types) {
            String country = countryFrom(type);
            if (!TextUtils.isEmpty(country)) {
                if (listener != null) {
                    listener.a(type, null, new LocationBean(country.toUpperCase(Locale.US)));
                }
                return;
            }
        }
        if (listener != null) {
            listener.b();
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
