/*
 * Holds the server paths for each API call and a process-wide switch, nowURL, that picks between
 * the Real and Test variants. setRealAPI and setTestAPI flip the switch, and each getter reads it
 * on every call, so a switch changes every URL fetched after it. In each Real/Test pair shown,
 * both constants hold the same string, so switching changes only what getNowAPIType reports.
 */
package com.dalrito.api;

/**
 * Api常數設定檔，可設定是要跑正式 API，或是要跑測試 API
 */
public class ApiConstant {
    /**
     * The only constant holding a full address with scheme and host; the others are bare paths.
     */
    public static final String API_URL_LOGIN = "https://api.example/spoz/api/area_login";
    /* 連接 WEB */
    public static final String API_URL_WEB_LOGIN = "/spoz/app/area_index/soda/";
    public static final String API_URL_WEB_LOGIN_P = "/spoz/app/index/soda/";
    public static final String API_URL_WEB_LOGIN_Test_P = "/spoz/app/index/soda/";
    /* 取得身高、體重 */
    public static final String API_URL_HEALTH = "/spoz/login/member_profile/";
    public static final String API_URL_HEALTH_Test = "/spoz/login/member_profile/";
    /* 取得每日任務 */
    public static final String API_URL_Daily_Tack_Test = "/spoz/login/member_daily_task/";
    public static final String API_URL_Daily_Tack_Real = "/spoz/login/member_daily_task/";
    /* 取得每日運動紀錄 */
    public static final String API_URL_Daily_Report = "/spoz/login/member_daily_report/web/start_date/end_date/";
    public static final String DailyLogin = "/spoz/login";
    /**
     * Package-private, like the endpoint names below, which have no leading slash.
     */
    static final String API_URL = "/spoz/";
    // 會員登入
    static final String GET_MEMBER = "api/area_login";
    static final String GET_MEMBER_P = "api/login";
    // api/get_api_version： 取得資料庫版本Ａｐｉ版本（ＡＰＩ版本）
    static final String GET_API_VERSION = "api/get_api_version";
    // api/get_app_version： 取得APP版本
    static final String GET_APP_VERSION = "api/get_app_version";
    // api/reply_timestamps： 上傳的資料UTC時間
    static final String GET_UPDATE_TIME = "api/reply_timestamps";
    // api/get_app_identifier： 取得 APP Identifier
    static final String GET_APP_IDENTIFIER = "api/get_app_identifier";
    // api/edit_member ： 上傳會員資料
    static final String SET_MEMBER = "api/edit_member";
    // api/set_contract：送出購買交易訂單記錄
    static final String SET_BILLING_CONTRACT = "api/set_contract";
    // api/get_iap_processed_order： 重新取得IAP交易訂單記錄
    static final String GET_BILLING_CONTRACT = "api/get_iap_processed_order";
    // api/get_isBindOtherEmail ： 檢查此帳號是否有被其他帳號綁定
    static final String GET_GMAIL_CAN_BUY = "api/get_isBindOtherEmail";

    // api/get_member_service： GMAIL查詢Cloud over
    static final String GetMemberService = "api/get_member_service";
    // api/get_training_chart： 取得運動圖表
    static final String GET_TRAINING_CHART = "api/get_training_chart";
    // api/get_ai_training_day： 取得AI運動
    static final String GetAITrainingRecords = "api/get_ai_training_day";
    // api/set_ai_training_day： AI運動上傳
    static final String SetAITrainingRecords = "api/set_ai_training_day";
    // api/set_training_records： 上傳運動紀錄
    static final String Set_Training_Records = "api/set_training_records";
    // api/get_training_records： 取得運動紀錄
    static final String GET_TRAINING_RECORDS = "api/get_training_records";
    // api/set_training_details： 上傳自由模式
    static final String SET_TRAINING_DETAILS = "api/set_training_details";
    /**
     * Three names share two paths: this one and SET_WORKOUTS_RECORDS equal Set_Training_Records,
     * and GET_WORKOUTS_RECORDS equals GET_TRAINING_RECORDS, so any of them reaches the same
     * endpoint.
     */
    static final String SET_TRAINING_RECORDS = "api/set_training_records";
    static final String SET_WORKOUTS_RECORDS = "api/set_training_records";
    static final String GET_WORKOUTS_RECORDS = "api/get_training_records";
    //API的伺服器選擇
    private static URLAPI nowURL = URLAPI.Real;

    /**
     * 使用正式 API
     */
    public static void setRealAPI() {
        nowURL = URLAPI.Real;
    }

    /**
     * 使用測試 API
     */
    public static void setTestAPI() {
        nowURL = URLAPI.Test;
    }

    // 取得目前的 API 類型，正式為 0，其他為 1
    public static int getNowAPIType() {
        // Test has no case of its own and falls into default, so it yields 1.
        switch (nowURL) {
            case Real:
                return 0;
            default:
                return 1;
        }
    }

    //每日任務的URL位置
    public static String getDailyTackURL() {
        // With only two enum values the default branch is never reached, but Java still needs a
        // return on every path.
        switch (nowURL) {
            case Test:
                return ApiConstant.API_URL_Daily_Tack_Test;
            case Real:
                return ApiConstant.API_URL_Daily_Tack_Real;
            default:
                return ApiConstant.API_URL_Daily_Tack_Real;
        }
    }

    //取得身高、體重的URL位置
    public static String getHealthPostURL() {
        switch (nowURL) {
            case Test:
                return ApiConstant.API_URL_HEALTH_Test;
            case Real:
                return ApiConstant.API_URL_HEALTH;
            default:
                return ApiConstant.API_URL_HEALTH;
        }
    }

    //取得連接WEB的LOGIN功能
    public static String getPersonLogin() {
        switch (nowURL) {
            case Test:
                return ApiConstant.API_URL_WEB_LOGIN_Test_P;
            case Real:
                return ApiConstant.API_URL_WEB_LOGIN_P;
            default:
                return ApiConstant.API_URL_WEB_LOGIN_P;
        }
    }

    /**
     * Real is the starting value of nowURL, so the real paths are used until setTestAPI is called.
     */
    private enum URLAPI {
        Real, Test
    }
}
