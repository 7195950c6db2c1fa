/*
 * Decodes raw JSON text into weather model objects: an alert array into a deduplicated, sorted
 * WeatherAlarm list, an hourly block into WeatherDetail rows, and an air object into AirQuality.
 * JSON errors are printed, and whatever was built before the error is returned. parseCities
 * returns null and getStatusCode returns 0 without decoding anything.
 */
package com.syteza.weather.forecast;

import android.text.TextUtils;

import com.syteza.weather.data.AirQuality;
import com.syteza.weather.data.CityLocation;
import com.syteza.weather.data.WeatherAlarm;
import com.syteza.weather.data.WeatherDetail;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonWeatherParser implements WeatherParser{

	/**
	 * Keeps one alarm per type and level pair, choosing the latest publish time: if two entries
	 * share a type and level and were published at 100 and 200 seconds, only the one at 200
	 * remains. A null string gives an empty list. The kept alarms are sorted by WeatherAlarm's
	 * natural order before returning, even after a JSON error.
	 */
	@Override
	public List<WeatherAlarm> parseAlarms(String alarms, TimeZone timeZone) {
		List<WeatherAlarm> results = new ArrayList<WeatherAlarm>();
		if(alarms!=null){
			JSONArray jsonAlarmArr;
			try {
				jsonAlarmArr = new JSONArray(alarms);
				if(jsonAlarmArr!=null){
					for(int i=0;i<jsonAlarmArr.length();++i){
						WeatherAlarm alarmInfo = new WeatherAlarm(jsonAlarmArr.getJSONObject(i));
						alarmInfo.setTimeZone(timeZone);
						if(isNewAlarm(alarmInfo,results)){
							results.add(alarmInfo);
						}else{
							for(int index=0;index<results.size();index++){
								WeatherAlarm tmpAlarm=results.get(index);
								if(tmpAlarm!=null&&tmpAlarm.getLevel().equals(alarmInfo.getLevel())
										&&tmpAlarm.getType().equals(alarmInfo.getType())&&alarmInfo.getPublishEpochSeconds()>tmpAlarm.getPublishEpochSeconds()){
										results.remove(tmpAlarm);
										results.add(alarmInfo);
								}
							
							}
						}
					}
				
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Collections.sort(results);
			return results;
		}else {
			return results;
		}
	}
	
	/**
	 * Reads the jh array of hourly rows and stamps each with the block's stationid and the given
	 * time zone; jf is the time, jb the temperature, ja the weather code, jc the wind direction
	 * and jd the wind speed. Without jh the list is empty.
	 */
	@Override
	public List<WeatherDetail> parseHourlyConditions(
			String twentyHoursCondition, TimeZone timeZone) {
		List<WeatherDetail> result = new ArrayList<WeatherDetail>();
		try {
			
			JSONObject jsonObj;
				jsonObj = new JSONObject(twentyHoursCondition);
			
		
			if(jsonObj.has("jh")){
				JSONArray jsonConditionArr = jsonObj.getJSONArray("jh");	
				String stationid=jsonObj.getString("stationid");
	
				for(int i=0;i<jsonConditionArr.length();++i){
					jsonObj = jsonConditionArr.getJSONObject(i);
	
					WeatherDetail condition = new WeatherDetail();
					
					condition.setTimeZone(timeZone);
					condition.setTime(jsonObj.getString("jf"));
					condition.setCityId(stationid);
					condition.setTemperature(jsonObj.getInt("jb"));
					condition.setWeatherCode(jsonObj.getInt("ja"));
					condition.setWindDirection(jsonObj.getInt("jc"));
					condition.setWindSpeed(jsonObj.getInt("jd"));
					result.add(condition);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	// 判断是不是新的预警：已有预警中没有类型和级别都相同的
	private boolean isNewAlarm(WeatherAlarm alarmInfo,List<WeatherAlarm> lists){
		boolean isNew=true;
		for(int i=0;i<lists.size();++i){
			WeatherAlarm tmpAlarm = lists.get(i);
			if(tmpAlarm!=null&&tmpAlarm.getType().equals(alarmInfo.getType())&&tmpAlarm.getLevel().equals(alarmInfo.getLevel())){
				isNew = false;
			}
		}
		return isNew;
	}

	@Override
	public int getStatusCode(int to_id) {
		return 0;
	}

	@Override
	public ArrayList<CityLocation> parseCities(ApiResponse response) {
		return null;
	}

	/**
	 * Returns null for a null or empty string; otherwise copies whichever of stationid, pm25, aqi
	 * and reporttime are present, so absent keys keep AirQuality's defaults.
	 */
	@Override
	public AirQuality parseAirInfo(String airinfo, TimeZone timeZone) {
		AirQuality air=new AirQuality();
		if(TextUtils.isEmpty(airinfo)){
			air=null;
		}else{
			JSONObject airJson;
			try {
				airJson = new JSONObject(airinfo);
				if(airJson.has("stationid")){
					air.setId(airJson.getString("stationid"));
				}
				if(airJson.has("pm25")){
					air.setPm(airJson.getInt("pm25"));
				}
				if(airJson.has("aqi")){
					air.setAqi(airJson.getInt("aqi"));
				}
				if(airJson.has("reporttime")){
					air.setTime(airJson.getString("reporttime"));
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return air;
	}


	

}
