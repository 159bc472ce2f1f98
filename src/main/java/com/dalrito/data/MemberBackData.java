/*
 * Serializable Gson model of a member reply carrying account, member code and edit type.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MemberBackData implements Serializable {

    //response object format
    @SerializedName("account")
    private String account;
    @SerializedName("member_code")
    private String member_code;

    /**
     * Has no getter or setter, so it is filled only by Gson and seen only through toString.
     */
    @SerializedName("edit_type")
    private String edit_type;

    public MemberBackData() {

    }

    public String getaccount() {
        return account;
    }

    public void setaccount(String account) {
        this.account = account;
    }

    public String getmember_code() {
        return member_code;
    }

    public void setmember_code(String member_code) {
        this.member_code = member_code;
    }

    /**
     * Null fields print as "null"; account is the only value wrapped in quotes.
     */
    @Override
    public String toString() {
        return new StringBuffer("MemberData{")
                .append("account='").append(account).append('\'')
                .append(", member_code=").append(member_code)
                .append(", edit_type=").append(edit_type)
                .append('}').toString();
    }
}
