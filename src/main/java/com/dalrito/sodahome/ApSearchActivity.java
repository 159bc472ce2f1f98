/*
 * Shows the locally stored users in a list and is the point where the app moves on to
 * MainActivity. onCreate runs InitParmeter, which sets config, the unit and the dialog layout,
 * then builds the list, then attaches the listeners. A row click or Back selects user data and
 * jumps to the main page. The sync button uploads pending edits. Editing and deleting go through
 * dialogs that write to the local database and the cloud, then restart this activity through
 * GoUpdate. arrayList backs both the adapter and the position lookups in the click handler. Three
 * flags keep repeated taps from starting the same action twice.
 */
package com.dalrito.sodahome;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.base.NewUserDialog;
import com.dalrito.library.ApSearchAdapter;
import com.dalrito.library.CSVFile;
import com.dalrito.library.Config;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import java.util.ArrayList;
import java.util.HashMap;

public class ApSearchActivity extends MRAActivity {
    private String TAG = "ApSearchActivity ==========";
    private ApSearchAdapter adapter;
    private Config config;
    private String eucaly_str = "ApSearchActivity";
    private boolean eucaly_boo = false;
    /**
     * Set in JumpPage and never cleared here, so each instance of this activity navigates away at
     * most once.
     */
    private boolean Jump_Lock = false;
    private int Dailog_Lock = 0;

    /**
     * Replaced in InitListView by the list given to the adapter, so a clicked row position indexes
     * the same map.
     */
    ArrayList<HashMap<String, Object>> arrayList = new ArrayList<HashMap<String, Object>>();

    private int presetY = Variable.getStringToInt(Variable.UserDB.User_Birth), positionY = 0;
    private int presetM = Variable.getStringToInt(Variable.UserDB.User_Birth_Month), positionM = 0;
    private int presetD = Variable.getStringToInt(Variable.UserDB.User_Birth_Day), positionD = 0;
    private int BIRD_RANGE_MAX = 30;

    private ArrayAdapter listAdapter5;
    private ArrayList<String> list5;

    private int positionYNum = 0;
    private int positionMNum = 0;

    private int nowUnit = 0;

    /**
     * Chosen in InitParmeter from the unit setting and passed to NewUserDialog when a user is
     * edited.
     */
    private int layoutNewuser = R.layout.item_newuser2;

    private boolean lockSynchronize = false;//同步鎖定避免多次同步
    /**
     * Cleared in the dialog callback. Until the dialog reports back, further RunEditUser calls
     * return at once.
     */
    private boolean lockEdit = false;//編輯鎖定避免多次更新

