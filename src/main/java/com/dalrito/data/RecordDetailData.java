/*
 * Holds one training session's record as a Gson-mapped, Java-serializable bean. Most setters store
 * values as given, but a few reshape them: an int training type becomes a name, a per-question
 * answer string becomes exactly ten "level,time;" pairs, and two comma lists are zipped into
 * "title,time;" pairs. getDetailData builds a JSON array of per-question details by reading from
 * Variable.RecordDB, and it relies on answer_number already being set. toString and toPrint give
 * the same debug text, except that toPrint also includes frequency.
 */
package com.dalrito.data;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.dalrito.library.Variable;

import java.io.Serializable;

public class RecordDetailData implements Serializable
{
    private String isUpload; //確認是否上傳雲端

    public String isUpload() {
        return isUpload;
    }

    public void setUpload(String state) {
        this.isUpload = state;
    }
    /**
     * The annotation keeps the JSON key fixed as app_name even if the field is renamed; fields
     * without it are written by Gson under their field names.
     */
    @SerializedName("app_name")
    private String app_name; //系統名稱
    public String getappname() { return app_name; }
    public void setappname(String theName) {app_name = theName;}


    @SerializedName("email")
    private String email; //電子郵件
    public String getemail() { return email; }
    public void setemail(String mail) {email = mail;}



    @SerializedName("training_type")
    private String training_type; //訓練類型
    public String gettraining_type() { return training_type; }
    public void settraining_type(String type) {training_type = type;}
    //0:reaction 1:attention 2:coordination 其他:memory
    public void setinttraining_type(int type)
    {
        // Any value other than 0, 1 or 2, negatives included, falls through to memory; for
        // example, 5 stores "memory".
        if (type == 0)
            settraining_type("reaction");
        else if (type == 1)
            settraining_type("attention");
        else if (type == 2)
            settraining_type("coordination");
        else
            settraining_type("memory");
    }


//1.-Gets Training Data
    //total_number;训练总题数
    private int total_number;
    public void settotal_number(int n) { total_number = n; }
    public int gettotal_number()
    {
        return this.total_number;
    }

//1.-Training Time Data
    //training_time 受測者总训练时间
    private int training_time;
    public void settraining_time(int n) { training_time = n; }
    public int gettraining_time()
    {
        return this.training_time;
    }

    //answer_number;已经作答题数
    private int answer_number;
    public void setanswer_number(int n) { answer_number =n;}
    public int getanswer_number()
    {
        return this.answer_number;
    }

    //fraction;得到分數
    @SerializedName("fraction")
    private int fraction;
    public void setfraction(int n) { this.fraction = n;}
    public int getfraction() { return this.fraction;}

    //int highest_fraction;測試要的最高分
    @SerializedName("highest_fraction")
    private int highest_fraction;

    //frequency;刺激頻率
    @SerializedName("frequency")
    private int frequency;
    public void setfrequency(int n) { this.frequency = n;}
    public int getfrequency() { return this.frequency;}


    //difficulty;最難的題數
    private int difficulty;
    public void setdifficulty(int n) { this.difficulty =n;}
    public int getdifficulty()
    {
        return this.difficulty;
    }


//2.-Record Data
    //date 這資料建立的日期
    private String training_date;
    public void settraining_date(String str) { this.training_date = str; }
    public String gettraining_date()
    {
        return this.training_date;
    }

