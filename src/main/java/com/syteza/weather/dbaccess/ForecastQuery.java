/*
 * Reads stored weather for one city from the content provider, matching rows on their cityServerId
 * column. Both queries close their cursor in a finally block and never return null. A missing row
 * gives an empty CurrentConditions, and no rows give an empty list.
 */
package com.syteza.weather.dbaccess;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.syteza.weather.data.CurrentConditions;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.data.WeatherProvider;

import java.util.ArrayList;

public class ForecastQuery 
{
	
	public static CurrentConditions getCityWeather(Context context, String cityServerID) {
		Log.e("weather", "city server id is "+cityServerID);
		Cursor cursor = null;

        Uri weatherUri = WeatherProvider.currentConditionsUri;
        cursor = context.getContentResolver().query(weatherUri, null, "cityServerId=?", new String[]{cityServerID}, null);
        try {
        	// Only the first matching row is used when several exist.
        	if (null != cursor && cursor.moveToFirst()) {
        		return new CurrentConditions(cursor);
        	}
        } finally {
            if (null != cursor)
                cursor.close();
        }  
        return new CurrentConditions();
	}
	
    public static ArrayList<Forecast> getForecasts(Context context,String cityServerID) {

       Cursor cursor = null;
       ArrayList<Forecast> forcastList = new ArrayList<Forecast>();

       Uri forecastURI = WeatherProvider.forecastUri;
       cursor = context.getContentResolver().query(forecastURI, null, "cityServerId=? ", new String[]{cityServerID}, null);
       try {
            // Each row becomes one Forecast in cursor order. The query passes no sort order, so
            // list order is whatever the provider returns.
            if (null != cursor && cursor.moveToFirst()) {
               do {
                  Forecast forecast = new Forecast(cursor);
                  forcastList.add(forecast);
               }while(cursor.moveToNext());
            }
       } finally {
            if (null != cursor)
               cursor.close();
       }
       return forcastList; 
    }
}
