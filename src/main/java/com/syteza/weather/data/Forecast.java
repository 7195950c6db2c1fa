/*
 * Holds one day's forecast for a city, moving between the Forcast2 table and memory through the
 * ForecastTable column names in the cursor constructor and toContentValues. Every field has a
 * getter and setter, and the copy constructor builds a separate object from another one through
 * those getters. Sunrise and sunset are kept as time text and joined with forecastDate on request.
 * Temperatures start at -273 and airQuality at -1 until set or loaded.
 */
package com.syteza.weather.data;

import android.content.ContentValues;
import android.database.Cursor;

/*
 * 未来天气
 */
public class Forecast {
	/**
	 * Matches ForecastTable.CITY_SERVER_ID on save and load; toString prints it as id.
	 */
	private String cityServerId;	//城市ID
	private String forecastDate;    //预报日期
	private String publishTime;     // 发布时间
	private String sunRiseTime = null;       //日出日落时间;
	private String sunSetTime = null;
	/**
	 * This default is kept if the value is never set, so a forecast saved without a temperature
	 * stores -273.
	 */
	private int maxTemperature = -273;    //最高气温
	private int minTemperature = -273;     //最低气温
	private int weatherIdDay;           //白天天气现象ID
	private int weatherIdNight;         //夜晚天气现象ID
	private String windDirectionDay;      //白天风向
    private double windPowerDay;               //白天风力
    private String windDirectionNight;    //夜晚风向
    private double windPowerNight;             //夜晚风力
    /**
     * Stays -1 when no value was set, and is stored in the TEXT column air as the text -1.
     */
    private int airQuality = -1;        //空气质量
    private String moreDaysLink;       //多日详情链接
    private String todayLink;
    
    public Forecast(){}
    /**
     * Wind powers are read as doubles, so a stored 3.5 comes back as 3.5. airQuality comes from a
     * TEXT column, and numeric text converts to int.
     */
    public Forecast(Cursor cursor){
    	// Reads every column ForecastTable creates except _ID; the cursor must be positioned on a
    	// row.
    	cityServerId = cursor.getString(cursor.getColumnIndex(ForecastTable.CITY_SERVER_ID));
    	forecastDate = cursor.getString(cursor.getColumnIndex(ForecastTable.FORECAST_DATE));
    	publishTime = cursor.getString(cursor.getColumnIndex(ForecastTable.PUBLISH_TIME));
    	sunRiseTime = cursor.getString(cursor.getColumnIndex(ForecastTable.SUNRISE_TIME));
    	sunSetTime = cursor.getString(cursor.getColumnIndex(ForecastTable.SUNSET_TIME));
    	// getInt turns a NULL column into 0, so a missing temperature loads as 0 rather than the
    	// -273 default.
    	maxTemperature = cursor.getInt(cursor.getColumnIndex(ForecastTable.MAX_TEMPERATURE));
    	minTemperature = cursor.getInt(cursor.getColumnIndex(ForecastTable.MIN_TEMPERATURE));
    	weatherIdDay = cursor.getInt(cursor.getColumnIndex(ForecastTable.WEATHER_ID_DAY));
    	weatherIdNight = cursor.getInt(cursor.getColumnIndex(ForecastTable.WEATHER_ID_NIGHT));
    	windDirectionDay = cursor.getString(cursor.getColumnIndex(ForecastTable.WIND_DIRECTION_DAY));
    	windPowerDay = cursor.getDouble(cursor.getColumnIndex(ForecastTable.WIND_POWER_DAY));
    	windDirectionNight = cursor.getString(cursor.getColumnIndex(ForecastTable.WIND_DIRECTION_NIGHT));
    	windPowerNight = cursor.getDouble(cursor.getColumnIndex(ForecastTable.WIND_POWER_NIGHT));
    	airQuality = cursor.getInt(cursor.getColumnIndex(ForecastTable.AIR_QUALITY));   
    	moreDaysLink = cursor.getString(cursor.getColumnIndex(ForecastTable.MORE_DAYS_LINK)); 
    	todayLink = cursor.getString(cursor.getColumnIndex(ForecastTable.TODAY_LINK)); 
    }
    
    /**
     * Copies field by field.
     */
    public Forecast(Forecast forecast){
    	// Every field is a string or a primitive, so the copy shares no mutable state with the
    	// source.
    	cityServerId = forecast.getCityServerId();	
    	forecastDate = forecast.getForecastDate();  
    	publishTime = forecast.getPublishTime();   
    	sunRiseTime = forecast.getSunRiseTime();     
    	sunSetTime = forecast.getSunSetTime();
    	maxTemperature = forecast.getMaxTemperature();
    	minTemperature = forecast.getMinTemperature();   
    	weatherIdDay = forecast.getWeatherIdDay();         
    	weatherIdNight = forecast.getWeatherIdNight();        
    	windDirectionDay = forecast.getWindDirectionDay();    
        windPowerDay = forecast.getWindPowerDay(); 
        windDirectionNight = forecast.getWindDirectionNight();
        windPowerNight = forecast.getWindPowerNight();
        airQuality = forecast.getAirQuality();
        moreDaysLink = forecast.getMoreDaysLink();
        todayLink = forecast.getTodayLink();
    }
    /**
     * Writes all sixteen fields, including unset defaults such as -273 and null strings, so a
     * fresh Forecast saved unchanged stores those placeholders.
     */
    public ContentValues toContentValues(){
    	ContentValues values = new ContentValues();
    	values.put(ForecastTable.CITY_SERVER_ID, cityServerId);
    	values.put(ForecastTable.FORECAST_DATE, forecastDate);
    	values.put(ForecastTable.PUBLISH_TIME, publishTime);
    	values.put(ForecastTable.SUNRISE_TIME, sunRiseTime);
    	values.put(ForecastTable.SUNSET_TIME, sunSetTime);
    	values.put(ForecastTable.MAX_TEMPERATURE, maxTemperature);
    	values.put(ForecastTable.MIN_TEMPERATURE, minTemperature);
    	values.put(ForecastTable.WEATHER_ID_DAY, weatherIdDay);
    	values.put(ForecastTable.WEATHER_ID_NIGHT, weatherIdNight);    	
    	values.put(ForecastTable.WIND_DIRECTION_DAY, windDirectionDay);
    	values.put(ForecastTable.WIND_POWER_DAY, windPowerDay);
    	values.put(ForecastTable.WIND_DIRECTION_NIGHT, windDirectionNight);
    	values.put(ForecastTable.WIND_POWER_NIGHT, windPowerNight);
    	values.put(ForecastTable.AIR_QUALITY, airQuality);    	
    	values.put(ForecastTable.MORE_DAYS_LINK, moreDaysLink);
    	values.put(ForecastTable.TODAY_LINK, todayLink);
    	return values;
    }
		
