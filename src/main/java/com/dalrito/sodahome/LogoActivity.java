/*
 * Serves as the launch screen. It sets shared static flags from the package name, reads an
 * optional JSON payload and URL passed in by another app, and starts a version-check service
 * whenever onStart runs while LockPage is false. The service's reply arrives as a local broadcast;
 * the receiver either asks the user to update or calls goNextPage, which unregisters the receiver,
 * stops the service and, two seconds later, checks runtime permissions. Once permissions are held,
 * GoBluetooth opens the login, first-guide or Bluetooth screen and finishes this one.
 */
package com.dalrito.sodahome;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.dalrito.api.ApiConnection;
import com.dalrito.base.DialogDetectionNote;
import com.dalrito.im.CheckVersionIntentService;
import com.dalrito.library.CSVFile;
import com.dalrito.library.Config;
import com.dalrito.library.DownloadFileFromURL;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.protocol.Protocol_App;
import com.dalrito.sql.SODABillingDB;
import com.dalrito.sql.SerialDB;

import java.util.ArrayList;
import java.util.List;

public class LogoActivity extends MRAActivity {
    private String TAG = "ActivityCreate";

    private Config config;
    /**
     * Only onSaveInstanceState assigns it, always to true, and after that onStart of this instance
     * no longer calls initAPI.
     */
    private boolean LockPage;

    private Intent mIntent;
    private LocalBroadcastManager mLocalBroadcastManager;
    private IntentFilter intentFilterNew;

    /**
     * Starts true, so onCreate shows the version-check progress dialog unless the launching intent
     * carries a true "Logout" extra. The receiver sets it to false once a reply arrives.
     */
    private boolean IsCheckVersion = true;

