/*
 * Shows the daily training task page in a WebView, with pull-to-refresh, a page progress bar and a
 * single loading dialog kept in a static field. When the activity opens, the "Daily" intent extra
 * is passed to doingWhat. Depending on the mode, it loads the account JSON and starts the first
 * game, sets the SODA-open flag, finishes the task, or starts the next item. Finished pages whose
 * path after the login prefix contains "member_daily_task" turn on InDaily, and "sel_member" turns
 * it off. While InDaily is on, tapped links are parsed into training objects. Each object then
 * starts the next in-app game, asks the user to switch machines, or launches an external app.
 */
package com.dalrito.sodahome;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.Helper.CustomWebView;
import com.dalrito.Helper.ProgressBarHelper;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.AIExerciseObject;
import com.dalrito.data.DailyData;
import com.dalrito.im.IM_Service;
import com.dalrito.library.KillProgram;
import com.dalrito.library.MRAActivity;
import com.dalrito.library.Parameter;
import com.dalrito.library.StringAnalysis;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyTask extends MRAActivity {
    @BindView(R.id.web)
    CustomWebView webView;
    /**
     * Looked up with findViewById rather than injected, and only driven by MyWebChromeClient.
     */
    ProgressBar progressBar;
    private boolean clearCache = false;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * URL of the last finished page, skipping those starting with "com" or ending in "#". Swipe
     * refresh reloads this value rather than the current WebView URL.
     */
    private String nowURL_ = "";
    private boolean isCancelLoading;
    /**
     * Gates link parsing in shouldOverrideUrlLoading. onPageFinished sets it from the path
     * segments of pages under the login URL.
     */
    private boolean InDaily=false;
    /**
     * Set with InDaily to the URL of the finished page that turned it on.
     */
    private String urlDaily = "";
    /**
     * Static so one loading dialog is shared. A null value means none is showing, and showDialog
     * creates one only then, so repeated calls never stack dialogs.
     */
    private static Dialog dialog;    //loading

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_task);
        // Binding has to run before InitParmeter, because setWebView and the listeners use the
        // injected webView field.
        ButterKnife.bind(this);
        InitParmeter();
        InitIntenerface();
        InitTouch();

    }


    @Override
    public void InitParmeter() {
        progressBar = findViewById(R.id.progressBar);
        swipeRefresh = findViewById(R.id.swipe_contain);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(nowURL_);
            }
        });

        swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                // Lets the pull-to-refresh gesture start only when the page is scrolled to its
                // top. Otherwise a downward drag scrolls the page.
                return webView.getScrollY() > 0;
            }
        });

        // Request storage permissions if not yet granted
        if (ActivityCompat.checkSelfPermission(DailyTask.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DailyTask.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }

        setWebView();
    }

    private void setWebView() {


        String url=Parameter.getUrlDaily();
        if(Variable.DEBUG_MODE)
            Log.d("測試setWebView", "url=" + url );

        // The dialog stays up until onPageFinished, or a consuming branch of
        // shouldOverrideUrlLoading, closes it.
        showDialog();
        webView.loadUrl(url);


        webView.setWebChromeClient(new MyWebChromeClient());

        // Runs the start-up mode carried by the intent. Loading and NextItem may start
        // GameActivity and finish this activity right away.
        doingWhat((Parameter.DailyState) getIntent().getSerializableExtra("Daily")) ;

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webview, String urlStr) {

                // Shown for every intercepted navigation. Branches that return true close it
                // themselves, and the others leave it to onPageFinished.
                showDialog();
                if (Variable.DEBUG_MODE)
                    Log.d("urlStr", urlStr);

                if(InDaily) {
                    // The pieces around "//" and the whole URL go to StringAnalysis, whose result
                    // flags whether to start training, train elsewhere, or just load the page.
                    String str[] = urlStr.split("//");
                    if (str.length > 0) {
                        AIExerciseObject object = StringAnalysis.getAnalysisText(str, urlStr);

                        if (Variable.DEBUG_MODE)
                            Log.d("LuLu", "StartTraining:" + object.StartTraining);

                        // The link is consumed. The next queued daily item opens in GameActivity
                        // if one remains, otherwise the page simply stays.
                        if (object.StartTraining) {
                            if (Parameter.haveNextDailyData())
                                GoGame(Parameter.getNextDailyData());
                            closeDialog();
                            return true;

                        } else if (object.isTraining)
                            if (Parameter.IsUseSODAOpen()) {
                                // In SODA-open mode the external app is not launched. The user
                                // only gets a dialog naming the machine to use.
                                gotoOtherMachineDoing(object);
                            } else {
                                // If the target app cannot be launched, its store page is opened
                                // instead, if the kind has one (brainrich has none), and the page
                                // stays where it is.
                                if (!openApp(DailyTask.this, object.packageName, object.json)) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(callOpenPlayStore(object.KIND)));
                                    try {
                                        startActivity(intent);
                                    } catch (ActivityNotFoundException ex) {
                                    }
                                    closeDialog();
                                    return true;
                                } else {
                                    // openApp has already started the other app and finished this
                                    // activity, so the process is then ended.
                                    KillProgram.killMySelf();
                                }
                            }
                        else
                            webview.loadUrl(urlStr);
                    } else {
                        InDaily = false;
                        webview.loadUrl(urlStr);
                    }
                }else {
                    webview.loadUrl(urlStr);

                }

                // The target was already passed to loadUrl on every path that gets here. The
                // result is true below API 26 and false from API 26 on.
                return Build.VERSION.SDK_INT < 26;

            }


            @Override
            public void onPageFinished(WebView view, String urlStr) {
                // A URL ending in "#" keeps the loading dialog up and returns early, so nowURL_
                // and InDaily are left as they were.
                if (urlStr.substring(urlStr.length() - 1).contentEquals("#")) {
                    showDialog();
                    return;
                }
                closeDialog();

                if (!urlStr.substring(0, 3).contentEquals("com")) {
                    nowURL_ = urlStr;
                }

                // Stops the pull-to-refresh spinner once any page, refreshed or not, has finished.
                swipeRefresh.setRefreshing(false);
                if (Variable.DEBUG_MODE)
                    Log.d("urlStr", urlStr);

                String loginUrl = getResources().getString(R.string.api_url) + "/spoz/login";
                // The path is whatever follows the api_url + "/spoz/login" prefix; a page outside
                // it has no path.
                String path = urlStr.startsWith(loginUrl) ? urlStr.substring(loginUrl.length(), urlStr.length()) : "";

                // Example: with path "/member_daily_task/5", the split gives "",
                // "member_daily_task" and "5". InDaily becomes true and urlDaily holds this URL. A
                // later segment in the same path overrides an earlier one, and "member_profile"
                // changes nothing.
                String list[] = path.split("/");

                for (String str : list) {
                    if (Variable.DEBUG_MODE)
                        Log.d("urlStr", str);

                    if (str.contentEquals("member_profile")) {
                    } else if (str.contentEquals("sel_member"))
                        InDaily =false;
                    else if (str.contentEquals("member_daily_task")) {
                        InDaily =true;
                        urlDaily = urlStr;
                    }
                }
            }
        });


    }

    @OnClick(R.id.btn_back)
    public void onViewClicked(View view) {
        // Web history is walked first, with the loading dialog shown until that page finishes.
        // Only at the start of history does the button end the daily task.
        if (webView.canGoBack()) {
            webView.goBack();
            showDialog();
        } else {
            doingWhat(Parameter.DailyState.Finish);
        }
    }

    /**
     * The mode switch is shared by onCreate, with the intent extra, and by the back button, with
     * Finish.
     */
    private void doingWhat(Parameter.DailyState mode) {

        switch (mode) {
            case Loading:
                Log.d("LuLu", "get Loading");
                getJSON();

                break;
            case OPEN:
                Parameter.OpenBySODA(true);
                break;
            case Finish:
                // Without SODA-open mode, a non-cancelable dialog offers either a reset and a
                // return to MainActivity, or a relaunch of the exercise app.
                Parameter.setFinish();

                if(Parameter.IsUseSODAOpen())
                {
                    Parameter.Init();
                    GoMain();
                }
                else {

                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setCancelable(false);
                    builder.setMessage(R.string.FinishAllApp);
                    builder.setPositiveButton(R.string.increaseSODA, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Parameter.Init();
                            GoMain();

                        }
                    });
                    builder.setNegativeButton(R.string.backAIExercise, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = getPackageManager().getLaunchIntentForPackage(Parameter.goBackAiExercisePackageName());
                            // If that package has no launch intent, the button only dismisses the
                            // dialog and this activity stays open.
                            if (intent == null) {
                                return;
                            }
                            intent.putExtra("url", Parameter.getUrlDaily());

                            if (Variable.DEBUG_MODE)
                                Log.d("LuLu", urlDaily);

                            intent.addCategory(Intent.CATEGORY_LAUNCHER);
                            startActivity(intent);

                            // When IM_Service reports status 1, Send_1A is sent before this
                            // activity finishes, as openApp does as well.
                            if (IM_Service.connectStatus == 1)
                                Variable.protocol_App.Send_1A();

                            finish();
                        }
                    });

                    builder.show();
                }
                break;

            case NextItem:
                GoGame(Parameter.getNextDailyData());
                break;
        }
    }

    /**
     * Reads the JSON from Parameter.getJson, stores the account and the raw member code globally,
     * and looks up the user by the decrypted code. The first game starts only when that user
     * record is found and Parameter.encodingJson accepts the JSON. A missing key raises
     * JSONException, which is logged, and then nothing starts.
     */
    private void getJSON() {
        String json= Parameter.getJson();
        try {
            JSONObject mJson = new JSONObject(json);
            String account = mJson.getString("account");
            String memberCode = mJson.getString("memberCode");

            if (Variable.DEBUG_MODE)
                Log.w("LuLu", "account:" + account + "\nmemberCode:" + memberCode);

            Global.setAccount(account);
            Global.setMemberCode(memberCode);
            Variable.NowSystem.account = account;

            String memCode = ApiEncrypt.decryptData(memberCode);


            if (Variable.DEBUG_MODE)
                Log.d("LuLu", "memCode:" + memCode);

            Variable.UserDB.SelectByMember(memCode);
            // The raw member code from the JSON is kept, while only the decrypted memCode is used
            // for the database lookup.
            Parameter.setMemCode(memberCode);


            if (Variable.UserDB.SelectFromData("Member_Code", Variable.UserDB.getMemberCode())) {

                if (Variable.DEBUG_MODE)
                    Log.d("LuLu", "get Select data");

                if (Parameter.encodingJson(json)) {
                    if (Variable.DEBUG_MODE)
                        Log.d("LuLu", "json encoding success");

                        ApiConnection.getAiTrainingDay("all",null);

                // GoGame runs inside the encodingJson check, right after the training-day request.
                GoGame(Parameter.getNextDailyData());

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            if (Variable.DEBUG_MODE)
                Log.e("LuLu", "getJSON error:" + e.getMessage().toString());

        }

    }

    /**
     * A null item means the daily list is done. The method then returns and leaves this activity
     * open. Otherwise it records page navigation, sets the current item type, and opens
     * GameActivity with Type 0 and the item's time and difficulty.
     */
    public void GoGame(DailyData data)
    {
        if(data==null)
        {
            if(Variable.DEBUG_MODE)
                Log.w("LuLu","每日任務完成囉～");
            return;
        }

        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.GameActivity;
        Variable.nowItem=getTrainingType(data.getTrainingType());

        Intent intent = new Intent(DailyTask.this, GameActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("Type", 0);
        bundle.putInt("Time", data.getTrainingTime());
        bundle.putInt("Level", data.getDifficulty());

        intent.putExtra("Bundle" , bundle);
        startActivity(intent);
        overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
        finish();
    }

    /**
     * Maps a training name to a game type: "reaction" 0, "attention" 1, "coordination" 2, "memory"
     * 3. "logical" and any unknown name give 0, so "memory" yields 3 and "balance" yields 0.
     */
    private int getTrainingType(String Name)
    {
        if(Name.contentEquals("reaction")) {
            if (Variable.DEBUG_MODE)
                Log.d("LuLu", Name + " TrainingType:" + 0);
            return 0;
        }
        else if(Name.contentEquals("attention")) {
            if (Variable.DEBUG_MODE)
                Log.d("LuLu", Name + " TrainingType:" + 1);
            return 1;
        }
        else if(Name.contentEquals("coordination")) {
            if (Variable.DEBUG_MODE)
                Log.d("LuLu", Name + " TrainingType:" + 2);
            return 2;
        }
        else if(Name.contentEquals("memory")) {
            if (Variable.DEBUG_MODE)
                Log.d("LuLu", Name + " TrainingType:" + 3);
            return 3;
        }
        else if(Name.contentEquals("logical"))
            return 0;

        return 0;
    }

    public void gotoOtherMachineDoing(AIExerciseObject object) {

        String text="";

        // Kinds outside these two groups leave the machine name empty.
        if(object.KIND==Parameter.dalriTo.brainrich_community || object.KIND==Parameter.dalriTo.brainrich)
            text =getResources().getString(R.string.BrainRichMachine);
        else if(object.KIND==Parameter.dalriTo.spoz_community || object.KIND==Parameter.dalriTo.spoz)
            text =getResources().getString(R.string.SPOZMachine);

        // A plain text replace, not String.format. Every literal "%1$d" in the template is swapped
        // for the machine name.
        text = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", text) ;

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View layout = LayoutInflater.from(this).inflate(R.layout.dialog_daily, null);

        TextView message = layout.findViewById(R.id.dialog_message);
        message.setText(text);

        TextView goNext= layout.findViewById(R.id.dialog_goNext);

        goNext.setText(R.string.Daily_Next_OK);
        goNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes both this dialog and the shared loading dialog, so neither stays over the
                // page.
                alertDialog.cancel();
                closeDialog();
            }
        });


        alertDialog.setView(layout);
        alertDialog.setCancelable(false);


        alertDialog.show();
    }

    /**
     * Resolves the package name through Variable.checkSpoz, then launches it with the training
     * JSON as "data" and the daily URL as "url". It returns false with no launch intent or on
     * ActivityNotFoundException. On success this activity finishes before the method returns true.
     */
    public boolean openApp(Context context, String PackageName, String json) {
        PackageManager packageManager = context.getPackageManager();
        PackageName= Variable.checkSpoz(PackageName,packageManager);
        try {
            Intent intent = packageManager.getLaunchIntentForPackage(PackageName);
            if (intent == null) {
                return false;
            }
            intent.putExtra("data", json);
            intent.putExtra("url", Parameter.getUrlDaily());
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(intent);

            if (IM_Service.connectStatus == 1)
                Variable.protocol_App.Send_1A();

            finish();

            return true;
        } catch (ActivityNotFoundException ex) {
            return false;
        }

    }

    /**
     * Gives the store address for a kind. brainrich, and any kind not listed, yields "", which the
     * caller still sends in a VIEW intent inside a try block.
     */
    public String callOpenPlayStore(Parameter.dalriTo kind) {
        String s = "";
        switch (kind) {
            case soda:
                s = "market://details?id=com.soda.health";
                break;
            case me_soda:
                s = "market://details?id=com.dalrito.soda";
                break;
            case spoz:
                s = "https://play.google.com/store/apps/details?id=com.dalrito.spoz";
                break;
            case spoz_community:
                s = "https://play.google.com/store/apps/details?id=com.dalrito.spoz.community";
                break;
            case brainrich:
                s = "";
                break;

        }
        return s;
    }

    public void GoMain() {
        // Page tracking is updated before MainActivity starts. GameActivity launches do the same.
        Variable.LastPage = Variable.NowPage;
        Variable.NowPage = Variable.Page.MainActivity;

        Intent intent = new Intent(DailyTask.this, MainActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.back_left_in, R.anim.back_right_out);
        if(Variable.DEBUG_MODE)
            Log.d("LuLu","GoMain = "+intent);

        finish();
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            // The bar is hidden once progress reaches 100.
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            super.onProgressChanged(view, newProgress);
        }
    }


    private void showDialog() {
        if(dialog == null) {

            // Pressing back while loading dismisses the dialog and then runs the activity's normal
            // back handling.
            dialog= ProgressBarHelper.showProgressDialog(this, new ProgressBarHelper.OnBackPressedListener() {     //顯示：轉圈圚
                @Override
                public void onBackPressedCancel(Dialog mLoadingDialog) {
                    ProgressBarHelper.dismissProgressDialog(mLoadingDialog);
                    onBackPressed();


                }
            });

        }
    }

    private void closeDialog() {
        if(dialog != null) {
            ProgressBarHelper.dismissProgressDialog(dialog);
            // Clearing the field lets the next showDialog create a fresh dialog.
            dialog=null;
        }
    }

    @Override
    public void InitIntenerface() {

    }

    @Override
    public void InitTouch() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
       // Dismisses any loading dialog still held in the static field when the activity goes away.
       closeDialog();
    }


}
