/*
 * Mirrors one row of the USER SQLite table in the public fields of a single object. The
 * constructor opens the database through a separate helper and calls Select. The select methods
 * copy a matched row into the fields, and InsertData or Save write the fields back, keyed by
 * User_ID. Other methods list rows as maps, count and number users, track pending uploads through
 * the three *_Upload text columns, and drop and recreate the table. Callers must call close when
 * done, because the object keeps the database handle open.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Extends DataBaseClass, so cleanTable can call the inherited CREATE_USER. Every query and write,
 * however, goes through the Database handle taken from the separate dbHelper instance.
 */
public class UserDB extends DataBaseClass
{
	/**
	 * Each field holds one column of the current row. Most are text even where the value is
	 * numeric, and the three *_Upload fields hold the strings "true", "false" or "" rather than
	 * booleans.
	 */
	public String User_ID, User_Name, User_Gender, User_Barcode, User_Birth, User_Birth_Month, User_Birth_Day,User_Account,User_Password,Sync_Date,Member_Code,Ins_Upload,Upd_Upload,Del_Upload,Average_Score;
	public int User_Score;
	/**
	 * Table name used by every query and write, and dropped by cleanTable and setReBuildUser.
	 */
	private final String DB_name = "USER";
	public int Fraction;
	public  String WEIGHT,HEIGHT;
	public String member_status;
	private String User_Community;
	/**
	 * Column projection passed to the row queries. Each getColumnIndex lookup below relies on that
	 * column being listed here, and any new column must be added both here and in each copy block.
	 */
	private final String[] DB_ary = new String[]{"User_ID", "User_Name", "User_Gender","User_Community", "User_Barcode","User_Score","User_Birth", "User_Birth_Month","User_Birth_Day", "User_Account","User_Password","Ins_Upload","Upd_Upload","Del_Upload","Average_Score","Member_Code","Sync_Date","member_status","HEIGHT","WEIGHT","Fraction"};

	/**
	 * Owns the connection that Database comes from; close shuts the handle first and then this
	 * helper.
	 */
	private DataBaseClass dbHelper;
	private SQLiteDatabase Database;
	/**
	 * 建構式-初始化
	 *
	 * @param context 現在表示層
	 */
	public UserDB(Context context)
	{
		super(context);
		HEIGHT="0";
		WEIGHT="0";
		Fraction=0;
		// Both flags start false here, and only setMember_status ever sets them to true.
		haveSubject=false;
		IsFinish=false;
		dbHelper = new DataBaseClass(context);
		// getReadableDatabase normally returns the same writable database, and the insert, update
		// and delete methods below depend on that.
		Database = dbHelper.getReadableDatabase();
		if (Variable.DEBUG_MODE)
			Log.d("userdb","new UserDB");
		// Loads the first row, or the placeholder values if the table is empty, so the fields are
		// filled as soon as the object exists.
		Select();
	}

	/**
	 * 關閉資料庫
	 */
	public void close()
	{
		Database.close();
		dbHelper.close();
	}

	// 資料查詢

	/**
	 * 查詢資料
	 */
	public void Select()
	{
		if (Variable.DEBUG_MODE)
			Log.d("userdb","Select");
		// The seventh argument is orderBy, so "1" sorts by the first projected column, User_ID.
		// Only the first row after that sort is copied into the fields.
		Cursor mCursor = Database.query(DB_name, DB_ary, null, null, null,null,"1");
		if (mCursor.moveToFirst() == true)
		{
			User_ID = mCursor.getString(mCursor.getColumnIndex("User_ID"));
			User_Name = mCursor.getString(mCursor.getColumnIndex("User_Name"));
			User_Gender = mCursor.getString(mCursor.getColumnIndex("User_Gender"));
			User_Community= mCursor.getString(mCursor.getColumnIndex("User_Community"));
			User_Barcode = mCursor.getString(mCursor.getColumnIndex("User_Barcode"));
			User_Score = mCursor.getInt(mCursor.getColumnIndex("User_Score"));
			User_Birth = mCursor.getString(mCursor.getColumnIndex("User_Birth"));
			User_Birth_Month = mCursor.getString(mCursor.getColumnIndex("User_Birth_Month"));
			User_Birth_Day = mCursor.getString(mCursor.getColumnIndex("User_Birth_Day"));
			User_Account = mCursor.getString(mCursor.getColumnIndex("User_Account"));
			User_Password = mCursor.getString(mCursor.getColumnIndex("User_Password"));
			Ins_Upload= mCursor.getString(mCursor.getColumnIndex("Ins_Upload"));
			Upd_Upload= mCursor.getString(mCursor.getColumnIndex("Upd_Upload"));
			Del_Upload= mCursor.getString(mCursor.getColumnIndex("Del_Upload"));
			Average_Score= mCursor.getString(mCursor.getColumnIndex("Average_Score"));
			Member_Code= mCursor.getString(mCursor.getColumnIndex("Member_Code"));
			Sync_Date= mCursor.getString(mCursor.getColumnIndex("Sync_Date"));
			member_status =mCursor.getString(mCursor.getColumnIndex("member_status"));
			HEIGHT =mCursor.getString(mCursor.getColumnIndex("HEIGHT"));
			WEIGHT =mCursor.getString(mCursor.getColumnIndex("WEIGHT"));
			Fraction =mCursor.getInt(mCursor.getColumnIndex("Fraction"));

		}
		else
		{
			// Placeholder user for an empty table. The community comes from the current system
			// settings, and the upload flags are "true", so SelectUPdateUser, which looks only for
			// 'false', will not list this user.
			User_Name="no_user";
			User_Community=Variable.NowSystem.community_name;
			User_Barcode="null";
			User_Score=0;
			User_ID="0";
			Member_Code="no_data";
			User_Birth="2000" ;
			User_Birth_Month="01";
			User_Birth_Day ="01" ;
			User_Account ="null";
			User_Password ="null";
			Upd_Upload="true";
			Ins_Upload="true";
			Del_Upload="true";
			// Four dash-separated pairs joined by semicolons; the same literal is used by
			// setLogout.
			Average_Score ="0-0;0-0;0-0;0-0";
			Sync_Date="2018-01-01 09:00:00";
			member_status="";
			HEIGHT ="150";
			WEIGHT ="50";
			Fraction =0;
		}
		mCursor.close();
	}

