/*
 * Immutable holder for one search result's id, name and country, all fixed by the constructor.
 */
package com.ixtelix.ui.widgets.weather.model;

/**
 * One city search result.
 */
public class CityItem {

    private String id;
    private String name;
    private String country;

    public CityItem(String id, String name, String country) {
        this.id = id;
        this.name = name;
        this.country = country;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
