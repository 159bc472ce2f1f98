package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.LinearLayout;

import com.dalrito.library.Variable;
import com.soda40.R;

import at.technikum.mti.fancycoverflow.FancyCoverFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

/** Jobs 13, 14 and 23: the training menu, the prescription editor and the results screen after a game. */
@RunWith(RobolectricTestRunner.class)
public class TrainingTest extends TrainingBase {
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