	/**
	 * 查詢所有資料(要濾掉guest)
	 *
	 */
	public ArrayList<HashMap<String,Object>> SelectAllUser()
	{
		ArrayList<HashMap<String,Object>> arrayList=new ArrayList<HashMap<String, Object>>();
		HashMap<String,Object> temphashmap;
		// An empty orderBy leaves rows in table order. Only a User_Name exactly equal to "guest"
		// is skipped, because contentEquals is case-sensitive.
		Cursor mCursor =Database.query(DB_name, DB_ary, null, null, null, null, "", null);
		for(int i=0;i<mCursor.getCount();i++)
		{
			mCursor.moveToPosition(i);
			if(!mCursor.getString(mCursor.getColumnIndex("User_Name")).contentEquals("guest")) {
				temphashmap = new HashMap<String, Object>();
				temphashmap.put("User_ID", mCursor.getString(mCursor.getColumnIndex("User_ID")));
				temphashmap.put("User_Name", mCursor.getString(mCursor.getColumnIndex("User_Name")));
				temphashmap.put("User_Gender", mCursor.getString(mCursor.getColumnIndex("User_Gender")));
				temphashmap.put("User_Community", mCursor.getString(mCursor.getColumnIndex("User_Community")));
				temphashmap.put("User_Barcode", mCursor.getString(mCursor.getColumnIndex("User_Barcode")));
				temphashmap.put("User_Score", mCursor.getString(mCursor.getColumnIndex("User_Score")));
				temphashmap.put("User_Birth", mCursor.getString(mCursor.getColumnIndex("User_Birth")));
				temphashmap.put("User_Birth_Month", mCursor.getString(mCursor.getColumnIndex("User_Birth_Month")));
				temphashmap.put("User_Birth_Day", mCursor.getString(mCursor.getColumnIndex("User_Birth_Day")));
				temphashmap.put("User_Account", mCursor.getString(mCursor.getColumnIndex("User_Account")));
				temphashmap.put("User_Password", mCursor.getString(mCursor.getColumnIndex("User_Password")));
				temphashmap.put("Ins_Upload", mCursor.getString(mCursor.getColumnIndex("Ins_Upload")));
				temphashmap.put("Upd_Upload", mCursor.getString(mCursor.getColumnIndex("Upd_Upload")));
				temphashmap.put("Del_Upload", mCursor.getString(mCursor.getColumnIndex("Del_Upload")));
				temphashmap.put("Average_Score", mCursor.getString(mCursor.getColumnIndex("Average_Score")));
				temphashmap.put("Member_Code", mCursor.getString(mCursor.getColumnIndex("Member_Code")));
				temphashmap.put("Sync_Date", mCursor.getString(mCursor.getColumnIndex("Sync_Date")));
				temphashmap.put("member_status", mCursor.getString(mCursor.getColumnIndex("member_status")));
				// HEIGHT and WEIGHT go into the map as Integer values, even though the fields hold
				// them as Strings, and User_Score goes in as a String. Map consumers therefore get
				// different types than readers of the fields.
				temphashmap.put("HEIGHT", mCursor.getInt(mCursor.getColumnIndex("HEIGHT")));
				temphashmap.put("WEIGHT", mCursor.getInt(mCursor.getColumnIndex("WEIGHT")));
				temphashmap.put("Fraction", mCursor.getInt(mCursor.getColumnIndex("Fraction")));
				arrayList.add(temphashmap);
			}
		}
		mCursor.close();
		return arrayList;
	}

	/**
	 * Returns every User_ID in table order, including the guest row, without touching the fields.
	 */
	public ArrayList<String> GetAllUserID()
	{
		Cursor mCursor =Database.query(DB_name, DB_ary, null, null, null, null, null, null);
		ArrayList<String> arrayList=new ArrayList<String>();
		String member="";

		for(int i=0;i<mCursor.getCount();i++)
		{
			mCursor.moveToPosition(i);
			member=mCursor.getString(mCursor.getColumnIndex("User_ID"));
			arrayList.add(member);
		}

		mCursor.close();
		return arrayList;
	}


