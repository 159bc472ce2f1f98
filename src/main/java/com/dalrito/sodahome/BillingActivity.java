/*
 * Runs the subscription purchase screen through Google Play Billing, plus a QR-code purchase path.
 * Once a Google token exists and the accounts permission is granted, InitParmeter builds the
 * views, SKU list and BillingClient, and loadAllSKUs binds each of the three buy buttons to its
 * queried subscription. A finished purchase arrives in onPurchasesUpdated, which fills
 * sodaBillingData and the shared Config, then consumes and acknowledges it. A successful
 * acknowledgement reaches MyHandler, which re-reads purchase history; for the record with the
 * matching token, getGooglePlayData fetches start and expiry times from the Android Publisher API,
 * stores the record and posts the contract to the server. The QR path sends a scanned or typed
 * code to the server and, once the member service call answers, returns to MainActivity.
 */
package com.dalrito.sodahome;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresPermission;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchasesResult;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.SODABillingData;
import com.dalrito.library.Config;
import com.dalrito.library.GoogleToken;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.sql.SODABillingDB;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements PurchasesUpdatedListener because setupBillingClient registers this instance with the
 * BillingClient, so purchase results from launchBillingFlow come back to onPurchasesUpdated.
 */
public class BillingActivity extends MRAActivity implements PurchasesUpdatedListener {


