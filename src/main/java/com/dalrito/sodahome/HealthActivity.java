/*
 * Shows a web page inside the app, either the health passport or one day's report, chosen by the
 * "IsHealthPassport" extra, which defaults to true. onCreate binds the views with ButterKnife and
 * sets the title, then initParam builds the URL and loads it into the WebView behind a shared
 * progress spinner. The WebViewClient lets the passport page send command URLs starting with
 * "com", which are parsed into an AIExerciseObject to start a daily course or to tell the user to
 * use another machine; ordinary links load in place. Leaving by Back, the top button or Home
 * resets shared Variable state before the screen finishes.
 */
package com.dalrito.sodahome;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalrito.Helper.CustomWebView;
import com.dalrito.Helper.ProgressBarHelper;
import com.dalrito.LoginPreferences.GuidePreferences;
import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiConstant;
import com.dalrito.data.AIExerciseObject;
import com.dalrito.library.DownloaderFile;
import com.dalrito.library.HomeWatcher;
import com.dalrito.library.Parameter;
import com.dalrito.library.StringAnalysis;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.UserDB;

import org.json.JSONException;
import org.json.JSONObject;

public class HealthActivity extends Activity
{
    @BindView(R.id.web)
    CustomWebView webView;
    @BindView(R.id.webTitle)
    TextView webTitle;
    private final static int REQUEST_GUIDE = 1002;
    private boolean isCancelLoading; // 是否被手機取消loading
    private HomeWatcher mHomeWatcher;
    private UserDB db;
    /**
     * Last real page URL; updated when an ordinary link is followed and when a non-command page
     * finishes loading.
     */
    private String nowURL_ = "";
    private String account, password;
    private String name, community_id;

    /**
     * Static, so one spinner is shared by all instances; showDialog and closeDialog treat null as
     * no spinner showing.
     */
    private static Dialog dialog;

    enum WebState {HealthPassport, DailyReport}

