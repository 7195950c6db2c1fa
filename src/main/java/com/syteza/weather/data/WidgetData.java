/*
 * Keeps a one-row snapshot of what the widget shows: a city name, the current, low and high
 * temperatures, a weather code and an air quality index. createTable defines the table.
 * updateWidget looks up the city's stored forecasts, picks today's forecast in the city's time
 * zone, adds current conditions, and replaces the row through the WeatherDataProvider content URI.
 * With no city the row is removed.
 */
package com.syteza.weather.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.util.Log;

import com.syteza.weather.dbaccess.CityDao;
import com.syteza.weather.dbaccess.ForecastQuery;
import com.syteza.weather.ui.WeatherResources;

import java.util.List;

public class WidgetData implements BaseColumns {
    /**
     * create the widget_table table
     */
    public static void createTable(SQLiteDatabase db) {
        // The column names match the ContentValues keys written in updateWidget, so renaming one
        // means changing both.
        db.execSQL("CREATE TABLE widget_table (" + _ID + " INTEGER PRIMARY KEY,city_name TEXT,"
                + "current_temp INTEGER,low_temp INTEGER,high_temp INTEGER,"
                + "weather_state_code INTEGER,aqi_value INTEGER" + ");");
    }

    /**
     * 更新widget的显示数据
     */
    public synchronized static void updateWidget(Context context) {
        // Refreshes from whichever city CityDao reports as current; a null city clears the widget
        // row.
        updateWidget(context, CityDao.getCurrentCity(context));
    }

    /**
     * 更新widget数据
     */
    public synchronized static boolean updateWidget(Context context, AddedCity changedCity) {
        if (context == null) {
            return false;
        }
        try {
            if (changedCity == null) {
                ContentResolver resolver = context.getContentResolver();
                Uri uri = WeatherDataProvider.CONTENT_URI;

                // With no city the table is emptied, leaving the widget no row to show.
                resolver.delete(uri, null, null);
            } else {
                String cityName = null;
                // Placeholder values written unchanged when no today forecast is found; in that
                // case the row is still written, with a null city name.
                int currentTemp = -273;
                int lowTemp = -273;
                int highTemp = -273;
                int weatherStateCode = 99;
                int aqiValue = -1;

                List<Forecast> forcasts;
                // Forecasts are looked up by the city's server id.
                forcasts = ForecastQuery.getForecasts(context, changedCity.getServerId());
                // Every field, including the current temperature and AQI, is filled only when a
                // today forecast exists in the city's own time zone.
                Forecast forcast = WeatherResources.findTodayForecast(forcasts, changedCity.getTimeZone());
                if (forcast != null) {
                    cityName = changedCity.getDisplayName();
                    weatherStateCode = forcast.getWeatherIdDay();
                    lowTemp = forcast.getMinTemperature();
                    highTemp = forcast.getMaxTemperature();

                    CurrentConditions currCondition = changedCity.getCurrentConditions();
                    // The current temperature and AQI keep their placeholders when current
                    // conditions, or their air quality part, are missing.
                    if (currCondition != null) {
                        currentTemp = currCondition.getTemperature();

                        AirQuality air = currCondition.getAirQuality();
                        if (air != null) {
                            aqiValue = air.getAqi();
                        }
                    }
                }

                Log.d("weather", "widget-data cityName=[" + cityName + "]");
                Log.d("weather", "widget-data currentTemp=[" + currentTemp + "]");
                Log.d("weather", "widget-data lowTemp=[" + lowTemp + "]");
                Log.d("weather", "widget-data highTemp=[" + highTemp + "]");
                Log.d("weather", "widget-data weatherId=[" + weatherStateCode + "]");
                Log.d("weather", "widget-data aqiValue=[" + aqiValue + "]");

                ContentValues values = new ContentValues();
                values.put("city_name", cityName);
                values.put("current_temp", currentTemp);
                values.put("low_temp", lowTemp);
                values.put("high_temp", highTemp);
                values.put("weather_state_code", weatherStateCode);
                values.put("aqi_value", aqiValue);

                Uri uri = WeatherDataProvider.CONTENT_URI;

                ContentResolver resolver = context.getContentResolver();
                // Deleting before inserting keeps the table at no more than one row.
                resolver.delete(uri, null, null);
                resolver.insert(uri, values);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
