/*
 * Serializable Gson model of a member's profile sent as a request: account, app, codes, personal
 * details, upload fields, edit type and a score. setMember_status also parses a status JSON, keeps
 * its text and derives two flags from its "subject" array, marking whether an entry for one of two
 * app names exists and whether it is finished. Those three values carry no @SerializedName and are
 * left out of toString.
 */
package com.dalrito.data;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.dalrito.library.Variable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

public class MemberData implements Serializable {

    //request object format
    @SerializedName("account")
    private String account;
    @SerializedName("app_name")
    private String app_name;
    @SerializedName("member_code")
    private String member_code;
    @SerializedName("area_name")
    private String area_name;
    @SerializedName("name")
    private String name;
    @SerializedName("member_id")
    private String member_id;
    @SerializedName("sex")
    private int sex = 0;
    @SerializedName("weight")
    private String weight;
    @SerializedName("height")
    private String height;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("ins_upload")
    private String ins_upload;
    @SerializedName("upd_upload")
    private String upd_upload;
    @SerializedName("del_upload")
    private String del_upload;
    @SerializedName("edit_type")
    private String edit_type;
    @SerializedName("fraction")
    private int fraction;

    // Kept as the parsed JSON's text, since JSONObject is not Serializable.
    private String member_status;
    /**
     * Only ever switched to true by setMember_status; nothing here resets it, so a later status
     * without the subject keeps an earlier true.
     */
    private boolean haveSubject = false;
    private boolean IsFinish = false;

    public MemberData() {

    }

    public String getaccount() {
        return account;
    }

    public void setaccount(String account) {
        this.account = account;
    }

    public String getappname() {
        return app_name;
    }

    public void setapp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getmember_code() {
        return member_code;
    }

    public void setweight(String weight) {
        this.weight = weight;
    }

    public String getweight() {
        return weight;
    }

    public void setheight(String height) {
        this.height = height;
    }

    public String getheight() {
        return height;
    }

    public void setmember_code(String member_code) {
        this.member_code = member_code;
    }

    /**
     * Reads and writes the same name field as getname and setname, so either pair gives the same
     * value.
     */
    public String getmember_name() {
        return name;
    }

    public void setmember_name(String name) {
        this.name = name;
    }

    public String getarea_name() {
        return area_name;
    }

    public void setarea_name(String area_name) {
        this.area_name = area_name;
    }

    public String getname() {
        return name;
    }

    public void setname(String name) {
        this.name = name;
    }

    public int getsex() {
        return sex;
    }

    /**
     * sex must be non-null; only the exact text "男" (Chinese for male) stores 1, and any other
     * text stores 0.
     */
    public void setsex(String sex) {
        if (sex.equals("男")) {
            setintsex(1);
        } else {
            setintsex(0);
        }
    }

    /**
     * Stores the int as given, with no check that it is 0 or 1.
     */
    public void setintsex(int sex) {
        this.sex = sex;
    }

    public String getbirthday() {
        return birthday;
    }

    public void setbirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getmember_id() {
        return member_id;
    }

    public void setmember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getins_upload() {
        return ins_upload;
    }

    public void setins_upload(String ins_upload) {
        this.ins_upload = ins_upload;
    }


    public String getupd_upload() {
        return upd_upload;
    }

    public void setupd_upload(String upd_upload) {
        this.upd_upload = upd_upload;
    }


    public String getdel_upload() {
        return del_upload;
    }

    public void setdel_upload(String del_upload) {
        this.del_upload = del_upload;
    }

    public String getedit_type() {
        return edit_type;
    }

    public void setedit_type(String edit_type) {
        this.edit_type = edit_type;
    }

    public int getfraction() {
        return fraction;
    }

    public void setfraction(int fraction) {
        this.fraction = fraction;
    }

    @Override
    public String toString() {
        return new StringBuffer("MemberData{")
                .append("account='").append(account).append('\'')
                .append(", app_name=").append(app_name)
                .append(", member_code=").append(member_code)
                .append(", area_name=").append(area_name)
                .append(", name=").append(name)
                .append(", member_id=").append(member_id)
                .append(", sex=").append(sex)
                .append(", weight=").append(weight)
                .append(", height=").append(height)
                .append(", birthday=").append(birthday)
                .append(", ins_upload=").append(ins_upload)
                .append(", upd_upload=").append(upd_upload)
                .append(", del_upload=").append(del_upload)
                .append(", edit_type=").append(edit_type)
                .append(", fraction=").append(fraction)
                .append('}').toString();
    }


    /**
     * Parses status as JSON; a null or empty string leaves every field as it was. Example:
     * {"subject":[{"app_name":X,"is_finish":"1"}]}, with X one of the two matched names, sets both
     * flags to true.
     */
    public void setMember_status(String status) {
        if(status == null)
            return;
        try {
            if(status.contentEquals(""))
                return;
            JSONObject json = new JSONObject(status);
            // Stored before the subject lookup, so the status text is kept even if the "subject"
            // array is missing or malformed.
            member_status = json.toString();
            JSONArray mJSONArray = json.getJSONArray("subject");
            // Entries for other app names are skipped; a matching entry whose is_finish is
            // anything but "1" only sets haveSubject.
            for (int i = 0; i < mJSONArray.length(); i++) {
                JSONObject js = mJSONArray.getJSONObject(i);
                String name = js.getString("app_name");
                // A JSON or missing-key error in a later entry stops the loop, but flags already
                // set by earlier entries stay true.
                if (name.contentEquals("soda")||name.contentEquals("me-soda")) {
                    haveSubject = true;
                    if (js.getString("is_finish").contentEquals("1")) {
                        IsFinish = true;

                    }
                }
            }
        }catch (Exception e){
            // Errors are swallowed here; they are logged only when debug mode is on, and the
            // caller gets no signal.
            if(Variable.DEBUG_MODE)
                Log.e("Error", e.getMessage().toString());
        }
    }

    /**
     * member_status stays null until a non-empty status has been parsed, so call this only after
     * setMember_status has stored one.
     */
    public String getMember_status(){
        return member_status.toString();
    }

    public boolean getHaveSubject() {
        return haveSubject;
    }

    public boolean IsFinish() {
        return IsFinish;
    }

}
