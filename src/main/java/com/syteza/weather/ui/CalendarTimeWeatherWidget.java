/*
 * Drives a home-screen widget showing time, date, current city and today's weather. Each update
 * broadcast and onUpdate first re-read the system WALLPAPER_TEXT_COLOR setting into darkText.
 * updateWidgets then builds a single RemoteViews: setClickIntents fills the clock and date/city
 * views and wires their taps, and updateWeatherViews reads the current city and stored weather
 * through CityDao and ForecastQuery before handing off to updateForecastViews. A settings observer
 * registered in onEnabled and removed in onDisabled reports later colour changes through
 * observerHandler. Every text colour and several icons are chosen black or white from darkText.
 */
package com.syteza.weather.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.syteza.weather.LocaleHelper;
import com.syteza.weather.R;
import com.syteza.weather.WeatherMainActivity;
import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.AirQuality;
import com.syteza.weather.data.CurrentConditions;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.dbaccess.CityDao;
import com.syteza.weather.dbaccess.ForecastQuery;

import java.util.List;

/**
 * Home-screen widget showing time, date, current city and today's weather; all placed instances
 * receive the same RemoteViews.
 */
public class CalendarTimeWeatherWidget extends AppWidgetProvider {
    private static int[] whiteNumberIcons = {R.drawable.laweather_widget_num_0,
        R.drawable.laweather_widget_num_1, R.drawable.laweather_widget_num_2,
        R.drawable.laweather_widget_num_3, R.drawable.laweather_widget_num_4,
        R.drawable.laweather_widget_num_5, R.drawable.laweather_widget_num_6,
        R.drawable.laweather_widget_num_7, R.drawable.laweather_widget_num_8,
        R.drawable.laweather_widget_num_9
    };
    private static int[] blackNumberIcons = {R.drawable.laweather_widget_num_0_black,
        R.drawable.laweather_widget_num_1_black, R.drawable.laweather_widget_num_2_black,
        R.drawable.laweather_widget_num_3_black, R.drawable.laweather_widget_num_4_black,
        R.drawable.laweather_widget_num_5_black, R.drawable.laweather_widget_num_6_black,
        R.drawable.laweather_widget_num_7_black, R.drawable.laweather_widget_num_8_black,
        R.drawable.laweather_widget_num_9_black
    };
    /**
     * Static, as each broadcast reaches a fresh provider instance, so that onDisabled unregisters
     * the observer that onEnabled registered.
     */
    private static WallpaperColorObserver wallpaperObserver = null;
    /**
     * true selects black text and the dark-variant NA icon. It is true when the wallpaper text
     * colour value is 0. Renders read it from their own provider instance.
     */
    private boolean darkText = false;
	