	/**
	 * 查詢其它資料
	 * @param Data 欄位名稱
	 * @param Rule 查詢條件
	 * @return true 為有查到資料，false 為無則否
	 */
	public boolean SelectFromData(String Data, String Rule)
	{
		boolean StopCheck = false;
		// Data is pasted into the selection as a column name, and only Rule is bound as a
		// parameter. On a match the fields are overwritten and true is returned; with no match,
		// the fields keep their previous values and false is returned.
		Cursor mCursor = Database.query(DB_name, DB_ary, Data + "=?", new String[]{String.valueOf(Rule)}, null, null, null,"1");
		if (mCursor.moveToFirst() == true)
		{
			StopCheck = true;
			User_ID = mCursor.getString(mCursor.getColumnIndex("User_ID"));
			User_Name = mCursor.getString(mCursor.getColumnIndex("User_Name"));
			User_Gender = mCursor.getString(mCursor.getColumnIndex("User_Gender"));
			User_Community= mCursor.getString(mCursor.getColumnIndex("User_Community"));
			User_Barcode = mCursor.getString(mCursor.getColumnIndex("User_Barcode"));
			User_Score = mCursor.getInt(mCursor.getColumnIndex("User_Score"));
			User_Birth = mCursor.getString(mCursor.getColumnIndex("User_Birth"));
			User_Birth_Month = mCursor.getString(mCursor.getColumnIndex("User_Birth_Month"));
			User_Birth_Day = mCursor.getString(mCursor.getColumnIndex("User_Birth_Day"));
			User_Account = mCursor.getString(mCursor.getColumnIndex("User_Account"));
			User_Password = mCursor.getString(mCursor.getColumnIndex("User_Password"));
			Ins_Upload= mCursor.getString(mCursor.getColumnIndex("Ins_Upload"));
			Upd_Upload= mCursor.getString(mCursor.getColumnIndex("Upd_Upload"));
			Del_Upload= mCursor.getString(mCursor.getColumnIndex("Del_Upload"));
			Average_Score= mCursor.getString(mCursor.getColumnIndex("Average_Score"));
			Member_Code= mCursor.getString(mCursor.getColumnIndex("Member_Code"));
			Sync_Date= mCursor.getString(mCursor.getColumnIndex("Sync_Date"));
			member_status =mCursor.getString(mCursor.getColumnIndex("member_status"));
			HEIGHT =mCursor.getString(mCursor.getColumnIndex("HEIGHT"));
			WEIGHT =mCursor.getString(mCursor.getColumnIndex("WEIGHT"));
			Fraction =mCursor.getInt(mCursor.getColumnIndex("Fraction"));
		}
		mCursor.close();
		return StopCheck;
	}

	public void SelectLastUser()
	{
		// It takes the highest User_ID of the system's community. If nothing matches, the fields keep
		// their previous values.
		Cursor mCursor = Database.query(DB_name, DB_ary, "User_Community =?", new String[]{String.valueOf(Variable.NowSystem.community_name)}, null, null, "User_ID DESC","1");
		if (mCursor.moveToFirst() == true)
		{
			User_ID = mCursor.getString(mCursor.getColumnIndex("User_ID"));
			User_Name = mCursor.getString(mCursor.getColumnIndex("User_Name"));
			User_Gender = mCursor.getString(mCursor.getColumnIndex("User_Gender"));
			User_Community= mCursor.getString(mCursor.getColumnIndex("User_Community"));
			User_Barcode = mCursor.getString(mCursor.getColumnIndex("User_Barcode"));
			User_Score = mCursor.getInt(mCursor.getColumnIndex("User_Score"));
			User_Birth = mCursor.getString(mCursor.getColumnIndex("User_Birth"));
			User_Birth_Month = mCursor.getString(mCursor.getColumnIndex("User_Birth_Month"));
			User_Birth_Day = mCursor.getString(mCursor.getColumnIndex("User_Birth_Day"));
			User_Account = mCursor.getString(mCursor.getColumnIndex("User_Account"));
			User_Password = mCursor.getString(mCursor.getColumnIndex("User_Password"));
			Ins_Upload= mCursor.getString(mCursor.getColumnIndex("Ins_Upload"));
			Upd_Upload= mCursor.getString(mCursor.getColumnIndex("Upd_Upload"));
			Del_Upload= mCursor.getString(mCursor.getColumnIndex("Del_Upload"));
			Average_Score= mCursor.getString(mCursor.getColumnIndex("Average_Score"));
			Member_Code= mCursor.getString(mCursor.getColumnIndex("Member_Code"));
			Sync_Date= mCursor.getString(mCursor.getColumnIndex("Sync_Date"));
			member_status =mCursor.getString(mCursor.getColumnIndex("member_status"));
			HEIGHT =mCursor.getString(mCursor.getColumnIndex("HEIGHT"));
			WEIGHT =mCursor.getString(mCursor.getColumnIndex("WEIGHT"));
			Fraction =mCursor.getInt(mCursor.getColumnIndex("Fraction"));

		}
		mCursor.close();
	}

	// 資料新增

