/*
 * Carries the details of one purchase: order id, purchase token, signature, product id, purchase,
 * start and expiry times as longs, payment kind, contract time, account and an int upload flag.
 * Each field has a plain getter and setter with no checks, so null or out-of-range values are
 * stored as given. It is Serializable, so every field travels with Java serialization.
 */
package com.dalrito.data;

import java.io.Serializable;

public class SODABillingData implements Serializable
{
    private long startTimeMillis;
    private long expiryTimeMillis;
    private String orderId;
    private String purchaseToken;
    private String signature;


    private String productId;
    public void setProductId(String str) {this.productId = str;}
    public String getProductId() {return this.productId;}

        private String paykind; //付款方式
        public void setPaykind(String str) {this.paykind = str;}
        public String getPaykind() { return this.paykind;}

        private String contract_time; //簽約時間
        public void setContract_time(String str) { this.contract_time = str;}
        public String getContract_time() { return this.contract_time;}

        /**
         * The upload flag is an int, unlike the String flag in RecordDetailData; callers decide
         * what each value means.
         */
        private int IsUpload; //合約是否有上傳至雲端
        public void setIsUpload(int n) {this.IsUpload = n;}
        public int getIsUpload() { return this.IsUpload;}

    private String account;


    public void setAccount(String str) {this.account = str;}
    public String getAccount() {return this.account;}


    public void setPurchaseTime(long n) {this.purchaseTime= n;}
    public long getPurchaseTime() {return this.purchaseTime;}
    /**
     * Declared after its accessors; field order has no effect in Java.
     */
    private long purchaseTime;


    public void setPurchaseToken(String str) {this.purchaseToken = str;}
    public String getPurchaseToken() {return this.purchaseToken;}


    public void setSignature(String str) {this.signature = str;}
    public String getSignature() {return this.signature;}



    public void setStartTimeMillis(long n) {this.startTimeMillis = n;}
    public long getStartTimeMillis() {return this.startTimeMillis;}


    public void setExpiryTimeMillis(long n) {this.expiryTimeMillis = n;}
    public long getExpiryTimeMillis() {return this.expiryTimeMillis;}


    public void setOrderId(String str) {this.orderId = str;}
    public String getOrderId() {return this.orderId;}



}
