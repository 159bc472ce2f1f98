/*
 * Setup and helpers shared by the training tests. setUp puts the app in community mode for the
 * SODA machine, stores a serial row for an encrypted account, connects the board from
 * BluetoothActivity and adds the member "Ann" on MainActivity. Tests then go through menu() and
 * start() to a GameActivity, which is kept in game. answer, playAll and playReds press the buttons
 * that Board.lights shows as '1' until the screen leaves game, and results and checkSaved read the
 * single RECORD row, the server's daily report, the CSV file and the results screen. tearDown ends
 * a running game before closing Bluetooth.
 */
package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.api.ApiConstant;
import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.ModuleClass;
import com.dalrito.library.Parameter;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.SerialDB;
import com.dalrito.sql.UserDB;
import com.soda40.R;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.Board;
import stubs.Host;

/** What the training tests share: a member on the main screen with the board connected, and the player's moves. */
abstract class TrainingBase {
    final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Set by start(); the play loops compare Host.screen() with it, so start() must run before
     * them.
     */
    GameActivity game;

    /** The board connected as in BluetoothTest, community mode as LogoActivity sets it, a member added on the main screen. */
    @Before
    public void setUp() throws Exception {
        Host.start();
        // Clears parameters, page type, daily task and the module flag that earlier tests may have
        // left in their static state.
        Parameter.clear();
        Variable.webPageType = Variable.WebPageType.NotWeb;
        Variable.setDailyTask(Variable.DailyCourse.None);
        ModuleClass.isAllExist = false;
        BluetoothActivity b = Host.open(BluetoothActivity.class, null);
        Global.IsCommunity = true;
        Global.MachineType = Global.MachineSODA;
        // The account is stored encrypted, and the same value goes into the SerialDB row inserted
        // below for the current API type.
        Variable.NowSystem.account = ApiEncrypt.encryptData("acct");
        Variable.NowSystem.community_name = ApiEncrypt.encryptData("Club");
        SerialDB serial = new SerialDB(ctx);
        serial.account = Variable.NowSystem.account;
        serial.is_test_website = ApiConstant.getNowAPIType();
        serial.InsertData();
        Host.pump(500);
        ((FancyCoverFlow) b.findViewById(R.id.BlueGallery)).performItemClick(null, 0, 0);
        MainScreenTest.addMember(Host.await(MainActivity.class, 1000), "Ann");
        Host.pump(200);
    }

    @After
    public void tearDown() {
        // A game still on screen is stopped before the Bluetooth link closes.
        if (Host.screen() instanceof GameActivity) ((GameActivity) Host.screen()).TimeOut();
        Variable.im_Service.closeBluetooth();
    }

