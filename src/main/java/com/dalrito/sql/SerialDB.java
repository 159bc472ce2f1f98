/*
 * Keeps per-account rows in the Serial table, limited to the API type returned by
 * ApiConstant.getNowAPIType. The public fields act as a one-record buffer: callers set account,
 * member_index and is_test_website and call InsertData, which inserts or updates. getSerialID and
 * SelectUserIDExist copy a matched row back into those fields. setBuild drops the table and has
 * the helper recreate it.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.api.ApiConstant;

public class SerialDB extends DataBaseClass {
    private final String DB_name = "Serial";
    private final String[] DB_ary = {
            "serialID",
            "account",
            "member_index",
            "is_test_website"
    };

    /**
     * Buffer fields shared by every method; getSerialID overwrites all of them and
     * SelectUserIDExist overwrites serialID and is_test_website, so a lookup between setting and
     * saving changes what is saved.
     */
    public int serialID 				= 0;
    public String account;
    public int member_index;
    public int is_test_website;

    private DataBaseClass dbHelper;
    private SQLiteDatabase Database;
    public SerialDB(Context context) {
        super(context);
        dbHelper = new DataBaseClass(context);
        Database = dbHelper.getReadableDatabase();
    }

    public void close() {
        Database.close();
        dbHelper.close();
    }

    public void InsertData() {
        if (!SelectUserIDExist(account)) {
            // serialID is not put into the row, so its value comes from the table definition.
            ContentValues values = new ContentValues();

            values.put("account", account);
            values.put("member_index", member_index);
            values.put("is_test_website", is_test_website);
            Database.insert(DB_name, null, values);
        } else {
            // Update relies on the serialID that SelectUserIDExist has just loaded from the
            // matching row.
            Update();
        }
    }

    public boolean SelectUserIDExist(String userID){
        boolean isCheck=false;
        // The existence check matches on the current API type, not on the is_test_website field,
        // and the limit of "1" keeps only the first match.
        Cursor mCursor =Database.query(DB_name, DB_ary, "account = ? AND is_test_website = "+ ApiConstant.getNowAPIType(),
                new String[] { String.valueOf(userID) }, null, null, null, "1");
        if (mCursor.moveToFirst()){
            isCheck = true;
            // As a side effect, the matched row's serialID and is_test_website are copied into the
            // buffer fields.
            serialID = mCursor.getInt(mCursor.getColumnIndex("serialID"));
            is_test_website = mCursor.getInt(mCursor.getColumnIndex("is_test_website"));
        }
        mCursor.close();
        return isCheck;
    }

    public void Update() {
        ContentValues values = new ContentValues();

        values.put("serialID", serialID);
        values.put("account", account);
        values.put("member_index", member_index);
        values.put("is_test_website", is_test_website);

        // Rows are matched by serialID only, so that row's account and API type are replaced by
        // the field values.
        String whereClause = "serialID = "+serialID;
        Database.update(DB_name, values, whereClause, null);
        values.clear();
    }

    /**
     * Returns the matched row's member_index, not its serialID, or 1 when Account has no row under
     * the current API type; a match also loads all four fields.
     */
    public int getSerialID(String Account){
        int index = 1;
        Cursor mCursor =Database.query(DB_name, DB_ary, "account = ? AND is_test_website = "+ ApiConstant.getNowAPIType(),
                new String[] { String.valueOf(Account) }, null, null, null, "1");
        if (mCursor.getCount() > 0){
            mCursor.moveToFirst();
            serialID = mCursor.getInt(mCursor.getColumnIndex("serialID"));
            account = mCursor.getString(mCursor.getColumnIndex("account"));
            member_index = mCursor.getInt(mCursor.getColumnIndex("member_index"));
            is_test_website = mCursor.getInt(mCursor.getColumnIndex("is_test_website"));
            index = member_index;
        }
        mCursor.close();
        return index;
    }

    public void setBuild() {
        // Dropping first discards every stored row; CREATE_SERIAL_NUMBER on the helper then
        // recreates the table.
        String DROP_TABLE = "DROP TABLE IF EXISTS "+DB_name;
        Database.execSQL(DROP_TABLE);
        dbHelper.CREATE_SERIAL_NUMBER();
    }
}
