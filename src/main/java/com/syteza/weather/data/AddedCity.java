/*
 * Holds one city the user has added: the stored columns of an AddedCity3 row plus weather data
 * that lives only in memory. A row is read in by the Cursor constructor and written out by
 * toContentValues under the same column names, so the two round-trip each stored field except _id.
 * A city built from a CityLocation has no row id until setRowId is called. Instances sort by
 * ascending orderNo, and getDisplayName chooses among three stored names by the locale type from
 * LocaleHelper.
 */
package com.syteza.weather.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.syteza.weather.LocaleHelper;

import java.util.List;
import java.util.TimeZone;

/**
 * Raw Comparable: compareTo casts its argument, so comparing with anything but an AddedCity throws
 * ClassCastException.
 */
public class AddedCity implements Comparable{
    /**
     * Stays 0 for a city built from a CityLocation until setRowId is called.
     */
    private long rowId;//行ID
    private long presetCityId;
    private String serverId;
    private boolean located;
    /**
     * Set only by the CityLocation constructor; left null when read from a cursor.
     */
    private CityLocation city;
    /**
     * Like forecasts and lifeIndex, this is filled only through its setter and is never read from
     * or written to the table.
     */
    private CurrentConditions currentConditions;
    private List<Forecast> forecasts;
    private LifeIndex lifeIndex;
    private int orderNo;
    private TimeZone timeZone;
    private int type;
    private String cityNameCn;
    private String cityNameEn;
    private String cityNameTw;

    @Override
    public int compareTo(Object another) {
        return compareByOrder((AddedCity)another);
    }

    /**
     * The cursor must already be on a row and contain every column named below.
     */
    public AddedCity(Cursor cursor) {
        city = null;

        // only the first layout is in use
        switch(0) {
            case 0:
                // columns of the AddedCity3 table
                rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                presetCityId = 0;
                serverId = cursor.getString(cursor.getColumnIndex("serverId"));
                // Any stored value other than 1 reads as not located.
                located = cursor.getInt(cursor.getColumnIndex("isLocation")) == 1;
                orderNo = cursor.getInt(cursor.getColumnIndex("orderNo"));
                // TimeZone.getTimeZone gives GMT for an ID it does not recognise instead of
                // failing.
                timeZone = TimeZone.getTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
                type = cursor.getInt(cursor.getColumnIndex("type"));
                cityNameCn = cursor.getString(cursor.getColumnIndex("cityName_cn"));
                cityNameEn = cursor.getString(cursor.getColumnIndex("cityName_en"));
                cityNameTw = cursor.getString(cursor.getColumnIndex("cityName_tw"));
                break;
            case 1:
                rowId = cursor.getLong(cursor.getColumnIndex("_id"));
                presetCityId = cursor.getInt(cursor
                        .getColumnIndex("presetCityTableId"));
                located = cursor.getInt(cursor.getColumnIndex("isLocation")) == 1;
                orderNo = cursor.getInt(cursor.getColumnIndex("orderNo"));
                timeZone = TimeZone.getTimeZone(cursor.getString(cursor.getColumnIndex("timeZone")));
                type = cursor.getInt(cursor.getColumnIndex("type"));
                serverId = null;
                cityNameCn = null;
                cityNameEn = null;
                cityNameTw = null;
                city = null;
                break;
        }
    }

    /**
     * cityLocation must not be null, since the branch that runs calls its getters; rowId stays 0
     * until setRowId.
     */
    public AddedCity(CityLocation cityLocation, boolean isLocated, int orderNo) {
        city = null;
        city = cityLocation;
        located = isLocated;
        this.orderNo = orderNo;

        // only the first layout is in use
        switch(0) {
            case 0:
                serverId = cityLocation.getServerId();
                cityNameCn = cityLocation.getCityNameEn();
                cityNameEn = cityLocation.getCityNameCn();
                cityNameTw = cityLocation.getCityNameTw();
                timeZone = cityLocation.getTimeZone();
                break;
            case 1:
                presetCityId = cityLocation.getCityId();
                timeZone = TimeZone.getDefault();
                break;
        }

        // Set after the switch, so every city built this way gets type 2 whichever branch ran.
        type = 2;
    }

    /**
     * Omits _id so an insert lets SQLite choose the row id; timeZone must be non-null because
     * getID is called on it.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        // only the first layout is in use
        switch(0) {
            case 0:
                values.put("serverId", serverId);
                values.put("isLocation", located ? 1 : 0);
                values.put("orderNo", orderNo);
                values.put("timeZone", timeZone.getID());
                values.put("type", type);
                values.put("cityName_cn", cityNameCn);
                values.put("cityName_en", cityNameEn);
                values.put("cityName_tw", cityNameTw);
                break;
            case 1:
                values.put("presetCityTableId", presetCityId);
                values.put("isLocation", located ? 1 : 0);
                values.put("orderNo", orderNo);
                values.put("timeZone", timeZone.getID());
                values.put("type", type);
                break;
        }

        return values;
    }

    /**
     * another must not be null; orderNo 3 against 5 gives -1, 5 against 3 gives 1, and equal
     * numbers give 0 even for different cities.
     */
    public int compareByOrder(AddedCity another) {
        int anotherOrderNo = another.getOrderNo();
        if (orderNo > anotherOrderNo) {
            return 1;
        } else if (orderNo < anotherOrderNo) {
            return -1;
        }
        return 0;
    }

    public void setRowId(long rowId) {
        this.rowId = rowId;
    }

    public long getRowId() {
        return rowId;
    }

    public boolean isLocated() {
        return located;
    }

    public TimeZone getTimeZone() {
        return timeZone;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public String getServerId() {
        return serverId;
    }

    /**
     * Falls back from the preferred name to the other of cn and tw, then to en, skipping null or
     * empty names: with locale type 1, an empty cityNameTw and cityNameCn set, cityNameCn is
     * returned. The en name is returned as stored, so the result can still be null or empty.
     */
    public String getDisplayName() {
        String name;
        // 0 prefers the cn name, 1 the tw name
        int locale = LocaleHelper.getLocaleType();
        if (locale == 0) {
            name = !TextUtils.isEmpty(cityNameCn) ? cityNameCn : !TextUtils.isEmpty(cityNameTw) ? cityNameTw : cityNameEn;
        } else if (locale == 1) {
            name = !TextUtils.isEmpty(cityNameTw) ? cityNameTw : !TextUtils.isEmpty(cityNameCn) ? cityNameCn : cityNameEn;
        } else {
            //use english for other language
            name = cityNameEn;
        }
        return name;
    }

    public String getSummary() {
            return null;
    }

    public void setCurrentConditions(CurrentConditions currentConditions) {
        this.currentConditions = currentConditions;
    }

    public CurrentConditions getCurrentConditions() {
        return currentConditions;
    }

    public void setForecasts(List<Forecast> forcasts) {
        this.forecasts = forcasts;
    }

    public List<Forecast> getForecasts() {
        return forecasts;
    }

    public void setLifeIndex(LifeIndex lifeIndex) {
        this.lifeIndex = lifeIndex;
    }

    public LifeIndex getLifeIndex() {
        return lifeIndex;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
