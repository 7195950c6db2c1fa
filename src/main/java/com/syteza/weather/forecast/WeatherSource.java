/*
 * Declares what a weather backend supplies: fetches of the daily forecast, life indices and
 * current conditions for one city, and city searches by text or by position whose results arrive
 * through a WeatherRequestThread callback. It also declares two capability flags and the parser
 * for the backend's JSON. WeatherSourceFactory returns the implementation in use.
 */
package com.syteza.weather.forecast;

import android.content.Context;

import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.CurrentConditions;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.data.LifeIndex;
import com.syteza.weather.data.WeatherRequestThread;

import java.util.List;

public abstract class WeatherSource {
    private static WeatherSource sInstance = null;

    public abstract  int fetchDailyForecast(Context context, AddedCity city,
                                             List<Forecast> forecasts);

    public abstract  LifeIndex fetchIndices(Context context, String cityId);

    public abstract  CurrentConditions fetchCurrentConditions(Context mContext, AddedCity city);

    public abstract  void searchCities(Context context, String key, WeatherRequestThread.ResponseCallback callback) throws Exception;

    public abstract  void searchCitiesByGeo(Context context, double lat, double longt, WeatherRequestThread.ResponseCallback callback) throws Exception;

    public abstract boolean supportsLocalization(Context context);

    public abstract boolean supportsForecast(Context context);

    public abstract WeatherParser getParser();

}
