/*
 * Serves the app's weather SQLite database to ContentResolver callers. Every call first runs the
 * URI through the static UriMatcher, which picks a table and, for item URIs, a row id taken from
 * the last path segment; that id becomes an _id= clause placed in front of any caller condition.
 * The inner DatabaseHelper owns Weather.db and creates or upgrades the schema the first time a
 * database handle is requested. onCreate must have run before the helper exists. Insert, update
 * and delete post a change notification, and query registers its cursor on the requested URI so
 * observers can reload.
 */
package com.syteza.weather.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

/**
 * Content provider for the weather database under authority com.syteza.weather.provider. Each table
 * has a dir URI and an item URI ending in a numeric row id. Paths not registered in the static
 * matcher throw IllegalArgumentException from every method.
 */
public class WeatherProvider extends ContentProvider {
    /**
     * Has no UriMatcher entry, so once onCreate has run, passing it to query, insert, update,
     * delete or getType throws IllegalArgumentException.
     */
    public static final Uri cityListUri = Uri.parse("content://com.syteza.weather.provider/CityList");
    /**
     * Maps to table AddedCity2, while addedCityForSmartUri below maps to AddedCity3, the table
     * whose columns AddedCity uses.
     */
    public static final Uri addedCityUri = Uri.parse("content://com.syteza.weather.provider/addedCity");
    public static final Uri addedCityForSmartUri = Uri.parse("content://com.syteza.weather.provider/addedCityForSmart");
    /**
     * The path keeps the spelling forcast, matching BASE_PATH_FORCAST and the Forcast2 table;
     * changing one without the others breaks matching.
     */
    public static final Uri forecastUri = Uri.parse("content://com.syteza.weather.provider/forcast");
    public static final Uri presetCityUri = Uri.parse("content://com.syteza.weather.provider/presetCity");
    public static final Uri hotCityUri = Uri.parse("content://com.syteza.weather.provider/hotCity");
    public static final Uri adCodeUri = Uri.parse("content://com.syteza.weather.provider/adCode");
    public static final Uri indexUri = Uri.parse("content://com.syteza.weather.provider/index");
    public static final Uri currentConditionsUri = Uri.parse("content://com.syteza.weather.provider/currentConditions");

    /**
     * Built once in the static block and shared by every instance; an unregistered path gives
     * NO_MATCH, which reaches the default branch of each switch.
     */
    private static final UriMatcher uriMatcher;
    /**
     * Each table has a pair of codes: an odd one for the whole-table path and the next even one
     * for the path with a row id.
     */
    private static final int ADDEDCITY = 1;
    private static final int ADDEDCITY_ID = 2;
    private static final int FORCAST = 3;
    private static final int FORCAST_ID = 4;
    private static final int PRESETCITY = 5;
    private static final int PRESETCITY_ID = 6;
    private static final int HOTCITY = 7;
    private static final int HOTCITY_ID = 8;
    private static final int CURRENTCONDITIONS = 9;
    private static final int CURRENTCONDITIONS_ID = 10;
    private static final int ADCODE = 13;
    private static final int ADCODE_ID = 14;
    private static final int INDEX = 15;
    private static final int INDEX_ID = 16;
    private static final int ADDEDCITY_FOR_SMART = 17;
    private static final int ADDEDCITY_FOR_SMART_ID = 18;

    /**
     * Assigned in onCreate; until then delete and update return 0, and insert and query return
     * null instead of touching the database.
     */
    private DatabaseHelper databaseHelper;

    /**
     * Must match the authority inside the public Uri constants, or those Uris will not match.
     */
    private static final String AUTHORITY = "com.syteza.weather.provider";
    private static final String BASE_PATH_ADDED_CITY = "addedCity";
    private static final String BASE_PATH_ADDED_CITY_FOR_SMART = "addedCityForSmart";
    private static final String BASE_PATH_FORCAST = "forcast";
    private static final String BASE_PATH_HOT_CITY = "hotCity";
    private static final String BASE_PATH_PRESET_CITY = "presetCity";
    private static final String BASE_PATH_CURRENT_CONDITIONS = "currentConditions";
    private static final String BASE_PATH_LIFE_INDEX = "index";
    private static final String BASE_PATH_AD_CODE = "adCode";

