/*
 * Plays one reaction game through its whole minute and checks what it saves. The loop polls while
 * the game screen is current. Whenever exactly one target is lit it answers it, correctly each
 * time except for one deliberate wrong press once three right answers are counted, then advances
 * the clock 40 ms. The expected level and score are then derived from the right count and compared
 * with the results map, the member's row and the prescription's play count.
 */
package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrito.library.Variable;
import com.dalrito.sql.UserDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.List;

import stubs.Host;

/** Job 15 in its own JVM, as each game: the app keeps the current member in statics. */
@RunWith(RobolectricTestRunner.class)
public class ReactionGameTest extends TrainingBase {
    /** Job 15: Reaction for its minute; three right raise the level, the 4th press is wrong. */
    @Test
    public void reactionPlayedToTheEnd() throws Exception {
        start(0);
        int right = 0, wrong = 0;
        while (Host.screen() == game) {
            List<Integer> red = lit('1');
            if (red.size() == 1) {
                // The deliberate miss is tried only while right is 3 and no miss is counted, so at
                // most one wrong press is recorded.
                if (right == 3 && wrong == 0) {
                    if (answer(red, other(red))) wrong++;
                } else if (answer(red, red.get(0))) right++;
            }
            Host.pump(40);
        }
        HashMap<String, Object> r = results("0", right);
        assertEquals("60", r.get("Training_Time"));
        // The level rises one per three right answers and is capped at 10; for example, 30 right
        // gives 1 + 10 = 11, shown as 10.
        assertEquals("" + Math.min(10, 1 + right / 3), r.get("Training_Level"));
        assertTrue(((String) r.get("Ask_Level")).startsWith("1,1,1,2,2,"));
        // Worked example for 30 right: 21 for the first 21, plus 2 × 9 for answers 22 to 30,
        // nothing past 53, and no bonus since 30 is not above 50, which gives 39; the total is
        // capped at 100.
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
}
