/*
 * Serializable model of one training record, with six Gson-named request fields plus an upload
 * marker, counts, date, time, difficulty and two encoded answer strings. setans_level and
 * setans_time turn compact input strings into fixed "a,b;" lists, and getDetailData builds a JSON
 * array of per-answer level and time read from Variable.RecordDB. getDetailData reads
 * answer_number entries, so answer_number must be set before calling it.
 */
package com.dalrito.data;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dalrito.library.Variable;

import java.io.Serializable;

public class RecordData implements Serializable {

    //request object format
    @SerializedName("email")
    private String email;
    @SerializedName("app_name")
    private String app_name;
    @SerializedName("training_type")
    private String training_type;
    @SerializedName("fraction")
    private int fraction;
    /**
     * highest_fraction has no accessor here, so only Gson sets or reads it.
     */
    @SerializedName("highest_fraction")
    private int highest_fraction;
    @SerializedName("frequency")
    private int frequency;

    private String isUpload;
    private int total_number;
    private String training_date;
    private int training_time;
    private int answer_number;
    private int difficulty;
    private String ans_level;
    private String ans_time;

    public RecordData() {

    }

    public String isUpload() {
        return isUpload;
    }

    public void setUpload(String isUpload) {
        this.isUpload = isUpload;
    }

    public String getappname() {
        return app_name;
    }

    public void setappname(String app_name) {
        this.app_name = app_name;
    }

    public String getemail() {
        return email;
    }

    public void setemail(String email) {
        this.email = email;
    }

    public String gettraining_type() {
        return training_type;
    }

    public void settraining_type(String traini_type) {
        training_type = traini_type;
    }

    /**
     * Maps 0 to reaction, 1 to attention, 2 to coordination and 4 to rhythm; 3 and negative values
     * fall to memory.
     */
    public void setinttraining_type(int type) {
        // any type without its own name is recorded as memory
        if (type == 0)
            settraining_type("reaction");
        else if (type == 1)
            settraining_type("attention");
        else if (type == 2)
            settraining_type("coordination");
        else if (type == 4)
            settraining_type("rhythm");
        else
            settraining_type("memory");
    }

    public void settraining_date(String traini_date) {
        training_date = traini_date;
    }

    public String gettraining_date() {
        return training_date;
    }

    public void settotal_number(int total_num) {
        total_number = total_num;
    }

    public int gettotal_number() {
        return total_number;
    }

    public void settraining_time(int traini_time) {
        training_time = traini_time;
    }

    public int gettraining_time() {
        return training_time;
    }

    public int getanswer_number() {
        return answer_number;
    }

    public void setanswer_number(int answer_num) {
        answer_number = answer_num;
    }

    public int getfraction() {
        return fraction;
    }

    public void setfraction(int fraction) {
        this.fraction = fraction;
    }

    public int getfrequency() {
        return frequency;
    }

    public void setfrequency(int frequency) {
        this.frequency = frequency;
    }

    public int getdifficulty() {
        return difficulty;
    }

    public void setdifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    /**
     * Parses ";"-separated entries of three "-" pairs, taking the number after each dash as slot,
     * count and level. Slots 0 and 1 both land in array index 0 and higher slots shift down by
     * one, so slots must be 0 to 10. The output always has ten "count,level;" pairs, with
     * untouched slots as "0,0". Example: "a-1,b-3,c-2;a-3,b-1,c-5" gives
     * "3,2;0,0;1,5;0,0;0,0;0,0;0,0;0,0;0,0;0,0;".
     */
    public void setans_level(String integration) {
        String gLevels = "";
        int[] value = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int[] lev   = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        String[] entries = integration.split(";");
        int level=0, index=0, count=0;
        if(Variable.DEBUG_MODE)
            Log.d("setans_level", "integration="+integration);

        for (int i=0;i<entries.length;i++){
            String parts[] = entries[i].split(",");
            // An entry with fewer than three parts, or a pair that doesn't split into two pieces,
            // ends parsing; earlier entries are kept and later ones dropped.
            if(parts.length <3)
                break;
            String slotPair[] = parts[0].split("-");
            String countPair[] = parts[1].split("-");
            String levelPair[] = parts[2].split("-");
            if(slotPair.length !=2 || countPair.length !=2 || levelPair.length !=2)
                break;

            // Non-numeric values or slots above 10 throw out of this method, leaving ans_level as
            // it was.
            index = Integer.parseInt(slotPair[1]);
            if(Integer.parseInt(slotPair[1])==0)
                index = Integer.parseInt(slotPair[1]);
            else
                index = Integer.parseInt(slotPair[1])-1;
            count = Integer.parseInt(countPair[1]);
            level = Integer.parseInt(levelPair[1]);
            // A repeated slot overwrites the earlier entry's count and level.
            value[index] = count;
            lev[index] = level;
        }

        for(int i=0; i<10; i++) {
            gLevels += value[i]+","+lev[i]+";";
        }

        ans_level = gLevels;
    }

