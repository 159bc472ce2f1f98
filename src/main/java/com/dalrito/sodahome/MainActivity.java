/*
 * Runs the app's home screen. It picks the community or personal layout from Global.IsCommunity,
 * and on the personal layout's first load it plays an intro sound or waits a second before
 * refreshing the daily-course button. onCreate asks the server whether the member has a subscribed
 * course, then runs InitParmeter, InitIntenerface, InitTouch and initNetworkLister in that order,
 * so the views and unit settings exist before any async callback touches them. One shared click
 * listener sends each menu button to its page, to the new-user dialog or to a logout flow that can
 * first upload pending data. onResume reads the global daily-task state and either launches a
 * game, closes the whole app, or refreshes the course button from the server.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aigestudio.wheelpicker.WheelPicker;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.base.NewUserDialog;
import com.dalrito.data.DailyData;
import com.dalrito.data.MemberData;
import com.dalrito.im.IM_Service;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.ModuleClass;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.receiver.NetworkConnectChangedReceiver;

import java.util.ArrayList;
import java.util.List;

/**
 * Overrides the base activity's setup hooks and its wifiStateChange hook, and calls the setup
 * hooks itself at the end of onCreate.
 */
public class MainActivity extends  MRAActivity {
    private String 				TAG = "MainActivity";
    /**
     * Filled in InitParmeter only so that the screen width can be copied into
     * Variable.ScreenWidth.
     */
    private DisplayMetrics metric;                      //取得螢幕資訊用
    /**
     * Loaded in InitParmeter, started on the daily-course button by getDailyCourse while today's
     * course is unfinished, and reset in onDestroy.
     */
    private ScaleAnimation scaleAnimation;
    /**
     * Stays null until InitTouch binds it, and wifiStateChange, getDailyCourse and
     * updateCourseButton all dereference it.
     */
    private TextView							DailyCourseText 				= null;

    private Config 							config;
    /**
     * Read from Config in InitParmeter: 0 means metric, and any other value means imperial. It is
     * passed with layoutNewuser to NewUserDialog.
     */
    private int 							nowUnit = 0;//公制(預設值)
    /**
     * Layout given to the new-user dialog; InitParmeter switches it to item_newuser for any
     * non-metric unit.
     */
    private int 							layoutNewuser 					= R.layout.item_newuser2;
    /**
     * Decides what the daily-course button opens: false leads to the billing page and true to the
     * daily-task web page. It is copied from Global.HaveSubject in InitTouch and updated again by
     * getDailyCourse.
     */
    private boolean isBuyCourse = false;
    //network
    private NetworkConnectChangedReceiver networkConnectChangedReceiver = new NetworkConnectChangedReceiver();

    //wheel view
    private WheelPicker heightPicker, heightUnitPicker, weightPicker, weightUnitPicker;
    private AlertDialog heightDialog, weightDialog;
    private int heightPosition, heightUnitPosition, weightPosition, weightUnitPosition;
    private List<String> heights, heightUnits, weights, weightUnits;
    /**
     * Holds the Taiwanese voice clip currently loaded; completion handlers release it and set it
     * to null, and onDestroy releases whatever is still held.
     */
    private MediaPlayer mediaPlayer = null;
    //SelectUser
    private int presetY = 1942, positionY = 0;
    private int presetM = 1, positionM = 0;
    private int presetD = 1, positionD = 0;
    private int BIRD_RANGE_MAX = 30;
    private int positionYNum = 0, positionMNum = 0;

