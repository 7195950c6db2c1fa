/*
 * Fetches daily forecasts, current conditions and life indices for a city from a weather web
 * service over HTTP GET, and turns the JSON replies into Forecast, CurrentConditions and LifeIndex
 * objects. Each fetch builds a query URL and calls WeatherRequestThread.fetch. It then checks for
 * a successful response with a non-empty body and walks the nested data object. The forecast
 * request names a publishing slot (08:00, 12:00 or 18:00 of a day) taken from the clock with a
 * 15-minute margin, and falls back to the previous slot when the server answers with code 1002.
 * getNextUpdateDelay uses the same quarter-past boundaries to time the next refresh, and getParser
 * hands out a JsonWeatherParser for the raw alert, hourly and air text stored here.
 */
package com.syteza.weather.forecast;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.syteza.weather.data.AddedCity;
import com.syteza.weather.data.CurrentConditions;
import com.syteza.weather.data.Forecast;
import com.syteza.weather.data.LifeIndex;
import com.syteza.weather.data.WeatherRequestThread;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForecastProvider extends WeatherSource{
	
	
	/**
	 * Holds the single JsonWeatherParser handed out by getParser; it stays null until the first
	 * call and is reused afterwards.
	 */
	private WeatherParser parser=null;
	
	@Override
	public WeatherParser getParser() {
		if(parser==null){
			parser=new JsonWeatherParser();
		}
		return parser;
	}

	@Override
	public void searchCities(Context ctx, String city, WeatherRequestThread.ResponseCallback rc)
			throws Exception {

	}

	@Override
	public void searchCitiesByGeo(Context ctx, double latitude,
			double longtitude, WeatherRequestThread.ResponseCallback rc) throws Exception {
	}

	@Override
	public boolean supportsForecast(Context ctx){
		return true;
	}
	@Override
	public boolean supportsLocalization(Context ctx){
		return true;
	}
	
	// 计算距下次数据更新的毫秒数，更新时间点为整点后15分钟
	public static long getNextUpdateDelay(int type){
	
		// Both calendars start at the current time; nextUpdateCal keeps today's date and hour, is
		// moved to minute 15 and then shifted per type, so the result is the gap to that target in
		// milliseconds.
		Calendar nowCal =Calendar.getInstance();
		Calendar nextUpdateCal = Calendar.getInstance();

		nextUpdateCal.set(Calendar.MINUTE, 15);
		// 获取当前时间
		int hour = nowCal.get(Calendar.HOUR_OF_DAY);
		int minute = nowCal.get(Calendar.MINUTE);
		switch (type) {
		case 1:	// 每小时更新一次
			// At 10:40 the target becomes 11:15, a delay of 35 minutes.
			nextUpdateCal.add(Calendar.HOUR_OF_DAY, 1);
			break;

		case 0:	// 每天8:00,12:00,18:00更新
	
			// The minute test stretches each slot by a quarter hour: at 8:10 the target is still
			// 8:15 today, at 8:20 it moves to 12:15, and at 19:00 the last branch picks 8:15 the
			// next morning.
			if((hour>=0&&hour<8)|| (hour==8&&minute<15)){
				nextUpdateCal.set(Calendar.HOUR_OF_DAY, 8);
			}else if((hour>=8&&hour<12)||(hour==12&&minute<15)){
				nextUpdateCal.set(Calendar.HOUR_OF_DAY, 12);
			}else if((hour>=12&&hour<18) || (hour==18&&minute<15)){
				nextUpdateCal.set(Calendar.HOUR_OF_DAY, 18);
			}else{ // hour>18 || hour==18&&minute>=15
				nextUpdateCal.add(Calendar.DAY_OF_MONTH, 1);
				nextUpdateCal.set(Calendar.HOUR_OF_DAY, 8);
			}
			break;
		case 2:// 每天8:00,18:00更新
		
			// Same boundaries without the noon slot: at 13:00 the target is 18:15 today.
			if((hour>=0&&hour<8)|| (hour==8&&minute<15)){
				nextUpdateCal.set(Calendar.HOUR_OF_DAY, 8);
			}else if((hour>=8&&hour<18) || (hour==18&&minute<15)){
				nextUpdateCal.set(Calendar.HOUR_OF_DAY, 18);
			}else{ // hour>18 || hour==18&&minute>=15
				nextUpdateCal.add(Calendar.DAY_OF_MONTH, 1);
				nextUpdateCal.set(Calendar.HOUR_OF_DAY, 8);
			}
			break;
		}
		// A type with no case leaves the target at minute 15 of the current hour.
		return nextUpdateCal.getTimeInMillis()-nowCal.getTimeInMillis();
	}
	

	/**
	 * Requests the forecast for the city's current slot and appends one Forecast per day to
	 * forecastList, without clearing it first. Returns 0 when the first reply is used and 1002
	 * when the previous slot's reply is used. Returns -1 when a request fails, the body is empty,
	 * the server code is unknown, the forecast object is missing or the area id differs. A
	 * JSONException stops parsing but still returns the current result, keeping any days already
	 * appended.
	 */
	@Override
	public int fetchDailyForecast(Context ctx, AddedCity addedCity,
			List<Forecast> forecastList) {
		int result=0;

		String city_server_id = addedCity.getServerId();
		
		String url="";
		// A summary of exactly China selects the domestic endpoint; every other summary selects
		// the overseas variant.
		if(addedCity.getSummary().equals("China")){
			url= "http://weather-api.example/snatchserver/info/forecast";
		}else{
			url= "http://weather-api.example/snatchserver/info/ovforecast";
					
		}

		// The query names the city by server id and the slot string from getForecastUpdateTime,
		// with uptime fixed at 0.
		url += "?areaIds="+city_server_id+"&forecastDate="+getForecastUpdateTime()+"&uptime="+0;
		Log.d("weather",url);
		
		ApiResponse response = WeatherRequestThread.fetch(url);

		if(response!=null&&response.isSuccess()){
			JSONObject results = (JSONObject)response.getData();		
			if(results != null && !"".equals(results.toString())){
				try {
					// A reply without ret skips this check and is parsed as it is; ret 0 also
					// falls through to parse the first reply.
					if(results.has("ret")){
						int ret=results.getInt("ret");
						if (ret==0) {
						}else if(ret==1002){
							Log.d("weather","syncForcast's ret is "+ret);
							// Same endpoint as the first request, only the slot changes
							url=url.substring(0, url.indexOf('?'))+"?areaIds="+city_server_id+"&forecastDate="+getLastUpdateTime()+"&uptime=0";
							Log.d("weather",url);
							// Retry with the previous update time
							ApiResponse apiResponse = WeatherRequestThread.fetch(url);
							if(apiResponse==null||!apiResponse.isSuccess()){
								return -1;
							}else{
								// Parse the response
								results = (JSONObject)apiResponse.getData();
								if(results == null || "".equals(results.toString())){
									return -1;
								}
								// Marks the result as coming from the previous slot; parsing below
								// continues with the retried body.
								result = 1002;
							}
						}else{
							return -1;
						}
					}
					
					// The payload sits under data, with the day list under forecast and optional
					// air data under quality beside it.
					results = results.getJSONObject("data");
					JSONObject air_quality=null;
					if(results.has("forecast")){
						if(results.has("quality")){
							air_quality=results.getJSONObject("quality");
						}

						results = results.getJSONObject("forecast");
					}else{
						return -1;
					}
						
					
					String server_id = results.getString("areaId");
					// Rejects a reply for a different area; nothing has been appended yet when
					// this returns -1.
					if(!server_id.equals(city_server_id)){
						Log.e("weather", "The server id is "+server_id+". There must be something wrong!");
						return -1;
					}
				
					// forecastList arrives as a JSON string rather than an object, so it is parsed
					// a second time; its publishTime is stamped on every day.
					String forecastListStr = results.getString("forecastList");
					JSONObject jsonList = new JSONObject(forecastListStr);
					String publishTime = jsonList.getString("publishTime");
					Log.d("weather","publish time is "+publishTime);
					
					JSONArray jsonForecastArr = jsonList.getJSONArray("forecast");
					int count = jsonForecastArr.length();
					JSONObject jsonForecast;
					for(int i=0;i<count;++i){
						jsonForecast = jsonForecastArr.getJSONObject(i);
						Forecast forecast = new Forecast();
						if(forecast != null){
							forecast.setPublishTime(publishTime);
							forecast.setCityServerId(city_server_id);
							forecast.setForecastDate(jsonForecast.getString("forecasttime"));  
	
							// sunrise_sunset 格式为 "日出|日落"
							if(jsonForecast.has("sunrise_sunset")){
								String sunset_sunrise=jsonForecast.getString("sunrise_sunset");
								
								if(!TextUtils.isEmpty(sunset_sunrise)){
							
									// Text before the first bar becomes the sunrise and the rest
									// the sunset, so 06:10|18:40 splits into 06:10 and 18:40.
									forecast.setSunRiseTime(sunset_sunrise.substring(0, sunset_sunrise.indexOf("|")));
									forecast.setSunSetTime(sunset_sunrise.substring(sunset_sunrise.indexOf("|")+1, sunset_sunrise.length()));
								}
							}
							
							// The am temperature is stored as the maximum and the pm temperature
							// as the minimum; likewise the am and pm weather codes become the day
							// and night codes.
							forecast.setMaxTemperature(jsonForecast.getInt("temperature_am"));
							forecast.setMinTemperature(jsonForecast.getInt("temperature_pm"));
							forecast.setWeatherIdDay(jsonForecast.getInt("weather_am"));
							forecast.setWeatherIdNight(jsonForecast.getInt("weather_pm"));
							
							forecastList.add(forecast);
						}
					}
					
					// 昨天和预报的空气质量，目前只记录日志
					if(air_quality!=null){

						if(air_quality.has("yesterday")){
							JSONObject air_yesterary=air_quality.getJSONObject("yesterday");
		
							String now_date=air_yesterary.getString("date");
							String air=air_yesterary.getString("max")+"/"+air_yesterary.getString("min");
							Log.d("weather","yesterday air: "+air);
							Forecast now=findForecastByDate(forecastList,now_date);
							if(now!=null){
							}
						}
						
						// getJSONArray throws when airforecast is absent; the catch then returns
						// the result with all days already in the list.
						JSONArray jsonAirArr = air_quality.getJSONArray("airforecast");
						count = jsonAirArr.length();
						for(int i=0;i<count;++i){
							jsonForecast = jsonAirArr.getJSONObject(i);
							
							String now_date=jsonForecast.getString("date");
							String air=jsonForecast.getString("max")+"/"+jsonForecast.getString("min");
							Log.d("weather","air quality: "+air);
							
							Forecast now=findForecastByDate(forecastList,now_date);
							if(now!=null){
							}
						}
	
					}	
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				return -1;
			}
		}else{
			return -1;
		}	
		return result;
	}

	
	/**
	 * Scans forecastList in order and returns the first entry whose forecast date equals date; a
	 * null or empty list yields null.
	 */
	private Forecast findForecastByDate(List<Forecast> forecastList,String date){
		Forecast forcast=null;
		if(forecastList!=null&&forecastList.size()>0){
			for(int i=0;i<forecastList.size();i++){
				forcast=forecastList.get(i);
				if(forcast!=null&&forcast.getForecastDate().equals(date)){
					return forcast;
				}
			}
		
		}
		return forcast;
	}
	
	/**
	 * Requests current weather for the city and returns a CurrentConditions, or null when the
	 * request fails or the body is empty. A JSONException part way through leaves the object
	 * partly filled, and it is still returned.
	 */
	@Override
	public CurrentConditions fetchCurrentConditions(Context ctx,AddedCity addedCity) {
		
		String url="";
		// Same domestic versus overseas choice as fetchDailyForecast; alertDate is today's date
		// from getTodayDate.
		if(addedCity.getSummary().equals("China")){
			url= "http://weather-api.example/snatchserver/info/current";
		}else{
			url= "http://weather-api.example/snatchserver/info/ovcurrent";
		}
		
		url += "?areaIds="+addedCity.getServerId()+"&alertDate="+getTodayDate()+"&uptime="+0;
		Log.d("weather",url);

		// Get the current weather data from the web service
		ApiResponse response = WeatherRequestThread.fetch(url);
		if(response!=null&&response.isSuccess()){
			// Parse the response
			JSONObject results = (JSONObject)response.getData();
			if(results != null && !"".equals(results.toString())){	
				CurrentConditions curCondition = new CurrentConditions();
				try{
					JSONObject response_data=results.getJSONObject("data");
					// alerts and air are optional while hourfc and current are required; alerts,
					// hourfc and air are kept as raw text for the parser to decode later.
					if(response_data.has("alerts")){
						curCondition.setAlarmInfo(response_data.getString("alerts"));
					}
					
					curCondition.setTwentyHoursCondition(response_data.getString("hourfc"));
					JSONObject jsonObj = response_data.getJSONObject("current");
					
					curCondition.setPublishTime(jsonObj.getString("publishTime"));
					curCondition.setCityServerId(jsonObj.getString("areaId"));
					curCondition.setTemperature(jsonObj.getInt("temperature"));
					curCondition.setHumidity(jsonObj.getInt("humidity"));
					curCondition.setWeatherId(jsonObj.getInt("weather"));	
					curCondition.setPrecipitation(jsonObj.getInt("precipitation"));
					if(response_data.has("air")){
						curCondition.setAirInfo(response_data.getString("air"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				return curCondition;
			}else{
				return null;
			}
		}else{
			return null;
		}	
	}

	/**
	 * Requests life indices for a server id and returns a LifeIndex, or null when the request
	 * fails or the body is empty. If index is missing, its station id differs or the JSON is
	 * malformed, the returned LifeIndex keeps only what was set before that point.
	 */
	@Override
	public LifeIndex fetchIndices(Context ctx, String cityServerId) {
		
		String url="";
		
			url= "http://weather-api.example/snatchserver/info/index";
		
		url +="?areaIds="+cityServerId+"&uptime="+0;
		
		Log.d("weather",url);
		
		ApiResponse response = WeatherRequestThread.fetch(url);
		if(response!=null&&response.isSuccess()){
			// Parse the response
			JSONObject results = (JSONObject)response.getData();
			if(results != null && !results.toString().isEmpty()){	
				LifeIndex index = new LifeIndex();
				try{
					results=results.getJSONObject("data");
					
					if(results.has("index")){
						JSONObject obj=results.getJSONObject("index"); 
						String tmp=obj.getString("stationid");
						if(tmp.equals(cityServerId)){
							
							index.setServerId(tmp);
							String level=obj.getString("level");
							String type=obj.getString("type");
							// level and type are parallel lists joined by the literal _$_, with
							// the dollar escaped because split takes a regex. For type ct_$_uv and
							// level 3_$_5, car wash gets 3 and UV gets 5; unlisted codes are
							// ignored.
							String[] lev=level.split("_\\$_");
							String[] tp=type.split("_\\$_");
							for(int i=0;i<tp.length;i++){
								if(tp[i].equals("ct")){
									index.setCarWashIndex(lev[i]);
								}else if(tp[i].equals("gm")){
									index.setExerciseIndex(lev[i]);
								}else if(tp[i].equals("uv")){
									index.setUvIndex(lev[i]);
								}else if(tp[i].equals("xc")){
									index.setComfortIndex(lev[i]);
								}else if(tp[i].equals("yd")){
									index.setFishingIndex(lev[i]);
								}else if(tp[i].equals("ys")){
									index.setDressingIndex(lev[i]);
								}
									
							}
							
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return index;
			}else{
				return null;
			}
		}else{
			return null;
		}	
	
	}
	/**
	 * Names the newest publishing slot, each slot counting from 15 minutes past its hour: before
	 * 8:15 yesterday's 18:00, until 12:15 today's 08:00, until 18:15 today's 12:00, otherwise
	 * today's 18:00. The date part uses yyyyMd, so month and day have no leading zero.
	 */
	private String getForecastUpdateTime(){
		Calendar nowCal =Calendar.getInstance();
		SimpleDateFormat mSiFormat = new SimpleDateFormat("yyyyMd");
		
		int hour = nowCal.get(Calendar.HOUR_OF_DAY);
		int minute = nowCal.get(Calendar.MINUTE);
		String tmp="";

		if(hour>=0&&hour<8){
			nowCal.add(Calendar.DAY_OF_MONTH, -1);
			tmp=mSiFormat.format(nowCal.getTime())+"_18:00";
			
		}else if(hour>=8&&hour<12){
			if(hour==8&&minute<15){
				nowCal.add(Calendar.DAY_OF_MONTH, -1);
				tmp=mSiFormat.format(nowCal.getTime())+"_18:00";
			}else{
				tmp=mSiFormat.format(nowCal.getTime())+"_08:00";
			}
		}else if(hour>=12&&hour<18){
			if(hour==12&&minute<15){
				tmp=mSiFormat.format(nowCal.getTime())+"_08:00";
			}else{
				tmp=mSiFormat.format(nowCal.getTime())+"_12:00";
			}
			
		}else{
			if(hour==18&&minute<15){
				tmp=mSiFormat.format(nowCal.getTime())+"_12:00";
			}else{
				tmp=mSiFormat.format(nowCal.getTime())+"_18:00";
			}
			
			
		}
		Log.d("weather","update time: "+tmp);
		return tmp;
	}
	
	/**
	 * Names the slot before the one getForecastUpdateTime names, with the same 15-minute margins:
	 * before 8:15 yesterday's 12:00, until 12:15 yesterday's 18:00, until 18:15 today's 08:00,
	 * then today's 12:00. At 10:30 this gives yesterday's 18:00, while getForecastUpdateTime gives
	 * today's 08:00.
	 */
	private String getLastUpdateTime(){
		Calendar nowCal =Calendar.getInstance();
		SimpleDateFormat mSiFormat = new SimpleDateFormat("yyyyMd");

		int hour = nowCal.get(Calendar.HOUR_OF_DAY);
		int minute = nowCal.get(Calendar.MINUTE);
		String tmp="";

		if(hour>=0&&hour<8){
			nowCal.add(Calendar.DAY_OF_MONTH, -1);
			tmp=mSiFormat.format(nowCal.getTime())+"_12:00";
			
		}else if(hour>=8&&hour<12){
			if(hour==8&&minute<15){
				nowCal.add(Calendar.DAY_OF_MONTH, -1);
				tmp=mSiFormat.format(nowCal.getTime())+"_12:00";
			}else{
				nowCal.add(Calendar.DAY_OF_MONTH, -1);
				tmp=mSiFormat.format(nowCal.getTime())+"_18:00";
			}
		}else if(hour>=12&&hour<18){
			if(hour==12&&minute<15){
				nowCal.add(Calendar.DAY_OF_MONTH, -1);
				tmp=mSiFormat.format(nowCal.getTime())+"_18:00";
			}else{
				tmp=mSiFormat.format(nowCal.getTime())+"_08:00";
			}
			
		}else{
			if(hour==18&&minute<15){
				tmp=mSiFormat.format(nowCal.getTime())+"_08:00";
			}else{
				tmp=mSiFormat.format(nowCal.getTime())+"_12:00";
			}
		}
		Log.d("weather","last update time: "+tmp);
		return tmp;
	}
	/**
	 * Gives today's date with zero-padded month and day, used as alertDate in the
	 * current-conditions query.
	 */
	private String getTodayDate(){
		Calendar nowCal =Calendar.getInstance();
		SimpleDateFormat mSiFormat = new SimpleDateFormat("yyyy-MM-dd");
		
		return mSiFormat.format(nowCal.getTime());
	}

	
	
}