    private final int REQUEST_PERMISSIONS = 2;
    /**
     * Only the entries still missing are requested. In onRequestPermissionsResult, only the first
     * result decides whether to continue.
     */
    private String[] permissions = {"android.permission.BLUETOOTH", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION", "android.permission.CHANGE_NETWORK_STATE"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo);

        if (Variable.DEBUG_MODE) Log.d(TAG, "LogoActivity onCreate");

        // Reset so that GoBluetooth navigates exactly once for this launch, even when both the
        // permission check and the permission callback reach it.
        Variable.IsFirstGoBluetooth = false;
        Variable.IsFirstOpen = true;
        Variable.NowActivity = this;

        config = Config.getInstance(this);

        // From API 23 on, the stored flag is only read here. Below that level, permissions are
        // granted at install time, so the flag is stored as true straight away.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(config.getHavePermissions()) {
                Global.havePermissions = true;
            }
        }
        else {
            config.setHavePermissions(true);
            Global.havePermissions = true;
        }

        SODABillingDB billingDb = new SODABillingDB(this);
        billingDb.setBuild();
        billingDb.close();

        CSVFile.setActivity(this);

        // Must run before the payload handling below, because that code reads Global.IsCommunity,
        // which is set here.
        InitParmeter();
        InitIntenerface();
        InitTouch();
		/*首次開啟程式*/
        Intent intent = getIntent();
        String data = intent.getStringExtra("data");
        String url = intent.getStringExtra("url");

        Log.w("IntentString", data + "\n" + url);

        // The payload path runs only when another app passed a "data" extra. A missing "url"
        // becomes "" so setUrlDaily never receives null.
        if (data != null) {
            if (url == null) url = "";

            if (Variable.DEBUG_MODE) Log.d("LuLu", "data: " + data);

            if (data != null) {
                Parameter.setFromOtherAppOpen();
                if (Parameter.setJson(data)) {
                    Parameter.setUrlDaily(url);
                }

                if(config.getDefault_SQL_Update_Val() != 1){
                    SerialDB serialDb = new SerialDB(LogoActivity.this);
                    serialDb.setBuild();
                    config.setSQL_Update_Table_Val(1);
                    serialDb.close();
                }

                // Only when the account in the payload can be encoded does this launch become a
                // daily-course run. It then fetches member data for community builds and user data
                // otherwise.
                if (Parameter.encodingAccount(data)){
                    Variable.setDailyTask(Variable.DailyCourse.Course);
                    Global.IsSodaFinish = false;

                    if (Global.IsCommunity) {
                        ApiConnection.GetMemberAPI();
                    } else {
                        ApiConnection.GetUserAPI();
                    }
                }
            }

            if (Variable.DEBUG_MODE) Log.w("LuLu", " data:" + data);
        }

		/*API Get Version*/
        if (IsCheckVersion && !getIntent().getBooleanExtra("Logout", false)) {
            setStartingRunProgressDialog(getString(R.string.msgVersionCheck), false, false, this);
        }
    }

    @Override
    public void InitParmeter() {
        Variable.NextPage = Variable.Page.LogoActivity;

        if (Variable.DEBUG_MODE) Log.d("OPEN_PAGE", "LogoActivity");

        if (Variable.DEBUG_MODE)
            Log.d("logo", "1205 package name=" + Variable.getPackageName(this));

        /*By package name distinguish system*/
        if (Variable.getPackageName(this).equals("com.soda40")) {
            /*PACKAGE_NAME=com.soda40 =>SODA*/
            Global.IsCommunity = true;
            Global.MachineType = Global.MachineSODA;
            Variable.ProtectFlag = false;
            Variable.ProtectMode = 0;
        } else  if (Variable.getPackageName(this).equals("com.soda.health")) {
            /*PACKAGE_NAME=com.soda.health => 三高 SODA*/
            Global.IsCommunity = true;
            Global.MachineType = Global.MachineSODA;
            Variable.ProtectFlag = true;
            Variable.ProtectMode = 0;
        } else if (Variable.getPackageName(this).equals("com.dalrito.mesoda.community")) {
            /*PACKAGE_NAME= com.dalrito.mesoda.community =>MeSODA + 社群*/
            Global.IsCommunity = true;
            Global.MachineType = Global.MachineMeSODA;
            Variable.ProtectFlag = true;
            Variable.ProtectMode = 1;
        } else {
            /*PACKAGE_NAME=其他 =>MeSODA 單機*/
            Global.IsCommunity = false;
            Global.MachineType = Global.MachineMeSODA;
            Variable.ProtectFlag = true;
            Variable.ProtectMode = 1;
        }

        // Pending user-database and record uploads are sent only when getWifiState reports true.
        // Otherwise they wait for a later launch.
        if (Variable.getWifiState(getApplicationContext())){
            Variable.UserDBSend();
            Variable.RecordSend();
        }
    }

    @Override
    public void InitIntenerface() {
        LayoutScanner(findViewById(R.id.LogoFLayout));
    }

    @Override
    public void InitTouch() {

    }

    /*Go Bluetooth*/
    @Override
    public void GoBluetooth() {
        // Routing works like this. A community build with an empty account goes to login, or to
        // the Wi-Fi prompt when offline. A community build with an account loads the user DB,
        // syncs and opens Bluetooth. A standalone build always syncs and opens Bluetooth.
        Variable.LastPage = Variable.NowPage;

        Global.havePermissions = true;

        if (Global.IsCommunity) {
            if (Variable.NowSystem.account.equals("")) {
                if (!Variable.getWifiState(getApplicationContext())){
                    showWifiMsg();
                } else {
                    Variable.NowPage = Variable.Page.LoginActivity;
                    if (!Variable.IsFirstGoBluetooth) {
                        Variable.IsFirstGoBluetooth = true;
                        gotoLogin();
                    }
                }
            } else {
                Variable.UserDB.Select();

                if (Variable.DEBUG_MODE) Log.w("LuLu", "GoBluetooth");
                Variable.NowPage = Variable.Page.BluetoothActivity;
                ApiConnection.getSyncDataAPI();
                if (!Variable.IsFirstGoBluetooth) {
                    Variable.IsFirstGoBluetooth = true;
                    gotoBluetooth();
                }
            }
        } else {
            Variable.NowPage = Variable.Page.BluetoothActivity;
            ApiConnection.getSyncDataAPI();
            if (!Variable.IsFirstGoBluetooth) {
                Variable.IsFirstGoBluetooth = true;
                gotoBluetooth();
            }
        }
    }

    private void gotoBluetooth() {
        Variable.protocol_App.setDisConnectCountdown(Protocol_App.countdownInBluetooth);
        Intent intent;
        // The first-guide screen is used only by standalone builds, and only while the config
        // still reports a first load.
        if(config.getIsFirstLoadingPage() && (!Global.IsCommunity)) intent = new Intent(this, FirstGuideActivity.class);
        else intent = new Intent(this, BluetoothActivity.class);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        startActivity(intent);
        finish();
    }

    private void gotoLogin(){
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    private void showWifiMsg(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(LogoActivity.this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getString(R.string.msg_nowifi));
        alertDialog.setMessage(getString(R.string.msg_setwifi));
        alertDialog.setPositiveButton(getString(R.string.msg_set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goWifiSeting();
            }
        });
        alertDialog.show();
    }

    private void goWifiSeting(){
        Intent intent = new Intent();
        // Targets the system Settings activity by explicit component. The dialog calling this
        // cannot be cancelled, so this is its only way out.
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
        intent.setAction("android.intent.action.VIEW");
        startActivity(intent);
    }

    /**
     * Always returns true. If nothing is missing, it navigates at once; otherwise navigation waits
     * for onRequestPermissionsResult.
     */
    public boolean checkAndRequestPermissions(Activity activity) {
        List<String> listPermissionsNeeded = new ArrayList<>();

        for (String s : permissions) {
            int permissionCheck = ContextCompat.checkSelfPermission(activity, s);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(s);
            }
        }

        if (listPermissionsNeeded.isEmpty()) {
            GoBluetooth();
        }else {
            String[] array = new String[listPermissionsNeeded.size()];
            array = listPermissionsNeeded.toArray(array);
            ActivityCompat.requestPermissions(activity, array, REQUEST_PERMISSIONS);
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSIONS:
                // grantResults[0] matches the first missing permission. For example, if BLUETOOTH
                // was missing and granted, the app continues even when storage was denied; if it
                // was denied, the activity finishes.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    GoBluetooth();
                } else {
                    this.finish();
                }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the version check from restarting after this instance has saved state, so the
        // receiver is not registered again.
        if (!LockPage)
        initAPI();
    }

    /**
     * API Init
     */
    private void initAPI() {
        /* API from Server */
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this.getApplicationContext());
        // Only broadcasts with this exact action string reach the receiver. They must be sent
        // through the same app-wide LocalBroadcastManager.
        intentFilterNew = new IntentFilter();
        intentFilterNew.addAction("CheckVersionIntentService");
        mLocalBroadcastManager.registerReceiver(receiver, intentFilterNew);

        IsCheckVersion = true;
        // Kept in a field so that closeBroadcastManager stops the same service it started.
        mIntent = new Intent(this, CheckVersionIntentService.class);
        startService(mIntent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        LockPage = true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // A version reply that comes after this screen is gone must not drive it.
        if (mLocalBroadcastManager != null)
            closeBroadcastManager();
        // When initAPI never ran, mLocalBroadcastManager is null. Calling closeBroadcastManager
        // then would fail, because receiver is still set.
        super.onDestroy();
    }

    AlertDialog noNetworkAlert;
    AlertDialog needUpdateAlert;

    /**
     * Stops listening first, so a second reply cannot start another delayed navigation. The
     * two-second delay keeps the logo visible before permissions are checked.
     */
    private void goNextPage() {
        closeBroadcastManager();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                checkAndRequestPermissions(LogoActivity.this);
            }
        }, 2000);
    }

    private void showNeedUpdateAlert(final String url){
        // Avoids showing the dialog on an activity that is already closing.
        if (!isFinishing()) {
            needUpdateAlert = new AlertDialog.Builder(this)
                    .setCancelable(false)
                    .setMessage(getString(R.string.please_update_your_app))
                    .setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Declining the update leaves the app: the check is closed and this
                            // only screen finishes.
                            closeBroadcastManager();
                            finish();
                        }
                    })
                    .setPositiveButton(getString(R.string.msg_sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String packageName = getPackageName();
                            try {
                                closeBroadcastManager();
                                // Opens this app's store page using the market scheme. If no
                                // activity handles it, the URL sent with the "needUpdate" reply is
                                // downloaded instead.
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                            } catch (ActivityNotFoundException anfe) {
                                new DownloadFileFromURL().execute(url);
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * receiver is set to null after unregistering, so repeated calls skip that step. stopService
     * still runs on every call and needs mIntent from initAPI.
     */
    private void closeBroadcastManager() {
        if (receiver != null) {
            mLocalBroadcastManager.unregisterReceiver(receiver);
            receiver = null;
        }
        stopService(mIntent);
    }

    /**
     * The "states" extra selects the path. "needUpdate" prompts for an update unless a launchable
     * "a.i.taiwantable" package is installed, in which case it continues. "isNewest" continues
     * with a toast. Any other value also continues, with a cannot-check toast.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs before branching, so every reply clears the check flag and records the time,
            // whatever its state.
            setCompletingRun();
            IsCheckVersion = false;
            Variable.GetTime();

            String action = intent.getAction();
            String STATES = intent.getStringExtra("states");

            if (Variable.DEBUG_MODE) Log.d("測試LogoOnReceive", "action=" + action);
            if (Variable.DEBUG_MODE) Log.d("測試LogoOnReceive", "states=" + STATES);

            if (STATES.equals("needUpdate")) {
                String URL = intent.getStringExtra("URL");

                if (getPackageManager().getLaunchIntentForPackage("a.i.taiwantable") != null) {
                    goNextPage();
                } else {
                    showNeedUpdateAlert(URL);
                }

            } else if (STATES.equals("isNewest")) {
                goNextPage();
                Toast.makeText(context, getString(R.string.msgIsNews), Toast.LENGTH_SHORT).show();
            } else {
                goNextPage();
                Toast.makeText(context, getString(R.string.msgCanNotCheck), Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void setDialog(){
        DialogDetectionNote dialog = new DialogDetectionNote(this);
        // Must run first, so that getDetectionData has an element at index 0 when it is read
        // below.
        Parameter.setDetectionInit();
        dialog.setScreenTest(Parameter.getDetectionData().get(0),1);
        dialog.showDialog();
    }
}
