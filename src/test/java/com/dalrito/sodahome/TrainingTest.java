package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.ModuleClass;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.UserDB;
import com.soda40.R;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubs.Board;
import stubs.Host;

/** Jobs 13-19 and 23: the training menu, the prescription editor, the five games and their results. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private GameActivity game;

    /** The board connected as in BluetoothTest, a member current, community mode as LogoActivity sets it. */
    @Before
    public void setUp() throws Exception {
        Host.start();
        ModuleClass.isAllExist = false;
        BluetoothActivity b = Host.open(BluetoothActivity.class, null);
        Global.IsCommunity = true;
        Global.MachineType = Global.MachineSODA;
        Variable.NowSystem.account = ApiEncrypt.encryptData("acct");
        UserDB u = Variable.UserDB;
        u.Select();
        u.User_ID = u.GetUserID(u.getUserCommunity());
        u.User_Name = ApiEncrypt.encryptData("Ann");
        u.setUser_Community(ApiEncrypt.encryptData("Club"));
        u.Member_Code = ApiEncrypt.encryptData("acct1");
        u.InsertData();
        Host.pump(500);
        ((FancyCoverFlow) b.findViewById(R.id.BlueGallery)).performItemClick(null, 0, 0);
        Host.await(MainActivity.class, 1000);
    }

    @After
    public void tearDown() {
        if (Host.screen() instanceof GameActivity) ((GameActivity) Host.screen()).TimeOut();
        Variable.im_Service.closeBluetooth();
    }

    private static void until(BooleanSupplier done, long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean(); Thread.sleep(3)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Host.pump(40);
        }
    }

    private static String text(int id) {
        return ((TextView) Host.screen().findViewById(id)).getText().toString();
    }

    private MenuActivity menu() throws Exception {
        Host.screen().findViewById(R.id.startText).performClick();
        MenuActivity m = Host.await(MenuActivity.class, 2000);
        until(() -> ModuleClass.isAllExist, 5000);
        return m;
    }

    /** Centres the item in the menu's cover flow and taps it. */
    private GameActivity start(int item) throws Exception {
        FancyCoverFlow g = menu().findViewById(R.id.itemGallery);
        g.setSelection(item);
        Host.pump(500);
        g.performItemClick(null, item, item);
        return game = Host.await(GameActivity.class, 2000);
    }

    /** Buttons (1..16) the board lights in colour c. */
    private static List<Integer> lit(char c) {
        List<Integer> l = new ArrayList<>();
        for (int i = 0; i < 16; i++) if (Board.lights[i] == c) l.add(i + 1);
        return l;
    }

    private static int other(List<Integer> not) {
        int k = 1;
        while (not.contains(k)) k++;
        return k;
    }

    /** Presses while the board lights these reds, until the game takes the answer. */
    private boolean answer(List<Integer> red, int... keys) throws Exception {
        String before = text(R.id.answerText);
        for (long end = System.currentTimeMillis() + 5000; Host.screen() == game && lit('1').equals(red); Host.pump(40)) {
            Board.press(keys);
            if (!text(R.id.answerText).equals(before)) return true;
            if (System.currentTimeMillis() > end) throw new AssertionError("no answer to " + keys[0]);
        }
        return false;
    }

    private void toResults() throws Exception {
        Host.await(GameResultsActivity.class, 5000);
    }

    private static HashMap<String, Object> record() {
        ArrayList<HashMap<String, Object>> all = Variable.RecordDB.SelectAllRecord();
        assertEquals(1, all.size());
        return all.get(0);
    }

    private UserDB user() {
        UserDB u = new UserDB(ctx);
        u.SelectFromData("User_ID", Variable.UserDB.User_ID);
        return u;
    }

    /** The server stand-in's report page of the member for today. */
    private String served() throws Exception {
        String day = LocalDate.now().toString();
        try (InputStream in = new URL(ctx.getString(R.string.api_url) + "/spoz/login/member_daily_report/web/"
                + day + "/" + day + "/acct1/en").openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    /** What every game leaves: the upload, the CSV and the results screen with the record's figures. */
    private void checkSaved(HashMap<String, Object> r, String type) throws Exception {
        until(() -> "true".equals(record().get("UpLoad")), 5000);
        assertTrue(served().contains(type + "</td><td>" + r.get("Score")));
        File[] csv = new File(ctx.getExternalFilesDir(null), "Android/data/com.soda40/files/CSV/Club").listFiles();
        assertEquals(1, csv.length);
        assertTrue(new String(Files.readAllBytes(csv[0].toPath()), "UTF-8").contains("Ann"));
        assertEquals(String.format("%02d", Integer.parseInt((String) r.get("Correct_Number"))), text(R.id.correctText));
        assertEquals(String.format("/%02d", Integer.parseInt((String) r.get("Training_Number"))), text(R.id.numberText));
        assertEquals(r.get("Score"), text(R.id.sumText));
        int level = Integer.parseInt((String) r.get("Training_Level"));
        assertEquals((level + 1) / 2, ((LinearLayout) Host.screen().findViewById(R.id.levelLL)).getChildCount());
    }

    private static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Job 13: the 8 items, a tap on a side item only centres it, info, back, a tap on the centred item starts it. */
    @Test
    public void menuShowsAndStartsItems() throws Exception {
        MenuActivity m = menu();
        FancyCoverFlow g = m.findViewById(R.id.itemGallery);
        assertEquals(8, g.getCount());
        assertEquals(m.getString(R.string.type_Prescription), text(R.id.typeText));
        assertEquals(m.getString(R.string.title_reaction), text(R.id.NameText));
        until(() -> !text(R.id.IntroductionText).isEmpty(), 2000);
        assertEquals(m.getString(R.string.reaction_Prescription_Introduction_1, 1, 7, 1), text(R.id.IntroductionText));
        m.findViewById(R.id.infoView).performClick();
        Host.await(InfoActivity.class, 1000).findViewById(R.id.backView).performClick();
        m = Host.await(MenuActivity.class, 1000);
        m.findViewById(R.id.backView).performClick();
        Host.await(MainActivity.class, 1000);
        g = menu().findViewById(R.id.itemGallery);
        g.performItemClick(null, 1, 1);
        Host.pump(500);
        assertTrue(Host.screen() instanceof MenuActivity);
        g.setSelection(1);
        Host.pump(500);
        assertEquals(g.getContext().getString(R.string.title_attention), text(R.id.NameText));
        g.performItemClick(null, 1, 1);
        game = Host.await(GameActivity.class, 1000);
        assertEquals("01:00", text(R.id.timeText));
        Host.pump(600);
        assertEquals(1, ((LinearLayout) game.findViewById(R.id.levelLL)).getChildCount());
    }

    /** Job 14: time and level kept in bounds, saved, shown by the menu and used by the game it starts. */
    @Test
    public void prescriptionEditsTimeAndLevel() throws Exception {
        Host.screen().findViewById(R.id.prescriptionText).performClick();
        PrescriptionActivity p = Host.await(PrescriptionActivity.class, 1000);
        touch(p.findViewById(R.id.minusImgTM));
        assertEquals("1", text(R.id.numberTextTM));
        touch(p.findViewById(R.id.plusImgTM));
        for (int i = 0; i < 12; i++) touch(p.findViewById(R.id.plusImgFL));
        assertEquals("2", text(R.id.numberTextTM));
        assertEquals("10", text(R.id.numberTextFL));
        for (int i = 0; i < 7; i++) touch(p.findViewById(R.id.minusImgFL));
        assertEquals("3", text(R.id.numberTextFL));
        assertEquals(2, ((LinearLayout) p.findViewById(R.id.levelLL)).getChildCount());
        Variable.PrescriptionDB.Select(0);
        assertEquals(2, Variable.PrescriptionDB.Training_Time);
        assertEquals(3, Variable.PrescriptionDB.Training_Level);
        FancyCoverFlow g = p.findViewById(R.id.itemGallery);
        g.setSelection(2);
        Host.pump(500);
        touch(p.findViewById(R.id.minusImgTM));
        assertEquals("2", text(R.id.numberTextTM));
        p.findViewById(R.id.backView).performClick();
        Host.await(MainActivity.class, 1000);
        MenuActivity m = menu();
        until(() -> !text(R.id.IntroductionText).isEmpty(), 2000);
        assertEquals(m.getString(R.string.reaction_Prescription_Introduction_1, 3, 1, 2), text(R.id.IntroductionText));
        ((FancyCoverFlow) m.findViewById(R.id.itemGallery)).performItemClick(null, 0, 0);
        game = Host.await(GameActivity.class, 1000);
        assertEquals("02:00", text(R.id.timeText));
        Host.pump(600);
        assertEquals(2, ((LinearLayout) game.findViewById(R.id.levelLL)).getChildCount());
    }

    /** Job 15: Reaction for its minute; three right raise the level, the 4th press is wrong. */
    @Test
    public void reactionPlayedToTheEnd() throws Exception {
        start(0);
        int right = 0, wrong = 0;
        while (Host.screen() == game) {
            List<Integer> red = lit('1');
            if (red.size() == 1) {
                if (right == 3 && wrong == 0) {
                    if (answer(red, other(red))) wrong++;
                } else if (answer(red, red.get(0))) right++;
            }
            Host.pump(40);
        }
        toResults();
        HashMap<String, Object> r = record();
        assertEquals("0", r.get("Training_Item"));
        assertEquals("60", r.get("Training_Time"));
        assertEquals("" + (right + 1), r.get("Training_Number"));
        assertEquals("" + right, r.get("Correct_Number"));
        assertEquals("" + Math.min(10, 1 + right / 3), r.get("Training_Level"));
        assertTrue(((String) r.get("Ask_Level")).startsWith("1,1,1,2,2,"));
        int score = Math.min(100, Math.min(right, 21) + 2 * Math.max(0, Math.min(right, 53) - 21)
                + Math.max(0, right - 53) + (right > 50 ? 2 : 0));
        assertEquals("" + score, r.get("Score"));
        UserDB u = user();
        assertEquals(score, u.User_Score);
        assertEquals(score + "-1;0-0;0-0;0-0;", u.Average_Score);
        checkSaved(r, "reaction");
        Variable.PrescriptionDB.Select(0);
        assertEquals(1, Variable.PrescriptionDB.Training_Count);
    }

    /** Plays single reds (Music) until the results screen; returns the right answers. */
    private int playReds() throws Exception {
        int right = 0;
        while (Host.screen() == game) {
            List<Integer> red = lit('1');
            if (red.size() == 1 && answer(red, red.get(0))) right++;
            Host.pump(40);
        }
        toResults();
        return right;
    }

    /** Job 16: Attention; two right raise the level, the 3rd press is a blue decoy. */
    @Test
    public void attentionPlayedToTheEnd() throws Exception {
        start(1);
        int right = 0, wrong = 0;
        while (Host.screen() == game) {
            List<Integer> red = lit('1'), blue = lit('2');
            if (!red.isEmpty() && lit('F').isEmpty() && lit('3').isEmpty()) {
                if (right == 2 && wrong == 0) {
                    if (answer(red, blue.get(0))) wrong++;
                } else {
                    for (int i = 0; i < red.size() - 1; i++) Board.press(red.get(i));
                    if (answer(red, red.get(red.size() - 1))) right++;
                }
            }
            Host.pump(40);
        }
        toResults();
        HashMap<String, Object> r = record();
        assertEquals("1", r.get("Training_Item"));
        assertEquals("" + (right + 1), r.get("Training_Number"));
        assertEquals("" + right, r.get("Correct_Number"));
        assertEquals("" + Math.min(10, 1 + right / 2), r.get("Training_Level"));
        int score = Math.min(100, 6 * Math.min(right, 10) + 5 * Math.max(0, Math.min(right, 17) - 10) + Math.max(0, right - 17));
        assertEquals("" + score, r.get("Score"));
        assertEquals("0-0;" + score + "-1;0-0;0-0;", user().Average_Score);
        checkSaved(r, "attention");
    }

    /** Job 17: Coordination; a set of topics is one answer, a wrong key drops the set. */
    @Test
    public void coordinationPlayedToTheEnd() throws Exception {
        start(2);
        int wrong = 0;
        while (Host.screen() == game) {
            List<Integer> red = lit('1');
            if (!red.isEmpty() && lit('F').isEmpty()) {
                if (wrong == 0 && text(R.id.answerText).equals("1/1")) {
                    if (answer(red, other(red))) wrong++;
                } else for (int k : red) Board.press(k);
            }
            Host.pump(40);
        }
        String[] shown = ((TextView) game.findViewById(R.id.answerText)).getText().toString().split("/");
        int right = Integer.parseInt(shown[0]);
        toResults();
        HashMap<String, Object> r = record();
        assertEquals("2", r.get("Training_Item"));
        assertEquals("120", r.get("Training_Time"));
        assertEquals("" + (right + 1), r.get("Training_Number"));
        assertEquals("" + right, r.get("Correct_Number"));
        assertEquals("" + (right <= 3 ? 1 + right : Math.min(10, 4 + (right - 3) / 2)), r.get("Training_Level"));
        assertTrue((String) r.get("Integration"), ((String) r.get("Integration")).startsWith("level-1,question-1,correct-1;level-2,question-2,correct-1;"));
        int c = (right + 1) / 2, score = 0;
        for (int i = 0; i < c; i++) score += i < 5 ? 12 : i < 7 ? 8 : i < 10 ? 6 : 2;
        assertEquals("" + Math.min(100, score), r.get("Score"));
        checkSaved(r, "coordination");
    }

    /** Job 18: Memory; the sequence shown is pressed back in order, a wrong first key is an X. */
    @Test
    public void memoryPlayedToTheEnd() throws Exception {
        start(3);
        List<Integer> seq = new ArrayList<>();
        int right = 0, wrong = 0;
        while (Host.screen() == game) {
            List<Integer> red = lit('1');
            int level = Math.min(10, 1 + right / 3);
            if (red.size() == 1 && lit('F').size() == 15 && seq.size() < level && !red.equals(seq.subList(Math.max(0, seq.size() - 1), seq.size()))) {
                seq.add(red.get(0));
            } else if (seq.size() == level && lit('0').size() == 16) {
                if (right == 3 && wrong == 0) {
                    if (answer(red, other(seq))) wrong++;
                } else {
                    for (int i = 0; i < seq.size() - 1; i++) {
                        int k = seq.get(i);
                        until(() -> {
                            Board.press(k);
                            return Board.lights[k - 1] == '2';
                        }, 5000);
                    }
                    if (answer(red, seq.get(seq.size() - 1))) right++;
                }
                seq.clear();
            }
            Host.pump(40);
        }
        toResults();
        HashMap<String, Object> r = record();
        assertEquals("3", r.get("Training_Item"));
        assertEquals("" + (right + 1), r.get("Training_Number"));
        assertEquals("" + right, r.get("Correct_Number"));
        assertEquals("" + Math.min(10, 1 + right / 3), r.get("Training_Level"));
        assertEquals("" + Math.min(100, right * 100 / 13), r.get("Score"));
        checkSaved(r, "memory");
    }

    /** Job 19: Music ends with its melody; the record counts the last note. */
    @Test
    public void musicEndsWithItsMelody() throws Exception {
        start(4);
        int right = playReds();
        String[] left = ((TextView) game.findViewById(R.id.timeText)).getText().toString().split(":");
        int second = 120 - Integer.parseInt(left[0]) * 60 - Integer.parseInt(left[1]);
        assertTrue(second < 120);
        HashMap<String, Object> r = record();
        assertEquals("4", r.get("Training_Item"));
        assertEquals("" + right, r.get("Training_Number"));
        assertEquals("" + right, r.get("Correct_Number"));
        assertEquals("" + Math.min(100, (int) ((right + 1) / (second * 1.1f) * 100)), r.get("Score"));
        assertEquals(Integer.parseInt((String) r.get("Score")), user().User_Score);
        checkSaved(r, "rhythm");
    }

    /** Job 23: the results screen after a game: the pie of the averages, the score, back to the main page. */
    @Test
    public void resultsShowTheGameAndGoBack() throws Exception {
        start(4);
        playReds();
        int score = Integer.parseInt(text(R.id.sumText));
        assertEquals("0" + ctx.getString(R.string.topic_score), text(R.id.reactionText));
        assertEquals(Host.screen().getString(R.string.title_music), text(R.id.NameText));
        assertEquals(Host.screen().getString(R.string.home_text), text(R.id.backText));
        assertTrue(score > 0);
        Host.screen().findViewById(R.id.backView).performClick();
        Host.await(MainActivity.class, 1000);
    }
}
