/*
 * Holds a city's set of index texts, loaded from and saved to the LifeIndex table through the
 * LifeIndexTable column names. The cursor constructor and toContentValues cover all ten columns
 * besides _ID. Accessors exist for serverId and six of the indexes; airIndex, sunscreenIndex and
 * coldIndex travel only between the cursor and ContentValues.
 */
package com.syteza.weather.data;

import android.content.ContentValues;
import android.database.Cursor;

public class LifeIndex {
	private String serverId;
	private String uvIndex;
	private String airIndex;         //空气情况
	private String sunscreenIndex;	 //防晒指数
    private String comfortIndex;       //舒适指数
    private String carWashIndex;		 //洗车指数
    private String exerciseIndex;	 //运动指数
    private String coldIndex;		 //感冒指数
    private String fishingIndex;		 //垂钓指数
    private String dressingIndex;

    /**
     * Leaves every field null, so calling toContentValues on it writes NULL to all columns.
     */
    public LifeIndex(){}
    /**
     * The cursor must be on a row; the reading order does not matter because each value is fetched
     * by column name.
     */
    public LifeIndex(Cursor cursor){
    	serverId = cursor.getString(cursor.getColumnIndex(LifeIndexTable.CITY_SERVER_ID));
    	uvIndex = cursor.getString(cursor.getColumnIndex(LifeIndexTable.UV_INDEX));
    	airIndex = cursor.getString(cursor.getColumnIndex(LifeIndexTable.AIR_INDEX));
    	sunscreenIndex = cursor.getString(cursor.getColumnIndex(LifeIndexTable.SUNSCREEN_INDEX));    	
    	comfortIndex = cursor.getString(cursor.getColumnIndex(LifeIndexTable.COMFORT_INDEX));
    	carWashIndex = cursor.getString(cursor.getColumnIndex(LifeIndexTable.CAR_WASH_INDEX));
    	exerciseIndex = cursor.getString(cursor.getColumnIndex(LifeIndexTable.EXERCISE_INDEX));
    	fishingIndex = cursor.getString(cursor.getColumnIndex(LifeIndexTable.FISHING_INDEX));
    	dressingIndex = cursor.getString(cursor.getColumnIndex(LifeIndexTable.DRESSING_INDEX));
    	coldIndex = cursor.getString(cursor.getColumnIndex(LifeIndexTable.COLD_INDEX));
    }
    
    /**
     * Keys come from LifeIndexTable, so this map fits an insert or update on that table; null
     * fields become NULL.
     */
    public ContentValues toContentValues(){
    	ContentValues values = new ContentValues();
    	values.put(LifeIndexTable.CITY_SERVER_ID, serverId);
    	values.put(LifeIndexTable.UV_INDEX, uvIndex);
    	values.put(LifeIndexTable.AIR_INDEX, airIndex);
    	values.put(LifeIndexTable.SUNSCREEN_INDEX, sunscreenIndex);
    	values.put(LifeIndexTable.COMFORT_INDEX, comfortIndex);
    	values.put(LifeIndexTable.CAR_WASH_INDEX, carWashIndex);
    	values.put(LifeIndexTable.EXERCISE_INDEX, exerciseIndex);
    	values.put(LifeIndexTable.FISHING_INDEX, fishingIndex);
    	values.put(LifeIndexTable.DRESSING_INDEX, dressingIndex);
    	values.put(LifeIndexTable.COLD_INDEX, coldIndex);
    	return values;
    }
    
	/**
	 * Stored under LifeIndexTable.CITY_SERVER_ID, whose column name is serverId rather than the
	 * cityServerId used by the other weather tables.
	 */
	public void setServerId(String id){
		serverId = id;
	}
	
	public String getServerId(){
		return serverId;
	}
	
	public String getUvIndex() {
		return uvIndex;
	}
	public void setUvIndex(String mUVValue) {
		this.uvIndex = mUVValue;
	}
	
	public String getComfortIndex() {
		return comfortIndex;
	}
	/**
	 * Parameter names follow the column short names, and each setter stores the text unchanged.
	 */
	public void setComfortIndex(String mXcValue) {
		this.comfortIndex = mXcValue;
	}
	public String getCarWashIndex() {
		return carWashIndex;
	}
	public void setCarWashIndex(String mCyValue) {
		this.carWashIndex = mCyValue;
	}
	public String getExerciseIndex() {
		return exerciseIndex;
	}
	public void setExerciseIndex(String mGmValue) {
		this.exerciseIndex = mGmValue;
	}
	public String getFishingIndex() {
		return fishingIndex;
	}
	public void setFishingIndex(String mYdValue) {
		this.fishingIndex = mYdValue;
	}
	public String getDressingIndex() {
		return dressingIndex;
	}
	public void setDressingIndex(String mDsValue) {
		this.dressingIndex = mDsValue;
	}
}
