/*
 * Holds one city row read from a cursor: a server id, names in three scripts and a time zone name.
 * getCityName picks among the names using the value LocaleHelper.getLocale returns.
 */
package com.syteza.weather.data;

import android.database.Cursor;

import com.syteza.weather.LocaleHelper;

public class City {
	private String serverId;
	private String cityNameCn;
	private String cityNameTw;
	private String cityNameEn;
	private String timeZone;
	
	/**
	 * Columns are looked up by name, so these must match the names HotCityTable creates.
	 */
	public City(Cursor cursor) {
		serverId = cursor.getString(cursor.getColumnIndex("serverId"));
		cityNameCn = cursor.getString(cursor.getColumnIndex("cityName_cn"));
		cityNameEn = cursor.getString(cursor.getColumnIndex("cityName_en"));
		cityNameTw = cursor.getString(cursor.getColumnIndex("cityname_tw"));
		timeZone = cursor.getString(cursor.getColumnIndex("timeZone"));
	}

	public String getServerId() {
		return serverId;
	}

	public String getCityName() {
	    // Locale 0 yields the simplified name, 1 the traditional one, and any other value the
	    // English name.
	    switch(LocaleHelper.getLocale()){
	    case 0:     // 简体中文
	        return cityNameCn;
	    case 1:     // 繁体中文
	        return cityNameTw;
        default:
            return cityNameEn;
	    }
		
	}
	
	public String getCityNameCn() {
		return cityNameCn;
	}
	
	public String getCityNameEn() {
		return cityNameEn;
	}
	
	public String getCityNameTw() {
		return cityNameTw;
	}
	
	public String getTimeZone() {
		return timeZone;
	}
}
