/*
 * Serializable Gson model of a personal-data request: email, password, name, sex as an int,
 * birthday, height, weight and member id. Email starts as "" and sex as 0; the other strings stay
 * null until set, and every setter stores its value unchecked.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PersonalData implements Serializable {

    //request object format
    @SerializedName("email")
    private String email = "";
    /**
     * The password is a Gson-named field like the rest, so it goes into any JSON this object is
     * turned into.
     */
    @SerializedName("password")
    private String password;
    @SerializedName("name")
    private String name;
    @SerializedName("sex")
    private int sex = 0;
    @SerializedName("birthday")
    private String birthday;
    @SerializedName("height")
    private String height;
    @SerializedName("weight")
    private String weight;
    @SerializedName("member_id")
    private String member_id;

    public PersonalData() {

    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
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
     * sex must be non-null; only the exact text "男" (male) gives 1, and anything else gives 0.
     */
    public void setsex(String sex) {
        if(sex.equals("男"))
            setintsex(1);
        else
            setintsex(0);
    }

    public void setintsex(int sex){this.sex =sex;}

    public String getmember_id() {
        return member_id;
    }

    public void setmember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getbirthday() {
        return birthday;
    }

    public void setbirthday(String birthday) {
        this.birthday = birthday;
    }

    /**
     * Height and weight are held as text, with no unit or number check here.
     */
    public void setweight(String w){this.weight =w;}
    public String getweight(){return weight;}

    public void setheight(String height){this.height = height;}
    public String getheight(){return height;}
}
