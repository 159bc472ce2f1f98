/*
 * Exercises the app's start and account paths: the version check and update, an account handed
 * over by another app, web login, the first-run guide, cloud sync, the database field upgrade and
 * restarts. Each test starts the host fresh, seeds the tables directly through the sql row classes
 * or posts members to the local API server, then opens an activity and waits until the expected
 * next screen is current. Values the app keeps encrypted are passed through enc so that assertions
 * can compare decrypted names and codes.
 */
package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Config;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.sql.PrescriptionDB;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;
import com.soda40.R;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.Host;
import stubs.Server;

@RunWith(RobolectricTestRunner.class)
public class StartAccountTest {
    /**
     * Application context used for strings, the package manager and new table objects.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Host.start();
        // These login error flags are statics that an earlier test, such as unreadableLoginAnswer,
        // may have set.
        Variable.IsNoLogin = Variable.IsPushError = false;
    }

    /**
     * Encrypts a value the way the app stores accounts, member codes and names.
     */
    static String enc(String s) {
        return ApiEncrypt.encryptData(s);
    }

    // What another tablet of the account uploads to the stand-in.
    void post(String endpoint, String json) throws Exception {
        // Posts JSON to an API endpoint under api_url; reading the whole response waits for the
        // server to finish handling it before the test goes on.
        HttpURLConnection c = (HttpURLConnection) new URL(app.getString(R.string.api_url) + "/spoz/api/" + endpoint).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(json.getBytes("UTF-8"));
        c.getInputStream().readAllBytes();
    }

