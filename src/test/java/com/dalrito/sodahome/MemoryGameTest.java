/*
 * Plays the Memory game (`start(3)`) by reading the board's lights. A single red among 15 'F'
 * lights adds one key to the shown sequence. When all 16 keys go dark, the sequence is pressed
 * back: every key but the last is pressed until it lights '2', and the last goes through `answer`.
 * The saved record's level and score are then checked against the count of right answers.
 */
package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import com.dalrito.library.Variable;
import com.soda40.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.Board;
import stubs.Host;

/** Job 18 in its own JVM, as each game: the app keeps the current member in statics. */
@RunWith(RobolectricTestRunner.class)
public class MemoryGameTest extends TrainingBase {
    /** Job 18: Memory; the sequence shown is pressed back in order, a wrong first key is an X. */
    @Test
    public void memoryPlayedToTheEnd() throws Exception {
        start(3);
        List<Integer> seq = new ArrayList<>();
        int right = 0, wrong = 0;
        while (Host.screen() == game) {
            List<Integer> red = lit('1');
            // The sequence length grows by one every three right answers, up to 10. For example,
            // right = 4 gives level 2.
            int level = Math.min(10, 1 + right / 3);
            // A repeated read of the same lit key is skipped, so each shown key is recorded only
            // once.
            if (red.size() == 1 && lit('F').size() == 15 && seq.size() < level && !red.equals(seq.subList(Math.max(0, seq.size() - 1), seq.size()))) {
                seq.add(red.get(0));
            } else if (seq.size() == level && lit('0').size() == 16) {
                // The first level-2 round is answered with a wrong key, so the X path is exercised
                // exactly once.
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
        HashMap<String, Object> r = results("3", right);
        assertEquals("" + Math.min(10, 1 + right / 3), r.get("Training_Level"));
        // For example, 6 right answers give level 3 and a score of 600 / 13 = 46.
        assertEquals("" + Math.min(100, right * 100 / 13), r.get("Score"));
        checkSaved(r, "memory");
    }

    /** A wrong key for the last device of the sequence gets the X without the right key's sound. */
    @Test
    public void wrongLastKeyGetsNoRightSound() throws Exception {
        start(3);
        until(() -> lit('1').size() == 1 && lit('F').size() == 15, 20000);
        List<Integer> seq = lit('1');
        until(() -> lit('0').size() == 16, 10000);
        // The SoundPool is read by reflection from `Variable.sound` so the test can check which
        // sounds played after the wrong key.
        ShadowSoundPool sounds = shadowOf((SoundPool) ReflectionHelpers.getField(Variable.sound, "soundPool"));
        sounds.clearPlayed();
        answer(lit('1'), other(seq));
        assertEquals("0/1", text(R.id.answerText));
        assertFalse(sounds.wasResourcePlayed(R.raw.press));
    }
}
