/*
 * Runs ApiConnection in Robolectric against a local stub server that listens on the port of the
 * api_url resource. Each test creates a listener, fires a request and waits for the callback.
 * await idles the main looper between polls so that callbacks posted there can run, while the
 * version check shows a worker-thread call answered before join returns. setUp resets the static
 * database handles and the community settings in Variable and Global, and gives each test a new
 * account.
 */
package com.dalrito.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.dalrito.data.BillingObjectData;
import com.dalrito.data.MemberData;
import com.dalrito.library.Config;
import com.dalrito.library.Variable;
import com.dalrito.protocol.Global;
import com.dalrito.sql.PrescriptionDB;
import com.dalrito.sql.RecordDB;
import com.dalrito.sql.SystemDB;
import com.dalrito.sql.UserDB;
import com.soda40.R;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.Server;

@RunWith(RobolectricTestRunner.class)
public class ApiConnectionTest {
    private Context ctx;
    private int port;
    private String account;

    @Before
    public void setUp() throws Exception {
        ctx = RuntimeEnvironment.getApplication();
        // Only the port of the configured URL is taken, so the app's own URL reaches the stub
        // unchanged.
        port = Uri.parse(ctx.getString(R.string.api_url)).getPort();
        Server.start(port);
        ApiConnection.init(ctx);
        Variable.PrescriptionDB = new PrescriptionDB(ctx);
        Variable.RecordDB = new RecordDB(ctx);
        Variable.RecordDBAPI = new RecordDB(ctx);
        Variable.NowSystem = new SystemDB(ctx);
        Variable.UserDB = new UserDB(ctx);
        Variable.UserDBAPI = new UserDB(ctx);
        Global.IsCommunity = true;
        Global.MachineType = Global.MachineSODA;
        // nanoTime makes the account new on every run, so the server holds no members or records
        // for it yet; emptyMemberListIsNoUser relies on this.
        account = "acct" + System.nanoTime();
        Variable.NowSystem.account = ApiEncrypt.encryptData(account);
        Variable.NowSystem.password = ApiEncrypt.encryptData("pw");
    }

    /**
     * One object serves every listener type used here. Each callback writes its own text to said,
     * so a test asserts which callback ran and with what message. The two onRequestSuccess
     * overloads are told apart by their arguments.
     */
    static class Heard implements ApiConnection.OnGetMemberListener, ApiConnection.OnGetApiVersionListener,
            ApiConnection.OnGetAppVersionListener, ApiConnection.OnGetBilling_Contract,
            ApiConnection.OnGetMemberServiceListener, ApiConnection.OnSetAiTrainingDay {
        String said;
        public void onRequestSuccess(ArrayList<MemberData> users) { said = "members " + users.size(); }
        public void onRequestSuccess() { said = "ok"; }
        public void onRequestNoUser() { said = "noUser"; }
        public void onRequestFail(String message) { said = "fail " + message; }
        public void onNetworkOrServerFailed(String message) { said = "down " + message; }
        public void needUpdate() { said = "needUpdate"; }
        public void needUpdate(String url) { said = "needUpdate " + url; }
        public void isNewest() { said = "isNewest"; }
        public void onRequestSuccess(boolean status, BillingObjectData data) { said = "contract"; }
        public void onResponse(boolean haveSubject) { said = "subject " + haveSubject; }
        public void onFailure() { said = "failure"; }
    }

