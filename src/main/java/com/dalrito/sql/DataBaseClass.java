/*
 * Opens and versions the SODACommuityDB database. onCreate stores the handle in the static
 * Database field, creates the tables and inserts the initial SYSTEM row. Every CREATE_ method and
 * COLUMN_INSERT runs through that static handle, so it must already be set by onCreate or
 * onUpgrade. onUpgrade rebuilds most tables when the old version is below 4. Otherwise, inside a
 * transaction, it adds the USER columns chosen by the old version.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.dalrito.library.Variable;

public class DataBaseClass extends SQLiteOpenHelper {
	
	/**
	 * AppIdentifierDB opens this same file through its own instance.
	 */
	protected static final String DBName = "SODACommuityDB";

	/**
	 * Also written into SYSTEM.VerID by INIT_SYSTEM.
	 */
	protected static final int DBVersion = 4;
	
	protected static boolean DeBug = true;



	/**
	 * Static, so it is shared across all instances; it is assigned only in onCreate and onUpgrade.
	 */
	protected static SQLiteDatabase Database;

	protected static final String ID = "_id";

	protected Context context;
	


	public DataBaseClass(Context mContext) {
		super(mContext, DBName, null, DBVersion);
		context = mContext;
	}

	Context getContext() {
		return context;
	}
	
	

	@Override
	public void onCreate(SQLiteDatabase db) { 
		if (Variable.DEBUG_MODE) Log.v("DataBaseClass", "onCreate");
		// Must be assigned before buildDB, whose methods all use the static handle.
		Database = db;
		buildDB();
	}

	/**
	 * 建立新資料庫
	 */
	private void buildDB() { 
	
		CREATE_SYSTEM();
		CREATE_BLE();
		CREATE_PRESCRIPTION();
		CREATE_RECORD();
		CREATE_ENHANCE();
		CREATE_USER();
		CREATE_SERIAL_NUMBER();
		CREATE_BILLING();

		// Runs after the tables are created, since it inserts into SYSTEM.
		INIT_SYSTEM();
	}

	/**
	 * 使用者個人資料
	 */
	public void CREATE_USER() {
		if (Variable.DEBUG_MODE) Log.d("dbclass", "CREATE_USER()");
		// Already includes member_status, HEIGHT and WEIGHT, the columns that onUpgrade adds to
		// older USER tables.
		Database.execSQL("CREATE TABLE IF NOT EXISTS USER("
				+ " User_ID TEXT PRIMARY KEY,"
				+ " User_Name TEXT,"
				+ " User_Gender TEXT,"
				+ " User_Community TEXT,"
				+ " User_Barcode TEXT,"
				+ " User_Score INT,"
				+ " User_Birth TEXT,"
				+ " User_Birth_Month TEXT,"
				+ " User_Birth_Day TEXT,"
				+ " User_Account TEXT,"
				+ " User_Password TEXT,"
				+ " Ins_Upload TEXT,"
				+ " Upd_Upload TEXT,"
				+ " Del_Upload TEXT,"
				+ " Average_Score TEXT,"
				+ " Member_Code TEXT,"
				+ " Sync_Date TEXT,"
				+ " member_status TEXT,"
				+ " HEIGHT TEXT,"
				+ " WEIGHT TEXT,"
				+ " Fraction INT"
				+ ");");
	}

	/**
	 * 系統設定
	 */
	private void CREATE_SYSTEM() {

		Database.execSQL("CREATE TABLE IF NOT EXISTS SYSTEM("
				+ " VerID INT PRIMARY KEY,"
				+ " lastMAC TEXT,"
				+ " lastUpdate_Week INT,"
				+ " account TEXT,"
				+ " password TEXT,"
				+ " community_name TEXT,"
				+ " community_id TEXT,"
				+ " lastUpdate_Day TEXT,"
				+ " set_timestamps LONG,"
				+ " is_buy INT"
				+ ");");
	}
	/**
	 * 初始化系統設定資料
	 */
	private void INIT_SYSTEM() {

		ContentValues i_val = new ContentValues();
		// VerID is the primary key, so SYSTEM holds one row per version value; if a row for this
		// version exists, this insert fails without throwing.
		i_val.put("VerID", DBVersion);
		i_val.put("lastMAC", "");
		i_val.put("lastUpdate_Week", Variable.GetWeekOfYear());
		i_val.put("lastUpdate_Day", Variable.GatDate());
		i_val.put("account", "");
		i_val.put("password", "");
		i_val.put("community_name", "");
		i_val.put("community_id", "");
		i_val.put("set_timestamps", "");
		i_val.put("is_buy", "1");
		Database.insert("SYSTEM", null, i_val);
		
	}
	/**
	 * 訓練處方
	 */
	private void CREATE_PRESCRIPTION() {

		Database.execSQL("CREATE TABLE IF NOT EXISTS PRESCRIPTION("
				+ " Training_Item INT PRIMARY KEY,"
				+ " Training_Frequency INT,"
				+ " Training_Time INT,"
				+ " Training_Level INT,"
				+ " Training_State INT,"
				+ " Training_Count INT"
				+ ");");

	}
	/**
	 * 訓練紀錄
	 */
	public void CREATE_RECORD() {

		Database.execSQL("CREATE TABLE IF NOT EXISTS RECORD("
				+ " Training_Date TEXT,"
				+ " Training_Item INT,"
				+ " Training_Level INT,"
				+ " Training_Time INT,"
				+ " Training_Number INT,"
				+ " Correct_Number INT,"
				+ " Correct_Time TEXT,"
				+ " Score INT,"
				+ " Ask_Level TEXT,"
				+ " Correct_Level TEXT,"
				+ " Correct_Rate FLOAT,"
				+ " Integration TEXT,"
				+ " UpLoad TEXT,"
				+ " Training_Code INT,"
				+ " Reaction_Time INT,"
				+ " Member_Code TEXT"
				+ ");");

	}
	
	/**
	 * 序號
	 */
	
	public void CREATE_SERIAL_NUMBER(){
		// serialID is assigned automatically by AUTOINCREMENT.
		Database.execSQL("CREATE TABLE IF NOT EXISTS Serial("
				+ " serialID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " account TEXT,"
				+ " member_index INT,"
				+ " is_test_website INT"
				+ ")");
	}
	
	
	
	/**
	 * 強化處方
	 */

	private void CREATE_ENHANCE() {

		Database.execSQL("CREATE TABLE IF NOT EXISTS ENHANCE("
				+ " Training_Item INT PRIMARY KEY,"
				+ " Training_Time INT,"
				+ " Training_Level INT,"
				+ " Training_Priority INT"
				+ ");");

	}


	/**
	 * 藍芽
	 */
	private void CREATE_BLE() {

		Database.execSQL("CREATE TABLE IF NOT EXISTS BLE("
				+ " MAC TEXT PRIMARY KEY"
				+ ");");
	}

	/**
	 * 購買紀錄
	 */
	public void CREATE_BILLING() {

		// The composite key on account and orderId keeps the same order under one account from
		// being stored twice.
		Database.execSQL("CREATE TABLE IF NOT EXISTS SODABilling("
				+ " account TEXT,"
				+ " productId TEXT,"
				+ " purchaseTime TEXT,"
				+ " purchaseToken TEXT,"
				+ " signature TEXT,"
				+ " startTimeMillis LONG,"
				+ " expiryTimeMillis LONG,"
				+ " orderId TEXT,"
				+ " paykind TEXT,"
				+ " contract_time TEXT,"
				+ " IsUpload INT,"
				+ " PRIMARY KEY (account , orderId)"
				
				+ ");");
	}

	/**
	 * Runs any statement on the shared handle. Errors are swallowed and reported only as false.
	 */
	public boolean COLUMN_INSERT(String sql) {

		// Returns false when execSQL throws, including when Database has not been set.
		boolean V_INSERT = false;

		try {
			Database.execSQL(sql);

			V_INSERT = true;

			if (Variable.DEBUG_MODE)
			Log.v("SQL", "SQL_OK");
			
		} catch (Exception e) {
			if (Variable.DEBUG_MODE)
			Log.v("SQL", "SQL_Error");

		}
		return V_INSERT;
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);

	}

	@Override
	public synchronized void close() {
		super.close();

	}
	

	
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Database = db;
		if (Variable.DEBUG_MODE) Log.e("test", "0130 onUpgrade");
		// Drops and recreates six tables and reinserts the SYSTEM row. Serial and SODABilling are
		// not dropped, so their rows survive; SODABilling is created if absent.
		if(oldVersion < 4) {
			db.execSQL("DROP TABLE IF EXISTS BLE");
			db.execSQL("DROP TABLE IF EXISTS ENHANCE");
			db.execSQL("DROP TABLE IF EXISTS RECORD");
			db.execSQL("DROP TABLE IF EXISTS PRESCRIPTION");
			db.execSQL("DROP TABLE IF EXISTS SYSTEM");
			db.execSQL("DROP TABLE IF EXISTS USER");

			CREATE_SYSTEM();
			CREATE_BLE();
			CREATE_PRESCRIPTION();
			CREATE_RECORD();
			CREATE_ENHANCE();
			CREATE_USER();
			CREATE_BILLING();
			
			//升級後新增SODABilling與初始化資料
			INIT_SYSTEM();
			
			// The return keeps the ALTER path from also running after a rebuild.
			return;
		}
		if(newVersion > oldVersion) {
			// The transaction wraps only the ALTER statements chosen by oldVersion; each case
			// breaks, so it applies just that version's columns.
			db.beginTransaction();
			switch(oldVersion) {
			case 2:
				String sql_member = "ALTER TABLE USER ADD COLUMN member_status TEXT";
				db.execSQL(sql_member);
				break;
			case 3:
				String sql_height = "ALTER TABLE USER ADD COLUMN HEIGHT TEXT";
				String sql_weight = "ALTER TABLE USER ADD COLUMN WEIGHT TEXT";
				db.execSQL(sql_height);
				db.execSQL(sql_weight);
				break;
			}
			db.setTransactionSuccessful();
			db.endTransaction();
		} else {
			onCreate(db);
		}

	}
	
	
	
}