    /**
     * Tag comes from the runtime class name, so a subclass would log under its own name.
     */
    private String TAG = getClass().getName();
    private BillingClient billingClient;
    private TextView buyOne, buySix, buyTwelve, QRCode;
    private MyHandler myHandler;
    /**
     * Product ids from R.array.billingType, kept in array order and queried as subscriptions in
     * loadAllSKUs.
     */
    private ArrayList<String> skuList;
    /**
     * Assigned only when the SKU query returns OK with a non-empty list.
     */
    private List<SkuDetails> mySkuDetailsList;
    private SODABillingDB sodaBillingDB;
    /**
     * One record reused for every purchase: onPurchasesUpdated fills it, getGooglePlayData adds
     * start and expiry times before inserting it, and getBeforePurchase compares its token with
     * history records.
     */
    private SODABillingData sodaBillingData;
    /**
     * Static, so it outlives this instance; exit paths set it false and a picked account sets it
     * true.
     */
    private static boolean InBillingActivity;
    private int chooseItem;
    private Config config;
    public static final String ACCOUNT_TYPE = "com.dalrito.mesoda";
    public static final String ACCOUNT_USER_DATA_URL = "org.pimatic.auth.url";
    public static final String AUTHTOKEN_TYPE_CONNECTION_URL = "oauth2:https://www.googleapis.com/auth/androidpublisher";
    /**
     * Value 1 is also the scan request code, but one arrives in onRequestPermissionsResult and the
     * other in onActivityResult, so they do not clash.
     */
    private final int GET_ACCOUNT_REQUESTCODE = 1;
    String[] arr;
    /**
     * Starts as the array entry whose index matches LAST_CONTRACT_TIME and is overwritten by each
     * updated purchase's SKU.
     */
    private String oldSku = "";
    private String accessToken = "";
    /**
     * Kept apart from the scan request code 1 so onActivityResult can tell an account-picker
     * result from a scan result.
     */
    private int REQUEST_CODE_PICK_ACCOUNT = 1002;
    private boolean IsLock = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        // Without a token function nothing here can be authorised, so it hands off to
        // TokenKitActivity and returns before any field or the billing client is set up.
        if (GoogleToken.getTokenFunction() == null) {
            Intent intent = new Intent(this, TokenKitActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            startActivity(intent);
            finish();
            return;
        }

        // Setup waits for the accounts permission; when a request is needed,
        // onRequestPermissionsResult runs the same three init calls on grant.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.GET_ACCOUNTS)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.GET_ACCOUNTS}, GET_ACCOUNT_REQUESTCODE);
        } else {
            InitParmeter();
            InitIntenerface();
            InitTouch();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case GET_ACCOUNT_REQUESTCODE: {
                // An empty grantResults array, as when the request is interrupted, is handled as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    InitParmeter();
                    InitIntenerface();
                    InitTouch();
                } else {
                    InBillingActivity = false;
                    // The null check is needed because billingClient is only built inside
                    // InitParmeter, which has not run on the denial path.
                    if (billingClient != null) {
                        billingClient.endConnection();
                    }
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void InitParmeter() {
        config = Config.getInstance(this);
        buyOne = findViewById(R.id.buyOne);
        buySix = findViewById(R.id.buySix);
        buyTwelve = findViewById(R.id.buyTwelve);
        QRCode = findViewById(R.id.QRCode);
        sodaBillingDB = new SODABillingDB(BillingActivity.this);
        sodaBillingData = new SODABillingData();
        myHandler = new MyHandler();
        arr = getResources().getStringArray(R.array.billingType);
        skuList = new ArrayList<String>();
        // Maps the last contract length to an index. For example, "6" gives 1, so oldSku becomes
        // arr[1]. An unknown value gives arr.length, which no loop index reaches, so oldSku stays
        // "".
        int chiiseItem = getProductItem(Variable.LAST_CONTRACT_TIME);
        for (int i = 0; i < arr.length; i++) {
            if (chiiseItem == i) {
                oldSku = arr[i];
            }
            skuList.add(arr[i]);
        }

        // Connects last because the connection callback calls loadAllSKUs, which needs skuList and
        // the button views already set.
        setupBillingClient();//初始化billing
    }

    /**
     * Returns 0, 1 or 2 for "1", "6" or "12", and arr.length as the not-found value; arr must be
     * loaded first and sku must be non-null, since equals is called on it.
     */
    private int getProductItem(String sku) {
        int i = arr.length;
        if (sku.equals("1")) {
            i = 0;
        }
        if (sku.equals("6")) {
            i = 1;
        }
        if (sku.equals("12")) {
            i = 2;
        }
        return i;
    }

    private void gotoScan() {
        Intent intent = new Intent(this, ScanActivity.class);
        // Request code 1 is the one onActivityResult checks to read the scanned code.
        startActivityForResult(intent, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (Variable.DEBUG_MODE)
            Log.d("requestCode", "requestCode:" + requestCode);
        // A RESULT_OK from the scanner is expected to carry the "code" extra. Paykind "2" marks
        // the QR path, while the Play path writes "1".
        if (resultCode == RESULT_OK && requestCode == 1) {
            String code = data.getStringExtra("code");
            config.setPaykind("2");
            config.setEmail(ApiEncrypt.encryptData(GoogleToken.getMyAccount().name));
            config.setBillingLanguage(Variable.getSysLanguage());
            config.setQrcodestr(code);
            QRCodeBuy(code);
        } else if (requestCode == REQUEST_CODE_PICK_ACCOUNT) {
            if (resultCode == RESULT_OK) {
                if (!InBillingActivity) {
                    InBillingActivity = true;
                }
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                AccountManager accountManager = AccountManager.get(this);
                if (Variable.DEBUG_MODE)
                    Log.d("SHOW_", accountName);
                loadAllSKUs();
            } else {
                InBillingActivity = false;
                if (billingClient != null) {
                    billingClient.endConnection();
                }
                finish();
            }
        }
    }

    @Override
    public void InitIntenerface() {
        LayoutScanner((findViewById(R.id.BillingFLayout)));
    }

    @Override
    public void InitTouch() {
        // Action 0 is ACTION_DOWN and 1 is ACTION_UP; the listener swaps the drawable and text
        // colour to give a pressed look on all four buttons.
        View.OnTouchListener touch = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int action = event.getAction();
                if (action == 0) {
                    ((TextView) v).setBackgroundResource(R.drawable.soda_buy_btn_1);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.orange));
                }
                if (action == 1) {
                    ((TextView) v).setBackgroundResource(R.drawable.soda_buy_btn_0);
                    ((TextView) v).setTextColor(getResources().getColor(R.color.white));
                    // The QR dialog opens on ACTION_UP here rather than through a click listener.
                    if (v.getId() == R.id.QRCode) {
                        setDialog();
                    }

                }
                // Returning true only for QRCode consumes its events. For the buy buttons, false
                // lets the click listeners set in loadAllSKUs fire.
                return v.getId() == R.id.QRCode;
            }
        };
        buyOne.setOnTouchListener(touch);
        buySix.setOnTouchListener(touch);
        buyTwelve.setOnTouchListener(touch);
        QRCode.setOnTouchListener(touch);
    }

    /**
     * Offers camera scan, hand input or cancel; both input choices end in QRCodeBuy with the same
     * Config fields set.
     */
    private void setDialog() {
        new AlertDialog.Builder(this).setMessage(R.string.qrcode_choose)
                .setPositiveButton(R.string.qrcode_camera_input, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        gotoScan();
                        dialog.cancel();
                    }
                }).setNeutralButton(R.string.qrcode_hand_input, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
                setInputDialog();
            }
        }).setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.cancel();
            }
        }).show();
    }

    /**
     * Typed text goes through the same Config writes and QRCodeBuy as a scanned code, and is sent
     * as entered, even if empty.
     */
    private void setInputDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Title");
        final EditText input = new EditText(this);
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        alert.setView(input);
        alert.setPositiveButton(R.string.Daily_Next_OK, new DialogInterface.OnClickListener() { // 將輸入的值儲存並送出
            public void onClick(DialogInterface dialog, int whichButton) {
                String value = input.getText().toString();
                config.setPaykind("2");
                config.setEmail(ApiEncrypt.encryptData(GoogleToken.getMyAccount().name));
                config.setBillingLanguage(Variable.getSysLanguage());
                config.setQrcodestr(value);
                QRCodeBuy(value);
            }
        });
        alert.setNegativeButton(R.string.msg_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    @Override
    public void SuccessfulContractUpdate() {
        GoMain();
    }

    public void onViewClicked(View view) {
        // Clears the static flag before leaving, which GoMain itself does not do.
        InBillingActivity = false;
        GoMain();
    }

    /**
     * Ends the billing connection before leaving, so no billing callback runs against this
     * finished activity.
     */
    public void GoMain() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
        Parameter.IsDetectionMode = false;
        // LastPage is written before NowPage is overwritten, so it keeps the page being left.
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.MainActivity;
        startActivity(new Intent(BillingActivity.this, MainActivity.class));
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
        finish();
    }

    /**
     * First runs a history query with upload off, which only logs, then queries SKU details. If
     * the client is not ready, nothing is queried and the buy buttons get no click listeners.
     */
    private void loadAllSKUs() {
        getBeforePurchase(false);
        if (billingClient.isReady()) {
            SkuDetailsParams params = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.SUBS)
                    .build();
            billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(@NonNull BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // Click listeners are attached only here, so until this query succeeds,
                    // tapping a buy button only changes its look.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !skuDetailsList.isEmpty()) {
                        mySkuDetailsList = skuDetailsList;
                        for (SkuDetails skuDetails : skuDetailsList) {
                            Log.d(TAG, skuDetails.getSku());
                            // Each returned SKU is matched by exact id; a SKU missing from the
                            // response leaves its button unbound.
                            if (skuDetails.getSku().equals("com.dalrito.mesoda.course.1")) {
                                buyOne.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // If buying is not allowed, the user gets a toast and the
                                        // screen closes without starting a billing flow.
                                        if (Variable.IS_CAN_BUY) {
                                            // Set before the flow starts so onPurchasesUpdated can
                                            // copy it into Config's contract time.
                                            Variable.LAST_CONTRACT_TIME = "1";
                                            BillingFlowParams billingFlowParams;
                                            billingFlowParams =
                                                    BillingFlowParams.newBuilder()
                                                            .setSkuDetails(skuDetails)
                                                            .setAccountId(GoogleToken.getMyAccount().name)
                                                            .build();

                                            billingClient.launchBillingFlow(BillingActivity.this, billingFlowParams);
                                        } else {
                                            Toast.makeText(BillingActivity.this, getResources().getString(R.string.changeGmail), Toast.LENGTH_SHORT).show();
                                            InBillingActivity = false;
                                            finish();
                                        }
                                    }
                                });
                            }
                            if (skuDetails.getSku().equals("com.dalrito.mesoda.course.6")) {
                                buySix.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (Variable.IS_CAN_BUY) {
                                            Variable.LAST_CONTRACT_TIME = "6";
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build();
                                            billingClient.launchBillingFlow(BillingActivity.this, billingFlowParams);
                                        } else {
                                            Toast.makeText(BillingActivity.this, getResources().getString(R.string.changeGmail), Toast.LENGTH_SHORT).show();
                                            InBillingActivity = false;
                                            finish();
                                        }
                                    }
                                });
                            }
                            if (skuDetails.getSku().equals("com.dalrito.mesoda.course.c")) {
                                buyTwelve.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        if (Variable.IS_CAN_BUY) {
                                            Variable.LAST_CONTRACT_TIME = "12";
                                            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                    .setSkuDetails(skuDetails)
                                                    .build();
                                            billingClient.launchBillingFlow(BillingActivity.this, billingFlowParams);
                                        } else {
                                            Toast.makeText(BillingActivity.this, getResources().getString(R.string.changeGmail), Toast.LENGTH_SHORT).show();
                                            InBillingActivity = false;
                                            finish();
                                        }
                                    }
                                });
                            }
                        }
                    }
                }
            });
        }
    }

    //初始化
    private void setupBillingClient() {
        // The listener set here routes every purchase result to onPurchasesUpdated; pending
        // purchases are enabled on this builder.
        billingClient = BillingClient.newBuilder(BillingActivity.this)
                .enablePendingPurchases()
                .setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // Only an OK setup loads the SKUs; other codes and a disconnect only log, and
                // there is no retry.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    //成功連接
                    if (Variable.DEBUG_MODE)
                        Log.d("Billing", "Setup Billing Done");

                    // 載入商品資訊與購買紀錄
                    loadAllSKUs();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                //斷開連接
                if (Variable.DEBUG_MODE)
                    Log.d("Billing", "Failed");
            }
        });
    }

    @RequiresPermission(anyOf = {Manifest.permission.USE_CREDENTIALS, Manifest.permission.GET_ACCOUNTS})
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        // Non-OK codes, including user cancel, end here without feedback. For each purchase, the
        // record and Config are filled first, then the token is consumed and the purchase
        // acknowledged.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (Variable.DEBUG_MODE)
                    Log.d(TAG, "Updated 購買token：" + purchase.getPurchaseToken());

                // Paykind "1" marks a Play purchase, in contrast to "2" for the QR path.
                sodaBillingData.setIsUpload(1);
                sodaBillingData.setAccount(Variable.NowSystem.account);
                sodaBillingData.setPaykind("1");
                sodaBillingData.setSignature(purchase.getSignature());
                sodaBillingData.setProductId(purchase.getSku());
                sodaBillingData.setPurchaseToken(purchase.getPurchaseToken());
                sodaBillingData.setPurchaseTime(purchase.getPurchaseTime());
                sodaBillingData.setOrderId(purchase.getOrderId());   //由商店的訂購系統所產生的唯一交易代號
                // The record's contract time is derived from the SKU, while Config takes
                // LAST_CONTRACT_TIME as set by the button that was tapped.
                sodaBillingData.setContract_time(Variable.getContractTime(purchase.getSku()));
                oldSku = purchase.getSku();
                config.setProduct_token(purchase.getPurchaseToken());
                config.setPaykind("1");
                config.setBillingLanguage(Variable.getSysLanguage());
                config.setGmail(ApiEncrypt.encryptData(GoogleToken.getMyAccount().name + ""));
                config.setEmail(Variable.UserDB.User_Account);
                config.setContract_time(Variable.LAST_CONTRACT_TIME);
                buySuccess(purchase.getPurchaseToken());
                handlePurchase(purchase);
            }

        }
    }

    //驗證購買結果
    @RequiresPermission(Manifest.permission.USE_CREDENTIALS)
    private void handlePurchase(Purchase purchase) {
        // Pending or already-acknowledged purchases are skipped, so MyHandler hears nothing for
        // them.
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, new AcknowledgePurchaseResponseListener() {
                    @Override
                    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                        int responseCode = billingResult.getResponseCode();
                        String debugMessage = String.valueOf(responseCode);
                        if (Variable.DEBUG_MODE)
                            Log.d(TAG, "on Acknowledge Purchase Response:" + debugMessage);
                        // The response code becomes the message's what field. OK is 0, which
                        // MyHandler treats as success; other codes get a toast or a log line.
                        myHandler.sendEmptyMessage(responseCode);
                    }
                });
            }
        }
    }

    /**
     * 購買商品結消耗形
     */
    private void buySuccess(String purchaseToken) {
        // Consumes the same token that handlePurchase acknowledges; the outcome is only logged in
        // debug mode.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchaseToken)
                        .build();
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                if (Variable.DEBUG_MODE) {
                    Log.d("SHOW__", outToken);
                    Log.d("SHOW__", "DebugMessage:" + billingResult.getDebugMessage());
                    Log.d("SHOW__", "ResponseCode:" + billingResult.getResponseCode());
                }
            }
        });
    }

    /**
     * Constructed in InitParmeter on the main thread, so its toasts and the history query run on
     * the UI looper.
     */
    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            if (message.what == 0) {

                // On success, both branches re-query purchase history with upload on, so the
                // record whose token matches the stored one is sent on.
                if (!config.getAccessToken().contentEquals("")) {
                    int item = getProductItem(config.getContract_time());
                    getBeforePurchase(true);
                } else {
                    int item = getProductItem(Variable.LAST_CONTRACT_TIME);
                    getBeforePurchase(true);
                }
            } else {
                switch (message.what) {
                    // Codes with no case here are dropped without feedback.
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        //使用者取消交易
                        Toast.makeText(BillingActivity.this, "取消交易", Toast.LENGTH_SHORT).show();
                        break;
                    case BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE:
                        //網路連接斷開
                        Toast.makeText(BillingActivity.this, "網路連接斷開", Toast.LENGTH_SHORT).show();
                        break;
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        //此裝置不支持內購
                        Toast.makeText(BillingActivity.this, "此裝置不支援內購", Toast.LENGTH_SHORT).show();
                        break;
                    case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                        //該商品不再出售
                        Toast.makeText(BillingActivity.this, "該商品不再出售", Toast.LENGTH_SHORT).show();
                        break;
                    case BillingClient.BillingResponseCode.ERROR:
                        //API 操作期間出現嚴重錯誤
                        if (Variable.DEBUG_MODE)
                            Log.e("meSodaBilling", "error: API 操作期间出现严重错误");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                        if (Variable.DEBUG_MODE)
                            Log.e("meSodaBilling", "error: 未能购买，因为已经拥有此商品");
                        break;
                    case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                        if (Variable.DEBUG_MODE)
                            Log.e("meSodaBilling", "error: 未能消费，因为尚未拥有此商品");
                        break;
                }
            }
        }
    }

    //取得購買過得資料
    private void getBeforePurchase(boolean IsSendCould) {
        // Reads subscription history. A non-OK result or a null list does nothing, so no upload
        // happens on that path.
        billingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.SUBS, new PurchaseHistoryResponseListener() {
            @Override
            public void onPurchaseHistoryResponse(@NonNull BillingResult billingResult, List<PurchaseHistoryRecord> purchasesList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchasesList != null) {
                    for (PurchaseHistoryRecord record : purchasesList) {
                        // The formatted time is used only in the debug log lines below.
                        String time_string = Variable.longToString(record.getPurchaseTime(), "YYYY-MM-dd HH:mm:ss");
                        if (Variable.DEBUG_MODE) {
                            Log.d(TAG, record.getOriginalJson());
                            Log.d(TAG, "DeveloperPayload：" + record.getDeveloperPayload());
                            Log.d(TAG, "Signature：" + record.getSignature());
                            Log.d(TAG, "hashCode：" + record.hashCode());
                            Log.d(TAG, "購買時間: " + time_string);
                            Log.d(TAG, "購買代號：" + record.getSku());
                            Log.d(TAG, "購買token：" + record.getPurchaseToken());
                        }

                        if (IsSendCould) {
                            // Only the history record with the token just stored in
                            // sodaBillingData is looked up, so older subscriptions in the list are
                            // skipped.
                            if ((sodaBillingData.getPurchaseToken()).contentEquals(record.getPurchaseToken())) {
                                getGooglePlayData(record.getSku(), record.getPurchaseToken());
                            }
                        }
                        if (Variable.DEBUG_MODE) {
                            // In debug builds, the cached subscription purchases are dumped again
                            // for every history record.
                            PurchasesResult queryPurchases = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                            List<Purchase> purchaseList = queryPurchases.getPurchasesList();
                            for (Purchase purchase : purchaseList) {
                                Log.d("SHOW_", "AutoRenewing:" + purchase.isAutoRenewing());
                                Log.d("SHOW_", "Acknowledged:" + purchase.isAcknowledged());
                                Log.d("SHOW_", "OrderId:" + purchase.getOrderId());
                                Log.d("SHOW_", "packageName:" + purchase.getPackageName());
                                Log.d("SHOW_", "Sku:" + purchase.getSku());
                                Log.d("SHOW_", "PurchaseToken:" + purchase.getPurchaseToken());
                                Log.d("SHOW_", "DeveloperPayload:" + purchase.getDeveloperPayload());
                                Log.d("SHOW_", "PurchaseState:" + purchase.getPurchaseState());
                                Log.d("SHOW_", purchase.getPurchaseTime() + " = " + Variable.longToString(purchase.getPurchaseTime(), "YYYY-MM-dd HH:mm:ss"));
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Queries one subscription from the Android Publisher API on a background thread with a bearer
     * token. The parsed JSON, or null on any failure, goes to onPostExecute on the UI thread.
     */
    private void getGooglePlayData(String productId, String token) {
        final String url = "https://www.googleapis.com/androidpublisher/v3/applications/packageName/purchases/subscriptions/subscriptionId/tokens/token?" +
                "packageName=" + getPackageName() +
                "&subscriptionId=" + productId +
                "&token=" + token;
        // Read on the calling thread before the task starts, and kept in the field that
        // doInBackground uses.
        accessToken = GoogleToken.getMyAccessToken();
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... strings) {
                final OkHttpClient client = new OkHttpClient();
                final Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + accessToken)
                        .url(url)
                        .build();
                try {
                    Response response = client.newCall(request).execute();
                    // An error response with a JSON body still parses here; it then fails on the
                    // missing startTimeMillis below and is caught as a JSONException.
                    String jsonData = response.body().string();
                    JSONObject json = new JSONObject(jsonData);
                    return json;
                } catch (Exception e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                // 查詢失敗時沒有回傳資料
                if (jsonObject == null) {
                    // A failed query only ends the running state; nothing is stored or sent.
                    Variable.setCompletingRun();
                    return;
                }
                if (Variable.DEBUG_MODE)
                    Log.d("LULU_SHOW", jsonObject.toString());
                try {
                    String startTimeMillis = jsonObject.getString("startTimeMillis");
                    String expiryTimeMillis = jsonObject.getString("expiryTimeMillis");
                    // The times arrive as strings of epoch milliseconds and are parsed to long
                    // before the record is inserted.
                    sodaBillingData.setStartTimeMillis(Long.parseLong(startTimeMillis));
                    sodaBillingData.setExpiryTimeMillis(Long.parseLong(expiryTimeMillis));
                    sodaBillingDB.InsertData(sodaBillingData);
                    config.setProduct_token(token);
                    config.setPaykind("1");
                    config.setBillingLanguage(Variable.getSysLanguage());

                    String email = "";
                    String conTime = "";
                    // A chooseItem of 1 sends the user account as email; any other value keeps the
                    // email already in Config. The contract time comes from the product id either
                    // way.
                    if (chooseItem == 1) {
                        email = Variable.UserDB.User_Account;
                        conTime = Variable.getContractTime(productId);
                    } else {
                        email = config.getEmail();
                        conTime = Variable.getContractTime(productId);
                    }

                    config.setGmail(ApiEncrypt.encryptData(GoogleToken.getMyAccount().name + ""));
                    config.setEmail(email);
                    config.setContract_time(conTime);
                    // Sends the formatted start and expiry times, the order id and the filled
                    // Config to the server.
                    ApiConnection.putBilling_Contract(Variable.longToString(Long.parseLong(startTimeMillis), "YYYY-MM-dd HH:mm:ss"),
                            Variable.longToString(Long.parseLong(expiryTimeMillis), "YYYY-MM-dd HH:mm:ss"),
                            jsonObject.getString("orderId"), config);


                } catch (JSONException e) {
                    e.printStackTrace();
                    Variable.setCompletingRun();
                }
            }
        }.execute(url);
    }

    private void QRCodeBuy(String QRCode) {
        // Shows the running state; each failure callback ends it, while success leaves it to the
        // next step.
        Variable.setStartingRun(getString(R.string.qrcode_opening), false, false, this);
        // The QR code is sent with the user account, paykind "2" and the system language; the
        // other fields are empty. Success goes on to refresh the member service.
        ApiConnection.setBilling_Contract("", "", Variable.UserDB.User_Account, "", "", "", QRCode, "2", Variable.getSysLanguage(), "", new ApiConnection.OnSetBilling_Contract() {
            @Override
            public void onRequestSuccess() {
                IsLock = false;
                getContract();
            }

            @Override
            public void onRequestFail(String errorCode) {
                Variable.setCompletingRun();
                Toast.makeText(BillingActivity.this, errorCode, Toast.LENGTH_SHORT).show();
                IsLock = false;
            }

            @Override
            public void onNetworkOrServerFailed(String message) {
                Variable.setCompletingRun();
                Toast.makeText(BillingActivity.this, message, Toast.LENGTH_SHORT).show();
                IsLock = false;
            }
        });
    }

    /**
     * Both outcomes of the member-service call lead to SuccessfulContractUpdate, so the screen
     * returns to MainActivity whether or not the refresh worked.
     */
    private void getContract() {
        Config config = Config.getInstance(this);
        ApiConnection.get_member_service(Variable.UserDB.User_Account, config, new ApiConnection.OnGetMemberServiceListener() {
            @Override
            public void onResponse(boolean isUpdate) {
                SuccessfulContractUpdate();
            }

            @Override
            public void onFailure() {
                SuccessfulContractUpdate();
            }
        });
    }

    private void getGooglePlayDatas(String productId, String token) {
    }
}