	/**
	 * A Handler built without a Looper binds to the looper of the thread that constructs the
	 * provider. It only stores the flag in the darkText of the instance that created the observer
	 * and does not redraw.
	 */
	private Handler observerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case WallpaperColorObserver.OBSERVE_MESSAGE_WHAT_WALLPAPER_COLOR:
                    // msg.obj is the Boolean autoboxed by WallpaperColorObserver.onChange.
                    darkText = (Boolean)msg.obj;
                    break;
                default:
                	break;
            }
        }
    };

    @Override
    public void onEnabled(Context context) {
        super.onEnabled(context);
        Log.d("weather","onEnabled in CalendarTimeWeatherWidget");
        // onEnabled runs when the first instance of this widget is placed, so the observer is
        // registered once for all instances.
        registerWallpaperObserver(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        Log.d("weather","onUpdate in CalendarTimeWeatherWidget");
        // The colour is read before rendering so that the new views use the current setting.
        readWallpaperTextColor(context);
        updateWidgets(context);
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        Log.d("weather","onUpdate in CalendarTimeWeatherWidget");
        // wallpaperObserver can be null here if nothing was registered, for example after the
        // process restarted and the static field was reset, so unregistering is skipped.
        if (wallpaperObserver != null) {
            context.getContentResolver().unregisterContentObserver(wallpaperObserver);
            wallpaperObserver = null;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive first dispatches the standard widget broadcasts to onEnabled, onUpdate
        // and onDisabled. The custom actions below are checked afterwards.
        super.onReceive(context, intent);
		
        // When DensityUtils.isWidgetEnabled returns false, the broadcast gets nothing beyond the
        // default dispatch above.
        boolean enabled = DensityUtils .isWidgetEnabled(context, CalendarTimeWeatherWidget.class);
        if (!enabled) {
            return;
        }
        // The setting is read for every action. The wallpaper colour broadcast below then
        // overrides it with the value in its extra.
        readWallpaperTextColor(context);
        String action = intent.getAction();
		Log.d("weather", "enter action="+action);
        if ("com.syteza.weather.TIME_SPLASH".equals(action) ||
                Intent.ACTION_TIME_CHANGED.equals(action) ) {
            updateWidgets(context);
        }  else if (action.equals("com.syteza.launcher.WALLPAPER_TEXT_COLOR")) {
            // A missing extra defaults to 0, which means dark text. For example, wallpaper_color 1
            // gives darkText false, so the text is white.
            int wallpaperColor = intent.getIntExtra("wallpaper_color", 0);
            darkText = wallpaperColor == 0;
			Log.d("weather", "enter WALLPAPER_TEXT_COLOR="+darkText);
            updateWidgets(context);
        } else if ("com.syteza.weather.action.ACTION_FORCAST_UPDATE_WIDGET".equals(action) ||
            "com.syteza.weather.action.ACTION_CURRENT_CONDITIONS_UPDATE_WIDGET".equals(action) ||
            "com.syteza.weather.action.ACTION_DEFAULT_CITY_CHANGE_WIDGET".equals(action)) {
            Log.d("weather", "forcast update or conditions update");
            updateWidgets(context);
		} 
    }

    private void updateWidgets(Context context) {
        Log.d("weather","Enter updateWeatherAndDateTime");
        ComponentName coms = new ComponentName(context, CalendarTimeWeatherWidget.class);
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = manager.getAppWidgetIds(coms);
        // Nothing is rendered while no instance is placed. updateAppWidget with the ComponentName
        // replaces the views of every placed instance at once.
        if (appWidgetIds != null && appWidgetIds.length > 0) {
            RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.widget_timeweather_layout);
            // Clock, date/city and tap targets are filled first, then the weather area. Both write
            // into the same RemoteViews before the single push below.
            setClickIntents(context, rv);
            updateWeatherViews(context, rv);
            manager.updateAppWidget(coms, rv);
        }
    }
    /**
     * Besides the tap targets, this also fills the clock and date/city views, because the two
     * update calls run first.
     */
    private void setClickIntents(Context context, RemoteViews views){
        updateTimeViews(context, views);
        updateDateAndCityViews(context, views);

        Intent intent = new Intent();
        intent.setAction("android.intent.category.ACTIVE_ICON");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setComponent(new ComponentName("com.syteza.calendar",
            "com.syteza.calendar.LaunchActivity"));
        intent.putExtra("EnterFromWidget", true);
        // The three date/city targets use the same intent and request code 0, so each getActivity
        // call returns an equivalent PendingIntent that opens the calendar launch activity with
        // EnterFromWidget set.
        views.setOnClickPendingIntent(R.id.date_clock_zh, PendingIntent.getActivity(context, 0, intent, 0));
        views.setOnClickPendingIntent(R.id.date_clock_en, PendingIntent.getActivity(context, 0, intent, 0));
        views.setOnClickPendingIntent(R.id.city_text_view, PendingIntent.getActivity(context, 0, intent, 0));
        // The time area gets a tap target only when the clock package has a launcher activity.
        // Otherwise time_layout keeps no click action.
        ComponentName clock = findLauncherComponent(context, "com.syteza.deskclock");
        if (clock != null) {
            Intent clockIntent = new Intent(Intent.ACTION_MAIN);
            clockIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            clockIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            clockIntent.setComponent(clock);
            views.setOnClickPendingIntent(R.id.time_layout,  PendingIntent.getActivity(context, 0, clockIntent, 0));
        }
    }

    private void updateDateAndCityViews(Context context,RemoteViews views) {
        Resources r = context.getResources();
        int black = r.getColor(R.color.color_black);
        int white = r.getColor(R.color.color_white);

        // Exactly one of the two date views is visible, chosen by whether the locale is Chinese.
        views.setViewVisibility(R.id.date_clock_zh, LocaleHelper.isChineseLocale() ? View.VISIBLE : View.GONE);
        views.setViewVisibility(R.id.date_clock_en, LocaleHelper.isChineseLocale() ? View.GONE : View.VISIBLE);
        views.setTextColor(R.id.date_clock_zh, darkText ? black : white);
        views.setTextColor(R.id.date_clock_en, darkText ? black : white);
        views.setTextColor(R.id.date_clock_en, darkText ? black : white);
        views.setTextColor(R.id.city_text_view, darkText ? black : white);
        // The city name is shown with two leading spaces. With no current city the text is
        // cleared.
        AddedCity city = CityDao.getCurrentCity(context); 
        if (city != null) {
            views.setTextViewText(R.id.city_text_view, "  " + city.getDisplayName());
        } else {
            views.setTextViewText(R.id.city_text_view, "");
        }
    }

    private void updateTimeViews(Context context, RemoteViews views) {
        Resources r = context.getResources();
        int black = r.getColor(R.color.color_black);
        int white = r.getColor(R.color.color_white);
        // The user's 12/24-hour system setting decides which of the two clock views is shown.
        boolean is24Hour = android.text.format.DateFormat.is24HourFormat(context);
        views.setViewVisibility(R.id.time_clock12, is24Hour ? View.GONE : View.VISIBLE);
        views.setViewVisibility(R.id.time_clock24, is24Hour ? View.VISIBLE : View.GONE);
        views.setTextColor(R.id.time_clock12, darkText ? black : white);
        views.setTextColor(R.id.time_clock24, darkText ? black : white);  
    }

    private void updateWeatherViews(Context context,RemoteViews views) {
        Resources r = context.getResources();
        int black = r.getColor(R.color.color_black);
        int white = r.getColor(R.color.color_white);
        views.setTextColor(R.id.weather_text, darkText ? black : white);
        views.setTextColor(R.id.city_text, darkText ? black : white);
        AddedCity city = CityDao.getCurrentCity(context);
        // With no current city, the NA icon in the dark or light variant is shown and the air line
        // is hidden. weather_text keeps its previous content.
        if (city == null) {
            views.setViewVisibility(R.id.weather_image, View.VISIBLE);
            views.setImageViewResource(R.id.weather_image, 
                darkText ? R.drawable.w_weather_icon_na_b : R.drawable.w_weather_icon_na);
            views.setViewVisibility(R.id.weather_air_layout, View.GONE);
        } else {
            String cityId = city.getServerId();
            Log.d("weather","update weather in widget for " +cityId);
            // With a null server id, only the colours and the tap target below are updated.
            if (cityId != null) {
                CurrentConditions current = ForecastQuery.getCityWeather(context, cityId);
                current.setTimeZone(city.getTimeZone());
                updateForecastViews(context, views, city, current);
            }
        }

        // A tap on the weather area opens the main activity with enter_key "widget".
        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take these extras.
        Intent weatherIntent = new Intent(Intent.ACTION_VIEW);
        weatherIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        weatherIntent.putExtra("enter_key", "widget");
        weatherIntent.setClass(context, WeatherMainActivity.class); 
        views.setOnClickPendingIntent(R.id.weather_layout, PendingIntent.getActivity(context, 
            0, weatherIntent, PendingIntent.FLAG_UPDATE_CURRENT));
    }

    /**
     * Shows today's forecast; when none is found for the city's time zone, the weather image
     * and air line stay as the layout defines them.
     */
    private void updateForecastViews(Context context, RemoteViews views, 
        AddedCity city, CurrentConditions current) {

        if (city != null) {
            // The forecasts are looked up by the same server id that updateWeatherViews used for
            // the current conditions.
            List<Forecast> forecasts = ForecastQuery.getForecasts(context, city.getServerId());
            Forecast today = WeatherResources.findTodayForecast(forecasts, city.getTimeZone());
            // Both the air line and the image are made visible here, undoing the GONE set when no
            // city was current.
            if (today != null) {
                views.setViewVisibility(R.id.weather_air_layout, View.VISIBLE);
                views.setViewVisibility(R.id.weather_image, View.VISIBLE);
                int weatherId = today.getWeatherIdDay();
                Log.d("weather", "widget updateForcast weatherId=[" + weatherId + "]");
                int iconRes = WeatherResources.getWidgetWeatherIconRes(weatherId);
                // Today's daytime icon is preferred; if it maps to the NA icon the current
                // conditions icon is tried, and if that is NA too the image is left unset.
                if (R.drawable.w_weather_icon_na != iconRes) {
                    views.setImageViewResource(R.id.weather_image, iconRes);
                } else {
                    if (current != null) {
                        iconRes = WeatherResources.getWidgetWeatherIconRes(current.getWeatherId());
                        if (R.drawable.w_weather_icon_na != iconRes) {
                            views.setImageViewResource(R.id.weather_image, iconRes);
                        }
                    }
                }
                // Min before max. For example, min 12 and max 20 give "12/20" followed by the
                // Celsius sign.
                String tempString = String.valueOf(today.getMinTemperature()) 
                    + "/" + String.valueOf(today.getMaxTemperature()) + WeatherResources.getCelsiusSign();
                Log.d("weather", "widget updateForcast tempString=[" + tempString + "]");
                views.setTextViewText(R.id.weather_text, tempString);

                String airString;
                if (current != null) {
                    AirQuality airQuality = current.getAirQuality();
                    // Missing air data, or AQI and PM both 0, counts as no data; the line then
                    // shows today's day and night weather instead.
                    if (airQuality == null || (airQuality.getAqi() == 0 && airQuality.getPm() == 0)) {
                        int weatherIconDay = today.getWeatherIdDay();
                        int weatherStringResDay = WeatherResources.getWeatherStringRes(weatherIconDay);
                        int weatherIconNight = today.getWeatherIdNight();
                        int weatherStringResNight = WeatherResources.getWeatherStringRes(weatherIconNight);
                        String weatherStringDay = context.getResources().getString(weatherStringResDay);
                        String weatherStringNight = context.getResources().getString(weatherStringResNight);
                        // Different texts are joined with the weather_to string, e.g. "Sunny" +
                        // weather_to + "Cloudy". Identical texts show once.
                        if (!TextUtils.equals(weatherStringDay, weatherStringNight)) {
                            airString = weatherStringDay + context.getString(R.string.weather_to) + weatherStringNight;
                        } else {
                            airString = weatherStringDay;
                        }
                    } else {
                        // In a Chinese locale, an AQI up to 100 gets the summary label in front of
                        // the level text, so AQI 80 shows label plus level while AQI 150 shows the
                        // level text alone. Other locales always show the level text alone.
                        int airAqi = airQuality.getAqi();
                        if (LocaleHelper.isChineseLocale()) {
                            if (airAqi <= 100) {
                                airString = context.getString(R.string.weather_airquality_summary) + 
                                            context.getString(WeatherResources.getAqiStringRes(airAqi));
                            } else {
                                airString = context.getString(WeatherResources.getAqiStringRes(airAqi));
                            }    
                        } else {
                            airString = context.getString(WeatherResources.getAqiStringRes(airAqi));
                        }
                    } 
                } else {
                    // Without current conditions, the line falls back to today's day/night weather
                    // text, exactly as in the no-air-data case.
                    int weatherIconDay = today.getWeatherIdDay();
                    int weatherStringResDay = WeatherResources.getWeatherStringRes(weatherIconDay);
                    int weatherIconNight = today.getWeatherIdNight();
                    int weatherStringResNight = WeatherResources.getWeatherStringRes(weatherIconNight);
                    String weatherStringDay = context.getResources().getString(weatherStringResDay);
                    String weatherStringNight = context.getResources().getString(weatherStringResNight);
                    if (!TextUtils.equals(weatherStringDay, weatherStringNight)) {
                        airString = weatherStringDay + context.getString(R.string.weather_to) + weatherStringNight;
                    } else {
                        airString = weatherStringDay;
                    }
                }
                Log.d("weather", "widget updateForcast airString=[" + airString + "]");
                // The air or weather summary is written into city_text, not city_text_view, which
                // holds the city name.
                views.setTextViewText(R.id.city_text, airString);
            }
        }
    }

    private void readWallpaperTextColor(Context context) {
        // If the setting is absent, the default of 1 gives darkText false, so the text is white.
        int textColor = Settings .System.getInt(context.getContentResolver(), "WALLPAPER_TEXT_COLOR",
            1);
        darkText = textColor == 0;
    }

    private void registerWallpaperObserver(Context context) {
        Uri wallpaperTextColorUri = Settings.System.getUriFor("WALLPAPER_TEXT_COLOR");
        // The observer is created once and reused on later registrations.
        if (wallpaperObserver == null) {
            wallpaperObserver = new WallpaperColorObserver(context, observerHandler);
        }
        // notifyForDescendants is false, so only changes to this exact settings URI trigger
        // onChange.
        context.getContentResolver().registerContentObserver(wallpaperTextColorUri, false, wallpaperObserver);
    }

    /**
     * Passing the handler to super makes onChange run on that handler's thread. It re-reads the
     * setting and posts the result as a Boolean message to the same handler.
     */
    private class WallpaperColorObserver extends ContentObserver {

        private Context context = null;
        private Handler handler = null;

        public static final int OBSERVE_MESSAGE_WHAT_WALLPAPER_COLOR = 1;

        public WallpaperColorObserver(Context context,Handler handler) {
            super(handler);
            this.context = context;
            this.handler = handler;
        }

        @Override
        public void onChange(boolean selfChange) {
            // If the setting is absent, the default of 0 is read as a dark foreground.
            int textColor = Settings.System.getInt(context.getContentResolver(),
                "WALLPAPER_TEXT_COLOR", 0);
            boolean darkForegroundColor = (textColor == 0);
            handler.obtainMessage(OBSERVE_MESSAGE_WHAT_WALLPAPER_COLOR, darkForegroundColor).sendToTarget();
        }
    }

    /**
     * Returns the launcher activity of the given package, or null when the package is not
     * installed (getPackageInfo throws and the exception is caught) or when it has no launcher
     * activity.
     */
    private ComponentName findLauncherComponent(Context context,String packageName){  
        ComponentName component = null;  
        PackageManager pm = context.getPackageManager();  
        PackageInfo pi  = null;  
        try {  
            pi = pm.getPackageInfo(packageName, 0);  
        } catch (Exception e) {  
            e.printStackTrace();  
        }  

        if(pi != null) {  
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);  
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);  
            resolveIntent.setPackage(pi.packageName);  

            List<ResolveInfo> apps = pm.queryIntentActivities(resolveIntent, 0);  
              
            if(apps != null && apps.size() > 0) {  
                // When the package has several launcher activities, the first one in the query
                // result is used.
                ResolveInfo ri = apps.iterator().next();
                if(ri != null ) {  
                    String className = ri.activityInfo.name;  
                    component = new ComponentName(ri.activityInfo.packageName,className); 
                }  
            }  
        }  
        return component;  
    }
}
