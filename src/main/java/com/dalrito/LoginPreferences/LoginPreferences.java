/*
 * Saves the login's account, name and community id to the default shared preferences and mirrors
 * the login into BaseApplication.currentCommunityLogin, which both setLoginData and getLoginData
 * overwrite. getLoginData rebuilds the login from those keys, using empty strings and community
 * "0" when nothing was stored. clearLoginData saves exactly that empty login through setLoginData.
 */
package com.dalrito.LoginPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.dalrito.base.BaseApplication;
import com.dalrito.data.LoginData;
import com.dalrito.library.Variable;
import com.dalrito.sql.UserDB;

/**
 * 登入會員資料的管理
 */
public class LoginPreferences {
    public UserDB db;

    public static void setLoginData(Context context, LoginData data) {
        if (Variable.DEBUG_MODE)
            Log.d("========", "account++k = " + data.getAccount());
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("account", data.getAccount());
        // The password is not kept on the device (and one kept by an earlier version is removed);
        // the login in memory keeps it for this run.
        editor.remove("password");
        editor.putString("name", data.getName());
        editor.putString("communityId", data.getCommunityId());
        // apply writes in the background, but the in-memory login is set on the next line, so
        // callers see the new data at once.
        editor.apply();
        BaseApplication.currentCommunityLogin = data;
        getMemberData(context);
    }

    public static void getLoginData(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The password key is removed on every save, so here it normally reads back as an empty
        // string.
        BaseApplication.currentCommunityLogin =   new LoginData(
                preferences.getString("account", ""),
                preferences.getString("password", ""),
                preferences.getString("name", ""),
                preferences.getString("communityId", "0"));
        getMemberData(context);
    }

    private static void getMemberData(Context context) {
    }

    public static void clearLoginData(Context context) {
        LoginData data = new LoginData("", "", "", "0");
        setLoginData(context, data);
    }
}
