/*
 * Shows the daily-task web page from Parameter.getUrlDaily() in a WebView and turns links with a
 * "com" scheme into app actions. shouldOverrideUrlLoading hands those links to StringAnalysis; the
 * result either loads the training JSON into Parameter and closes the screen with
 * DailyCourse.Play, or shows a dialog that later kills the process, or simply loads the link. A
 * single static progress dialog is opened on each navigation and closed by onPageFinished. Every
 * exit path (back key, start button with no history, home key, cancelling the progress dialog)
 * writes a DailyCourse value with Variable.setDailyTask, and most also clear Parameter.
 */
package com.dalrito.sodahome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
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
import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.AIExerciseObject;
import com.dalrito.library.HomeWatcher;
import com.dalrito.library.Parameter;
import com.dalrito.library.StringAnalysis;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyTaskActivity extends Activity {

    @BindView(R.id.web)
    CustomWebView webView;
    /**
     * Looked up by hand in InitParmeter, not bound by ButterKnife like webView.
     */
    ProgressBar progressBar;

    private SwipeRefreshLayout swipeRefresh;

    /**
     * Last ordinary (non-"com") URL loaded or finished, which swipe-to-refresh reloads; it stays
     * empty until the first such navigation.
     */
    private String nowURL_ = "";

    /**
     * Static, so one progress dialog is shared by all instances; showDialog does nothing while it
     * is non-null.
     */
    private static Dialog dialog;
    private HomeWatcher mHomeWatcher;
    /**
     * Ends the whole app process; gotoOtherMachineDoing posts it with a 2000 ms delay.
     */
    Runnable ForceCloseRun = new Runnable() {
        @Override
        public void run() {
            ForceClose();
        }
        private void ForceClose() {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daily_task);
        // Binding must come before InitParmeter, which uses webView.
        ButterKnife.bind(this);
        InitParmeter();
        InitHomeWatcher();
    }

    public void InitParmeter() {
        Variable.NextPage = Variable.Page.DailyTaskActivity;

        progressBar = findViewById(R.id.progressBar);
        swipeRefresh = findViewById(R.id.swipe_contain);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.loadUrl(nowURL_);
            }
        });
        // The refresh gesture starts only when the page is scrolled to the top, i.e. getScrollY()
        // is 0.
        swipeRefresh.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, @Nullable View child) {
                return webView.getScrollY() > 0;
            }
        });
        // 讀寫檔案權限
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
        // The page starts loading before the Course check below, which may finish the screen at
        // once.
        setWebView();
        if (Variable.getDailyTask() == Variable.DailyCourse.Course) {
            // Reset first, so the task stays None unless the JSON parses and there is at least one
            // daily item.
            Variable.setDailyTask(Variable.DailyCourse.None);

            if (encodeJson(Parameter.getJson())) {
                if (Parameter.getDailyDataSize() > 0) {
                    Variable.setDailyTask(Variable.DailyCourse.Play);
                    finish();
                }
            }
        }
    }

    private void InitHomeWatcher() {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {

            @Override
            public void onHomePressed() {
                // Home leaves with HomeClose rather than the None used by the back key.
                Variable.webPageType = Variable.WebPageType.NotWeb;
                Variable.setDailyTask(Variable.DailyCourse.HomeClose);
                Parameter.clear();
                finish();
            }

            @Override
            public void onHomeLongPressed() {
            }
        });
        mHomeWatcher.startWatch();
    }

    @Override
    public void onBackPressed() {
        Variable.webPageType = Variable.WebPageType.NotWeb;
        Variable.setDailyTask(Variable.DailyCourse.None);
        finish();
        Parameter.clear();
    }

    @OnClick(R.id.start_bt)
    public void onViewClicked(View view) {
        // With history the button acts as an in-page back, and the dialog is closed when the
        // previous page finishes loading.
        if (webView.canGoBack()) {
            // 讓WebView向上頁面移動
            webView.goBack();
            showDialog();
        } else {
            Variable.webPageType = Variable.WebPageType.NotWeb;
            Variable.setDailyTask(Variable.DailyCourse.None);
            finish();
            Parameter.clear();
        }
    }

    private void setWebView() {
        String urlDaily = Parameter.getUrlDaily();
        if (Variable.DEBUG_MODE)
            Log.w("0409", "每日：" + urlDaily);

        showDialog();
        webView.loadUrl(urlDaily);
        webView.setWebChromeClient(new MyWebChromeClient());
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The dialog is shown for every intercepted link and stays open until
                // onPageFinished sees a URL not ending in "#".
                showDialog();
                if (Variable.DEBUG_MODE)
                    Log.w("0409", url);
                if (url.substring(0, 3).contentEquals("com")) {
                    String[] request = url.split("//");
                    if (request.length > 0) {
                        AIExerciseObject obj = StringAnalysis.getAnalysisText(request, url);
                        // StartTraining starts the task right here. isTraining belongs to another
                        // machine and only shows a dialog. Any other "com" link is loaded
                        // normally.
                        if (obj.StartTraining) {
                            Variable.setDailyTask(Variable.DailyCourse.None);
                            // The task becomes Play only if the JSON parses and Parameter has more
                            // daily data. Otherwise it stays None and the page remains open.
                            if (encodeJson(obj.json)) {
                                if (Parameter.haveNextDailyData()) {
                                    Variable.setDailyTask(Variable.DailyCourse.Play);
                                    finish();
                                }
                            }
                        } else {
                            if (obj.isTraining) {
                                gotoOtherMachineDoing(obj);
                                // Returning true tells the WebView not to load the URL itself;
                                // this returns true from Android O and false below it.
                                return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;
                            } else {
                                view.loadUrl(url);
                            }
                        }
                    }
                } else {
                    // Plain web URLs are loaded by hand here. The return below is false from O,
                    // which also lets the WebView load the URL, and true below O.
                    nowURL_ = url;
                    if (Variable.DEBUG_MODE)
                        Log.v("show", nowURL_);
                    view.loadUrl(url);
                }
                return android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? false : true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // A URL ending in "#" keeps the progress dialog open. Any other URL closes it and
                // stops the refresh spinner.
                if (url.substring(url.length() - 1).contentEquals("#")) {
                    showDialog();
                } else {
                    closeDialog();
                    swipeRefresh.setRefreshing(false);
                    // When the global flag is set, the first completed page is replaced by the
                    // courses page.
                    if (Global.IsUnbuiltCourses) {
                        goToCourses();
                    }
                }
                // App-scheme URLs are not shown in the WebView; the next real page shows it again
                if (url.startsWith("com.dalrito"))
                {
                    if (Variable.DEBUG_MODE)
                        Log.d("healthActivity", "janet url=" + url);
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    nowURL_ = url;
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void goToCourses() {
        // The URL is api_url + getDailyTackURL() + member code + "/" + system language.
        String urlNotBuilt = getString(R.string.api_url) + ApiConstant.getDailyTackURL() +
                Variable.UserDB.getMemberCode() + "/" + Variable.getSysLanguage();
        showDialog();
        webView.loadUrl(urlNotBuilt);
        // Cleared so that the courses page's own onPageFinished does not call goToCourses again.
        Global.IsUnbuiltCourses = false;
    }

    /**
     * Updates the progress bar as the page loads, e.g. 40 keeps it visible at 40 and 100 sets it
     * to GONE.
     */
    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            progressBar.setProgress(newProgress);
            progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Reads "account" and "memberCode" from the JSON, pushes them into Global, Variable and
     * Parameter, and switches UserDB to that member if needed. If either key is missing, or the
     * text is not JSON, a JSONException returns false before any state is changed. Otherwise it
     * returns true whether or not Parameter.encodingJson accepted the data; only acceptance
     * triggers the training-day request.
     */
    private boolean encodeJson(String json) {
        try {
            JSONObject obj = new JSONObject(json);
            String account = obj.getString("account");
            String memberCode = obj.getString("memberCode");

            Global.setAccount(account);
            Global.setMemberCode(memberCode);
            Variable.NowSystem.account = account;

            if (!Variable.UserDB.Member_Code.contentEquals(memberCode))
                Variable.UserDB.SelectByMember(ApiEncrypt.decryptData(memberCode));

            Parameter.setMemCode(memberCode);
            if (Parameter.encodingJson(json)) {
                ApiConnection.getAiTrainingDay("all", null);
                return true;
            } else {
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Shows a dialog that cannot be dismissed, naming the machine that matches obj.KIND. A KIND
     * matching none of the branches leaves the name empty. Its only button closes both dialogs and
     * ends the process 2 s later.
     */
    public void gotoOtherMachineDoing(AIExerciseObject obj) {
        String name_machine = "";
        if (obj.KIND == Parameter.dalriTo.brainrich_community || obj.KIND == Parameter.dalriTo.brainrich) {
            name_machine = getResources().getString(R.string.BrainRichMachine);
        } else if (obj.KIND == Parameter.dalriTo.spoz_community || obj.KIND == Parameter.dalriTo.spoz) {
            name_machine = getString(R.string.SPOZMachine);
        } else if (obj.KIND == Parameter.dalriTo.kada) {
            name_machine = getResources().getString(R.string.KADAMachine);
        }
        // A plain text replacement of the literal "%1$d" in the string resource, not
        // String.format.
        String Message = getResources().getString(R.string.gotoOtherMachine).replace("%1$d", name_machine);

        final AlertDialog goNextDialog = new AlertDialog.Builder(this).create();
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_daily, null);
        TextView dialogMessage = view.findViewById(R.id.dialog_message);
        TextView goNextDailyBtn = view.findViewById(R.id.dialog_goNext);
        goNextDailyBtn.setText(R.string.Daily_Next_OK);

        dialogMessage.setText(Message);

        goNextDailyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goNextDialog.cancel();
                closeDialog();
                new Handler().postDelayed(ForceCloseRun, 2000);
            }
        });

        goNextDialog.setView(view); //給Dialog設定View
        goNextDialog.setCancelable(false);
        goNextDialog.show();
    }

    /**
     * Cancelling this dialog with back dismisses it and then leaves the screen the same way as the
     * back key.
     */
    private void showDialog() {
        if (dialog != null)
            return;

        dialog = ProgressBarHelper.showProgressDialog(this, new ProgressBarHelper.OnBackPressedListener() {
            @Override
            public void onBackPressedCancel(Dialog dialog) {
                ProgressBarHelper.dismissProgressDialog(dialog);
                onBackPressed();
            }
        });
    }

    private void closeDialog() {
        if (dialog != null) {
            ProgressBarHelper.dismissProgressDialog(dialog);
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static dialog reference, so the next instance's showDialog creates a new
        // dialog instead of returning early on a stale one.
        closeDialog();
        mHomeWatcher.stopWatch();
        mHomeWatcher = null;
    }
}
