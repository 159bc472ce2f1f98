/*
 * Stores purchase records in the SODABilling SQLite table and reads them back. toContentValues
 * turns a SODABillingData into a row and getData rebuilds one from a cursor, so the two must cover
 * the same columns with matching types. InsertData chooses between insert and update by looking
 * for a row with the same signature and account, while setBuild's table uses account and orderId
 * as its primary key. All queries go through the connection opened in the constructor, which close
 * releases.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dalrito.data.SODABillingData;

public class SODABillingDB extends DataBaseClass {
    private final String DB_name = "SODABilling";
    private final String[] DB_ary = {
            "account",
            "productId",
            "purchaseTime",
            "purchaseToken",
            "signature",
            "startTimeMillis",
            "expiryTimeMillis",
            "orderId",
            "paykind",
            "contract_time",
            "IsUpload"
    };

    /**
     * Column names, used both as ContentValues keys and inside selection strings; each must match
     * a column declared in setBuild.
     */
    private String account = "account";
    private String productId = "productId";
    private String purchaseTime = "purchaseTime";
    private String purchaseToken = "purchaseToken";
    private String signature = "signature";
    private String startTimeMillis = "startTimeMillis";
    private String expiryTimeMillis = "expiryTimeMillis";
    private String orderId = "orderId";
    private String paykind = "paykind";
    private String contract_time = "contract_time";
    private String IsUpload = "IsUpload";

    private DataBaseClass dbHelper;
    private SQLiteDatabase Database;
    public SODABillingDB(Context context) {
        super(context);
        // A separate DataBaseClass instance supplies the database that every method here uses, so
        // close must be called to release it.
        dbHelper = new DataBaseClass(context);
        Database = dbHelper.getReadableDatabase();
    }

    /**
     * The database is closed before its helper; after this no other method can be used.
     */
    public void close() {
        Database.close();
        dbHelper.close();
    }

    /**
     * Inserts the record, or rewrites the existing row with the same signature and account when
     * checkIsSame finds one.
     */
    public boolean InsertData(SODABillingData data) {
        boolean isCheck = true;
        if(checkIsSame(data)) {
            if (updateData(data)) isCheck = false;
        } else {
            ContentValues values = toContentValues(data);
            // insert returns -1 when the row cannot be written, which makes the method return
            // false.
            long R = Database.insert(DB_name, null, values);

            if (R == -1) {
                isCheck = false;
            }
            values.clear();
        }
        return isCheck;
    }
    /**
     * True when at least one row has this signature and account, since moveToFirst fails on an
     * empty cursor.
     */
    public boolean checkIsSame(SODABillingData data){
        String selection = signature + " = ? AND " + account + " = ?";
        // If a getter returns null, String.valueOf turns it into the text "null", which is then
        // matched literally rather than as SQL NULL.
        String[] params = new String[] { String.valueOf(data.getSignature()), String.valueOf(data.getAccount()) };
        Cursor mCursor = Database.query(DB_name, null, selection, params, null, null, null, null);
        boolean has = mCursor.moveToFirst();
        mCursor.close();
        return has;
    }

    /**
     * Overwrites every column of the matching rows with the record's values, IsUpload included.
     */
    public boolean updateData(SODABillingData data){
        ContentValues values = toContentValues(data);
        String selection = signature + " = ? AND " + account + " = ?";
        String[] params = new String[] { String.valueOf(data.getSignature()), String.valueOf(data.getAccount()) };
        long R = Database.update(DB_name, values, selection, params);
        values.clear();
        return R != -1;
    }

    /**
     * Returns one row whose IsUpload is 0, or null when there is none; with no ORDER BY, SQLite
     * decides which of several such rows comes first.
     */
    public SODABillingData getUnUpload(){
        String[] params = new String[] { "0" };
        Cursor mCursor = Database.query(DB_name, null, IsUpload + " = ? ", params, null, null, null, null);
        SODABillingData data = null;
        if (mCursor.getCount() > 0) {
            mCursor.moveToFirst();
            data = getData(mCursor);
        }
        mCursor.close();
        return data;
    }

    /**
     * Matches on signature alone, so if several accounts share a signature, the first row SQLite
     * returns is used; null when nothing matches.
     */
    public SODABillingData getSignatureData(String sign){
        String[] params = new String[] { sign };
        Cursor mCursor = Database.query(DB_name, null, signature + " = ? ", params, null, null, null, null);
        SODABillingData data = null;
        if (mCursor.moveToFirst()) {
            data = getData(mCursor);
        }
        mCursor.close();
        return data;
    }

    /**
     * Reads the cursor's current row by column name, so the cursor must include every column; the
     * null projections in the queries here supply them all.
     */
    private SODABillingData getData(Cursor mCursor){
        SODABillingData data = new SODABillingData();
        data.setAccount(mCursor.getString(mCursor.getColumnIndex(account)));
        data.setProductId(mCursor.getString(mCursor.getColumnIndex(productId)));
        data.setPurchaseTime(mCursor.getLong(mCursor.getColumnIndex(purchaseTime)));
        data.setPurchaseToken(mCursor.getString(mCursor.getColumnIndex(purchaseToken)));
        data.setSignature(mCursor.getString(mCursor.getColumnIndex(signature)));
        data.setStartTimeMillis(mCursor.getLong(mCursor.getColumnIndex(startTimeMillis)));
        data.setExpiryTimeMillis(mCursor.getLong(mCursor.getColumnIndex(expiryTimeMillis)));
        data.setOrderId(mCursor.getString(mCursor.getColumnIndex(orderId)));
        data.setPaykind(mCursor.getString(mCursor.getColumnIndex(paykind)));
        data.setContract_time(mCursor.getString(mCursor.getColumnIndex(contract_time)));
        data.setIsUpload(mCursor.getInt(mCursor.getColumnIndex(IsUpload)));
        return data;
    }

    /**
     * Each put keeps the value's Java type, and getData reads the same columns back with
     * getString, getLong or getInt.
     */
    public ContentValues toContentValues(SODABillingData data){
        ContentValues values = new ContentValues();
        values.put(account, data.getAccount());
        values.put(productId, data.getProductId());
        values.put(purchaseTime, data.getPurchaseTime());
        values.put(purchaseToken, data.getPurchaseToken());
        values.put(signature, data.getSignature());
        values.put(startTimeMillis, data.getStartTimeMillis());
        values.put(expiryTimeMillis, data.getExpiryTimeMillis());
        values.put(orderId, data.getOrderId());
        values.put(paykind, data.getPaykind());
        values.put(contract_time, data.getContract_time());
        values.put(IsUpload, data.getIsUpload());
        return values;
    }
    public void setBuild() {
        // IF NOT EXISTS makes repeat calls harmless, but an existing table keeps its old columns
        // even if this definition changes.
        String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "+DB_name+"( "+
                "account TEXT, " +
                "productId TEXT, " +
                "purchaseTime TEXT, " +
                "purchaseToken TEXT, " +
                "signature TEXT, " +
                "startTimeMillis LONG, " +
                "expiryTimeMillis LONG, " +
                "orderId TEXT, " +
                "paykind TEXT, " +
                "contract_time TEXT, " +
                "IsUpload INT, " +
                "PRIMARY KEY (account , orderId));";
        Database.execSQL(CREATE_TABLE);
    }
}