	/**
	 * 新增資料
	 */
	public void InsertData()
	{
		if (Variable.DEBUG_MODE)
		{
			// Dumps the values about to be written, masking the password. Nothing is logged
			// outside debug mode.
			Log.d("userdb","InsertData");
			Log.d("UserDB", "============ Insert user Data ============");
			Log.d("UserDB", "User_ID = " + User_ID);
			Log.d("UserDB", "User_Name = " + User_Name);
			Log.d("UserDB", "User_Gender = " + User_Gender);
			Log.d("UserDB", "User_Community = " + User_Community);
			Log.d("UserDB", "User_Barcode = " + User_Barcode);
			Log.d("UserDB", "User_Score = " + User_Score);
			Log.d("UserDB", "User_Birth = " + User_Birth);
			Log.d("UserDB", "User_Birth_Month = " + User_Birth_Month);
			Log.d("UserDB", "User_Birth_Day = " + User_Birth_Day);
			Log.d("UserDB", "User_Account = " + User_Account);
			Log.d("UserDB", "User_Password = ***");
			Log.d("UserDB", "Average_Score = " + Average_Score);
			Log.d("UserDB", "Member_Code = " + Member_Code);
			Log.d("UserDB", "Sync_Date = " + Sync_Date);
			Log.d("UserDB", "Fraction = " + Fraction);
			Log.d("Orin", "===================================");
		}

		// Acts as an upsert: an existing User_ID is updated through Save instead of being inserted
		// a second time.
		if(!SelectUserIDExist(User_ID))
		{
			ContentValues cv = new ContentValues();
			cv.put("User_ID", User_ID);
			cv.put("User_Name", User_Name);
			cv.put("User_Gender", User_Gender);
			cv.put("User_Community", User_Community);
			cv.put("User_Barcode", User_Barcode);
			cv.put("User_Score", User_Score);
			cv.put("User_Birth", User_Birth);
			cv.put("User_Birth_Month", User_Birth_Month);
			cv.put("User_Birth_Day", User_Birth_Day);
			cv.put("User_Account", User_Account);
			cv.put("User_Password", User_Password);
			cv.put("Ins_Upload",Ins_Upload);
			cv.put("Upd_Upload", Upd_Upload);
			cv.put("Del_Upload", Del_Upload);
			cv.put("Average_Score", Average_Score);
			cv.put("Member_Code", Member_Code);
			cv.put("Sync_Date", Sync_Date);
			cv.put("member_status", member_status);
			cv.put("HEIGHT", HEIGHT);
			cv.put("WEIGHT", WEIGHT);
			cv.put("Fraction", Fraction);
			Database.insert(DB_name, null, cv);
		}
		else
		{
			if(Variable.DEBUG_MODE)
				Log.d("UserDB","====User_ID is exist");
			Save();//update code
		}
	}
	/**
	 * The Community argument is unused. The result is GetUserNumber() plus 1. For example, if the
	 * last row's User_ID is "5", GetUserNumber returns 6 and this returns "7"; on an empty table
	 * it returns "2".
	 */
	public String GetUserID(String Community)
	{
		int usercount;
		usercount=0;
		usercount=GetUserNumber();
		if(Variable.DEBUG_MODE)
			Log.d("userdb","mira0926 usercount="+usercount);
		return String.format("%d",usercount+1);
	}
	/**
	 * The parameter shadows the field of the same name. Returns true when at least one row has
	 * that User_ID.
	 */
	public boolean SelectUserIDExist(String User_ID)
	{
		Cursor mCursor =Database.query(DB_name, DB_ary, "User_ID=?", new String[]{String.valueOf(User_ID)}, null, null, null, "1");
		boolean StopCheck=false;
		if (mCursor.moveToFirst() == true)
			StopCheck=true;
		mCursor.close();
		return StopCheck;
	}
	public void SelectByMember(String memberCode)
	{
		// Copies the first row with this Member_Code into the fields. On no match, the fields are
		// left unchanged and only a debug line is written.
		Cursor mCursor =Database.query(DB_name, DB_ary, "Member_Code=?", new String[]{String.valueOf(memberCode)}, null, null, null, "1");

		if (mCursor.moveToFirst() == true)
		{
			User_ID = mCursor.getString(mCursor.getColumnIndex("User_ID"));
			User_Name = mCursor.getString(mCursor.getColumnIndex("User_Name"));
			User_Gender = mCursor.getString(mCursor.getColumnIndex("User_Gender"));
			User_Community = mCursor.getString(mCursor.getColumnIndex("User_Community"));
			User_Barcode = mCursor.getString(mCursor.getColumnIndex("User_Barcode"));
			User_Score = mCursor.getInt(mCursor.getColumnIndex("User_Score"));
			User_Account= mCursor.getString(mCursor.getColumnIndex("User_Account"));
			User_Password= mCursor.getString(mCursor.getColumnIndex("User_Password"));
			User_Birth = mCursor.getString(mCursor.getColumnIndex("User_Birth"));
			User_Birth_Month= mCursor.getString(mCursor.getColumnIndex("User_Birth_Month"));
			User_Birth_Day= mCursor.getString(mCursor.getColumnIndex("User_Birth_Day"));
			Ins_Upload= mCursor.getString(mCursor.getColumnIndex("Ins_Upload"));
			Upd_Upload= mCursor.getString(mCursor.getColumnIndex("Upd_Upload"));
			Del_Upload= mCursor.getString(mCursor.getColumnIndex("Del_Upload"));
			Average_Score= mCursor.getString(mCursor.getColumnIndex("Average_Score"));
			Member_Code= mCursor.getString(mCursor.getColumnIndex("Member_Code"));
			Sync_Date= mCursor.getString(mCursor.getColumnIndex("Sync_Date"));
			member_status =mCursor.getString(mCursor.getColumnIndex("member_status"));
			HEIGHT =mCursor.getString(mCursor.getColumnIndex("HEIGHT"));
			WEIGHT =mCursor.getString(mCursor.getColumnIndex("WEIGHT"));
			Fraction =mCursor.getInt(mCursor.getColumnIndex("Fraction"));
		}
		else
		{
			if(Variable.DEBUG_MODE)
				Log.d("UserDB","SelectByMember not found Member_Code="+memberCode);
		}
		mCursor.close();

	}
	public int GetCommunityNumber(String Community)
	{
		int User_counter;
		// Counts rows whose stored User_Community equals the argument exactly, by taking the
		// cursor's row count.
		Cursor mCursor = Database.query(DB_name, DB_ary, "User_Community=?", new String[]{String.valueOf(Community)}, null, null, null, null);
		User_counter=mCursor.getCount();
		mCursor.close();
		return User_counter;
	}

