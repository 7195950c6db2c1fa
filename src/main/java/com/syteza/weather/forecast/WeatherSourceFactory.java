/*
 * Returns a new WeatherCnSource on every call; no instance is cached.
 */
package com.syteza.weather.forecast;

public class WeatherSourceFactory {
    public static WeatherSource createSource() {
        return new WeatherCnSource();
    }
}