    //ans_level;各題答案正確與否與題目難度
    private String ans_level;
    //輸入格式 "x-題號,x-難度,x-時間;..."，輸出固定10題 "難度,時間;"
    public void setans_level(String str)
    {
        // Slots are indexed by question number minus one, so a question missing from the input
        // stays 0,0 in the output.
        int level[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        int time[] = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        String str_array[] = str.split(";");
        // split drops trailing empty strings, so input made only of semicolons gives length 0. An
        // empty string gives one empty item instead, which the item check below stops on, giving
        // ten "0,0;" pairs; a null input throws.
        if (str_array.length == 0)
        {
            ans_level = "0,0;0,0;0,0;0,0;0,0;0,0;0,0;0,0;0,0;0,0";
            return;
        }
        for (int i = 0; i < str_array.length; i++)
        {
            String item[] = str_array[i].split(",");
            // A malformed item ends parsing: later items are ignored, while items already read are
            // kept.
            if (item.length < 3)
                break;
            String q[] = item[0].split("-");
            String lev[] = item[1].split("-");
            String ti[] = item[2].split("-");
            // Each part must be "prefix-value" with exactly one dash; only the text after the dash
            // is used and the prefix is ignored.
            if (q.length != 2 || lev.length != 2 || ti.length != 2)
                break;
            // Question numbers must be 1 to 10, or the array index throws; non-numeric values
            // throw from parseInt. A repeated number overwrites the earlier pair.
            int nu = Integer.parseInt(q[1]) - 1;
            level[nu] = Integer.parseInt(lev[1]);
            time[nu] = Integer.parseInt(ti[1]);
        }
        String temp = "";
        for(int i=0;i<10;i++)
        {
            // For example, "q-1,l-3,t-1200;q-2,l-1,t-800" gives "3,1200;1,800;" followed by eight
            // "0,0;" pairs.
            temp += String.valueOf(level[i])+','+String.valueOf(time[i])+';';
        }
        ans_level = temp;
    }
    public String getans_level()
    {
        return this.ans_level;
    }

    //ans_time;各題答案受測者反應時間
    private String ans_time;
    public void setans_time(String str_title, String str_time)
    {
        String title[] = str_title.split(",");
        String time[] = str_time.split(",");
        // When the two lists differ in length the method returns early, and any earlier ans_time
        // is kept unchanged.
        if (title.length == 0 || title.length == 0)
            return;
        if (title.length != time.length)
        {
            return;
        }
        // Pairs are joined by position; for example, titles "1,2" with times "500,700" give
        // "1,500;2,700;".
        ans_time = "";
        for (int i = 0; i < title.length; i++)
        {
            ans_time += title[i] + "," + time[i] + ";";
        }
    }
    public String getans_time()
    {
        return this.ans_time;
    }

    /**
     * frequency and highest_fraction are left out here; toPrint adds frequency.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("RecordData{");
        sb.append(", isUpload=").append(isUpload);
        sb.append(", email=").append(email);
        sb.append(", app_name='").append(app_name);
        sb.append(", total_number=").append(total_number);
        sb.append(", training_type").append(training_type);
        sb.append(", training_date=").append(training_date);
        sb.append(", training_time=").append(training_time);
        sb.append(", answer_number=").append(answer_number);
        sb.append(", fraction=").append(fraction);
        sb.append(", difficulty=").append(difficulty);
        sb.append(", ans_level=").append(ans_level);
        sb.append(", ans_time=").append(ans_time);
        sb.append('}');
        return sb.toString();
    }

    public String toPrint() {
        StringBuffer sb = new StringBuffer();
        sb.append("RecordData{");
        sb.append(", isUpload=").append(isUpload);
        sb.append(", email=").append(email);
        sb.append(", app_name='").append(app_name);
        sb.append(", total_number=").append(total_number);
        sb.append(", training_type").append(training_type);
        sb.append(", training_date=").append(training_date);
        sb.append(", training_time=").append(training_time);
        sb.append(", answer_number=").append(answer_number);
        sb.append(", fraction=").append(fraction);
        sb.append(", difficulty=").append(difficulty);
        sb.append(", ans_level=").append(ans_level);
        sb.append(", ans_time=").append(ans_time);
        sb.append(", frequency=").append(frequency);
        sb.append('}');
        return sb.toString();
    }

    /**
     * A non-static inner class, so each instance needs an enclosing RecordDetailData; Gson writes
     * its three public fields under their own names.
     */
    public class DetailData {

        public int title_number;
        public int difficulty;
        public int reaction_time;

        public DetailData(int _tn, int _diff, int _time) {
            title_number = _tn;
            difficulty = _diff;
            reaction_time = _time;
        }

    }

    /**
     * Index i is used both as title_number and as the lookup key into Variable.RecordDB, so
     * numbering starts at 0. An answer_number of zero or less gives {"data":[]}.
     */
    public String getDetailData() {
        Gson gson = new Gson();

        String jsonObject = "{\"data\":[";
        for (int i = 0; i < this.answer_number; i++) {
            DetailData detail = new DetailData(i, Variable.RecordDB.getCorrect_Level(i), Variable.RecordDB.getCorrect_Time(i));
            String json = gson.toJson(detail);
            jsonObject += json;
            // A comma goes only between elements, so the array has no trailing comma.
            if (i != this.answer_number - 1) jsonObject += ",";
        }
        jsonObject += "]}";
        // The built JSON is logged only when Variable.DEBUG_MODE is set.
        if (Variable.DEBUG_MODE) {
            Log.d("record", "devuser jsonObject=" + jsonObject);
        }
        return jsonObject;
    }

}
