/*
 * Exposes one SQLite table through a ContentProvider. uriMatcher maps the collection path to code
 * 1 and a numeric row path to code 2, and each query and write method switches on that code. The
 * DatabaseHelper built in onCreate opens widget_provider.db and has WidgetData create the schema
 * the first time the file is opened. If the helper could not be built, delete and update return 0,
 * insert returns null and query returns a null cursor. Writes notify observers of the affected
 * URI, and query registers its cursor on the URI it was given.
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
 * Content provider over one table, widget_table, under the authority
 * com.syteza.weather.widgetprovider.
 */
public class WeatherDataProvider extends ContentProvider {
    /**
     * Built once in the static block; codes 1 (whole table) and 2 (single row) are the cases each
     * switch handles.
     */
    private static UriMatcher uriMatcher = null;
    /**
     * Base for the row URIs returned by insert.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://com.syteza.weather.widgetprovider/widgetdata");
    private DatabaseHelper dbHelper = null;

    public WeatherDataProvider() {
    }

    static{
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("com.syteza.weather.widgetprovider", "widgetdata", 1);
        // The '#' wildcard matches only digits, so under code 2 the id segment spliced into SQL is
        // always numeric.
        uriMatcher.addURI("com.syteza.weather.widgetprovider", "widgetdata/#", 2);
    }

    @Override
    public boolean onCreate() {
        Log.d("weather", "start to create widget-database");
        dbHelper = null;
        try {
            // Building the helper does not open the file; that happens lazily on the first
            // getWritableDatabase or getReadableDatabase call.
            dbHelper = new DatabaseHelper(getContext());
        }catch (Exception ex){
            ex.printStackTrace();
            return false;
        }
        return true;
    }

    private class DatabaseHelper extends SQLiteOpenHelper {



        DatabaseHelper(Context context){
            super(context,"widget_provider.db",null,1);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            Log.d("weather", "create the widget-database");
            // Runs only when the database file does not exist yet.
            WidgetData.createTable(sqLiteDatabase);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            Log.d("weather", "upgrade the widget-database");


        }

        /**
         * SQLiteOpenHelper's default onDowngrade throws, so this override lets a newer-version
         * file open without an exception.
         */
        @Override
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d("weather", "downgrade the widget-database.");
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if(dbHelper == null){
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch(uriMatcher.match(uri)){
            case 1:
                count = db.delete("widget_table",selection,selectionArgs);
                break;
            case 2:
                // Segment 0 is "widgetdata" and segment 1 the id; e.g. .../widgetdata/5 with
                // selection "a=1" deletes where "_id=5 AND (a=1)".
                String id = uri.getPathSegments().get(1);
                // The caller's selection is parenthesised so an OR inside it cannot widen the
                // match beyond the given id.
                count = db.delete("widget_table","_id" + "=" + id
                        + (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("widget-database Unknown URI " + uri);
        }
        // Observers are notified after any matched delete, even when no rows were removed.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        switch(uriMatcher.match(uri))
        {
            case 1:
                // The dir type describes the table URI and the item type describes a single-row
                // URI.
                return "vnd.android.cursor.dir/vnd.lenovo.weather.provider";
            case 2:
                return "vnd.android.cursor.item/vnd.lenovo.weather.provider";
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues contentvalues) {
        ContentValues values;
        // Inserts from a copy, so the caller's values are never changed; null input becomes empty
        // values.
        if(contentvalues != null)
            values = new ContentValues(contentvalues);
        else
            values = new ContentValues();
        if(dbHelper == null){
            return null;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Uri newUri = null;
        // Only the table URI accepts inserts; a row URI falls through to the exception.
        switch(uriMatcher.match(uri)){
            case 1:
                long rowId = db.insert("widget_table",null,values);
                // SQLiteDatabase.insert returns -1 on failure, so only a real row id produces
                // .../widgetdata/<id> and a change notification.
                if(rowId > 0){
                    newUri = ContentUris.withAppendedId(CONTENT_URI,rowId);
                    getContext().getContentResolver().notifyChange(newUri,null);
                }
                break;
            default:
                throw new IllegalArgumentException("widget-database Unknown URI " + uri);
        }
        return newUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder sqLiteQueryBuilder = new SQLiteQueryBuilder();
        String orderBy = null;
        switch(uriMatcher.match(uri)){
            case 1:
                sqLiteQueryBuilder.setTables("widget_table");
                orderBy = "_id" + " ASC";
                break;
            case 2:
                sqLiteQueryBuilder.setTables("widget_table");
                // The builder ANDs this id restriction with any selection passed to query below.
                sqLiteQueryBuilder.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                orderBy = "_id" + " ASC";
                break;
            default:
                throw new IllegalArgumentException("widget-database Unknown URI " + uri);
        }
        // A caller-supplied sort order replaces the default ascending _id order.
        orderBy = TextUtils.isEmpty(sortOrder) ? orderBy : sortOrder;
        Cursor cursor = null;
        if (dbHelper != null ) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            cursor = sqLiteQueryBuilder.query(db, projection, selection, selectionArgs, null, null, orderBy);
            // Lets cursor observers hear the notifyChange calls made by insert, update and delete
            // on matching URIs.
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues contentvalues, String selection, String[] selectionArgs) {
        if(dbHelper == null){
            return 0;
        }
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int count = 0;
        switch(uriMatcher.match(uri)){
            case 1:
                // Same id and selection combining as delete, with the row-URI case restricted by
                // _id.
                count = db.update("widget_table",contentvalues,selection,selectionArgs);
                break;
            case 2:
                String id = uri.getPathSegments().get(1);
                count = db.update("widget_table",contentvalues,
                        "_id" + "=" + id +
                                (!TextUtils.isEmpty(selection) ? " AND (" + selection + ')' : ""), selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("widget-database Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
