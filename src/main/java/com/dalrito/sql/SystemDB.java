/*
 * Holds the settings row of the SYSTEM table in public fields and runs weekly and daily training
 * resets. The constructor loads the row with Select, then Update compares the stored week and day
 * with today's and resets training state in Variable.PrescriptionDB's four entries. Save writes
 * every field back to the row whose VerID is 4, and setLogout clears the login fields through it.
 * Variable.PrescriptionDB must already be set whenever the constructor's Update takes a reset
 * branch.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalrito.library.Variable;

public class SystemDB extends DataBaseClass {
    private final String DB_name = "SYSTEM";
    private final String[] DB_ary = {
            "VerID",
            "lastMAC",
            "lastUpdate_Week",
            "account",
            "password",
            "community_name",
            "community_id",
            "lastUpdate_Day",
            "set_timestamps",
            "is_buy",
    };

    /**
     * Defaults that stay in place when the table has no row; 4 is also the VerID that Save
     * matches.
     */
    public int VerID 						= 4;
    public String lastMAC;
    public int lastUpdate_Week 				= 0;
    public String lastUpdate_Day;
    public String account;
    public String password;
    public String community_name;
    public String community_id;
    public long set_timestamps;
    public int is_buy;
    private DataBaseClass dbHelper;
    private SQLiteDatabase db;
    public SystemDB(Context context) {
        super(context);
        dbHelper = new DataBaseClass(context);
        db = dbHelper.getReadableDatabase();
        // Database is inherited, and Select, Save and Update all go through it.
        Database = db;
        Select();
        Update();
    }

    public void close() {
        db.close();
        dbHelper.close();
    }

    public void Save() {
        ContentValues values = new ContentValues();
        values.put("VerID", VerID);
        values.put("lastMAC", lastMAC);
        values.put("lastUpdate_Week", lastUpdate_Week);
        values.put("lastUpdate_Day", lastUpdate_Day);
        values.put("account", account);
        values.put("password", password);
        values.put("community_name", community_name);
        values.put("community_id", community_id);
        values.put("set_timestamps", set_timestamps);
        values.put("is_buy", is_buy);
        // Only the row with VerID 4 is written; if no such row exists, nothing changes and the
        // fields are not stored.
        Database.update(DB_name, values, "VerID='4'", null);
        values.clear();
    }

    /**
     * community_id is kept, while account, password and community_name become empty strings.
     */
    public void setLogout(){
        account = "";
        password = "";
        community_name = "";
        Save();
    }

    public void Select() {
        // In this seven-argument query the last argument is orderBy, so "1" sorts by the first
        // listed column (VerID) rather than limiting rows; only the first row is read.
        Cursor mCursor =Database.query(DB_name, DB_ary, null, null, null, null, "1");
        // With an empty table the fields keep their current values.
        if (mCursor.moveToFirst()) {
            VerID = mCursor.getInt(mCursor.getColumnIndex("VerID"));
            lastMAC = mCursor.getString(mCursor.getColumnIndex("lastMAC"));
            lastUpdate_Week = mCursor.getInt(mCursor.getColumnIndex("lastUpdate_Week"));
            lastUpdate_Day = mCursor.getString(mCursor.getColumnIndex("lastUpdate_Day"));
            account = mCursor.getString(mCursor.getColumnIndex("account"));
            password = mCursor.getString(mCursor.getColumnIndex("password"));
            community_name = mCursor.getString(mCursor.getColumnIndex("community_name"));
            community_id = mCursor.getString(mCursor.getColumnIndex("community_id"));
            set_timestamps = mCursor.getLong(mCursor.getColumnIndex("set_timestamps"));
            is_buy = mCursor.getInt(mCursor.getColumnIndex("is_buy"));
            if(Variable.DEBUG_MODE)Log.d("Asiz", "datakakkou = " + account + " , " + "senri = " + community_id);
        }
        mCursor.close();
    }

    public void Update() {
        int nowWeek = Variable.GetWeekOfYear();
        String nowDate = Variable.GatDate();
        // A new week takes precedence: the daily branch is skipped and lastUpdate_Day is left
        // unchanged, so if the stored day also differs from today, the next Update call runs the
        // daily reset.
        if(lastUpdate_Week != nowWeek){
            if(Variable.DEBUG_MODE)Log.d("Asiz", "刷每周:lastUpdate_Week = " + lastUpdate_Week +
                    " , " + "nowWeek = " + nowWeek);
            // For indices 0 to 3, Select loads each entry into PrescriptionDB's fields, which are
            // changed and saved before the next Select overwrites them.
            for(int i = 0; i < 4; i ++) {
                Variable.PrescriptionDB.Select(i);
                Variable.PrescriptionDB.Training_Count = 0;
                Variable.PrescriptionDB.Training_State = 0;
                Variable.PrescriptionDB.Save();
            }
            lastUpdate_Week = nowWeek;
            Save();
        }else if( !nowDate.equals( lastUpdate_Day)){
            if(Variable.DEBUG_MODE)Log.d("Asiz", "刷每日: lastUpdate_Day = " + lastUpdate_Day +
                    " , " + "nowDate = " + nowDate);
            for(int i = 0; i < 4; i ++) {
                Variable.PrescriptionDB.Select(i);
                // Only entries still below Training_Frequency have Training_State reset; for
                // example, a count of 3 against a frequency of 3 keeps its state.
                if( Variable.PrescriptionDB.Training_Count < Variable.PrescriptionDB.Training_Frequency){
                    Variable.PrescriptionDB.Training_State = 0;
                    Variable.PrescriptionDB.Save();
                }
            }
            lastUpdate_Day = nowDate;
            Save();
        }
    }
}
