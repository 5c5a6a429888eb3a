/*
 * Holds the reply of a country lookup: the caller's IP address, a country code and a country name,
 * each a plain field with its own getter and setter. Because it is Serializable, it can also be
 * kept by Java serialization.
 */
package com.dropbox.mfsdk.entry;

import java.io.Serializable;

/**
 * The country reply, bound from JSON by key like the other entry classes.
 */
public class CountryInfo implements Serializable {
    private String ip;
    private String country_code;
    private String country_name;

    public String getCountry_code() {
        return country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public String getIp() {
        return ip;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
