/*
 * Maps numeric weather codes, alert levels and AQI values to Android string and drawable resource
 * ids. It picks today's or tomorrow's entry out of a forecast list and switches the animated
 * weather background. The string and icon lookups are stateless switches over one shared code set,
 * and unmatched codes fall back to an unknown or na resource. applyWeatherAnimation is the
 * stateful part: it compares the code stored on the WeatherBaseView with the new one, installs a
 * new drawer on that view, and shows or hides the FrameLayout with a matching background. Static
 * fields keep the most recent drawer and lazily decoded bitmap frames that the rain drawers share
 * across calls.
 */
package com.syteza.weather.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.FrameLayout;

import com.syteza.weather.AnimationView.AnimationEffect;
import com.syteza.weather.AnimationView.BubbleGradientView;
import com.syteza.weather.AnimationView.CloudView;
import com.syteza.weather.AnimationView.DenseSnowView;
import com.syteza.weather.AnimationView.FogAnimation;
import com.syteza.weather.AnimationView.GradientCircleView;
import com.syteza.weather.AnimationView.HazeView;
import com.syteza.weather.AnimationView.HeavyRainView;
import com.syteza.weather.AnimationView.LightRainView;
import com.syteza.weather.AnimationView.RainView;
import com.syteza.weather.AnimationView.RainView2;
import com.syteza.weather.AnimationView.SandView;
import com.syteza.weather.AnimationView.SnowView;
import com.syteza.weather.AnimationView.SparseSnowView;
import com.syteza.weather.AnimationView.WeatherBaseView;
import com.syteza.weather.R;
import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.Forecast;

import java.util.List;
import java.util.TimeZone;

/**
 * Every member is static, so the fields below are shared by every caller in the process rather
 * than held per screen.
 */
public class WeatherResources {
    
    /**
     * Neither sign is reassigned anywhere in this class, so getDegreeSign and getCelsiusSign
     * always return these same two strings.
     */
    private static String degreeSign = "°";
    private static String celsiusSign = "℃";
    
    /**
     * Drawer most recently built by applyWeatherAnimation, replaced each time a code change
     * installs a new drawer. The fog case sets the view's drawer to null and does not touch this
     * field, so during fog it still points at the drawer from the previous code.
     */
    public static AnimationEffect currentDrawer = null;
    
    /**
     * Four frames decoded from rain1 to rain4 by whichever rain case runs first, then passed to
     * HeavyRainView, LightRainView and RainView2 on later calls. Nothing in this class clears it,
     * so once filled the decoding is skipped for good.
     */
    public static Bitmap[] rainBitmaps = null;
    public static Bitmap[] spareBitmaps = null;
    /**
     * Four frames decoded from ice1 to ice4 the first time code 5 is applied and handed to
     * RainView; like rainBitmaps it is filled once and then reused.
     */
    public static Bitmap[] iceBitmaps = null;
    
    public static String getDegreeSign() {
        return degreeSign;
    }
    
    public static String getCelsiusSign() {
        return celsiusSign;
    }
    
    /**
     * Returns the forecast that DateUtils reports as today in the city's time zone. It returns
     * null when the city or its list is null or no entry matches. Index 1 is tested first as a
     * shortcut, and only on a miss is the whole list scanned from index 0, so the first match in
     * list order wins. Example: five entries with today at index 0, so index 1 fails and the scan
     * returns entry 0.
     */
    public static Forecast getTodayForecast(AddedCity addedCity) {
        if (addedCity != null) {
            List<Forecast> forecasts = addedCity.getForecasts();
            // A list of 0, 1 or 2 entries returns null without testing any date, even if one of
            // those entries is dated today.
            if (forecasts != null && forecasts.size() > 2) {
                Forecast forecast = forecasts.get(1);
                if (DateUtils.isToday(forecast.getForecastDate(),
                        addedCity.getTimeZone())) {
                    return forecast;
                } else {
                    // The scan starts over at 0 and tests index 1 a second time, which only costs
                    // one extra date check.
                    for (int i = 0; i < forecasts.size(); i++) {
                        forecast = forecasts.get(i);
                        if (DateUtils.isToday(forecast.getForecastDate(),
                                addedCity.getTimeZone())) {
                            return forecast;
                        }
                    }
                }
            }
        }
        return null;
    }
    