	@Override
	public String toString() {
		// Shows only the city id, date and publish time.
		return "id = " + cityServerId + " / forcastDate = "+ forecastDate + " / publish time = " + publishTime;
	}
	public String getCityServerId() {
		return cityServerId;
	}
	public void setCityServerId(String mCityServerId) {
		this.cityServerId = mCityServerId;
	}
	public String getForecastDate() {
		return forecastDate;
	}
	/**
	 * Sets forecastDate, which getSunRiseDateTime and getSunSetDateTime put in front of their
	 * times.
	 */
	public void setForecastDate(String forcastDate) {
		this.forecastDate = forcastDate;
	}
	
	public String getPublishTime() {
		return publishTime;
	}
	public void setPublishTime(String mPublishTime) {
		this.publishTime = mPublishTime;
	}
	
	/**
	 * Joins forecastDate and sunRiseTime with no separator: date "A" and time "B" give "AB".
	 * Returns null only when sunRiseTime is null; a null forecastDate puts the text "null" in
	 * front.
	 */
	public String getSunRiseDateTime(){
	    String date = null;
		if(sunRiseTime != null){
		    date = forecastDate + sunRiseTime;
		}
		return date;
	}
	
	public String getSunRiseTime(){
	    return sunRiseTime;
	}
	
	/**
	 * A null time makes getSunRiseDateTime return null.
	 */
	public void setSunRiseTime(String sunRiseTime){
	    this.sunRiseTime = sunRiseTime;
	}

	/**
	 * Follows the same rule as getSunRiseDateTime, applied to sunSetTime.
	 */
	public String getSunSetDateTime(){
	    String date = null;
        if(sunSetTime != null){
            date = forecastDate + sunSetTime;
        }
        return date;
	}
	
	public String getSunSetTime(){
	    return sunSetTime;
	}
	
	/**
	 * A null time makes getSunSetDateTime return null.
	 */
	public void setSunSetTime(String sunSetTime){
	    this.sunSetTime = sunSetTime;
	}

	public int getMaxTemperature() {
		return maxTemperature;
	}
	public void setMaxTemperature(int mMaxTemperature) {
		this.maxTemperature = mMaxTemperature;
	}
	public int getMinTemperature() {
		return minTemperature;
	}
	public void setMinTemperature(int mMinTemperature) {
		this.minTemperature = mMinTemperature;
	}	
	
	public int getWeatherIdDay() {
		return weatherIdDay;
	}
	/**
	 * weatherIdDay and weatherIdNight are codes passed through unchanged; this class gives them no
	 * meaning.
	 */
	public void setWeatherIdDay(int mWeatherIdDay) {
		this.weatherIdDay = mWeatherIdDay;
	}
	public int getWeatherIdNight() {
		return weatherIdNight;
	}
	public void setWeatherIdNight(int mWeatherIdNight) {
		this.weatherIdNight = mWeatherIdNight;
	}
			
	public String getWindDirectionDay() {
		return windDirectionDay;
	}
	public void setWindDirectionDay(String mWindDirectionDay) {
		this.windDirectionDay = mWindDirectionDay;
	}
	public double getWindPowerDay() {
		return windPowerDay;
	}
	/**
	 * Accepts fractions. When saved into an INTEGER-affinity column, 3.5 stays a real value, while
	 * 3.0 is stored as the integer 3.
	 */
	public void setWindPowerDay(double mWindPowerDay) {
		this.windPowerDay = mWindPowerDay;
	}
	public String getWindDirectionNight() {
		return windDirectionNight;
	}
	public void setWindDirectionNight(String mWindDirectionNight) {
		this.windDirectionNight = mWindDirectionNight;
	}
	public double getWindPowerNight() {
		return windPowerNight;
	}
	public void setWindPowerNight(double mWindPowerNight) {
		this.windPowerNight = mWindPowerNight;
	}
	
	/**
	 * Holds -1 until set or loaded.
	 */
	public int getAirQuality() {
		return airQuality;
	}
	public void setAirQuality(int quality){
	    this.airQuality = quality;
	}
	/**
	 * moreDaysLink and todayLink are plain text, stored and returned unchanged.
	 */
	public String getMoreDaysLink() {
		return moreDaysLink;
	}
	public void setMoreDaysLink(String link) {
		this.moreDaysLink = link;
	}
	public String getTodayLink() {
		return todayLink;
	}
	public void setTodayLink(String link) {
		this.todayLink = link;
	}

	
}
