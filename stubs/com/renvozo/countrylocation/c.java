package com.renvozo.countrylocation;

/**
 * Stand-in for the country location SDK's listener: a() the lookup starts, a(type, mac, bean) a
 * country was found by that source, a(latitude, longitude) a position was found, b() nothing was
 * found.
 */
public interface c {
    void a();

    void a(Localizer.Type type, String mac, LocationBean locationBean);

    void a(double latitude, double longitude);

    void b();
}
