/*
 * Maps an account, a serial id and a member index to the JSON keys account, serialID and
 * member_index through Gson, with plain accessors.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SerialData implements Serializable
{
    @SerializedName("account")
    private String account;

    @SerializedName("serialID")
    private int serialID;

    /**
     * Stays 0 until set.
     */
    @SerializedName("member_index")
    private int member_index = 0;

    public String getaccount()
    {
        return account;
    }
    public void setaccount(String str)
    {
        account = str;
    }

    public int getSerialID()
    {
        return serialID;
    }
    public void setSerialID(int id)
    {
        serialID = id;
    }

    public int getMember_index()
    {
        return member_index;
    }
    public void setMember_index(int index)
    {
        member_index = index;
    }

}
