package com.renvozo.countrylocation;

/**
 * Stand-in for the country location SDK's result: the ISO country code (upper case), kept as JSON
 * by the app.
 */
public class LocationBean {

    private String country_code;

    public LocationBean() {
    }

    public LocationBean(String countryCode) {
        this.country_code = countryCode;
    }

    public String getCountry_code() {
        return country_code;
    }

    public void setCountry_code(String countryCode) {
        this.country_code = countryCode;
    }
}