    /**
     * 當 Activity 被創建時調用。
     * 主要用於初始化 Activity 的布局、參數和界面元素。
     *
     * @param savedInstanceState Activity 的保存狀態，用於恢復 Activity 的狀態。
     *                           如果 Activity 被重新創建，且之前有保存狀態，
     *                           則通過該 Bundle 來恢復狀態。
     *                           如果是第一次創建 Activity，該參數為 null。
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onCreate");
        }
        setContentView(R.layout.activity_wifi);
        // InitParmeter must come first, because it sets config and nowUnit, which the later steps
        // and the edit dialog use.
        InitParmeter();     //初始化參數
        InitIntenerface();  //初始化View
        InitTouch();
    }

    public void InitWidget() { }

    public void InitParmeter() {
        Variable.NextPage = Variable.Page.ApSearchActivity;
        config = Config.getInstance(this);
        nowUnit = config.getUnit();//公制 公尺 公里
        // A unit of 0 picks item_newuser2, and any other value picks item_newuser.
        if (nowUnit == 0) {
            layoutNewuser = R.layout.item_newuser2;
        } else {
            layoutNewuser = R.layout.item_newuser;
        }
    }

    public void InitIntenerface() {
        InitListView();
        LayoutScanner(findViewById(R.id.WifiFL));
    }

    public void InitTouch() {
        ListView MListView = findViewById(R.id.lv);
        //ListView事件
        MListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> av, View v, int position, long id) {
                // The row's User_Name loads that user into Variable.UserDB. The progress notice is
                // then shown and the activity leaves for MainActivity.
                Global.updateCourse = true;
                Variable.UserDB.SelectFromData("User_Name", arrayList.get(position).get("User_Name").toString());
                if (Variable.DEBUG_MODE) {
                    Log.d(TAG, "devlog Variable.UserDB.UserAccount=" + Variable.NowSystem.account);
                    Log.d(TAG, "devlog Variable.UserDB.memberCode=" + Variable.UserDB.getMemberCode());
                    Log.d(TAG, "devlog Variable.UserDB.name=" + Variable.UserDB.User_Name);
                }
                Variable.setStartingRun(getString(R.string.DownloadData), false, false, ApSearchActivity.this);
                GoToMain();
            }
        });
        findViewById(R.id.item_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With users present, Back does what a row click does but keeps the currently
                // loaded user. With an empty list it goes straight to the main page.
                if (arrayList.size() > 0) {
                    Global.updateCourse = true;
                    Variable.setStartingRun(getString(R.string.DownloadData), false, false, ApSearchActivity.this);
                    GoToMain();
                } else {
                    GoToMain();
                }
            }
        });
        findViewById(R.id.item_synchronize).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lock is set only when records are still pending after the upload calls, and
                // recordSendUploadFinish clears it. With nothing pending, the button stays usable.
                if (lockSynchronize) {
                    return;
                }
                if (Variable.getWifiState(getApplicationContext())) {
                    Variable.UserDBSend();//將使用者單筆 編輯狀態上傳
                    Variable.RecordSend();//將使用者記錄 編輯狀態上傳
                    // The count is taken after both upload calls have started, so the toast
                    // reports the records still marked for update.
                    int pendingRecords = Variable.RecordDB.SelectUPdateUser().size();
                    if (pendingRecords > 0) {
                        lockSynchronize = true;

                        Toast.makeText(ApSearchActivity.this, "共" + pendingRecords + "筆資料進行同步中", Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(ApSearchActivity.this, "無資料需要同步", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(ApSearchActivity.this, "請確認網路", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void InitDialogPass() { }

    public void InitListView() {
        ListView MListView = findViewById(R.id.lv);
        // Reloads every user from the local database each time the activity is created.
        arrayList = Variable.UserDB.SelectAllUser();
        adapter = new ApSearchAdapter(ApSearchActivity.this, arrayList);
        if (Variable.DEBUG_MODE) {
            Log.d("", "kakkoulist" + arrayList);
        }

        MListView.setSelector(getResources().getDrawable(R.drawable.item_wifi_selector));
        MListView.setAdapter(adapter);
        // GoUpdate(true) sets SelectFirst after a deletion, so the first remaining user becomes
        // current. With an empty list no user is selected.
        if (getIntent().getBooleanExtra("SelectFirst", false)) {
            if (arrayList.size() > 0) {
                Variable.UserDB.SelectFromData("User_Name", arrayList.get(0).get("User_Name").toString());
            }
        }
    }

    /**
     * Loads the named user before the dialog opens, so the dialog shows that user's data.
     */
    public void RunEditUser(String Name, int num) {//修改使用者
        if (lockEdit) {
            return;
        }
        lockEdit = true;
        Variable.UserDB.SelectFromData("User_Name", Name);
        final NewUserDialog newUserDialog = new NewUserDialog();
        newUserDialog.showDialogUpdate(this, nowUnit, layoutNewuser, Variable.UserDB);
        newUserDialog.setOnDialogClickListener(new NewUserDialog.OnDialogClickListener() {
            @Override
            public void onDialogClick(String Result, boolean isClick) {
                lockEdit = false;
                if (isClick) {
                    // A name equal to the encrypted empty string is rejected. The return also
                    // skips closeAlertDialog at the end of the callback.
                    if (newUserDialog.getUserDB().User_Name.equals(ApiEncrypt.encryptData(""))) {
                        Toast.makeText(ApSearchActivity.this, getString(R.string.msg_modifyname_fail),
                                Toast.LENGTH_SHORT).show();
                        return;
                    } else {
                        // The dialog's edited record replaces the global user and is saved
                        // locally. It is written to CSV when permissions are granted, then sent to
                        // the cloud with saveApiToUserdb set to true. The activity then restarts
                        // without SelectFirst.
                        Variable.UserDB = newUserDialog.getUserDB();
                        Variable.UserDB.InsertData();
                        Toast.makeText(ApSearchActivity.this, getString(R.string.msg_modifyuser_success),
                                Toast.LENGTH_SHORT).show();
                        if (Global.havePermissions){
                            CSVFile csvFile=new CSVFile();
                            csvFile.setContext(ApSearchActivity.this);
                            csvFile.updateBaseInformation(Variable.UserDB.User_ID,Variable.UserDB.getUserName(),Variable.UserDB);
                        }
                        Variable.saveApiToUserdb = true;
                        Variable.SendMemberToCloud(getApplicationContext());

                        Global.updateCourse = true;
                        GoUpdate(false);
                    }
                }
                NewUserDialog.closeAlertDialog();
            }
        });
    }

