package com.dalrito.sodahome;

import static com.dalrito.sodahome.TrainingBase.lit;
import static com.dalrito.sodahome.TrainingBase.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.soda40.R;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import stubs.Board;
import stubs.Host;

/** Jobs 20-22: the two-player games, the pause dialog and the detection run, played on the board stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PkPauseDetectionTest {

    /** The app as com.soda40 runs it: community mode, the board connected, a member added, the training menu open. */
    @Before
    public void setUp() throws Exception {
        Host.start();
        Global.IsCommunity = true;
        BluetoothActivity b = Host.open(BluetoothActivity.class, null);
        Variable.NowSystem.account = ApiEncrypt.encryptData("club");
        Host.pump(500);
        ((FancyCoverFlow) b.findViewById(R.id.BlueGallery)).performItemClick(null, 0, 0);
        MainActivity main = Host.await(MainActivity.class, 1000);
        MainScreenTest.addMember(main, "Ann");
        main.findViewById(R.id.startText).performClick();
        Host.await(MenuActivity.class, 1000);
        Host.pump(1000);
    }

    @After
    public void tearDown() {
        Variable.im_Service.closeBluetooth();
    }

    /** Centres the menu item and taps it. */
    static void tap(int item) {
        FancyCoverFlow g = Host.screen().findViewById(R.id.itemGallery);
        g.setSelection(item);
        Host.pump(1000);
        g.performItemClick(null, item, item);
    }

    static GameActivity last;

    /** Opens the game; waits till the board lights n buttons in colour c (n 0: no wait); cuts its clock to s seconds. */
    static GameActivity game(char c, int n, int s) throws Exception {
        for (int t = 0; t < 200 && (!(Host.screen() instanceof GameActivity) || Host.screen() == last); t++) Host.pump(100);
        GameActivity game = last = Host.await(GameActivity.class, 0);
        for (int t = 0; t < 150 && n > 0 && lit(c).size() != n; t++) Host.pump(100);
        set(game, GameActivity.class, "time", s);
        return game;
    }

    static void set(Object o, Class<?> c, String field, int v) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        f.setInt(o, v);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Job 20: red clears its four lights, the blue half fills up and the red winner screen shows the hits. */
    @Test
    public void reactionPkRedWins() throws Exception {
        tap(5);
        game('1', 4, 120);
        assertEquals(4, lit('2').size());
        List<Integer> red = lit('1');
        Board.press(red.get(0));
        Host.pump(600);
        assertEquals(3, lit('1').size());
        assertEquals(5, lit('2').size());
        for (int n : red.subList(1, 4)) {
            Board.press(n);
            Host.pump(600);
        }
        PkResult result = Host.await(PkResult.class, 2000);
        assertEquals("Red wins", text(result, R.id.winnerText));
        assertEquals("RED 4", text(result, R.id.redText));
        assertEquals("BLUE 0", text(result, R.id.blueText));
        assertEquals(0, Variable.RecordDB.SelectAllRecord().size());
        result.findViewById(R.id.backView).performClick();
        Host.await(MenuActivity.class, 1000);
    }

    /** A key report holding both buttons of a pair, the even one already out, still takes the odd one's hit. */
    @Test
    public void reactionPkPairWithOneOut() throws Exception {
        tap(5);
        game('1', 4, 120);
        if (lit('1').stream().allMatch(k -> k % 2 == 0)) { // reds on 2, 6, 10, 14 only: a blue hit lights an odd one
            Board.press(lit('2').get(0));
            Host.pump(1200);
        }
        int n = lit('1').stream().filter(k -> k % 2 == 1).findFirst().get();
        if (Board.lights[n] != '0') {
            Board.press(n + 1);
            Host.pump(1200);
        }
        Board.press(n, n + 1);
        Host.pump(1200);
        assertEquals('0', Board.lights[n - 1]);
    }

    /** The winner: blue clearing its side in Attention PK; at time-out the side that cleared more, or a draw. */
    @Test
    public void pkWinner() throws Exception {
        tap(6);
        game('2', 4, 120);
        for (int n : lit('2')) {
            Board.press(n);
            Host.pump(600);
        }
        PkResult blue = Host.await(PkResultblue.class, 2000);
        assertEquals("Blue wins", text(blue, R.id.winnerText));
        assertEquals("RED 0", text(blue, R.id.redText));
        assertEquals("BLUE 4", text(blue, R.id.blueText));
        blue.findViewById(R.id.backView).performClick();
        Host.await(MenuActivity.class, 1000);

        tap(5);
        game('1', 4, 3);
        Board.press(lit('1').get(0));
        PkResult red = until(PkResult.class, 10000);
        assertEquals("RED 1", text(red, R.id.redText));
        assertEquals("BLUE 0", text(red, R.id.blueText));
        red.findViewById(R.id.backView).performClick();
        Host.await(MenuActivity.class, 1000);

        tap(5);
        game('1', 4, 3);
        Board.press(lit('1').get(0), lit('2').get(0));
        PkResult draw = until(PkResultruler.class, 10000);
        assertEquals("Draw", text(draw, R.id.winnerText));
        assertEquals("RED 1", text(draw, R.id.redText));
        assertEquals("BLUE 1", text(draw, R.id.blueText));
    }

    /** Job 21: pause stops the clock and the lights, continue resumes them, home leaves to the main page with nothing saved. */
    @Test
    public void pauseContinueHome() throws Exception {
        tap(0);
        GameActivity game = game('1', 1, 60);
        Host.pump(1500);
        game.findViewById(R.id.pauseView).performClick();
        Dialog pause = ShadowDialog.getLatestDialog();
        String stopped = text(game, R.id.timeText);
        Host.pump(2000);
        assertEquals(stopped, text(game, R.id.timeText));
        assertEquals("0000000000000000", new String(Board.lights));
        touch(pause.findViewById(R.id.continueView));
        Host.pump(3000);
        assertTrue(text(game, R.id.timeText).compareTo(stopped) < 0);
        assertEquals(1, lit('1').size());
        game.findViewById(R.id.pauseView).performClick();
        touch(ShadowDialog.getLatestDialog().findViewById(R.id.homeView));
        Host.await(MainActivity.class, 1000);
        Host.pump(2000);
        assertEquals(MainActivity.class, Host.screen().getClass());
        assertEquals(0, Variable.RecordDB.SelectAllRecord().size());
    }

    /** Job 22: the note counts down, then Reaction, Attention, Coordination, Memory practice and Memory run in a row. */
    @Test
    public void detection() throws Exception {
        tap(7);
        Host.pump(100);
        MenuActivity menu = (MenuActivity) Host.screen();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(menu.getString(R.string.title_detection), text(note, R.id.detectTitle));
        assertTrue(secs(note) > 170);
        skip(note);
        game('1', 1, 2);
        Board.press(lit('1').get(0));
        int[] titles = {R.string.title_attention, R.string.title_coordination, R.string.title_memory};
        for (int title : titles) {
            until(GameResultsActivity.class, 20000);
            note = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(menu.getString(title), text(note, R.id.detectTitle));
            assertTrue(secs(note) > 20 && secs(note) <= 30);
            skip(note);
            game('0', 0, 1);
        }
        Host.pump(600);
        assertEquals(View.VISIBLE, last.findViewById(R.id.practiceText).getVisibility());
        game('0', 0, 1);
        assertEquals(3, Variable.RecordDB.SelectAllRecord().size());
        until(GameResultsActivity.class, 20000);
        List<String> rows = new ArrayList<>();
        for (HashMap<String, Object> r : Variable.RecordDB.SelectAllRecord())
            rows.add(r.get("Training_Item") + " " + r.get("Training_Time") + " " + r.get("Training_Level") + " " + r.get("Correct_Number"));
        assertEquals(Arrays.asList("0 120 1 1", "1 120 1 0", "2 120 5 0", "3 180 1 0"), rows);
        File csv = new File(Host.screen().getExternalFilesDir(null), "Android/data/com.soda40/files/CSV/Detect/"
                + Variable.UserDB.getUser_Community() + "/" + Variable.UserDB.User_ID + " Ann.csv");
        String detect = new String(Files.readAllBytes(csv.toPath()), "UTF-8");
        assertTrue(detect.contains("狀態,O,"));
        for (String item : new String[] {"Reaction,.*,120,1,1,1,1.0", "Attention,.*,120,1,0,0,null", "Coordination,.*,120,5,0,0,null", "Memory,.*,180,1,0,0,null"})
            assertTrue(item, Pattern.compile("檢測," + item).matcher(detect).find());
    }

    /** Plays until a screen of the type is in front. */
    static <T extends Activity> T until(Class<T> type, long ms) throws InterruptedException {
        for (long t = 0; t < ms && !type.isInstance(Host.screen()); t += 100) Host.pump(100);
        return Host.await(type, 0);
    }

    static int secs(Dialog note) {
        return Integer.parseInt(text(note, R.id.detectSec).replaceAll("\\D", ""));
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    /** Cuts the open note's countdown to its last second; its own timer then starts the next game. */
    static void skip(AlertDialog note) throws Exception {
        View v = note.findViewById(R.id.detectSec);
        while (v.getTag() == null) v = (View) v.getParent();
        Object holder = v.getTag();
        Field outer = holder.getClass().getDeclaredField("this$0");
        outer.setAccessible(true);
        Object dialog = outer.get(holder);
        set(dialog, dialog.getClass(), "countdownSec", 1);
    }
}
