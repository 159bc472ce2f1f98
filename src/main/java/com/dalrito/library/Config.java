/*
 * Stores and reads the app's settings, login tokens, billing values and language choices as
 * key/value pairs in one private SharedPreferences file named after the package. Callers get the
 * single shared instance from getInstance and then use paired setters and getters. Every setter
 * opens an editor, puts its value or values and calls commit(), so each call writes to disk before
 * it returns. Every getter returns the stored value, or the default held in a matching field when
 * the key has never been written. setLogout and clearAI_ExerciseData blank groups of keys in a
 * single commit.
 */
package com.dalrito.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.dalrito.data.ExerciseServiceData;

public class Config {

    /**
     * Holds the context passed to the first getInstance call; since instance is never reset, that
     * context stays referenced for as long as the class is loaded.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context mContext;
    /**
     * Created once by getInstance and then reused; every caller shares the same preferences object
     * through it.
     */
    private static Config instance;

    /**
     * Key names under which each value is saved; renaming one means values already saved under the
     * old name are no longer read.
     */
    private String PREFERENCES_ServiceType = "ServiceType";
    private String PREFERENCES_EnableDate = "EnableDate";
    private String PREFERENCES_DeadlineDate = "DeadlineDate";

    private String PREFERENCES_Language = "Language";
    private String PREFERENCES_LanguageItemEn = "LanguageItemEN";
    private String PREFERENCES_LanguageItemJp = "LanguageItemJP";
    private String PREFERENCES_LanguageItem = "LanguageItem";
    private String PREFERENCES_Have = "havePermissions";
    private String PREFERENCES_CSV_Vision = "csvVision";
    private String PREFERENCES_Lang = "Lang";
    private String PREFERENCES_Unit = "Unit";
    private String PREFERENCES_AccessToken = "AccessToken";
    private String PREFERENCES_IdToken = "IdToken";
    private String PREFERENCES_AccountName = "AccountName";
    private String PREFERENCES_refreshToken = "refreshToken";
    private String PREFERENCES_refreshToken_expires_in = "expires_in";
    private String Authorization_AccessToken = "Authorization_AccessToken";
    private String Purchases_subscriptions = "Purchases_subscriptions";
    private String SQL_Update_Table_Val = "SQL_UpdateVal";
    private String PREFERENCES_LOADING_PAGE = "loading_page";
    private String LAST_CHECK_VERSION = "lastCheckVersion";

    /**
     * Values the getters return for keys that have never been written.
     */
    private String default_ServiceType = "";
    private String default_EnableDate = "";
    private String default_DeadlineDate = "";

    /**
     * getLanguage returns "tw" until setLanguage has stored a value.
     */
    private String default_Language = "tw";
    /**
     * getUnit returns 1 until setUnit has stored a value.
     */
    private int default_Unit = 1;
    private int default_LanguageItem_en = 0;
    private int default_LanguageItem_jp = 0;
    private int default_LanguageItem = 0;
    private boolean default_Permissions = false;
    private int default_CSV_Vision = 0;

    private String default_Lang = "";
    private String default_AccessToken = "";
    private String default_IdToken = "";
    private String default_AccountName = "";
    private String default_refreshToken = "";
    private long default_expires_in = 0;
    private String default_Purchases_subscriptions = "";
    private int default_SQL_Update_Val = 0;
    private boolean default_true = true;
    private String default_string = "";

    //APP
    private String GMAIL = "gmail";
    /**
     * Account and billing keys used by the plain string setter and getter pairs below; each of
     * those getters returns an empty string when the key is absent.
     */
    private String EMAIL = "email";
    private String PAYKIND = "paykind";
    private String CONTRACT_TIME = "contract_time";

    private String PRODUCT_TOKEN = "product_token";
    private String QRCODE_STR = "qrcodestr";
    private String BILLING_LANGUAGE = "billing_language";

    /**
     * Backing store for every getter and setter, opened once in the constructor.
     */
    private SharedPreferences preferences;

    /**
     * Private, so getInstance is the only way to build the object and only one preferences handle
     * exists.
     */
    private Config(Context context) {
        mContext = context;
        preferences = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so two threads making the first call cannot build two instances; on later calls
     * the context argument is ignored.
     */
    public static synchronized Config getInstance(Context context) {
        if (instance == null) {
            instance = new Config(context);
        }
        return instance;
    }

    /**
     * commit() writes synchronously and blocks the caller until the disk write ends; its boolean
     * success result is discarded here and in every other setter.
     */
    public void setIsFirstLoadingPage(boolean bool) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(PREFERENCES_LOADING_PAGE, bool);
        editor.commit();
    }

