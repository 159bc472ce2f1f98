/*
 * Keeps one row per training item in the ENHANCE table, keyed by Training_Item and holding a time,
 * level and priority. The four public int fields act as a staging record: callers set them, then
 * call InsertData or Save, which copy all four into a row. Construction opens the database through
 * a second DataBaseClass, hands it to the inherited Database field, and seeds items 0 to 3. Reads
 * come back either as one time value or as a list of maps, one per row.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.HashMap;

public class EnhanceDB extends DataBaseClass {
    private final String DB_name = "ENHANCE";
    /**
     * Columns that SelectAll and SelectExist ask for; SelectAll reads each of them back by name.
     */
    private final String[] DB_ary =
            new String[]{
                    "Training_Item", "Training_Time", "Training_Level", "Training_Priority",
            };
    public int Training_Item;
    public int Training_Time;
    public int Training_Level;
    public int Training_Priority;
    private DataBaseClass dbHelper;
    private SQLiteDatabase db;

    public EnhanceDB(Context context) {
        super(context);

        //實體化資料庫
        dbHelper = new DataBaseClass(context);
        // The database is kept here for close and also assigned to Database, which every query and
        // write below uses, so it must be set before InitData runs.
        db = dbHelper.getReadableDatabase();
        Database = db;
        InitData();
    }

    @Override
    public void close() {
        // The database is closed before its helper; after this, any other call on the object works
        // on a closed database.
        db.close();
        dbHelper.close();
    }


    /**
     * 新增資料
     */
    public void InsertData() {
        // Inserts only when no row has this item, otherwise falls through to Save, so calling
        // twice with the same item updates the row rather than adding a second one.
        if (!SelectExist(Training_Item)) {
            ContentValues values = new ContentValues();

            values.put("Training_Item", Training_Item);
            values.put("Training_Time", Training_Time);
            values.put("Training_Level", Training_Level);
            values.put("Training_Priority", Training_Priority);

            Database.insert(DB_name, null, values);
        } else {
            Save();
        }
    }

    /**
     * 更新
     */
    public void Save() {
        ContentValues values = new ContentValues();
        values.put("Training_Item", Training_Item);
        values.put("Training_Time", Training_Time);
        values.put("Training_Level", Training_Level);
        values.put("Training_Priority", Training_Priority);

        // The row is matched by the current Training_Item field; if no row has that item, nothing
        // is written.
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

    public int SelectTime(int ID) {
        Cursor cursor = Database.query(DB_name, new String[]{"Training_Time"}, "Training_Item='" + ID + "'",
                null, null, null, null, "1");
        // The limit "1" means only the first matching row is read.
        if (cursor.moveToFirst()) {
            int time = cursor.getInt(cursor.getColumnIndex("Training_Time"));
            cursor.close();
            return time;
        } else {
            // A missing item yields 3, the same time InitData seeds for items 0 to 3.
            cursor.close();
            //無資料時預設為 3
            return 3;
        }
    }

    public ArrayList<HashMap<String, Object>> SelectAll() {
        //讀出資料 cursor
        Cursor cursor = Database.query(DB_name, DB_ary, null, null, null, null, null, null
        );
        ArrayList<HashMap<String, Object>> list = new ArrayList<>();
        // Rows are visited by position, so an empty table gives an empty list; each value is
        // stored as an Integer under its column name.
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            HashMap<String, Object> map = new HashMap<>();
            map.put("Training_Item", cursor.getInt(cursor.getColumnIndex("Training_Item")));
            map.put("Training_Time", cursor.getInt(cursor.getColumnIndex("Training_Time")));
            map.put("Training_Level", cursor.getInt(cursor.getColumnIndex("Training_Level")));
            map.put("Training_Priority", cursor.getInt(cursor.getColumnIndex("Training_Priority")));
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

        // Seeds only the items that have no row, so reopening keeps earlier edits; for example
        // item 2 gets time 3, level 1 and priority 2.
        for (int i = 0; i < 4; i++) {
            if (!SelectExist(i)) {
                ContentValues values = new ContentValues();

                values.put("Training_Item", i);
                values.put("Training_Time", 3);
                values.put("Training_Level", 1);
                values.put("Training_Priority", i);

                Database.insert(DB_name, null, values);
            }
        }
    }
}