    static {
        // The # wildcard matches only a segment of digits, so on any item match the id segment
        // consists of digits alone.
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_ADDED_CITY, ADDEDCITY);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_ADDED_CITY + "/#", ADDEDCITY_ID);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_ADDED_CITY_FOR_SMART, ADDEDCITY_FOR_SMART);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_ADDED_CITY_FOR_SMART + "/#", ADDEDCITY_FOR_SMART_ID);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_FORCAST, FORCAST);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_FORCAST + "/#", FORCAST_ID);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_PRESET_CITY, PRESETCITY);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_PRESET_CITY + "/#", PRESETCITY_ID);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_HOT_CITY, HOTCITY);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_HOT_CITY + "/#", HOTCITY_ID);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_CURRENT_CONDITIONS, CURRENTCONDITIONS);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_CURRENT_CONDITIONS + "/#", CURRENTCONDITIONS_ID);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_AD_CODE, ADCODE);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_AD_CODE + "/#", ADCODE_ID);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_LIFE_INDEX, INDEX);
        uriMatcher.addURI(AUTHORITY, BASE_PATH_LIFE_INDEX + "/#", INDEX_ID);
    }

    /**
     * Runs on the main thread when the provider starts; it only builds the helper and leaves disk
     * work to the first data call.
     */
    @Override
    public boolean onCreate() {
        Log.d("weather", "start to create database");
        // The SQLiteOpenHelper constructor does not open the file; Weather.db is opened or created
        // on the first getWritableDatabase or getReadableDatabase call. A new expression never
        // yields null, so this always returns true.
        databaseHelper = new DatabaseHelper(getContext());
        return (databaseHelper != null);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // Returning before the switch means an unknown URI also yields 0 here instead of throwing
        // while the helper is unset.
        if(databaseHelper == null) {
            return 0;
        }
        int count;
        // The first getWritableDatabase call is when the helper's onCreate or onUpgrade runs.
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String finalWhere;
        switch (uriMatcher.match(uri)) {
            case ADDEDCITY:
                // A null or empty where removes every row of the table.
                count = db.delete("AddedCity2", where, whereArgs);
                break;
            case ADDEDCITY_ID:
                String addedCityId = uri.getPathSegments().get(1);
                // The caller's condition is wrapped in parentheses so an OR inside it cannot
                // escape the id test: id 12 with where orderNo>? gives _id=12 AND (orderNo>?).
                // whereArgs pass through unchanged because the id is written as a literal, not a ?
                // placeholder.
                finalWhere = "_id=" + addedCityId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                count = db.delete("AddedCity2", finalWhere, whereArgs);
                break;
            case ADDEDCITY_FOR_SMART:
                // addedCityForSmart paths reach AddedCity3, the table AddedCityTable creates.
                count = db.delete("AddedCity3", where, whereArgs);
                break;
            case ADDEDCITY_FOR_SMART_ID:
                String addedCityIdSmart = uri.getPathSegments().get(1);
                finalWhere = "_id=" + addedCityIdSmart
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                count = db.delete("AddedCity3", finalWhere, whereArgs);
                break;
            case FORCAST:
                count = db.delete("Forcast2", where, whereArgs);
                break;
            case FORCAST_ID:
                String forcastId = uri.getPathSegments().get(1);
                finalWhere = "_id=" + forcastId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                count = db.delete("Forcast2", finalWhere, whereArgs);
                break;
            case PRESETCITY:
                count = db.delete("PresetCity2", where, whereArgs);
                break;
            case PRESETCITY_ID:
                String presetCityId = uri.getPathSegments().get(1);
                finalWhere = "_id=" + presetCityId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                count = db.delete("PresetCity2", finalWhere, whereArgs);
                break;
            case HOTCITY:
                count = db.delete("HotCity2", where, whereArgs);
                break;
            case HOTCITY_ID:
                String hotCityId = uri.getPathSegments().get(1);
                finalWhere = "_id=" + hotCityId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                count = db.delete("HotCity2", finalWhere, whereArgs);
                break;
            case CURRENTCONDITIONS:
                count = db.delete("CurrentConditions2", where, whereArgs);
                break;
            case CURRENTCONDITIONS_ID:
                String currentConditionsId = uri.getPathSegments().get(1);
                finalWhere = "_id=" + currentConditionsId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                count = db.delete("CurrentConditions2", finalWhere, whereArgs);
                break;
            case ADCODE:
                // The AdCode and LifeIndex tables keep their names without the 2 suffix used by
                // the other tables.
                count = db.delete("AdCode", where, whereArgs);
                break;
            case ADCODE_ID:
                String adCodeId = uri.getPathSegments().get(1);
                finalWhere = "_id=" + adCodeId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                count = db.delete("AdCode", finalWhere, whereArgs);
                break;
            case INDEX:
                count = db.delete("LifeIndex", where, whereArgs);
                break;
            case INDEX_ID:
                String lifeIndexId = uri.getPathSegments().get(1);
                finalWhere = "_id=" + lifeIndexId
                        + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
                count = db.delete("LifeIndex", finalWhere, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Sent after every matched delete, even when count is 0, to the URI as given; cursors that
        // query registered on it are notified.
        getContext().getContentResolver().notifyChange(uri, null);

        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentValues) {
        // Works on a copy, so the database call does not use the caller's object; a null argument
        // becomes an empty set of values.
        ContentValues values;
        if (contentValues != null) {
            values = new ContentValues(contentValues);
        } else {
            values = new ContentValues();
        }
        // Checked after the copy, so with no helper the method returns null for any URI, known or
        // not.
        if(databaseHelper == null) {
            return null;
        }

        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        long rowId;

        // Only whole-table paths are accepted; an item path such as addedCity/5 is matched by
        // uriMatcher but has no case here, so it throws.
        switch (uriMatcher.match(uri)) {
            case ADDEDCITY:
                rowId = db.insert("AddedCity2", null, values);
                // SQLiteDatabase.insert returns -1 on failure, so only a positive id produces a
                // result; the new row's URI, e.g. addedCity/42 for id 42, is both notified and
                // returned.
                if (rowId > 0) {
                    // withAppendedId builds the item URI under the table's public Uri, not under
                    // the URI the caller passed.
                    Uri newUri = ContentUris.withAppendedId(addedCityUri, rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            case ADDEDCITY_FOR_SMART:
                rowId = db.insert("AddedCity3", null, values);
                if (rowId > 0) {
                    Uri newUri = ContentUris.withAppendedId(addedCityForSmartUri, rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            case FORCAST:
                rowId = db.insert("Forcast2", null, values);
                if (rowId > 0) {
                    Uri newUri = ContentUris.withAppendedId(forecastUri, rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            case PRESETCITY:
                rowId = db.insert("PresetCity2", null, values);
                if (rowId > 0) {
                    Uri newUri = ContentUris.withAppendedId(presetCityUri, rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            case HOTCITY:
                rowId = db.insert("HotCity2", null, values);
                if (rowId > 0) {
                    Uri newUri = ContentUris.withAppendedId(hotCityUri, rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            case CURRENTCONDITIONS:
                rowId = db.insert("CurrentConditions2", null, values);
                if (rowId > 0) {
                    Uri newUri = ContentUris.withAppendedId(currentConditionsUri, rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            case ADCODE:
                rowId = db.insert("AdCode", null, values);
                if (rowId > 0) {
                    Uri newUri = ContentUris.withAppendedId(adCodeUri, rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            case INDEX:
                rowId = db.insert("LifeIndex", null, values);
                if (rowId > 0) {
                    Uri newUri = ContentUris.withAppendedId(indexUri, rowId);
                    getContext().getContentResolver().notifyChange(newUri, null);
                    return newUri;
                }
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // the insert failed
        return null;
    }

    /**
     * Builds the where clause the same way as delete and returns the number of rows changed;
     * values name the columns to set.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if(databaseHelper == null) {
            return 0;
        }
        int count;
        SQLiteDatabase db = databaseHelper.getWritableDatabase();
        String finalWhere;
        switch (uriMatcher.match(uri)) {
            case ADDEDCITY:
                // A null or empty selection updates every row of AddedCity2.
                count = db.update("AddedCity2", values, selection, selectionArgs);
                break;
            case ADDEDCITY_ID:
                // As in delete, the id is the second path segment, e.g. 3 for addedCity/3, and the
                // caller's selection is ANDed after it in parentheses.
                String addedCityId = uri.getPathSegments().get(1);
                finalWhere = "_id=" + addedCityId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                count = db.update("AddedCity2", values, finalWhere, selectionArgs);
                break;
            case ADDEDCITY_FOR_SMART:
                count = db.update("AddedCity3", values, selection, selectionArgs);
                break;
            case ADDEDCITY_FOR_SMART_ID:
                String addedCityIdSmart = uri.getPathSegments().get(1);
                finalWhere = "_id=" + addedCityIdSmart
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                count = db.update("AddedCity3", values, finalWhere, selectionArgs);
                break;
            case FORCAST:
                count = db.update("Forcast2", values, selection, selectionArgs);
                break;
            case FORCAST_ID:
                String forcastId = uri.getPathSegments().get(1);
                finalWhere = "_id=" + forcastId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                count = db.update("Forcast2", values, finalWhere, selectionArgs);
                break;
            case PRESETCITY:
                count = db.update("PresetCity2", values, selection, selectionArgs);
                break;
            case PRESETCITY_ID:
                String presetCityId = uri.getPathSegments().get(1);
                // Split over several lines, but builds the same _id=<id> AND (selection) text as
                // the other item cases.
                finalWhere
                        = "_id"
                        + "="
                        + presetCityId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                count = db.update("PresetCity2", values, finalWhere, selectionArgs);
                break;
            case HOTCITY:
                count = db.update("HotCity2", values, selection, selectionArgs);
                break;
            case HOTCITY_ID:
                String hotCityId = uri.getPathSegments().get(1);
                finalWhere = "_id=" + hotCityId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                count = db.update("HotCity2", values, finalWhere, selectionArgs);
                break;
            case CURRENTCONDITIONS:
                count = db.update("CurrentConditions2", values, selection,
                        selectionArgs);
                break;
            case CURRENTCONDITIONS_ID:
                String currentConditionsId = uri.getPathSegments().get(1);
                finalWhere
                        = "_id"
                        + "="
                        + currentConditionsId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                count = db.update("CurrentConditions2", values, finalWhere,
                        selectionArgs);
                break;
            case ADCODE:
                count = db.update("AdCode", values, selection, selectionArgs);
                break;
            case ADCODE_ID:
                String adCodeId = uri.getPathSegments().get(1);
                finalWhere = "_id=" + adCodeId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                count = db.update("AdCode", values, finalWhere, selectionArgs);
                break;
            case INDEX:
                count = db.update("LifeIndex", values, selection, selectionArgs);
                break;
            case INDEX_ID:
                String lifeIndexId = uri.getPathSegments().get(1);
                finalWhere = "_id=" + lifeIndexId
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ")" : "");
                count = db.update("LifeIndex", values, finalWhere, selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Notified like delete, whether or not any row changed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Picks the table from the URI; for item URIs, appendWhere adds _id=<id>, which
     * SQLiteQueryBuilder ANDs with the caller's selection. Rows come back ordered by _id ascending
     * unless sortOrder is non-empty.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();

        String orderBy;
        switch (uriMatcher.match(uri)) {
            case ADDEDCITY:
                queryBuilder.setTables("AddedCity2");
                orderBy = "_id ASC";
                break;
            case ADDEDCITY_ID:
                queryBuilder.setTables("AddedCity2");
                // For addedCity/7 this adds _id=7 to the builder, restricting the result to rows
                // with _id 7 before the caller's selection also applies.
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;
            case ADDEDCITY_FOR_SMART:
                queryBuilder.setTables("AddedCity3");
                orderBy = "_id ASC";
                break;
            case ADDEDCITY_FOR_SMART_ID:
                queryBuilder.setTables("AddedCity3");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;
            case FORCAST:
                queryBuilder.setTables("Forcast2");
                orderBy = "_id ASC";
                break;
            case FORCAST_ID:
                queryBuilder.setTables("Forcast2");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;
            case PRESETCITY:
                queryBuilder.setTables("PresetCity2");
                orderBy = "_id ASC";
                break;
            case PRESETCITY_ID:
                queryBuilder.setTables("PresetCity2");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;
            case HOTCITY:
                queryBuilder.setTables("HotCity2");
                orderBy = "_id ASC";
                break;
            case HOTCITY_ID:
                queryBuilder.setTables("HotCity2");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;
            case CURRENTCONDITIONS:
                queryBuilder.setTables("CurrentConditions2");
                orderBy = "_id ASC";
                break;
            case CURRENTCONDITIONS_ID:
                queryBuilder.setTables("CurrentConditions2");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;
            case ADCODE:
                queryBuilder.setTables("AdCode");
                orderBy = "_id ASC";
                break;
            case ADCODE_ID:
                queryBuilder.setTables("AdCode");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;
            case INDEX:
                queryBuilder.setTables("LifeIndex");
                orderBy = "_id ASC";
                break;
            case INDEX_ID:
                queryBuilder.setTables("LifeIndex");
                queryBuilder.appendWhere("_id=" + uri.getPathSegments().get(1));
                orderBy = "_id ASC";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Any non-empty caller sort replaces the default, e.g. orderNo ASC instead of _id ASC.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        }

        // Checked after the switch, so an unknown URI still throws; a known URI with no helper
        // returns a null cursor, which callers must handle.
        if(databaseHelper == null) {
            return null;
        }
        // A readable handle is enough for a query; opening it may run the helper's onCreate or
        // onUpgrade on a new or older file.
        SQLiteDatabase db = databaseHelper.getReadableDatabase();

        // No grouping or having clause is used; the projection, selection and args pass straight
        // through to the builder.
        Cursor result = queryBuilder.query(db, projection, selection, selectionArgs, null, null,
                orderBy);

        // Registers the cursor on the requested URI so notifyChange calls for this URI reach the
        // cursor's content observers.
        result.setNotificationUri(getContext().getContentResolver(), uri);

        return result;
    }

    /**
     * Returns the item MIME type for every path ending in a row id and the dir type for every
     * whole-table path; all tables share one subtype string.
     */
    @Override
    public String getType(Uri uri) {
        String type;
        switch (uriMatcher.match(uri)) {
            case ADDEDCITY_ID:
            case FORCAST_ID:
            case PRESETCITY_ID:
            case HOTCITY_ID:
            case CURRENTCONDITIONS_ID:
            case ADCODE_ID:
            case INDEX_ID:
            case ADDEDCITY_FOR_SMART_ID:
                type = "vnd.android.cursor.item/vnd.lenovo.weather";
                break;
            case ADDEDCITY:
            case FORCAST:
            case PRESETCITY:
            case HOTCITY:
            case CURRENTCONDITIONS:
            case ADCODE:
            case INDEX:
            case ADDEDCITY_FOR_SMART:
                type = "vnd.android.cursor.dir/vnd.lenovo.weather";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return type;
    }

    /**
     * Owns Weather.db at schema version 8; SQLiteOpenHelper calls onCreate, onUpgrade or
     * onDowngrade when a database handle is first requested and the file is new or its stored
     * version differs from 8.
     */
    private class DatabaseHelper extends SQLiteOpenHelper {
        private Context context;
        DatabaseHelper(Context context) {
            // calls the super constructor, requesting the default cursor factory.
            super(context, "Weather.db", null, 8);
            this.context = context;
        }

        /**
         * Creates the weather tables.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            // Called by the helper when Weather.db is new, and by onUpgrade for versions below 7;
            // creates each table through its class's createTable, AddedCity3 via AddedCityTable.
            Log.d("weather", "create the database");
            ForecastTable.createTable(db);
            CurrentConditionsTable.createTable(db);
            HotCityTable.createTable(db);
            LifeIndexTable.createTable(db);
            AddedCityTable.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("weather", "upgrade the database");
            if(oldVersion != newVersion) {
                // From any version below 7, four tables are dropped with their data and rebuilt by
                // onCreate; for example, an upgrade from 5 to 8 takes only this branch.
                if(oldVersion < 7) {
                    db.execSQL("DROP TABLE IF EXISTS Forcast2");
                    db.execSQL("DROP TABLE IF EXISTS CurrentConditions2");
                    db.execSQL("DROP TABLE IF EXISTS HotCity2");
                    db.execSQL("DROP TABLE IF EXISTS LifeIndex");
                    onCreate(db);
                }
                // Only an upgrade from exactly 7 adds the Link column to CurrentConditions2 in
                // place, keeping its rows.
                if (oldVersion == 7) {
                    db.execSQL("ALTER TABLE CurrentConditions2 ADD Link TEXT");
                }
            }
        }

        /**
         * Overriding replaces SQLiteOpenHelper's default downgrade, which throws; here the schema
         * is left as it is and only an error is logged.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            if(oldVersion != newVersion) {
                Log.e("weather", "downgrade the database. Do nothing now.");

            }
        }

    }

}
