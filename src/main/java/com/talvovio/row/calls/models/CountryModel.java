/*
 * Mutable pair of an integer country code and a double rate, set and read through plain getters
 * and setters with no checks.
 */
package com.talvovio.row.calls.models;

public class CountryModel {
    int countryCode;
    double countryRate;

    public int getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(int countryCode) {
        this.countryCode = countryCode;
    }

    public double getCountryRate() {
        return countryRate;
    }

    public void setCountryRate(double countryRate) {
        this.countryRate = countryRate;
    }
}
