/*
 * Keeps the daily-training session as static state that every caller shares: a list of DailyData
 * items, two independent cursors into it, flags for how the session was opened, and a separate
 * detection list. setJson takes either raw JSON or a link whose payload follows "?data=". It
 * stores that text and reconciles the account and member code with Global and the stored system
 * record. encodingJson then fills dailyData and points both cursors at the first unfinished item.
 * Callers step through items either with getNowItem, getNextItem and setNowItemFinish, which move
 * isort, or with haveNextDailyData, getNextDailyData and setFinishOneDaily, which move
 * nowDailyData.
 */
package com.dalrito.library;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.DailyData;
import com.dalrito.protocol.Global;
import com.dalrito.sql.SystemDB;
import com.soda40.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Parameter {

    public static final String KadaCommunity = "com.dalrito.kada";

    public static final String AI_Exercise_Specialty = "com.dalrito.aiexercise.community";

    public static final String AI_Exercise = "com.dalrito.aiexercise";

    public static final String SODA_community = "com.soda40";
    public static final String MeSODA_community = "com.dalrito.mesoda.community";
    public static final String BrainRichCommunity = "com.MemoryBillionaire.PR";
    public static final String SPOZ_community = "com.dalrito.spoz.community";
    public static final String SPOZ_multiplayer = "com.dalrito.spoz.multiplayer";
    public static final String SPOZ_personal = "com.dalrito.spoz";
    public static final String SODA_health = "com.soda.health";
    public static final String BrainRich = "com.dalrito.brainrich";
    public static final String MeSODA_personal = "com.dalrito.mesoda";
    public enum dalriTo{
        brainrich,
        brainrich_community,
        soda,
        me_soda,
        me_soda_community,
        spoz_community,
        spoz,
        kada
    }
    /**
     * Each link prefix ends in "//?data=", which is the marker setJson cuts off to reach the JSON
     * payload.
     */
    public static final String urlBrainRich = "com.dalrito.brainrich.training://?data=";
    public static final String urlBrainRichCommunity = "com.dalrito.brainrich-community.training://?data=";
    public static final String urlKada = "com.dalrito.kada.training://?data=";
    public static final String urlSoda = "com.dalrito.soda.training://?data=";
    public static final String urlMeSoda = "com.dalrito.me-soda.training://?data=";
    public static final String urlMeSodaCommunity = "com.dalrito.me-soda-community.training://?data=";
    public static final String urlSpoz = "com.dalrito.spoz.training://?data=";
    public static final String urlSpozCommunity = "com.dalrito.spoz-community.training://?data=";
    public static final String url_SODA_health = "market://details?id=com.soda.health";
    public static final String url_SODA_community = "market://details?id=com.soda40";
    public static final  String url_BrainRich = "";
    public static final  String url_BrainRich_community = "";
    public static final String url_SODA_personal = "market://details?id=com.dalrito.soda";
    public static final String url_SPOZ_community = "https://play.google.com/store/apps/details?id=com.dalrito.spoz.community";
    public static final String url_SPOZ_personal = "https://play.google.com/store/apps/details?id=com.dalrito.spoz";
    public static final  String url_MeSODA_community = "";

    public static final int b_Rich_C = 11;
    public static final int b_Rich =1;
    public static final int SPOZ_C =2;
    public static final int SPOZ_P =3;
    public static final int SODA_C = 4;
    public static final int MeSODA_P =5;
    public static final int SODA_H =6;
    public static final int MeSODA_C =51;
    public static final int AI_EXE = 0;

    public enum DailyState{
        NextItem,
        Finish,
        Loading,
        STOP,
        OPEN

    }
    /**
     * encodingJson and clear assign a new list to this field, so a list taken earlier from
     * getDailyData stops being the live one after either call. encodingJsonManual and the build
     * methods change the current list in place instead.
     */
    public static ArrayList<DailyData> dailyData = new ArrayList<>();

    /**
     * Cursor for haveNextDailyData, getNextDailyData, setFinishOneDaily and the two summary
     * builders. It ranges from 0 to dailyData.size(), and a value equal to the size means nothing
     * is left.
     */
    private static int nowDailyData=0;

    /**
     * Cursor for getNowItem, getNextItem and setNowItemFinish. It moves independently of
     * nowDailyData, except when encodingJson or clear sets both.
     */
    private static int isort = 0;

    private static boolean sodaOpen = false;

    /**
     * Set by setFromOtherAppOpen and cleared by Init and setFinish; it starts as false.
     */
    private static boolean OpenDailyTask;
    public static void setFromOtherAppOpen() {
        OpenDailyTask = true;
    }

    public static boolean IsOpenDailyTask() {
        return OpenDailyTask;
    }


    public static void OpenBySODA(boolean value) {
        sodaOpen = value;
    }

    public static boolean IsUseSODAOpen() { return sodaOpen; }

    private static String myJSON = "";
    /**
     * The extracted text is stored in myJSON before parsing, so getJson returns it even when
     * parsing fails. The method returns true whenever it does not throw.
     */
    public static boolean setJson(String one) {
        if(Variable.DEBUG_MODE) Log.w("LuLu", "get json:" + one);

        String[] first = one.split("//");
        if(one.substring(0,1).contentEquals("{") || first.length <= 0){
            myJSON = one;
        }else{
            myJSON = one.substring((first[0]+"//?data=").length(),one.length());
        }
        if(Variable.DEBUG_MODE) Log.w("LuLu", "setJson js:" + myJSON);

        try {
            JSONObject jdata = new JSONObject(myJSON);
            String memberCode = jdata.getString("memberCode");
            Global.setMemberCode(memberCode);

            String account = jdata.getString("account");
            // Loads the stored system record so that its account can be compared with the account
            // in the payload.
            SystemDB db = new SystemDB(Variable.NowActivity);
            db.Select();

            // If the payload account equals this fixed value, or the app is not in community mode,
            // Global receives the stored account encrypted. Otherwise the payload account is used
            // as given.
            if (account.contentEquals("tW+BGVQzY9Mcj2YA0lUDgg==") || !Global.IsCommunity) {
                Global.setAccount(ApiEncrypt.encryptData(db.account));
            } else {
                Global.setAccount(account);
                // An account that differs from the stored one resets the saved login: the password
                // and community name are blanked and the record is saved under the new account. In
                // community mode the user table is also emptied.
                if(!Global.getAccount().contentEquals(db.account)){
                    if(Global.IsCommunity){
                        Variable.UserDB.cleanTable();
                        Variable.NowSystem.account = Global.getAccount();
                        Variable.NowSystem.password = "";
                        Variable.NowSystem.community_name = "";
                        Variable.NowSystem.community_id = "";
                        Variable.NowSystem.Save();
                    }else{
                        Variable.NowSystem.account = Global.getAccount();
                        Variable.NowSystem.password = "";
                        Variable.NowSystem.community_name = "";
                        Variable.NowSystem.community_id = Global.getMemberCode();
                        Variable.NowSystem.Save();
                    }
                }
            }
        } catch (JSONException e) {
            // JSON errors, such as a missing "memberCode" or "account", are only printed. Any
            // values set before the failing key stay set.
            e.printStackTrace();
        }
        return true;
    }

    public static String getJson() {
        return myJSON;
    }

    private static String memCode = "";
    public static void setMemCode(String one) {
        memCode = one;
    }

    /**
     * An empty member code falls back to the account held by Global.
     */
    public static String getMemCode() {
        if(memCode.contentEquals("")){
            return Global.getAccount();
        }
        return memCode;
    }

    private static String urlDaily = "";

    public static void setUrlDaily(String one) {
        // An empty argument is replaced by a URL built from the api_url resource, the daily-task
        // path and a member code. In community mode that code is Global's member code, decrypted;
        // otherwise it comes from the user database.
        if(one.contentEquals("")){
            if(Global.IsCommunity){
                one = Variable.NowActivity.getString(R.string.api_url)+ ApiConstant.getDailyTackURL()+ApiEncrypt.decryptData(Global.getMemberCode());
                if(Variable.DEBUG_MODE) Log.w("0409", "url:" + one);
            }else{
                one = Variable.NowActivity.getString(R.string.api_url)+ ApiConstant.getDailyTackURL()+Variable.UserDB.getMemberCode();
            }
        }
        urlDaily = one;
    }

    public static String getUrlDaily() {
        return  urlDaily;
    }

    /**
     * Resets only the open flags and the stored JSON; the item list and the cursors are left for
     * clear.
     */
    public static void Init() {
        sodaOpen = false;
        OpenDailyTask = false;
        myJSON = "";
    }

    /**
     * Full reset: both cursors go to 0, a new empty list replaces the old one, and Init resets the
     * flags.
     */
    public static void clear() {
        isort = 0;
        nowDailyData = 0;
        dailyData = new ArrayList<>();
        Init();
    }

    /**
     * Copies account and memberCode straight into the system record and the user database fields
     * without saving them. A JSON error is printed, the method still returns true, and any field
     * set before the failure is kept.
     */
    public static boolean encodingAccount(String json) {
        try {
            JSONObject jdata = new JSONObject(json);
            Variable.NowSystem.account = jdata.getString("account");
            Variable.UserDB.Member_Code = jdata.getString("memberCode");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Replaces dailyData with the "data" array parsed by Gson. It then sets isort and nowDailyData
     * together to the first item whose isFinished is 0; for flags [1,1,0,0] the loop returns with
     * both at 2.
     */
    public static boolean encodingJson(String json) {
        try {
            JSONObject data = new JSONObject(json);
            JSONArray jarry = data.getJSONArray("data");

            dailyData = new Gson().fromJson(jarry.toString(), new TypeToken<ArrayList<DailyData>>() {
            }.getType());
            isort = 0;
            for (DailyData one : dailyData) {
                if (one.getIsFinished() == 0) {
                    nowDailyData = isort;
                    return true;
                }
                isort++;
            }
            // Every item is finished: no current item, and nothing next.
            isort = 0;
            nowDailyData = dailyData.size();

        } catch (JSONException e) {
            if(Variable.DEBUG_MODE) Log.w("LuLu", "encodingJson error:" + e.getMessage().toString());

            e.printStackTrace();
            // A JSONException here falls back to the field-by-field parser, which leaves both
            // cursors at their previous values.
            encodingJsonManual(json);
        }
        return true;
    }

    /**
     * A missing or mistyped field becomes 0 or "" through checkInt32 and checkString, so one bad
     * field does not drop its item. An error while reading an array element stops the loop and
     * keeps the items added so far.
     */
    private static void encodingJsonManual(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            JSONArray array = obj.getJSONArray("data");
            dailyData.clear();
            for (int i = 0; i < array.length(); i++) {
                DailyData one = new DailyData();
                JSONObject data = array.getJSONObject(i);
                one.setTrainingType(checkString(data, "trainingType"));
                one.setWeeksNumber(checkInt32(data, "weeksNumber"));
                one.setTrainingTime(checkInt32(data, "trainingTime"));
                one.setDifficulty(checkInt32(data, "difficulty"));
                one.setFinished(checkInt32(data, "isFinished"));

                dailyData.add(one);
            }
        } catch (JSONException e) {

            e.printStackTrace();

            if(Variable.DEBUG_MODE) Log.w("LuLu", "encodingJsonManual error:" + e.getMessage().toString());
        }
    }

    /**
     * Appends four unfinished defaults (week 1, time 2, difficulty 1), one per training type,
     * without clearing the list or moving either cursor.
     */
    public static void setBuildParamDaily() {
        String[] types = new String[] {
                "reaction",
                "attention",
                "coordination",
                "memory",
        };

        for(int i = 0; i < 4; ++i) {
            DailyData one = new DailyData();
            one.setTrainingType(types[i]);
            one.setWeeksNumber(1);
            one.setTrainingTime(2);
            one.setDifficulty(1);
            one.setFinished(0);
            dailyData.add(one);
        }
    }


    public static int getDailyDataSize() {
        return dailyData.size();
    }

    /**
     * Moves isort forward unless it is already on the last item, then lets getNowItem correct it.
     * On a four-item list with isort at 3 it stays at 3; if that item is finished, getNowItem
     * falls back to the first unfinished item, which may be earlier.
     */
    public static DailyData getNextItem() {
        if(isort + 1 < dailyData.size()) {
            ++isort;
        }
        return getNowItem();
    }

    /**
     * Requires a non-empty list with isort in range, because get is called before any check.
     */
    public static DailyData getNowItem() {
        DailyData re = dailyData.get(isort);
        if (re.getIsFinished() == 0) {
            return re;
        }

        // 找第一個尚未完成的項目，全部完成時回傳 null
        DailyData one =null;
        for(int i =0 ; i < dailyData.size(); ++i) {
            DailyData item = dailyData.get(i);
            if(item.getIsFinished() == 0){
                one = item;
                isort = i;
                break;
            }
        }
        // When every item is finished, isort keeps its old value, so setNowItemFinish still
        // targets that item.
        return one;
    }

    /**
     * Marks the item at isort as finished without checking its state, so call getNowItem first to
     * land on an unfinished item. Always returns true.
     */
    public static boolean setNowItemFinish() {
        DailyData one = dailyData.get(isort);
        one.setFinished(1);
        return true;
    }


    /**
     * Maps type names to 0 to 3 in the order reaction, attention, coordination, memory. "logical"
     * and any unknown name also give 0.
     */
    public static int getTrainingType(String s){
        if(s.contentEquals("reaction")){
            if(Variable.DEBUG_MODE) Log.d("LuLu", s +" TrainingType:" + 0);
            return 0;
        }else if(s.contentEquals("attention")){
            if(Variable.DEBUG_MODE) Log.d("LuLu", s + " TrainingType:" + 1);
            return 1;
        }else if(s.contentEquals("coordination")){
            if(Variable.DEBUG_MODE) Log.d("LuLu", s + " TrainingType:" + 2);
            return 2;
        }else if(s.contentEquals("memory")){
            if(Variable.DEBUG_MODE) Log.d("LuLu", s + " TrainingType:" + 3);
            return 3;
        } else if(s.contentEquals("logical")) {
            return 0;
        }

        return 0;
    }

    /**
     * Compares only the cursor with the list size and ignores the isFinished flags. When
     * encodingJson finds every item finished, the cursor equals the size and this returns false.
     */
    public static boolean haveNextDailyData(){
        if(Variable.DEBUG_MODE) Log.w("LuLu", "dailyData size:" + dailyData.size());
        if(Variable.DEBUG_MODE) Log.w("LuLu", "nowDailyData:" + nowDailyData);
        if(dailyData.size() > nowDailyData){
            return true;
        }
        return false;
    }

    //取得尚未完成的dailyTask
    public static DailyData getNextDailyData(){
        if(Variable.DEBUG_MODE) Log.d("LuLu", "daily Data size:" + dailyData.size());
        // Searches forward from nowDailyData only, so unfinished items before the cursor are never
        // returned. For flags [1,0,1,0] with the cursor at 0, it returns index 1 and leaves the
        // cursor there. With no match the cursor is set to the size, which makes haveNextDailyData
        // false.
        int i = nowDailyData;
        DailyData one = null;
        for(i = nowDailyData ; i < dailyData.size() ; i++){
            if(dailyData.get(i).getIsFinished() == 0){
                one = dailyData.get(i);
                if(Variable.DEBUG_MODE) Log.d("LuLu", "daily Data Training Type:" + one.getTrainingType());
                nowDailyData = i;
                break;
            }
        }
        if(one == null){
            nowDailyData = dailyData.size();
        }

        return one;
    }

    /**
     * Marks the item at nowDailyData finished and steps past it without checking its flag, so call
     * getNextDailyData first. Continuing the example, index 1 is marked and the cursor moves to 2.
     * The next getNextDailyData then skips the finished index 2 and returns index 3.
     */
    public static void setFinishOneDaily(){
        if(Variable.DEBUG_MODE) Log.w("LuLu", "FinishOneDaily");
        if(nowDailyData < dailyData.size()){
            DailyData one = dailyData.get(nowDailyData);
            one.setFinished(1);
            nowDailyData++;
        }
    }

    public static void setFinish(){
        // Clears only the open-from-other-app flag; the list and the cursors are untouched.
        OpenDailyTask = false;
    }

    /**
     * Returns 0 when the key is missing or is not an integer.
     */
    private static int checkInt32(JSONObject data, String title){
        int one = 0;

        try {
            one = data.getInt(title);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return one;
    }

    /**
     * Returns "" when the key is missing.
     */
    private static String checkString(JSONObject data, String title){
        String one = "";

        try {
            one = data.getString(title);
            if(one == null)
                one = "";
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return one;
    }

    /**
     * Returns false when the key is missing or is not a boolean.
     */
    private static boolean checkBoolean(JSONObject data, String title){
        boolean one = false;

        try {
            one = data.getBoolean(title);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return one;
    }


    /**
     * Appends four sample items, the first two already finished, each with training time 1. It
     * does not reset the list or the cursors.
     */
    public static void BuildTeatMessage() {
        String[] title = new String[] {
                "reaction",
                "attention",
                "coordination",
                "memory",
        };
        int[] isFinish = new int[] {
                1,
                1,
                0,
                0,
        };

        for(int i = 0; i < 4; ++i) {
            DailyData one = new DailyData();
            one.setDifficulty(1);
            one.setTrainingType(title[i]);
            one.setFinished(isFinish[i]);
            one.setTrainingTime(1);
            one.setWeeksNumber(1);
            dailyData.add(one);
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made through it are what the cursor
     * methods see.
     */
    public static ArrayList<DailyData> getDailyData() {
        return dailyData;
    }

    /**
     * Lists the unfinished items from nowDailyData to the end. The first uses the
     * unFinish_Daily_Next text and each later item appends unFinish_Daily_Item. The "%1$d"
     * placeholder is replaced as plain text with the localized type name, not formatted. An empty
     * result means nothing is left.
     */
    public static String getUnFinishItem(Context me) {
        String re = "";
        int i = nowDailyData ;
        DailyData one;
        String Next = me.getResources().getString(R.string.unFinish_Daily_Next);
        String Item = me.getResources().getString(R.string.unFinish_Daily_Item);
        for(i = nowDailyData ; i < dailyData.size();i++){
            one = dailyData.get(i);
            if(one.getIsFinished() == 0){
                if(re.contentEquals("")){
                    re = Next.replace("%1$d",getTrainingTypeName(me,one.getTrainingType()));
                }else{
                    re = re + Item
                            .replace("%1$d",getTrainingTypeName(me,one.getTrainingType()));
                }
            }
        }
        return re;
    }
    /**
     * Lists the finished items before nowDailyData using the same two templates, so items finished
     * at or after the cursor are left out.
     */
    public static String getFinishItem(Context me) {
        String re = "";
        int i = nowDailyData ;
        DailyData one = null;
        String Next = me.getResources().getString(R.string.unFinish_Daily_Next);
        String Item = me.getResources().getString(R.string.unFinish_Daily_Item);
        for(i = 0 ; i < nowDailyData;i++){
            one = dailyData.get(i);
            if(one.getIsFinished() != 0){
                if(re.contentEquals("")){
                    re = Next.replace("%1$d",getTrainingTypeName(me,one.getTrainingType()));
                }else{
                    re = re + Item
                            .replace("%1$d",getTrainingTypeName(me,one.getTrainingType()));
                }
            }
        }
        return re;
    }

    /**
     * Maps a type name to its localized string. "rhythm" maps to info_music, and any other unknown
     * name maps to info_reaction.
     */
    public static String getTrainingTypeName(Context me, String btn){
        if(Variable.DEBUG_MODE) Log.d("apiconnect", "type:" + btn);
        return  btn.contentEquals("reaction")?me.getResources().getString(R.string.info_reaction):

                btn.contentEquals("attention")?me.getResources().getString(R.string.info_attention):

                        btn.contentEquals("coordination")?me.getResources().getString(R.string.info_coordination):

                                btn.contentEquals("memory")?me.getResources().getString(R.string.info_memory):
                                        btn.contentEquals("rhythm")?me.getResources().getString(R.string.info_music):
                                                me.getResources().getString(R.string.info_reaction);
    }
    public static String goBackAiExercisePackageName(){
        // The switch subject is the constant SODA_community, so the first case matches and the
        // result is AI_Exercise_Specialty.
        switch (SODA_community){
            case SODA_community:
                return AI_Exercise_Specialty;
            case SODA_health:
                return AI_Exercise_Specialty;
            case MeSODA_personal:
                return AI_Exercise;
            case MeSODA_community:
                return AI_Exercise_Specialty;
            default:
                return AI_Exercise_Specialty;
        }
    }


    public static void MidwayPause() {

    }

    /**
     * Index of the detection item in progress; getNowDetectionData sets it and setDetectionFinish
     * reads it.
     */
    private static int DetectionLocal = 0;
    public static boolean IsDetectionMode = false;
    public static ArrayList<DailyData> detectionData = new ArrayList<>();

    /**
     * Replaces the detection list with four fresh unfinished items, leaving IsDetectionMode as it
     * is.
     */
    public static void setDetectionInit(){
        DetectionLocal = 0;
        detectionData = new ArrayList<>();
        String[] types = new String[] {
                "reaction",
                "attention",
                "coordination",
                "memory",
        };
        // Times and difficulty pair with the types by index: coordination gets time 2 and
        // difficulty 5, and memory gets time 3 and difficulty 1.
        int[] times ={2,2,2,3};
        int[] difficulty = {1,1,5,1};
        for(int i = 0; i < types.length;++i){
            DailyData one = new DailyData();
            one.setTrainingType(types[i]);
            one.setWeeksNumber(1);
            one.setTrainingTime(times[i]);
            one.setDifficulty(difficulty[i]);
            one.setFinished(0);
            detectionData.add(one);
        }
    }

    public static ArrayList<DailyData> getDetectionData(){
        return detectionData;
    }

    /**
     * Returns the first unfinished detection item and records its index in both DetectionLocal and
     * Variable.nowItem. When every item is finished it returns null, and both keep their last
     * values.
     */
    public static DailyData getNowDetectionData(){
        DailyData re = null;
        int i = 0;
        for(;i<detectionData.size();++i){
            re = detectionData.get(i);
            if (re.getIsFinished() == 0) {
                DetectionLocal = i;
                Variable.nowItem = DetectionLocal;
                return re;
            }
        }
        return null;
    }

    /**
     * Marks the item at DetectionLocal finished, so it must follow getNowDetectionData. After the
     * last item, a second call marks the same item again.
     */
    public static void setDetectionFinish(){
        DailyData one = detectionData.get(DetectionLocal);
        one.setFinished(1);
    }
}