	/**
	 * Reads the last row in the cursor's unsorted order, parses its User_ID and adds 1. An empty
	 * table gives 1, and a non-numeric User_ID makes Integer.parseInt throw NumberFormatException.
	 */
	public int GetUserNumber()
	{
		int User_counter=0;
		int User_max=0;
		Cursor mCursor =Database.query(DB_name, DB_ary, null, null, null, null, "", null);
		if(mCursor.getCount()>0)
		{
			mCursor.moveToLast();
			User_max=Integer.parseInt(mCursor.getString(mCursor.getColumnIndex("User_ID")));
		}
		User_counter=User_max+1;
		mCursor.close();
		return User_counter;
	}
	/**
	 * Plain row count, which includes any guest row.
	 */
	public int GetUserNumber2()
	{
		int User_counter=0;
		Cursor mCursor =Database.query(DB_name, DB_ary, null, null, null, null, null, null);
		User_counter=mCursor.getCount();
		mCursor.close();
		return User_counter;
	}

	/**
	 * 存檔-以 User_ID 更新目前使用者資料
	 */
	public void Save()
	{
		if (Variable.DEBUG_MODE)
		{
			Log.d("userdb","Save");
			Log.d("UserDB", "============ Save user Data ============");
			Log.d("UserDB", "User_ID = " + User_ID);
			Log.d("UserDB", "User_Name = " + User_Name);
			Log.d("UserDB", "User_Gender = " + User_Gender);
			Log.d("UserDB", "User_Community = " + User_Community);
			Log.d("UserDB", "User_Barcode = " + User_Barcode);
			Log.d("UserDB", "User_Score = " + User_Score);
			Log.d("UserDB", "User_Birth = " + User_Birth);
			Log.d("UserDB", "User_Birth_Month = " + User_Birth_Month);
			Log.d("UserDB", "User_Birth_Day = " + User_Birth_Day);
			Log.d("UserDB", "User_Account = " + User_Account);
			Log.d("UserDB", "User_Password = ***");
			Log.d("UserDB", "Average_Score = " + Average_Score);
			Log.d("UserDB", "Member_Code = " + Member_Code);
			Log.d("UserDB", "Sync_Date = " + Sync_Date);
			Log.d("UserDB", "member_status = " + member_status);
			Log.d("Orin", "===================================");
		}

		// Writes every field, User_ID included, to the rows whose User_ID equals the current
		// field. If no row matches, update changes nothing and no row is inserted.
		ContentValues cv = new ContentValues();
		cv.put("User_ID", User_ID);
		cv.put("User_Name", User_Name);
		cv.put("User_Gender", User_Gender);
		cv.put("User_Community", User_Community);
		cv.put("User_Barcode", User_Barcode);
		cv.put("User_Score", User_Score);
		cv.put("User_Birth", User_Birth);
		cv.put("User_Birth_Month", User_Birth_Month);
		cv.put("User_Birth_Day", User_Birth_Day);
		cv.put("User_Account", User_Account);
		cv.put("User_Password", User_Password);
		cv.put("Ins_Upload", Ins_Upload);
		cv.put("Upd_Upload", Upd_Upload);
		cv.put("Del_Upload", Del_Upload);
		cv.put("Average_Score", Average_Score);
		cv.put("Member_Code", Member_Code);
		cv.put("Sync_Date", Sync_Date);
		cv.put("member_status", member_status);
		cv.put("HEIGHT", HEIGHT);
		cv.put("WEIGHT", WEIGHT);
		cv.put("Fraction", Fraction);
		Database.update(DB_name, cv, "User_ID=?", new String[]{String.valueOf(User_ID)});
		cv.clear();
	}

