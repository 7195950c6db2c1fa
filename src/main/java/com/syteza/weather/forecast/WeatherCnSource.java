/*
 * Fetches weather data for a city from one HTTP weather service and turns the JSON replies into
 * Forecast, LifeIndex and CurrentConditions objects. Every request URL carries an API key, a UTC
 * request date cut to ten minutes, a signature from computeSignature over buildSignatureKey, and
 * the app language from LocaleHelper. The two city searches start a WeatherRequestThread and
 * return at once, leaving the reply to the callback. The other fetches call
 * WeatherRequestThread.fetch and wait for its result. Icon numbers become app weather codes
 * through the parser from getParser.
 */
package com.syteza.weather.forecast;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.Base64;
import android.util.Log;

import com.syteza.weather.LocaleHelper;
import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.CurrentConditions;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.data.LifeIndex;
import com.syteza.weather.data.WeatherRequestThread;
import com.syteza.weather.ui.DateUtils;
import com.syteza.weather.util.WeatherSettings;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeatherCnSource extends WeatherSource {

    /**
     * Created on the first getParser call and then reused for every later icon lookup in this
     * source.
     */
    private WeatherParser parser = null;

    @Override
    public WeatherParser getParser() {
        if (parser == null) {
            parser = new WeatherJsonParser();
        }
        return parser;
    }

    @Override
    public void searchCities(Context context, String key, WeatherRequestThread.ResponseCallback callback) throws Exception {
        // The search text is URL-encoded as UTF-8 so spaces and non-ASCII city names survive the
        // query string. alias=always is sent only with this text search. The signature is built
        // for the locations resource, which matches the first path segment.
        String requestUrl = "http://api.weathercn.com/locations/v1/cities/translate?" + "q=" + URLEncoder.encode(key, "UTF-8") + "&apikey=" + "YOUR_API_KEY" + "&requestDate=" + currentRequestDate()
                + "&accessKey=" + computeSignature(buildSignatureKey("locations")) + "&alias=always" + "&language=" + LocaleHelper.getLanguage();
        // Only the URL up to the '?' is logged, which keeps the key, signature and search text out
        // of the log.
        Log.d("weather.SmartSource", requestUrl.substring(0, requestUrl.indexOf('?')));
        WeatherRequestThread requestThread = new WeatherRequestThread(requestUrl, callback);
        // The thread runs the request and hands its result to callback; this method returns right
        // after starting it.
        requestThread.start();

    }

    @Override
    public void searchCitiesByGeo(Context context, double lat, double longt, WeatherRequestThread.ResponseCallback callback) throws Exception {
        // Latitude and longitude are joined by a comma with Java's default double formatting, so
        // 39.9 and 116.4 give q=39.9,116.4. The signature resource is locations, as in the text
        // search.
        String requestUrl = "http://api.weathercn.com/locations/v1/cities/geoposition/search.json?" + "q=" + lat + "," + longt + "&apikey=" + "YOUR_API_KEY" + "&requestDate="
                + currentRequestDate() + "&accessKey=" + computeSignature(buildSignatureKey("locations")) + "&language=" + LocaleHelper.getLanguage();
        Log.d("weather.SmartSource", requestUrl.substring(0, requestUrl.indexOf('?')));
        WeatherRequestThread requestThread = new WeatherRequestThread(requestUrl, callback);
        requestThread.start();

    }

    /**
     * Returns false whatever the context, as does supportsLocalization below.
     */
    @Override
     public boolean supportsForecast(Context context) {
        return false;
    }

    @Override
     public boolean supportsLocalization(Context context) {
        return false;
    }

    /**
     * Returns 0 on success. Returns -1 when there is no response, the response failed, data is
     * empty, or a day can't be read (a JSONException ends the loop, leaving in forecasts only the
     * days added before it).
     */
    @Override
     public int fetchDailyForecast(Context context, AddedCity city, List<Forecast> forecasts) {
        int ret = 0;

        // The city's server ID goes straight into the path. The signature uses the forecasts
        // resource, which the hourly request shares.
        String requestUrl = "http://api.weathercn.com/forecasts/v1/daily/5day/" + city.getServerId() + "?apikey=" + "YOUR_API_KEY" + "&requestDate=" + currentRequestDate() + "&accessKey="
                + computeSignature(buildSignatureKey("forecasts")) + "&details=true&language=" + LocaleHelper.getLanguage();

        Log.d("weather", requestUrl.substring(0, requestUrl.indexOf('?')));

        // Waits for the request to end; a null response means it produced nothing usable.
        ApiResponse response = WeatherRequestThread.fetch(requestUrl);

        if (response == null) {
            Log.d("weather", "response is fail");

            ret = -1;
        } else {
            if (response.isSuccess()) {

                // The daily reply is one object holding Headline and DailyForecasts, unlike the
                // indices and current-conditions replies, which are cast to arrays.
                JSONObject results = (JSONObject) response.getData();
                if (results == null || "".equals(results.toString())) {

                    Log.d("weather", "data is null, return -1");

                    ret = -1;
                } else {

                    // 获得5天预报
                    Forecast tempForecast = null;
                    JSONObject result = null;
                    JSONObject temp = null;

                    try {
                        // Headline and its MobileLink are required; the link is copied into every
                        // day as its more-days link.
                        JSONObject head = results.getJSONObject("Headline");
                        String link = head.getString("MobileLink");

                        JSONArray forcast5Days = results.getJSONArray("DailyForecasts");
                        // Each day is built in full before it is added, so a day that fails
                        // part-way is never appended.
                        for (int i = 0; i < forcast5Days.length(); i++) {

                            temp = forcast5Days.getJSONObject(i);
                            tempForecast = new Forecast();
                            if (tempForecast != null) {
                                tempForecast.setMoreDaysLink(link);
                                tempForecast.setCityServerId(city.getServerId());

                                // EpochDate is formatted in the city's own time zone, so the
                                // stored date is the local calendar date there.
                                tempForecast.setForecastDate(DateUtils.formatDate(temp.getLong("EpochDate"), city.getTimeZone()));// 预报日期
                                // Sun is optional; without it the sunrise and sunset times stay
                                // unset on that day.
                                if(temp.has("Sun")) {
                                    JSONObject sun = temp.getJSONObject("Sun");
                                    tempForecast.setSunRiseTime(DateUtils.formatTimeOfDay(sun.getLong("EpochRise"), city.getTimeZone()));
                                    tempForecast.setSunSetTime(DateUtils.formatTimeOfDay(sun.getLong("EpochSet"), city.getTimeZone()));
                                }

                                JSONObject temperature = temp.getJSONObject("Temperature");
                                JSONObject tempmax = temperature.getJSONObject("Maximum");
                                // Fahrenheit goes through convertTemperature. Anything else is
                                // rounded half up by adding 0.5 and flooring: 21.5 gives 22,
                                // 21.4 gives 21, -3.7 gives -4.
                                if(tempmax.getString("Unit").equals("F")){
                                    tempForecast.setMaxTemperature(WeatherSettings.convertTemperature(tempmax.getDouble("Value"),1));
                                } else {
                                    tempForecast.setMaxTemperature((int) Math.floor(tempmax.getDouble("Value") + 0.5));
                                }

                                JSONObject tempmin = temperature.getJSONObject("Minimum");
                                if(tempmin.getString("Unit").equals("F")){
                                    tempForecast.setMinTemperature(WeatherSettings.convertTemperature(tempmin.getDouble("Value"),1));
                                } else {
                                    tempForecast.setMinTemperature((int) Math.floor(tempmin.getDouble("Value") + 0.5));
                                }

                                result = temp.getJSONObject("Day");// Day 数据
                                // The Day and Night blocks are required and each needs an Icon;
                                // getStatusCode turns unlisted icon numbers into 0.
                                tempForecast.setWeatherIdDay(getParser().getStatusCode(result.getInt("Icon")));// 获取天气图片状态

                                // Wind is optional, but when it is present both
                                // Direction.Localized and Speed.Value must exist, or the whole
                                // fetch fails.
                                if(result.has("Wind")) {
                                    JSONObject dayWind = result.getJSONObject("Wind");
                                    tempForecast.setWindDirectionDay(dayWind.getJSONObject("Direction").getString("Localized"));
                                    // Speed.Value is stored as a double without rounding, unlike
                                    // the temperatures.
                                    tempForecast.setWindPowerDay(dayWind.getJSONObject("Speed").getDouble("Value"));
                                }

                                result = temp.getJSONObject("Night");// Night 数据
                                tempForecast.setWeatherIdNight(getParser().getStatusCode(result.getInt("Icon")));// 获取天气图片状态

                                if(result.has("Wind")) {
                                    JSONObject nightWind = result.getJSONObject("Wind");
                                    tempForecast.setWindDirectionNight(nightWind.getJSONObject("Direction").getString("Localized"));
                                    tempForecast.setWindPowerNight(nightWind.getJSONObject("Speed").getDouble("Value"));
                                }

                                // AirAndPollen is required even though only one entry is used. Of
                                // its entries only the one named AirQuality is kept, and a second
                                // such entry would overwrite the first.
                                JSONArray airArray = temp.getJSONArray("AirAndPollen");
                                if (airArray.length() > 0) {
                                    for(int j = 0; j < airArray.length(); j++) {
                                        JSONObject air = airArray.getJSONObject(j);
                                        if(air.getString("Name").equals("AirQuality")) {
                                            tempForecast.setAirQuality(air.getInt("Value"));
                                            Log.d("weather", "aqi forcast: " + tempForecast.getAirQuality());
                                        }
                                    }
                                }

                                tempForecast.setTodayLink(temp.getString("MobileLink"));

                                // Days are appended in array order after whatever the caller
                                // already put in forecasts; the list is not cleared first.
                                forecasts.add(tempForecast);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        ret = -1;
                    }
                }
            } else {
                Log.d("weather", "response is fail");
                ret = -1;
            }
        }
        return ret;
    }

    /**
     * Requests the one-day indices for group 100 and keeps six of them by ID, each as its Category
     * text. Returns null when the request fails or the data is empty. Otherwise it returns a
     * LifeIndex tagged with cityId in which only matched IDs are set: entries with IDs 101 and 999
     * set just the car wash index.
     */
    @Override
     public LifeIndex fetchIndices(Context context, String cityId) {
        LifeIndex lifeIndex = null;

        String requestUrl = "http://api.weathercn.com/indices/v1/daily/1day/" + cityId + "/groups/100" + ".json?apikey=" + "YOUR_API_KEY" + "&requestDate=" + currentRequestDate()
                + "&accessKey=" + computeSignature(buildSignatureKey("indices")) + "&details=true&language=" + LocaleHelper.getLanguage();
        Log.d("weather", requestUrl.substring(0, requestUrl.indexOf('?')));

        ApiResponse response = WeatherRequestThread.fetch(requestUrl);
        if (response != null && response.isSuccess()) {
            // Index data arrives as a JSON array of entries, each with an ID and a Category.
            JSONArray data = (JSONArray) response.getData();
            if (data == null || "".equals(data.toString())) {
                Log.d("weather", "index is null");
            } else {

                // 获得生活指数
                JSONObject result;
                lifeIndex = new LifeIndex();
                lifeIndex.setServerId(cityId);
                int len = data.length();
                if (len > 0) {
                    for (int i = 0; i < len; i++) {
                        try {
                            result = data.getJSONObject(i);
                            // IDs outside the six cases match no branch and are ignored; a
                            // repeated ID overwrites the earlier value.
                            switch (result.getInt("ID")) {
                                case 101: // 洗车(101)
                                    lifeIndex.setCarWashIndex(result.getString("Category"));
                                    break;
                                case 102: // 运动(102)
                                    lifeIndex.setExerciseIndex(result.getString("Category"));
                                    break;
                                case 104: // 舒适(104)
                                    lifeIndex.setComfortIndex(result.getString("Category"));
                                    break;
                                case 106: // 紫外线(106)
                                    lifeIndex.setUvIndex(result.getString("Category"));
                                    break;
                                case 117: // 穿衣(117)
                                    lifeIndex.setDressingIndex(result.getString("Category"));
                                    break;
                                case 125: // 钓鱼(125)
                                    lifeIndex.setFishingIndex(result.getString("Category"));
                                    break;
                            }
                        } catch (Exception e) {
                            // an unreadable entry is skipped; the rest are still read
                            e.printStackTrace();
                            continue;
                        }

                    }
                }
            }
        }
        return lifeIndex;
    }

    /**
     * Returns null if the request fails, data is empty or a field can't be read. Otherwise it
     * fills from the first array element, then makes three more requests for hourly, alert and air
     * data, stored as raw JSON text.
     */
    @Override
     public CurrentConditions fetchCurrentConditions(Context mContext, AddedCity city) {
        String serverId = city.getServerId();
        CurrentConditions conditions = null;
        // The signature resource currentconditions matches the first path segment, as in every
        // request here.
        String requestUrl = "http://api.weathercn.com/currentconditions/v1/" + serverId + ".json?apikey=" + "YOUR_API_KEY" + "&requestDate=" + currentRequestDate() + "&accessKey="
                + computeSignature(buildSignatureKey("currentconditions")) + "&language=" + LocaleHelper.getLanguage() + "&details=true";
        Log.d("weather", requestUrl.substring(0, requestUrl.indexOf('?')));

        ApiResponse response = WeatherRequestThread.fetch(requestUrl);

        if (response != null && response.isSuccess()) {
            JSONArray results = (JSONArray) response.getData();
            if (results != null && !"".equals(results.toString())) {

                conditions = new CurrentConditions();

                // A JSONException drops the partly filled conditions, so the fetch fails as a whole
                // and the follow-up requests below are skipped.
                try {
                    // getJSONObject(0) throws for an empty array, and that exception lands in the
                    // catch below.
                    JSONObject current = results.getJSONObject(0);
                    conditions.setPublishTime(DateUtils.formatDateTime(current.getLong("EpochTime"), city.getTimeZone()));// 实况发布时间
                    conditions.setCityServerId(serverId);

                    JSONObject temperature = current.getJSONObject("Temperature");
                    // The Metric value is rounded half up: 23.5 gives 24 and -0.6 gives -1. Any
                    // Unit field is not read on this path.
                    conditions.setTemperature((int) Math.floor(temperature.getJSONObject("Metric").getDouble("Value") + 0.5));// 获取摄氏度

                    conditions.setHumidity(current.getInt("RelativeHumidity"));// 湿度

                    JSONObject wind = current.getJSONObject("Wind");
                    conditions.setWindDirection(wind.getJSONObject("Direction").getString("Localized"));// 风向
                    // Wind speed comes from Speed.Metric.Value and is kept as a double without
                    // rounding.
                    conditions.setWindPower(wind.getJSONObject("Speed").getJSONObject("Metric").getDouble("Value"));// 风速

                    conditions.setWeatherId(getParser().getStatusCode(current.getInt("WeatherIcon")));// 获取实况图片状态

                    conditions.setLink(current.getString("MobileLink"));// 实况url
                } catch (JSONException e) {
                    e.printStackTrace();
                    conditions = null;
                }

            }
        }
        if(conditions != null) {
            // The three extra requests run one after another on this thread. Each may return null
            // without failing the fetch, which leaves that part empty.
            conditions.setTwentyHoursCondition(fetchHourlyForecast(mContext, serverId));
            conditions.setAlarmInfo(fetchAlerts(serverId));
            conditions.setAirInfo(fetchAirQuality(serverId));
        }

        return conditions;
    }

    /**
     * Returns the hourly reply as raw JSON text. Returns null when the request fails, the data is
     * empty, or the data is neither a JSONObject nor a JSONArray. parseHourlyConditions later
     * reads this text as an array.
     */
    public String fetchHourlyForecast(Context context, String cityId) {
        String ret = null;

        String requestUrl = "http://api.weathercn.com/forecasts/v1/hourly/24hour/" + cityId + "?apikey=" + "YOUR_API_KEY" + "&requestDate=" + currentRequestDate() + "&accessKey="
                + computeSignature(buildSignatureKey("forecasts")) + "&language=" + LocaleHelper.getLanguage();
        Log.d("weather", requestUrl.substring(0, requestUrl.indexOf('?')));

        ApiResponse response = WeatherRequestThread.fetch(requestUrl);

        if (response != null && response.isSuccess()) {
            Object tempData = response.getData();
            // Both JSON shapes are accepted and stored as text; only the array branch logs its
            // content.
            if(tempData instanceof JSONObject) {
                JSONObject data = (JSONObject) response.getData();
                if (data != null && !"".equals(data.toString())) {
                    ret = data.toString();
                }
            } else if(tempData instanceof  JSONArray) {
                JSONArray data = (JSONArray) response.getData();
                if (data != null && !"".equals(data.toString())) {
                    Log.d("weather.SmartSource", "24 hour: " + data.toString());

                    ret = data.toString();
                }
            }
        }
        return ret;
    }

    /**
     * Same shape check as fetchHourlyForecast, for the alerts resource with details=true.
     * parseAlarms later reads the text as an array, so object text gives an empty list there.
     */
    private String fetchAlerts(String cityId){
        String ret = null;

        String requestUrl = "http://api.weathercn.com/alerts/v1/" + cityId + "?apikey=" + "YOUR_API_KEY" + "&requestDate=" + currentRequestDate() + "&accessKey="
                + computeSignature(buildSignatureKey("alerts")) + "&language=" + LocaleHelper.getLanguage() + "&details=true";
        Log.d("weather", requestUrl.substring(0, requestUrl.indexOf('?')));

        ApiResponse response = WeatherRequestThread.fetch(requestUrl);

        if(response != null && response.isSuccess()) {
            Object tempData = response.getData();
            if (tempData instanceof JSONObject) {
                JSONObject data = (JSONObject) response.getData();
                if (data != null && !"".equals(data.toString())) {
                    ret = data.toString();
                }
            } else if(tempData instanceof JSONArray) {
                JSONArray data = (JSONArray) response.getData();
                if (data != null && !"".equals(data.toString())) {
                    ret = data.toString();
                }
            }
        }
        return ret;
    }

    /**
     * Same pattern for air-quality observations. parseAirInfo later reads the text as a single
     * object, so array text gives null there.
     */
    private String fetchAirQuality(String cityId) {
        String ret = null;

        String requestUrl = "http://api.weathercn.com/airquality/v1/observations/" + cityId + "?apikey=" + "YOUR_API_KEY" + "&requestDate=" + currentRequestDate() + "&accessKey="
                + computeSignature(buildSignatureKey("airquality")) + "&language=" + LocaleHelper.getLanguage();
        Log.d("weather", requestUrl.substring(0, requestUrl.indexOf('?')));
        ApiResponse response = WeatherRequestThread.fetch(requestUrl);

        if(response != null && response.isSuccess()) {
            Object tempData = response.getData();
            if(tempData instanceof JSONObject) {
                JSONObject data = (JSONObject) response.getData();
                if (data != null && !"".equals(data.toString())) {
                    ret = data.toString();
                }
            } else if(tempData instanceof  JSONArray) {
                JSONArray data = (JSONArray)response.getData();
                if(data != null && !"".equals(data.toString())) {
                    ret = data.toString();
                }
            }
        }
        return ret;
    }

    /**
     * Signs public_key with HMAC-MD5 under a fixed key string and returns the URL-encoded Base64
     * digest, or null if any step throws. The 16-byte digest Base64-encodes to 24 characters
     * ending in ==, and URL-encoding turns that ending into %3D%3D.
     */
    private String computeSignature(String public_key) {

        String signature = null;
        try {

            Mac mac = Mac.getInstance("HmacMD5");
            SecretKeySpec sk = new SecretKeySpec("YOUR_SECRET_KEY".getBytes(), mac.getAlgorithm());
            mac.init(sk);
            byte[] result = mac.doFinal(public_key.getBytes("UTF-8"));
            String res = new String(Base64.encode(result, Base64.DEFAULT), "UTF-8");

            if (res != null) {

                // Base64.DEFAULT ends its output with a line break, which would break the query
                // string, so line breaks are removed before encoding.
                Pattern p = Pattern.compile("\r|\n");
                res = p.matcher(res).replaceAll("");

            }

            // The one-argument encode uses the platform default charset. Base64 text is ASCII, so
            // only +, / and = change; for example / becomes %2F.
            signature = URLEncoder.encode(res);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return signature;
    }

    /**
     * Converts local time to UTC by subtracting the zone and daylight offsets, then formats
     * yyyyMMddHHmm and keeps 11 of its 12 digits. At UTC+8 without DST, 14:37 local becomes 06:37
     * UTC and the string ends in 063. The string is the same for any minute from 06:30 to 06:39.
     */
    private String currentRequestDate() {
        Calendar cal = Calendar.getInstance();
        int zoneOffset = cal.get(java.util.Calendar.ZONE_OFFSET);
        int dstOffset = cal.get(java.util.Calendar.DST_OFFSET);
        cal.add(java.util.Calendar.MILLISECOND, -(zoneOffset + dstOffset));

        // UTC time, cut to ten-minute precision
        return DateFormat.format("yyyyMMddHHmm", cal).toString().substring(0, 11);
    }

    /**
     * Joins the API key, the resource name and the request date with CRLF to form the signed text.
     * Each caller passes the first path segment of its URL, e.g. forecasts for the daily and
     * hourly requests. The date here comes from its own currentRequestDate call, separate from the
     * one placed in the URL.
     */
    private String buildSignatureKey(String content) {
        return "YOUR_API_KEY" + "\r\n" + content + "\r\n" + currentRequestDate();
    }
}
