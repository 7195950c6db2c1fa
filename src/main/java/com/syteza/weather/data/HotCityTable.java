/*
 * Creates the HotCity2 table and fills it with a fixed list of 33 cities. Each row has a server
 * id, a simplified, English and traditional name, and the zone Asia/Shanghai. City reads these
 * rows back using the same column names.
 */
package com.syteza.weather.data;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/*
 * 热门城市
 */
public class HotCityTable implements BaseColumns {
	public static final String TABLE_NAME = "HotCity2";
	public static final String ID_SERVER = "serverId";
	public static final String CITY_NAME_CN = "cityName_cn";
	public static final String CITY_NAME_EN = "cityName_en";
	public static final String CITY_NAME_TW = "cityname_tw";
	/**
	 * Declared INTEGER but receives the zone name as text; SQLite keeps non-numeric text as text,
	 * and City reads it with getString.
	 */
	public static final String TIME_ZONE = "timeZone";
	
	/**
	 * Expects a database without this table, because CREATE TABLE fails if it already exists.
	 */
	public static void createTable(SQLiteDatabase db) {
		String sql = "CREATE TABLE " + TABLE_NAME + " ("
				+ _ID + " INTEGER PRIMARY KEY,"
				+ ID_SERVER + " TEXT,"
				+ CITY_NAME_CN + " TEXT,"
				+ CITY_NAME_EN + " TEXT,"
				+ CITY_NAME_TW + " TEXT,"
				+ TIME_ZONE + " INTEGER);";
		db.execSQL(sql);
		//建表后插入预置的热门城市
		String[][] data = {
			{"101924","北京","Beijing","北京"},
			{"106577","上海","Shanghai","上海"},
			{"102255","广州","Guangzhou","廣州"},
			{"58194","深圳","Shenzhen","深圳"},
			{"106780","天津","Tianjing","天津"},
			{"106832","杭州","Hangzhou","杭州"},
			{"58185","东莞","Dongguan","東莞"},
			{"61620","宁波","Ningbo","寧波"},
			{"106566","西安","Xian","西安"},
			{"106774","成都","Chengdu","成都"},
			{"102144","重庆","Chongqing","重慶"},
			{"105570","南京","Nanjing","南京"},
			{"105571","苏州","Suzhou","蘇州"},
			{"103847","武汉","Wuhan","武漢"},
			{"57919","厦门","Xiamen","廈門"},
			{"102244","福州","Fuzhou","福州"},
			{"106812","昆明","Kunming","昆明"},
			{"102136","沈阳","Shenyang","瀋陽"},
			{"105915","长春","Changchun","長春"},
			{"102133","大连","Dalian","大連"},
			{"106570","济南","Jinan","濟南"},
			{"102675","郑州","Zhengzhou","鄭州"},
			{"105567","长沙","Changsha","長沙"},
			{"101841","合肥","Hefei","合肥"},
			{"102669","哈尔滨","Haerbin","哈爾濱"},
			{"102323","石家庄","Shijiazhuang","石家莊"},
			{"105850","南昌","Nanchang","南昌"},
			{"58186","佛山","Foshan","佛山"},
			{"58196","珠海","Zhuhai","珠海"},
			{"58360","桂林","Guilin","桂林"},
			{"1123655","香港","Hongkong","香港"},
			{"60090","澳门","Macao","澳門"},
			{"315078","台北","Taipei","臺北"}};
        // Each row's columns are in the order id, simplified name, English name, traditional name;
        // reordering the entries would put names in the wrong columns. Each row gets a new
        // ContentValues, and its _ID is assigned automatically on insert.
        for(int i = 0; i < data.length; i++){  
        	ContentValues values = new ContentValues();  
        	values.put(ID_SERVER, data[i][0]);
        	values.put(CITY_NAME_CN, data[i][1]);
        	values.put(CITY_NAME_EN, data[i][2]);
        	values.put(CITY_NAME_TW, data[i][3]);
        	// Every seeded row gets the same zone name.
        	values.put(TIME_ZONE, "Asia/Shanghai");
        	db.insert(TABLE_NAME, null, values);  
        }  	
	}
}
