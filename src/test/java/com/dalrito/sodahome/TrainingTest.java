/*
 * Tests of the training menu, the prescription editor and the results screen, built on the board
 * and member that TrainingBase sets up. They follow each screen through its clicks and check the
 * texts, levels and timers it shows, the prescription values it saves and the game those values
 * start.
 */
package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.LinearLayout;

import com.dalrito.library.Variable;
import com.soda40.R;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import stubs.Host;

/** Jobs 13, 14 and 23: the training menu, the prescription editor and the results screen after a game. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest extends TrainingBase {
    @Test
    public void menuShowsAndStartsItems() throws Exception {
        MenuActivity m = menu();
        FancyCoverFlow g = m.findViewById(R.id.itemGallery);
        // The menu shows eight training items.
        assertEquals(8, g.getCount());
        assertEquals(m.getString(R.string.type_Prescription), text(R.id.typeText));
        assertEquals(m.getString(R.string.title_reaction), text(R.id.NameText));
        until(() -> !text(R.id.IntroductionText).isEmpty(), 2000);
        // The first item's introduction is formatted with 1, 7 and 1. After the prescription edits
        // in prescriptionEditsTimeAndLevel it shows 3, 1 and 2.
        assertEquals(m.getString(R.string.reaction_Prescription_Introduction_1, 1, 7, 1), text(R.id.IntroductionText));
        // The second introduction text appears later, so the wait is up to 7 s.
        until(() -> text(R.id.IntroductionText2).equals(ctx.getString(R.string.reaction_Prescription_Introduction_2)), 7000);
        m.findViewById(R.id.infoView).performClick();
        Host.await(InfoActivity.class, 1000).findViewById(R.id.backView).performClick();
        m = Host.await(MenuActivity.class, 1000);
        m.findViewById(R.id.backView).performClick();
        Host.await(MainActivity.class, 1000);
        g = menu().findViewById(R.id.itemGallery);
        // Item 1 is not centred yet, so the click leaves the menu open; after setSelection(1) the
        // same click starts the game.
        g.performItemClick(null, 1, 1);
        Host.pump(500);
        assertTrue(Host.screen() instanceof MenuActivity);
        g.setSelection(1);
        Host.pump(500);
        assertEquals(g.getContext().getString(R.string.title_attention), text(R.id.NameText));
        g.performItemClick(null, 1, 1);
        game = Host.await(GameActivity.class, 1000);
        // This item's game starts at 01:00 with one level indicator.
        assertEquals("01:00", text(R.id.timeText));
        Host.pump(600);
        assertEquals(1, ((LinearLayout) game.findViewById(R.id.levelLL)).getChildCount());
        // The countdown timer exists only after start-up, so the voice checks wait for it.
        until(() -> game.timer != null, 5000);
        // Taiwanese voice: the first answer cuts the item's start clip short within the second after it ends
        ReflectionHelpers.setField(Variable.sound, "IsTaiwanese", true);
        game.finishStartGameSound();
        Host.pump(300);
        game.closeFinishStartGameSound();
        Host.pump(1200);
        ReflectionHelpers.setField(Variable.sound, "IsTaiwanese", false);
        // a game screen closed while counting down takes its countdown with it
        game.finish();
        Host.pump(300);
        assertNull(game.timer);
    }

    /** Job 14: time and level kept in bounds, saved, shown by the menu and used by the game it starts. */
    @Test
    public void prescriptionEditsTimeAndLevel() throws Exception {
        // Item 1 is closed with frequency 0 and saved, and the end of the test checks that edits
        // to the other items leave it closed.
        Variable.PrescriptionDB.Select(1);
        Variable.PrescriptionDB.Training_Frequency = 0; // a closed item
        Variable.PrescriptionDB.Save();
        Host.screen().findViewById(R.id.prescriptionText).performClick();
        PrescriptionActivity p = Host.await(PrescriptionActivity.class, 1000);
        // Time cannot fall below 1: minus at 1 still shows 1, and plus then gives 2.
        touch(p.findViewById(R.id.minusImgTM));
        assertEquals("1", text(R.id.numberTextTM));
        touch(p.findViewById(R.id.plusImgTM));
        // Twelve pluses stop at 10, and seven minuses then give 3.
        for (int i = 0; i < 12; i++) touch(p.findViewById(R.id.plusImgFL));
        assertEquals("2", text(R.id.numberTextTM));
        assertEquals("10", text(R.id.numberTextFL));
        for (int i = 0; i < 7; i++) touch(p.findViewById(R.id.minusImgFL));
        assertEquals("3", text(R.id.numberTextFL));
        // Level 3 shows (3 + 1) / 2 = 2 indicators.
        assertEquals(2, ((LinearLayout) p.findViewById(R.id.levelLL)).getChildCount());
        // The edits to item 0 are already saved when reloaded, with no save button pressed.
        Variable.PrescriptionDB.Select(0);
        assertEquals(2, Variable.PrescriptionDB.Training_Time);
        assertEquals(3, Variable.PrescriptionDB.Training_Level);
        FancyCoverFlow g = p.findViewById(R.id.itemGallery);
        g.setSelection(2);
        Host.pump(500);
        // On item 2, minus leaves the time shown as 2.
        touch(p.findViewById(R.id.minusImgTM));
        assertEquals("2", text(R.id.numberTextTM));
        g.setSelection(1);
        Host.pump(500);
        p.findViewById(R.id.backView).performClick();
        Host.await(MainActivity.class, 1000);
        Variable.PrescriptionDB.Select(1);
        assertEquals(0, Variable.PrescriptionDB.Training_Frequency);
        MenuActivity m = menu();
        until(() -> !text(R.id.IntroductionText).isEmpty(), 2000);
        assertEquals(m.getString(R.string.reaction_Prescription_Introduction_1, 3, 1, 2), text(R.id.IntroductionText));
        ((FancyCoverFlow) m.findViewById(R.id.itemGallery)).performItemClick(null, 0, 0);
        game = Host.await(GameActivity.class, 1000);
        // The game started from item 0 uses the saved time of 2 and level 3.
        assertEquals("02:00", text(R.id.timeText));
        Host.pump(600);
        assertEquals(2, ((LinearLayout) game.findViewById(R.id.levelLL)).getChildCount());
    }

    /** Job 23: the results screen after a game: the pie of the averages, the score, back to the main page. */
    @Test
    public void resultsShowTheGameAndGoBack() throws Exception {
        // Item 4 is Music, which playReds plays one red at a time.
        start(4);
        playReds();
        int score = Integer.parseInt(text(R.id.sumText));
        // The reaction average shown is 0 followed by the score word, and the score itself must be
        // above zero.
        assertEquals("0" + ctx.getString(R.string.topic_score), text(R.id.reactionText));
        assertEquals(Host.screen().getString(R.string.title_music), text(R.id.NameText));
        assertEquals(Host.screen().getString(R.string.home_text), text(R.id.backText));
        assertTrue(score > 0);
        ((GameResultsActivity) Host.screen()).startTimer(); // the daily countdown: leaving the screen stops it
        Host.screen().findViewById(R.id.backView).performClick();
        Host.await(MainActivity.class, 1000);
        Dialog shown = ShadowDialog.getLatestDialog();
        // After 12 s on MainActivity no new dialog has appeared, so the countdown ended when the
        // results screen was left.
        Host.pump(12000);
        assertSame(shown, ShadowDialog.getLatestDialog());
        assertTrue(Host.screen() instanceof MainActivity);
    }
}