	/**
	 * 查詢該訓練項目所有成績
	 *
	 * @param Item 訓練項目
	 * @return 該訓練項目所有成績
	 */
	public ArrayList<Integer> SelectScore(int Item)
	{
		// Item is quoted into the selection as a text literal. The Score of each matching row is
		// collected in cursor order.
		Cursor mCursor =Database.query(DB_name, new String[] { "Score" }, "Training_Item='" + Item+ "'", null, null, null, null, null);
		ArrayList<Integer> ScoreArray = new ArrayList<Integer>();

		for(int i = 0;i<mCursor.getCount();i++)
		{
			mCursor.moveToPosition(i);
			int todayscore = mCursor.getInt(mCursor.getColumnIndex("Score"));
			ScoreArray.add(todayscore);
		}

		return ScoreArray;
	}

	/**
	 * 查詢日期
	 *
	 * @return 所有日期
	 */
	public ArrayList<String> SelectDateSize()
	{
		// The first argument asks for distinct values, so each Training_Date appears once, newest
		// first, with at most 90 dates.
		Cursor mCursor =Database.query(true, DB_name, new String[] { "Training_Date" }, null, null, null, null, "Training_Date DESC", "90");
		ArrayList<String> DateArray = new ArrayList<String>();
		for(int i = 0;i<mCursor.getCount();i++)
		{
			mCursor.moveToPosition(i);
			DateArray.add(mCursor.getString(mCursor.getColumnIndex("Training_Date")));
		}
		return DateArray;
	}

	/**
	 * 查詢訓練數據
	 *
	 * @param Date 訓練日期
	 * @param Item 訓練項目
	 * @param Mode 0：依訓練時間換算成績，1：原始成績
	 * @return 該日、該項目：等級、時間、題數、答對數、答對率、成績
	 */
	public HashMap<String, Object> SelectDate(String Date, int Item, int Mode)
	{
		// Only Date is bound; Item is quoted into the selection. Only the first matching row is
		// read.
		Cursor mCursor = Database.query(DB_name, DB_ary, "Training_Date=? and Training_Item='" + Item + "'",new String[]{String.valueOf(Date)}, null, null, null, "1");
		HashMap<String, Object> SingleChartData = new HashMap<String, Object>();
		int Time,Score;
		if (mCursor.moveToFirst() == true)
		{

			Time=mCursor.getInt(mCursor.getColumnIndex("Training_Time"));
			Score=(mCursor.getInt(mCursor.getColumnIndex("Score")));

			// Mode 0 scales the score by the training time, truncated to int. With Score 80 and
			// Time 3: items 0 and 1 give 80*180/100 = 144, item 2 gives 80*3*1.35 = 324, and item
			// 3 gives 80*3*1.68 = 403. Other items, and Mode 1, keep the raw score.
			if(Mode==0)
			{
				switch (Item)
				{
					case 0:
					case 1:
						Score=(int)(Score*(Time*60f)/100f);
						break;
					case 2:
						Score=(int)(Score*(Time*1.35f));
						break;
					case 3:
						Score=(int)(Score*(Time*1.68f));
						break;
				}
			}



			SingleChartData.put("Training_Level", mCursor.getInt(mCursor.getColumnIndex("Training_Level")));
			// Training_Time is stored unscaled, even when Score was converted above.
			SingleChartData.put("Training_Time", Time);
			SingleChartData.put("Training_Number", mCursor.getInt(mCursor.getColumnIndex("Training_Number")));
			SingleChartData.put("Correct_Number", mCursor.getInt(mCursor.getColumnIndex("Correct_Number")));
			SingleChartData.put("Correct_Time", mCursor.getString(mCursor.getColumnIndex("Correct_Time")));
			SingleChartData.put("Score", Score);
		}
		else//if no date data
		{
			// Fallback for a date with no row: level 1, time 3 and zero counts, so chart callers
			// always get every key.
			SingleChartData.put("Training_Level", 1);
			SingleChartData.put("Training_Time", 3);
			SingleChartData.put("Training_Number", 0);
			SingleChartData.put("Correct_Number", 0);
			SingleChartData.put("Correct_Time","");
			SingleChartData.put("Score", 0);
		}
		return SingleChartData;
	}

	/**
	 * 查詢記錄
	 *
	 * @param dateArry 日期
	 * @return 全部記錄摘要
	 */
	public ArrayList<ArrayList<HashMap<String, Object>>> SelectRecord(ArrayList<String> dateArry)
	{
		ArrayList<ArrayList<HashMap<String, Object>>> RecordData = new ArrayList<ArrayList<HashMap<String, Object>>>();
		// The outer list has four entries, one per training item 0 to 3. Each entry holds one
		// raw-score map (Mode 1) per date, in the order of dateArry, which costs four queries per
		// date.
		for (int i = 0; i < 4; i++)
		{
			ArrayList<HashMap<String, Object>> TrainingDateData = new ArrayList<HashMap<String, Object>>();
			for(int j = 0;j<dateArry.size();j++)
				TrainingDateData.add(j, SelectDate(dateArry.get(j), i, 1));
			RecordData.add(TrainingDateData);
		}
		return RecordData;
	}
	public boolean UserNameSameCheck(String username )
	{
		boolean StopCheck = false;
		// Returns true when any row's User_Name equals the argument exactly. Both branches close
		// the cursor before returning.
		Cursor cursor = Database.query(DB_name, DB_ary, "User_Name = ?", new String[]{String.valueOf(username)}, null, null, null);
		if(cursor.getCount()>0)
		{
			cursor.close();
			StopCheck=true;
		}
		else
		{
			cursor.close();
			StopCheck=false;
		}
		return StopCheck;
	}