    static void until(BooleanSupplier done, long ms) throws InterruptedException {
        // The condition is checked first, so one that already holds returns without pumping.
        // Otherwise each round checks the deadline, pumps 40 ms and sleeps 3 ms; passing the
        // deadline throws AssertionError.
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); Thread.sleep(3)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Host.pump(40);
        }
    }

    /**
     * Reads the view from whichever activity is on screen now.
     */
    static String text(int id) {
        return ((TextView) Host.screen().findViewById(id)).getText().toString();
    }

    MenuActivity menu() throws Exception {
        Host.screen().findViewById(R.id.startText).performClick();
        MenuActivity m = Host.await(MenuActivity.class, 2000);
        // Waits up to 5 s for the modules flag that setUp cleared.
        until(() -> ModuleClass.isAllExist, 5000);
        return m;
    }

    /** Centres the item in the menu's cover flow and taps it. */
    GameActivity start(int item) throws Exception {
        // The item is centred and allowed to settle before the click; a click on an item that is
        // not centred leaves the menu open, as menuShowsAndStartsItems shows.
        FancyCoverFlow g = menu().findViewById(R.id.itemGallery);
        g.setSelection(item);
        Host.pump(500);
        g.performItemClick(null, item, item);
        return game = Host.await(GameActivity.class, 2000);
    }

    /** Buttons (1..16) the board lights in colour c. */
    static List<Integer> lit(char c) {
        List<Integer> l = new ArrayList<>();
        // Index i maps to button i + 1, so lights[0] == '1' puts button 1 in the list. The list is
        // in ascending order.
        for (int i = 0; i < 16; i++) if (Board.lights[i] == c) l.add(i + 1);
        return l;
    }

    static int other(List<Integer> not) {
        // Smallest positive number not in the list; for [1, 2, 4] it returns 3.
        int k = 1;
        while (not.contains(k)) k++;
        return k;
    }

    /** Presses while the board lights these reds, until the game takes the answer. */
    boolean answer(List<Integer> red, int... keys) throws Exception {
        // The answer text is captured first, and a change to it is how the game shows it took the
        // answer.
        String before = text(R.id.answerText);
        // The loop stops with false when the game screen closes or the red set changes. The lists
        // are compared in order, which lit keeps ascending. All keys are pressed every round, and
        // after 5 s without an answer the test fails.
        for (long end = System.currentTimeMillis() + 5000; Host.screen() == game && lit('1').equals(red); Host.pump(40)) {
            Board.press(keys);
            if (!text(R.id.answerText).equals(before)) return true;
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer to " + keys[0]);
        }
        return false;
    }

    void toResults() throws Exception {
        Host.await(GameResultsActivity.class, 5000);
    }

    /** The results screen and the game's one RECORD row: its item, and the right answers and the one wrong. */
    HashMap<String, Object> results(String item, int right) throws Exception {
        // A game ends on its one wrong answer, so right = 3 expects Training_Number "4" and
        // Correct_Number "3".
        toResults();
        HashMap<String, Object> r = record();
        assertEquals(item, r.get("Training_Item"));
        assertEquals("" + (right + 1), r.get("Training_Number"));
        assertEquals("" + right, r.get("Correct_Number"));
        return r;
    }

    static HashMap<String, Object> record() {
        ArrayList<HashMap<String, Object>> all = Variable.RecordDB.SelectAllRecord();
        // Exactly one row is required: the record of the game just played.
        assertEquals(1, all.size());
        return all.get(0);
    }

    UserDB user() {
        UserDB u = new UserDB(ctx);
        // Loads the UserDB row of the current member's User_ID.
        u.SelectFromData("User_ID", Variable.UserDB.User_ID);
        return u;
    }

    /** A page of the server stand-in for the member, e.g. the report of today. */
    String served(String page) {
        // Reads the whole page as UTF-8; an IOException is rethrown unchecked.
        try (InputStream in = new URL(ctx.getString(R.string.api_url) + "/spoz/login/" + page + "/acct1/en").openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** What every game leaves: the upload, the CSV and the results screen with the record's figures. */
    void checkSaved(HashMap<String, Object> r, String type) throws Exception {
        // UpLoad is stored as the string "true" once the record has been sent.
        until(() -> "true".equals(record().get("UpLoad")), 5000);
        String day = LocalDate.now().toString();
        // Today's report, with today as both dates, must hold the type followed by the record's
        // score in the next cell.
        assertTrue(served("member_daily_report/web/" + day + "/" + day).contains(type + "</td><td>" + r.get("Score")));
        // Exactly one CSV file must exist in the Club folder, and it must name the member.
        File[] csv = new File(ctx.getExternalFilesDir(null), "Android/data/com.soda40/files/CSV/Club").listFiles();
        assertEquals(1, csv.length);
        assertTrue(new String(Files.readAllBytes(csv[0].toPath()), "UTF-8").contains("Ann"));
        // Counts are shown with two digits, "3" as "03" and "4" as "/04".
        assertEquals(String.format("%02d", Integer.parseInt((String) r.get("Correct_Number"))), text(R.id.correctText));
        assertEquals(String.format("/%02d", Integer.parseInt((String) r.get("Training_Number"))), text(R.id.numberText));
        assertEquals(r.get("Score"), text(R.id.sumText));
        int level = Integer.parseInt((String) r.get("Training_Level"));
        // One indicator per two levels, rounded up: level 1 gives 1, level 3 gives 2, level 4
        // gives 2.
        assertEquals((level + 1) / 2, ((LinearLayout) Host.screen().findViewById(R.id.levelLL)).getChildCount());
    }

    static void touch(View v) {
        // Down and up share one timestamp at (1, 1), a tap with no movement.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    static View dialog(int id) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no dialog has been shown yet.
        return d == null ? null : d.findViewById(id);
    }

    /** Presses every red the board lights until the game's results screen opens. */
    void playAll() throws Exception {
        // Every lit red is pressed each round until the game screen closes.
        while (Host.screen() == game) {
            for (int k : lit('1')) Board.press(k);
            Host.pump(40);
        }
        toResults();
    }

    /** Plays single reds (Music) until the results screen; returns the right answers. */
    int playReds() throws Exception {
        int right = 0;
        while (Host.screen() == game) {
            List<Integer> red = lit('1');
            // Only rounds with exactly one red are counted, and only when the game took the press.
            if (red.size() == 1 && answer(red, red.get(0))) right++;
            Host.pump(40);
        }
        toResults();
        return right;
    }
}
