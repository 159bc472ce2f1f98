/*
 * Starts a two-item daily course through LogoActivity, passing the account, the member code and
 * the task list, then plays both games. Between the two games it checks the course screen, the
 * prompt and the go-next dialog. At the end it checks the finish dialog and that the server stub
 * received both items as done.
 */
package com.dalrito.sodahome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.library.Variable;
import com.soda40.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubs.Host;

/** Job 23 in a daily course (its own JVM: the hand-off leaves state behind for the other games). */
@RunWith(RobolectricTestRunner.class)
public class DailyCourseTest extends TrainingBase {
    @Test
    public void dailyCourseGoesOnToTheFinish() throws Exception {
        // Persists the current system record before the screen in front is closed.
        Variable.NowSystem.Save();
        Host.screen().finish();
        Host.pump(100);
        // Left open at trainingType: each list entry appends its type and the closing brace.
        String item = "{\"weeksNumber\":1,\"trainingTime\":1,\"difficulty\":1,\"isFinished\":0,\"trainingType\":";
        Host.open(LogoActivity.class, new Intent(ctx, LogoActivity.class).putExtra("url", "").putExtra("data", new JSONObject()
                .put("account", Variable.NowSystem.account).put("memberCode", ApiEncrypt.encryptData("acct1").trim())
                .put("data", new JSONArray("[" + item + "\"reaction\"}," + item + "\"coordination\"}]")).toString()));
        game = Host.await(GameActivity.class, 15000);
        // Item 0 is the reaction game, the first entry in the list.
        assertEquals(0, Variable.nowItem);
        playAll();
        assertEquals(View.VISIBLE, Host.screen().findViewById(R.id.courseFL).getVisibility());
        assertEquals(ctx.getString(R.string.daily_text), text(R.id.backText));
        until(() -> text(R.id.txtPrompt).equals(ctx.getString(R.string.Daily_Dialog, 9)), 3000);
        // The go-next dialog may take up to 15 s to appear.
        until(() -> dialog(R.id.dialog_goNext) != null, 15000);
        dialog(R.id.dialog_goNext).performClick();
        game = Host.await(GameActivity.class, 2000);
        assertEquals(2, Variable.nowItem);
        playAll();
        assertEquals(ctx.getString(R.string.FinishApp), ((TextView) dialog(R.id.text)).getText().toString());
        // The completion reports reach the stub asynchronously, so the coordination report is
        // awaited before both are checked.
        until(() -> served("member_daily_task").contains("coordination done"), 3000);
        assertTrue(served("member_daily_task").contains("reaction done"));
    }
}
