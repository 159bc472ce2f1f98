/*
 * Signs the user in to Google through AppAuth, keeps an OAuth access token fresh, and uses it to
 * check Google Play subscriptions. setInit restores a saved AuthState. If it is authorized, the
 * flow goes to setRefreshToken; otherwise it starts a browser authorization. That response returns
 * as an activity intent and passes through checkIntent and handleAuthorizationResponse, which
 * exchanges the code, stores the tokens in Config and then looks up the account e-mail in
 * getUserAccount. setRefreshToken reports either to the current activity or, when
 * IsServiceInBackground is set, to the CheckGooglePurchaseService stored by InAppBillingData, so
 * that call must come before the background path. Static fields hold the token, account, billing
 * client and service, shared by every instance.
 */
package com.dalrito.library;

import android.accounts.Account;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.RestrictionsManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.UserManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.dalrito.service.CheckGooglePurchaseService;
import com.soda40.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.openid.appauth.AuthState;
import net.openid.appauth.AuthorizationException;
import net.openid.appauth.AuthorizationRequest;
import net.openid.appauth.AuthorizationResponse;
import net.openid.appauth.AuthorizationService;
import net.openid.appauth.AuthorizationServiceConfiguration;
import net.openid.appauth.TokenResponse;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleToken implements PurchasesUpdatedListener {

    public static final String LOG_TAG = "AppAuthSample";
    private static final String LOGIN_HINT = "login_hint";

    private Context mContext;
    private Config config;
    /**
     * Static handle to the newest instance: the constructor sets it, getTokenFunction returns it
     * and setCloseBilling clears it.
     */
    private static GoogleToken tokenFunction;

    private static final String SHARED_PREFERENCES_NAME = "AuthStatePreference";
    /**
     * Intent extra that marks an authorization response as consumed, so a later onStart that sees
     * the same activity intent does not exchange the code again.
     */
    private static final String USED_INTENT = "USED_INTENT";
    private static final String AUTH_STATE = "AUTH_STATE";

    AuthState mAuthState;
    protected String mLoginHint;

    /**
     * Empty until a token exchange or refresh succeeds; getGooglePlayOrderState treats the empty
     * value as a cue to use the access token stored in Config.
     */
    private static String myAccessToken = "";
    private static Account myAccount;


    /**
     * Chooses where results go: true sends them to checkGooglePurchaseService callbacks, false to
     * Variable.NowActivity. getRefreshTokenInBackground sets it and only setCloseBilling clears
     * it.
     */
    private boolean IsServiceInBackground = false;

    /**
     * Retry counter for getRefreshFail, reset to zero when it gives up.
     */
    private int refreshFailCount = 0;
    /**
     * Failure counter for getRefreshTokenFail, reset to zero when a full new authorization is
     * started.
     */
    private int failCount = 0;
    /**
     * Counts intents without action; once greater than 2, setGiveUpGoogleLogin is called.
     * */
    private int actionNullCount = 0;



    private static BillingClient billingClient;
    private static CheckGooglePurchaseService checkGooglePurchaseService;

    /**
     * Static so setOnStop can unregister the receiver that registerRestrictionsReceiver created;
     * null means nothing is registered.
     */
    private static BroadcastReceiver mRestrictionsReceiver;

    private String TAG = "InAppBilling";

    /**
     * Each new instance replaces the static tokenFunction, and the static token, account and
     * billing fields stay shared across instances.
     */
    public GoogleToken(Context context) {
        tokenFunction = this;
        mContext = context;
        config = Config.getInstance(context);
    }

    public static String getMyAccessToken() {
        return myAccessToken;
    }

    public static Account getMyAccount() {
        return myAccount;
    }

    public static GoogleToken getTokenFunction() {
        return tokenFunction;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setInit() {
        // Shows the loading state. Every path that follows ends it through
        // Variable.setCompletingRun.
        Variable.setStartingRun("取得資料中", false, false, Variable.NowActivity);
        // A saved, authorized AuthState starts the refresh path instead; only without one does a
        // new browser authorization begin. The login hint used there is the one that an earlier
        // getAppRestrictions call stored, because the call below runs afterwards.
        if (!enablePostAuthorizationFlows()) {
            setBuildAuthorizationService();
        }

        getAppRestrictions();
    }



    /**
     * Builds an authorization-code request against Google's auth and token endpoints and opens it
     * in the browser. The result comes back as an activity intent with the custom action below,
     * and checkIntent and handleAuthorizationResponse pick it up.
     */
    public void setBuildAuthorizationService() {
        Variable.setCompletingRun();
        /**
         * 1. Create service configuration.
         * */
        AuthorizationServiceConfiguration serviceConfiguration = new AuthorizationServiceConfiguration(
                Uri.parse("https://accounts.google.com/o/oauth2/v2/auth"),
                Uri.parse("https://www.googleapis.com/oauth2/v4/token")
        );


        /**
         * 2. Initialize authorization request.
         * */
        String clientId = "YOUR_CLIENT_ID.apps.googleusercontent.com";
        Uri redirectUri = Uri.parse("com.dalrito.mesoda" + ":/oauth2callback");
        AuthorizationService authorizationService = new AuthorizationService(mContext);
        AuthorizationRequest.Builder authorizationRequestBuilder = new AuthorizationRequest.Builder(
                serviceConfiguration,
                clientId,
                "code",
                redirectUri
        );

        String openId = "openid";
        String email = "email";
        String profile = "profile";
        String playDeveloper = "https://www.googleapis.com/auth/androidpublisher";


        // OAuth scopes are space-separated. The androidpublisher scope is what lets the token call
        // the subscription endpoint in getGooglePlayOrderState.
        authorizationRequestBuilder.setScope(openId + " " + email + " " + profile + " " + playDeveloper);

        // getAppRestrictions fills the login hint from managed configuration; without it, the
        // request carries no login_hint parameter.
        if (getLoginHint() != null) {
            Map<String, String> loginHintMap = new HashMap<>();
            loginHintMap.put(LOGIN_HINT, getLoginHint());

            authorizationRequestBuilder.setAdditionalParameters(loginHintMap);
            if (Variable.DEBUG_MODE) {
                Log.i(LOG_TAG, String.format("login_hint: %s", getLoginHint()));
            }
        }

        AuthorizationRequest authorizationRequest = authorizationRequestBuilder.build();


        String action = "com.google.codelabs.appauth.HANDLE_AUTHORIZATION_RESPONSE";
        Intent postAuthorizationIntent = new Intent(action);

        // Using the request's hash as the request code gives each new authorization its own
        // PendingIntent instead of reusing a matching earlier one.
        PendingIntent pendingIntent = PendingIntent.getActivity(mContext, authorizationRequest.hashCode(), postAuthorizationIntent, 0);

        authorizationService.performAuthorizationRequest(
                authorizationRequest, pendingIntent);


        // The service is disposed right after launching, because the response arrives through the
        // activity intent and not through this object.
        authorizationService.dispose();
    }


    /**
     * Whether a stored expiry time exists, so the access token can be refreshed.
     *
     * */

    public static boolean canGetRefreshToken(Config config) {
        // Zero is read as no expiry ever saved. setRefreshToken stores an absolute expiry time in
        // milliseconds.
        return config.getExpires_in() != 0;
    }

    /**
     * Refreshes the access token for the background service.
     *
     * */
    public void getRefreshTokenInBackground() {
        // The flag is set before the call, so both the cached-token branch and the network branch
        // report to the background service.
        IsServiceInBackground = true;
        setRefreshToken();
    }

    /**
     * Reuses the stored token while the current time is before the saved expiry; otherwise it
     * posts a refresh_token grant. For example, if a refresh at time T returns expires_in 3600,
     * the expiry is saved as T + 3,600,000 ms, and calls before then return the cached token.
     */
    private void setRefreshToken() {
        //Stored access token has not expired yet, so reuse it.
        if(System.currentTimeMillis() < config.getExpires_in()){
            //The else branch is used for background service.
            if(!IsServiceInBackground) {
                Variable.setCompletingRun();
                myAccessToken = config.getAccessToken();
                // "com.google" is the Android account type for Google accounts; the name is the
                // e-mail that getUserAccount saved.
                myAccount = new Account(config.getAccountName(), "com.google");
                Variable.NowActivity.setUpdateAccount(myAccount);
            }else{
                checkGooglePurchaseService.callGetRenewalDate();
            }
            return;
        }

        // The HTTP call runs in doInBackground off the main thread, and the result is handled in
        // onPostExecute on the main thread.
        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                OkHttpClient client = new OkHttpClient();


                // The refresh token sent here is the one handleAuthorizationResponse saved after
                // the first code exchange.
                MultipartBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart("client_id", "YOUR_CLIENT_ID.apps.googleusercontent.com")
                        .addFormDataPart("redirect_uri", "urn:ietf:wg:oauth:2.0:oob")
                        .addFormDataPart("grant_type", "refresh_token")
                        .addFormDataPart("refresh_token", config.getRefreshToken())
                        .build();


                // The bearer header uses the access token from the first code exchange; refreshes
                // update only the token stored through setRefresh_token.
                Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + config.getAuthorization_AccessToken())
                        .post(requestBody)
                        .url("https://www.googleapis.com/oauth2/v4/token").build();


                try {
                    Response response = client.newCall(request).execute();
                    // A body that is not JSON throws JSONException and ends as null. An error JSON
                    // without access_token is still returned and fails later in onPostExecute.
                    String jsonBody = response.body().string();
                    return new JSONObject(jsonBody);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if(IsServiceInBackground){
                        checkGooglePurchaseService.wifiError();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if(IsServiceInBackground){
                        checkGooglePurchaseService.wifiError();
                    }
                }
                // Null tells onPostExecute that the request or parsing failed.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {

                // Request failed; background service was already notified in doInBackground.
                if (jsonObject == null) {
                    // In the foreground, a failed request goes through getRefreshFail for a
                    // delayed retry; the background service was already told in doInBackground.
                    if (!IsServiceInBackground) {
                        Variable.setCompletingRun();
                        getRefreshFail();
                    }
                    return;
                }

                if(Variable.DEBUG_MODE) {
                    Log.d("LULU_SHOW", "access_token received:" + jsonObject.has("access_token"));
                }

                try {
                    String AccessToken;
                    long now = System.currentTimeMillis();
                    AccessToken = jsonObject.getString("access_token");
                    myAccessToken = AccessToken;
                    // The server gives seconds; multiplying by 1000 gives milliseconds, so 3599
                    // becomes 3,599,000 and is added to now.
                    long ExpiresIn = jsonObject.getLong("expires_in") * 1000; //type: seconds
                    // These values are not kept, but getString throws JSONException if either key
                    // is missing, which sends the response to the failure branch.
                    jsonObject.getString("scope");
                    jsonObject.getString("token_type");

                    //Store access token and its expiry time.
                    config.setRefresh_token(now + ExpiresIn, AccessToken);

                    if(!IsServiceInBackground) {
                        Variable.setCompletingRun();
                        myAccount = new Account(config.getAccountName(), "com.google");

                        Variable.NowActivity.setUpdateAccount(myAccount);
                    }else{
                        checkGooglePurchaseService.callGetRenewalDate();
                    }

                } catch (JSONException e) {
                    // Reached when access_token, expires_in, scope or token_type is missing, for
                    // example on an error response.
                    e.printStackTrace();
                    if(IsServiceInBackground){
                        checkGooglePurchaseService.wifiError();
                    }else {
                        Variable.setCompletingRun();
                        getRefreshFail();
                    }
                }

            }
        }.execute("https://www.googleapis.com/oauth2/v4/token");

    }

    /**
     *This function provide to call when refreshToken fail occurs.
     *
     * */
    private void getRefreshFail(){

        // The first failure finds the count at 0 and schedules a retry, raising it to 1. A failure
        // that finds 3 gives up, so there are at most four attempts. Giving up reports a null
        // account to the activity and resets the count for the next sequence.
        if(refreshFailCount >= 3 ){

            Variable.NowActivity.setUpdateAccount(null);

            refreshFailCount = 0 ;
            return;
        }

        refreshFailCount ++ ;
        // The Handler binds to the calling thread's looper, which here is the main thread of
        // onPostExecute; the retry runs 2 seconds later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                setRefreshToken();
            }
        },2000);
    }




    /**
     * Queries the subscription state of an order from Google Play.
    */
    public void getGooglePlayOrderState(String subscriptionId, String token){

        // Subscription id and purchase token are joined into the query string as given.
        String url = "https://www.googleapis.com/androidpublisher/v3/applications/packageName/purchases/subscriptions/subscriptionId/tokens/token?packageName="
                + "com.dalrito.mesoda" + "&subscriptionId=" + subscriptionId + "&token=" + token;


        // The token is read once here; if it is still empty, doInBackground uses the access token
        // stored in Config.
        String accessToken =  getMyAccessToken();

        new AsyncTask<String, Void, JSONObject>(){

            @Override
            protected JSONObject doInBackground(String... params) {
                OkHttpClient client = new OkHttpClient();

                String TmpAccessToken;
                if(accessToken.contentEquals("")){
                    TmpAccessToken = config.getAccessToken();
                }else{
                    TmpAccessToken = accessToken;
                }

                Request request = new Request.Builder().
                        header("Authorization", "Bearer " + TmpAccessToken).
                        url(url).build();
                try {
                    Response response = client.newCall(request).execute();

                    String jsonBody = response.body().string();
                    return new JSONObject(jsonBody);

                } catch (Exception e){
                    if(IsServiceInBackground){
                        checkGooglePurchaseService.wifiError();
                    }
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {

                if(Variable.DEBUG_MODE) {
                    Log.d("LULU_SHOW", jsonObject.toString());
                }

                // Only background mode passes the response on; in the foreground it is only
                // logged.
                if(IsServiceInBackground){
                    checkGooglePurchaseService.UpdateOrder(jsonObject);
                }
            }
        }.execute(url);




    }


    /**
     * Gets the account e-mail from the ID token, only while no account is set.
     * */

    public void getUserAccount(String idToken, AuthState state) {

        // Returns at once while a static account exists, so the lookup runs only until myAccount
        // is set; setCloseBilling does not clear it.
        if (myAccount != null) return;

        // The tokeninfo endpoint checks the ID token and returns its claims, including email.
        String userInfoUrl =
                "https://oauth2.googleapis.com/tokeninfo?id_token=" + idToken;

        if (Variable.DEBUG_MODE) {
            Log.i(LOG_TAG, "UserAccount url: https://oauth2.googleapis.com/tokeninfo");
        }


        new AsyncTask<String, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(String... params) {
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .url(userInfoUrl)
                        .build();


                try {
                    Response response = client.newCall(request).execute();
                    String jsonBody = response.body().string();
                    if (Variable.DEBUG_MODE) {
                        Log.i(LOG_TAG, String.format("User Info Response %s", jsonBody));
                    }
                    return new JSONObject(jsonBody);
                } catch (Exception exception) {
                    if (Variable.DEBUG_MODE) {
                        Log.w(LOG_TAG, exception);
                    }
                }
                return null;
            }


            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                String email;

                if (jsonObject != null) {
                    try {
                        email = jsonObject.getString("email");
                        // A response with an email means the ID token was accepted, so the state
                        // is marked as not needing a refresh.
                        state.setNeedsTokenRefresh(false);

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // A response without email is handled as an error reply and passed on with
                        // its state.
                        getRefreshTokenFail(jsonObject,state);
                        return;
                    }
                    Variable.setCompletingRun();
                    myAccount = new Account(email, "com.google");
                    // Stored so setRefreshToken can rebuild the Account later from Config.
                    config.setAccountName(myAccount.name);

                }
            }

        }.execute(userInfoUrl);
    }

    /**
     * Counts failures: calls that find failCount at 0, 1 or 2 only increment it, and the call that
     * finds 3 resets it and starts a full new authorization. An invalid_token error also triggers
     * a refresh. Other codes only count, and a reply without an error key changes nothing.
     */
    private void getRefreshTokenFail(JSONObject jsonObject,AuthState state){
        try {
            String errorCode = jsonObject.getString("error");
            if(failCount >= 3){
                setBuildAuthorizationService();
                failCount = 0;
                return;
            }

            failCount ++;
            /**
             * 1. once token expired, google will return invalid_token message.
             * */
            if (errorCode.contentEquals("invalid_token")){
                state.setNeedsTokenRefresh(true);
                setRefreshToken();
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public void setOnStart() {
        // The authorization response arrives as the activity's intent, so it is checked each time
        // the activity starts.
        checkIntent(Variable.NowActivity.getIntent());
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void setOnResume() {
        // Restrictions are reread on resume and watched for changes until setOnStop.
        getAppRestrictions();
        registerRestrictionsReceiver();
    }

    public void setOnStop() {

        if (mRestrictionsReceiver != null) {
            // Clearing the field lets the next setOnResume register a new receiver.
            mContext.unregisterReceiver(mRestrictionsReceiver);
            mRestrictionsReceiver = null;
        }
    }

    public void checkIntent(@Nullable Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if(action == null){
                // The counter is never reset here. The third intent without an action, and every
                // one after it, tells the activity to give up on Google login.
                actionNullCount ++;
                if(actionNullCount > 2){
                    Variable.NowActivity.setGiveUpGoogleLogin();
                }
                return;
            }
            switch (action) {
                case "com.google.codelabs.appauth.HANDLE_AUTHORIZATION_RESPONSE":
                    // getIntent can return the same intent on later starts; the marker keeps the
                    // single-use authorization code from being exchanged twice.
                    if (!intent.hasExtra(USED_INTENT)) {
                        handleAuthorizationResponse(intent);
                        intent.putExtra(USED_INTENT, true);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private void handleAuthorizationResponse(@NonNull Intent intent) {
        // Null when the intent carries no authorization response; then no token exchange runs.
        AuthorizationResponse authorizationResponse = AuthorizationResponse.fromIntent(intent);


        if (Variable.DEBUG_MODE && authorizationResponse != null) {
            Log.d("LULU_", "accessToken present:" + (authorizationResponse.accessToken != null));
            Log.d("LULU_", "authorizationCode present:" + (authorizationResponse.authorizationCode != null));
            Log.d("LULU_", "idToken present:" + (authorizationResponse.idToken != null));
            Log.d("LULU_", "scope:" + authorizationResponse.scope);
            Log.d("LULU_", "state:" + authorizationResponse.state);
            Log.d("LULU_", "tokenType:" + authorizationResponse.tokenType);
            Log.d("LULU_", "accessTokenExpirationTime:" + authorizationResponse.accessTokenExpirationTime);
        }

        AuthorizationException authorizationException = AuthorizationException.fromIntent(intent);

        // Built from the response or the exception, whichever the intent holds.
        final AuthState authState = new AuthState(authorizationResponse, authorizationException);


        if (Variable.DEBUG_MODE) {
            Log.d("LULU_", "AuthState RefreshToken present:" + (authState.getRefreshToken() != null));
        }
        if (authorizationResponse != null) {
            if (Variable.DEBUG_MODE) {
                Log.i(LOG_TAG, "Handled Authorization Response");
            }

            AuthorizationService service = new AuthorizationService(mContext);

            // Exchanges the authorization code for access, refresh and ID tokens at the token
            // endpoint.
            service.performTokenRequest(
                    authorizationResponse.createTokenExchangeRequest(),
                    new AuthorizationService.TokenResponseCallback() {
                        @Override
                        public void onTokenRequestCompleted(
                                @Nullable TokenResponse tokenResponse,
                                @Nullable AuthorizationException authException) {

                            if (authException != null) {
                                if (Variable.DEBUG_MODE) {
                                    Log.w(LOG_TAG, "Token Exchange failed", authException);
                                }
                            } else {
                                if (tokenResponse != null) {
                                    // persistAuthState also calls enablePostAuthorizationFlows, so
                                    // setRefreshToken starts here, before the Config writes below.
                                    authState.update(tokenResponse, authException);
                                    persistAuthState(authState);

                                    if (Variable.DEBUG_MODE) {
                                        Log.d("LULU_", "refreshToken present:" + (tokenResponse.refreshToken != null));
                                        Log.d("LULU_", "scope:" + tokenResponse.scope);
                                        Log.d("LULU_", "tokenType:" + tokenResponse.tokenType);
                                        Log.d("LULU_", "accessTokenExpirationTime:" + tokenResponse.accessTokenExpirationTime);
                                        Log.i(LOG_TAG, String.format("Token Response [ Access Token present: %s, ID Token present: %s ]",
                                                tokenResponse.accessToken != null, tokenResponse.idToken != null));
                                    }

                                    // Both Config access-token fields start with the same value.
                                    // Later refreshes change only the plain access token, and the
                                    // refresh request's header keeps the first one.
                                    config.setAuthorization_AccessToken(tokenResponse.accessToken);
                                    config.setAccessToken(tokenResponse.accessToken);
                                    config.setIdToken(tokenResponse.idToken);
                                    config.setRefreshToken(tokenResponse.refreshToken);

                                    myAccessToken = tokenResponse.accessToken;

                                    // The account lookup runs 2 seconds later with the new ID
                                    // token and the same AuthState.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            getUserAccount(tokenResponse.idToken,authState);
                                        }
                                    },2000);
                                }
                            }
                        }
                    });

        }

    }


    private void persistAuthState(@NonNull AuthState authState) {
        // commit writes synchronously, so the restoreAuthState call inside
        // enablePostAuthorizationFlows reads the new state.
        mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .edit()
                .putString(AUTH_STATE, authState.toJsonString())
                .commit();
        enablePostAuthorizationFlows();
    }


    /**
     * Returns true and starts the refresh path only for a restored, authorized state. false tells
     * setInit to begin a new authorization.
     */
    public boolean enablePostAuthorizationFlows() {
        mAuthState = restoreAuthState();
        if (mAuthState != null && mAuthState.isAuthorized()) {
            setRefreshToken();
            return true;
        }
        return false;
    }


    @Nullable
    private AuthState restoreAuthState() {
        // A missing, empty or unparsable saved state all give null, which leads to a new
        // authorization.
        String jsonString = mContext.getSharedPreferences(SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE)
                .getString(AUTH_STATE, null);
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                return AuthState.fromJson(jsonString);
            } catch (JSONException jsonException) {
                // unreadable stored state is treated as none
            }
        }
        return null;
    }


    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public void getAppRestrictions() {
        RestrictionsManager restrictionsManager =
                (RestrictionsManager) mContext.getSystemService(Context.RESTRICTIONS_SERVICE);

        Bundle appRestrictions = restrictionsManager.getApplicationRestrictions();
        if (!appRestrictions.isEmpty()) {
            if (!appRestrictions.getBoolean(UserManager.KEY_RESTRICTIONS_PENDING)) {

                mLoginHint =
                        appRestrictions.getString(LOGIN_HINT);

            } else {
                Toast.makeText(mContext,
                        R.string.restrictions_pending_block_user,
                        Toast.LENGTH_LONG)
                        .show();


            }
        }
    }

    private void registerRestrictionsReceiver() {
        // The null check prevents registering a second receiver on repeated resumes.
        if (mRestrictionsReceiver == null) {
            IntentFilter restrictionsFilter =
                    new IntentFilter(Intent.ACTION_APPLICATION_RESTRICTIONS_CHANGED);
            mRestrictionsReceiver = new BroadcastReceiver() {
                @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
                @Override
                public void onReceive(Context context, Intent intent) {
                    getAppRestrictions();

                }
            };

            mContext.registerReceiver(mRestrictionsReceiver, restrictionsFilter);
        }
    }

    public String getLoginHint() {
        return mLoginHint;
    }


    /**
     * Stores the service statically for all background callbacks and builds a billing client bound
     * to it, with this object as the purchase listener. Once setup reports OK, it queries the
     * subscription purchase history.
     */
    public void InAppBillingData(CheckGooglePurchaseService tmpContext) {
        GoogleToken.checkGooglePurchaseService = tmpContext;

        billingClient = BillingClient.newBuilder(checkGooglePurchaseService)
                .enablePendingPurchases()
                .setListener(this).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    if(Variable.DEBUG_MODE) {
                        Log.d("Billing", "Setup Billing Done");
                    }
                    getBeforeBuyPurchase();

                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                if(Variable.DEBUG_MODE) {
                    Log.d("Billing", "Failed");
                }
            }
        });


    }


    /**
     * Purchase updates are ignored; only the history query reaches the service.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }

    /**
     * Clearing the background flag sends later refresh results to the activity again. The service,
     * token and account fields keep their values.
     */
    public void setCloseBilling(){
        IsServiceInBackground = false;
        if(billingClient != null) {
            billingClient.endConnection();
        }
        billingClient = null;
        tokenFunction = null;
    }

    private void getBeforeBuyPurchase() {
        billingClient.queryPurchaseHistoryAsync("subs", new PurchaseHistoryResponseListener() {
                    @Override
                    public void onPurchaseHistoryResponse(BillingResult billingResult, List<PurchaseHistoryRecord> list) {
                        // The history goes to the service only on an OK response with a non-null
                        // list.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            GoogleToken.checkGooglePurchaseService.getPurchaseHistory(list);
                        }
                    }
                }
        );
    }
}
