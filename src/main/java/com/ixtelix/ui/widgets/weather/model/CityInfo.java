/*
 * Mutable holder for a forecast's place: name, country and coordinates as floats, plus a combined
 * label.
 */
package com.ixtelix.ui.widgets.weather.model;

public class CityInfo {

    private String name;
    private String country;
    private float latitude;
    /**
     * Both coordinates stay 0 until set.
     */
    private float longitude;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLongitude() {
        return longitude;
    }

    /** "name, country" */
    public String getLocation() {
        return name + ", " + country;
    }
}
