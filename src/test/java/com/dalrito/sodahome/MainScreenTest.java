/*
 * Tests the main screen and the screens next to it against the simulated board and the server
 * stub. Each test builds a connected MainActivity with main(), then drives it through clicks, key
 * events and broadcasts. The helpers pump the app's clock and switch the network for both the
 * application and the front screen. They also fill the add-member and password dialogs and fetch
 * the server's members. Host.start runs before each test and the Bluetooth link is closed after
 * it, so tests share no connection. Killed-process records are cleared so that each kill check
 * sees only its own test.
 */
package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrito.api.ApiConnection;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.MemberData;
import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.soda40.R;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.Board;
import stubs.Host;

/** Jobs 6 and 9-12: the main screen, logout, settings, the introduction pages, closing the app. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * The plain credentials; main() stores them encrypted, and the logout dialog is answered with
     * PASSWORD.
     */
    static final String ACCOUNT = "center@example.com", PASSWORD = "pw1234";

    @Before
    public void setUp() throws Exception {
        Host.start();
        ShadowProcess.clearKilledProcesses();
    }

    @After
    public void tearDown() {
        Variable.im_Service.closeBluetooth();
    }

    /** A stored community account (as com.soda40 runs) and the board connected through BluetoothActivity. */
    static MainActivity main() {
        Global.IsCommunity = true;
        Global.MachineType = Global.MachineSODA;
        BluetoothActivity b = Host.open(BluetoothActivity.class, null);
        Variable.NowSystem.account = ApiEncrypt.encryptData(ACCOUNT);
        Variable.NowSystem.password = ApiEncrypt.encryptData(PASSWORD);
        Variable.NowSystem.community_name = ApiEncrypt.encryptData("Center");
        // Saved before connecting so the account is stored, not only held in memory.
        Variable.NowSystem.Save();
        // Gives the scan time to list the board before the first item is tapped.
        Host.pump(500);
        ((FancyCoverFlow) b.findViewById(R.id.BlueGallery)).performItemClick(null, 0, 0);
        return Host.await(MainActivity.class, 1000);
    }

    /** Waits up to about 5 s of real time (pump keeps the app's clock at real pace). */
    static void until(BooleanSupplier done) {
        // Up to 100 pumps of 100 ms each, checking the condition before every pump.
        for (int t = 0; t < 100 && !done.getAsBoolean(); t++) Host.pump(100);
        assertTrue(done.getAsBoolean());
    }

    /** The network for the application and the screen in front (each context has its own manager). */
    static void online(boolean on) {
        // A null NetworkInfo leaves no active network, which the app reads as offline.
        NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
        for (Context c : new Context[] {RuntimeEnvironment.getApplication(), Host.screen()})
            shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static AlertDialog click(Activity a, int id) {
        a.findViewById(id).performClick();
        Host.pump(100);
        // The dialog that the click opened is the latest one shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** MainActivity's newuserText: the name typed, the statement ticked, Enter. */
    static AlertDialog addMember(Activity main, String name) {
        // Opens the add-member dialog; the statement box is ticked before Enter.
        AlertDialog d = click(main, R.id.newuserText);
        ((EditText) d.findViewById(R.id.nameEdit)).setText(name);
        d.findViewById(R.id.chStatement).performClick();
        d.findViewById(R.id.btnEnter).performClick();
        Host.pump(100);
        return d;
    }

    /** The members the server stand-in holds, fetched as the app fetches them. */
    static List<MemberData> serverMembers() {
        List<MemberData> got = new ArrayList<>();
        // A one-element array lets the anonymous listener set the flag that the lambda below
        // reads.
        boolean[] done = {false};
        ApiConnection.getMember(new ApiConnection.OnGetMemberListener() {
            public void onRequestSuccess(ArrayList<MemberData> users) { got.addAll(users); done[0] = true; }
            public void onRequestNoUser() { done[0] = true; }
            // Failures throw an AssertionError instead of setting done, so the calling test fails
            // on the server's message.
            public void onRequestFail(String message) { throw new AssertionError(message); }
            public void onNetworkOrServerFailed(String message) { throw new AssertionError(message); }
        });
        until(() -> done[0]);
        return got;
    }

    static void answer(AlertDialog d, String password) {
        ((EditText) d.findViewById(R.id.et_password)).setText(password);
        // The positive button submits the password typed into et_password.
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.pump(100);
    }

    static void tap(View v) {
        // A down event and an up event 10 ms later at (1, 1), for views that react to touch events
        // rather than to performClick.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Job 6: version, title, user; the course button as the refused subscription makes it; a network change; each button. */
    @Test
    public void mainScreen() {
        MainActivity m = main();
        assertEquals("Training Board1.0", text(m, R.id.VersionText));
        assertEquals(m.getString(R.string.title_main), text(m, R.id.titleMain));
        addMember(m, "Amy");
        assertEquals("User: Amy", text(m, R.id.UserText));
        TextView course = m.findViewById(R.id.DailyCourseText);
        // Each connectivity broadcast makes the screen read the network again: offline disables
        // the course button, online enables it with the BuyCourse label.
        online(false);
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(() -> !course.isEnabled());
        online(true);
        m.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until(course::isEnabled);
        assertEquals(m.getString(R.string.BuyCourse), course.getText().toString());
        int[] buttons = {R.id.DailyCourseText, R.id.prescriptionText, R.id.resultsText, R.id.startText,
                R.id.selectuserText, R.id.settingsText};
        Class<?>[] screens = {BillingActivity.class, PrescriptionActivity.class, ResultsActivity.class,
                MenuActivity.class, ApSearchActivity.class, SettingsActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            // A fresh MainActivity for each button, so each started intent is checked on its own.
            m = Host.open(MainActivity.class, null);
            m.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // The target is only read from the started intent; that activity is not launched.
            assertEquals(screens[i].getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
        }
    }

    /** Job 9: logout with the password; a wrong one keeps the account; the pending member is uploaded first. */
    @Test
    public void logout() {
        MainActivity m = main();
        // Adding the member offline keeps it on the device only until the logout uploads it.
        online(false);
        addMember(m, "Amy");
        online(true);
        answer(click(m, R.id.LogoutText), "wrong");
        // A wrong password leaves both the stored account and the screen unchanged.
        assertEquals(ApiEncrypt.encryptData(ACCOUNT), Variable.NowSystem.account);
        assertTrue(Host.screen() instanceof MainActivity);
        answer(click(m, R.id.LogoutText), PASSWORD);
        LogoActivity logo = Host.await(LogoActivity.class, 1000);
        assertTrue(logo.getIntent().getBooleanExtra("Logout", false));
        assertEquals("", Variable.NowSystem.account);
        // The account is put back only so that serverMembers asks for this account's members.
        Variable.NowSystem.account = ApiEncrypt.encryptData(ACCOUNT);
        assertEquals("Amy", ApiEncrypt.decryptData(serverMembers().get(0).getmember_name()));
        // Logout resets the local user to the guest defaults, height 150 among them.
        assertEquals("guest", Variable.UserDB.User_Name);
        assertEquals("150", Variable.UserDB.HEIGHT);
    }

    /** Offline with a pending member, logout asks for the network and keeps the account. */
    @Test
    public void logoutOfflineWithPendingRows() {
        MainActivity m = main();
        online(false);
        addMember(m, "Amy");
        AlertDialog d = click(m, R.id.LogoutText);
        assertEquals(m.getString(R.string.msg_dataupload), shadowOf(d).getMessage().toString());
        assertEquals(ApiEncrypt.encryptData(ACCOUNT), Variable.NowSystem.account);
    }

    /** Job 10: language and unit saved, shown again on reopening; the voices reload. */
    @Test
    @Config(qualifiers = "zh-rTW-w800dp-h1280dp-mdpi")
    public void settings() {
        main().findViewById(R.id.settingsText).performClick();
        SettingsActivity s = Host.await(SettingsActivity.class, 2000);
        assertEquals("Mandarin", text(s, R.id.langTextFL));
        assertEquals("Metric", text(s, R.id.unitTextFL));
        // The right arrows switch the language and the unit; they respond to touch events, hence
        // tap.
        tap(s.findViewById(R.id.rightImgFL));
        tap(s.findViewById(R.id.rightImgFL2));
        s.findViewById(R.id.backView).performClick();
        MainActivity m = Host.await(MainActivity.class, 2000);
        // Leaving the settings reloads the voices, now in Taiwanese.
        assertTrue(Variable.sound.getIsTaiwanese());
        m.findViewById(R.id.settingsText).performClick();
        s = Host.await(SettingsActivity.class, 2000);
        assertEquals("Taiwanese", text(s, R.id.langTextFL));
        assertEquals("Imperial", text(s, R.id.unitTextFL));
    }

    /** Job 11: ten pages, next to the last and back one, then the menu. */
    @Test
    public void introduction() {
        InfoActivity info = Host.open(InfoActivity.class, null);
        View next = info.findViewById(R.id.nextFL);
        // Ten next clicks from the first page reach the last one, where the next arrow fades to
        // alpha 0.
        for (int i = 0; i < 10; i++) next.performClick();
        assertEquals(info.getString(R.string.Introduction_10), text(info, R.id.IntroductionText2));
        assertEquals(0f, next.getAlpha(), 0);
        // One step back shows page 9, and the next arrow returns to full alpha.
        info.findViewById(R.id.lastFL).performClick();
        assertEquals(info.getString(R.string.Introduction_9), text(info, R.id.IntroductionText));
        assertEquals(1f, next.getAlpha(), 0);
        info.findViewById(R.id.backView).performClick();
        Host.await(MenuActivity.class, 2000);
    }

    /** Job 12: Back asks and the app ends; in a new process, Home ends it. */
    @Test
    public void backAndHomeEndTheApp() throws Exception {
        MainActivity m = main();
        // Back is sent straight to onKeyDown, which asks before closing.
        m.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.IsCloseApp), shadowOf(d).getMessage().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pumped 600 ms so the close can run its course.
        Host.pump(600);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        ShadowProcess.clearKilledProcesses();
        // Restarts the host so that the second half runs as a new process.
        Host.start();
        m = main();
        // HomeWatcher maps the homekey reason to a Home press, which finishes the screen and kills
        // the process.
        m.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Host.pump(600);
        // isFinishing shows the screen was finished as well as the process killed.
        assertTrue(m.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** Job 12: the board link lost in the menu: the dialog, BluetoothActivity, which connects again. */
    @Test
    public void linkLostLeadsBackToBluetooth() {
        main();
        MenuActivity menu = Host.open(MenuActivity.class, null);
        // The button check must pass before the link is dropped, so the dialog seen next is the
        // lost-link one.
        until(() -> ModuleClass.isAllExist);
        Board.drop();
        Host.pump(500);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.AbnormalDisconnection), shadowOf(d).getTitle().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the start that the positive button posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The start is made from the application context, so it is read from the application's
        // shadow.
        assertEquals(BluetoothActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity().getComponent().getClassName());
        // BluetoothActivity connects again, and MainActivity follows.
        Host.await(MainActivity.class, 2000);
    }
}
