/*
 * Stores each player's training results as UTF-8 CSV files under the app's external storage, one
 * file per name and code inside a community folder, with a separate Detect tree for test sessions.
 * buildFile and buildDetectFile lay out a fixed set of rows: a profile header and profile row,
 * per-game score, count and radar rows, and a record header at row index 8. readFile and
 * writeDetect read a whole file, insert new rows directly after that header, recompute the summary
 * rows with setCalculation and rewrite the file. updateBaseInformation and updateSourceFile
 * rewrite only the profile or summary rows. A context must be set with setContext or the static
 * setActivity before any method that looks up string resources runs.
 */
package com.dalrito.library;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.AnswerStatusData;
import com.dalrito.data.MemberData;
import com.dalrito.data.RecordItemData;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.UserDB;
import com.soda40.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Calendar;

public class CSVFile {
    /**
     * Starts as the shared external storage root; setContext may replace it, and every file and
     * folder path is built by appending savePath to it.
     */
    String SDCardRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    /**
     * Static, so it is shared by all instances; buildFile, readFile, buildDetectFile and
     * writeDetect use its application context when setContext was never called.
     */
    private static Activity activity;
    private String appPageName = "com.soda40";
    /**
     * Relative CSV folder; the community name, and for test files "Detect/" plus the community,
     * are appended below it.
     */
    private String savePath = "/Android/data/" + appPageName + "/files/CSV/";
    private Context context = null;

    public CSVFile() {

    }

    public void setContext(Context context) {
        this.context = context;

        // From Android 10 on, the root becomes the app-specific external files folder, and
        // savePath is still appended beneath it, so files are written under that folder rather
        // than the shared storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
            SDCardRoot = context.getExternalFilesDir(null).getAbsolutePath();
    }

    public static void setActivity(Activity activity) {
        CSVFile.activity = activity;
    }

    // 【Start】刪除某選手之檔案
    public boolean deleteItem(String name, String code, String community) {
        // The file name is the name and code joined by a space, e.g. name "Amy" and code "07" give
        // "Amy 07.csv".
        String FileName = name + " " + code + ".csv";

        File Items_Excel = new File(SDCardRoot + savePath + community + "/" + FileName);

        // A missing file counts as a successful delete, so the result is false only when the file
        // exists and File.delete fails.
        if (Items_Excel.exists()) {
            boolean IsDeleted = Items_Excel.delete();
            if (IsDeleted)
                return true;
            else
                return false;
        } else
            return true;
    }
    // 【End】

    // 【Start】搜尋一個檔案，並在結束時檢查目錄，如無此目錄就重新產生所有目錄
    public boolean lookForFile(String name, String code, String community) {
        String FileName = name + " " + code + ".csv";

        File Items_Excel = new File(SDCardRoot + savePath + community + "/" + FileName);
        if (Items_Excel.exists())
            return true;
        else {
            // On a miss, the whole folder chain down to the community folder is created, so a
            // following buildFile can create the file itself.
            buildPageNameFile();
            buildFilesPath();
            buildCSVPath();
            buildCommunityPath(community);

            return false;
        }
    }
    // 【End】

