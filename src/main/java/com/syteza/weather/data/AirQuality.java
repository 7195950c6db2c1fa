/*
 * Holds one air quality reading (id, pm, aqi and a time string) set field by field; only pm and
 * aqi can be read back.
 */
package com.syteza.weather.data;

public class AirQuality {
    private String id;
    private int pm;
    private int aqi;
    private String time;

    public void setId(String id) {
        this.id = id;
    }

    public int getPm() {
        return pm;
    }

    public void setPm(int pm) {
        this.pm = pm;
    }

    public int getAqi() {
        return aqi;
    }

    public void setAqi(int aqi) {
        this.aqi = aqi;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