    static void until(BooleanSupplier done, long ms) throws Exception {
        // Polls every 50 ms and idles the main looper after each sleep so that posted callbacks
        // run, stopping once done holds or ms has passed, then asserts done; for example, 3000 ms
        // allows at most 60 polls.
        for (long t = 0; t < ms && !done.getAsBoolean(); t += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    // The databases as a former run of the app left them.
    void stored(String account) {
        // Fresh PrescriptionDB and SystemDB objects replace the statics, and only the account is
        // saved, as if a previous run had logged in.
        Variable.PrescriptionDB = new PrescriptionDB(app);
        Variable.NowSystem = new SystemDB(app);
        Variable.NowSystem.account = account;
        Variable.NowSystem.Save();
    }

    /**
     * Inserts a USER row with the id, code, name and community exactly as given, plain or
     * encrypted as the caller chooses; the fixed fields, male at 180 and 75, are what the sync and
     * upgrade tests assert.
     */
    UserDB member(String id, String code, String name, String community) {
        UserDB u = new UserDB(app);
        u.User_ID = id;
        u.User_Name = name;
        u.User_Gender = "男";
        u.setUser_Community(community);
        u.User_Barcode = "null";
        u.User_Birth = "1950";
        u.User_Birth_Month = "03";
        u.User_Birth_Day = "04";
        u.User_Account = u.User_Password = "";
        u.Member_Code = code;
        u.Ins_Upload = "false";
        u.Upd_Upload = u.Del_Upload = "true";
        u.Average_Score = "0-0;0-0;0-0;0-0";
        u.member_status = "";
        u.HEIGHT = "180";
        u.WEIGHT = "75";
        u.InsertData();
        return u;
    }

    /**
     * Inserts one item 1 record for the code, scored 66 and dated 2024-05-06 10:00:00, with UpLoad
     * false; cloudSync and databaseFieldUpdate find it by that date and item.
     */
    RecordDB record(String code) {
        RecordDB r = new RecordDB(app);
        r.Member_Code = code;
        r.Training_Date = "2024-05-06 10:00:00";
        r.Training_Item = 1;
        r.Training_Level = 2;
        r.Training_Time = 120;
        r.Training_Number = 10;
        r.Correct_Number = 8;
        r.Score = 66;
        r.Correct_Level = "2,2";
        r.Correct_Time = "500,600";
        r.Integration = "level-2,question-10,correct-8";
        r.Ask_Level = r.Correct_Rate = "";
        r.UpLoad = "false";
        r.Training_Code = 7L;
        r.Reaction_Time = 0;
        r.InsertData();
        return r;
    }

    LoginActivity login(String account) throws Exception {
        LoginActivity login = Host.open(LoginActivity.class, null);
        WebView web = login.findViewById(R.id.web);
        // The login form must be loaded before it is submitted; once the answer is handled the web
        // view hides, and the app moves on to BluetoothActivity within 6 s.
        assertTrue(Host.load(web).contains("<form"));
        Host.submit(web, "account=" + account + "&password=pw");
        assertEquals(View.INVISIBLE, web.getVisibility());
        Host.await(BluetoothActivity.class, 6000);
        return login;
    }

    /** Job 1: the stand-in reports the newest version: its toast, the day stored, then the login page. */
    @Test
    public void startIsNewest() {
        Host.open(LogoActivity.class, null);
        Host.await(LoginActivity.class, 8000);
        assertEquals(app.getString(R.string.msgIsNews), ShadowToast.getTextOfLatestToast());
        // The date of the check stored is today's date from Variable.GatDate.
        assertEquals(Variable.GatDate(), Config.getInstance(app).getLastCheckVersion());
    }

    /** Job 1: with the stand-in down the check fails: its toast, nothing stored, and the start goes on. */
    @Test
    public void startNoNetworkOrFail() throws Exception {
        // The server is restarted in finally so later tests find it running even if the wait
        // fails.
        Server.stop();
        try {
            Host.open(LogoActivity.class, null);
            Host.await(LoginActivity.class, 8000);
        } finally {
            Host.start();
        }
        assertEquals(app.getString(R.string.msgCanNotCheck), ShadowToast.getTextOfLatestToast());
        // A failed check leaves the last-check date empty.
        assertEquals("", Config.getInstance(app).getLastCheckVersion());
    }

    /** A newer app version, an installer and no store app: the update dialog. */
    private AlertDialog needUpdate() throws Exception {
        // Registers an activity that handles APK views so the install intent resolves; with
        // checkActivities(true) unresolved starts fail, so no store app is found.
        ComponentName installer = new ComponentName("installer", "installer.Install");
        IntentFilter apk = new IntentFilter(Intent.ACTION_VIEW);
        apk.addCategory(Intent.CATEGORY_DEFAULT);
        apk.addDataType("application/vnd.android.package-archive");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, apk);
        shadowOf(app).checkActivities(true);
        // The property makes a newer version code reported; clearing it in finally keeps later
        // tests on the default.
        System.setProperty("stubs.app_version_code", "99");
        try {
            Host.open(LogoActivity.class, null);
            Host.pump(3000);
        } finally {
            System.clearProperty("stubs.app_version_code");
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Job 1: a newer app version: the update dialog; with no store app the APK is downloaded and installed. */
    @Test
    public void startNeedUpdate() throws Exception {
        AlertDialog dialog = needUpdate();
        assertEquals(app.getString(R.string.please_update_your_app), shadowOf(dialog).getMessage().toString());
        // The update dialog cannot be dismissed without choosing a button.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits for an intent without a component, the implicit install view, rather than an
        // explicit activity start.
        until(() -> shadowOf(app).peekNextStartedActivity() != null
                && shadowOf(app).peekNextStartedActivity().getComponent() == null, 5000);
        Intent install = shadowOf(app).getNextStartedActivity();
        File file = new File(Environment.getExternalStorageDirectory(), "soda/soda.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(file.getPath(), install.getData().getPath());
        // The downloaded file holds the server's body apk, and the logo screen stays current.
        assertEquals("apk", new String(Files.readAllBytes(file.toPath())));
        assertTrue(Host.screen() instanceof LogoActivity);
    }

    /** Job 1: the APK download fails (the server gone): no installer is started. */
    @Test
    public void updateDownloadFails() throws Exception {
        AlertDialog dialog = needUpdate();
        // The server stops only after the dialog is shown, so the version check succeeds and just
        // the download fails.
        Server.stop();
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            until(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000); // the download's progress
        } finally {
            Host.start();
        }
        // The wait ends once the progress dialog closes, and no installer intent was started.
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }

    /** Job 2: another app hands over its account, member and daily course: stored, member fetched, no login. */
    @Test
    public void handOffFromAnotherApp() throws Exception {
        // The handed-over member exists on the server, while the tables hold a different account
        // and member, so the hand-off must replace them.
        post("edit_member", "{\"account\":\"hand\",\"member_code\":\"hand1\",\"name\":\"" + enc("Ann").trim()
                + "\",\"sex\":0,\"birthday\":\"1950-1-2\",\"height\":\"160\",\"weight\":\"50\"}");
        stored(enc("before"));
        member("9", enc("before1"), enc("Old"), "").close();
        Intent intent = new Intent(app, LogoActivity.class);
        // The data extra carries the encrypted account and member code plus a one-item daily
        // course; the url extra is empty.
        intent.putExtra("data", "{\"account\":\"" + enc("hand").trim() + "\",\"memberCode\":\"" + enc("hand1").trim()
                + "\",\"data\":[{\"trainingType\":\"reaction\",\"weeksNumber\":1,\"trainingTime\":2,\"difficulty\":1,\"isFinished\":0}]}");
        intent.putExtra("url", "");
        Host.open(LogoActivity.class, intent);
        Host.await(BluetoothActivity.class, 8000);
        SystemDB system = new SystemDB(app);
        assertEquals("hand", ApiEncrypt.decryptData(system.account));
        UserDB user = new UserDB(app);
        // The old member is gone and the new one was fetched from the server by its code, with its
        // decrypted name.
        assertFalse(user.SelectFromData("Member_Code", enc("before1")));
        assertTrue(user.SelectFromData("Member_Code", enc("hand1")));
        assertEquals("Ann", user.getUserName());
        // The course arms the daily task, whose URL ends with the plain member code.
        assertEquals(Variable.DailyCourse.Course, Variable.getDailyTask());
        assertTrue(Parameter.IsOpenDailyTask());
        assertTrue(Parameter.getUrlDaily().endsWith("/member_daily_task/hand1"));
    }

    /** Job 3: login on the stand-in's page: SYSTEM, USER and Serial rows, then BluetoothActivity. */
    @Test
    public void communityLogin() throws Exception {
        // Two members for the club account with sex 0 and 1; the assertions below expect 0 stored
        // as 女 and 1 as 男.
        for (int i = 1; i <= 2; i++)
            post("edit_member", "{\"account\":\"club\",\"member_code\":\"club" + i + "\",\"name\":\"" + enc("M" + i).trim()
                    + "\",\"sex\":" + (i - 1) + ",\"birthday\":\"1950-03-04\",\"height\":\"170\",\"weight\":\"60\"}");
        login("club");
        SystemDB system = new SystemDB(app);
        assertEquals("club", ApiEncrypt.decryptData(system.account));
        assertEquals("club", ApiEncrypt.decryptData(system.community_name));
        UserDB user = new UserDB(app);
        assertEquals(2, user.SelectAllUser().size());
        assertTrue(user.SelectFromData("Member_Code", enc("club1")));
        assertEquals("M1", user.getUserName());
        assertEquals("女", user.User_Gender);
        assertTrue(user.SelectFromData("Member_Code", enc("club2")));
        assertEquals("男", user.User_Gender);
        // After this login the Serial index for the account is 2.
        assertEquals(2, new SerialDB(app).getSerialID(system.account));
    }

    /** Job 3: an account with no members: after the board connects, MainActivity opens the add-member dialog. */
    @Test
    public void loginWithNoMembersAsksForOne() throws Exception {
        login("empty");
        BluetoothActivity bt = (BluetoothActivity) Host.screen();
        Host.pump(500);
        ((FancyCoverFlow) bt.findViewById(R.id.BlueGallery)).performItemClick(null, 0, 0);
        Host.await(MainActivity.class, 2000);
        Host.pump(500);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.nameEdit));
        // Closes the board connection so it does not carry into later tests.
        Variable.im_Service.closeBluetooth();
    }

    /** Job 4: the guide's four panels, each Next shown after its voice, then BluetoothActivity. */
    @Test
    public void firstGuide() {
        FirstGuideActivity guide = Host.open(FirstGuideActivity.class, null);
        int[] panels = {R.id.guide1_layout, R.id.guide2, R.id.guide3, R.id.guide4};
        int[] next = {R.id.btnNext1, R.id.btnNext2, R.id.btnNext3, R.id.btnNext4};
        // Each panel's Next button is expected visible only after a 3 s pump, when its voice has
        // played.
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, guide.findViewById(panels[i]).getVisibility());
            Host.pump(3000);
            assertEquals(View.VISIBLE, guide.findViewById(next[i]).getVisibility());
            guide.findViewById(next[i]).performClick();
        }
        Host.await(BluetoothActivity.class, 1000);
    }

    /** Job 4: the guide left while its first Next waits: the reminder goes with it. */
    @Test
    public void firstGuideLeftWhileNextWaits() {
        FirstGuideActivity guide = Host.open(FirstGuideActivity.class, null);
        Host.pump(3000);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btnNext1).getVisibility());
        guide.finish();
        Host.pump(100);
        // Finishing the guide must remove the pending tip callback, so it never runs for a
        // finished activity.
        assertFalse(guide.tipHandler.hasCallbacks(guide.tipRunnable));
    }

    /** Job 33: pending rows go up when the app starts; a new install logging in gets them back. */
    @Test
    public void cloudSync() throws Exception {
        // A stored account with one member and one unuploaded record; starting the app must upload
        // both, leaving no pending rows, and set a sync timestamp.
        stored(enc("sync"));
        member("1", enc("sync1"), enc("Dan"), enc("sync"));
        record(enc("sync1"));
        Host.open(LogoActivity.class, null);
        Host.await(BluetoothActivity.class, 8000);
        until(() -> Variable.UserDB.SelectUPdateUser().isEmpty() && Variable.RecordDB.SelectUPdateUser().isEmpty(), 3000);
        assertTrue(Variable.NowSystem.set_timestamps > 0);

        // Clearing both tables and the account makes the next login act as a new install, which
        // must download the record, marked uploaded, and the member back.
        Variable.UserDB.cleanTable();
        Variable.RecordDB.cleanTable();
        Variable.NowSystem.account = "";
        Variable.NowSystem.Save();
        login("sync");
        until(() -> new RecordDB(app).SelectExist(enc("sync1"), "2024-05-06 10:00:00", 1), 3000);
        RecordDB r = new RecordDB(app);
        r.SelectByTraining_Date("2024-05-06 10:00:00");
        assertEquals(66, r.Score);
        assertEquals("true", r.UpLoad);
        UserDB u = new UserDB(app);
        assertTrue(u.SelectFromData("Member_Code", enc("sync1")));
        assertEquals("Dan", u.getUserName());
        assertEquals("男", u.User_Gender);
        assertEquals("180", u.HEIGHT);
    }

    /** Job 34: plain USER and RECORD rows come back encrypted, the Serial index set, then BluetoothActivity. */
    @Test
    public void databaseFieldUpdate() throws Exception {
        // Rows are written with a plain member code, name and community; after DatabaseFieldUpdate
        // they are found only by the encrypted code, with the same values read back.
        stored(enc("old"));
        member("1", "old3", "Olga", "Town");
        record("old3");
        Host.open(DatabaseFieldUpdate.class, null);
        Host.await(BluetoothActivity.class, 5000);
        UserDB u = new UserDB(app);
        assertTrue(u.SelectFromData("Member_Code", enc("old3")));
        assertEquals("Olga", u.getUserName());
        assertEquals("Town", u.getUser_Community());
        assertEquals("180", u.HEIGHT);
        assertEquals("75", u.WEIGHT);
        assertTrue(new RecordDB(app).SelectExist(enc("old3"), "2024-05-06 10:00:00", 1));
        // The Serial index for the account becomes 3, and the stored SQL update value becomes 1.
        assertEquals(3, new SerialDB(app).getSerialID(enc("old")));
        assertEquals(1, Config.getInstance(app).getDefault_SQL_Update_Val());
    }

    /** A start with an account stored: no login; once the board connects, the community's last member is current. */
    @Test
    public void restartSelectsLastMember() {
        stored(enc("home"));
        // community_name matches the members' community, so both belong to it; Ben, inserted last,
        // is expected as current.
        Variable.NowSystem.community_name = enc("home");
        Variable.NowSystem.Save();
        member("1", enc("home1"), enc("Ann"), enc("home"));
        member("2", enc("home2"), enc("Ben"), enc("home"));
        Host.open(LogoActivity.class, null);
        BluetoothActivity bt = Host.await(BluetoothActivity.class, 8000);
        Host.pump(500);
        ((FancyCoverFlow) bt.findViewById(R.id.BlueGallery)).performItemClick(null, 0, 0);
        MainActivity main = Host.await(MainActivity.class, 2000);
        assertTrue(((TextView) main.findViewById(R.id.UserText)).getText().toString().endsWith("Ben"));
        // a daily game left paused keeps its member when the board connects again
        Variable.UserDB.SelectByMember(enc("home1"));
        Variable.setDailyTask(Variable.DailyCourse.PauseGame);
        // With a paused daily game, GoMain keeps Ann current instead of switching to the
        // community's last member.
        bt.GoMain();
        assertEquals("Ann", Variable.UserDB.getUserName());
        // The daily state and board connection are reset because they are statics and a live
        // service.
        Variable.setDailyTask(Variable.DailyCourse.None);
        Variable.im_Service.closeBluetooth();
    }

    /** A LogoActivity left for another app does not stop the version check of a later start (logout). */
    @Test
    public void secondStartChecksVersionAgain() {
        Host.open(LogoActivity.class, null);
        // The first LogoActivity is sent to the background rather than finished; the later start
        // with Logout must still run the version check and reach the login page.
        Host.away();
        Host.await(LoginActivity.class, 8000);
        Host.open(LogoActivity.class, new Intent(app, LogoActivity.class).putExtra("Logout", true));
        Host.await(LoginActivity.class, 8000);
    }

    /** Job 1: the logo left before the version reply: the late reply opens nothing. */
    @Test
    public void logoLeftBeforeTheVersionReply() {
        LogoActivity logo = Host.open(LogoActivity.class, null);
        logo.finish();
        // Once the logo is finished, the pump ends with no current screen and no permission was
        // requested, so the late version reply opened nothing.
        assertEquals(null, Host.pump(4000));
        assertNull(shadowOf(logo).getLastRequestedPermission());
    }

    /** The update refused (an API-version update): the app ends. */
    @Test
    public void updateRefusedEndsTheApp() {
        // An API version of 9 brings up the API-version update dialog; refusing it with the
        // negative button ends the app, leaving no screen current.
        System.setProperty("stubs.api_version", "9");
        try {
            Host.open(LogoActivity.class, null);
            Host.pump(3000);
        } finally {
            System.clearProperty("stubs.api_version");
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(null, Host.pump(500));
    }

    /** A login answer that does not parse: no account, the error flags set, on to BluetoothActivity. */
    @Test
    public void unreadableLoginAnswer() {
        LoginActivity login = Host.open(LoginActivity.class, null);
        // A login callback whose data is not JSON.
        Host.follow(login.findViewById(R.id.web), "com.dalrito://?data=oops");
        Host.await(BluetoothActivity.class, 1000);
        assertTrue(Variable.IsNoLogin && Variable.IsPushError);
        assertEquals("", Variable.NowSystem.account);
    }
}