    private void MetricToImperial(int cm) {
        float realFeet = ((float) cm / 2.54f) / 12;
        float realInch = ((float) cm / 2.54f) % 12;
        presetH_Feet = (int) realFeet;
        presetH_Inch = (int) realInch;
    }

    private String ImperialToMetric(float feet, float inch) {
        int centimeter = Math.round((feet * 12.0f + inch) * 2.54f);
        return centimeter + "";
    }

    private int presetH_Feet, presetH_Inch;

    private void refreshList5() {
        list5.clear();
        positionYNum = positionY + 1820;
        positionMNum = positionM + 1;
        BIRD_RANGE_MAX = 30;
        if (positionMNum == 1 || positionMNum == 3 || positionMNum == 5 || positionMNum == 7 || positionMNum == 8 || positionMNum == 10 || positionMNum == 12) {
            BIRD_RANGE_MAX = 31;
        } else if (positionMNum == 2) {
            if (positionYNum % 4 != 0) {
                BIRD_RANGE_MAX = 28;
            }
            if (positionYNum % 4 == 0 && positionYNum % 100 != 0) {
                BIRD_RANGE_MAX = 29;
            }
            if (positionYNum % 100 == 0 && positionYNum % 400 != 0) {
                BIRD_RANGE_MAX = 28;
            }
            if (positionYNum % 400 == 0) {
                BIRD_RANGE_MAX = 29;
            }
        }

        for (int i = 1; i <= BIRD_RANGE_MAX; i++) {
            if (i == presetD) {
                positionD = i - 1;
            }
            list5.add(String.valueOf(i));
        }
    }