    public String getans_level() {
        return ans_level;
    }

    /**
     * Pairs the i-th item with the i-th time; for example, "1,2" and "500,700" give
     * "1,500;2,700;". When there are no items or the counts differ, ans_time keeps its previous
     * value.
     */
    public void setans_time(String integration, String time) {
        String[] items = integration.split(",");
        String[] times = time.split(",");
        if(items.length ==0 || items.length ==0 || items.length != times.length)
            return;
        ans_time = "";
        for(int i=0; i<items.length; i++)
            ans_time += items[i]+","+times[i]+";";
    }

    public String getans_time() {
        return ans_time;
    }

    @Override
    public String toString() {
        return new StringBuffer("RecordData{")
                .append(", isUpload=").append(isUpload)
                .append(", email=").append(email)
                .append(", app_name='").append(app_name)
                .append(", total_number=").append(total_number)
                .append(", training_type").append(training_type)
                .append(", training_date=").append(training_date)
                .append(", training_time=").append(training_time)
                .append(", answer_number=").append(answer_number)
                .append(", fraction=").append(fraction)
                .append(", difficulty=").append(difficulty)
                .append(", ans_level=").append(ans_level)
                .append(", ans_time=").append(ans_time)
                .append('}').toString();
    }

    /**
     * Same text as toString plus frequency; neither method prints highest_fraction.
     */
    public String toPrint() {
        return new StringBuffer("RecordData{")
                .append(", isUpload=").append(isUpload)
                .append(", email=").append(email)
                .append(", app_name='").append(app_name)
                .append(", total_number=").append(total_number)
                .append(", training_type").append(training_type)
                .append(", training_date=").append(training_date)
                .append(", training_time=").append(training_time)
                .append(", answer_number=").append(answer_number)
                .append(", fraction=").append(fraction)
                .append(", difficulty=").append(difficulty)
                .append(", ans_level=").append(ans_level)
                .append(", ans_time=").append(ans_time)
                .append(", frequency=").append(frequency)
                .append('}').toString();
    }

    /**
     * Builds the string by concatenation: each index from 0 to answer_number-1 becomes one
     * DetailData with the level and time that RecordDB gives for that index, joined by commas with
     * none after the last. With answer_number 0 or below, the result is {"data":[]}.
     */
    public String getDetailData()
    {
        Gson gson = new Gson();
        String jsonObject="{\"data\":[";
        for(int i=0; i<answer_number; i++) {
            int difficulty = Variable.RecordDB.getCorrect_Level(i);
            int time = Variable.RecordDB.getCorrect_Time(i);
            // Uses the loop index as title_number, so numbering starts at 0.
            DetailData mDetailData = new DetailData(i, difficulty, time);
            jsonObject += gson.toJson(mDetailData);
            if(i != answer_number-1)
                jsonObject += ",";
        }
        jsonObject += "]}";
        if(Variable.DEBUG_MODE)
            Log.d("record","kim jsonObject="+jsonObject);
        return jsonObject;
    }

    /**
     * One element of the detail array; Gson writes its three fields under their own names.
     */
    public class DetailData
    {
        public int title_number= 0;
        public int difficulty= 0;
        public int reaction_time= 0;

        public DetailData(int title_number, int difficulty, int reaction_time)
        {
            this.title_number= title_number;
            this.difficulty = difficulty;
            this.reaction_time = reaction_time;
        }
    }
}
