/*
 * Plain data holder for one forecast. Public fields hold the city and four lists that start empty.
 * The create methods return new nested entries, which the caller fills with setters and must add
 * to the lists itself. Nothing here keeps the lists index-aligned, so whoever fills them must add
 * one condition and one temperature for every step.
 */
package com.ixtelix.ui.widgets.weather.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A parsed forecast: the place and one entry per 3-hour step in conditions and temperatures
 * (index-aligned), winds and clouds where the response had them. Stored as JSON with Gson.
 */
public class WeatherData {

    /**
     * Null until set by the filler.
     */
    public CityInfo city;
    /**
     * The lists exist from construction, so a new instance can be appended to at once; a filler
     * that skips winds or clouds leaves them empty, not null.
     */
    public List<ForecastItem> conditions = new ArrayList<>();
    public List<Temperature> temperatures = new ArrayList<>();
    public List<Wind> winds = new ArrayList<>();
    public List<Clouds> clouds = new ArrayList<>();

    /**
     * The create methods neither keep nor add the new entry; it is lost unless it is added to the
     * matching list.
     */
    public ForecastItem createForecast() {
        return new ForecastItem();
    }

    public Temperature createTemperature() {
        return new Temperature();
    }

    public Wind createWind() {
        return new Wind();
    }

    public Clouds createClouds() {
        return new Clouds();
    }

    /**
     * One time step's sky state and extras; dateTime stays a string and is not parsed here.
     */
    public static class ForecastItem {
        private String dateTime;
        private int id;
        private String description;
        private String main;
        private String code;
        private int humidity;
        private float pressure;
        /**
         * Whole percent, 0 when not set.
         */
        private int rain;

        public void setDateTime(String dateTime) {
            this.dateTime = dateTime;
        }

        /** "yyyy-MM-dd HH:mm:ss" */
        public String getDateTime() {
            return dateTime;
        }

        public void setId(int id) {
            this.id = id;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }

        public void setMain(String main) {
            this.main = main;
        }

        /** Icon code such as "01d" or "10n". */
        public void setCode(String code) {
            this.code = code;
        }

        public String getCode() {
            return code;
        }

        public void setHumidity(int humidity) {
            this.humidity = humidity;
        }

        public void setPressure(float pressure) {
            this.pressure = pressure;
        }

        /** Chance of rain in percent. */
        public void setRain(int rain) {
            this.rain = rain;
        }

        public int getRain() {
            return rain;
        }
    }

    /** Degrees Celsius. */
    public static class Temperature {
        /**
         * All three default to 0 until set, so an unset reading looks like 0 degrees.
         */
        private float temp;
        private float min;
        private float max;

        public void setTemp(float temp) {
            this.temp = temp;
        }

        public float getTemp() {
            return temp;
        }

        public void setMin(float min) {
            this.min = min;
        }

        public float getMin() {
            return min;
        }

        public void setMax(float max) {
            this.max = max;
        }

        public float getMax() {
            return max;
        }
    }

    /** Speed in m/s, direction in degrees. */
    public static class Wind {
        /**
         * The direction is kept as given and is not reduced to 0-360 here.
         */
        private float speed;
        private float degrees;

        public void setSpeed(float speed) {
            this.speed = speed;
        }

        public float getSpeed() {
            return speed;
        }

        public void setDegrees(float degrees) {
            this.degrees = degrees;
        }

        public float getDegrees() {
            return degrees;
        }
    }

    /** Cloud cover in percent. */
    public static class Clouds {
        /**
         * Whole percent; 0 means either a clear sky or not set.
         */
        private int coverage;

        public void setCoverage(int coverage) {
            this.coverage = coverage;
        }

        public int getCoverage() {
            return coverage;
        }
    }
}
