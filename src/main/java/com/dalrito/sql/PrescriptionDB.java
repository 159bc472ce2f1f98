/*
 * Keeps one row per training item in the PRESCRIPTION table, with frequency, time, level, state
 * and count columns. The six public int fields act as a shared record: Select fills them from a
 * row, callers change them, and Save writes all six back to the row whose Training_Item matches.
 * Construction opens the database, assigns it to the inherited Database field and seeds items 0 to
 * 4 that are missing. resetData chains Select and Save to clear state and count on items 0 to 4
 * while keeping the other columns.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

//資料庫
public class PrescriptionDB extends DataBaseClass {
    //資料庫名稱
    private final String DB_name = "PRESCRIPTION";
    /**
     * Columns that Select, SelectAll and SelectExist ask for.
     */
    private final String[] DB_ary =
            new String[]{
                    "Training_Item", "Training_Frequency", "Training_Time", "Training_Level",
                    "Training_State", "Training_Count"
            };
    //class對外介面開放值
    public int Training_Item, Training_Frequency, Training_Time;
    public int Training_Level, Training_State, Training_Count;
    //class SQLiteOpenHelper類別
    private DataBaseClass dbHelper;
    //SQLiteDatabase類別
    private SQLiteDatabase db;

    //建構子
    public PrescriptionDB(Context context) {
        super(context);

        //實體化資料庫
        dbHelper = new DataBaseClass(context);
        db = dbHelper.getReadableDatabase();
        // Database must be set before InitData, since SelectExist and insert both go through it.
        Database = db;
        InitData();
    }

    @Override
    public void close() {
        // The database is closed before its helper; later calls on the object work on a closed
        // database.
        db.close();
        dbHelper.close();
    }


    /**
     * 更新
     */
    public void Save() {
        ContentValues values = new ContentValues();
        values.put("Training_Item", Training_Item);
        values.put("Training_Frequency", Training_Frequency);
        values.put("Training_Time", Training_Time);
        values.put("Training_Level", Training_Level);
        values.put("Training_State", Training_State);
        values.put("Training_Count", Training_Count);

        // The row is matched by the Training_Item field, so set it or call Select first; with no
        // matching row nothing is written.
        Database.update(DB_name, values, "Training_Item='" + Training_Item + "'", null);
        values.clear();
    }

    /**
     * 刪除資料
     */
    public void DeleteData(int ID) {
        //定義查詢條件
        String whereClause = "Training_Item" + "='" + ID + "'";
        //執行刪除資料
        Database.delete(DB_name, whereClause, null);
    }

    /**
     * 查詢資料
     */
    public void Select(int ID) {
        Cursor cursor = Database.query(DB_name, DB_ary, "Training_Item='" + ID + "'", null, null, null, null, "1");
        // When no row matches, the fields keep their earlier values, Training_Item included, so a
        // following Save writes to the item those fields last held.
        if (cursor.moveToFirst()) {
            Training_Item = ID;
            Training_Frequency = cursor.getInt(cursor.getColumnIndex("Training_Frequency"));
            Training_Time = cursor.getInt(cursor.getColumnIndex("Training_Time"));
            Training_Level = cursor.getInt(cursor.getColumnIndex("Training_Level"));
            Training_State = cursor.getInt(cursor.getColumnIndex("Training_State"));
            Training_Count = cursor.getInt(cursor.getColumnIndex("Training_Count"));
        }
        cursor.close();
    }

    public ArrayList<HashMap<String, Object>> SelectAll() {
        //讀出資料 cursor
        Cursor cursor = Database.query(DB_name, DB_ary, null, null, null, null, null, null
        );
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        // Rows are visited by position, so an empty table gives an empty list; each value is
        // stored as an Integer.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            HashMap<String, Object> map = new HashMap<>();
            map.put("Training_Item", cursor.getInt(cursor.getColumnIndex("Training_Item")));
            map.put("Training_Frequency", cursor.getInt(cursor.getColumnIndex("Training_Frequency")));
            map.put("Training_Time", cursor.getInt(cursor.getColumnIndex("Training_Time")));
            map.put("Training_Level", cursor.getInt(cursor.getColumnIndex("Training_Level")));
            map.put("Training_State", cursor.getInt(cursor.getColumnIndex("Training_State")));
            map.put("Training_Count", cursor.getInt(cursor.getColumnIndex("Training_Count")));
            list.add(map);
        }
        cursor.close();
        return list;
    }

    //查詢是否存在
    public boolean SelectExist(int ID) {
        //讀出資料 cursor
        Cursor cursor = Database.query(DB_name, DB_ary, "Training_Item='" + ID + "'", null, null, null, null, "1");
        boolean success = cursor.moveToFirst();  //查看是否有資料，有為true，沒有為false
        cursor.close();
        return success;
    }

    private void InitData() {

        // Seeds missing items with frequency 7, level 1 and zero state and count; time is 1 for
        // items 0 and 1 and 2 otherwise, so item 3 gets time 2.
        for (int i = 0; i < 5; i++) {
            if (!SelectExist(i)) {
                ContentValues values = new ContentValues();
                values.put("Training_Item", i);
                values.put("Training_Frequency", 7);
                if (i == 0 || i == 1) values.put("Training_Time", 1);
                else values.put("Training_Time", 2);
                values.put("Training_Level", 1);
                values.put("Training_State", 0);
                values.put("Training_Count", 0);
                Database.insert(DB_name, null, values);
            }
        }
    }

    public void resetData() {
        for (int i = 0; i < 5; i++) {
            // Select runs first so that frequency, time and level are loaded and kept when Save
            // writes the whole row back.
            Select(i);
            Training_State = 0;
            Training_Count = 0;
            // Writes item i with state and count now 0; if item i had no row, Select left the
            // fields from the previous item, and that row is written instead.
            Save();
        }
    }
}
