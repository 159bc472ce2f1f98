/*
 * Persists app identifier records in the appIdentifier table of the shared database file. The
 * constructor opens its own DataBaseClass helper and creates the table if it is absent. insertData
 * acts as an upsert keyed on app_name: it checks appNameIsExists, then updates or inserts.
 * getMaxTimestamps reads the newest enabled row, and getDesignationApp looks a record up by
 * course_beginning. setData and toContentValues map between columns and AppIdentifierData. close
 * must be called to release both the handle and the helper.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalrito.data.AppIdentifierData;
import com.dalrito.library.Variable;

public class AppIdentifierDB extends DataBaseClass {
	static final String TABLE_NAME="appIdentifier";
	static final String app_name="app_name";	//	應用程式名稱
	static final String app_identifier="app_identifier";	//	識別碼
	static final String	course_beginning="course_beginning";		//	序號開頭
	static final String	is_enable="is_enable";		//	是否啟用
	static final String store_url="store_url";		//	網頁位置
	static final String timestamps="timestamps";		//	最新時間戳
	
	/**
	 * A separate helper owned by this object; it and db are released together in close().
	 */
	private DataBaseClass dbHelper;
	private SQLiteDatabase db;
	
	public AppIdentifierDB(Context context) {
		super(context);
		dbHelper=new DataBaseClass(context);
		db=dbHelper.getReadableDatabase();
		// Runs on every construction, so the table is created on demand whatever
		// DataBaseClass.onCreate or onUpgrade did.
		db.execSQL("CREATE TABLE IF NOT EXISTS "+TABLE_NAME+"("+app_name+" TEXT, "+app_identifier+" TEXT, "
				+course_beginning+" TEXT, "+is_enable+" TEXT, "+store_url+" TEXT, "+timestamps+" LONG)");
	}
	
	@Override
	public void close() {
		db.close();
		dbHelper.close();
	}

	/**
	 * Returns false only if insert reports -1 or updateData returns false.
	 */
	public boolean insertData(AppIdentifierData data) {
		boolean insert=true;
		if(appNameIsExists(data.getApp_name())){
			insert=updateData(data);
		}else{
			ContentValues i_val = toContentValues(data);
			long result = db.insert(TABLE_NAME, null, i_val);
			if (result ==-1) insert=false;
			i_val.clear();
		}
		return insert;
	}

	public boolean updateData(AppIdentifierData data) {
		ContentValues u_val=toContentValues(data);
		// Overwrites every row whose app_name matches; db.update returns the number of rows
		// changed.
		long result = db.update(TABLE_NAME, u_val, app_name+" = ?", new String[] {data.getApp_name()});
		u_val.clear();
		if (result==-1) return false;
		else return true;
	}
	
	public boolean appNameIsExists(String appName) {
		Cursor cursor = db.query(TABLE_NAME, null, app_name+" = ? ", 
				new String[]{appName}, null, null, null, null);
		// 檢查此應用程式名稱是否已存在
		boolean isExists=cursor.moveToFirst();
		// The cursor is closed before returning, so only the boolean leaves this method.
		cursor.close();
		if (Variable.DEBUG_MODE) Log.d("1206", "識別碼是否存在 appName="+appName+" exist="+isExists);
		return isExists;
	}
	
	public long getMaxTimestamps(){
		// Only rows whose is_enable is "1" are read, sorted by timestamps descending, so the first
		// row holds the largest value; with no such rows the result is 0.
		Cursor cursor = db.query(TABLE_NAME, null, is_enable+" = ? ", 
				new String[]{"1"}, null, null, timestamps+" DESC", null);
		long maxTimestamps = 0l;
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			maxTimestamps = setData(cursor).getTimestamps();
		}
		cursor.close();
		return maxTimestamps;
	}
	
	public AppIdentifierData getDesignationApp(String _course_beginning){
		// When no row matches, this empty object is returned with is_exist left unset; when
		// several rows match, the first one is used.
		AppIdentifierData data=new AppIdentifierData();
		
		Cursor cursor = db.query(TABLE_NAME, null, course_beginning+" = ? ", 
				new String[]{_course_beginning}, null, null, null, null);
		boolean exist=cursor.moveToFirst();
		if(exist){
			data = setData(cursor);
			data.setIs_exist(true);
		}
		cursor.close();
		if (Variable.DEBUG_MODE) Log.d("1206", "識別碼是否存在 appName="+data.getApp_name()+" exist="+exist);
		return data;
	}
	
	/**
	 * 由目前Cursor位置讀出資料
	 */
	private AppIdentifierData setData(Cursor cursor){
		AppIdentifierData data=new AppIdentifierData();
		// Reads from the row the cursor is currently on, so the caller must have moved it to a
		// valid row first.
		data.setApp_name(cursor.getString(cursor.getColumnIndex(app_name)));
		data.setApp_identifier(cursor.getString(cursor.getColumnIndex(app_identifier)));
		data.setCourse_beginning(cursor.getString(cursor.getColumnIndex(course_beginning)));
		data.setIs_enable(cursor.getString(cursor.getColumnIndex(is_enable)));
		data.setStore_url(cursor.getString(cursor.getColumnIndex(store_url)));
		data.setTimestamps(cursor.getLong(cursor.getColumnIndex(timestamps)));
		return data;
	}
	
	/**
	 * 取得操作值
	 */
	public ContentValues toContentValues(AppIdentifierData data){
		ContentValues i_val = new ContentValues();
		i_val.put(app_name, data.getApp_name());
		i_val.put(app_identifier, data.getApp_identifier());
		i_val.put(course_beginning, data.getCourse_beginning());
		i_val.put(is_enable, data.getIs_enable());
		i_val.put(store_url, data.getStore_url());
		// timestamps is stored as a long, matching the getLong read in setData.
		i_val.put(timestamps, data.getTimestamps());
		return i_val;
	}
}
