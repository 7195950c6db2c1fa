/*
 * Static helpers that read and write the added-city table through the weather content provider,
 * and clear a city's weather, forecast and index rows. Cities are keyed two ways: by row _id for
 * order, type and removal, and by serverId for duplicate checks and cleanup. addCity inserts only
 * when no row shares the server id and writes the new row id back into the AddedCity. removeCity
 * deletes one row, then purges the per-city data once no other row uses that server id.
 */
package com.syteza.weather.dbaccess;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.WeatherProvider;

public class CityDao
{
    /**
     * Returns the first row whose type column is 1, or null when the query gives no cursor or no
     * rows. The cursor is closed in finally even if building the AddedCity throws.
     */
    public static AddedCity getCurrentCity(Context context)
    {        
        Cursor cursor = null;
        AddedCity defaultCity = null;
        try{
            cursor = context.getContentResolver().query(WeatherProvider.addedCityForSmartUri, null, "type=1", null, null);
            if (null != cursor){
                if (cursor.moveToFirst()){
                    defaultCity = new AddedCity(cursor);
                }
            }
        }finally{
            if (null != cursor){
                cursor.close();
            }
        }
        
        return defaultCity;
    }
    
    public static void addCity(Context context, AddedCity city)
    {
        // A city whose server id is already stored is ignored, and its row id is left unchanged.
        if (!hasCity(context, city.getServerId())){
            ContentValues values = city.toContentValues();
            Uri uri = context.getContentResolver().insert(WeatherProvider.addedCityForSmartUri, values);
            // The provider returns the new row's URI, and the text after its last slash is parsed
            // as the row id. For example, a URI ending in /12 gives row id 12. parseInt throws if
            // that segment is not numeric.
            String id = uri.toString();
            city.setRowId(Integer.parseInt(id.substring(id.lastIndexOf("/") + 1, id.length())));
            
            Log.d("weather", "insert added city. id: " + String.valueOf(city.getRowId()));
        }
    }
    
    /**
     * Sets orderNo on the row with this _id. No row changes if the id is absent.
     */
    public static void updateOrderNo(Context context, long id, int order)
    {
        Uri uri = WeatherProvider.addedCityForSmartUri;
        ContentValues values = new ContentValues();
        values.put("orderNo", order);
        
        String where = "_id=?";
        String[] selectionArgs = {String.valueOf(id)};
        context.getContentResolver().update(uri, values, where, selectionArgs);
    }
    
    /**
     * Same pattern as updateOrderNo, but for the type column that getCurrentCity filters on.
     */
    public static void updateType(Context context, long id, int type)
    {
        Uri uri = WeatherProvider.addedCityForSmartUri;
        ContentValues values = new ContentValues();
        values.put("type", type);
        
        String where = "_id=?";
        String[] selectionArgs = {String.valueOf(id)};
        context.getContentResolver().update(uri, values, where, selectionArgs);
    }
    
    /**
     * True when at least one row has this server id; the orderNo sort does not affect the count. A
     * null cursor counts as false.
     */
    public static boolean hasCity(Context context, String cityServerId)
    {
        boolean bret = false;
        
        Cursor cursor = context.getContentResolver().query(WeatherProvider.addedCityForSmartUri, null, 
                                          "serverId=?", 
                                          new String[]{String.valueOf(cityServerId)},
                                          "orderNo");
        if (null != cursor){
            if (cursor.getCount() > 0){
                cursor.close();
                bret = true;
            }else{
                cursor.close();
            }
        }
        
        return bret;
    }
    
    public static void removeCity(Context context, AddedCity city)
    {
        String serverId = city.getServerId();
        Uri uri = WeatherProvider.addedCityForSmartUri;
        String where = "_id='" + city.getRowId() + "'";
        context.getContentResolver().delete(uri, where, null);
        
        // The check runs after the delete, so it sees only the remaining rows. Weather, forecast
        // and index data stay while another added-city row still uses the same server id.
        if (!hasCity(context, city.getServerId())){
            deleteCityWeather(context, serverId);
            deleteCityForecasts(context, serverId);
            deleteCityIndex(context, serverId);
        }
    }
    
    /**
     * Each delete helper removes every row for a server id from one table. Current conditions and
     * forecasts match on cityServerId, while the index table matches on serverId.
     */
    public static void deleteCityWeather(Context context, String serverId)
    {
        Uri uri = WeatherProvider.currentConditionsUri;
        String where = "cityServerId=?";
        String[] selectionArgs = new String[]{serverId};
        
        context.getContentResolver().delete(uri, where, selectionArgs);
    }
    
    public static void deleteCityIndex(Context context, String serverId)
    {
        Log.d("weather", "delete index of " + serverId);
        Uri uri = WeatherProvider.indexUri;
        String where = "serverId=?";
        String[] selectionArgs = new String[]{serverId};
        
        context.getContentResolver().delete(uri, where, selectionArgs);
    }
    
    public static void deleteCityForecasts(Context context, String serverId)
    {
        Uri uri = WeatherProvider.forecastUri;
        String where = "cityServerId=?";
        String[] selectionArgs = new String[]{serverId};
        
        context.getContentResolver().delete(uri, where, selectionArgs);
    }
}
