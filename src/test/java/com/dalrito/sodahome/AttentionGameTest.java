package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;

import com.dalrito.library.Variable;
import com.soda40.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import stubs.Board;
import stubs.Host;

/** Job 16 in its own JVM, as each game: the app keeps the current member in statics. */
@RunWith(RobolectricTestRunner.class)
public class AttentionGameTest extends TrainingBase {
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
        HashMap<String, Object> r = results("1", right);
        assertEquals("" + Math.min(10, 1 + right / 2), r.get("Training_Level"));
        int score = Math.min(100, 6 * Math.min(right, 10) + 5 * Math.max(0, Math.min(right, 17) - 10) + Math.max(0, right - 17));
        assertEquals("" + score, r.get("Score"));
        assertEquals("0-0;" + score + "-1;0-0;0-0;", user().Average_Score);
        checkSaved(r, "attention");
    }

    /** The hint after 3 s: a hand over each red; each red pressed takes its own hand away. */
    @Test
    public void hintHandLeavesWithItsRed() throws Exception {
        Variable.PrescriptionDB.Select(1);
        Variable.PrescriptionDB.Training_Level = 5;
        Variable.PrescriptionDB.Save();
        start(1);
        until(() -> lit('1').size() == 3, 10000);
        List<Integer> red = lit('1');
        FrameLayout hands = game.findViewById(R.id.GameFLayout);
        int none = hands.getChildCount();
        Host.pump(3500);
        assertEquals(none + 3, hands.getChildCount());
        Board.press(red.get(0));
        Host.pump(300);
        Board.press(red.get(1));
        Host.pump(300);
        assertEquals(none + 1, hands.getChildCount());
    }
}
