/*
 * Holds one day's high and low temperatures together with their display strings, which the
 * three-argument constructor builds once by appending the degree sign; a separately set dark flag
 * selects the text colour in the chart.
 */
package com.syteza.weather.chart;

import com.syteza.weather.ui.WeatherResources;

public class WeatherInfo {
    // weather info, drawn in view.
    private String maxText;
    private String minText;
    private int maxTemp;
    private int minTemp;
    private boolean dark;
    private int index;


    /**
     * Leaves both texts null and both temperatures 0; the chart draws the texts, so entries it
     * receives need the other constructor.
     */
    public WeatherInfo(){


    }
    public WeatherInfo(int index,int max,int min){

        this.index = index;
        this.maxTemp = max;
        this.minTemp = min;

        // There are no setters, so these strings always match the temperatures passed in here.
        maxText = String.valueOf(max) +WeatherResources.getDegreeSign();
        minText = String.valueOf(min) + WeatherResources.getDegreeSign();
    }
    public void setDark(boolean dark) {
        this.dark = dark;
    }

    public boolean isDark() {
        return dark;
    }

    public String getMaxText() {
        return maxText;
    }

    public String getMinText() {
        return minText;
    }

    public int getMaxTemp() {
        return maxTemp;
    }

    public int getMinTemp() {
        return minTemp;
    }
}
