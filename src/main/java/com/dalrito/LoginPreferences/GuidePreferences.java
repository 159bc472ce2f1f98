/*
 * Keeps a single flag in the default shared preferences that says whether the intro guide should
 * still open. It reads true until setReadGuide stores false, and nothing here sets it back.
 */
package com.dalrito.LoginPreferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * 導入頁資訊的管理
 */
public class GuidePreferences {
    /**
     * 設定是否讀過導入頁
     *
     * @param context Context
     */
    public static void setReadGuide(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        // Storing false is what ends the guide, because isOpenGuide reads a missing key as true.
        editor.putBoolean("guide_first", false);
        editor.apply();
    }

    /**
     * 取得是否還開啟導入頁
     *
     * @param context Context
     */
    public static boolean isOpenGuide(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getBoolean("guide_first", true);
    }
}
