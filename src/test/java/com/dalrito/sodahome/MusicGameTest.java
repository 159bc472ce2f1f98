package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.soda40.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

/** Job 19 in its own JVM, as each game: the app keeps the current member in statics. */
@RunWith(RobolectricTestRunner.class)
public class MusicGameTest extends TrainingBase {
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
}
