package com.renvozo.countrylocation;

/**
 * Stand-in for the country location SDK's listener: onStart() the lookup starts, onCountryFound(type,
 * mac, bean) a country was found by that source, onPositionFound(latitude, longitude) a position was
 * found, onFailed() nothing was found.
 */
public interface LocationListener {
    void onStart();

    void onCountryFound(Localizer.Type type, String mac, LocationBean locationBean);

    void onPositionFound(double latitude, double longitude);

    void onFailed();
}
