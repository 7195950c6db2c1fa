/*
 * Declares the column names of the Forcast2 table and creates the table; Forecast reads and writes
 * every column through these constants.
 */
package com.syteza.weather.data;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/*
 * 未来天气
 */
public class ForecastTable implements BaseColumns {
	public static final String TABLE_NAME = "Forcast2";
	public static final String CITY_SERVER_ID = "cityServerId";
	public static final String FORECAST_DATE = "forcastDate";
	public static final String PUBLISH_TIME = "publishTime";
	public static final String SUNRISE_TIME = "sunRiseTime";
	public static final String SUNSET_TIME = "sunSetTime";
	public static final String MAX_TEMPERATURE = "maxTemperature";
	public static final String MIN_TEMPERATURE = "minTemperature";
	public static final String WEATHER_ID_DAY = "weatherIdDay";
    public static final String WEATHER_ID_NIGHT = "weatherIdNight";
	public static final String WIND_DIRECTION_DAY = "windDirectionDay";
	public static final String WIND_POWER_DAY = "windPowerDay";
	public static final String WIND_DIRECTION_NIGHT = "windDirectionNight";
	public static final String WIND_POWER_NIGHT = "windPowerNight";
	/**
	 * Shares the name air with LifeIndexTable.AIR_INDEX, but the two columns live in different
	 * tables.
	 */
	public static final String AIR_QUALITY = "air";
	public static final String MORE_DAYS_LINK = "moreDaysLink";
	public static final String TODAY_LINK = "todayLink";
	
	/**
	 * Uses a plain CREATE TABLE without IF NOT EXISTS, so a second call on the same database
	 * throws. SQLite takes the declared types as affinities: wind directions written as text stay
	 * text in INTEGER columns, fractional wind powers stay real, and airQuality ints become text
	 * in the TEXT air column.
	 */
	public static void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ _ID + " INTEGER PRIMARY KEY,"
				+ CITY_SERVER_ID + " TEXT,"
				+ FORECAST_DATE + " TEXT,"
				+ PUBLISH_TIME + " TEXT,"
				+ SUNRISE_TIME + " TEXT,"
                + SUNSET_TIME + " TEXT,"
				+ MAX_TEMPERATURE + " INTEGER," 
				+ MIN_TEMPERATURE + " INTEGER,"
				+ WEATHER_ID_DAY + " INTEGER,"
				+ WEATHER_ID_NIGHT + " INTEGER,"
				+ WIND_DIRECTION_DAY + " INTEGER,"
				+ WIND_POWER_DAY + " INTEGER,"
				+ WIND_DIRECTION_NIGHT + " INTEGER,"
				+ WIND_POWER_NIGHT + " INTEGER,"
				+ AIR_QUALITY + " TEXT,"
				+ MORE_DAYS_LINK + " TEXT,"
				+ TODAY_LINK + " TEXT);";
		db.execSQL(sql);
	}
}
