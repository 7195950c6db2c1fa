/*
 * Names the columns of the CurrentConditions2 table and creates the table. CurrentConditions reads
 * and writes rows through these constants, so renaming one changes the schema on both sides.
 */
package com.syteza.weather.data;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/*
 *  当前气象条件
 */
public class CurrentConditionsTable implements BaseColumns{
	public static final String TABLE_NAME = "CurrentConditions2";
	public static final String CITY_SERVER_ID = "cityServerId";
	public static final String DATE = "epochDate";
	public static final String PUBLISH_TIME = "publishtime";
	public static final String TEMPERATURE = "Temperature";
	public static final String HUMIDITY = "Humidity";
	public static final String WIND_DIRECTION = "windDirectionId";
	public static final String WIND_POWER = "windPowerId";
	public static final String WEATHER_ID = "weatherId";
	public static final String PRECIPITATION = "precipitation";
	public static final String ALARM_INFO = "alarmInfo";
	public static final String AIR_INFO = "airInfo";
	public static final String TWENTY_HOURS_CONDITION = "twentyHoursCondition";
	public static final String LINK = "Link";

	/**
	 * Runs a plain CREATE TABLE, so calling it when the table already exists makes execSQL throw.
	 * SQLite treats the declared types as affinities: LONG gets NUMERIC affinity, and text such as
	 * a wind direction still fits in an INTEGER column.
	 */
	public static void createTable(SQLiteDatabase db){
		String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ _ID + " INTEGER PRIMARY KEY,"
				+ CITY_SERVER_ID + " TEXT,"
				+ DATE + " LONG,"
				+ PUBLISH_TIME + " TEXT,"			
				+ TEMPERATURE + " INTEGER,"
				+ HUMIDITY + " INTEGER,"
				+ WIND_DIRECTION + " INTEGER,"
				+ WIND_POWER + " INTEGER,"
				+ WEATHER_ID + " INTEGER,"		
				+ PRECIPITATION + " INTEGER,"
				+ ALARM_INFO + " TEXT,"
				+ AIR_INFO + " TEXT,"
				+ TWENTY_HOURS_CONDITION + " TEXT,"
				+ LINK + " TEXT);";   
		db.execSQL(sql);
	}
}
