/*
 * Serializable Gson model for one billing record: email, app name, platform, start and end day,
 * order id, a second mail field and a product token. Every field is a String defaulting to "",
 * with lowercase setX/getX pairs that store and return values unchecked.
 */
package com.dalrito.data;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BillingObjectData implements Serializable {

    @SerializedName("email")
    private String email = "";
    @SerializedName("app_name")
    private String app_name = "";
    @SerializedName("platform")
    private String platform = "";
    /**
     * Start and end days are kept as plain strings; no date parsing, and no check that the start
     * comes before the end, is done here.
     */
    @SerializedName("startday")
    private String  startday = "";
    @SerializedName("endday")
    private String  endday = "";
    @SerializedName("orderid")
    private String orderid = "";
    @SerializedName("gmail")
    private String gmail = "";
    /**
     * Each JSON key matches its field name, so Gson's default naming would give the same keys.
     */
    @SerializedName("product_token")
    private String product_token = "";

    /**
     * Setters accept null, which then replaces the "" default.
     */
    public void setemail(String email){
        this.email = email;
    }
    public void setapp_name(String app_name){
        this.app_name = app_name;
    }
    public void setplatform(String platform){
        this.platform = platform;
    }
    public void setstartday(String startday){
        this.startday = startday;
    }
    public void setendday(String endday){
        this.endday = endday;
    }
    public void setorderid(String orderid){
        this.orderid = orderid;
    }
    public void setgmail(String gmail){
        this.gmail = gmail;
    }
    public void setproduct_token(String product_token){
        this.product_token = product_token;
    }

    public String getemail(){
        return email;
    }
    public String getapp_name(){
        return app_name;
    }
    public String getplatform(){
        return platform;
    }
    public String getstartday(){
        return startday;
    }
    public String getendday(){
        return endday;
    }
    public String getorderid(){
        return orderid;
    }
    public String getgmail(){
        return gmail;
    }
    public String getproduct_token(){
        return product_token;
    }

}