    private ArrayList<String> list5;            //日期
    private ArrayAdapter listAdapter5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The community build only sets the layout and Config, while the personal build also runs
        // the first-load sound sequence below.
        if (Global.IsCommunity){
            setContentView(R.layout.activity_main);
            config = Config.getInstance(this);
        }else{
            setContentView(R.layout.activity_main_personal);
            //Home V2首頁布局
            config = Config.getInstance(this);
            //首頁音效
            if(config.getIsFirstLoadingPage()){
                //無台語
                if(!Variable.sound.getIsTaiwanese()){
                    // The Handler posts to the main thread, so the runnable runs at least one
                    // second after onCreate has returned, and by then InitTouch has bound
                    // DailyCourseText.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            //更新flag值，下次進APP時不會再執行
                            config.setIsFirstLoadingPage(false);
                            // The flag must be cleared before this call, because getDailyCourse
                            // returns early while getIsFirstLoadingPage is still true and would
                            // skip the button animation.
                            getDailyCourse();
                        }
                    },1000);

                }else{//切換台語音訊
                    // Plays the s06 clip first; the flag update and the course refresh wait until
                    // one second after the clip ends.
                    mediaPlayer = MediaPlayer.create(this, R.raw.s06);
                    mediaPlayer.start();
                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer player) {

                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The player is released and nulled here so that onDestroy
                                    // does not release it a second time.
                                    mediaPlayer.release();
                                    mediaPlayer = null;

                                    //更新flag值，下次進APP時不會再執行
                                    config.setIsFirstLoadingPage(false);

                                    getDailyCourse();

                                }
                            },1000);
                        }
                    });
                }
            }
        }

        if(!Global.IsCommunity){
            if(!Variable.IsNoLogin) {
                // Personal build: a member who has no subscribed course goes on to
                // getLastBilling_Contract, and one who has a course gets the course button
                // refreshed through wifiStateChange(true). This branch does not write
                // IsHaveSubject into Global.HaveSubject, which wifiStateChange reads. It is
                // skipped entirely for no-login sessions.
                ApiConnection.get_member_service(Variable.UserDB.User_Account, Config.getInstance(this), new ApiConnection.OnGetMemberServiceListener() {
                    @Override
                    public void onResponse(boolean IsHaveSubject) {
                        if(!IsHaveSubject){
                            getLastBilling_Contract();
                        }else{
                            wifiStateChange(true);
                        }

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        }else{
            // Community build: the query uses the system account and only stores the result in
            // Global.HaveSubject. InitTouch has usually copied the old value into isBuyCourse by
            // the time this arrives; getDailyCourse refreshes it later.
            ApiConnection.get_member_service(Variable.NowSystem.account, Config.getInstance(this), new ApiConnection.OnGetMemberServiceListener() {
                @Override
                public void onResponse(boolean IsHaveSubject) {
                    Global.HaveSubject = IsHaveSubject;
                }

                @Override
                public void onFailure() {
                }
            });
        }

        //進行主頁心跳倒數
        Variable.protocol_App.setDisConnectCountdown(Protocol_App.countdownInMain);

        if(Variable.DEBUG_MODE)  Log.d("ActivityCreate", "MainActivity onCreate");
        // The order matters. InitParmeter loads the unit and animation, InitIntenerface fills in
        // the texts, and InitTouch binds the buttons and may open the new-user dialog or the daily
        // task. Only then does the network receiver start calling wifiStateChange.
        InitParmeter();
        InitIntenerface();
        InitTouch();
        initNetworkLister();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes any new-user dialog still held by NewUserDialog, so it does not outlive this
        // activity.
        NewUserDialog.closeAlertDialog();
        // The receiver was registered in initNetworkLister; setting the field to null afterwards
        // stops a second unregister from running.
        if(networkConnectChangedReceiver != null){
            unregisterReceiver(networkConnectChangedReceiver);
            networkConnectChangedReceiver = null;
        }

        scaleAnimation.reset();
        // The player may still hold a clip that was loaded but never played, for example when
        // getDailyCourse ran on a day that was not the first open.
        if(mediaPlayer != null){
            if(mediaPlayer.isPlaying())
                mediaPlayer.stop();
            mediaPlayer.release();
        }
    }

    private void langCheck() {
        if (Variable.IsFirstOpen) {
            Variable.IsFirstOpen = false;

            getString(R.string.sys_lang);

        }// end Variable.IsFirstOpen
    }// end langCheck

    /**
     * Listens for Wi-Fi network changes, Wi-Fi on/off changes and general connectivity changes,
     * all delivered to one receiver.
     */
    private void initNetworkLister(){
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkConnectChangedReceiver, intentFilter);
    }

    @Override
    public void wifiStateChange(boolean isConnected) {
        //更新課程按鈕, wifi狀態變化
        if(isConnected && !Variable.IsNoLogin){
            updateCourseButton(true);
            if(Variable.UserDB.Member_Code.contentEquals("no_data") || !Global.HaveSubject){
                DailyCourseText.setText(R.string.BuyCourse);
            }else{
                if(!Global.IsSodaFinish) {
                    DailyCourseText.setText(R.string.DailyCourse);
                } else {
                    DailyCourseText.setText(R.string.DailyCourseFinish);

                }
            }

            // When a new Google token is needed, this screen is swapped for TokenKitActivity and
            // closed, even after the button has just been updated.
            if(Variable.IS_NEED_NEW_GOOGLE_TOKEN){
                Intent intent = new Intent(this, TokenKitActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                finish();
            }
        }else{
            DailyCourseText.setText(R.string.BuyCourse);
            updateCourseButton(false);
        }
    }

    /**
     * The enabled look uses orange on main_btn_a_1 and the disabled look uses gray on
     * main_btn_a_3. The click listener uses white on main_btn_a_2 as the pressed look.
     */
    private void updateCourseButton(boolean isEnable){
        if(isEnable){
            DailyCourseText.setEnabled(true);
            DailyCourseText.setTextColor(getResources().getColor(R.color.orange));
            DailyCourseText.setBackgroundResource(R.drawable.main_btn_a_1);
        }else{
            DailyCourseText.setEnabled(false);
            DailyCourseText.setTextColor(getResources().getColor(R.color.gray));
            DailyCourseText.setBackgroundResource(R.drawable.main_btn_a_3);
        }
    }

    @Override
    public void InitParmeter() {
        metric = new DisplayMetrics();                //取得螢幕資訊用
        this.getWindowManager().getDefaultDisplay().getMetrics(metric);         //取得螢幕資訊
        Variable.ScreenWidth = metric.widthPixels;
        // Records this screen as the navigation target before any Go* method changes the page
        // bookkeeping.
        Variable.NextPage = Variable.Page.MainActivity;
        if(Variable.DEBUG_MODE) Log.d("OPEN_PAGE","MainActivity");
        ModuleClass.InitDeviceColor();
        //取得當前單位
        nowUnit = config.getUnit();
        // Unit 0 uses item_newuser2 (metric); any other unit uses item_newuser (imperial).
        if(nowUnit == 0){
            layoutNewuser = R.layout.item_newuser2;// W公制
        }else{
            layoutNewuser = R.layout.item_newuser; //Y英制
        }

        // The cast holds only if R.anim.scale has a scale element as its root.
        scaleAnimation = (ScaleAnimation) AnimationUtils.loadAnimation(this, R.anim.scale);

    }

    @Override
    public void InitIntenerface() {


        TextView VersionText = findViewById(R.id.VersionText);
        // The version text is the app name followed directly by the version string, with no
        // separator added here.
        VersionText.setText(getString(R.string.app_name) + Variable.getSysVersion(this));

        TextView titleMain = findViewById(R.id.titleMain);
        // ProtectMode 0 shows the normal title; every other mode shows the alternate title.
        if (Variable.ProtectMode == 0) {// 正常
            titleMain.setText(R.string.title_main);
        } else {
            titleMain.setText(R.string.title_me_main);
        }

        updateUserName();

        // Passes the root layout to the base class's LayoutScanner after the texts are set.
        LayoutScanner(findViewById(R.id.MainFLayout));
    }

    @Override
    public void InitTouch() {

        DailyCourseText 		= findViewById(R.id.DailyCourseText);
        final TextView prescriptionText 		= findViewById(R.id.prescriptionText);
        final TextView resultsText 				= findViewById(R.id.resultsText);
        final TextView startText 				= findViewById(R.id.startText);
        final TextView newuserText 				= findViewById(R.id.newuserText);
        final TextView selectuserText 			= findViewById(R.id.selectuserText);
        final TextView settingsText 			= findViewById(R.id.settingsText);
        final TextView logoutText 				= findViewById(R.id.LogoutText);
        // Only the community layout is expected to contain this group, so it is null-checked
        // before being hidden on the personal build.
        final LinearLayout linearLayout			= findViewById(R.id.communityLinear);

        if (!Global.IsCommunity){
            if(linearLayout != null)
                linearLayout.setVisibility(View.GONE);
        }

        if(Variable.DEBUG_MODE) Log.d("LuLu","HaveSubject:"+Variable.UserDB.getHaveSubject());
        // A snapshot taken at setup time; the daily-course branch of the listener reads it, not
        // the live global.
        if(Global.HaveSubject){
            isBuyCourse = true;
        }else {
            isBuyCourse = false;
        }

        // One listener serves all eight buttons. It gives the tapped button the pressed look at
        // once, then posts the real action with zero delay, so the action runs on a later pass of
        // the main queue after onClick has returned.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(final View v) {

                TextView t = (TextView) v;
                t.setTextColor(getResources().getColor(R.color.white));
                t.setBackgroundResource(R.drawable.main_btn_a_2);

                new Handler().postDelayed(new Runnable() {
                    public void run() {

                        // Switching on view IDs requires the R.id values to be compile-time
                        // constants, which they are in an application module.
                        switch (v.getId()) {
                            case R.id.DailyCourseText:
                                // A push error or a no-login session leaves the tap with no
                                // action, and the button keeps the pressed look.
                                if(Variable.IsPushError){
                                    return;
                                }
                                if(Variable.IsNoLogin){
                                    return;
                                }
                                // Online: without a course the tap opens billing, and with one it
                                // opens the daily-task web page. The idle look is restored first
                                // because the web page opens over this activity. Offline: only a
                                // toast is shown.
                                if(Variable.getWifiState(MainActivity.this)) {
                                    if(!isBuyCourse){
                                        ((TextView) v).setTextColor(getResources().getColor(R.color.orange));
                                        ((TextView) v).setBackgroundResource(R.drawable.main_btn_a_1);
                                        GoInAppBilling();
                                    }else{
                                        ((TextView) v).setTextColor(getResources().getColor(R.color.orange));
                                        ((TextView) v).setBackgroundResource(R.drawable.main_btn_a_1);
                                        GoWebDailyTask();
                                    }
                                }else{
                                    Toast.makeText(MainActivity.this, R.string.please_link_network,
                                            Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.prescriptionText:
                                GoPrescription();
                                break;
                            case R.id.resultsText:
                                GoResults();
                                break;
                            case R.id.startText:
                                GoMenu();
                                break;
                            case R.id.newuserText:
                                // The new-user dialog opens over this screen, so the button is
                                // given back its idle orange look.
                                RunNewUser();
                                ((TextView) v).setTextColor(getResources().getColor(R.color.orange));
                                ((TextView) v).setBackgroundResource(R.drawable.main_btn_a_1);
                                break;
                            case R.id.selectuserText:
                                GoSelectUser();
                                ((TextView) v).setTextColor(getResources().getColor(R.color.orange));
                                ((TextView) v).setBackgroundResource(R.drawable.main_btn_a_1);
                                break;
                            case R.id.settingsText:
                                GoSettings();
                                break;
                            case R.id.LogoutText:
                                // A no-login session is logged out directly: the account is
                                // cleared and saved, the IM service is notified with Send_1A if it
                                // is connected, and the app returns to the logo page with no
                                // password prompt. Logged-in users go through RunLogout.
                                if(Variable.IsNoLogin){
                                    Variable.NowSystem.account = "";
                                    Variable.NowSystem.Save();
                                    if(IM_Service.connectStatus == 1){
                                        Variable.protocol_App.Send_1A();
                                    }
                                    GoLogo();
                                }else{
                                    RunLogout();
                                }


                                break;
                            default:
                                break;
                        }// end switch
                    }// end run
                }, 0);
            }// end onClick
        };

        DailyCourseText.setOnClickListener(listener);
        prescriptionText.setOnClickListener(listener);
        resultsText.setOnClickListener(listener);
        startText.setOnClickListener(listener);
        newuserText.setOnClickListener(listener);
        selectuserText.setOnClickListener(listener);
        settingsText.setOnClickListener(listener);
        logoutText.setOnClickListener(listener);

        // A pending "no user" flag opens the new-user dialog once and is then cleared; otherwise
        // the daily-task state is checked, which can open DailyTaskActivity at once.
        if (Variable.IsNoUser) {
            RunNewUser();
            Variable.IsNoUser = false;
        }else{
            IsDailyTask();
        }

    }// end InitTouch()

    /**
     * When the daily task is enabled, the daily-task URL is rebuilt and stored in Parameter. The
     * URL is the API base, the daily-task path, the member code, "/" and the system language; both
     * branches build the same string. For member code M01 and language en it ends in "M01/en", or
     * "M01/en2" in audit mode.
     */
    private void IsDailyTask(){
        if(Parameter.IsOpenDailyTask()){
            // The UserDB row is selected using the global member code with a newline appended,
            // before getMemberCode() is read for the URL.
            Variable.UserDB.SelectFromData("Member_Code", Global.getMemberCode()+"\n");
            String url = "";
            if(Global.IsCommunity){
                url = getString(R.string.api_url) + ApiConstant.getDailyTackURL()
                        + Variable.UserDB.getMemberCode() + "/" + Variable.getSysLanguage();
            }else{
                url = getString(R.string.api_url) + ApiConstant.getDailyTackURL()
                        + Variable.UserDB.getMemberCode() + "/" + Variable.getSysLanguage();
            }
            if(Variable.IsAuditMode)    Parameter.setUrlDaily(url + "2");
            else                        Parameter.setUrlDaily(url);
        }

        // A paused, finished or ongoing course opens DailyTaskActivity over this screen; this
        // activity is not finished.
        if(Variable.getDailyTask() == Variable.DailyCourse.PauseGame
                || Variable.getDailyTask() == Variable.DailyCourse.Finish
                || Variable.getDailyTask() == Variable.DailyCourse.Course){
            Variable.webPageType = Variable.WebPageType.CoursePage;
            Intent intent = new Intent(this, DailyTaskActivity.class);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            if (Variable.DEBUG_MODE) {
                Log.d(TAG, "GoMenu = " + intent);
            }
        }
    }

    private void IsAI_Exercise(){
        if(Parameter.IsOpenDailyTask()){
            Intent intent = new Intent(this, DailyTask.class);
            intent.putExtra("Daily", Parameter.DailyState.Loading);
            startActivity(intent);
            overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
            if (Variable.DEBUG_MODE) {
                Log.d(TAG, "GoMenu = " + intent);
            }
        }
    }

    /**
     * Members with a member code of "no_data" only get a disabled button. Members without a course
     * are marked as buyers. Members with a course are marked as subscribed and, once the
     * first-load flag is cleared, get either a pulsing button and clip s07 (unfinished) or clip
     * s09 (finished). The clips load only with the Taiwanese voice on.
     */
    private void getDailyCourse(){
        if(Variable.UserDB.Member_Code.contentEquals("no_data")) {
            DailyCourseText.setEnabled(false);
        }else{
            if(!Global.HaveSubject){
                isBuyCourse = false;
            }else{
                isBuyCourse = true;
                // While the first-load sequence in onCreate is still pending this returns early;
                // that sequence calls again after clearing the flag.
                if(config.getIsFirstLoadingPage())
                    return;
                if(!Global.IsSodaFinish) {
                    DailyCourseText.startAnimation(scaleAnimation);
                    if(Variable.sound.getIsTaiwanese())
                        mediaPlayer = MediaPlayer.create(this, R.raw.s07);
                }else{
                    if(Variable.sound.getIsTaiwanese())
                        mediaPlayer = MediaPlayer.create(this, R.raw.s09);
                }
                // The clip plays only on the day's first open, and the flag is cleared so later
                // calls on the same day stay silent; an unplayed clip stays loaded until
                // onDestroy.
                if(Variable.IsTodayFirstOpen){
                    Variable.IsTodayFirstOpen = false;

                    if(Variable.sound.getIsTaiwanese()){
                        mediaPlayer.start();
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer player) {

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        mediaPlayer.release();
                                        mediaPlayer = null;
                                    }
                                },1000);
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * With no pending user or record updates in either database, the password dialog appears at
     * once. Otherwise a connection is required: offline shows the Wi-Fi prompt and stops, and
     * online calls both send routines before showing the dialog.
     */
    private void RunLogout(){
        if(Variable.UserDB.SelectUPdateUser().size() == 0){
            if(Variable.RecordDB.SelectUPdateUser().size() == 0){
                showLogoutMsg();
                return;
            }
        }

        if(!Variable.getWifiState(getApplicationContext())){
            showWifiMsg();
            return;
        }

        Variable.UserDBSend();
        Variable.RecordSend();
        showLogoutMsg();
    }


    private void showLogoutMsg(){

        // The dialog shows the decrypted community name and a password field. It is not
        // cancelable, so only its two buttons close it.
        final AlertDialog dialog = (new AlertDialog.Builder(MainActivity.this)).create();

        View view = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        LinearLayout logoutMail = view.findViewById(R.id.logoutMail);
        logoutMail.setVisibility(View.VISIBLE);

        TextView txtMail = view.findViewById(R.id.txtMail);
        txtMail.setText(ApiEncrypt.decryptData(Variable.NowSystem.community_name));
        EditText et_password = view.findViewById(R.id.et_password);

        Variable.closeLockEditCopy(et_password);

        final ImageView ivEye = view.findViewById(R.id.iv_eye);

        // A one-element array lets the anonymous listener flip the eye state. The two checks act
        // as an if/else because the first one returns: one tap shows the password as plain text
        // and the next tap masks it again.
        final boolean[] isOpenEye = {false};
        ivEye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!isOpenEye[0]){
                    ivEye.setSelected(true);
                    isOpenEye[0] = true;
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    return;
                }
                if (isOpenEye[0]){
                    ivEye.setSelected(false);
                    isOpenEye[0]=false;
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        dialog.setTitle(getString(R.string.msg_logout));
        dialog.setView(view);
        dialog.setCancelable(false);

        dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.msg_sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Logout goes ahead when the typed text equals the decrypted stored
                        // password, or when the stored password decrypts to an empty string. Any
                        // other input closes the dialog with no logout and no message.
                        String password = et_password.getText().toString();
                        if(password.contentEquals(ApiEncrypt.decryptData(Variable.NowSystem.password))
                                || ApiEncrypt.decryptData(Variable.NowSystem.password).contentEquals("")){
                            // The account is cleared and saved and the IM service is notified when
                            // connected. The personal build also resets NowSystem, and then UserDB
                            // and Config are reset before returning to the logo page.
                            Variable.NowSystem.account = "";
                            Variable.NowSystem.Save();
                            if(IM_Service.connectStatus == 1){
                                Variable.protocol_App.Send_1A();
                            }

                            if(!Global.IsCommunity){
                                Variable.NowSystem.setLogout();
                            }

                            Variable.UserDB.setLogout();
                            config.setLogout();
                            GoLogo();
                        }
                    }
                });

        dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    private void showWifiMsg(){// 沒有網路
        // Both the title and the message use msg_dataupload. "Set" opens the system settings and
        // closes this screen, while "Cancel" only closes the dialog, so the logout does not
        // continue.
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);
        mDialog.setCancelable(false);
        mDialog.setTitle(getString(R.string.msg_dataupload));
        mDialog.setMessage(getString(R.string.msg_dataupload));
        mDialog.setPositiveButton(getString(R.string.msg_set),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goWifiSeting();
            }
        });
        mDialog.setNegativeButton(getString(R.string.msg_cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        mDialog.show();
    }

    private void goWifiSeting(){
        Intent intent = new Intent();
        // Targets the Settings app's main activity by explicit component name, and finish() then
        // removes this screen from the back stack.
        intent.setComponent(new ComponentName("com.android.settings","com.android.settings.Settings"));
        intent.setAction("android.intent.action.VIEW");
        startActivity(intent);
        finish();
    }

    private void RunNewUser() {
        NewUserDialog newUserDialog = new NewUserDialog();
        // The unit and layout were chosen in InitParmeter. The shown name is refreshed only when
        // the dialog reports that the user data changed.
        newUserDialog.showDialog(this, nowUnit, layoutNewuser);
        newUserDialog.setOnDialogClickListener(new NewUserDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(String msg, boolean IsUpdata) {
                if(IsUpdata)
                    updateUserName();
            }
        });


    }

    /**
     * Converts feet and inches to whole centimetres, for example 5 ft 7 in is 67 in, times 2.54
     * gives 170.18, which becomes "170". inch is boxed, so a null value throws when it is unboxed.
     */
    private String ImperialToMetric(float ft, Float inch) {// 英制轉換公制
        return "" + Math.round((ft * 12 + inch) * 2.54f);
    }

    private void refreshList5() {
        // 依年月計算當月天數
        list5.clear();
        positionYNum = 1820 + positionY;
        positionMNum = positionM + 1;
        BIRD_RANGE_MAX = 30;
        if (positionMNum == 1 || positionMNum == 3 || positionMNum == 5 || positionMNum == 7 || positionMNum == 8
                || positionMNum == 10 || positionMNum == 12) {
            BIRD_RANGE_MAX = 31;
        } else if (positionMNum == 2) {
            if (positionYNum % 4 != 0)
                BIRD_RANGE_MAX = 28;
            if (positionYNum % 4 == 0 && positionYNum % 100 != 0)
                BIRD_RANGE_MAX = 29;
            if (positionYNum % 100 == 0 && positionYNum % 400 != 0)
                BIRD_RANGE_MAX = 28;
            if (positionYNum % 400 == 0)
                BIRD_RANGE_MAX = 29;
        }

        for (int i = 1; i <= BIRD_RANGE_MAX; i++) {
            if ((i) == presetD) {
                positionD = (i) - 1;
            }
            list5.add(String.valueOf(i));
        }
    }// end refreshList5()

    private void RunSelectUser() {// 選擇使用者
        if(Variable.DEBUG_MODE) Log.d("janet", "janet RunSelectUser");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("選擇使用者");
        builder.setMessage("請輸入使用者編號或是使用者名字～");
        View viewDialog = LayoutInflater.from(this).inflate(R.layout.item_selectuser, null);

        // 設置自訂的Layout
        LayoutScanner(viewDialog);
        builder.setView(viewDialog);

        final EditText selnameEdit = viewDialog.findViewById(R.id.selnameEdit);
        final EditText useridEdit = viewDialog.findViewById(R.id.useridEdit);


        builder.setNegativeButton("取消",	new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.setPositiveButton("確定",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                String name = selnameEdit.getText().toString();
                String id = useridEdit.getText().toString();
                if (name.equals("") && id.equals("")) {
                    Toast.makeText(MainActivity.this, "選擇失敗!! 請輸入使用者性名或使用者編號",
                            Toast.LENGTH_SHORT).show();
                } else {

                    if (!name.equals("")) {
                        if (Variable.UserDB.SelectFromData("User_Name",
                                name) == false) {
                            Toast.makeText(MainActivity.this, "找不到使用者名稱，選擇失敗",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this,
                                    "使用者名稱，選擇成功", Toast.LENGTH_SHORT).show();
                        }
                    } else if (!id.equals("")) {
                        if (Variable.UserDB.SelectFromData("User_ID",
                                id) == false) {
                            Toast.makeText(MainActivity.this, "找不到使用者編號，選擇失敗",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this,
                                    "使用者編號，選擇成功", Toast.LENGTH_SHORT).show();
                        }
                    }

                    updateUserName();
                }
            }
        });
        builder.show();
    }// end RunSelectUser()

    public void insertData(MemberData mb) {// 把會員資料匯入手機端的SQL

        if(Variable.DEBUG_MODE)  Log.d("", "testdb" + mb.getmember_code());
        if(Variable.DEBUG_MODE)  Log.d("", "testdb" + ApiEncrypt.decryptData(mb.getmember_name()));
        if(Variable.DEBUG_MODE)  Log.d("", "testdb" + ApiEncrypt.decryptData(mb.getname()));
        if(Variable.DEBUG_MODE)  Log.d("", "testbirth" + mb.getbirthday());
        // The birthday must have at least three hyphen-separated parts, for example "1950-03-07"
        // gives year, month and day in that order; fewer parts throw when s[1] or s[2] is read.
        String s[] = mb.getbirthday().split("\\-");
        for (int i = 0; i < s.length; i++) {
            if(Variable.DEBUG_MODE)  Log.d("", "testbirth" + s[i]);
        }

        Variable.UserDB.User_Name = ApiEncrypt.decryptData(mb.getname());
        Variable.UserDB.User_Gender = getString(R.string.msg_man);
        Variable.UserDB.User_Barcode = mb.getmember_code();
        Variable.UserDB.User_Score = 0;
        // The new user ID comes from UserDB based on the user's community, before InsertData
        // writes the row.
        Variable.UserDB.User_ID = Variable.UserDB.GetUserID(Variable.UserDB.getUserCommunity());
        Variable.UserDB.User_Birth = s[0];
        Variable.UserDB.User_Birth_Month = s[1];
        Variable.UserDB.User_Birth_Day = s[2];
        Variable.UserDB.User_Account = "11";
        Variable.UserDB.User_Password = "22";
        Variable.UserDB.InsertData();
    }

    private void updateUserName(){
        TextView UserText = findViewById(R.id.UserText);
        Log.w(TAG,Variable.UserDB.getUserName());
        // Shows the main_user label followed by the current UserDB user name; it runs at setup and
        // after the new-user dialog saves.
        UserText.setText(getString(R.string.main_user) + Variable.UserDB.getUserName());

    }

    public void GoMenu() {
        // Each Go* page method follows the same pattern: it records the current page as LastPage,
        // sets NowPage to the target, starts the target with a fade and finishes this activity, so
        // Back does not return here.
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.MenuActivity;
        Intent intent = new Intent(MainActivity.this, MenuActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "GoMenu = " + intent);
        }
        MainActivity.this.finish();
    }

    public void GoSelectUser(){
        if(Variable.DEBUG_MODE) Log.d(TAG, "janet GoSelectUser() ");
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.ApSearchActivity;
        Intent intent = new Intent(MainActivity.this,ApSearchActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "GoSelectUser = "+intent);
        }
        MainActivity.this.finish();
    }

    public void GoPrescription(){
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.PrescriptionActivity;
        Intent intent = new Intent(MainActivity.this,PrescriptionActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "GoPrescription = "+intent);
        }
        MainActivity.this.finish();
    }

    public void GoResults(){
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.ResultsActivity;
        Intent intent = new Intent(MainActivity.this,ResultsActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "GoMenu = "+intent);
        }
        MainActivity.this.finish();
    }

    public void GoLogo(){
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.LogoActivity;
        Intent intent = new Intent(MainActivity.this,LogoActivity.class);
        // The "Logout" extra tells LogoActivity that it was reached through a logout.
        intent.putExtra("Logout", true);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "GoLogo = "+intent);
        }
        MainActivity.this.finish();
    }

    public void GoSettings(){
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.SettingActivity;
        Intent intent = new Intent(MainActivity.this,SettingsActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "GoLogo = "+intent);
        }
        MainActivity.this.finish();
    }

    /**
     * 進入InAppBilling購買頁面
     */
    public void GoInAppBilling(){
        // Unlike the other Go* methods, this one leaves LastPage and NowPage unchanged before
        // finishing.
        startActivity(new Intent(MainActivity.this, BillingActivity.class));
        finish();
    }

    //進入Daily Task Web
    public void GoWebDailyTask(){

        String url = "";

        // Community members with unbuilt courses get the health-post URL with a "/soda/" segment
        // before the language; every other case uses the same daily-task URL as IsDailyTask.
        if(Global.IsCommunity){
            if(Global.IsUnbuiltCourses){
                url = getString(R.string.api_url) + ApiConstant.getHealthPostURL()
                        + Variable.UserDB.getMemberCode() + "/soda/" + Variable.getSysLanguage();
            }else{
                url = getString(R.string.api_url) + ApiConstant.getDailyTackURL()
                        + Variable.UserDB.getMemberCode() + "/" + Variable.getSysLanguage();
            }
        }else{
            url = getString(R.string.api_url) + ApiConstant.getDailyTackURL()
                    + Variable.UserDB.getMemberCode() + "/" + Variable.getSysLanguage();
        }

        Variable.webPageType = Variable.WebPageType.CoursePage;
        if(Variable.DEBUG_MODE) Log.w("LuLu","Daily Course url:"+url);
        // The URL is stored in Parameter for DailyTask. This activity stays open
        // underneath.
        Parameter.setUrlDaily(url);

        Intent intent = new Intent(this, DailyTask.class);
        // The OPEN state tells DailyTask to load the URL just stored in Parameter, and there is no
        // finish() call after it.
        intent.putExtra("Daily", Parameter.DailyState.OPEN);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "GoMenu = "+intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Play starts a game from the current daily item. The bundle carries type 0, the training
        // time and the difficulty, and this screen closes so the game replaces it.
        if(Variable.getDailyTask() == Variable.DailyCourse.Play){
            DailyData daily = Parameter.getNowItem();

            Variable.LastPage = Variable.NowPage;
            Variable.NowPage = Variable.Page.GameActivity;

            Variable.nowItem = Parameter.getTrainingType(daily.getTrainingType());

            Intent intent = new Intent(MainActivity.this, GameActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("Type", 0);
            bundle.putInt("Time", daily.getTrainingTime());
            bundle.putInt("Level", daily.getDifficulty());
            intent.putExtra("Bundle", bundle);
            startActivity(intent);
            overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);//右->入 左->出
            finish();

        }else if(Variable.getDailyTask() == Variable.DailyCourse.HomeClose){
            //回到首頁時，直接關閉APP

            if(IM_Service.connectStatus == 1){
                Variable.protocol_App.Send_1A();
            }

            Variable.setDailyTask(Variable.DailyCourse.None);

            // The backgroundMode flag is set before closing. On API 16 and above finishAffinity
            // closes every activity of this task; older versions close only this one.
            backgroundMode = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                finishAffinity();

            } else {
                finish();
            }

        }else{
            // In every other state, each resume fetches the "all" training-day data and, only on
            // success, refreshes the course state and the button. Failures leave the button as it
            // was.
            ApiConnection.getAiTrainingDay("all", new ApiConnection.OnGetAiTrainingDay() {
                @Override
                public void onRequestSuccess() {
                    getDailyCourse();
                    wifiStateChange(true);
                }

                @Override
                public void onRequestFail(String msg) {

                }

                @Override
                public void onNetworkOrServerFailed(String msg) {
                }
            });
        }//正常進入flow
    }//end onResume


}// end class MainActivity
