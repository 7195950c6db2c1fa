/*
 * Creates the AddedCity3 table; its column names are the keys AddedCity reads from a cursor and
 * writes in toContentValues, and _id is the integer primary key.
 */
package com.syteza.weather.data;

import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

public class AddedCityTable implements BaseColumns {

    public static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE AddedCity3 (_id INTEGER PRIMARY KEY,"
                + "serverId TEXT,"
                + "isLocation INTEGER,"
                + "type INTEGER,"
                + "orderNo INTEGER,"
                + "timeZone TEXT,"
                + "cityName_cn TEXT,"
                + "cityName_en TEXT,"
                + "cityName_tw TEXT"
                + ");");
    }

}