	/**
	 * 清除資料庫與原Table
	 */
	public void cleanTable()
	{
		// Drops the table and recreates it with the inherited CREATE_USER. The fields keep their
		// values, so a later InsertData can write them into the empty table.
		Database.execSQL("DROP TABLE IF EXISTS "+ DB_name);
		this.CREATE_USER();
	}
	/**
	 * Marks the current user as fully uploaded, both in the fields and in the row with the current
	 * User_ID, so SelectUPdateUser stops listing it.
	 */
	public void ClearModifyFlag()
	{
		Ins_Upload="true";
		Upd_Upload="true";
		Del_Upload="true";
		ContentValues cv = new ContentValues();
		cv.put("Ins_Upload", "true");
		cv.put("Upd_Upload", "true");
		cv.put("Del_Upload", "true");
		Database.update(DB_name, cv, "User_ID=?", new String[]{String.valueOf(User_ID)});
		cv.clear();
	}
	public ArrayList<HashMap<String,Object>> SelectUPdateUser()
	{
		HashMap<String,Object> temphashmap;
		ArrayList<HashMap<String,Object>> arrayList=new ArrayList<HashMap<String, Object>>();
		// Selects rows where any of the three flags is the text 'false'. Unlike SelectAllUser,
		// these maps carry no Fraction key.
		Cursor mCursor =Database.query(DB_name, DB_ary, "Ins_Upload='false' or Upd_Upload='false' or Del_Upload= 'false'", null, null, null, null, null);
		if(Variable.DEBUG_MODE)
			Log.d("","kakkoucursor＝"+mCursor.getCount());
		for(int i=0;i<mCursor.getCount();i++)
		{
			mCursor.moveToPosition(i);
			temphashmap=new HashMap<String,Object>();
			temphashmap.put("User_ID",mCursor.getString(mCursor.getColumnIndex("User_ID")));
			temphashmap.put("User_Name",mCursor.getString(mCursor.getColumnIndex("User_Name")));
			temphashmap.put("User_Gender",mCursor.getString(mCursor.getColumnIndex("User_Gender")));
			temphashmap.put("User_Community",mCursor.getString(mCursor.getColumnIndex("User_Community")));
			temphashmap.put("User_Barcode",mCursor.getString(mCursor.getColumnIndex("User_Barcode")));
			temphashmap.put("User_Score",mCursor.getString(mCursor.getColumnIndex("User_Score")));
			temphashmap.put("User_Birth",mCursor.getString(mCursor.getColumnIndex("User_Birth")));
			temphashmap.put("User_Birth_Month",mCursor.getString(mCursor.getColumnIndex("User_Birth_Month")));
			temphashmap.put("User_Birth_Day",mCursor.getString(mCursor.getColumnIndex("User_Birth_Day")));
			temphashmap.put("User_Account",mCursor.getString(mCursor.getColumnIndex("User_Account")));
			temphashmap.put("User_Password",mCursor.getString(mCursor.getColumnIndex("User_Password")));
			temphashmap.put("Ins_Upload",mCursor.getString(mCursor.getColumnIndex("Ins_Upload")));
			temphashmap.put("Upd_Upload",mCursor.getString(mCursor.getColumnIndex("Upd_Upload")));
			temphashmap.put("Del_Upload",mCursor.getString(mCursor.getColumnIndex("Del_Upload")));
			temphashmap.put("Average_Score",mCursor.getString(mCursor.getColumnIndex("Average_Score")));
			temphashmap.put("Member_Code",mCursor.getString(mCursor.getColumnIndex("Member_Code")));
			temphashmap.put("Sync_Date",mCursor.getString(mCursor.getColumnIndex("Sync_Date")));
			temphashmap.put("member_status",mCursor.getString(mCursor.getColumnIndex("member_status")));
			temphashmap.put("HEIGHT",mCursor.getInt(mCursor.getColumnIndex("HEIGHT")));
			temphashmap.put("WEIGHT",mCursor.getInt(mCursor.getColumnIndex("WEIGHT")));
			arrayList.add(temphashmap);
			if(Variable.DEBUG_MODE)
			{
				// 密碼不寫入紀錄
				HashMap<String,Object> loggedMap=new HashMap<String,Object>(temphashmap);
				loggedMap.remove("User_Password");
				Log.d("","temphashmap"+loggedMap);
			}
		}
		mCursor.close();
		if(Variable.DEBUG_MODE)
			Log.d("","arrayList size＝"+arrayList.size());
		return arrayList;
	}