    /**
     * Polls up to 500 times with 10 ms sleeps, about 5 s, idling the Robolectric main looper each
     * round so posted callbacks run; the final assert fails the test on timeout.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static String said(Heard h) throws InterruptedException {
        await(() -> h.said != null);
        return h.said;
    }

    @Test
    public void serverDownEndsInNetworkOrServerFailed() throws Exception {
        // With the stub stopped the connection fails, and ApiConnection reports that through
        // onNetworkOrServerFailed.
        Server.stop();
        try {
            Heard h = new Heard();
            ApiConnection.getMember(h);
            assertTrue(said(h), h.said.startsWith("down "));
        } finally {
            // Restarted even when the assertion fails, so the port is served again.
            Server.start(port);
        }
    }

    @Test
    public void serverErrorsEndInFailCallbacks() throws Exception {
        Heard h = new Heard();
        // The stub answers this call with HTTP 500, which arrives as a network-or-server failure,
        // not as onRequestFail.
        ApiConnection.setAiTrainingDay("soda", null, h);
        assertTrue(said(h), h.said.startsWith("down HTTP 500"));
        h = new Heard();
        ApiConnection.getBilling_Contract(account, h);
        assertTrue(said(h), h.said.startsWith("fail No subscription"));
        h = new Heard();
        // Preset to true so the assertFalse below proves that the call itself clears the flag when
        // the server reports no subject.
        Global.HaveSubject = true;
        ApiConnection.get_member_service(account, Config.getInstance(ctx), h);
        assertEquals("subject false", said(h));
        assertFalse(Global.HaveSubject);
    }

    @Test
    public void emptyMemberListIsNoUser() throws Exception {
        Heard h = new Heard();
        ApiConnection.getMember(h);
        assertEquals("noUser", said(h));
    }

    @Test
    public void membersAndRecordsRoundTrip() throws Exception {
        // The member code is the encrypted account with 1 appended; the user row and the record
        // row share it, so the record found later belongs to this member.
        String code = ApiEncrypt.encryptData(account + "1");
        UserDB u = Variable.UserDB;
        u.User_ID = "1";
        u.User_Name = ApiEncrypt.encryptData("Amy");
        u.User_Gender = "男";
        u.setUser_Community("");
        u.User_Barcode = "null";
        u.User_Birth = "1950";
        u.User_Birth_Month = "03";
        u.User_Birth_Day = "04";
        u.User_Account = Variable.NowSystem.account;
        u.User_Password = "";
        u.Member_Code = code;
        u.Ins_Upload = "false";
        // These flags make the row one that SelectUPdateUser lists as pending until the send below
        // succeeds.
        u.Upd_Upload = u.Del_Upload = "true";
        u.InsertData();
        RecordDB r = Variable.RecordDB;
        r.Member_Code = code;
        r.Training_Date = "2024-05-06 10:00:00";
        r.Training_Item = 2;
        r.Training_Level = 3;
        r.Training_Time = 120;
        r.Training_Number = 10;
        r.Correct_Number = 2;
        r.Score = 77;
        r.Correct_Level = "3,3";
        r.Correct_Time = "500,600";
        r.Integration = "level-3,question-10,correct-2";
        r.Ask_Level = r.Correct_Rate = "";
        r.UpLoad = "false";
        r.Training_Code = 123L;
        r.InsertData();

        Variable.UserDBSend();
        Variable.RecordSend();
        // The uploads finish asynchronously; the wait ends once neither table lists a pending row.
        await(() -> u.SelectUPdateUser().isEmpty() && r.SelectUPdateUser().isEmpty());

        // With the local tables emptied, the rows checked below can only have come back from the
        // server.
        u.cleanTable();
        r.cleanTable();
        ApiConnection.GetMemberAPI();
        await(() -> u.SelectFromData("Member_Code", code));
        // getUserName gives back the plain name, although User_Name was stored encrypted.
        assertEquals("Amy", u.getUserName());
        assertEquals("男", u.User_Gender);
        assertEquals("1950", u.User_Birth);
        ApiConnection.getTraingRecordAPI();
        await(() -> r.SelectExist(code, "2024-05-06 10:00:00", 2));
        r.SelectByTraining_Date("2024-05-06 10:00:00");
        assertEquals(2, r.Training_Item);
        assertEquals(120, r.Training_Time);
        assertEquals(77, r.Score);
        assertEquals("500,600", r.Correct_Time);
    }

    @Test
    public void versionCheck() throws Exception {
        Heard h = new Heard();
        // as CheckVersionIntentService: from a worker thread, answered on that thread
        Thread t = new Thread(() -> ApiConnection.getApiVersion(ctx.getString(R.string.app_version), h));
        t.start();
        // join makes the callback's write visible to this thread, so said is read without await.
        t.join();
        assertEquals("isNewest", h.said);
        // These properties make the stub report version 99 for both checks, which then answer
        // needUpdate.
        System.setProperty("stubs.api_version", "99");
        System.setProperty("stubs.app_version_code", "99");
        try {
            Heard api = new Heard(), app = new Heard();
            ApiConnection.getApiVersion(ctx.getString(R.string.app_version), api);
            assertEquals("needUpdate", said(api));
            ApiConnection.getAppVersion(1, app);
            // The update link points at the stub server itself.
            assertTrue(said(app).startsWith("needUpdate http://127.0.0.1:" + port + "/"));
        } finally {
            // Cleared in finally so later tests see the stub's default versions again.
            System.clearProperty("stubs.api_version");
            System.clearProperty("stubs.app_version_code");
        }
    }
}
