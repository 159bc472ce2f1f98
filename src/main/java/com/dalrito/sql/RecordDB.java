/*
 * Stores and reads training records in the RECORD table of a SQLite database, one row per member,
 * date and training item. A RecordDB instance doubles as a mutable record: callers set its public
 * fields and call InsertData. InsertData either inserts a new row or, when one exists for the same
 * member, date and item, has Save average the old and new values, recompute the score and update
 * the row. Save reads the old row through SelectDate in mode 0, which multiplies the stored score
 * by the item's time factor, and calculateScore divides by the same factor, so the two must change
 * together. The other methods return rows as lists or maps, load one row into the fields, or track
 * upload state through the text column UpLoad, all through the handle opened in the constructor.
 */
package com.dalrito.sql;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dalrito.data.RecordItemData;
import com.dalrito.library.Variable;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordDB extends DataBaseClass{
    /**
     * Table name, and the column list passed to every query except the one in SelectScore; the
     * getColumnIndex lookups in those methods only find columns named here.
     */
    private final String
            DB_name = "RECORD",
            DB_ary[] = {"Training_Date","Training_Item","Training_Level",
            "Training_Time","Training_Number","Correct_Number","Correct_Time",
            "Score","Ask_Level","Correct_Level","Correct_Rate","Integration ",
            "UpLoad","Training_Code","Reaction_Time","Member_Code"};

    /**
     * The public fields hold one record. InsertData and Save write them to the table, Save and
     * calculateScore overwrite several of them in place, and SelectByTraining_Date fills them from
     * a row.
     */
    public int Training_Item,Training_Number,Correct_Number,Score,Training_Level,Reaction_Time;
    private DataBaseClass dbHelper;
    public String Ask_Level,Correct_Time,Correct_Level,Correct_Rate,Integration,UpLoad,Training_Date;
    public int Training_Time;
    public String Member_Code;
    /**
     * Training_Code is a boxed Long, so it can be null; ClearUploadFlag matches rows on its text
     * form.
     */
    public Long Training_Code;

    private SQLiteDatabase db;

    /**
     * Opens the database through a second DataBaseClass helper and stores the handle both in db
     * and in the inherited Database field, which every other method uses.
     */
    public RecordDB(Context context) {
        super(context);
        dbHelper = new DataBaseClass(context);
        db = dbHelper.getReadableDatabase();
        Database = db;
    }

    @Override
    public void close() {
        db.close();
        dbHelper.close();
    }

    /**
     * Writes the current field values. When a row already exists, Save replaces the fields with
     * the merged values, so after this call the fields and the second debug log show what was
     * stored.
     */
    public void InsertData() {

        if(Variable.DEBUG_MODE){
            Log.d("Asiz", "morgan ============ 原始分數 ============");
            Log.d("Asiz", "morgan Training_Date = " + Training_Date );
            Log.d("Asiz", "morgan Training_Item = " + Training_Item );
            Log.d("Asiz", "morgan Training_Level = " + Training_Level );
            Log.d("Asiz", "morgan Training_Time = " + Training_Time );
            Log.d("Asiz", "morgan Training_Number = " + Training_Number );
            Log.d("Asiz", "morgan Correct_Number = " + Correct_Number );
            Log.d("Asiz", "morgan Correct_Time = " + Correct_Time );
            Log.d("Asiz", "morgan Score = " + Score );
            Log.d("Asiz", "morgan Ask_Level = " + Ask_Level );
            Log.d("Asiz", "morgan Correct_Level = " + Correct_Level );
            Log.d("Asiz", "morgan Correct_Rate = " + Correct_Rate );
            Log.d("Asiz", "morgan Integration = " + Integration );
            Log.d("Asiz", "morgan Training_Code = " + Training_Code );
            Log.d("Asiz", "===================================" );
        }


        // A record exists when the member has one for this date and item, the row Save merges with.
        if(SelectExist(Member_Code,Training_Date,Training_Item)){
            Save();
        }else{
            // A new row stores Score exactly as set, without calculateScore; only the merge path
            // in Save rescales it.
            ContentValues values = new ContentValues();
            values.put("Training_Date",Training_Date);
            values.put("Training_Item",Training_Item);
            values.put("Training_Level",Training_Level);
            values.put("Training_Time",Training_Time);
            values.put("Training_Number",Training_Number);
            values.put("Correct_Number",Correct_Number);
            values.put("Correct_Time",Correct_Time);
            values.put("Score",Score);
            values.put("Ask_Level",Ask_Level);
            values.put("Correct_Level",Correct_Level);
            values.put("Correct_Rate",Correct_Rate);
            values.put("Integration",Integration);
            values.put("UpLoad",UpLoad);
            values.put("Training_Code",Training_Code);
            values.put("Reaction_Time",Reaction_Time);
            values.put("Member_Code",Member_Code);

            Database.insert(DB_name, null, values);
        }

        if(Variable.DEBUG_MODE){
            Log.d("Asiz", "============ 處理後分數 ============");
            Log.d("Asiz", "Training_Date = " + Training_Date );
            Log.d("Asiz", "Training_Item = " + Training_Item );
            Log.d("Asiz", "Training_Level = " + Training_Level );
            Log.d("Asiz", "Training_Time = " + Training_Time );
            Log.d("Asiz", "Training_Number = " + Training_Number );
            Log.d("Asiz", "Correct_Number = " + Correct_Number );
            Log.d("Asiz", "Correct_Time = " + Correct_Time );
            Log.d("Asiz", "Score = " + Score );
            Log.d("Asiz", "Ask_Level = " + Ask_Level );
            Log.d("Asiz", "Correct_Level = " + Correct_Level );
            Log.d("Asiz", "Correct_Rate = " + Correct_Rate );
            Log.d("Asiz", "Integration = " + Integration );
            Log.d("Asiz", "Training_Code = " + Training_Code );
            Log.d("Asiz", "Reaction_Time = " + Reaction_Time );
        }
    }

    /*
    * 與同日同項目的舊資料取平均後更新
    * */
    public void Save() {
        // Mode 0 returns the stored Score multiplied back by the item's time factor, so it can be
        // averaged with the raw value in Score. Both branches of SelectDate supply every key
        // parsed below.
        HashMap<String,Object> lastData=SelectDate(Member_Code,Training_Date,Training_Item,0);

        // Integer averages round down: a stored level 3 and a new level 4 give 3. Each average
        // replaces its field.
        Training_Level =   (Training_Level    + Integer.parseInt(lastData.get("Training_Level").toString()) )/2;
        Training_Time =    (Training_Time     + Integer.parseInt(lastData.get("Training_Time").toString()) )/2;
        Training_Number =  (Training_Number   + Integer.parseInt(lastData.get("Training_Number").toString()) )/2;
        Correct_Number =   (Correct_Number    + Integer.parseInt(lastData.get("Correct_Number").toString()) )/2;
        Score =            (Score             + Integer.parseInt(lastData.get("Score").toString()) )/2;

        float[] lastAry=Variable.StringAryToFloatAry(lastData.get("Correct_Time").toString().split(","));
        if(Variable.DEBUG_MODE)Log.d("1","lastAry++"+lastAry);
        float[] newAry=Variable.StringAryToFloatAry(Correct_Time.split(","));
        int offset=0;
        String newCorrect_Time="";
        // Each output entry averages the same index of the old and new lists while both have one.
        // Past the shorter list, two neighbouring entries of the longer list are averaged, and offset
        // shifts the window by one each time. Example: old "2.0,4.0,6.0,8.0", new "3.0,5.0",
        // Correct_Number 3 gives "2.5,4.5,7.0". The loop bound is the already averaged
        // Correct_Number.
        for(int i=0;i<Correct_Number;i++){
            // A comma goes before every entry but the first, so the result has no leading
            // separator.
            if(!newCorrect_Time.equals("")) newCorrect_Time+=",";
            if( i<lastAry.length && i<newAry.length){
                //兩邊都取得到東西
                newCorrect_Time+=String.format("%.1f",((lastAry[i]+newAry[i])/2));
            }else if( lastAry.length > newAry.length){
                //上次的比較大
                newCorrect_Time+=String.format("%.1f",((lastAry[i+offset]+lastAry[i+offset+1])/2));
                // offset grows by one each step while i also grows by one, so each step reads the
                // pair two places further on. The pairs never overlap, and the first pair starts
                // at the index equal to the shorter list's length.
                offset++;
            }else if( lastAry.length < newAry.length){
                 //新的比較大
                newCorrect_Time+=String.format("%.1f",((newAry[i+offset]+newAry[i+offset+1])/2));
                offset++;
            }
        }
        Correct_Time=newCorrect_Time;

        // Divides the averaged raw score by the factor for the averaged Training_Time and caps it
        // at 100. Example for item 0: a stored Score 50 with time 3 comes back from SelectDate as
        // 90. With a new Score 110 and time 3 the average is 100, and 100 / 180 * 100 gives 55.
        Score = calculateScore();//重設分數
        ContentValues values = new ContentValues();
        values.put("Training_Date",Training_Date);
        values.put("Training_Item",Training_Item);
        values.put("Training_Level",Training_Level);
        values.put("Training_Time",Training_Time);
        values.put("Training_Number",Training_Number);
        values.put("Correct_Number",Correct_Number);
        values.put("Correct_Time",Correct_Time);
        values.put("Score",Score);
        values.put("Ask_Level",Ask_Level);
        values.put("Correct_Level",Correct_Level);
        values.put("Correct_Rate",Correct_Rate);
        values.put("Integration",Integration);
        values.put("Correct_Rate",Correct_Rate);
        values.put("UpLoad",UpLoad);
        values.put("Training_Code",Training_Code);
        values.put("Reaction_Time",Reaction_Time);
        values.put("Member_Code",Member_Code);

        // The row is matched on Training_Date, Training_Item and Member_Code. Training_Item is
        // written into the SQL text, while the date and member are bound.
        Database.update(DB_name, values, "Training_Date=? and Training_Item='" + Training_Item+ "' and Member_Code=?", new String[]{String.valueOf(Training_Date), String.valueOf(Member_Code)});
        values.clear();
    }


    /**
     * Removes every row with this date and item for all members, since no Member_Code condition is
     * applied; a date or item with no rows leaves the table unchanged.
     */
    public void DeleteData(String dates,int TrainingItem){
        Database.delete(DB_name,"Training_Date=? and Training_Item='" + TrainingItem+ "'", new String[]{String.valueOf(dates)});
    }

    /*
    * 從資料庫取得資料
    * */
    public ArrayList<RecordItemData> getMemberCode(String MemberCode){
        Cursor c;
        ArrayList<RecordItemData> DATA = new ArrayList<>();
        RecordItemData SingleItemData;

        // Returns one RecordItemData per row for the member, in the order SQLite returns them.
        // Only item, date, level, time, count, correct count and correct rate are filled, and an
        // unknown member gives an empty list.
        c = Database.query(DB_name, DB_ary   //columns
                ,"Member_Code = ?"  //selection
                , new String[]{String.valueOf(MemberCode)}    // selectionArgs
                , null    // groupBy
                , null    // having
                , null    // orderby
                , null    // limit
        );

        // On an empty result moveToFirst fails and isAfterLast is already true, so the loop body
        // never runs.
        c.moveToFirst();
        while(!c.isAfterLast()){
            SingleItemData = new RecordItemData();
            SingleItemData.Training_Item = c.getInt(c.getColumnIndex("Training_Item"));
            SingleItemData.Training_Date = c.getString(c.getColumnIndex("Training_Date"));
            SingleItemData.Training_Level = c.getInt(c.getColumnIndex("Training_Level"));
            SingleItemData.Training_Time = c.getInt(c.getColumnIndex("Training_Time"));
            SingleItemData.Training_Number = c.getInt(c.getColumnIndex("Training_Number"));
            SingleItemData.Correct_Number = c.getInt(c.getColumnIndex("Correct_Number"));
            SingleItemData.Correct_Rate = c.getString(c.getColumnIndex("Correct_Rate"));

            DATA.add(SingleItemData);
            c.moveToNext();
        }
        return DATA;
    }

    public ArrayList<Integer> SelectScore(int TrainingItem,String User_ID){

        // Returns the Correct_Number of each matching row in cursor order; the item number is
        // written into the SQL text while the user is bound.
        Cursor Jcur = Database.query(DB_name, new String[]{"Correct_Number"}, "Training_Item='" + TrainingItem + "' and User_ID=?", new String[]{String.valueOf(User_ID)}, null, null, null, null);
        ArrayList<Integer> Tmp = new ArrayList<>();
        for(int i = 0 ; i < Jcur.getCount() ; i++){
            Jcur.moveToPosition(i);
            Tmp.add(Jcur.getInt(Jcur.getColumnIndex("Correct_Number")));
        }
        return Tmp;
    }


    /*回傳該會員最近90筆紀錄的日期（新到舊）*/
    public ArrayList<String> SelectDateSize(String MemberCode){
        // The limit keeps the first 90 rows in descending Training_Date order. A date appears once
        // per item trained that day, so the list can repeat dates and cover fewer than 90 distinct
        // days.
        Cursor Jcur = Database.query(DB_name, DB_ary, "Member_Code=?", new String[]{String.valueOf(MemberCode)}, null, null, "Training_Date DESC", "90");
        ArrayList<String> Tmp = new ArrayList<>();
        for(int i = 0 ; i < Jcur.getCount() ; i++){
            Jcur.moveToPosition(i);
            Tmp.add(Jcur.getString(Jcur.getColumnIndex("Training_Date")));
        }

        return Tmp;
    }

    /*
    *回傳單一日期資料（選定日期 ,修正,不修正)
     */
    public HashMap<String,Object> SelectDate(String MemberCode,String dates,int TrainingItem,int Mode){
        HashMap<String,Object> DATA;
        // The limit "1" reads at most one row. The date and member are bound, while the item is
        // written into the SQL text.
        Cursor Jcur = Database.query(DB_name,DB_ary,"Training_Date=? and Training_Item='" + TrainingItem + "' and Member_Code=?", new String[]{String.valueOf(dates), String.valueOf(MemberCode)}, null, null, null, "1");
        DATA = new HashMap<>();
        if(Jcur.moveToFirst()){
            int _Training_Time = Jcur.getInt(Jcur.getColumnIndex("Training_Time")),
                _Score = Jcur.getInt(Jcur.getColumnIndex("Score"));
            // Mode 0 turns the stored Score back into a raw value by multiplying by the factor
            // calculateScore divides by: time × 60 / 100 for items 0 and 1, time × 1.35 for item
            // 2, time × 1.68 for item 3, and no change for other items. Example: item 2, time 3
            // and a stored 80 give 80 × 4.05 = 324. Any other mode returns the stored Score.
            if(Mode == 0){
                float Tmp = _Score;
                switch (TrainingItem){
                    case 0:
                        Tmp = Tmp * (_Training_Time * 60F) / 100F;
                        break;
                    case 1:
                        Tmp = Tmp * (_Training_Time * 60F) / 100F;
                        break;
                    case 2:
                        Tmp = Tmp * (_Training_Time * 1.35F);
                        break;
                    case 3:
                        Tmp = Tmp * (_Training_Time * 1.68F);
                        break;
                    default:
                        break;
                }
                // The cast truncates toward zero, so a product such as 324.9 becomes 324.
                _Score = (int) Tmp;
            }

            DATA.put("Training_Level", Jcur.getInt(Jcur.getColumnIndex("Training_Level")));
            DATA.put("Training_Time", _Training_Time);
            DATA.put("Training_Number", Jcur.getInt(Jcur.getColumnIndex("Training_Number")));
            DATA.put("Correct_Number", Jcur.getInt(Jcur.getColumnIndex("Correct_Number")));
            DATA.put("Correct_Time", Jcur.getString(Jcur.getColumnIndex("Correct_Time")));
            DATA.put("Score", _Score);
            DATA.put("Ask_Level", Jcur.getString(Jcur.getColumnIndex("Ask_Level")));
            DATA.put("Correct_Level", Jcur.getString(Jcur.getColumnIndex("Correct_Level")));
            DATA.put("Correct_Rate", Jcur.getString(Jcur.getColumnIndex("Correct_Rate")));
            DATA.put("Integration", Jcur.getString(Jcur.getColumnIndex("Integration")));
        }else{
            // With no matching row the map holds defaults (level 1, time 3, zero counts, empty
            // strings) and no Correct_Rate key, so get on that key returns null.
            DATA.put("Training_Level", 1);
            DATA.put("Training_Time", 3);
            DATA.put("Training_Number", 0);
            DATA.put("Correct_Number", 0);
            DATA.put("Correct_Time", "");
            DATA.put("Score", 0);
            DATA.put("Ask_Level", "");
            DATA.put("Correct_Level", "");
            DATA.put("Integration", "");
        }
        Jcur.close();
        return DATA;
    }

    /*
    *回傳單一日期資料（選定日期)
     */
    public HashMap<String,Object> SelectRecordFromDate(String dates){
        HashMap<String,Object> DATA;
        // Matches on date alone, so when several members or items share the date, the first row
        // the cursor returns is used. Score is returned as stored, not rescaled.
        Cursor Jcur = Database.query(DB_name,DB_ary,"Training_Date=?", new String[]{String.valueOf(dates)}, null, null, null, null);
        DATA = new HashMap<>();
        if(Jcur.moveToFirst()){
            int _Training_Time = Jcur.getInt(Jcur.getColumnIndex("Training_Time")),
            _Score = Jcur.getInt(Jcur.getColumnIndex("Score"));
            DATA.put("Training_Item", Jcur.getInt(Jcur.getColumnIndex("Training_Item")));
            DATA.put("Training_Level", Jcur.getInt(Jcur.getColumnIndex("Training_Level")));
            DATA.put("Training_Time", _Training_Time);
            DATA.put("Training_Number", Jcur.getInt(Jcur.getColumnIndex("Training_Number")));
            DATA.put("Correct_Number", Jcur.getInt(Jcur.getColumnIndex("Correct_Number")));
            DATA.put("Correct_Time", Jcur.getString(Jcur.getColumnIndex("Correct_Time")));
            DATA.put("Ask_Level", Jcur.getString(Jcur.getColumnIndex("Ask_Level")));
            DATA.put("Correct_Level", Jcur.getString(Jcur.getColumnIndex("Correct_Level")));
            DATA.put("Correct_Rate", Jcur.getString(Jcur.getColumnIndex("Correct_Rate")));
            DATA.put("Integration", Jcur.getString(Jcur.getColumnIndex("Integration")));
            DATA.put("Score", _Score);
        }else{
            // 99 in item and level marks the no-row case. Correct_Rate is an Integer 0 here but a
            // String when a row is found, so callers should check its type before casting.
            DATA.put("Training_Item", 99);
            DATA.put("Training_Level", 99);
            DATA.put("Training_Time", 3);
            DATA.put("Training_Number", 0);
            DATA.put("Correct_Number", 0);
            DATA.put("Correct_Time", "");
            DATA.put("Score", 0);
            DATA.put("Ask_Level", "");
            DATA.put("Correct_Level", "");
            DATA.put("Correct_Rate", 0);
            DATA.put("Integration", "");
        }
        return DATA;
    }


    //找回歷史紀錄
    public ArrayList<String> GetDateDataFromUid(String uid){

        // Returns the date of every row for the member in cursor order, without limit or sorting;
        // a date repeats once for each item stored under it.
        Cursor JCursor = Database.query(DB_name, DB_ary, "Member_Code=?", new String[]{String.valueOf(uid)}, null, null, null, null);
        ArrayList<String> TmpDateData = new ArrayList<>();
        for(int i = 0 ; i < JCursor.getCount() ; i++){
            JCursor.moveToPosition(i);
            TmpDateData.add(JCursor.getString(JCursor.getColumnIndex("Training_Date")));

        }

        return TmpDateData;
    }

    /*依項目將各日期資料分組
    *
    */
    public ArrayList<ArrayList<HashMap<String,Object>>> SelectRecord(String MemberCode,ArrayList<String > DateData){
        ArrayList<ArrayList<HashMap<String,Object>>> Tmp = new ArrayList<>();
        ArrayList<HashMap<String,Object>> TmpRecord;
        // Items 0 to 4 each get a list matched index for index with DateData and filled through
        // SelectDate in mode 1, so scores come back as stored. Dates without a row for an item get
        // SelectDate's defaults instead of being skipped, and each date costs five queries.
        for(int Training_Item = 0 ; Training_Item < 5 ; Training_Item++){
            TmpRecord = new ArrayList<>();
            for(int i = 0 ; i < DateData.size() ; i++){
                TmpRecord.add(i, SelectDate(MemberCode, DateData.get(i), Training_Item, 1));
            }
            Tmp.add(TmpRecord);
        }
        /*
        *           回傳格式
        *
        *       [[項目0日期1,項目0日期2],[項目1日期1,項目1日期2]]
        * */
        return Tmp;
    }

    /*
     *資料庫查找存在?
     * */
    public boolean SelectExist(String memberCode,String tarTime,int TrainingItem){
        // All three conditions are bound as strings. The limit stops at the first match, and
        // moveToFirst reports whether one exists before the cursor is closed.
        Cursor Jcur = Database.query(DB_name, DB_ary, "Training_Date=? and Member_Code=? and Training_Item=?", new String[]{String.valueOf(tarTime), String.valueOf(memberCode), String.valueOf(TrainingItem)}, null, null, null, "1");
        Boolean Tmp = Jcur.moveToFirst();
        Jcur.close();
        return Tmp;
    }

    /* 依項目與訓練時間換算分數，上限100 */
    public int calculateScore(){



        // Converts the raw value in Score into a score out of 100 using Training_Item and
        // Training_Time. Items 0 and 1 divide by 60 × time and multiply by 100, item 2 divides by
        // 1.35 × time, item 3 by 1.68 × time, and other items keep the raw value. Example: item 3,
        // time 3 and Score 600 give 600 / 5.04 ≈ 119, capped to 100; item 2, time 3 and Score 400
        // give 98.
        float sum = Score;
        if(Variable.DEBUG_MODE) Log.d( "Asiz","sum = " + sum);
        switch (Training_Item){
            case 0:
            case 1:
                sum = (sum / (60F * Training_Time)) * 100F;
                break;
            case 2:
                sum = sum / (1.35F * Training_Time);
                break;
            case 3:
                sum = sum / (1.68F * Training_Time);
                break;
            default:
                break;
        }
        // Only the upper bound is applied, and the cast then drops the fraction. With
        // Training_Time 0 on items 0 to 3, a positive Score becomes infinity and is capped to 100,
        // while a zero Score gives NaN, which the cast turns into 0.
        if(sum > 100F) sum = 100F;
        return (int) sum;
    }

    //清除資料表並重建
    public void cleanTable(){
        // Drops the table with all its rows and rebuilds it through the inherited CREATE_RECORD,
        // so the table is empty afterward.
        Database.execSQL("DROP TABLE IF EXISTS "+DB_name);
        CREATE_RECORD();
    }

    /*
    * 取得全部紀錄
    * */
    public ArrayList<HashMap<String,Object>> SelectAllRecord(){
        ArrayList<HashMap<String,Object>> return_data = new ArrayList<>();

        // Reads every row of every member. All values, numeric columns included, are read with
        // getString, so the maps hold Strings.
        Cursor Jcur = Database.query(DB_name,DB_ary,null, null, null, null, null, null);

        for(int i = 0 ; i < Jcur.getCount() ; i++){
            Jcur.moveToPosition(i);
            HashMap<String,Object> Temp = new HashMap<>();
            Temp.put("Training_Date", Jcur.getString(Jcur.getColumnIndex("Training_Date")));
            Temp.put("Training_Item", Jcur.getString(Jcur.getColumnIndex("Training_Item")));
            Temp.put("Training_Level", Jcur.getString(Jcur.getColumnIndex("Training_Level")));
            Temp.put("Training_Time", Jcur.getString(Jcur.getColumnIndex("Training_Time")));
            Temp.put("Training_Number", Jcur.getString(Jcur.getColumnIndex("Training_Number")));
            Temp.put("Correct_Number", Jcur.getString(Jcur.getColumnIndex("Correct_Number")));
            Temp.put("Correct_Time", Jcur.getString(Jcur.getColumnIndex("Correct_Time")));
            Temp.put("Score", Jcur.getString(Jcur.getColumnIndex("Score")));
            Temp.put("Ask_Level", Jcur.getString(Jcur.getColumnIndex("Ask_Level")));
            Temp.put("Correct_Level", Jcur.getString(Jcur.getColumnIndex("Correct_Level")));
            Temp.put("Correct_Rate", Jcur.getString(Jcur.getColumnIndex("Correct_Rate")));
            Temp.put("Integration", Jcur.getString(Jcur.getColumnIndex("Integration")));
            Temp.put("UpLoad", Jcur.getString(Jcur.getColumnIndex("UpLoad")));
            Temp.put("Training_Code", Jcur.getString(Jcur.getColumnIndex("Training_Code")));
            Temp.put("Reaction_Time", Jcur.getString(Jcur.getColumnIndex("Reaction_Time")));
            Temp.put("Member_Code", Jcur.getString(Jcur.getColumnIndex("Member_Code")));


            return_data.add(Temp);
        }
        Jcur.close();
        return return_data;
    }

    /*回傳資料庫沒上傳成功資料*/
    public ArrayList<HashMap<String,Object>> SelectUPdateUser( ){
        ArrayList<HashMap<String,Object>> return_data = new ArrayList<>();
        // Pending rows are those whose UpLoad text is exactly 'false'. InsertData stores UpLoad as
        // the caller set it, and ClearUploadFlag sets it to 'true', which drops a row from this
        // result.
        Cursor  c = Database.query(DB_name,DB_ary,"UpLoad ="+"'false'", null, null, null, null, null);
        if(Variable.DEBUG_MODE) Log.d("","kakkoucursor＝"+c.getCount());
        for(int i = 0 ; i < c.getCount() ; i++){
            c.moveToPosition(i);
            HashMap<String,Object> Temp = new HashMap<>();
            Temp.put("Member_Code", c.getString(c.getColumnIndex("Member_Code")));
            Temp.put("Training_Item", c.getString(c.getColumnIndex("Training_Item")));
            Temp.put("Training_Code", c.getString(c.getColumnIndex("Training_Code")));
            Temp.put("Training_Time", c.getString(c.getColumnIndex("Training_Time")));
            Temp.put("Training_Number", c.getString(c.getColumnIndex("Training_Number")));
            Temp.put("Correct_Number", c.getString(c.getColumnIndex("Correct_Number")));
            Temp.put("Score", c.getString(c.getColumnIndex("Score")));
            Temp.put("Training_Level", c.getString(c.getColumnIndex("Training_Level")));
            Temp.put("Reaction_Time",c.getString(c.getColumnIndex("Reaction_Time")));
            Temp.put("Training_Date", c.getString(c.getColumnIndex("Training_Date")));
            Temp.put("Correct_Level", c.getString(c.getColumnIndex("Correct_Level")));
            Temp.put("Correct_Time", c.getString(c.getColumnIndex("Correct_Time")));
            Temp.put("Integration", c.getString(c.getColumnIndex("Integration")));
            return_data.add(Temp);
            if(Variable.DEBUG_MODE) Log.d("","testjyaga"+Temp);
        }
        return return_data;
    }

    /**
     * Returns the Num-th comma-separated entry of Correct_Level as an int, or 0 when Num is past
     * the last entry. A string of only commas splits into no entries and also gives 0.
     * Correct_Level must not be null, and the chosen entry must parse as an int.
     */
    public int getCorrect_Level(int Num){
        String[] tmp=Correct_Level.split(",");
        if(tmp.length==0 || tmp.length<=Num){
            return 0;
        }
        return Integer.parseInt(tmp[Num]);
    }

    /**
     * Returns 0 when Num is past the last entry. Each entry must parse as a number; Save writes
     * one decimal, which is cut off.
     */
    public int getCorrect_Time(int Num){
        String[] tmp=Correct_Time.split(",");
        if(tmp.length==0 || tmp.length<=Num){
            return 0;
        }
        return (int)Float.parseFloat(tmp[Num]);
    }

    public void ClearUploadFlag(){
        ContentValues values = new ContentValues();
        values.put("UpLoad", "true");
        // Marks every row carrying the current Training_Code as uploaded, leaving their other
        // columns untouched; the code is written into the SQL text as a quoted value.
        Database.update(DB_name, values, "Training_Code" + "='" + Training_Code + "'", null);

        values.clear();
    }

    public void SelectByTraining_Date(String tarTime){
        // Loads the first row with this date, of any member or item, into the fields. Ask_Level
        // and Correct_Level are not read and keep their old values, and with no matching row every
        // field stays as it was.
        Cursor Jcur = Database.query(DB_name, DB_ary, "Training_Date=?", new String[]{String.valueOf(tarTime)}, null, null, null, "1");
        if(Jcur.moveToFirst()){
            Training_Date = Jcur.getString(Jcur.getColumnIndex("Training_Date"));
            Training_Item = Jcur.getInt(Jcur.getColumnIndex("Training_Item"));
            Training_Level = Jcur.getInt(Jcur.getColumnIndex("Training_Level"));
            Training_Time = Jcur.getInt(Jcur.getColumnIndex("Training_Time"));
            Training_Number = Jcur.getInt(Jcur.getColumnIndex("Training_Number"));
            Correct_Number = Jcur.getInt(Jcur.getColumnIndex("Correct_Number"));
            Correct_Time = Jcur.getString(Jcur.getColumnIndex("Correct_Time"));
            Score = Jcur.getInt(Jcur.getColumnIndex("Score"));
            Correct_Rate = Jcur.getString(Jcur.getColumnIndex("Correct_Rate"));
            Integration = Jcur.getString(Jcur.getColumnIndex("Integration"));
            UpLoad = Jcur.getString(Jcur.getColumnIndex("UpLoad"));
            Training_Code = Jcur.getLong(Jcur.getColumnIndex("Training_Code"));
            Reaction_Time = Jcur.getInt(Jcur.getColumnIndex("Reaction_Time"));
            Member_Code = Jcur.getString(Jcur.getColumnIndex("Member_Code"));
        }
        Jcur.close();
    }

}
