/*
 * Runs as a background service that fetches purchase data from Google Play and keeps the local
 * subscription record in step with it. Each intent starts GoogleToken's billing query, but only
 * when a refresh token can be obtained. Results come back through the public methods in this
 * order: getPurchaseHistory keeps the newest record, then callGetRenewalDate asks for that
 * record's order state, then UpdateOrder compares the returned JSON with the JSON stored in
 * Config. A new subscription period is stored and sent to the server, and an expired one is
 * cleared. Any failure either flags a new Google token or closes billing.
 */
package com.dalrito.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.android.billingclient.api.PurchaseHistoryRecord;
import com.dalrito.api.ApiConnection;
import com.dalrito.library.Config;
import com.dalrito.library.GoogleToken;
import com.dalrito.library.Variable;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用來向Google叫資料回來的服務
 */
public class CheckGooglePurchaseService extends IntentService {
    /**
     * The name passed to IntentService labels the worker thread that runs onHandleIntent.
     */
    public CheckGooglePurchaseService() {
        super("CheckGooglePurchase");
    }

    private LocalBroadcastManager mLocalBroadcastManager;
    private String TAG = "CheckGooglePurchase";
    private Handler mHandler;
    private PurchaseHistoryRecord myHistoryRecord;
    private Config config;
    /**
     * These are the paymentState values, kept as strings because the JSON field is read with
     * getString. isPayment accepts all four.
     */
    private final String PaymentPending = "0";  //待收款
    private final String PaymentReceived = "1";  //收款完成
    private final String FreeTrial = "2";    //試用方案
    private final String PendingDeferredUpgrade_Downgrade = "3";

    private final String UserCanceled = "0";  //使用者取消
    private final String billingProblem = "1"; //扣款問題
    private final String replacedNewSubscription = "2";  //非進程中被替代
    private final String developerCanceled = "3";//開發者取消

