/*
 * Holds app-wide static state and helper methods shared across screens: the current activity and
 * page, shared database objects, game settings and flags that other code reads and writes
 * directly. Upload helpers copy either stored rows or the fields of the currently loaded
 * UserDB/RecordDB into MemberData or RecordData objects and pass them to ApiConnection. RecordSend
 * and GetCouldRecords change the shared RecordDB and UserDB as they loop. A one-second Handler
 * loop decrements CountDown from TimerStart until TimerStop or TimerPause. The remaining methods
 * convert strings, numbers and dates, format timers, save and load images on external storage, and
 * adjust UI widgets; several of them need NowActivity to be set first.
 */
package com.dalrito.library;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.MemberData;
import com.dalrito.data.RecordData;
import com.dalrito.im.IM_Service;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sql.EnhanceDB;
import com.dalrito.sql.PrescriptionDB;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class Variable {

    /**
     * When false, the debug Log calls guarded by this flag are skipped; a few Log calls in this
     * class run regardless.
     */
    public static boolean DEBUG_MODE = false;
    public static boolean IS_CAN_BUY = true;
    public static boolean IS_NEED_NEW_GOOGLE_TOKEN = false;
    /**
     * Private behind the setter and getter below; it starts at FirstOpen until setDailyTask
     * replaces it.
     */
    private static DailyCourse dailyCourse = DailyCourse.FirstOpen;

    public static void setDailyTask(DailyCourse course) {
        dailyCourse = course;
    }

    public static DailyCourse getDailyTask() {
        return dailyCourse;
    }

    /**
     * Returns the versionName of the context's own package, or "0" when the package lookup throws
     * NameNotFoundException.
     */
    public static String getSysVersion(Context _Context) {
        String version = "0";
        try {
            PackageInfo info = _Context.getPackageManager().getPackageInfo(_Context.getPackageName(), 0);
            version = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }

    /**
     * Looks up the context's own package through PackageManager and returns its packageName. It
     * falls back to "0" when the lookup throws.
     */
    public static String getPackageName(Context _Context) {
        String packagename = "0";
        try {
            PackageInfo info = _Context.getPackageManager().getPackageInfo(_Context.getPackageName(), 0);
            packagename = info.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packagename;
    }

    public final static int MODE_BIGSODA = 0;
    public final static int MODE_MESODA = 1;

    /**
     * Several helpers here use this without a null check: ImageNameToRID, loadingImgToSD and
     * CloseKeyboard all need it to hold a live activity.
     */
    public static MRAActivity NowActivity;
    public static FragmentTransaction NowFragmentTx;

    public static enum Page {
        LogoActivity,
        BluetoothActivity,
        MainActivity,
        PrescriptionActivity,
        ResultsActivity,
        ResultsActivity1,
        MenuActivity,
        InfoActivity,
        GameActivity,
        GameResultsActivity,
        ApSearchActivity,
        HealthActivity,
        LoginActivity,
        SettingActivity,
        DailyTaskActivity
    }

    /**
     * All three start at LogoActivity; nothing in this class changes them, so callers keep them up
     * to date.
     */
    public static Page NowPage = Page.LogoActivity, LastPage = Page.LogoActivity, NextPage = Page.LogoActivity;
    public static int nowItem = 0;
    public static PrescriptionDB PrescriptionDB;
    public static RecordDB RecordDB, RecordDBAPI;
    public static EnhanceDB EnhanceDB;
    public static UserDB UserDB, UserDBAPI;
    public static IM_Service im_Service;
    public static Sound sound;
    public static Intent im_ServiceIntent;
    /**
     * Created when the class is initialised, so this Handler is bound to the Looper of the thread
     * that first loads Variable. The runnable below and the Timer methods post through it.
     */
    public static Handler TimerLoop = new Handler();
    public static SystemDB NowSystem;
    public static MemberData memberData;
    /**
     * Decremented once per second by the runnable while the timer loop runs; TimerStop resets it
     * to 0 and TimerPause keeps its value.
     */
    public static int CountDown = 0;
    public static int ScreenWidth;
    public static Protocol_App protocol_App;
    public static String LOGIC_DIFFICULTY = "";
    public static String COORDINATION_DIFFICULTY = "";
    public static String REACTION_DIFFICULTY = "";
    public static String ATTENTION_DIFFICULTY = "";
    public static String MEMORY_DIFFICULTY = "";
    public static String RHYTHM_DIFFICULTY = "";
    public static String LOGIC_TIME = "";
    public static String COORDINATION_TIME = "";
    public static String REACTION_TIME = "";
    public static String ATTENTION_TIME = "";
    public static String MEMORY_TIME = "";
    public static String RHYTHM_TIME = "";
    //訂閱相關
    public static String LAST_PRODUCT_TOKEN = "";
    public static String LAST_START_DAY = "";
    public static String LAST_END_DAY = "";
    public static String LAST_CONTRACT_TIME = "";
    public static String LAST_GMAIL = "";
    public static int PaserValue = 0;
    public static int TempleValue = 0;
    public static boolean CHECK_AUTOMATIC_SUBSCRIPTION = false;
    public static boolean IsFirstGoBluetooth = false;
    public static boolean IsNoUser = false;

    public static boolean IsNoLogin = false;
    public static boolean saveApiToUserdb = false;
    public static boolean onHousehold = false;
    public static boolean IsFirstOpen = false;
    public static int FirstOpenApp = 0;
    public static boolean IsTodayFirstOpen = true;
    public static boolean getCloud = false;
    public static boolean GetMsgFlag = false;
    public static boolean ProtectFlag = true;
    public static int ProtectMode = 1;
    public static boolean IsAuditMode = false;

    public static boolean IsPushError = false;

    public static WebPageType webPageType = WebPageType.NotWeb;
    public enum WebPageType {
        CoursePage,
        HealthPage,
        NotWeb
    }
    public static final int HEIGHT_RANGE_MAX = 250;
    public static final int HEIGHT_RANGE_MIN = 60;
    public static final int HEIGHT_RANGE_MAX_FEET = 8;
    public static final int HEIGHT_RANGE_MAX_INCH = 11;
    public static final int HEIGHT_RANGE_MIN_FEET = 1;
    public static final int HEIGHT_RANGE_MIN_INCH = 0;
    public static final int WEIGHT_RANGE_MAX = 300;
    public static final int WEIGHT_RANGE_MIN = 13;

    public static final int BIRY_RANGE_MIN = 1820;
    public static final int BIRM_RANGE_MIN = 1;
    public static final int BIRM_RANGE_MAX = 12;
    public static final int BIRD_RANGE_MIN = 1;

    /**
     * Consecutive int IDs from 0 through 29, each a distinct value.
     */
    public static final int start = 0;
    public static final int gameover = 1;
    public static final int wrong01 = 2;
    public static final int wrong02 = 3;
    public static final int wrong03 = 4;
    public static final int wrong04 = 5;
    public static final int wrong05 = 6;
    public static final int right01 = 7;
    public static final int right02 = 8;
    public static final int right03 = 9;
    public static final int right04 = 10;
    public static final int right05 = 11;
    public static final int right06 = 12;
    public static final int click = 13;
    public static final int press = 14;
    public static final int cc = 15;
    public static final int dd = 16;
    public static final int ee = 17;
    public static final int ff = 18;
    public static final int gg = 19;
    public static final int aa = 20;
    public static final int bb = 21;
    public static final int cccc = 22;
    public static final int dddd = 23;
    public static final int eeee = 24;
    public static final int ggg = 25;
    public static final int aaa = 26;
    public static final int bbb = 27;
    public static final int ready01 = 28;
    public static final int start01 = 29;
    /**
     * ReactionMode through MemoryMode use the same values 0 to 3 that getTrainingItemID returns
     * for the matching training names.
     */
    public static final int ReactionMode = 0;
    public static final int AttentionMode = 1;
    public static final int CoordinationMode = 2;
    public static final int MemoryMode = 3;
    public static final int MusicMode = 4;
    public static final int ReactionPKMode = 5;
    public static final int AttentionPKMode = 6;

    public static final int DetectionMode = 7;

    public static String PayKind_QRCode = "2";
    public static String PayKind_In_app = "1";

    /**
     * Only updated when getSysLanguage runs; until then it keeps the 'T' default.
     */
    public static Character SysLanguage = 'T'; // 'T': Mandarin 'E': English 'J': Japanese
    /**
     * Each run decrements CountDown and posts itself again one second later. The chain therefore
     * continues until removeCallbacks is called. Each extra TimerStart call adds another chain,
     * and CountDown then falls faster.
     */
    private static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            CountDown--;
            TimerLoop.postDelayed(runnable, 1000);
        }
    };

    /**
     * Reads the default locale's language code and returns a short tag. As a side effect it sets
     * SysLanguage to match. For example, a device set to "ja" returns "jp" and sets 'J'.
     */
    public static String getSysLanguage() {
        String str = "";
        String localeStr;

        localeStr = Locale.getDefault().getLanguage();
        if (DEBUG_MODE) Log.d("healthy", "language=" + localeStr);
         /*
         "en"--> en
         "ja"--> jp
         others--> tw
         */
        if (localeStr.equals("en")) {
            str = "en";
            SysLanguage = 'E';
        } else if (localeStr.equals("ja")) {
            str = "jp";
            SysLanguage = 'J';
        } else {
            str = "tw";
            SysLanguage = 'T';
        }
        return str;
    }

    /**
     * Parses two semicolon-separated strings and writes four derived strings into the given
     * RecordDB. ans_time entries are "level,milliseconds" and become Correct_Level and
     * Correct_Time, with the times in seconds. ans_level entries are "question,correct", indexed
     * by their position as the level.
     */
    public static void ProceRecordDetailData(RecordDB _RecordDB, String ans_time, String ans_level) {
        String sub_level = "";
        String ask_level = "";
        String integration = "";
        String tempTimeData[] = null;
        if (DEBUG_MODE) Log.d("variable", "0705 ans_level=" + ans_level);
        if (DEBUG_MODE) Log.d("variable", "0705 ans_time=" + ans_time);
        // If either input is null, the method returns before touching the RecordDB, so its four
        // fields keep their old values.
        if ((ans_level == null) || (ans_time == null)) {
            return;
        }
        tempTimeData = ans_time.split(";");
        String tempLevelData[] = ans_level.split(";");
        String StrCorrectTime = "";
        for (int i = 0; i < tempTimeData.length; i++) {
            String tempData[] = tempTimeData[i].split(",");
            // An entry without exactly two comma fields is skipped. Because the separator is
            // chosen by position, a skipped last entry leaves a trailing comma on both built
            // strings.
            if (tempData.length != 2) {
                if (DEBUG_MODE) Log.d("var", "ProceRecordDetailData error-1");
            } else {
                // For example, "2,1500;3,820" gives Correct_Level "2,3" and Correct_Time
                // "1.5,0.8", since 820/1000 rounds to 0.8 with one decimal. Locale.ROOT keeps the
                // decimal point as '.'.
                float sTime = Float.parseFloat(tempData[1]) / (float) 1000.0;
                if (i != tempTimeData.length - 1) {
                    StrCorrectTime = StrCorrectTime + String.format(Locale.ROOT, "%.1f", sTime) + ",";
                    sub_level = sub_level + tempData[0] + ",";
                } else {
                    StrCorrectTime = StrCorrectTime + String.format(Locale.ROOT, "%.1f", sTime);
                    sub_level = sub_level + tempData[0];
                }

            }
        }
        // The level number is the entry's index i, not a value in the string. It still counts up
        // past entries that are skipped.
        for (int i = 0; i < tempLevelData.length; i++) {
            String levelData[] = tempLevelData[i].split(",");
            if (levelData.length != 0) {
                Log.d("Variable_T", "length:" + levelData.length);
                // Entries with a single field add nothing to ask_level or integration.
                if (levelData.length > 1) {
                    if (DEBUG_MODE) Log.e("Variable_T", "leveldata[1]:" + levelData[1]);
                    // Appends the index once per correct answer, each followed by a comma. For
                    // "5,3;4,2", Ask_Level is "0,0,0,1,1," and Integration is
                    // "level-0,question-5,correct-3;level-1,question-4,correct-2". A count that
                    // does not parse becomes 0 through getStringToInt, so it adds nothing.
                    for (int j = 0; j < getStringToInt(levelData[1]); j++) {
                        ask_level = ask_level + i + ",";
                    }
                    if (i != tempLevelData.length - 1) {
                        integration = integration + "level" + "-" + i + "," + "question" + "-" + levelData[0] + "," + "correct" + "-" + levelData[1] + ";";
                    } else {
                        integration = integration + "level" + "-" + i + "," + "question" + "-" + levelData[0] + "," + "correct" + "-" + levelData[1];
                    }
                }
            }
        }
        if (DEBUG_MODE) Log.d("variable", "0705 correct_level=" + sub_level);
        if (DEBUG_MODE) Log.d("variable", "0705 correct_time=" + StrCorrectTime);
        if (DEBUG_MODE) Log.d("variable", "0705 ask_level=" + ask_level);
        if (DEBUG_MODE) Log.d("variable", "0705 integration=" + integration);
        // All four fields are overwritten together, including with empty strings when no entry was
        // usable.
        _RecordDB.Correct_Level = sub_level;
        _RecordDB.Correct_Time = StrCorrectTime;
        _RecordDB.Ask_Level = ask_level;
        _RecordDB.Integration = integration;

    }

    /**
     * saveApiToUserdb is cleared before the token check, so it ends up false even on the early
     * return. The branch test compares two different fixed strings, so the community path runs:
     * IsCommunity becomes true and GetMemberAPI is called.
     */
    public static void copyCoundData(boolean isTokenInvalid) {
        saveApiToUserdb = false;
        if (isTokenInvalid) {
            return;
        }
        // every product other than com.dalrito.mesoda uses community members
        if (!"com.soda40".equals("com.dalrito.mesoda")) {
            Global.IsCommunity = true;
            ApiConnection.GetMemberAPI();
        } else {
            Global.IsCommunity = false;
            ApiConnection.GetUserAPI();
        }
    }


    /**
     * Loops over every stored user. Each member is loaded into the shared UserDB with
     * SelectByMember immediately before the argument-less getTraingRecordAPI call, giving one
     * request per stored user. Afterwards, UserDB holds the last member selected.
     */
    public static void GetCouldRecords() {
        if (DEBUG_MODE) Log.d("login", "alder GetCouldRecords");

        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
        String member_code = "";


        arrayList = UserDB.SelectAllUser();
        if (DEBUG_MODE) Log.d("login", "alder arrayList.size =" + arrayList.size());

        if (arrayList.size() != 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                // Each row must hold a "member_code" entry, or toString on the missing value
                // throws.
                member_code = arrayList.get(i).get("member_code").toString();
                UserDB.SelectByMember(member_code);
                ApiConnection.getTraingRecordAPI();
            }
        }
    }


    /**
     * Builds a MemberData from the fields of the currently loaded UserDB and sends it, but only
     * when getWifiState reports a connected network. Otherwise nothing is sent and no retry is
     * scheduled here.
     */
    public static void SendMemberToCloud(Context context) {
        if (DEBUG_MODE) {
            Log.d("variable", "SendMemberToCloud");
        }
        boolean wifiState = getWifiState(context);

        if (wifiState) {
            MemberData memberData = new MemberData();
            // In community mode the member code is UserDB.Member_Code; otherwise the user account
            // stands in as the code.
            if(Global.IsCommunity) {
                memberData.setmember_code(UserDB.Member_Code);
            }else{
                memberData.setmember_code(UserDB.User_Account);
            }
            memberData.setmember_name(UserDB.User_Name);
            memberData.setarea_name(UserDB.getUserCommunity());
            memberData.setsex(UserDB.User_Gender);
            memberData.setweight(UserDB.WEIGHT);
            memberData.setheight(UserDB.HEIGHT);
            // The birthday is joined with '-' from the stored parts as they are, with no zero
            // padding added here.
            memberData.setbirthday(UserDB.User_Birth + "-" + UserDB.User_Birth_Month + "-" + UserDB.User_Birth_Day);
            memberData.setins_upload(UserDB.Ins_Upload);
            memberData.setupd_upload(UserDB.Upd_Upload);
            memberData.setdel_upload(UserDB.Del_Upload);
            if (DEBUG_MODE) Log.d("Ins_Update", "SendMemberToCloud:" + UserDB.Ins_Upload);
            ApiConnection.SendMemberAPI(memberData);
        }
    }


    /**
     * Sends one MemberData for each row returned by UserDB.SelectUPdateUser, using fixed flags:
     * ins_upload false, upd_upload true and del_upload true. Unlike SendMemberToCloud, it does not
     * check connectivity first. Every listed column must be present in each row, or toString
     * throws.
     */
    public static void UserDBSend() {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
        String birthYear, birthMonth, birthDay;
        arrayList = UserDB.SelectUPdateUser();
        if (arrayList.size() != 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                MemberData memberData = new MemberData();
                memberData.setmember_code(arrayList.get(i).get("Member_Code").toString());
                memberData.setmember_name(arrayList.get(i).get("User_Name").toString());
                memberData.setarea_name(arrayList.get(i).get("User_Community").toString());
                memberData.setsex(arrayList.get(i).get("User_Gender").toString());

                birthYear = arrayList.get(i).get("User_Birth").toString();
                birthMonth = arrayList.get(i).get("User_Birth_Month").toString();
                birthDay = arrayList.get(i).get("User_Birth_Day").toString();

                memberData.setbirthday(birthYear + "-" + birthMonth + "-" + birthDay);
                memberData.setapp_name("soda");
                memberData.setins_upload("false");
                memberData.setupd_upload("true");
                memberData.setdel_upload("true");
                memberData.setheight(arrayList.get(i).get("HEIGHT").toString());
                memberData.setweight(arrayList.get(i).get("WEIGHT").toString());
                // The account is taken from NowSystem.account through ApiEncrypt.decryptData, so
                // NowSystem must be loaded before this runs.
                memberData.setaccount(ApiEncrypt.decryptData(NowSystem.account));
                if (DEBUG_MODE) Log.d("Ins_Update", "UserDBSend: false");
                ApiConnection.SendMemberAPI(memberData);
                if (DEBUG_MODE) Log.d("", "birch" + memberData);
            }
        }
    }

    /**
     * Uploads every row from SelectUPdateUser. As a side effect, the shared RecordDB Correct_Time,
     * Correct_Level and Training_Code are left holding the last row's values.
     */
    public static void RecordSend() {
        ArrayList<HashMap<String, Object>> arrayList = new ArrayList<>();
        arrayList = RecordDB.SelectUPdateUser();
        Log.d("logo", "alder arrayList.recordsize =" + arrayList.size());
        if (arrayList.size() != 0) {
            for (int i = 0; i < arrayList.size(); i++) {
                RecordDB.Correct_Time = (String) arrayList.get(i).get("Correct_Time");
                RecordDB.Correct_Level = (String) arrayList.get(i).get("Correct_Level");
                // Training_Code is parsed from the row's text form; a non-numeric value throws
                // NumberFormatException and stops the remaining uploads.
                RecordDB.Training_Code = Long.valueOf(arrayList.get(i).get("Training_Code").toString());
                RecordData recordData = new RecordData();
                recordData.setappname(Global.MachineType);
                if(Global.IsCommunity)
                    recordData.setemail(arrayList.get(i).get("Member_Code").toString());
                else
                    recordData.setemail(UserDB.User_Account);
                // The stored item number is turned into its name, so "2" is sent as
                // "coordination".
                String trainingName = getTrainingItem(arrayList.get(i).get("Training_Item").toString());
                recordData.settraining_type(trainingName);
                // These integer columns are parsed with Integer.parseInt; any empty or non-numeric
                // value throws and ends the loop.
                recordData.settraining_time(Integer.parseInt(arrayList.get(i).get("Training_Time").toString()));
                recordData.settraining_date(arrayList.get(i).get("Training_Date").toString());
                recordData.settotal_number(Integer.parseInt(arrayList.get(i).get("Training_Number").toString()));
                recordData.setanswer_number(Integer.parseInt(arrayList.get(i).get("Correct_Number").toString()));
                recordData.setfraction(Integer.parseInt(arrayList.get(i).get("Score").toString()));
                recordData.setdifficulty(Integer.parseInt(arrayList.get(i).get("Training_Level").toString()));
                recordData.setans_level(arrayList.get(i).get("Integration").toString());
                recordData.setans_time(arrayList.get(i).get("Correct_Level").toString(), arrayList.get(i).get("Correct_Time").toString());
                ApiConnection.SendTraingRecordAPI(recordData);
                if (DEBUG_MODE) Log.d("logo", "alder 0508 Correct_Time=" + RecordDB.Correct_Time);
                if (DEBUG_MODE) Log.d("logo", "alder 0508 Correct_Level=" + RecordDB.Correct_Level);
                if (DEBUG_MODE) Log.d("logo", "alder 0508 Training_Item=" + arrayList.get(i).get("Training_Item").toString());
            }
        }
    }

    /**
     * Maps "0" to "4" onto the five training names. Any other value, including an unknown number,
     * falls back to "reaction", the same name as "0".
     */
    public static String getTrainingItem(String item) {
        String trainingItem = "reaction";
        if (item.equals("0")) {
            trainingItem = "reaction";
        } else if (item.equals("1")) {
            trainingItem = "attention";
        } else if (item.equals("2")) {
            trainingItem = "coordination";
        } else if (item.equals("3")) {
            trainingItem = "memory";
        } else if (item.equals("4")) {
            trainingItem = "rhythm";
        }

        return trainingItem;
    }

    /**
     * The inverse of getTrainingItem: for example, "memory" gives 3. Unknown names give 0, the
     * same ID as "reaction".
     */
    public static int getTrainingItemID(String Item) {
        int trainingID = 0;
        if (Item.equals("reaction")) {
            trainingID = 0;
        } else if (Item.equals("attention")) {
            trainingID = 1;
        } else if (Item.equals("coordination")) {
            trainingID = 2;
        } else if (Item.equals("memory")) {
            trainingID = 3;
        } else if (Item.equals("rhythm")) {
            trainingID = 4;
        }

        return trainingID;
    }

    /**
     * Sends a single record built directly from the given RecordDB's fields. Unlike RecordSend,
     * the item is passed as its number through setinttraining_type rather than converted to a
     * name.
     */
    public static void SendTraingDataToCloud(RecordDB recordDB) {
        if (DEBUG_MODE) {
            Log.d("viariable", "SendTraingDataToCloud");
        }
        RecordData recordData = new RecordData();
        recordData.setappname(Global.MachineType);
        // In community mode the record's member code is used; otherwise the account of the shared
        // UserDB is used, not a field of recordDB.
        if(Global.IsCommunity)
            recordData.setemail(recordDB.Member_Code);
        else
            recordData.setemail(UserDB.User_Account);

        recordData.setinttraining_type(recordDB.Training_Item);
        recordData.settraining_date(recordDB.Training_Date);
        recordData.settraining_time(recordDB.Training_Time);
        recordData.settotal_number(recordDB.Training_Number);
        recordData.setanswer_number(recordDB.Correct_Number);
        recordData.setfraction(recordDB.Score);
        recordData.setdifficulty(recordDB.Training_Level);
        recordData.setans_level(recordDB.Integration);
        recordData.setans_time(recordDB.Correct_Level, recordDB.Correct_Time);
        if (DEBUG_MODE) Log.d("dune", "record =" + recordDB.toString());
        ApiConnection.SendTraingRecordAPI(recordData);
    }

    /**
     * Returns true for any connected active network, whatever its type. It returns false when
     * there is no active network or it is not connected.
     */
    public static boolean getWifiState(Context context) {
        if (DEBUG_MODE) {
            Log.d("variable", "getWifiState");
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return false;
        } else if (networkInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Average_Score holds ';'-separated "sum-count" pairs, one per item. The result is the integer
     * average capped at 100. For example, "450-5" gives 90 and "1200-10" gives 100. A missing
     * item, a malformed pair or a zero sum or count gives 0.
     */
    public static int getAverScore(int _item) {
        String[] Aver_Score = UserDB.Average_Score.split(";");
        String[] aScore;
        int score;
        if (DEBUG_MODE) Log.d("variabel", "getAverScore UserDB.Average_Score=" + UserDB.Average_Score);
        if (DEBUG_MODE) Log.d("variabel", "getAverScore UserDB.User_ID=" + UserDB.User_ID);
        if (DEBUG_MODE) Log.d("variabel", "getAverScore UserDB.Member_Code=" + UserDB.Member_Code);
        if ((Aver_Score.length == 0) || (Aver_Score.length <= _item)) {
            return 0;
        }
        aScore = Aver_Score[_item].split("-");
        if (aScore.length != 2) return 0;

        // Both parts must parse as integers; a non-numeric part throws NumberFormatException
        // instead of returning 0.
        if (Integer.parseInt(aScore[0]) == 0) return 0;
        if (Integer.parseInt(aScore[1]) == 0) return 0;

        score = Integer.parseInt(aScore[0]) / Integer.parseInt(aScore[1]);

        return (score <= 100) ? score : 100;
    }

    /**
     * Adds one score to the item's running "sum-count" pair. For example, "450-5" with a score of
     * 80 becomes "530-6". It returns without change if Average_Score is null, the item is out of
     * range or the pair is malformed.
     */
    public static void setAverScore(int _item, int _score) {
        if (UserDB.Average_Score == null) return;
        String[] Aver_Score = UserDB.Average_Score.split(";");
        String[] aScore;
        if ((Aver_Score.length == 0) || (Aver_Score.length <= _item)) return;

        aScore = Aver_Score[_item].split("-");
        if (aScore.length != 2) return;

        Aver_Score[_item] = (Integer.parseInt(aScore[0]) + _score) + "-" + (Integer.parseInt(aScore[1]) + 1);
        // The string is rebuilt from exactly four entries, each ending in ';'. So there must be at
        // least four entries, and any entries after the fourth are not written back.
        UserDB.Average_Score = Aver_Score[0] + ";" + Aver_Score[1] + ";" + Aver_Score[2] + ";" + Aver_Score[3] + ";";
        if (DEBUG_MODE) Log.d("variable", "alder UserDB.Average_Score=" + UserDB.Average_Score);
    }

    public static int ImageNameToRID(String imageName) {
        // Looks up drawables in the fixed "com.dalrito.bodycharger" package. getIdentifier returns
        // 0 when no such resource exists. NowActivity must be set.
        int resID = NowActivity.getResources().getIdentifier(imageName, "drawable", "com.dalrito.bodycharger");
        return resID;
    }

    /**
     * Converts with F = C * 1.8 + 32 and rounds to one decimal through SetDecimalPlace; for
     * example, 37.0 gives 98.6.
     */
    public static double CelciusToFahrenheit(double celcius) {
        double fahrenheit = ((celcius * 1.8) + 32.0);
        return SetDecimalPlace(fahrenheit, 1);
    }

    /**
     * Reads the input two hex digits at a time, and each pair becomes one char; for example,
     * "4142" gives "AB". Input shorter than 2 returns null. An odd length throws when the last
     * substring runs past the end.
     */
    public static String HexToASII(String AsiiStr) {
        String Result = null, tmp;
        int i, j;
        if (AsiiStr.length() < 2) return null;
        StringBuilder Str = new StringBuilder();
        for (i = 0; i < AsiiStr.length(); i += 2) {
            j = i + 2;
            tmp = AsiiStr.substring(i, j);
            Str.append((char) Integer.parseInt(tmp, 16));
        }
        Result = new String(Str);
        return Result;
    }

    /**
     * Appends Integer.toHexString for each char with no padding, so "AB" gives "4142". A char
     * below 0x10 yields a single digit, so the output does not always split back into pairs for
     * HexToASII.
     */
    public static String StringToHex(String s) {
        StringBuffer strbuf = new StringBuffer();
        char[] chars = s.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            strbuf.append(Integer.toHexString(chars[i]));
        }

        return strbuf.toString();
    }

    /**
     * Formats with at most place fraction digits and parses the text back to a double. Locale.ROOT
     * keeps '.' as the decimal mark. NumberFormat rounds half-even by default, so 2.25 with place
     * 1 gives 2.2.
     */
    public static double SetDecimalPlace(double data, int place) {
        double dec;
        NumberFormat formatter;
        formatter = NumberFormat.getInstance(Locale.ROOT);
        formatter.setMaximumFractionDigits(place);
        dec = Double.valueOf(formatter.format(data));
        return dec;
    }

    /**
     * Splits a count of seconds into minutes and seconds, each padded to two digits; for example,
     * 125 gives "02:05". Minutes above 99 print with more digits.
     */
    public static String getTimerString(int Time) {
        int minute = Time / 60;  // 分
        int second = Time % 60; // 秒小於10時，十位數補0
        String timerStr = SetIntegerPlace(minute, 2) + ":" + SetIntegerPlace(second, 2);

        return timerStr;
    }

    /**
     * Joins the elements with commas and no trailing comma; an empty array gives "".
     */
    public static String StringAryToString(String[] StringAry) {
        String SS = "";
        for (int i = 0; i < StringAry.length; i++) {
            SS = SS + StringAry[i];
            if (i < StringAry.length - 1) {
                SS = SS + ",";
            }
        }
        return SS;
    }

    /**
     * Returns 0 for anything Integer.parseInt rejects, including null. Contrast StringToInt below,
     * which falls back to 1.
     */
    public static int getStringToInt(String str) {
        int ans = 0;
        try {
            ans = Integer.parseInt(str);

        } catch (Exception e) {
            if (DEBUG_MODE) Log.e("Variable_T", e.getMessage().toString());
            ans = 0;
        }
        return ans;
    }

    /**
     * Unlike getStringToInt, there is no fallback here: any non-numeric element throws
     * NumberFormatException.
     */
    public static int[] StringAryToIntAry(String[] StringAry) {
        int[] IntAry = new int[StringAry.length];
        for (int i = 0; i < IntAry.length; i++) {
            IntAry[i] = Integer.parseInt(StringAry[i]);
        }
        return IntAry;
    }

    /**
     * Returns an empty array when the input is null, has no elements or starts with an empty
     * string. Later empty elements become 0, so {"1.5","","2"} gives {1.5, 0, 2}.
     */
    public static float[] StringAryToFloatAry(String[] StringAry) {
        float FloatAry[] = new float[0];

        if ((StringAry != null) && (StringAry.length > 0) && (!StringAry[0].equals(""))) {
            FloatAry = new float[StringAry.length];
            for (int i = 0; i < FloatAry.length; i++) {
                if (StringAry[i].equals("") == false) {
                    FloatAry[i] = Float.parseFloat(StringAry[i]);
                } else {
                    FloatAry[i] = 0;
                }
            }
        }

        return FloatAry;
    }

    /**
     * Pads with leading zeros to at least place digits and turns off grouping; for example, (7, 2)
     * gives "07". It uses the default locale's NumberFormat, so the digits follow that locale.
     */
    public static String SetIntegerPlace(int data, int place) {
        NumberFormat formatter;
        formatter = NumberFormat.getInstance();
        formatter.setGroupingUsed(false);
        formatter.setMinimumIntegerDigits(place);

        return formatter.format(data);
    }

    public static String GatDate() {
        // 取得系統時間
        Calendar cal = Calendar.getInstance();
        String Date = "";
        int year = cal.get(Calendar.YEAR);       //獲取年月日
        int month = cal.get(Calendar.MONTH) + 1;   //獲取月份，0表示1月份
        int day = cal.get(Calendar.DAY_OF_MONTH);    //獲取當前天數
        // The month is shifted by one because Calendar months count from 0. Month and day are
        // padded to two digits, giving a yyyy-MM-dd layout.
        Date = year + "-" + SetIntegerPlace(month, 2) + "-" + SetIntegerPlace(day, 2);
        if (DEBUG_MODE) Log.d("Date", "Date++++++++++" + Date);
        return Date;
    }

    public static String GetTime() {
        // 取得系統時間
        String Time = "";
        Calendar cal = Calendar.getInstance();
        int hour = cal.get(Calendar.HOUR_OF_DAY);//獲取小時
        int minute = cal.get(Calendar.MINUTE);    //獲取分鐘
        int second = cal.get(Calendar.SECOND);    //獲取秒
        // Uses the 24-hour field and pads each part, giving HH:mm:ss.
        Time = SetIntegerPlace(hour, 2) + ":" + SetIntegerPlace(minute, 2) + ":" + SetIntegerPlace(second, 2);
        return Time;
    }

    public static int GetWeekOfYear() {

        Calendar calendar = Calendar.getInstance();
        // The week number follows the default locale's rules for the first day of the week and the
        // minimum days in the first week.
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    // 取得使用者輸入的圖片，存進手機
    public static void saveMerchandiseImgToSD(Bitmap bitmap, String fileName) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        //產生手機照片存取檔案
        File dir = new File(Environment.getExternalStorageDirectory() + "" + File.separator + "Temp Monitor App/" + fileName + ".png");
        try {
            //建立檔案並寫入
            dir.createNewFile();
            FileOutputStream fo = new FileOutputStream(dir);
            fo.write(bytes.toByteArray());
            //記得要關閉寫入狀態
            fo.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 從手機讀取存好的圖片
    public static Bitmap loadingImgToSD(String fileName) {
        //讀取圖片檔案
        File dir = new File(Environment.getExternalStorageDirectory() + "" + File.separator + "Temp Monitor App/" + fileName + ".png");
        // Reads the same path that saveMerchandiseImgToSD writes. The method returns null if the
        // file cannot be opened, since FileNotFoundException is an IOException, or if
        // BitmapFactory cannot decode it.
        Uri uri = Uri.fromFile(dir);
        Bitmap bitmap = null;
        ContentResolver cr = NowActivity.getContentResolver();
        try (InputStream in = cr.openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    /**
     * Returns the parsed value, or 1 when the text is not a valid integer.
     */
    public static int StringToInt(String value) {
        int result = 1;
        try {
            result = Integer.parseInt(value);
        } catch (NumberFormatException nfe) {

        }

        return result;
    }

    /**
     * 將long型的時間根據pattern轉換成String
     *
     * @param delaySeconds
     * @param pattern
     * @return
     */
    public static String longToString(long delaySeconds, String pattern) {
        // The value goes to Date(long), so it is read as milliseconds since the epoch despite the
        // parameter name.
        Date date = new Date(delaySeconds);
        return dateToString(date, pattern);
    }

    /**
     * 將時間加以某值再將long型時間根據pattern轉換成String
     *
     * @param delaySeconds
     * @param pattern
     * @param Minute
     * @return
     */
    public static String longAddMonth(long delaySeconds, String pattern, int Minute) {
        // longToDate first truncates the time to the precision of the pattern; the given number of
        // minutes is then added. For example, with "yyyy-MM-dd HH:mm" any seconds are dropped
        // before the minutes are added.
        Date date = longToDate(delaySeconds, pattern);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.add(Calendar.MINUTE, Minute);//增加xx分钟
        return dateToString(cal.getTime(), pattern);
    }

    /**
     * 將long轉換成date
     *
     * @param delaySeconds
     * @param pattern
     * @return
     */
    public static Date longToDate(long delaySeconds, String pattern) {
        // Formatting and then parsing with the same pattern drops every field the pattern lacks.
        // With "yyyy-MM-dd", for example, the result is midnight of that day in the default time
        // zone.
        Date date = new Date(delaySeconds);
        return stringToDate(dateToString(date, pattern), pattern);
    }

    /**
     * 將Date根據pattern轉換成String
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String dateToString(Date date, String pattern) {
        // SimpleDateFormat uses the default locale and time zone here; a new formatter is created
        // on each call.
        return new SimpleDateFormat(pattern).format(date);
    }

    /**
     * 將String根據pattern轉換成Date
     *
     * @param time
     * @param pattern
     * @return Date
     */
    public static Date stringToDate(String time, String pattern) {
        Date date = null;
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        try {
            // On a ParseException the stack trace is printed and the method returns null.
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * 將string根據pattern轉換成long
     *
     * @param time
     * @param pattern
     * @return long
     */
    public static long stringToLong(String time, String pattern) {
        // The initial value is the current time. If parsing throws, date keeps that value, so a
        // string that cannot be parsed returns the current time in milliseconds.
        Date date = new Date();
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.ROOT);
        try {
            date = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (date == null) {
            return 0;
        }

        return date.getTime();
    }

    /**
     * 將date轉換成long
     *
     * @param date
     * @return
     */
    public static long dateToLong(Date date) {
        return date.getTime();
    }

    public static Long changeDateToMillis(String timeStr) {
        // The time part is separated by hyphens, not colons, so the input must use "HH-mm-ss".
        // When parsing fails, the result stays 0.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        long startTime = 0;
        try {
            startTime = simpleDateFormat.parse(timeStr).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return startTime;
    }

    public static String changeMillisToDate(String Millis) {
        Calendar cal = Calendar.getInstance();
        String dateFormat = "yyyy-MM-dd HH:mm:ss";
        // Formats the current Calendar time as yyyy-MM-dd HH:mm:ss using Android's DateFormat.
        String strDate = DateFormat.format(dateFormat, cal.getTime()).toString();

        return strDate;
    }

    public static String getContractTime(String Product) {
        String contractTime = "0";
        //com.dalrito.mesoda.course.1
        //com.dalrito.mesoda.course.6
        //com.dalrito.mesoda.course.c
        String tContractTime = Product.replace("com.dalrito.mesoda.course.", "");
        // Product must have at least one character after the prefix, or charAt(0) throws. The
        // first character decides the term: '1' gives 1, '6' gives 6, 'c' gives 12 and anything
        // else gives "0", e.g. "com.dalrito.mesoda.course.c" gives "12".
        char key = tContractTime.charAt(0);
        switch (key) {
            case '1':
                contractTime = "1";
                break;
            case '6':
                contractTime = "6";
                break;
            case 'c':
                contractTime = "12";
                break;
            default:
                contractTime = "0";
                break;
        }
        return contractTime;
    }

    public static void CloseKeyboard() {

        // Only acts when the input method manager reports itself active. It then toggles the soft
        // keyboard rather than hiding it for a particular view.
        InputMethodManager imm = (InputMethodManager) NowActivity.getSystemService(NowActivity.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public static void TimerStart() {
        if (DEBUG_MODE) Log.d("Cedar", "TimerStart:" + CountDown);
        // Posts the first tick one second from now; CountDown is not reset, so it continues from
        // whatever value callers set.
        TimerLoop.postDelayed(runnable, 1000);
    }

    /**
     * Removes every pending tick and zeroes CountDown; TimerPause below removes the ticks but
     * keeps the count.
     */
    public static void TimerStop() {
        CountDown = 0;
        TimerLoop.removeCallbacks(runnable);
    }

    public static void TimerPause() {
        TimerLoop.removeCallbacks(runnable);
    }

    /**
     * Holds one ProgressDialog at a time. setStartingRun replaces the reference without dismissing
     * an earlier dialog, and setCompletingRun dismisses the one currently held.
     */
    private static ProgressDialog pDialog = null;

    public static void setStartingRun(String title, boolean isOpaque, boolean Cancelable, Activity activity) {
        pDialog = new ProgressDialog(activity);
        pDialog.setMessage(title);
        // The isOpaque argument controls whether the progress is indeterminate; nothing else uses
        // it.
        pDialog.setIndeterminate(isOpaque);
        pDialog.setCancelable(Cancelable);
        pDialog.show();
    }

    public static void setCompletingRun() {
        if (pDialog != null) {
            pDialog.dismiss();
        }
        pDialog = null;
    }

    /**
     * Returning false from onCreateActionMode stops the text selection action mode from starting,
     * so no copy or paste toolbar appears. setImeOptions replaces any IME options set before with
     * IME_FLAG_NO_EXTRACT_UI, which keeps the full-screen extract editor from opening.
     */
    public static void closeLockEditCopy(EditText editText) {
        editText.setCustomSelectionActionModeCallback(new android.view.ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(android.view.ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(android.view.ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(android.view.ActionMode mode) {

            }
        });
        editText.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
    }

    public static String checkSpoz(String packageName, PackageManager packageManager) {
        // spoz packages are redirected to the multiplayer app when it is installed
        if (!packageName.contentEquals("com.dalrito.spoz") && !packageName.contentEquals("com.dalrito.spoz.community")) {
            return packageName;
        }

        // The package counts as installed here when PackageManager returns a launch intent for it;
        // a null intent keeps the given name.
        Intent ispoz = packageManager.getLaunchIntentForPackage("com.dalrito.spoz.multiplayer");
        if (ispoz != null) {
            return "com.dalrito.spoz.multiplayer";
        }

        return packageName;
    }

    public static enum guideSound {
        s01,
        s02,
        s02_next,
        s03,
        s03_next,
        s04,
        s04_next,
        s05,
        s06,
        s10_1,
        s12,
        s16_1,
        s19
    }

    public static enum DailyCourse {
        FirstOpen,
        None,
        Play,
        PauseGame,
        NextItem,
        Finish,
        Unlink,
        Course,
        HomeClose,
        CloseApp
    }

}
