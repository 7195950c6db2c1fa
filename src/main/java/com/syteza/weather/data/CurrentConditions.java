/*
 * Holds one city's current weather, loaded from or saved to the CurrentConditions2 table through
 * the CurrentConditionsTable column names. Alarm, air and hourly text stay raw until asked for.
 * getAlarms, getAirQuality and getTwentyHoursForecast each ask WeatherSourceFactory for a source
 * and hand the text plus timeZone to its parser. timeZone is not stored, so after loading it must
 * be set with setTimeZone before those getters run. alarmPosted records whether the current alarm
 * text has been shown and is reset whenever that text changes.
 */
package com.syteza.weather.data;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.List;
import java.util.TimeZone;

import com.syteza.weather.forecast.WeatherParser;
import com.syteza.weather.forecast.WeatherSource;
import com.syteza.weather.forecast.WeatherSourceFactory;

/*
 *  当前气象条件
 */
public class CurrentConditions {
    private String cityServerId;      //城市ID
    private long epochDate;
    private String publishTime;       //发布时间	
    private int temperature;             //温度	
    private int humidity;        //湿度
    private String windDirection;       //风向
    /**
     * Kept as a double but read back with getInt in the cursor constructor, so a saved 3.7 reloads
     * as 3.
     */
    private double windPower;                  //风力
    private int weatherId;             //天气现象ID
    private int precipitation;                   //降水
    private String alarmInfo;         //预警信息
    private String airInfo;           //空气质量
    private String twentyHoursCondition;          //20小时天气预报
    private String link;
    private boolean alarmPosted;

    private boolean loaded = false;

    /**
     * Not persisted; it is only used to interpret times during parsing, so callers set it after
     * each load.
     */
    private TimeZone timeZone;

    public CurrentConditions(){}
    /**
     * Leaves timeZone null and clears alarmPosted, since neither is stored in the table.
     */
    public CurrentConditions(Cursor cursor){
    	cityServerId = cursor.getString(cursor.getColumnIndex(CurrentConditionsTable.CITY_SERVER_ID));
    	// epochDate has no getter or setter here, so it only round-trips between the cursor and
    	// ContentValues.
    	epochDate = cursor.getLong(cursor.getColumnIndex(CurrentConditionsTable.DATE));
    	publishTime = cursor.getString(cursor.getColumnIndex(CurrentConditionsTable.PUBLISH_TIME));
    	temperature = cursor.getInt(cursor.getColumnIndex(CurrentConditionsTable.TEMPERATURE));
    	humidity = cursor.getInt(cursor.getColumnIndex(CurrentConditionsTable.HUMIDITY));
    	windDirection = cursor.getString(cursor.getColumnIndex(CurrentConditionsTable.WIND_DIRECTION));
    	windPower = cursor.getInt(cursor.getColumnIndex(CurrentConditionsTable.WIND_POWER));
    	weatherId = cursor.getInt(cursor.getColumnIndex(CurrentConditionsTable.WEATHER_ID));
    	precipitation = cursor.getInt(cursor.getColumnIndex(CurrentConditionsTable.PRECIPITATION));
    	alarmInfo = cursor.getString(cursor.getColumnIndex(CurrentConditionsTable.ALARM_INFO));
    	airInfo = cursor.getString(cursor.getColumnIndex(CurrentConditionsTable.AIR_INFO));
    	twentyHoursCondition = cursor.getString(cursor.getColumnIndex(CurrentConditionsTable.TWENTY_HOURS_CONDITION));
    	link = cursor.getString(cursor.getColumnIndex(CurrentConditionsTable.LINK));
    	alarmPosted = false;
    }
    
    /**
     * Writes every persisted field except alarmPosted and timeZone; the table's _ID is left for
     * SQLite to assign.
     */
    public ContentValues toContentValues(){
    	ContentValues values = new ContentValues();
    	values.put(CurrentConditionsTable.CITY_SERVER_ID, cityServerId);
    	values.put(CurrentConditionsTable.DATE, epochDate);
    	values.put(CurrentConditionsTable.PUBLISH_TIME, publishTime);
    	values.put(CurrentConditionsTable.TEMPERATURE, temperature);
    	values.put(CurrentConditionsTable.HUMIDITY, humidity);
    	values.put(CurrentConditionsTable.WIND_DIRECTION, windDirection);
    	values.put(CurrentConditionsTable.WIND_POWER, windPower);
    	values.put(CurrentConditionsTable.WEATHER_ID, weatherId);
    	values.put(CurrentConditionsTable.PRECIPITATION, precipitation);
    	values.put(CurrentConditionsTable.ALARM_INFO, alarmInfo);
    	values.put(CurrentConditionsTable.AIR_INFO, airInfo);
    	values.put(CurrentConditionsTable.TWENTY_HOURS_CONDITION, twentyHoursCondition);
    	values.put(CurrentConditionsTable.LINK, link);
    	return values;
    }
    
	public String getCityServerId() {
		return cityServerId;
	}

	/**
	 * @return 发布时间
	 */
    public String getPublishTime() {
		return publishTime;
	}
    