    /**
     * init runs here, before any intent is handled, so config is already set when UpdateOrder
     * reads and writes the stored JSON.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        init();
        mHandler = new Handler();
    }

    /**
     * This and the lifecycle overrides below only log in debug mode and then delegate to
     * IntentService unchanged.
     */
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onStartCommand");
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public void onStart(Intent intent, int startId) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onStart");
        }
        super.onStart(intent, startId);
    }

    public void onDestroy() {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onDestroy");
        }
        super.onDestroy();
    }

    public IBinder onBind(Intent intent) {
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onBind");
        }
        return super.onBind(intent);
    }

    public void setIntentRedelivery(boolean mRedelivery) {
        super.setIntentRedelivery(mRedelivery);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "setIntentRedelivery");
        }
    }

    private void init() {
        config = Config.getInstance(this);
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
    }

    /**
     * Runs on the worker thread, one intent at a time. When no refresh token can be obtained, the
     * intent is dropped without further action.
     */
    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        if (GoogleToken.canGetRefreshToken(Config.getInstance(this))) {
            new GoogleToken(this).InAppBillingData(this);
        }
    }

    /**
     * Keeps the last record of the list as the one checked later by callGetRenewalDate; an empty
     * list leaves the previous record in place. With no record at all billing is closed, otherwise
     * the refresh-token request runs.
     */
    public void getPurchaseHistory(List<PurchaseHistoryRecord> activeList) {

        if (activeList.size() > 0) {
            for (PurchaseHistoryRecord item : activeList) {
                // The formatted time is used only by the debug log below.
                String nowTime = Variable.longToString(item.getPurchaseTime(), "YYYY-MM-dd HH:mm:ss");
                if (Variable.DEBUG_MODE) {
                    Log.d(TAG, item.getOriginalJson());
                    Log.d(TAG, "DeveloperPayload："+item.getDeveloperPayload());
                    Log.d(TAG, "Signature："+item.getSignature());
                    Log.d(TAG, "hashCode："+item.hashCode());

                    Log.d(TAG, "購買時間: " + nowTime);
                    Log.d(TAG, "購買代號："+item.getSku());
                    Log.d(TAG, "購買token："+item.getPurchaseToken());
                }
                myHistoryRecord = item;
            }
        }
        if (myHistoryRecord == null) wifiError();
        else GoogleToken.getTokenFunction().getRefreshTokenInBackground();
    }

    /**
     * Needs getPurchaseHistory to have set myHistoryRecord first, because its SKU and purchase
     * token are read here without a null check.
     */
    public void callGetRenewalDate() {
        GoogleToken.getTokenFunction().getGooglePlayOrderState(myHistoryRecord.getSku(), myHistoryRecord.getPurchaseToken());
    }

    /**
     * Any missing field, unparsable number or bad stored JSON jumps to the catch branch. No
     * exception reaches the caller.
     */
    public void UpdateOrder(JSONObject getjson) {
        try {
            long startTimeMillis = Long.parseLong(getjson.getString("startTimeMillis"));//註冊時間
            long expiryTimeMillis = Long.parseLong(getjson.getString("expiryTimeMillis"));//訂閱到期時間
            long nowtime = System.currentTimeMillis();//現在時間

            // With no stored record any start is new. If the stored record lacks startTimeMillis or
            // cannot be parsed, this throws and the catch branch decides between token renewal and
            // closing billing.
            String Subscriptions = config.getPurchases_subscriptions();//取出本機紀錄，上次的json
            long c_startTimeMillis = Subscriptions.isEmpty() ? 0 : Long.parseLong(new JSONObject(Subscriptions).getString("startTimeMillis"));
            // A response without a recognised paymentState is ignored, so nothing is stored or
            // sent.
            if (isPayment(getjson)) { //初步判斷json有無已支付
                // An equal start time means this period was already stored and reported, so only
                // its timing is checked.
                if (startTimeMillis == c_startTimeMillis) {//註冊時間一樣，尚無新json
                    // The window is 2 × 24 × 60 × 60 × 1000 = 172,800,000 ms. For example, start
                    // 1,000,000 and now 100,000,000 give 99,000,000, which is inside the window.
                    if ((nowtime - startTimeMillis) < 1000 * 60 * 60 * 24 * 2) {  //尚在訂閱2天內
                        String paymentState = getjson.getString("paymentState");//付款狀態
                        boolean autoRenewing = getjson.getBoolean("autoRenewing");//是否自動扣款
                        if (autoRenewing) {
                            if (paymentState.contentEquals(PaymentPending)) {//待付款

                            }
                        }
                    } else { //剛好到了需要續約2天期限
                        // Past the window and past expiry, the stored JSON is cleared. The next
                        // response then compares against 0 and is treated as a new period.
                        if (nowtime <= expiryTimeMillis) {//沒續約

                        } else {
                            //超過到期時間，且尚未成功續約
                            config.setPurchasesSubscriptions("");
                        }
                    }
                } else {
                    //新json
                    config.setPurchasesSubscriptions(getjson.toString());

                    // The JSON has already been stored above, so a later response with the same
                    // startTimeMillis takes the branch at 143 and is not sent again.
                    String startTime = Variable.longToString(startTimeMillis, "yyyy-MM-dd HH:mm:ss");
                    String expiryTime = Variable.longToString(expiryTimeMillis, "yyyy-MM-dd HH:mm:ss");
                    String transactionId = getjson.getString("orderId");
                    ApiConnection.putBilling_Contract(startTime, expiryTime, transactionId, config);
                }
            }

        } catch (Exception e) {
            // An expired-token response only raises the global flag. Any other failure closes
            // billing.
            if (needNewToken(getjson)) {
                Variable.IS_NEED_NEW_GOOGLE_TOKEN = true;
            } else {
                wifiError();
            }
        }
    }

    /**
     * 是否需要更新Token
     *
     * @return true 是
     */
    private boolean needNewToken(JSONObject getjson) {
        // Returns true only when code is 401 and status is UNAUTHENTICATED. A missing field logs
        // the exception and returns false.
        try {
            if (getjson.getInt("code") == 401) {  //originalJson 資料錯誤
                if (getjson.getString("status").contentEquals("UNAUTHENTICATED")) {
                    return true;//需要重新驗證token
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true for the four codes 0 to 3. A missing paymentState returns false.
     */
    private boolean isPayment(JSONObject getjson) {
        try {
            String paymentState = getjson.getString("paymentState");
            if (paymentState.contentEquals(PaymentReceived) || paymentState.contentEquals(FreeTrial) ||
                    paymentState.contentEquals(PendingDeferredUpgrade_Downgrade) || paymentState.contentEquals(PaymentPending)) {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Closes billing through GoogleToken. It is called when no purchase record is kept, and when
     * UpdateOrder fails for a reason other than an expired token.
     */
    public void wifiError() {
        GoogleToken.getTokenFunction().setCloseBilling();
    }
}