    /**
     * Mirror of getTodayForecast using DateUtils.isTomorrow. It needs more than three entries,
     * tries index 2 first, then scans from index 0 and returns the first match, or null. Example:
     * four entries with tomorrow at index 3, so index 2 fails and the scan returns entry 3. With
     * only three entries it returns null at once.
     */
    public static Forecast getTomorrowForecast(AddedCity addedCity) {
        if (addedCity != null) {
            List<Forecast> forecasts = addedCity.getForecasts();
            if (forecasts != null && forecasts.size() > 3) {
                Forecast forecast = forecasts.get(2);
                if (DateUtils.isTomorrow(forecast.getForecastDate(),
                        addedCity.getTimeZone())) {
                    return forecast;
                } else {
                    for (int i = 0; i < forecasts.size(); i++) {
                        forecast = forecasts.get(i);
                        if (DateUtils.isTomorrow(forecast.getForecastDate(),
                                addedCity.getTimeZone())) {
                            return forecast;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Same lookup as getTodayForecast, for callers that hold the list and zone without an
     * AddedCity. It also needs more than two entries and returns the entry dated today, or null.
     */
    public static Forecast findTodayForecast(
            List<Forecast> forecasts, TimeZone timeZone) {
        // There is no holder to null-check here: a null list gives null, while timeZone goes to
        // DateUtils exactly as the caller passed it.
        if (forecasts != null && forecasts.size() > 2) {
            Forecast forecast = forecasts.get(1);
            if (DateUtils.isToday(forecast.getForecastDate(),
                    timeZone)) {
                return forecast;
            } else {
                for (int i = 0; i < forecasts.size(); i++) {
                    forecast = forecasts.get(i);
                    if (DateUtils.isToday(forecast.getForecastDate(),
                            timeZone)) {
                        return forecast;
                    }
                }
            }
        }
        return null;
    }


    /**
     * Maps a weather code to a string resource id. Codes 0 to 31 each have their own case and 53
     * maps to haze. Any other value, negative ones included, keeps R.string.unknow. A new code
     * needs matching cases here, in the three icon lookups and in applyWeatherAnimation; without
     * them it shows the unknown text, the na icon and the default CloudView.
     */
    public static int getWeatherStringRes(int weatherId) {
        // Fallback for codes without a case; the default branch leaves it as is.
        int stringRes = R.string.unknow;

        switch (weatherId) {
            case 0:
                stringRes = R.string.sunny;
                break;
            case 1:
                stringRes = R.string.cloudy;
                break;
            case 2:
                stringRes = R.string.overcast;
                break;
            case 3:
                stringRes = R.string.shower;
                break;
            case 4:
                stringRes = R.string.thundershower;
                break;
            case 5:
                stringRes = R.string.thundershower_with_hail;
                break;
            case 6:
                stringRes = R.string.sleet;
                break;
            case 7:
                stringRes = R.string.light_rain;
                break;
            case 8:
                stringRes = R.string.moderate_rain;
                break;
            case 9:
                stringRes = R.string.heavy_rain;
                break;
            case 10:
                stringRes = R.string.storm;
                break;
            case 11:
                stringRes = R.string.heavy_storm;
                break;
            case 12:
                stringRes = R.string.severe_storm;
                break;
            case 13:
                stringRes = R.string.snow_flurry;
                break;
            case 14:
                stringRes = R.string.light_snow;
                break;
            case 15:
                stringRes = R.string.moderate_snow;
                break;
            case 16:
                stringRes = R.string.heavy_snow;
                break;
            case 17:
                stringRes = R.string.snow_storm;
                break;
            case 18:
                stringRes = R.string.foggy;
                break;
            case 19:
                stringRes = R.string.ice_rain;
                break;
            case 20:
                stringRes = R.string.duststorm;
                break;
                
            // Codes 21 to 28 name spans between two intensities. The icon lookups group 21 with 7,
            // 22 with 8, 23 with 9, 24 and 25 with the storm codes 10 to 12, and 26 to 28 with 14
            // to 16, while the text keeps them apart.
            case 21:
                stringRes = R.string.light_to_moderate_rain;
                break;
            case 22:
                stringRes = R.string.moderate_to_heavy_rain;
                break;
            case 23:
                stringRes = R.string.heavy_rain_to_storm;
                break;
            case 24:
                stringRes = R.string.storm_to_heavy_storm;
                break;
            case 25:
                stringRes = R.string.heavy_to_severe_storm;
                break;
            case 26:
                stringRes = R.string.light_to_moderate_snow;
                break;
            case 27:
                stringRes = R.string.moderate_to_heavy_snow;
                break;
            case 28:
                stringRes = R.string.heavy_snow_to_snowstorm;
                break;
            case 29:
                stringRes = R.string.dust;
                break;
            case 30:
                stringRes = R.string.sand;
                break;
            case 31:
                stringRes = R.string.sandstorm;
                break;
            case 53:
                stringRes = R.string.haze;
                break;
            default:
                break;
        }
        return stringRes;
    }

    /**
     * Levels 1 to 5 map to the blue, yellow, orange, red and black alert drawables. Any other
     * level, 0 included, returns -1, which is not a resource id, so callers must test for -1
     * before using the result as a drawable.
     */
    public static int getAlertIconRes(int alertLevel) {
        int iconRes = -1;
        switch (alertLevel) {
            case 1:
                iconRes = R.drawable.alert_blue;
                break;
            case 2:
                iconRes = R.drawable.alert_yellow;
                break;
            case 3:
                iconRes = R.drawable.alert_orange;
                break;
            case 4:
                iconRes = R.drawable.alert_red;
                break;
            case 5:
                iconRes = R.drawable.alert_black;
                break;
            default:
                break;
        }
        return iconRes;
    }
    
    /**
     * Buckets an AQI value with inclusive upper bounds: 0 is n/a, 1–50 excellent, 51–100 good,
     * 101–150 minor, 151–200 moderate, 201–300 heavy, and anything above 300 severe. Example: 100
     * gives air_good and 101 gives air_minor_pollution. A negative value fails every test and also
     * ends at air_severe_pollution.
     */
    public static int getAqiStringRes(int aqi) {
        return aqi == 0 ? R.string.na :
                (aqi > 0 && aqi <= 50) ? R.string.air_excellent :
                (aqi > 50 && aqi <= 100) ? R.string.air_good :
                (aqi > 100 && aqi <= 150) ? R.string.air_minor_pollution :
                (aqi > 150 && aqi <= 200) ? R.string.air_moderate_pollution :
                (aqi > 200 && aqi <= 300) ? R.string.air_heavy_pollution :
                    R.string.air_severe_pollution;
    }

    /**
     * Regular-size icon for a code, using the grouping noted at the range codes in
     * getWeatherStringRes. In addition, 5 and 19 share rain_ice and 20 and 31 share sand_storm.
     * Code 99 and any code without a case, including negatives, get the na icon.
     */
    public static int getWeatherIconRes(int weatherid) {
        int iconRes = R.drawable.n_weather_icon_rain_ice;

        switch (weatherid) {
            case 0:
                iconRes = R.drawable.n_weather_icon_sunny;
                break;
            case 1:
                iconRes = R.drawable.n_weather_icon_cloud;
                break;
            case 2:
                iconRes = R.drawable.n_weather_icon_overcast;
                break;
            case 3:
                iconRes = R.drawable.n_weather_icon_shower;
                break;
            case 4:
                iconRes = R.drawable.n_weather_icon_thunder_rain;
                break;
            case 5:
            case 19:
                iconRes = R.drawable.n_weather_icon_rain_ice;
                break;
            case 6:
                iconRes = R.drawable.n_weather_icon_rain_snow;
                break;
            case 7:
            case 21:
                iconRes = R.drawable.n_weather_icon_small_rain;
                break;
            case 8:
            case 22:
                iconRes = R.drawable.n_weather_icon_middle_rain;
                break;
            case 9:
            case 23:
                iconRes = R.drawable.n_weather_icon_big_rain;
                break;
            case 10:
            case 11:
            case 12:
            case 24:
            case 25:
                iconRes = R.drawable.n_weather_icon_storm;
                break;
            case 13:
                iconRes = R.drawable.n_weather_icon_flurry;
                break;
            case 14:
            case 26:
                iconRes = R.drawable.n_weather_icon_light_snow;
                break;
            case 15:
            case 27:
                iconRes = R.drawable.n_weather_icon_moderate_snow;
                break;
            case 16:
            case 28:
                iconRes = R.drawable.n_weather_icon_heavy_snow;
                break;
            case 17:
                iconRes = R.drawable.n_weather_icon_snow_storm;
                break;
            case 18:
                iconRes = R.drawable.n_weather_icon_fog;
                break;
            case 20:
            case 31:
                iconRes = R.drawable.n_weather_icon_sand_storm;
                break;
            case 29:
                iconRes = R.drawable.n_weather_icon_dust;
                break;
            case 30:
                iconRes = R.drawable.n_weather_icon_sand;
                break;
            case 53:
                iconRes = R.drawable.n_weather_icon_haze;
                break;
            case 99:
            default:
                iconRes = R.drawable.n_weather_icon_na;
                break;
        }

        return iconRes;
    }

    /**
     * Only codes 0, 1, 3 and 13 have night drawables. Every other code goes to getWeatherIconRes,
     * so overcast code 2 shows its day icon at night and unknown codes still get na.
     */
    public static int getNightWeatherIconRes(int weatherid) {
        int iconRes = R.drawable.n_weather_icon_na;

        switch (weatherid) {
            case 0:
                iconRes = R.drawable.n_weather_icon_sun_night;
                break;
            case 1:
                iconRes = R.drawable.n_weather_icon_cloud_night;
                break;
            case 3:
                iconRes = R.drawable.n_weather_icon_shower_night;
                break;
            case 13:
                iconRes = R.drawable.n_weather_icon_flurry_night;
                break;
            default:
                iconRes = WeatherResources.getWeatherIconRes(weatherid);
                break;
        }

        return iconRes;
    }

    /**
     * Same grouping as getWeatherIconRes but with the large drawables. Codes 5 and 19 return the
     * same n_weather_icon_rain_ice drawable as the regular lookup, since no large version is named
     * here.
     */
    public static int getBigWeatherIconRes(int weatherid) {
        int iconRes = R.drawable.n_weather_icon_rain_ice;

        switch (weatherid) {
            case 0:
                iconRes = R.drawable.n_weather_icon_sunny_big;
                break;
            case 1:
                iconRes = R.drawable.n_weather_icon_cloud_big;
                break;
            case 2:
                iconRes = R.drawable.n_weather_icon_overcast_big;
                break;
            case 3:
                iconRes = R.drawable.n_weather_icon_shower_big;
                break;
            case 4:
                iconRes = R.drawable.n_weather_icon_thunder_rain_big;
                break;
            case 5:
            case 19:
                iconRes = R.drawable.n_weather_icon_rain_ice;
                break;
            case 6:
                iconRes = R.drawable.n_weather_icon_rain_snow_big;
                break;
            case 7:
            case 21:
                iconRes = R.drawable.n_weather_icon_small_rain_big;
                break;
            case 8:
            case 22:
                iconRes = R.drawable.n_weather_icon_middle_rain_big;
                break;
            case 9:
            case 23:
                iconRes = R.drawable.n_weather_icon_big_rain_big;
                break;
            case 10:
            case 11:
            case 12:
            case 24:
            case 25:
                iconRes = R.drawable.n_weather_icon_storm_big;
                break;
            case 13:
                iconRes = R.drawable.n_weather_icon_flurry_big;
                break;
            case 14:
            case 26:
                iconRes = R.drawable.n_weather_icon_light_snow_big;
                break;
            case 15:
            case 27:
                iconRes = R.drawable.n_weather_icon_moderate_snow_big;
                break;
            case 16:
            case 28:
                iconRes = R.drawable.n_weather_icon_heavy_snow_big;
                break;
            case 17:
                iconRes = R.drawable.n_weather_icon_snow_storm_big;
                break;
            case 18:
                iconRes = R.drawable.n_weather_icon_fog_big;
                break;
            case 20:
            case 31:
                iconRes = R.drawable.n_weather_icon_sand_storm_big;
                break;
            case 29:
                iconRes = R.drawable.n_weather_icon_dust_big;
                break;
            case 30:
                iconRes = R.drawable.n_weather_icon_sand_big;
                break;
            case 53:
                iconRes = R.drawable.n_weather_icon_haze_big;
                break;
            case 99:
            default:
                iconRes = R.drawable.n_weather_icon_na;
                break;
        }

        return iconRes;
    }

    /**
     * Widget variant of getWeatherIconRes using the w_ drawables. Its case grouping is identical,
     * so a code added to one icon lookup should go into all three to keep the screen, large and
     * widget icons in step.
     */
    public static int getWidgetWeatherIconRes(int weatherid) {
        int iconRes = R.drawable.w_weather_icon_rain_ice;

        switch (weatherid) {
            case 0:
                iconRes = R.drawable.w_weather_icon_sunny;
                break;
            case 1:
                iconRes = R.drawable.w_weather_icon_cloud;
                break;
            case 2:
                iconRes = R.drawable.w_weather_icon_overcast;
                break;
            case 3:
                iconRes = R.drawable.w_weather_icon_shower;
                break;
            case 4:
                iconRes = R.drawable.w_weather_icon_thunder_rain;
                break;
            case 5:
            case 19:
                iconRes = R.drawable.w_weather_icon_rain_ice;
                break;
            case 6:
                iconRes = R.drawable.w_weather_icon_rain_snow;
                break;
            case 7:
            case 21:
                iconRes = R.drawable.w_weather_icon_small_rain;
                break;
            case 8:
            case 22:
                iconRes = R.drawable.w_weather_icon_middle_rain;
                break;
            case 9:
            case 23:
                iconRes = R.drawable.w_weather_icon_big_rain;
                break;
            case 10:
            case 11:
            case 12:
            case 24:
            case 25:
                iconRes = R.drawable.w_weather_icon_storm;
                break;
            case 13:
                iconRes = R.drawable.w_weather_icon_flurry;
                break;
            case 14:
            case 26:
                iconRes = R.drawable.w_weather_icon_light_snow;
                break;
            case 15:
            case 27:
                iconRes = R.drawable.w_weather_icon_moderate_snow;
                break;
            case 16:
            case 28:
                iconRes = R.drawable.w_weather_icon_heavy_snow;
                break;
            case 17:
                iconRes = R.drawable.w_weather_icon_snow_storm;
                break;
            case 18:
                iconRes = R.drawable.w_weather_icon_fog;
                break;
            case 20:
            case 31:
                iconRes = R.drawable.w_weather_icon_sand_storm;
                break;
            case 29:
                iconRes = R.drawable.w_weather_icon_dust;
                break;
            case 30:
                iconRes = R.drawable.w_weather_icon_sand;
                break;
            case 53:
                iconRes = R.drawable.w_weather_icon_haze;
                break;
            case 99:
            default:
                iconRes = R.drawable.w_weather_icon_na;
                break;
        }

        return iconRes;
    }
    
    /**
     * Installs the animation for weatherId on view and sets up bg to match. The code stored on
     * view is the only record of what is showing: each case acts only when the new code differs
     * from it, so a repeat call with the same code changes nothing. view must not be null, and
     * since this changes views it has to run on the UI thread. bg must be the same FrameLayout on
     * every call, because the fog overlay is removed only from the bg passed when leaving fog.
     */
    public static void applyWeatherAnimation(Activity context,
            int weatherId, boolean isDay, WeatherBaseView view,
            FrameLayout bg) {
        // Leaving fog: drop the fog overlay and show the drawer view again
        if ((weatherId != view.getWeatherId()) && (view.getWeatherId() == 18)) {
            // This runs before the switch so the new case starts from a visible view with no
            // overlay. Without it the FogAnimation child would stay in bg after the change to
            // another code; stop() pairs with the start() made when fog was entered.
            bg.removeAllViews();
            view.setVisibility(View.VISIBLE);
            view.stop();
        }
        switch (weatherId) {
            // Code 0 gets the same CloudView setup as the default branch, with bg hidden so only
            // the drawer shows.
            case 0:
                if (weatherId != view.getWeatherId()) {
                    currentDrawer = new CloudView(context, false);
                    // Each case repeats the same steps: record the code on the view so the next
                    // call sees it as current, hand over the new drawer, then show or hide bg.
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.GONE);
                }
                break;
            // Haze is the one non-snow, non-sand case that keeps bg visible, with haze_bg behind
            // the HazeView drawer.
            case 53:
                if (weatherId != view.getWeatherId()) {
                    currentDrawer = new HazeView(context, false);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.VISIBLE);
                    bg.setBackgroundResource(R.drawable.haze_bg);
                }
                break;
            case 1:
                if (weatherId != view.getWeatherId()) {
                    currentDrawer = new BubbleGradientView(context, false);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.GONE);
                }
                break;
            case 2:
                if (weatherId != view.getWeatherId()) {
                    currentDrawer = new GradientCircleView(context, false);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.GONE);
                }
                break;
            case 3:
            // These six codes share HeavyRainView, drawn with the shared rain frames.
            case 4:
            case 6:
            case 8:
            case 19:
            case 21:
                if (weatherId != view.getWeatherId()) {
                    // The same null check appears in the cases for 7 and for the heavy group
                    // below. Whichever rain case runs first decodes the four frames, and the
                    // others reuse that array.
                    if (rainBitmaps == null) {
                        Bitmap bitmap1 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain1);
                        Bitmap bitmap2 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain2);
                        Bitmap bitmap3 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain3);
                        Bitmap bitmap4 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain4);
                        rainBitmaps = new Bitmap[] {
                                bitmap1, bitmap2, bitmap3, bitmap4};
                    }
                    currentDrawer = new HeavyRainView(context, false, rainBitmaps);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.GONE);
                }
                break;
            // Code 5 alone uses RainView, and it uses the ice frames rather than the rain frames.
            case 5:
                if (weatherId != view.getWeatherId()) {
                    if (iceBitmaps == null) {
                        Bitmap bitmap1 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.ice1);
                        Bitmap bitmap2 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.ice2);
                        Bitmap bitmap3 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.ice3);
                        Bitmap bitmap4 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.ice4);
                        iceBitmaps = new Bitmap[] {
                                bitmap1, bitmap2, bitmap3, bitmap4};
                    }
                    currentDrawer = new RainView(context, false, iceBitmaps);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.GONE);
                }
                break;
            // Code 7 uses LightRainView, but its frames are the same rain frames as the heavier
            // cases.
            case 7:
                if (weatherId != view.getWeatherId()) {
                    if (rainBitmaps == null) {
                        Bitmap bitmap1 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain1);
                        Bitmap bitmap2 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain2);
                        Bitmap bitmap3 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain3);
                        Bitmap bitmap4 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain4);
                        rainBitmaps = new Bitmap[] {
                                bitmap1, bitmap2, bitmap3, bitmap4};
                    }
                    currentDrawer = new LightRainView(context, false, rainBitmaps);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.GONE);
                }
                break;
            // The heavy rain and storm codes, including range codes 22 to 25, share RainView2 with
            // the rain frames.
            case 9:
            case 10:
            case 11:
            case 12:
            case 22:
            case 23:
            case 24:
            case 25:
                if (weatherId != view.getWeatherId()) {
                    if (rainBitmaps == null) {
                        Bitmap bitmap1 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain1);
                        Bitmap bitmap2 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain2);
                        Bitmap bitmap3 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain3);
                        Bitmap bitmap4 = BitmapFactory.decodeResource(context
                                .getResources(), R.drawable.rain4);
                        rainBitmaps = new Bitmap[] {
                                bitmap1, bitmap2, bitmap3, bitmap4};
                    }
                    currentDrawer = new RainView2(context, false, rainBitmaps);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.GONE);
                }
                break;
            // The snow codes split three ways: 13, 15 and 26 get DenseSnowView, 14 gets
            // SparseSnowView, and 16, 17, 27 and 28 get SnowView. All three cases put snow_bg on a
            // visible bg.
            case 13:
            case 15:
            case 26:
                if (weatherId != view.getWeatherId()) {
                    currentDrawer = new DenseSnowView(context, false);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.VISIBLE);
                    bg.setBackgroundResource(R.drawable.snow_bg);
                }
                break;
            case 14:
                if (weatherId != view.getWeatherId()) {
                    currentDrawer = new SparseSnowView(context, false);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.VISIBLE);
                    bg.setBackgroundResource(R.drawable.snow_bg);
                }
                break;
            case 16:
            case 17:
            case 27:
            case 28:
                if (weatherId != view.getWeatherId()) {
                    currentDrawer = new SnowView(context, false);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.VISIBLE);
                    bg.setBackgroundResource(R.drawable.snow_bg);
                }
                break;
            // Fog is the only case that hides view and animates through a child of bg instead of a
            // drawer. It clears the drawer, calls start(), hides the view, then adds a new
            // FogAnimation over the mountain background. The leaving-fog block above undoes these
            // steps. The code check keeps repeated fog calls from stacking a second FogAnimation
            // in bg.
            case 18:
                if (weatherId != view.getWeatherId()) {
                    view.setWeatherId(weatherId);
                    view.setDrawer(null);
                    view.start();
                    view.setVisibility(View.GONE);
                    bg.setVisibility(View.VISIBLE);
                    bg.setBackgroundResource(R.drawable.mountain);
                    FogAnimation fogAnimation = new FogAnimation(context);
                    bg.addView(fogAnimation);
                }
                break;
            // The sand and dust codes share SandView over sand_bg, the same grouping the icon
            // lookups use for 20 and 31.
            case 20:
            case 29:
            case 30:
            case 31:
                if (weatherId != view.getWeatherId()) {
                    currentDrawer = new SandView(context, false);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.VISIBLE);
                    bg.setBackgroundResource(R.drawable.sand_bg);
                }
                break;
            // Any other code, including 99 and negative values, gets the same CloudView setup as
            // code 0 with bg hidden.
            default:
                if (weatherId != view.getWeatherId()) {
                    currentDrawer = new CloudView(context, false);
                    view.setWeatherId(weatherId);
                    view.setDrawer(currentDrawer);
                    bg.setVisibility(View.GONE);
                }
                break;
        }
    }
}
