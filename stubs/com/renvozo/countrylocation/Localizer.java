package com.renvozo.countrylocation;

/**
 * Stand-in for the country location SDK's localizer: the sources a country can come from.
 */
public interface Localizer {

    enum Type {
        SIM, IP, GPS
    }

    void locate();
}
