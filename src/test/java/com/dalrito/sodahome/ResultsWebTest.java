/*
 * Drives the results screens and the web screens that show the server's member pages. Each test
 * starts from a logged-in community with one member, Ann, on the main screen. Results come from
 * game, which writes a record, a prescription count and an average score the way a finished game
 * does, so each test controls what the screens read. Page links are pulled from the loaded HTML by
 * links and then followed or downloaded through the Host helpers. The curve views are compared by
 * counting orange pixels, which needs the native graphics mode so the bitmaps hold real pixels.
 */
package com.dalrito.sodahome;

import static com.dalrito.sodahome.TrainingBase.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.DrawerView;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.SerialDB;
import com.soda40.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.Host;

/** Jobs 24-28: the results screens and the screens showing the server's member pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResultsWebTest {
    /**
     * Base address the member pages are loaded from; links turns the pages' root-relative hrefs
     * into absolute URLs against it, and every expected page URL is built on it.
     */
    static final String API = "http://127.0.0.1:18086";
    /**
     * The main screen reached in setUp; addMember and the report screens use it as their context.
     */
    MainActivity main;

    /** A logged-in community (SYSTEM and SERIAL rows as the login leaves them) with one member added on the main screen. */
    @Before
    public void setUp() throws Exception {
        // The host is started first so the statics and tables written below belong to the fresh
        // app; the parameter, daily-task and web-page state are reset because they live in
        // statics.
        Host.start();
        Parameter.clear();
        Variable.setDailyTask(Variable.DailyCourse.None);
        Variable.webPageType = Variable.WebPageType.NotWeb;
        BluetoothActivity b = Host.open(BluetoothActivity.class, null);
        Global.IsCommunity = true;
        Global.MachineType = Global.MachineSODA;
        // The account is stored encrypted in SYSTEM, and the SERIAL row reuses the same encrypted
        // value, matching what a login leaves behind.
        Variable.NowSystem.account = ApiEncrypt.encryptData("acct");
        Variable.NowSystem.Save();
        SerialDB serial = new SerialDB(RuntimeEnvironment.getApplication());
        serial.account = Variable.NowSystem.account;
        serial.is_test_website = com.dalrito.api.ApiConstant.getNowAPIType();
        serial.InsertData();
        // Pumping lets BluetoothActivity settle before its first gallery item is clicked, which
        // leads on to MainActivity.
        Host.pump(500);
        ((FancyCoverFlow) b.findViewById(R.id.BlueGallery)).performItemClick(null, 0, 0);
        main = Host.await(MainActivity.class, 1000);
        addMember("Ann");
    }

    @After
    public void tearDown() {
        // Closes the board connection through the app's service so it does not carry into the next
        // test.
        Variable.im_Service.closeBluetooth();
    }

    /**
     * Adds a member through MainScreenTest's dialog helper; the tests rely on the new member
     * becoming the current Variable.UserDB row, which game then writes for.
     */
    void addMember(String name) {
        MainScreenTest.addMember(main, name);
        Host.pump(200);
    }

    /** What a finished game of the current member saves (GameActivity.SaveGame, GoGameResults). */
    static void game(String date, int item, int level, int number, int correct, String times, int score) {
        Variable.RecordDB.Training_Date = date;
        Variable.RecordDB.Training_Item = item;
        Variable.RecordDB.Training_Level = level;
        Variable.RecordDB.Training_Time = 120;
        Variable.RecordDB.Training_Number = number;
        Variable.RecordDB.Correct_Number = correct;
        Variable.RecordDB.Ask_Level = "1";
        Variable.RecordDB.Correct_Level = "1";
        Variable.RecordDB.Integration = "level-1,question-" + number + ",correct-" + correct;
        Variable.RecordDB.Correct_Rate = "" + correct * 100 / number;
        Variable.RecordDB.Correct_Time = times;
        Variable.RecordDB.Score = score;
        Variable.RecordDB.UpLoad = "false";
        Variable.RecordDB.Training_Code = System.currentTimeMillis();
        Variable.RecordDB.Reaction_Time = 0;
        Variable.RecordDB.Member_Code = Variable.UserDB.Member_Code;
        Variable.RecordDB.InsertData();
        Variable.SendTraingDataToCloud(Variable.RecordDB);
        // Select loads this item's prescription row into the shared object first, so the increment
        // and the save apply to that item's stored count.
        Variable.PrescriptionDB.Select(item);
        Variable.PrescriptionDB.Training_State = 1;
        Variable.PrescriptionDB.Training_Count++;
        Variable.PrescriptionDB.Save();
        Variable.setAverScore(item, score);
        Variable.UserDB.Save();
        // Gives the work posted by these calls time to run before the test reads any screen.
        Host.pump(200);
    }

    /**
     * Clicks a view on whichever activity Host reports as current, then pumps so that any screen
     * the click starts becomes current.
     */
    static void tap(int id) {
        Host.screen().findViewById(id).performClick();
        Host.pump(300);
    }

    /**
     * Clicks a button of the most recent AlertDialog; button is one of the DialogInterface.BUTTON_
     * constants.
     */
    static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.pump(300);
    }

    /** The page's links, as WebView hands them to its client (relative ones made absolute). */
    static List<String> links(String page) {
        Matcher m = Pattern.compile("href='([^']*)'").matcher(page);
        List<String> links = new ArrayList<>();
        while (m.find()) links.add(m.group(1).startsWith("/") ? API + m.group(1) : m.group(1));
        return links;
    }

    /**
     * Counts the pixels of a view's background bitmap that equal the orange_line colour exactly,
     * as a measure of how much curve is drawn; 0 means no curve. The background must be a
     * BitmapDrawable, or the cast fails.
     */
    static int orange(int id) {
        Bitmap b = ((BitmapDrawable) Host.screen().findViewById(id).getBackground()).getBitmap();
        int n = 0, c = RuntimeEnvironment.getApplication().getResources().getColor(R.color.orange_line);
        for (int x = 0; x < b.getWidth(); x++)
            for (int y = 0; y < b.getHeight(); y++)
                if (b.getPixel(x, y) == c) n++;
        return n;
    }

    @Test
    public void resultsPieAdviceHistoryExportClear() throws Exception {
        // One reaction game scoring 60 and one attention game scoring 40, with coordination
        // unplayed, give the summary 50, that is (60 + 40) / 2 with the unplayed item not counted.
        game("2024-05-03 10:00:00", 0, 3, 20, 15, "500,600,700", 60);
        game("2024-05-03 10:05:00", 1, 2, 10, 8, "800,900", 40);
        tap(R.id.resultsText);
        assertTrue(Host.screen() instanceof ResultsActivity);
        assertEquals("50", text(R.id.sumText));
        assertEquals("60 pts", text(R.id.reactionText));
        assertEquals("40 pts", text(R.id.attentionText));
        assertEquals("0 pts", text(R.id.coordinationText));
        assertEquals("User: Ann", text(R.id.UserText));
        assertEquals("Play Coordination to get a coordination score.", text(R.id.IntroductionText));
        assertFalse(Host.screen().findViewById(R.id.cloudText).isEnabled());

        // Export first shows the member count, then on confirmation writes SODA_<today>.txt to
        // external storage listing users and their records with dates and answer times.
        tap(R.id.outView);
        assertEquals("1", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.userNum)).getText());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("匯出完成", ShadowToast.getTextOfLatestToast());
        String out = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "SODA_" + Variable.GatDate() + ".txt").toPath()), "UTF-8");
        assertTrue(out, out.contains("Users:1") && out.contains("Records:2") && out.contains("Item:Attention")
                && out.contains("Record date:2024-05-03 10:00:00") && out.contains("Answer times:500,600,700"));

        // While records exist, nextView opens the history screen; backView returns to the results.
        tap(R.id.nextView);
        assertTrue(Host.screen() instanceof ResultsActivity1);
        tap(R.id.backView);

        // After clearView is confirmed, nextView only toasts that there are no records, and the
        // item's play count is back to 0.
        tap(R.id.clearView);
        answer(DialogInterface.BUTTON_POSITIVE);
        tap(R.id.nextView);
        assertEquals("No records", ShadowToast.getTextOfLatestToast());
        Variable.PrescriptionDB.Select(0);
        assertEquals(0, Variable.PrescriptionDB.Training_Count);
    }

    @Test
    public void historyCoverFlowDrawerStarsCurves() throws Exception {
        // Four games over two days and two items let the history screen be checked by day, month
        // and item. The latest day's reaction game is shown first, and its level 3 is drawn as two
        // star views.
        game("2024-04-28 09:00:00", 0, 4, 10, 9, "1000,2000,3000", 70);
        game("2024-05-03 09:00:00", 0, 1, 5, 5, "900", 50);
        game("2024-05-03 10:00:00", 0, 3, 20, 15, "500,600,700", 60);
        game("2024-05-03 10:05:00", 1, 2, 10, 8, "800,900", 40);
        Host.open(ResultsActivity1.class, null);
        Host.pump(300);
        // the day's latest reaction game, level 3 as one full and one half star
        assertEquals("Reaction 2024-05-03 15/20", text(R.id.NameText) + " " + text(R.id.DateText) + " " + text(R.id.correctText) + text(R.id.numberText));
        assertEquals(2, ((LinearLayout) Host.screen().findViewById(R.id.levelLL)).getChildCount());
        // The month curve's pixel count is kept so the test can check that selecting another item
        // redraws it.
        int month = orange(R.id.MonthCurveView);
        assertTrue(orange(R.id.DayCurveView) > 0 && month > 0);

        ((FancyCoverFlow) Host.screen().findViewById(R.id.itemGallery)).setSelection(1);
        Host.pump(300);
        assertEquals("Attention 8/10", text(R.id.NameText) + " " + text(R.id.correctText) + text(R.id.numberText));
        assertTrue(orange(R.id.MonthCurveView) != month);

        // The month list holds two entries, May first; May has a single day entry because all
        // three May games fall on 2024-05-03.
        tap(R.id.nextView);
        Host.pump(500);
        ListView months = Host.screen().findViewById(R.id.listView);
        assertEquals(2, months.getChildCount());
        DrawerView may = (DrawerView) months.getChildAt(0), april = (DrawerView) months.getChildAt(1);
        assertEquals("2024 五月", ((TextView) may.findViewById(R.id.titleText)).getText());
        assertEquals(1, may.itemLL.getChildCount());
        april.titleView.performClick();
        Host.pump(500);
        // Opening April's day while attention is still selected shows 0/0 and no day curve, since
        // attention has no April game; switching back to item 0 shows that day's reaction record,
        // 9/10.
        april.itemLL.getChildAt(0).performClick();
        Host.pump(600);
        assertEquals("2024-04-28 0/0", text(R.id.DateText) + " " + text(R.id.correctText) + text(R.id.numberText));
        assertEquals(0, orange(R.id.DayCurveView));
        ((FancyCoverFlow) Host.screen().findViewById(R.id.itemGallery)).setSelection(0);
        Host.pump(300);
        assertEquals("9/10", text(R.id.correctText) + text(R.id.numberText));
    }

    @Test
    public void healthPassportLinksDownloadAndReport() throws Exception {
        // Today's game makes the passport and daily report pages include today's record.
        game(Variable.GatDate() + " 08:00:00", 0, 3, 20, 15, "500,600,700", 60);
        tap(R.id.resultsText);
        ((ResultsActivity) Host.screen()).goToHealth(); // the passport button's work, behind the subject check
        HealthActivity h = Host.await(HealthActivity.class, 1000);
        WebView web = h.findViewById(R.id.web);
        // The passport loads the member profile page on the API server with the app name and
        // language in the path.
        assertEquals(API + "/spoz/login/member_profile/acct1/soda/en", shadowOf(web).getLastLoadedUrl());
        assertEquals("Recommended training", text(R.id.webTitle));
        List<String> links = links(Host.load(web));

        // The second link is a training for another machine, so the app shows a dialog instead of
        // loading it, and the dialog's go-next button closes it.
        Host.follow(web, links.get(1));
        AlertDialog other = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Please go to Machine S for the next training.", ((TextView) other.findViewById(R.id.dialog_message)).getText());
        other.findViewById(R.id.dialog_goNext).performClick();
        assertFalse(other.isShowing());

        // A failing download still toasts that it started. The second download writes
        // daily_report_<today>.html into Downloads and posts a notification on the com.soda40
        // channel with id 567890 naming the file.
        Host.download(web, API + "/spoz/login/none"); // the server fails it
        Host.pump(1000);
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        Host.download(web, links.get(3));
        assertEquals("Download started", ShadowToast.getTextOfLatestToast());
        Host.pump(1000);
        String file = "daily_report_" + Variable.GatDate() + ".html";
        assertTrue(new String(Files.readAllBytes(new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), file).toPath()), "UTF-8").contains(Variable.GatDate() + " 08:00:00"));
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel("com.soda40"));
        assertEquals("Downloaded: " + file, shadowOf(nm).getNotification("com.soda40", 567890).extras.getString("android.text"));

        Host.follow(web, "com.dalrito.soda.training://?data={}"); // a start link whose data lacks the member
        // The web view stays hidden after that start link and becomes visible again once an
        // ordinary page is followed.
        assertEquals(View.INVISIBLE, web.getVisibility());
        Host.follow(web, API + "/spoz/login/member_profile/acct1/soda/en");
        assertEquals(View.VISIBLE, web.getVisibility());

        // The first link starts today's recommended item 0 in GameActivity.
        Host.follow(web, links.get(0));
        GameActivity game = Host.await(GameActivity.class, 1000);
        assertEquals(0, Variable.nowItem);
        // job 21 from the health page: home in the pause dialog goes back through ResultsActivity to the passport
        Host.pump(1500);
        game.findViewById(R.id.pauseView).performClick();
        TrainingBase.touch(ShadowDialog.getLatestDialog().findViewById(R.id.homeView));
        assertTrue(Host.await(HealthActivity.class, 2000).getIntent().getBooleanExtra("IsHealthPassport", false));
        assertEquals(Variable.DailyCourse.PauseGame, Variable.getDailyTask());

        // Opened with IsHealthPassport false, the same activity loads the daily report for today
        // to today instead of the profile, under the title Daily report.
        HealthActivity r = Host.open(HealthActivity.class, new Intent(main, HealthActivity.class).putExtra("IsHealthPassport", false));
        web = r.findViewById(R.id.web);
        String d = Variable.GatDate();
        assertEquals(API + "/spoz/login/member_daily_report/web/" + d + "/" + d + "/acct1/en", shadowOf(web).getLastLoadedUrl());
        assertTrue(Host.load(web).contains(d + " 08:00:00"));
        assertEquals("Daily report", text(R.id.webTitle));
    }

    @Test
    public void dailyTaskPageRefreshAndStart() throws Exception {
        // a daily game left paused: the main screen reopens the daily task page
        Parameter.setUrlDaily(API + "/spoz/login/member_daily_task/acct1/en");
        Variable.setDailyTask(Variable.DailyCourse.PauseGame);
        // Finishing the main screen and opening a new one makes its start see the paused daily
        // game and move on to DailyTaskActivity.
        main.finish();
        Host.open(MainActivity.class, null);
        DailyTaskActivity d = Host.await(DailyTaskActivity.class, 1000);
        WebView web = d.findViewById(R.id.web);
        List<String> links = links(Host.load(web));
        assertTrue(links.get(0).startsWith("com.dalrito.soda.training://?data="));

        SwipeRefreshLayout pull = d.findViewById(R.id.swipe_contain);
        pull.setRefreshing(true);
        // The refresh listener sits in a private field, so reflection calls it the way a pull
        // gesture would; reloading the page must then end the refreshing state.
        org.robolectric.util.ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        Host.load(web);
        assertFalse(pull.isRefreshing());

        // The page's first link is a start link that opens GameActivity on item 0.
        Host.follow(web, links.get(0));
        Host.await(GameActivity.class, 1000);
        assertEquals(0, Variable.nowItem);
    }

    /** Today's course all done: the page's start link starts nothing; the course's steps find no item left. */
    @Test
    public void dailyTaskPageOfAFinishedCourse() throws Exception {
        addMember("Bob"); // acct2: the other tests keep Ann's course
        // Each post marks one of the four training types done for acct2's day on the server, so
        // the daily task page shows a finished course.
        for (String type : new String[] {"reaction", "attention", "coordination", "memory"}) {
            HttpURLConnection c = (HttpURLConnection) new URL(API + "/spoz/api/set_ai_training_day").openConnection();
            c.setDoOutput(true);
            c.getOutputStream().write(("{\"member_code\":\"" + ApiEncrypt.encryptData("acct2").trim()
                    + "\",\"app_name\":\"soda\",\"training_type\":\"" + type + "\"}").getBytes("UTF-8"));
            c.getInputStream().readAllBytes();
        }
        Parameter.setUrlDaily(API + "/spoz/login/member_daily_task/acct2/en");
        DailyTaskActivity d = Host.open(DailyTaskActivity.class, null);
        WebView web = d.findViewById(R.id.web);
        // Following the start link of a finished course leaves the same screen current and sets no
        // current item.
        Host.follow(web, links(Host.load(web)).get(0));
        Host.pump(500);
        assertEquals(d, Host.screen());
        assertEquals(null, Parameter.getNowItem());

        // a course of two, its first item played (GameActivity.GoGameResults), back from the results
        // (GameResultsActivity.GoBackDaily), then another game while the course is still open
        Parameter.encodingJson("{\"data\":[{\"trainingType\":\"reaction\",\"isFinished\":0},"
                + "{\"trainingType\":\"coordination\",\"isFinished\":1}]}");
        // The first call marks reaction, the only open item, finished, so no next item is found;
        // the second call, with nothing left, must complete without throwing.
        Parameter.setFinishOneDaily();
        assertEquals(null, Parameter.getNextDailyData());
        Parameter.setFinishOneDaily();
    }

    @Test
    public void dailyTaskOlderScreenFollowsItsExtra() throws Exception {
        Parameter.setUrlDaily(API + "/spoz/login/member_daily_task/acct1/en");
        // The OPEN extra makes the older daily task screen record that SODA opened it, which
        // IsUseSODAOpen reports.
        DailyTask d = Host.open(DailyTask.class, new Intent(main, DailyTask.class).putExtra("Daily", Parameter.DailyState.OPEN));
        WebView web = d.findViewById(R.id.web);
        List<String> links = links(Host.load(web));
        assertTrue(Parameter.IsUseSODAOpen());
        // As on the passport page, a training for another machine shows the dialog, and the first
        // link starts item 0.
        Host.follow(web, links.get(1));
        assertEquals("Please go to Machine S for the next training.",
                ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_message)).getText());
        Host.follow(web, links.get(0));
        Host.await(GameActivity.class, 1000);
        assertEquals(0, Variable.nowItem);
    }

    /** Not opened by SODA: another app's training, not installed and with no store page, leaves the page as it is. */
    @Test
    public void dailyTaskOlderScreenWithoutTheTrainingApp() throws Exception {
        Parameter.setUrlDaily(API + "/spoz/login/member_daily_task/acct1/en");
        // STOP means the page was not opened by SODA. checkActivities(true) makes starting an
        // activity that nothing resolves fail, so neither the training app nor a store page can
        // open and the web view keeps the daily task URL.
        DailyTask d = Host.open(DailyTask.class, new Intent(main, DailyTask.class).putExtra("Daily", Parameter.DailyState.STOP));
        WebView web = d.findViewById(R.id.web);
        Host.load(web);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Host.follow(web, "com.dalrito.brainrich.training://?data={}");
        assertEquals(API + "/spoz/login/member_daily_task/acct1/en", shadowOf(web).getLastLoadedUrl());
        // Ordinary URLs still load in the web view.
        Host.follow(web, "about:blank");
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void adviceNamesTheWeakestItemAndExportListsEachMember() throws Exception {
        // Ann's scores 90, 30, 70 and 80 make attention, item 1 with 30, the weakest; the summary
        // 67 is 270 / 4 in integer division.
        game("2024-05-03 10:00:00", 0, 3, 20, 15, "500", 90);
        game("2024-05-03 10:01:00", 1, 3, 20, 15, "500", 30);
        game("2024-05-03 10:02:00", 2, 3, 20, 15, "500", 70);
        game("2024-05-03 10:03:00", 3, 3, 20, 15, "500", 80);
        String ann = Variable.UserDB.Member_Code;
        addMember("Bob");
        // Bob, now current, gets one game on another day and a password that the export must leave
        // out.
        game("2024-05-04 10:00:00", 0, 3, 20, 15, "500", 50);
        Variable.UserDB.User_Password = "pw1";
        Variable.UserDB.Save();
        // Ann becomes the current member again before the results screen opens.
        Variable.UserDB.SelectByMember(ann);
        Host.open(ResultsActivity.class, null);
        assertEquals("Attention is low. Training it gives better focus. Try 3 min a day.", text(R.id.IntroductionText));
        assertEquals("67", text(R.id.sumText));
        tap(R.id.outView);
        assertEquals("2", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.userNum)).getText());
        answer(DialogInterface.BUTTON_POSITIVE);
        String out = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "SODA_" + Variable.GatDate() + ".txt").toPath()), "UTF-8");
        // The export lists each member's name and code with their own record count, 4 for Ann and
        // 1 for Bob.
        assertTrue(out, out.contains("Users:2") && out.contains("Name:Ann\nCode:acct1") && out.contains("Name:Bob\nCode:acct2")
                && out.contains("Records:4") && out.contains("Records:1") && !out.contains("pw1"));
    }

    @Test
    public void mainScreenOpensDailyTaskWithItsExtraAndReportKeepsItsLinks() throws Exception {
        // GoWebDailyTask opens the older DailyTask screen flagged as opened by SODA.
        main.GoWebDailyTask();
        Host.await(DailyTask.class, 1000);
        assertTrue(Parameter.IsUseSODAOpen());

        HealthActivity r = Host.open(HealthActivity.class, new Intent(main, HealthActivity.class).putExtra("IsHealthPassport", false));
        WebView web = r.findViewById(R.id.web);
        Host.load(web);
        // The report page refuses to jump to the daily task page: it toasts and keeps the report
        // URL loaded.
        Host.follow(web, API + "/spoz/login/member_daily_task/acct1/en");
        assertEquals("此頁面不提供跳課程", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("member_daily_report"));
    }
}