	public void DeleteUser()
	{
		// Deletes every row whose Member_Code equals the current field. The fields themselves are
		// not cleared.
		Database.delete(DB_name,"Member_Code=?", new String[]{String.valueOf(Member_Code)});
	}
	/**
	 * Once set to true by setMember_status, these stay true for the life of the object; only the
	 * constructor sets them to false.
	 */
	private boolean haveSubject;
	private boolean IsFinish;
	/**
	 * Does not assign member_status. It scans the "subject" array and sets haveSubject for any
	 * entry whose app_name is "soda" or "me-soda", and also sets IsFinish when that entry's
	 * is_finish is "1". Null or empty input returns at once.
	 */
	public void setMember_status(String jsonObject)
	{
		if(jsonObject==null)
			return;

		else if(jsonObject.contentEquals(""))
			return;

		try {
			JSONObject status_json = new JSONObject(jsonObject);
			JSONArray jsonArray = status_json.getJSONArray("subject");
			for(int i =0 ;i<jsonArray.length();i++) {
				JSONObject app_js  = jsonArray.getJSONObject(i);
				String str =app_js.getString("app_name");
				if(str.contentEquals("soda")||str.contentEquals("me-soda"))
				{

					haveSubject=true;
					if(app_js.getString("is_finish").contentEquals("1"))
					{
						IsFinish=true;
					}
				}
			}
		} catch (Exception ex) {
			if(Variable.DEBUG_MODE)
				Log.e("Error",ex.getMessage().toString());

		}
	}

	public String getMember_status() {
		// The default paths set member_status to "", but a null column value read by a select
		// would make toString throw NullPointerException.
		return member_status.toString();
	}

	public boolean getHaveSubject() {

		return haveSubject;
	}

	public boolean IsFinish() {

		return IsFinish;
	}

	public void setLogout()
	{
		// Empties the table first, then fills the fields with guest values and inserts them, so
		// the guest becomes the only row. Fraction is not reset and keeps its previous value. The
		// "" upload flags keep this row out of SelectUPdateUser.
		cleanTable();
		User_Name="guest";
		User_Gender ="女";
		User_Community="";
		User_Barcode="null";
		User_Score=0;
		User_ID="0";
		Member_Code="0";
		User_Birth="1940";
		User_Birth_Month="01";
		User_Birth_Day="01";
		User_Account="";
		User_Password="";
		Upd_Upload="";
		Ins_Upload="";
		Del_Upload="";
		Average_Score ="0-0;0-0;0-0;0-0";
		Sync_Date="2018-01-01 09:00:00";
		member_status = "";
		WEIGHT="60";
		HEIGHT ="150";
		this.InsertData();
	}
	public void setReBuildUser()
	{
		// Same drop-and-create as cleanTable, except that CREATE_USER is called on dbHelper rather
		// than on this object.
		Database.execSQL("DROP TABLE IF EXISTS "+ DB_name);
		dbHelper.CREATE_USER();
	}

	public int getMaxMemberCode()
	{
		int max_member=1;
		// The longest code comes first, so "AB12" is found before "AB9".
		Cursor mCursor =Database.query(DB_name, DB_ary, null, null, null, null, "length(Member_Code) DESC, Member_Code DESC", "1");
		if(mCursor.getCount()>0)
		{
			mCursor.moveToFirst();
			String membercode=mCursor.getString(mCursor.getColumnIndex("Member_Code"));
			// Removes the decrypted system account from the code and parses what remains. For
			// example, if the account decrypts to "AB" and the top code is "AB12", the remainder
			// "12" gives 13; an empty table gives 1. A non-numeric remainder throws
			// NumberFormatException.
			membercode=membercode.replace(ApiEncrypt.decryptData(Variable.NowSystem.account),"");
			max_member=Integer.valueOf(membercode)+1;
		}
		return max_member;
	}
	public String getLatestMemberCode()
	{

		// Prefixes the next number with the decrypted system account, so the example above yields
		// "AB13".
		return ApiEncrypt.decryptData(Variable.NowSystem.account)+getMaxMemberCode();
	}

	public String getUserName() {
		// "guest" is returned as stored. Any other name is decrypted, falling back to the stored
		// value when decryptData returns an empty string.
		if(User_Name.contentEquals("guest"))
			return User_Name;
		String name = ApiEncrypt.decryptData(User_Name);
		if(name.contentEquals(""))
			return User_Name;
		return name;
	}

	public String getMemberCode()
	{
		// Member_Code is decrypted only when Global.IsCommunity is set, with the same fallback to
		// the stored value.
		if(!Global.IsCommunity)
			return Member_Code;
		String code = ApiEncrypt.decryptData(Member_Code);
		if(code.contentEquals(""))
			return Member_Code;
		return code;
	}

	/**
	 * Stores the value as given, without encrypting it; InsertData or Save must follow for the
	 * change to reach the table.
	 */
	public void setUser_Community(String user_Community) {
		User_Community = user_Community;
	}

	/**
	 * Returns the stored value as is, while getUser_Community below returns the decrypted form.
	 */
	public String getUserCommunity() {
		return User_Community;
	}
	public String getUser_Community() {
		String community_name = ApiEncrypt.decryptData(User_Community);
		if(community_name.contentEquals(""))
			return User_Community;
		return community_name;
	}
}