    /**
     * Defaults to HealthPassport; onCreate switches to DailyReport only when the extra is false.
     */
    private WebState nowWebState = WebState.HealthPassport;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_daily_task);
        ButterKnife.bind(this);
        boolean isHealthPassport = getIntent().getBooleanExtra("IsHealthPassport", true);
        if (!isHealthPassport) {
            nowWebState = WebState.DailyReport;
            webTitle.setText(R.string.daily_report);
        } else {
            webTitle.setText(R.string.recommend_cloud);
        }
        initParam();
        InitHomeWatcher();
    }

    @Override
    public void onBackPressed()
    {
        // Back clears the web-page type, the daily course and the Parameter data, so no course
        // stays pending after the screen closes.
        Variable.webPageType = Variable.WebPageType.NotWeb;
        Variable.setDailyTask(Variable.DailyCourse.None);
        finish();
        Parameter.clear();
    }

    /**
     * 是否長按home
     */
    private void InitHomeWatcher()
    {
        mHomeWatcher = new HomeWatcher(this);
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener()
        {
            @Override
            public void onHomePressed()
            {
                // Home finishes with the daily course set to HomeClose instead of None and, unlike
                // Back, does not call Parameter.clear.
                Variable.webPageType = Variable.WebPageType.NotWeb;
                Variable.setDailyTask(Variable.DailyCourse.HomeClose);
                finish();
            }

            @Override
            public void onHomeLongPressed()
            {
            }
        });
        // Watching stays on until onDestroy calls stopWatch.
        mHomeWatcher.startWatch();
    }

    @OnClick(R.id.start_bt)
    public void onViewClicked(View view)
    {
        // With history, goes back one page and shows the spinner, which onPageFinished closes when
        // that page loads. Without history, the daily report just finishes, leaving shared state
        // untouched, while the passport does the same reset as Back.
        if (webView.canGoBack()) {
            webView.goBack();
            showDialog();
        } else {
            if (nowWebState != WebState.HealthPassport) {
                finish();
            } else {
                Variable.webPageType = Variable.WebPageType.NotWeb;
                Variable.setDailyTask(Variable.DailyCourse.None);
                finish();
                Parameter.clear();
            }
        }
    }

    protected void initParam()
    {
        Variable.NextPage = Variable.Page.HealthActivity;
        // Asks for external storage write and read access when write is not granted; the page is
        // loaded right away without waiting for the answer.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 0);
        }
        setWebView();
    }

    private void setWebView()
    {
        String url = "";
        switch (nowWebState) {
            case DailyReport:
                // The report covers a single day: start and end are both Variable.GatDate,
                // substituted for the start_date and end_date placeholders after the member code
                // and language are appended.
                String startDate = Variable.GatDate();
                String endDate = startDate;
                url = getString(R.string.api_url) + "/spoz/login/member_daily_report/web/start_date/end_date/"
                        + Variable.UserDB.getMemberCode() + "/" + Variable.getSysLanguage();
                url = url.replace("start_date", startDate).replace("end_date", endDate);
                break;
            case HealthPassport:
                if (Global.IsCommunity) {
                    // The passport URL is api_url, then ApiConstant.getHealthPostURL(), then the
                    // member code, "/soda/" and the system language.
                    url = getString(R.string.api_url) + ApiConstant.getHealthPostURL()
                            + Variable.UserDB.getMemberCode() + "/soda" + "/" + Variable.getSysLanguage();
                } else {
                    url = getString(R.string.api_url) + ApiConstant.getHealthPostURL()
                            + Variable.UserDB.getMemberCode() + "/soda" + "/" + Variable.getSysLanguage();
                }
                break;

        }

        if (Variable.DEBUG_MODE)
            Log.d("health", "robin url=" + url);
        // Mixed-content compatibility lets an https page load some http resources; the setting
        // exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {// Android L 以上需要修改
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        showDialog();
        webView.loadUrl(url);
        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // The daily report allows no navigation: a toast says courses cannot be started
                // from it, and the method returns true on API 26 and later, false below.
                if (nowWebState != WebState.HealthPassport) {
                    Toast.makeText(HealthActivity.this, "此頁面不提供跳課程", Toast.LENGTH_SHORT).show();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                        return true;
                    else {
                        return false;
                    }
                }
                showDialog();
                // Links whose first three characters are "com" are commands, not pages: the URL is
                // split on "//" and parsed by StringAnalysis. A StartTraining command resets the
                // daily course; only if encodeJson succeeds and Parameter has next daily data is
                // the course set to Play and the screen finished, and the && checks
                // haveNextDailyData only after encodeJson has stored the data.
                if (url.substring(0, 3).contentEquals("com")) {
                    String[] sArray = url.split("//");
                    if (sArray.length > 0) {
                        AIExerciseObject obj = StringAnalysis.getAnalysisText(sArray, url);
                        if (obj.StartTraining) {
                            Variable.setDailyTask(Variable.DailyCourse.None);
                            if (encodeJson(obj.json) && Parameter.haveNextDailyData()) {
                                Variable.setDailyTask(Variable.DailyCourse.Play);
                                finish();
                            }

                        } else {
                            // A course meant for another machine shows the notice dialog and
                            // returns early; any other command is loaded into the view, where
                            // onPageFinished hides it.
                            if (obj.isTraining) {
                                gotoOtherMachineDoing(obj);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                                    return true;
                                else {
                                    return false;
                                }
                            } else
                                view.loadUrl(url);
                        }
                    }
                } else {
                    nowURL_ = url;
                    view.loadUrl(url);
                }
                // The return value differs by API level: false on API 26 and later, true below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                    return false;
                else {
                    return true;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url)
            {
                super.onPageFinished(view, url);
                if (isCancelLoading)// WEBVIEW已被取消載入
                    return;
                // A URL ending in "#" keeps the spinner up; any other finished page closes it.
                if (url.substring(url.length() - 1).contentEquals("#"))// 使用者離開載畫面。繼續轉菊花
                    showDialog();
                else
                    closeDialog();
                // A command URL that reaches the view is hidden instead of shown; the next real
                // page shows the view again. nowURL_ keeps the last real page.
                if (url.startsWith("com.dalrito")) {
                    if (Variable.DEBUG_MODE)
                        Log.d("healthActivity", "robin url=" + url);
                    webView.setVisibility(View.INVISIBLE);
                } else {
                    nowURL_ = url;
                    webView.setVisibility(View.VISIBLE);
                }
            }
        });
        // A download shows the spinner, which downloadBySystem closes right after its toast, then
        // hands the URL, content disposition and MIME type to DownloaderFile.
        webView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength)
            {
                showDialog();
                downloadBySystem(url, contentDisposition, mimetype);
            }
        });
    }

    private void goResultPage()
    {
        Intent intent = new Intent(this, ResultsActivity.class);
        startActivityForResult(intent, REQUEST_GUIDE);
        finish();
    }


    /**
     * 導引頁返回後重新開啟健康護照
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // For REQUEST_GUIDE, an OK result marks the guide as read and opens a fresh passport
        // screen; whatever the result, this screen then finishes.
        if (requestCode == REQUEST_GUIDE) {
            if (resultCode == RESULT_OK) {
                GuidePreferences.setReadGuide(this);
                Intent intent = new Intent(this, HealthActivity.class).
                        putExtra("IsHealthPassport", true);
                startActivity(intent);
            }
            finish();
        }
    }

    private void downloadBySystem(String url, String contentDisposition, String mimetype)
    {
        Toast.makeText(this, getString(R.string.downloadStart), Toast.LENGTH_SHORT).show();
        closeDialog();

        DownloaderFile df = new DownloaderFile();
        df.execute(url, contentDisposition, mimetype);
    }

    /**
     * 解析json
     */
    private boolean encodeJson(String json)
    {
        try
        {
            // Both "account" and "memberCode" are read before anything is stored, so a missing
            // field throws JSONException, returns false and leaves the shared state untouched.
            JSONObject js = new JSONObject(json);
            String account = js.getString("account");
            String memberCode = js.getString("memberCode");

            Global.setAccount(account);
            Global.setMemberCode(memberCode);
            Variable.NowSystem.account = account;
            // The user record is reloaded only when the member code differs from the one already
            // loaded.
            if (!Variable.UserDB.Member_Code.contentEquals(memberCode)) {
                Variable.UserDB.SelectByMember(memberCode);
            }
            Parameter.setMemCode(memberCode);

            // The method still returns true when Parameter.encodingJson rejects the data; only a
            // JSON error gives false.
            if (Parameter.encodingJson(json)) // 每日課程開始步驟:解析json..
            {
                // 更新每日課程
                ApiConnection.getAiTrainingDay("all", null);
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            return false;
        }
        return true;
    }


    public void gotoOtherMachineDoing(AIExerciseObject obj)
    {
        String machineName = "";
        // Picks the machine label from KIND; a KIND that matches none of these leaves the name
        // empty.
        if (obj.KIND == Parameter.dalriTo.brainrich_community || obj.KIND == Parameter.dalriTo.brainrich) {
            machineName = getResources().getString(R.string.BrainRichMachine);
        } else if (obj.KIND == Parameter.dalriTo.spoz_community || obj.KIND == Parameter.dalriTo.spoz) {
            machineName = getString(R.string.SPOZMachine);
        } else if (obj.KIND == Parameter.dalriTo.kada)
            machineName = getResources().getString(R.string.KADAMachine);
        String msg = getResources().getString(R.string.gotoOtherMachine);
        // The resource text carries a literal "%1$d" placeholder, swapped for the machine name by
        // plain text replacement rather than by String.format.
        msg = msg.replace("%1$d", machineName);

        final AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        View alert = LayoutInflater.from(this).inflate(R.layout.dialog_daily, null);
        TextView Message = alert.findViewById(R.id.dialog_message);
        Message.setText(msg);

        TextView ok = alert.findViewById(R.id.dialog_goNext);
        ok.setText(R.string.Daily_Next_OK);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                closeDialog();
            }
        });

        alertDialog.setView(alert);
        // Not cancelable, so only the OK button closes it; OK also closes the progress spinner
        // that shouldOverrideUrlLoading opened.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void showDialog()
    {
        // Does nothing while a spinner is already showing, so repeated calls never stack dialogs.
        if (dialog != null) return;
        dialog = ProgressBarHelper.showProgressDialog(HealthActivity.this, new ProgressBarHelper.OnBackPressedListener()
        {
            @Override
            public void onBackPressedCancel(Dialog dialog)
            {
                // Back on the spinner dismisses it and then leaves the screen the same way as the
                // Back key.
                ProgressBarHelper.dismissProgressDialog(dialog);
                onBackPressed();
            }
        });
    }

    private void closeDialog()
    {
        if (dialog != null) {
            ProgressBarHelper.dismissProgressDialog(dialog);
            dialog = null;
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Closes the shared spinner and stops the Home watcher started in InitHomeWatcher.
        closeDialog();
        mHomeWatcher.stopWatch();
        mHomeWatcher = null;
    }
}
