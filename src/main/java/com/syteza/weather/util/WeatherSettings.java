/*
 * Static holder for app-wide weather values: a unit setting, a degree symbol, a fixed code-to-code
 * map and in-memory caches keyed by string. It also converts temperatures between Celsius and
 * Fahrenheit and reads from one private SharedPreferences file. None of this state is
 * synchronized, and the caches live only in memory for the life of the process.
 */
package com.syteza.weather.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.CurrentConditions;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.ui.MainWeatherInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class WeatherSettings {

    private static int temperatureUnit= 1;

    private static String degreeSymbol = "\u00b0";



    private static boolean enabled = true;




    /**
     * The reference is final, but the map is a plain HashMap, so its entries can still be changed
     * through this field.
     */
    public static final Map<String, String> cityCodeMap;

    /**
     * Adding 0.5 and flooring rounds half up, below zero too; e.g. 20 C gives 68.5 and returns 68,
     * 100 F gives 38.28 and returns 38, and 20 F gives -6.17 and returns -7. Any type other than 0
     * or 1 returns 0.
     */
    public static int convertTemperature(double temperature, int temperatureType){
        double t = 0;
        switch (temperatureType){
            case 0:     // convert Celsius to Fahrenheit
                t = 9*temperature/5 + 32 + 0.5;
                break;
            case 1:     // convert Fahrenheit to Celsius
                t = (temperature - 32)/1.8 + 0.5;
                break;
        }
        // Floors rather than casting because a cast truncates toward zero: t = -6.17 would cast to
        // -6 but floors to -7, the nearest whole degree to -6.67.
        return (int) Math.floor(t);
    }


    static {
        // Double-brace initialisation: an anonymous HashMap subclass whose instance initialiser
        // runs the puts below.
        HashMap<String,String> m = new HashMap<String,String>(){{

            put("gd10","01");
            put("gd01","02");
            put("gd07","04");
            put("gd08","05");
            put("gd02","07");
            put("gd09","08");
            put("gd03","10");
            put("gd04","12");
            put("gd06","13");
            put("gd05","14");


        }};

        cityCodeMap = m;
    }

    /**
     * In-memory caches shared across the process; nothing in this class clears or saves them.
     */
    private static ArrayList<AddedCity> recentRecords = new ArrayList<AddedCity>();
    private static HashMap<String,CurrentConditions> dailyForecasts = new HashMap<String,CurrentConditions>();
    private static HashMap<String,MainWeatherInfoView> widgetInfos = new HashMap<String, MainWeatherInfoView>();
    private static HashMap<String,ArrayList<Forecast>> hourlyForecasts = new HashMap<String, ArrayList<Forecast>>();
    private static HashMap<String,List<CurrentConditions>> dailyForecastLists = new HashMap<String, List<CurrentConditions>>();


    /**
     * Returns defValue when the key is absent; a stored value of another type makes getString
     * throw ClassCastException.
     */
    public static String getStringPreference(Context context,String preference,String defValue){
        SharedPreferences sharedPreferences = getPreferences(context);
        return sharedPreferences.getString(preference,defValue);
    }

    /**
     * Every read here goes through this one private file name, so code that writes these settings
     * elsewhere must use the same name.
     */
    public static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(
                "com.android.weather_preferences", Context.MODE_PRIVATE);
    }

}
