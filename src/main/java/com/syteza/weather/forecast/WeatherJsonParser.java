/*
 * Turns the weather service's JSON into app data: alarm and hourly lists, air quality, and city
 * search results, and maps icon numbers to the app's weather codes. The string parsers take the
 * raw JSON text that the source's follow-up fetches store. parseCities takes a whole ApiResponse
 * and chooses the array or single-object path by the data's type. Parse failures are caught and
 * printed, so callers see null or a partly filled list instead of an exception.
 */
package com.syteza.weather.forecast;

import android.text.TextUtils;
import android.util.Log;

import com.syteza.weather.data.AirQuality;
import com.syteza.weather.data.CityLocation;
import com.syteza.weather.data.WeatherAlarm;
import com.syteza.weather.data.WeatherDetail;
import com.syteza.weather.ui.DateUtils;
import com.syteza.weather.util.WeatherSettings;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;

public class WeatherJsonParser implements WeatherParser {
    /**
     * Returns null for null or empty text. Otherwise the text must be a JSON array, and an
     * exception stops parsing and returns the alarms read so far. Malformed data after two good
     * entries therefore gives a list of two.
     */
    @Override
    public List<WeatherAlarm> parseAlarms(String alarms, TimeZone timezone) {
        List<WeatherAlarm> alarm;
        if (TextUtils.isEmpty(alarms)) {
            Log.e("weather.SmartSource", "alamrs string is empty!");
            alarm = null;
        } else {
            alarm = new ArrayList<WeatherAlarm>();
            try {
                JSONArray alarmsArray = new JSONArray(alarms);
                int len = alarmsArray.length();
                if (len > 0) {
                    JSONObject content;
                    for (int i = 0; i < len; i++) {
                        content = alarmsArray.getJSONObject(i);
                        if (content == null) {
                            continue;
                        } else {
                            WeatherAlarm weatherAlarm = new WeatherAlarm();
                            weatherAlarm.setTimeZone(timezone);
                            weatherAlarm.setType(content.getString("Type"));
                            weatherAlarm.setLevel(content.getString("Level"));
                            // Only the first Area entry is read. It supplies the content text and
                            // the start time, and an empty Area array throws and ends parsing.
                            JSONObject area = content.getJSONArray("Area").getJSONObject(0);
                            weatherAlarm.setContent(area.getString("Text"));
                            weatherAlarm.setPublishTime(DateUtils.formatDateTime(area.getLong("EpochStartTime"),timezone));
                            alarm.add(weatherAlarm);
                        }
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return alarm;
    }

    /**
     * Follows the same contract as parseAlarms: null for empty text, otherwise the hours read
     * before any exception. Each hour records its local time, mapped weather code, phrase,
     * daylight flag, temperature and link.
     */
    @Override
    public List<WeatherDetail> parseHourlyConditions(String twentyHoursCondition, TimeZone timezone) {
        List<WeatherDetail> forecast = new ArrayList<WeatherDetail>();
        if (TextUtils.isEmpty(twentyHoursCondition)) {
            Log.d("weather.SmartSource", "twenty four hours condition is null");
            forecast = null;
        } else {
            try {
                JSONArray twentyFourHoursForcast = new JSONArray(twentyHoursCondition);
                JSONObject hour;
                int len = twentyFourHoursForcast.length();
                if (len > 0) {

                    for (int i = 0; i < len; i++) {
                        hour = twentyFourHoursForcast.getJSONObject(i);
                        if (hour == null) {
                            continue;
                        } else {
                            WeatherDetail weatherDetail = new WeatherDetail();
                            weatherDetail.setTimeZone(timezone);
                            // The time is formatted as yyyyMMddHHmm in the given zone, so it sorts
                            // as text in time order.
                            String time = DateUtils.formatWithPattern(hour.getLong("EpochDateTime"), "yyyyMMddHHmm", timezone);
                            weatherDetail.setTime(time);
                            weatherDetail.setWeatherCode(getStatusCode(hour.getInt("WeatherIcon")));
                            weatherDetail.setDescription(hour.getString("IconPhrase"));
                            weatherDetail.setDay(hour.getBoolean("IsDaylight"));
                            JSONObject temperature = hour.getJSONObject("Temperature");
                            // Fahrenheit goes through convertTemperature. Other units are rounded
                            // half up, as in the daily forecast: 18.5 gives 19.
                            if(temperature.getString("Unit").equals("F")){
                                weatherDetail.setTemperature(WeatherSettings.convertTemperature(temperature.getDouble("Value"),1));
                            } else {
                                weatherDetail.setTemperature((int) Math.floor(temperature.getDouble("Value") + 0.5));
                            }
                            weatherDetail.setLink(hour.getString("MobileLink"));

                            forecast.add(weatherDetail);

                        }
                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return forecast;
    }

    /**
     * Several icons share one code: icons 12, 13, 14, 39 and 40 all give 3. Icon 1, or any other
     * number not listed, gives 0.
     */
    @Override
    public int getStatusCode(int code) {
        // Maps the service's icon number to the app's weather code; unlisted icons give 0
        int result = 0;
        switch (code) {
            case 4:
            case 6:
            case 7:
            case 35:
            case 36:
            case 38:
                result = 1;
                break;
            case 5:
            case 37:
                result = 53;
                break;
            case 8:
                result = 2;
                break;
            case 11:
                result = 18;
                break;
            case 12:
            case 13:
            case 14:
            case 39:
            case 40:
                result = 3;
                break;
            case 15:
            case 16:
            case 17:
            case 41:
            case 42:
                result = 4;
                break;
            case 18:
                result = 8;
                break;
            case 19:
            case 20:
            case 21:
            case 43:
            case 44:
                result = 14;
                break;
            case 22:
            case 23:
                result = 15;
                break;
            case 24:
                result = 32;
                break;
            case 25:
            case 29:
                result = 6;
                break;
            case 26:
                result = 19;
                break;
            default:
                break;
        }


        return result;
    }

    /**
     * Reads one JSON object into date, AQI and PM2.5 values. Returns null for empty text, for
     * array text, or when EpochDate, Index or ParticulateMatter2_5 is missing or not numeric,
     * because the exception falls through to the final return.
     */
    @Override
    public AirQuality parseAirInfo(String airinfo, TimeZone timezone) {
        if(!TextUtils.isEmpty(airinfo)) {
            Log.d("weather.SmartSource", "air: " + airinfo);
            JSONObject content;
            try {
                content = new JSONObject(airinfo);
                AirQuality airQuality = new AirQuality();
                airQuality.setTime(DateUtils.formatDate(content.getLong("EpochDate"), timezone));
                airQuality.setAqi(content.getInt("Index"));
                airQuality.setPm(content.getInt("ParticulateMatter2_5"));
                return airQuality;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null when resp is null, has failed, has no data, or parsing throws. Array data goes
     * to parseCityList and anything else to parseSingleCity, which casts it to JSONObject; a
     * ClassCastException there is caught here too.
     */
    @Override
    public ArrayList<CityLocation> parseCities(ApiResponse resp) {
        ArrayList<CityLocation> result = null;
        if (resp != null && resp.isSuccess())
            try {
                Log.d("weather.SmartSource", "parseSearchCityResult");
                if (resp.getData() != null) {
                    if(resp.getData() instanceof JSONArray) {
                        result = parseCityList(resp);
                    } else
                        result = parseSingleCity(resp);
                } else
                    result = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return result;
    }

    /**
     * Wraps one city object in a one-element list. Every field is optional, and a missing key
     * leaves that field unset. LocalizedName feeds the En name setters and EnglishName the Cn
     * setters. The area's LocalizedName and EnglishName feed district and province. Synchronized
     * on the parser instance, as parseCityList is, so the two never run at once on one parser.
     */
    private synchronized ArrayList<CityLocation> parseSingleCity(ApiResponse response) throws Exception {
        if (response == null || !response.isSuccess()) {
            return null;
        }
        JSONObject content = (JSONObject)response.getData();
        ArrayList<CityLocation> citiesList = new ArrayList<CityLocation>();
        CityLocation presetCity = new CityLocation();
        if (content.has("Key"))
            presetCity.setServerId(content.getString("Key"));
        if (content.has("LocalizedName"))
            presetCity.setCityNameEn(content.getString("LocalizedName"));
        if (content.has("EnglishName"))
            presetCity.setCityNameCn(content.getString("EnglishName"));
        if (content.has("Country")) {
            JSONObject country = content.getJSONObject("Country");
            if (country.has("LocalizedName"))
                presetCity.setCountryEn(country.getString("LocalizedName"));
            if (country.has("EnglishName")) {
                presetCity.setCountryCn(country.getString("EnglishName"));
            }
        }

        if (content.has("AdministrativeArea")) {
            JSONObject administrativeArea = content.getJSONObject("AdministrativeArea");
            if (administrativeArea.has("LocalizedName")) {
                presetCity.setDistrictEn(administrativeArea.getString("LocalizedName"));
            }
            if (administrativeArea.has("EnglishName")) {
                presetCity.setProvinceEn(administrativeArea.getString("EnglishName"));
            }
        }

        if (content.has("TimeZone")) {
            JSONObject timeZoneObject = content.getJSONObject("TimeZone");
            // TimeZone.getTimeZone returns GMT for a name it does not recognise, so an unknown
            // zone name does not fail the parse.
            presetCity.setTimeZone(TimeZone.getTimeZone(timeZoneObject.getString("Name")));
        }

        citiesList.add(presetCity);
        return citiesList;
    }

    /**
     * Returns null for an empty array. Fields are optional as in parseSingleCity. An element that
     * is not an object throws, and through parseCities the whole list becomes null.
     */
    public synchronized ArrayList<CityLocation> parseCityList(ApiResponse response) throws Exception {
        if (response == null || !response.isSuccess()) {
            return null;
        }
        JSONArray cities = (JSONArray)response.getData();

        if (cities == null || cities.length() <= 0) {
            return null;
        }

        ArrayList<CityLocation> citiesList = new ArrayList<CityLocation>();
        Log.d("weather.SmartSource", "cities.length is " + cities.length());
        // Each element goes through the same optional-field mapping as parseSingleCity, and the
        // output keeps the array order.
        for (int i = 0; i < cities.length(); i++) {
            CityLocation presetCity = new CityLocation();
            JSONObject content = cities.getJSONObject(i);
            if (content.has("Key"))
                presetCity.setServerId(content.getString("Key"));
            if (content.has("LocalizedName"))
                presetCity.setCityNameEn(content.getString("LocalizedName"));
            if (content.has("EnglishName"))
                presetCity.setCityNameCn(content.getString("EnglishName"));
            if (content.has("Country")) {
                JSONObject country = content.getJSONObject("Country");
                if (country.has("LocalizedName"))
                    presetCity.setCountryEn(country.getString("LocalizedName"));
                if (country.has("EnglishName")) {
                    presetCity.setCountryCn(country.getString("EnglishName"));
                }
            }

            if (content.has("AdministrativeArea")) {
                JSONObject administrativeArea = content.getJSONObject("AdministrativeArea");
                if (administrativeArea.has("LocalizedName")) {
                    presetCity.setDistrictEn(administrativeArea.getString("LocalizedName"));
                }
                if (administrativeArea.has("EnglishName")) {
                    presetCity.setProvinceEn(administrativeArea.getString("EnglishName"));
                }
            }

            if (content.has("TimeZone")) {
                JSONObject timeZoneObject = content.getJSONObject("TimeZone");
                presetCity.setTimeZone(TimeZone.getTimeZone(timeZoneObject.getString("Name")));
            }

            citiesList.add(presetCity);
        }
        return citiesList;
    }
}
