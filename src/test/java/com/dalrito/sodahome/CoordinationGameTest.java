/*
 * Plays the coordination game to its end against the simulated board, answering wrongly once, then
 * checks the saved results. The loop polls every 40 ms while the game screen is in front. The
 * right count is read from the answer counter afterwards, not tallied by the test.
 */
package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.soda40.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import stubs.Board;
import stubs.Host;

/** Job 17 in its own JVM, as each game: the app keeps the current member in statics. */
@RunWith(RobolectricTestRunner.class)
public class CoordinationGameTest extends TrainingBase {
    /** Job 17: Coordination; a set of topics is one answer, a wrong key drops the set. */
    @Test
    public void coordinationPlayedToTheEnd() throws Exception {
        start(2);
        int wrong = 0;
        while (Host.screen() == game) {
            List<Integer> red = lit('1');
            if (!red.isEmpty() && lit('F').isEmpty()) {
                // At counter 1/1 a key other than the reds is pressed once, so Integration shows
                // level 2 with one of two correct.
                if (wrong == 0 && text(R.id.answerText).equals("1/1")) {
                    if (answer(red, other(red))) wrong++;
                } else for (int k : red) Board.press(k);
            }
            Host.pump(40);
        }
        String[] shown = ((TextView) game.findViewById(R.id.answerText)).getText().toString().split("/");
        int right = Integer.parseInt(shown[0]);
        HashMap<String, Object> r = results("2", right);
        assertEquals("120", r.get("Training_Time"));
        // The level rises by one for each right answer up to 3, then by one for every two: 7 right
        // gives 4 + 2 = 6, capped at 10.
        assertEquals("" + (right <= 3 ? 1 + right : Math.min(10, 4 + (right - 3) / 2)), r.get("Training_Level"));
        assertTrue((String) r.get("Integration"), ((String) r.get("Integration")).startsWith("level-1,question-1,correct-1;level-2,question-2,correct-1;"));
        // The score counts sets: 9 right make 5 sets at 12 each, 60. Sets 6 and 7 add 8 each, sets
        // 8 to 10 add 6, later ones 2, capped at 100.
        int c = (right + 1) / 2, score = 0;
        for (int i = 0; i < c; i++) score += i < 5 ? 12 : i < 7 ? 8 : i < 10 ? 6 : 2;
        assertEquals("" + Math.min(100, score), r.get("Score"));
        checkSaved(r, "coordination");
    }
}
