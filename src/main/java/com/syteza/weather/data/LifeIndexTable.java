/*
 * Names the columns of the LifeIndex table and creates it with every value column as TEXT;
 * LifeIndex uses these constants for both reading and writing.
 */
package com.syteza.weather.data;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class LifeIndexTable implements BaseColumns {
	public static final String TABLE_NAME = "LifeIndex";
	public static final String CITY_SERVER_ID = "serverId";
	public static final String UV_INDEX = "uv";
	public static final String AIR_INDEX = "air";
	public static final String SUNSCREEN_INDEX = "ssd";		//防晒指数
	public static final String COMFORT_INDEX = "xc";
	public static final String CAR_WASH_INDEX = "cy";
    public static final String EXERCISE_INDEX = "gm";
    public static final String FISHING_INDEX = "yd";
    public static final String DRESSING_INDEX = "ds";
    public static final String COLD_INDEX = "ls";			//感冒指数
	
	/**
	 * Uses a plain CREATE TABLE, so it must run only when LifeIndex does not yet exist, and the
	 * column list must stay in step with the constants above.
	 */
	public static void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ _ID + " INTEGER PRIMARY KEY,"
				+ CITY_SERVER_ID + " TEXT,"
				+ UV_INDEX + " TEXT,"
				+ AIR_INDEX + " TEXT,"
                + SUNSCREEN_INDEX + " TEXT,"
				+ COMFORT_INDEX + " TEXT," 
				+ CAR_WASH_INDEX + " TEXT,"
				+ EXERCISE_INDEX + " TEXT,"
				+ FISHING_INDEX + " TEXT,"
				+ DRESSING_INDEX + " TEXT,"
				+ COLD_INDEX + " TEXT);";
		db.execSQL(sql);
	}
}
