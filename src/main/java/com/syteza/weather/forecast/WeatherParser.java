/*
 * Contract for turning raw weather service text into model objects: alert lists, hourly rows and
 * air quality each take a TimeZone, alongside city parsing from an ApiResponse and a status code
 * lookup.
 */
package com.syteza.weather.forecast;

import com.syteza.weather.data.AirQuality;
import com.syteza.weather.data.CityLocation;
import com.syteza.weather.data.WeatherAlarm;
import com.syteza.weather.data.WeatherDetail;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

public interface WeatherParser {
	public List<WeatherAlarm> parseAlarms(String alarms, TimeZone timeZone);
	
	public List<WeatherDetail> parseHourlyConditions(String twentyHoursCondition, TimeZone timeZone);
	
	
	public int getStatusCode(int to_id);

	public AirQuality parseAirInfo(String airinfo,TimeZone timeZone);

	public ArrayList<CityLocation> parseCities(ApiResponse response);
	
	
	
}