    // 【Start】建立CSV檔案
    public boolean buildFile(String name, String code, MemberData member, UserDB db) {
        // Resource strings for the headers are read through context, so an instance that never got
        // setContext falls back to the static activity, which must then be set.
        if (this.context == null) context = activity.getApplicationContext();

        boolean isSuccess = false;
        OutputStreamWriter osw = null;
        BufferedWriter bw;

        String t_memerID;
        String FileName = name + " " + code + ".csv";

        File Items_Excel = new File(SDCardRoot + savePath + db.getUser_Community() + "/" + FileName);
        try {
            // createNewFile returns false when the file already exists, and throws when its folder
            // is missing; in both cases nothing is written and the method returns false.
            isSuccess = Items_Excel.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (isSuccess) {
            try {
                // Append mode has no effect on a file that was just created empty; 0xFEFF is
                // written first as a byte-order mark so readers can detect UTF-8.
                osw = new OutputStreamWriter(new FileOutputStream(Items_Excel, true), "UTF-8");
                osw.write(0xFEFF);
                bw = new BufferedWriter(osw);

                /*-- 基本資訊標題 Offline --*/
                int counter = 0;
                // Joins the seven profile header labels with commas, with no comma before the
                // first one.
                for (int i : OfflineRaw1) {
                    if (counter == 0)
                        bw.write(getResIntToString(i));
                    else
                        bw.write("," + getResIntToString(i));
                    counter++;
                }
                bw.newLine();

                // A server member record is preferred, with its name and area decrypted; otherwise
                // the local user fields are used. The member code chosen here selects which stored
                // records are copied below.
                if (member != null) {
                    t_memerID = member.getmember_code();

                    bw.write(
                            member.getmember_id() + "," +
                                    ApiEncrypt.decryptData(member.getmember_name()) + "," +
                                    ApiEncrypt.decryptData(member.getarea_name()) + "," +
                                    member.getsex() + "," +
                                    getNowAge(member.getbirthday()) + "," +
                                    member.getheight() + "," +
                                    member.getweight()
                    );
                } else {
                    // The local-user row ends with an extra comma, unlike the member row, so it
                    // splits into seven fields rather than having an empty eighth.
                    t_memerID = db.getMemberCode();

                    bw.write(
                            db.User_ID + "," +
                                    db.getUserName() + "," +
                                    db.getUser_Community() + "," +
                                    db.User_Gender + "," +
                                    getNowAge(db.User_Birth) + "," +
                                    db.HEIGHT + "," +
                                    db.WEIGHT + ","

                    );
                }
                // The blank line written next keeps the game header at row index 3, which the
                // later score, count and radar rows rely on.
                bw.newLine();

                /*-- 此選手目前為止的參與成績狀態 Offline --*/
                bw.newLine();

                // 分數陣列
                ArrayList<AvgScore> Sorts = getAverageScore(db.Average_Score);
                /*--- 五項小遊戲資訊標題 ---*/
                counter = 0;
                // Rows 3 to 6 hold the game header, followed by the average score, play count and
                // radar value. Each summary row has a label, the first four games from
                // Average_Score and two literal zeros, so getAverageScore must return at least
                // four entries.
                for (int i: OfflineRaw2) {
                    if (counter == 0)
                        bw.write(getResIntToString(i));
                    else
                        bw.write("," + getResIntToString(i));
                    counter++;
                }
                bw.newLine();

                // 目前分數
                bw.write(getResIntToString(OfflineRaw3[0]) + "," +
                        Sorts.get(0).Score_ + "," +
                        Sorts.get(1).Score_ + "," +
                        Sorts.get(2).Score_ + "," +
                        Sorts.get(3).Score_ + "," +
                        "0,0,"
                );
                bw.newLine();

                // 遊玩次數
                bw.write(getResIntToString(OfflineRaw3[1]) + "," +
                        Sorts.get(0).Count_ + "," +
                        Sorts.get(1).Count_ + "," +
                        Sorts.get(2).Count_ + "," +
                        Sorts.get(3).Count_ + "," +
                        "0,0,"
                );
                bw.newLine();

                // 雷達圖
                bw.write(getResIntToString(OfflineRaw3[2]) + "," +
                        Sorts.get(0).Radar_ + "," +
                        Sorts.get(1).Radar_ + "," +
                        Sorts.get(2).Radar_ + "," +
                        Sorts.get(3).Radar_ + "," +
                        "0,0,"
                );
                bw.newLine();

                /*------------------*/
                /*-- 成績記錄 Offline --*/
                bw.newLine();

                // The record header lands at row index 8; readFile and writeDetect insert new rows
                // right after that index.
                counter = 0;
                for (int i : OfflineRaw4) {
                    if (counter == 0)
                        bw.write(getResIntToString(i));
                    else
                        bw.write("," + getResIntToString(i));
                    counter++;
                }
                bw.newLine();

                // 將成績記錄的檔案寫入
                readRecordSQL(t_memerID, bw);

                /*-- 關閉 Writer --*/
                bw.flush();
                // Closing the buffered writer also closes osw. An IOException here is only
                // printed, and the method still returns true because the file was created.
                bw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        } else {
            return false;
        }

        return true;
    }

    /**
     * Appends one comma-separated row per stored record for the member code, in the order
     * Variable.RecordDB returns them. A failed write skips that row and the loop continues, and
     * the method always returns true.
     */
    private boolean readRecordSQL(String memberCode, BufferedWriter bw) {
        ArrayList<RecordItemData> Items = Variable.RecordDB.getMemberCode(memberCode);

        for (RecordItemData item : Items) {
            String temp = getTrainingItemString(item.Training_Item) + "," +
                    item.Training_Date + "," +
                    item.Training_Time + "," +
                    item.Training_Level + "," +
                    item.Training_Number + "," +
                    item.Correct_Number + "," +
                    item.Correct_Rate;

            try {
                bw.write(temp);
                bw.newLine();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return true;
    }
    // 【End】

    // 【Start】讀取CSV檔案 -- 一開始檔案沒產生的話 會 呼叫 buildFile
    public void updateBaseInformation(String name, String code, UserDB db) {
        // Refreshes name, community, gender and age in the profile row (index 1) from db, and
        // leaves id, height, weight and every other row as they are. If the file is missing, the
        // folders and a full file are built first from db.
        String FileName = name + " " + code + ".csv";

        File items_Excel = new File(SDCardRoot + savePath + db.getUser_Community() + "/" + FileName);

        // 假如檔案不存在，就重新建立目錄與檔案
        if (!items_Excel.exists()) {
            buildPageNameFile();
            buildFilesPath();
            buildCSVPath();
            buildCommunityPath(db.getUser_Community());

            // The null member makes buildFile take its local-user branch, which also copies every
            // stored record for db.getMemberCode().
            buildFile(name, code, null, db);
        }

        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(items_Excel));

            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str).append("\n");
            }
            br.close();

            // String.split drops trailing empty strings but keeps inner ones, so the blank rows at
            // index 2 and 7 survive and the row indexes keep matching the built layout.
            String[] bodyData = sb.toString().split("\n");

            // 第一行是標題行、第二行基本資料行
            String[] title = bodyData[1].split(",");

            // 更新基本資料列(第二列)的名稱、所在單位、性別
            title[1] = db.getUserName();
            // Column 0, the id, is not overwritten; columns 5 and 6, height and weight, keep their
            // old values too.
            title[2] = db.getUser_Community();
            title[3] = db.User_Gender;

            // 年齡更新
            title[4] = String.valueOf(getNowAge(db.User_Birth));

            bodyData[1] = ArrayToString(title);

            // 更新檔案
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(items_Excel, false), "UTF-8"));
            // The file is reopened with append off, so it is truncated and written again as a BOM
            // followed by the rows that were read.
            out.write(0xFEFF);
            writeToCSV(out, bodyData);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the four game columns of the score, count and radar rows (indexes 4 to 6) with
     * averages derived from the "total-count;..." string. The file is not created here; if it is
     * missing, the FileNotFoundException is only printed.
     */
    public void updateSourceFile(String name, String code, String community, String average_score) {
        String FileName = name + " " + code + ".csv";

        File items_Excel = new File(SDCardRoot + savePath + community + "/" + FileName);

        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(items_Excel));

            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str).append("\n");
            }
            br.close();

            String[] bodyData = sb.toString().split("\n");

            bodyData = recordSourceUpdate(bodyData, getAverageScore(average_score));

            // 更新檔案
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(items_Excel, false), "UTF-8"));
            out.write(0xFEFF);
            writeToCSV(out, bodyData);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds one training record to a player's file and updates that game's summary columns. The new
     * row is inserted at index 9, directly after the record header, so records run newest first.
     */
    public void readFile(String name, String code, String community, RecordDB record) {
        if (this.context == null) context = activity.getApplicationContext();

        String FileName = name + " " + code + ".csv";

        File Items_Excel = new File(SDCardRoot + savePath + community + "/" + FileName);

        // 假如檔案不存在，就重新建立目錄與檔案
        if (!Items_Excel.exists()) {
            buildPageNameFile();
            buildFilesPath();
            buildCSVPath();
            buildCommunityPath(community);

            // The file is rebuilt from Variable.UserDB, which also supplies the community used
            // inside buildFile's path.
            buildFile(name, code, null, Variable.UserDB);
        }

        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(Items_Excel));

            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str).append("\n");
            }

            br.close();

            String[] bodyData = sb.toString().split("\n");
            // The array has one extra slot for the inserted row, so every line after the header
            // moves down by one.
            String[] bodyData_temp = new String[bodyData.length + 1];

            int counter = 0;
            for (String item : bodyData) {
                bodyData_temp[counter] = item;

                // At index 8, the header, the counter is advanced once more so the new record
                // fills index 9. The outer increment then moves to 10 for the next original line;
                // e.g. the old row 9 becomes row 10.
                if (counter == 8) {
                    // 處理此次要加入的成績記錄內容
                    String temp = getTrainingItemString(record.Training_Item) + "," +
                            record.Training_Date + "," +
                            record.Training_Time + "," +
                            record.Training_Level + "," +
                            record.Training_Number + "," +
                            record.Correct_Number + "," +
                            record.Correct_Rate;
                    counter++;
                    bodyData_temp[counter] = temp;
                }

                counter++;
            }

            // 處理平均、次數、雷達圖
            bodyData_temp = setCalculation(bodyData_temp, record);

            // 更新檔案
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Items_Excel, false), "UTF-8"));
            // The whole file is rewritten with a fresh BOM; writeToCSV closes the writer.
            out.write(0xFEFF);
            writeToCSV(out, bodyData_temp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return;
    }
    // 【End】

    /**
     * Detect Data
     */
    public void setUpdateDetectFile(String id, String n, String c, UserDB db, RecordDB record, ArrayList<AnswerStatusData> aData) {
        // Both branches end in writeDetect, which itself creates the Detect folders and the file
        // when they are still missing.
        if (!lookForDetectFile(id, n, c)) {
            buildDetectFile(id, n, c, null, db);
            writeDetect(id, n, c, record, aData);
        } else
            writeDetect(id, n, c, record, aData);
    }

    // 【Start】檢測時，刪除某檔案
    public boolean deleteDetectItem(String id, String name, String community) {
        // The file name here is id and name; the result is true when the file is absent or
        // deleted, and false only when deletion fails.
        String FileName = id + " " + name + ".csv";

        File items_Excel = new File(SDCardRoot + savePath + "Detect/" + community + "/" + FileName);

        if (items_Excel.exists()) {
            boolean IsDeleted = items_Excel.delete();
            if (IsDeleted)
                return true;
            else
                return false;
        } else
            return true;
    }
    // 【End】

    // 【Start】檢測時，尋找檔案，並在結束時檢查目錄，如無此目錄就重新產生所有目錄
    public boolean lookForDetectFile(String name, String code, String community) {
        String FileName = name + " " + code + ".csv";

        File Items_Excel = new File(SDCardRoot + savePath + "Detect/" + community + "/" + FileName);
        if (Items_Excel.exists())
            return true;
        else {
            // On a miss, the folders created are the CSV folder and the plain community folder
            // under it; writeDetect later creates the Detect and Detect community folders.
            buildPageNameFile();
            buildFilesPath();
            buildCSVPath();
            buildCommunityPath(community);

            return false;
        }
    }
    // 【End】

    // 【Start】寫入CSV檔案
    public boolean buildDetectFile(String name, String code, String community, MemberData member, UserDB db) {
        // Builds the same header and summary layout as buildFile under Detect/<community>, but
        // writes no records, only the test header row.
        if (this.context == null) context = activity.getApplicationContext();

        boolean isSuccess = false;
        OutputStreamWriter osw = null;
        BufferedWriter bw;

        String FileName = name + " " + code + ".csv";

        File Items_Excel = new File(SDCardRoot + savePath + "Detect/" + community + "/" + FileName);
        try {
            // This fails, and the method returns false, when the file exists or when its Detect
            // community folder is missing.
            isSuccess = Items_Excel.createNewFile();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        if (isSuccess) {
            try {
                osw = new OutputStreamWriter(new FileOutputStream(Items_Excel, true), "UTF-8");
                osw.write(0xFEFF);
                bw = new BufferedWriter(osw);

                /*-- 基本資訊標題 Offline --*/
                int counter = 0;
                for (int i : OfflineRaw1) {
                    if (counter == 0)
                        bw.write(getResIntToString(i));
                    else
                        bw.write("," + getResIntToString(i));
                    counter++;
                }
                bw.newLine();

                // t_memberID is set in both branches but only used inside them; no stored records
                // are copied into a test file.
                if (member != null) {
                    String t_memberID = member.getmember_code();

                    bw.write(
                            member.getmember_id() + "," +
                                    ApiEncrypt.decryptData(member.getmember_name()) + "," +
                                    ApiEncrypt.decryptData(member.getarea_name()) + "," +
                                    member.getsex() + "," +
                                    getNowAge(member.getbirthday()) + "," +
                                    member.getheight() + "," +
                                    member.getweight()
                    );
                } else {
                    String t_memberID = db.Member_Code;
                    bw.write(
                            db.User_ID + "," +
                                    db.getUserName() + "," +
                                    db.getUser_Community() + "," +
                                    db.User_Gender + "," +
                                    getNowAge(db.User_Birth) + "," +
                                    db.HEIGHT + "," +
                                    db.WEIGHT + ","

                    );
                }
                bw.newLine();

                /*-- 此選手目前為止的參與成績狀態 Offline --*/
                bw.newLine();

                // 分數陣列
                ArrayList<AvgScore> Sorts = getAverageScore(db.Average_Score);
                /*--- 五項小遊戲資訊標題 ---*/
                counter = 0;
                // As in buildFile, rows 3 to 6 are the game header and the score, count and radar
                // rows for four games plus two zero columns.
                for (int i: OfflineRaw2) {
                    if (counter == 0)
                        bw.write(getResIntToString(i));
                    else
                        bw.write("," + getResIntToString(i));
                    counter++;
                }
                bw.newLine();

                // 目前分數
                bw.write(getResIntToString(OfflineRaw3[0]) + "," +
                        Sorts.get(0).Score_ + "," +
                        Sorts.get(1).Score_ + "," +
                        Sorts.get(2).Score_ + "," +
                        Sorts.get(3).Score_ + "," +
                        "0,0,"
                );
                bw.newLine();

                // 遊玩次數
                bw.write(getResIntToString(OfflineRaw3[1]) + "," +
                        Sorts.get(0).Count_ + "," +
                        Sorts.get(1).Count_ + "," +
                        Sorts.get(2).Count_ + "," +
                        Sorts.get(3).Count_ + "," +
                        "0,0,"
                );
                bw.newLine();

                // 雷達圖
                bw.write(getResIntToString(OfflineRaw3[2]) + "," +
                        Sorts.get(0).Radar_ + "," +
                        Sorts.get(1).Radar_ + "," +
                        Sorts.get(2).Radar_ + "," +
                        Sorts.get(3).Radar_ + "," +
                        "0,0,"
                );
                bw.newLine();

                /*------------------*/
                /*-- 檢測記錄 Offline --*/
                bw.newLine();

                // The test header gains a leading label column before the seven record labels,
                // giving eight columns to match test rows, which start with a fixed label.
                counter = 0;
                for (int i : OfflineRaw4) {
                    if (counter == 0) {
                        bw.write("檢測項目");

                        bw.write("," + getResIntToString(i));
                    } else
                        bw.write("," + getResIntToString(i));
                    counter++;
                }
                bw.newLine();

                /*-- 關閉 Writer --*/
                bw.flush();
                bw.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }

        } else {
            return false;
        }

        return true;
    }
    // 【End】

    private class AvgScore {
        /**
         * String forms of one game's average score, raw play count and radar value, as produced by
         * getAverageScore.
         */
        public String Score_;
        public String Count_;
        public String Radar_;
    }

    /**
     * Appends one test session to the Detect file: four per-question rows (question number, state,
     * reaction value, level at the time) and a summary record row. These five rows are inserted
     * right after the header at index 8, and then the summary rows are recomputed.
     */
    public void writeDetect(String name, String code, String community, RecordDB record, ArrayList<AnswerStatusData> aData) {
        if (this.context == null) context = activity.getApplicationContext();

        String FileName = name + " " + code + ".csv";

        File Items_Excel = new File(SDCardRoot + savePath + "Detect/" + community + "/" + FileName);

        // 假如檔案不存在，就重新建立目錄與檔案
        if (!Items_Excel.exists()) {
            // The Detect folders are created here, which lookForDetectFile does not do, so
            // buildDetectFile can then create the file.
            buildPageNameFile();
            buildFilesPath();
            buildCSVPath();
            buildDetectPath();
            buildDetectCommunityPath(community);

            buildDetectFile(name, code, community, null, Variable.UserDB);
        }

        StringBuilder sb = new StringBuilder();
        try {
            BufferedReader br = new BufferedReader(new FileReader(Items_Excel));

            String str;
            while ((str = br.readLine()) != null) {
                sb.append(str).append("\n");
            }

            br.close();

            String[] bodyData = sb.toString().split("\n");
            // Five extra slots hold the four per-question rows and the record row that are
            // inserted after the header.
            String[] bodyData_temp = new String[bodyData.length + 5];

            // 題目
            String topic = "題目,";
            // 狀態
            String status = "狀態,";
            // 反應時間
            String send_time = "反應時間,";
            // 等級
            String level = "當下等級,";

            int counter = 0;
            // Questions are numbered from 1. Every row built in the loop below ends with a
            // trailing comma, e.g. three answers give a question row of label, "1,2,3,".
            int topicCount = 1;
            for (String item : bodyData) {
                bodyData_temp[counter] = item;

                // The question rows are built only once, at the header line, so aData is read a
                // single time per call.
                if (counter == 8) {
                    for (AnswerStatusData a : aData) {
                        topic += topicCount + ",";

                        status += a.getState() + ",";

                        send_time += a.getcNum() + ",";

                        level += a.getNowLevel() + ",";

                        topicCount++;
                    }

                    // 處理此次要加入的檢測內容
                    String temp = "檢測," + getTrainingItemString(record.Training_Item) + "," +
                            record.Training_Date + "," +
                            record.Training_Time + "," +
                            record.Training_Level + "," +
                            record.Training_Number + "," +
                            record.Correct_Number + "," +
                            record.Correct_Rate;

                    // addDetectArray fills indexes 9 to 13 with the question, state, time, level
                    // and record rows.
                    bodyData_temp = addDetectArray(
                            topic, status, send_time, level, temp, counter, bodyData_temp
                    );

                    // Together with the increment below, this moves the next original line from
                    // index 9 to index 14, past the five inserted rows.
                    counter += 5;
                }

                counter++;
            }

            // 處理平均、次數、雷達圖
            bodyData_temp = setCalculation(bodyData_temp, record);

            // 更新檔案
            BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(Items_Excel, false), "UTF-8"));
            out.write(0xFEFF);
            writeToCSV(out, bodyData_temp);
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return;
    }

    // 【Start】建立資料夾
    private boolean buildPageNameFile() {
        // mkdirs also creates any missing parent folders. Each helper ignores its result and
        // always returns true, so a failure shows up later when the file is created or opened.
        File file = new File(SDCardRoot + "/Android/data/" + appPageName);
        if (!file.exists())
            file.mkdirs();
        return true;
    }

    private boolean buildFilesPath() {
        File file = new File(SDCardRoot + "/Android/data/" + appPageName + "/files");
        if (!file.exists())
            file.mkdirs();
        return true;
    }

    private boolean buildCSVPath() {
        File file = new File(SDCardRoot + "/Android/data/" + appPageName + "/files/CSV");
        if (!file.exists())
            file.mkdirs();
        return true;
    }

    /**
     * This is the community folder under CSV, which holds the training files.
     */
    private boolean buildCommunityPath(String community) {
        File file = new File(SDCardRoot + "/Android/data/" + appPageName + "/files/CSV/" + community);
        if (!file.exists())
            file.mkdirs();
        return true;
    }

    /**
     * buildDetectPath and buildDetectCommunityPath build the separate tree that holds the test
     * files.
     */
    private boolean buildDetectPath() {
        File file = new File(SDCardRoot + "/Android/data/" + appPageName + "/files/CSV/Detect");
        if (!file.exists())
            file.mkdirs();
        return true;
    }

    private boolean buildDetectCommunityPath(String community) {
        File file = new File(SDCardRoot + "/Android/data/" + appPageName + "/files/CSV/Detect/" + community);
        if (!file.exists())
            file.mkdirs();
        return true;
    }
    // 【End】

    // 【Start】計算年齡
    private String getResIntToString(int id) {
        // Throws if context is still null, which is why the public builders set it from activity
        // first.
        return context.getResources().getString(id);
    }

    private int getNowAge(String birthTime) {
        // Only the first four characters are parsed as a year, and age is the current year minus
        // that year, so the birthday within the year is ignored. A shorter string gives 0, and
        // four non-numeric characters parse to 0, which makes the age equal the current year.
        if (birthTime.length() >= 4) {
            int YYYY = StringToInt32(birthTime.substring(0, 4));
            return Calendar.getInstance().get(Calendar.YEAR) - YYYY;
        } else
            return 0;
    }

    private String getTrainingItemString(int item) {
        String temp = "PK";
        // Training items 0 to 4 map to localized game titles, and any other value is written as
        // the literal "PK".
        switch (item) {
            case 0:
                temp = getResIntToString(R.string.title_reaction);
                break;
            case 1:
                temp = getResIntToString(R.string.title_attention);
                break;
            case 2:
                temp = getResIntToString(R.string.title_coordination);
                break;
            case 3:
                temp = getResIntToString(R.string.title_memory);
                break;
            case 4:
                temp = getResIntToString(R.string.title_music);
                break;
            default:
                break;
        }

        return temp;
    }
    // 【End】

    // 需要的CSV資訊列 , 已換成 STRING
    private int[] OfflineRaw1 = new int[]{
            R.string.OfflineRaw1_1,
            R.string.OfflineRaw1_2,
            R.string.OfflineRaw1_3,
            R.string.OfflineRaw1_4,
            R.string.OfflineRaw1_5,
            R.string.OfflineRaw1_6,
            R.string.OfflineRaw1_7
    };

    private int[] OfflineRaw2 = new int[]{
            R.string.OfflineRaw2_1,
            R.string.OfflineRaw2_2,
            R.string.OfflineRaw2_3,
            R.string.OfflineRaw2_4,
            R.string.OfflineRaw2_5,
            R.string.OfflineRaw2_6,
            R.string.OfflineRaw2_7
    };

    /**
     * Labels for the first column of the score, count and radar rows, used in that order at
     * indexes 0, 1 and 2.
     */
    private int[] OfflineRaw3 = new int[]{
            R.string.OfflineRaw3_1,
            R.string.OfflineRaw4_1,
            R.string.OfflineRaw5_1
    };

    /**
     * Record header labels; its first entry reuses the first game-header label.
     */
    private int[] OfflineRaw4 = new int[]{
            R.string.OfflineRaw2_1,
            R.string.OfflineRaw6_2,
            R.string.OfflineRaw6_3,
            R.string.OfflineRaw6_4,
            R.string.OfflineRaw6_5,
            R.string.OfflineRaw6_6,
            R.string.OfflineRaw6_7
    };

    /**
     * Folds one new score into the running average of its game. The column is Training_Item + 1,
     * because column 0 is the row label, so the item must index a column that exists in rows 4 to
     * 6.
     */
    private String[] setCalculation(String[] str, RecordDB recordDB) {
        int item = recordDB.Training_Item;

        String[] Score = str[4].split(","); // 第四列分數
        String[] Count = str[5].split(","); // 第五列次數
        String[] Radar = str[6].split(","); // 第六列雷達圖

        // Unparsable cells count as 0 through StringToInt32.
        int S = StringToInt32(Score[item + 1]);
        int C = StringToInt32(Count[item + 1]);
        int R = StringToInt32(Radar[item + 1]);

        // The stored average is capped at 100 before it is weighted. For example, average 80 over
        // 3 plays and a new score of 60 give 80*3+60 = 300, and 300/4 = 75 by integer division.
        int All_Score = ((S > 100) ? 100 : S) * C + recordDB.Score;
        int New_Avg_Score = All_Score / (C + 1);

        // 處理 New Radar
        int New_Radar = (New_Avg_Score * 20) / 100;
        // Radar scales the 0 to 100 average to 0 to 20, e.g. 75 gives 15; the cap still matters
        // because recordDB.Score is not capped.
        if (New_Radar > 20) New_Radar = 20;

        // The play count becomes C + 1, so a new game column moves from 0 plays to 1 play with an
        // average equal to the new score.
        str[4] = RewriteText(Score, item, New_Avg_Score);
        str[5] = RewriteText(Count, item, C + 1);
        str[6] = RewriteText(Radar, item, New_Radar);

        return str;
    }

    /**
     * Rejoins the split cells with commas and replaces the cell at item + 1 with data. The
     * replacement always gets a comma after it, so if that cell is the last one, the row ends with
     * a comma.
     */
    private String RewriteText(String[] str, int item, int data) {
        String temp = "";
        int counter = 0;
        for (String item_str : str) {
            if (item + 1 == counter) {
                temp += String.valueOf(data) + ",";
            } else {
                if (counter != str.length - 1) {
                    temp += item_str + ",";
                } else {
                    temp += item_str;
                }
            }
            counter++;
        }
        return temp;
    }

    /**
     * Returns 0 for null or non-numeric text instead of throwing, and logs the parse error only in
     * debug mode.
     */
    private int StringToInt32(String str) {
        int temp = 0;

        try {
            temp = Integer.valueOf(str);
        } catch (Exception e) {
            temp = 0;
            if (Variable.DEBUG_MODE)
                Log.e("CSVError", e.getMessage().toString());
        }

        return temp;
    }

    /**
     * Copies the first four games into columns 1 to 4 of rows 4 to 6 and leaves the label and the
     * two extra columns as they were, so anArr needs at least four entries.
     */
    private String[] recordSourceUpdate(String[] bodydata, ArrayList<AvgScore> anArr) {
        String[] Score = bodydata[4].split(","); // 第四列分數
        String[] Count = bodydata[5].split(","); // 第五列次數
        String[] Radar = bodydata[6].split(","); // 第六列雷達圖

        for (int item = 0; item < 4; item++) {
            AvgScore node = anArr.get(item);
            Score[item + 1] = node.Score_;
            Count[item + 1] = node.Count_;
            Radar[item + 1] = node.Radar_;
        }

        bodydata[4] = ArrayToString(Score);
        bodydata[5] = ArrayToString(Count);
        bodydata[6] = ArrayToString(Radar);

        return bodydata;
    }

    /**
     * Parses a "total-count" group per game separated by ";", e.g. "300-4;0-0" gives average 75
     * and radar 15 for the first game and 0, 0 for the second. Each group needs a "-", and a
     * nonzero total needs a nonzero count for the division to succeed.
     */
    private ArrayList<AvgScore> getAverageScore(String score) {
        String[] temp = score.split(";");

        ArrayList<AvgScore> node = new ArrayList<>();
        for (String str : temp) {
            AvgScore Score = new AvgScore();
            String[] groupStr = str.split("-");

            int S = StringToInt32(groupStr[0]);
            int C = StringToInt32(groupStr[1]);

            int Average_Score = 0, Average_Radar = 0;
            // A zero total skips the division, so a "0-0" group is safe and yields 0 for both the
            // average and the radar.
            if (S != 0) {
                Average_Score = S / C;
                Average_Radar = (Average_Score * 20) / 100;
                if (Average_Radar > 20)
                    Average_Radar = 20;
            }

            Score.Score_ = String.valueOf(Average_Score);
            // The count is kept as the raw text, not the parsed value, so non-numeric text passes
            // straight into the CSV.
            Score.Count_ = groupStr[1];
            Score.Radar_ = String.valueOf(Average_Radar);

            node.add(Score);
        }

        return node;
    }

    /**
     * Joins with commas and no trailing comma; an empty array yields an empty string.
     */
    private String ArrayToString(String[] str) {
        String st = "";
        int counter = 0;
        for (String item_str : str) {
            if (counter == 0) {
                st = item_str;
            } else {
                st += "," + item_str;
            }
            counter++;
        }

        return st;
    }

    /**
     * Writes lines separated by newlines with none after the last one, then flushes and closes the
     * writer it was given. It reports true even when a write fails.
     */
    private boolean writeToCSV(BufferedWriter out, String[] str) {
        int total = str.length, counter = 0;
        try {
            for (String item : str) {
                out.write(item);
                counter++;
                if (counter != total)
                    out.newLine();
            }

            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            if (Variable.DEBUG_MODE)
                Log.e("LuLu", "writeToCSV error:" + e.getMessage().toString());
        }

        return true;
    }

    /**
     * Writes the five rows into the slots just after index, overwriting them, e.g. index 8 fills 9
     * to 13; the caller must have sized the array with room for them.
     */
    private String[] addDetectArray(String topic, String status, String time, String level,
                                    String record, int index, String[] string) {
        string[++index] = topic;
        string[++index] = status;
        string[++index] = time;
        string[++index] = level;
        string[++index] = record;

        return string;
    }
}