    public void setPublishTime(String time) {
    	this.publishTime = time;
    }

	public void setCityServerId(String mCityServerId) {
		this.cityServerId = mCityServerId;
	}
	public int getTemperature() {
		return temperature;
	}
	public void setTemperature(int mTemperature) {
		this.temperature = mTemperature;
	}
	public int getHumidity() {
		return humidity;
	}

	public void setHumidity(int mHumidity) {
		this.humidity = mHumidity;
	}
	
	public String getWindDirection() {
		return windDirection;
	}
	
	public void setWindDirection(String mWindDirection) {
		this.windDirection = mWindDirection;
	}
	
	/**
	 * Maps the raw windPower to a level from 0 to 18 using half-open ranges. For example, 15 falls
	 * in [12, 20) and gives 3; anything under 1 gives 0, and 220 or more gives 18.
	 */
	public int getWindPowerLevel() {
       return windPower < 1 ? 0 :
           (windPower >= 1 && windPower < 6) ? 1:
           (windPower >= 6 && windPower < 12) ? 2:
           (windPower >= 12 && windPower < 20) ? 3:
           (windPower >= 20 && windPower < 29) ? 4:
           (windPower >= 29 && windPower < 39) ? 5:
           (windPower >= 39 && windPower < 50) ? 6:
           (windPower >= 50 && windPower < 62) ? 7:
           (windPower >= 62 && windPower < 75) ? 8:
           (windPower >= 75 && windPower < 89) ? 9:
           (windPower >= 89 && windPower < 103) ? 10:
           (windPower >= 103 && windPower < 118) ? 11:
           (windPower >= 118 && windPower < 135) ? 12:
           (windPower >= 135 && windPower < 150) ? 13:
           (windPower >= 150 && windPower < 167) ? 14:
           (windPower >= 167 && windPower < 184) ? 15:
           (windPower >= 184 && windPower < 202) ? 16:
           (windPower >= 202 && windPower < 220) ? 17:
           windPower >= 220 ? 18 : 1;
    }

    public void setWindPower(double mWindPower) {
		this.windPower = mWindPower;
	}

	public int getWeatherId() {
		return weatherId;
	}

	public void setWeatherId(int mWeatherID) {
		this.weatherId = mWeatherID;
	}

	public void setPrecipitation(int mPrecipitation) {
		this.precipitation = mPrecipitation;
	}
	
	public String getAlarmInfo() {
		return alarmInfo;
	}
	
	/**
	 * Creates a fresh source on each call and returns null when the factory yields none, so
	 * callers must handle a null list.
	 */
	private List<WeatherAlarm> parseAlarms(String alarmJson){
	    WeatherSource source = WeatherSourceFactory.createSource();
	    if(source != null){
	        WeatherParser parser = source.getParser();
	        return parser.parseAlarms(alarmJson, timeZone);
	    }
	    return null;
	}

	/**
	 * Parses alarmInfo again on every call rather than caching the list.
	 */
	public List<WeatherAlarm> getAlarms() {
	    return parseAlarms(alarmInfo);
	}

	/**
	 * Equal non-null text returns early, so an alarm already posted is not reposted; any other
	 * text, including null, clears alarmPosted.
	 */
	public void setAlarmInfo(String alarmInfo) {
	    if(this.alarmInfo != null && this.alarmInfo.equals(alarmInfo)){
	        return;
	    }
		this.alarmInfo = alarmInfo;
		alarmPosted = false;
	}
	
	/**
	 * Callers set this after showing the alarm; it is reset only by setAlarmInfo with different
	 * text and by the cursor constructor.
	 */
	public boolean isAlarmPosted() {
		return alarmPosted;
	}
	
	public void setAlarmPosted(boolean posted) {
		alarmPosted = posted;
	}

	/**
	 * Like getAlarms, this parses airInfo anew each time with the current timeZone, or returns
	 * null when there is no source.
	 */
	public AirQuality getAirQuality(){
	    WeatherSource source = WeatherSourceFactory.createSource();
        if(source != null){
            WeatherParser parser = source.getParser();
            return parser.parseAirInfo(airInfo, timeZone);
        }
	    return null;
	}

	public void setAirInfo(String mAirInfo) {
		this.airInfo = mAirInfo;
	}

	public void setTwentyHoursCondition(String condition){
	    this.twentyHoursCondition = condition;
	}

	/**
	 * Parses the stored hourly text into a list on each call, and returns null when no source
	 * exists.
	 */
	public List<WeatherDetail> getTwentyHoursForecast(){
	    WeatherSource source = WeatherSourceFactory.createSource();
        if(source != null){
            WeatherParser parser = source.getParser();
            return parser.parseHourlyConditions(twentyHoursCondition, timeZone);
        }
        return null;
	}

    /**
     * Must be set before the parsing getters run, since they pass it to the parser as is.
     */
    public void setTimeZone(TimeZone timeZone) {
        this.timeZone = timeZone;
    }
    public TimeZone getTimeZone(){
        return timeZone;
    }
   
    public void setLink(String link){
    	this.link = link;
    }
    public String getLink(){
    	return link;
    }
}