    /**
     * Returns true until setIsFirstLoadingPage(false) has been stored.
     */
    public boolean getIsFirstLoadingPage() {
        return preferences.getBoolean(PREFERENCES_LOADING_PAGE, default_true);
    }

    public void setLastCheckVersion(String version) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(LAST_CHECK_VERSION, version);
        editor.commit();
    }

    public String getLastCheckVersion() {
        return preferences.getString(LAST_CHECK_VERSION, default_string);
    }

    public void setBillingLanguage(String str) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(BILLING_LANGUAGE, str);
        editor.commit();
    }

    public String getBillingLanguage() {
        return preferences.getString(BILLING_LANGUAGE, "");
    }

    public void setQrcodestr(String str) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(QRCODE_STR, str);
        editor.commit();
    }

    public String getQrcodestr() {
        return preferences.getString(QRCODE_STR, "");
    }

    public void setProduct_token(String str) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PRODUCT_TOKEN, str);
        editor.commit();
    }

    public String getProduct_token() {
        return preferences.getString(PRODUCT_TOKEN, "");
    }


    public void setGmail(String str) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(GMAIL, str);
        editor.commit();
    }

    public String getGmail() {
        return preferences.getString(GMAIL, "");
    }

    public void setContract_time(String str) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(CONTRACT_TIME, str);
        editor.commit();
    }

    public String getContract_time() {
        return preferences.getString(CONTRACT_TIME, "");
    }

    public void setEmail(String str) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(EMAIL, str);
        editor.commit();
    }

    public String getEmail() {
        return preferences.getString(EMAIL, "");
    }

    public void setPaykind(String str) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PAYKIND, str);
        editor.commit();
    }

    public String getPaykind() {
        return preferences.getString(PAYKIND, "");
    }


    /**
     * The key is whatever string the caller passes, in the same file as the fixed keys, so a
     * UserName equal to one of them, such as "Lang", overwrites that setting.
     */
    public void setNowUser(String UserName, String userInfo) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(UserName, userInfo);
        editor.commit();
    }

    public String getNowUser(String UserName) {
        return preferences.getString(UserName, default_Lang);
    }

    public void setLang(String Lang) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PREFERENCES_Lang, Lang);
        editor.commit();
    }

    public String getLang() {
        return preferences.getString(PREFERENCES_Lang, default_Lang);
    }

    /**
     * Writes the key read back by getDefault_CSV_Vision, which returns the stored int and falls
     * back to 0 only when nothing was stored.
     */
    public void setCsvVision(int Vision) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(PREFERENCES_CSV_Vision, Vision);
        editor.commit();
    }

    public int getDefault_CSV_Vision() {
        return preferences.getInt(PREFERENCES_CSV_Vision, default_CSV_Vision);
    }

    public void setHavePermissions(boolean havePermissions) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean(PREFERENCES_Have, havePermissions);
        editor.commit();
    }

    public boolean getHavePermissions() {
        return preferences.getBoolean(PREFERENCES_Have, default_Permissions);
    }

    public void setLanguage(String Language) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PREFERENCES_Language, Language);
        editor.commit();
    }

    public String getLanguage() {
        return preferences.getString(PREFERENCES_Language, default_Language);
    }

    public void setUnit(int Unit) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(PREFERENCES_Unit, Unit);
        editor.commit();
    }

    public int getUnit() {
        return preferences.getInt(PREFERENCES_Unit, default_Unit);
    }

    /**
     * Which of three keys gets the value depends on Variable.SysLanguage at call time: 'E' and 'J'
     * have their own keys, and every other value shares the generic one.
     */
    public void setLanguageItem(int LanguageItem) {

        SharedPreferences.Editor editor = preferences.edit();

        switch (Variable.SysLanguage) {
            case 'E':
                editor.putInt(PREFERENCES_LanguageItemEn, LanguageItem);
                break;
            case 'J':
                editor.putInt(PREFERENCES_LanguageItemJp, LanguageItem);
                break;
            default:
                editor.putInt(PREFERENCES_LanguageItem, LanguageItem);
                break;
        }

        editor.commit();
    }

    /**
     * Reads the generic key first so any language other than 'E' or 'J' falls through to it; e.g.
     * with SysLanguage 'J', setLanguageItem(3) stores 3 under LanguageItemJP and this returns 3,
     * while LanguageItem stays at its default 0.
     */
    public int getLanguageItem() {
        int LanguageItem = preferences.getInt(PREFERENCES_LanguageItem, default_LanguageItem);
        switch (Variable.SysLanguage) {
            case 'E':
                LanguageItem = preferences.getInt(PREFERENCES_LanguageItemEn, default_LanguageItem_en);
                break;
            case 'J':
                LanguageItem = preferences.getInt(PREFERENCES_LanguageItemJp, default_LanguageItem_jp);
                break;
        }
        return LanguageItem;
    }

    /**
     * All three fields are saved in one commit; a null argument throws NullPointerException before
     * anything is written.
     */
    public void setAI_ExerciseData(ExerciseServiceData exerciseServiceData) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_ServiceType, exerciseServiceData.service_type);
        editor.putString(PREFERENCES_EnableDate, exerciseServiceData.enable_date);
        editor.putString(PREFERENCES_DeadlineDate, exerciseServiceData.deadline_date);
        editor.commit();
    }

    public void getAI_ExerciseData() {
        preferences.getString(PREFERENCES_ServiceType, default_ServiceType);
        preferences.getString(PREFERENCES_EnableDate, default_EnableDate);
        preferences.getString(PREFERENCES_ServiceType, default_DeadlineDate);
    }

    /**
     * Writes empty strings rather than removing the keys, so the three entries still exist
     * afterwards.
     */
    public void clearAI_ExerciseData() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_ServiceType, "");
        editor.putString(PREFERENCES_EnableDate, "");
        editor.putString(PREFERENCES_DeadlineDate, "");
        editor.commit();
    }

    public void setAccessToken(String accessTooken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_AccessToken, accessTooken);
        editor.commit();
    }

    public String getAccessToken() {
        return preferences.getString(PREFERENCES_AccessToken, default_AccessToken);
    }

    public void setIdToken(String IdToken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_IdToken, IdToken);
        editor.commit();
    }

    public String getIdToken() {
        return preferences.getString(PREFERENCES_IdToken, default_IdToken);
    }

    public void setAccountName(String AccountName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_AccountName, AccountName);
        editor.commit();
    }

    public String getAccountName() {
        return preferences.getString(PREFERENCES_AccountName, default_AccountName);
    }

    /**
     * Despite the parameter name, the value is stored under the Authorization_AccessToken key,
     * separate from the account name.
     */
    public void setAuthorization_AccessToken(String AccountName) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Authorization_AccessToken, AccountName);
        editor.commit();
    }

    public String getAuthorization_AccessToken() {
        return preferences.getString(Authorization_AccessToken, "");
    }

    /**
     * Shares the refreshToken key with setRefresh_token, which also stores the expiry in the same
     * commit so the token and expires_in change together.
     */
    public void setRefreshToken(String refreshToken) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_refreshToken, refreshToken);
        editor.commit();
    }

    public String getRefreshToken() {
        return preferences.getString(PREFERENCES_refreshToken, default_refreshToken);
    }

    public void setRefresh_token(long expires_in, String refresh_token) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_refreshToken, refresh_token);
        editor.putLong(PREFERENCES_refreshToken_expires_in, expires_in);
        editor.commit();
    }

    /**
     * Returns 0 when no expiry was stored or after setLogout.
     */
    public long getExpires_in() {
        return preferences.getLong(PREFERENCES_refreshToken_expires_in, default_expires_in);
    }

    public void setPurchasesSubscriptions(String subscriptions) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Purchases_subscriptions, subscriptions);
        editor.commit();
    }

    public String getPurchases_subscriptions() {
        return preferences.getString(Purchases_subscriptions, default_Purchases_subscriptions);
    }

    /**
     * Blanks the token, account, subscription and expiry entries in one commit so they change
     * together; language, unit, email, gmail, payment, permission and version keys keep their
     * values.
     */
    public void setLogout() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(PREFERENCES_AccessToken, "");
        editor.putString(PREFERENCES_IdToken, "");
        editor.putString(PREFERENCES_AccountName, "");
        editor.putString(PREFERENCES_refreshToken, "");
        editor.putString(Authorization_AccessToken, "");
        editor.putLong(PREFERENCES_refreshToken_expires_in, 0);
        editor.putString(Purchases_subscriptions, "");
        editor.commit();
    }

    /**
     * Stored under "SQL_UpdateVal"; getDefault_SQL_Update_Val reads it back and returns 0 when it
     * is absent.
     */
    public void setSQL_Update_Table_Val(int SQL_Update_Val) {
        SharedPreferences.Editor editor = preferences.edit();

        editor.putInt(SQL_Update_Table_Val, SQL_Update_Val);
        editor.commit();
    }

    public int getDefault_SQL_Update_Val() {
        return preferences.getInt(SQL_Update_Table_Val, default_SQL_Update_Val);
    }
}
