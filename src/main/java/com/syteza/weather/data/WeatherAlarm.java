/*
 * Holds one weather alarm, parsed from a JSON object or filled by setters, and orders alarms by
 * publish time. Publish times are parsed with the pattern yyyy-MM-dd HH:mm in the zone given to
 * setTimeZone, which neither constructor sets.
 */
package com.syteza.weather.data;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import com.syteza.weather.ui.DateUtils;

public class WeatherAlarm implements Comparable{
	private String areaId;
	private String type;    //预警名称
	private String level;   //预警等级
	private String publishTime;  //发布时间
	private String content;      //内容
    private TimeZone timeZone;
	public WeatherAlarm(){}
	
	public WeatherAlarm(JSONObject jsonObject) {
		// Keys are read in order; a missing one throws, the exception is printed, and that field
		// and every later one stay null.
		try {
			areaId = jsonObject.getString("areaId");
			type = jsonObject.getString("type");
			level = jsonObject.getString("level");
			publishTime  = jsonObject.getString("publishTime");
			content  = jsonObject.getString("content");
			// Replaces the literal four-character text backslash r backslash n with a real
			// newline.
			if(content.contains("\\r\\n")){
				content = content.replace("\\r\\n", "\n");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Joins type and level with no separator, skipping either one whose text is "null"; type "X"
	 * with level "null" gives "X". Both fields must be non-null.
	 */
	public String getTitle(){
		String title="";
		if(!type.equals("null")){
			title += type;
		}
		if(!level.equals("null")){
			title += level;
		}
		return title;
	}
	
	public void setTimeZone(TimeZone timeZone){
	    this.timeZone = timeZone;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String alarmTypeName) {
		this.type = alarmTypeName;
	}

	public String getLevel() {
		return level;
	}
	public void setLevel(String levelName) {
		this.level = levelName;
	}
	public String getPublishTime() {
		return publishTime;
	}
	
	public long getPublishEpochSeconds(){
	    return DateUtils.parseToEpochSeconds(publishTime, "yyyy-MM-dd HH:mm", timeZone);
	}
	
	public void setPublishTime(String alarmTime) {
		this.publishTime = alarmTime;
	}
	
	public String getContent() {
		return content;
	}
	public void setContent(String alarmContent) {
		this.content = alarmContent;
	}
	/**
	 * The four Chinese colour names for blue, yellow, orange and red map to 1 through 4; any other
	 * level gives 5.
	 */
	public int getColorLevel(){
		int colorLevel = 5;
		if(level.equals("蓝色")){
		    colorLevel = 1;
		}else if(level.equals("黄色")){
		    colorLevel = 2;
		}else if(level.equals("橙色")){
		    colorLevel = 3;
		}else if(level.equals("红色")){
		    colorLevel = 4;
		}else{
		    colorLevel = 5;
		}
		return colorLevel;
	}

    /**
     * Uses the raw Comparable, so comparing with anything that is not a WeatherAlarm throws
     * ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        return compareByTime((WeatherAlarm)another);
    }

    public int compareByTime(WeatherAlarm another){
        long thisTime = DateUtils.parseToEpochSeconds(publishTime, "yyyy-MM-dd HH:mm", timeZone);
        long anotherTime = another.getPublishEpochSeconds();
        if(thisTime > anotherTime)return 1;
        if(thisTime < anotherTime) return  -1;
        return 0;
    }
}