    /**
     * The network is checked before any selection. Without it, only the dialog offering the
     * settings page appears.
     */
    public void RunDelUser(String Name, int num) {//刪除使用者
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "devlog0923 RunDelUser");
        }
        // 檢查Wifi有無連線
        if (!Variable.getWifiState(getApplicationContext())) {
            showWifiMsg();
            return;
        }

        // The user is selected here, so the confirm button in showDelMsg acts on whatever
        // Variable.UserDB holds.
        Variable.UserDB.SelectFromData("User_Name", Name);
        showDelMsg();
    }

    private void showDelMsg() { //確認刪除
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        final View DailogView = LayoutInflater.from(this).inflate(R.layout.dialog_logout, null);
        final EditText et_password = DailogView.findViewById(R.id.et_password);
        et_password.setHint(R.string.DeletePassword);
        Variable.closeLockEditCopy(et_password);
        final ImageView iv_eye = DailogView.findViewById(R.id.iv_eye);
        // A one-element array lets the anonymous listener flip the eye state that it shares with
        // this method.
        final boolean[] isOpenEye = {false};
        iv_eye.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isOpenEye[0]) {
                    iv_eye.setSelected(true);
                    isOpenEye[0] = true;
                    et_password.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    iv_eye.setSelected(false);
                    isOpenEye[0] = false;
                    et_password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
            }
        });

        dialog.setTitle(getString(R.string.msg_deluser));
        dialog.setView(DailogView);
        // The dialog cannot be cancelled, so it closes only through its two buttons.
        dialog.setCancelable(false);
        dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.msg_sure),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String enteredPassword = et_password.getText().toString();
                        String storedPassword = ApiEncrypt.decryptData(Variable.NowSystem.password);
                        // When this check fails, the press ends with nothing deleted and no
                        // message shown.
                        if (enteredPassword.contentEquals(storedPassword) || storedPassword.contentEquals("")) {

                            // The cloud send runs with Del_Upload "false" and saveApiToUserdb
                            // false, before the local row is deleted. The restart then selects the
                            // first remaining user.
                            Variable.UserDB.Del_Upload = "false";
                            Variable.saveApiToUserdb = false;
                            Variable.SendMemberToCloud(getApplicationContext());

                            Variable.UserDB.DeleteUser();

                            Toast.makeText(ApSearchActivity.this,
                                    getString(R.string.msg_deluser_success), Toast.LENGTH_SHORT).show();
                            GoUpdate(true);
                        }
                    }
                });
        dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.msg_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        dialog.show();
    }

    private void showWifiMsg() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.msg_deluser));
        builder.setMessage(getString(R.string.msg_deluser_nowifi));
        builder.setPositiveButton(getString(R.string.msg_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goWifiSeting();
            }
        });
        builder.setNegativeButton(getString(R.string.msg_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Opens the system Settings app and finishes this activity, so returning does not land on a
     * stale list.
     */
    private void goWifiSeting() {//更改Wifi設定
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("com.android.settings", "com.android.settings.Settings"));
        intent.setAction("android.intent.action.VIEW");
        startActivity(intent);
        finish();
    }

    @Override
    public void recordSendUploadFinish() {//比對記錄檔上傳後都沒錯誤跳提示警告
        lockSynchronize = false;
        Toast.makeText(ApSearchActivity.this, "同步完成", Toast.LENGTH_SHORT).show();
    }

    /**
     * Splits the text into single characters and returns true only when the first five are A, v,
     * e, r, t. Shorter input returns false.
     */
    public boolean DeString(String Result) {
        String[] strarr = Result.split("");

        for (int i = 0; i < strarr.length; i++) {
            if (eucaly_boo) {
                Log.d(eucaly_str, "strarr[" + i + "] = " + strarr[i]);
            }
        }

        if (strarr.length >= 5 && strarr[0].equals("A") && strarr[1].equals("v") && strarr[2].equals("e") && strarr[3].equals("r")
                && strarr[4].equals("t")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Restarts this activity with a fade, so the list reloads from the database. isdel adds
     * SelectFirst.
     */
    public void GoUpdate(boolean isdel) {
        Intent intent = new Intent();
        intent.setClass(this, ApSearchActivity.class);
        if (isdel) {
            intent.putExtra("SelectFirst", true);
        }
        startActivity(intent);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        finish();
    }

    /**
     * 執行主頁
     */
    public void GoToMain() {
        // The run state and Parameter are cleared before the jump, and the jump happens only once
        // because of Jump_Lock.
        Variable.setCompletingRun();
        Parameter.clear();
        JumpPage(ApSearchActivity.this, MainActivity.class);
    }

    /**
     * OldActivity is cast to MRAActivity at the end, so callers must pass an MRAActivity.
     */
    public void JumpPage(Context OldActivity, Class<?> NewActivity) {//鎖定避免連續點擊
        if (Jump_Lock) {
            return;
        }
        Jump_Lock = true;
        Intent intent = new Intent();
        intent.setClass(OldActivity, NewActivity);
        startActivity(intent);
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "JumpPage = " + intent);
        }
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        ((MRAActivity) OldActivity).finish();
    }

    @Override
    protected void onDestroy() { //Activity 被銷毀(Destroy)時被呼叫
        super.onDestroy();
        if (Variable.DEBUG_MODE) {
            Log.d(TAG, "onDestroy");
        }
        // Passes the same root layout, WifiFL, that InitIntenerface handed to LayoutScanner.
        unbindDrawablesBG(findViewById(R.id.WifiFL));
    }
}
