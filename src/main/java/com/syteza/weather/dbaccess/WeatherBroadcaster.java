/*
 * Sends the app's weather-change broadcasts. The desktop update is an implicit broadcast carrying
 * weather id and temperature, heard by any receiver registered for that action, such as
 * ActiveView's. The two widget broadcasts are made explicit by naming the widget class inside the
 * app's own package, so only that component receives them.
 */
package com.syteza.weather.dbaccess;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class WeatherBroadcaster
{
    public static boolean sendDesktopUpdate(Context context, int city_type, int weatherId, int temperature)
    {
        boolean bret = false;
        
        Intent intent = new Intent();
        // Only city type 1 sends a broadcast and returns true. Any other type sends nothing and
        // returns false; type 0, for example, gives false.
        switch(city_type)
        {
            case 1:
            {
                Log.d("weather", "notify desktop conditions");

                intent.setAction("com.syteza.weather.action.CURRENT_CONDITIONS_UPDATE_DESKTOP");
                // Extra keys are case-sensitive, so receivers must read weatherId and Temperature
                // exactly as spelled here.
                intent.putExtra("weatherId", weatherId);
                intent.putExtra("Temperature", temperature);
                context.sendBroadcast(intent);
                bret = true;
            }
            break;
            
            default:
            {
            }
            break;
        }
        
        return bret;
    }

    public static void sendWidgetUpdate(Context context)
    {
        Intent intent = new Intent();
        intent.setAction("com.syteza.weather.action.ACTION_CURRENT_CONDITIONS_UPDATE_WIDGET");
        intent.setClassName("com.syteza.weather", "com.syteza.weather.ui.CalendarTimeWeatherWidget");
        context.sendBroadcast(intent);
    }

    public static void sendDefaultCityChange(Context context)
    {
        Intent intent = new Intent();
        intent.setAction("com.syteza.weather.action.ACTION_DEFAULT_CITY_CHANGE_WIDGET");
        intent.setClassName("com.syteza.weather", "com.syteza.weather.ui.CalendarTimeWeatherWidget");
        context.sendBroadcast(intent);
    }
}
