/*
 * Robolectric tests for adding, selecting, editing, deleting and syncing members, driven through
 * the main screen and the user list. Each test starts from `Host.start()` and builds its members
 * through `MainScreenTest` helpers such as `addMember`, `main` and `online`. It then checks the
 * outcome three ways: toasts, the local USER and record tables read through `Variable` statics,
 * and the server copy from `serverMembers()`. The `list()` and `row()` helpers open the user list
 * and press a button on one of its rows, and later steps reuse the dialogs and screens they
 * return.
 */
package com.dalrito.sodahome;

import static com.dalrito.sodahome.MainScreenTest.ACCOUNT;
import static com.dalrito.sodahome.MainScreenTest.PASSWORD;
import static com.dalrito.sodahome.MainScreenTest.addMember;
import static com.dalrito.sodahome.MainScreenTest.answer;
import static com.dalrito.sodahome.MainScreenTest.click;
import static com.dalrito.sodahome.MainScreenTest.main;
import static com.dalrito.sodahome.MainScreenTest.online;
import static com.dalrito.sodahome.MainScreenTest.serverMembers;
import static com.dalrito.sodahome.MainScreenTest.text;
import static com.dalrito.sodahome.MainScreenTest.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrito.api.ApiEncrypt;
import com.dalrito.data.MemberData;
import com.dalrito.library.Variable;
import com.dalrito.sql.SerialDB;
import com.soda40.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubs.Host;

/** Jobs 7 and 8: adding members from the main screen, the user list. */
@RunWith(RobolectricTestRunner.class)
public class MembersTest {

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        // `Variable.im_Service` is static, so its Bluetooth link is closed after every test
        // instead of carrying over into the next one.
        Variable.im_Service.closeBluetooth();
    }

    /**
     * Decrypts `User_Name` from every USER row in the order `SelectAllUser` returns them, so tests
     * can compare plain names such as `List.of("Amy", "Ben")`.
     */
    private static List<String> names() {
        List<String> out = new ArrayList<>();
        for (HashMap<String, Object> row : Variable.UserDB.SelectAllUser())
            out.add(ApiEncrypt.decryptData(row.get("User_Name").toString()));
        return out;
    }

    /**
     * Clicks the user selector on whatever screen is in front and waits up to 2000 ms for the list
     * screen, so the caller must have `MainActivity` showing.
     */
    private static ApSearchActivity list() {
        Host.screen().findViewById(R.id.selectuserText).performClick();
        return Host.await(ApSearchActivity.class, 2000);
    }

    private static AlertDialog row(ApSearchActivity a, int position, int button) {
        ListView lv = a.findViewById(R.id.lv);
        // `getView` with a null convert view inflates a fresh row for that position, and its
        // button is clicked directly rather than through the list's laid-out children.
        lv.getAdapter().getView(position, null, lv).findViewById(button).performClick();
        // The short pump lets the click's dialog appear. The latest dialog is returned, so the
        // caller depends on this click having opened one.
        Host.pump(100);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Job 7: an empty (the dialog stays to take the name) or repeated name is refused; two members get USER rows, the next indexes and codes, and reach the server. */
    @Test
    public void addMembers() {
        MainActivity m = main();
        // An empty name must raise the edit-name toast while the same dialog stays open, and that
        // dialog is then reused to enter "Amy".
        AlertDialog d = addMember(m, "");
        assertEquals(m.getString(R.string.msg_editname), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.nameEdit)).setText("Amy");
        d.findViewById(R.id.btnEnter).performClick();
        assertEquals(m.getString(R.string.msg_addusersuccess), ShadowToast.getTextOfLatestToast());
        d = addMember(m, "Amy");
        assertEquals(m.getString(R.string.msg_editname_same), ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());
        // The refused duplicate leaves its dialog open, so it is cancelled before "Ben" gets a
        // dialog of his own.
        d.findViewById(R.id.btnCancel).performClick();
        addMember(m, "Ben");
        assertEquals("User: Ben", text(m, R.id.UserText));
        assertEquals(List.of("Amy", "Ben"), names());
        List<String> codes = new ArrayList<>();
        for (HashMap<String, Object> row : Variable.UserDB.SelectAllUser())
            codes.add(ApiEncrypt.decryptData(row.get("Member_Code").toString()));
        // Member codes are the account followed by a running serial: Amy gets `ACCOUNT + "2"` and
        // Ben gets `ACCOUNT + "3"`.
        assertEquals(List.of(ACCOUNT + "2", ACCOUNT + "3"), codes);
        // The account's serial counter ends at 3, the last number handed out.
        assertEquals(3, new SerialDB(m).getSerialID(Variable.NowSystem.account));
        List<String> server = new ArrayList<>();
        for (MemberData md : serverMembers()) server.add(md.getmember_code());
        // The server must hold the same member codes in the same order as the local table.
        assertEquals(codes, server);
    }

    /** Job 8: select a user, edit one (an empty name refused), delete one with the password. */
    @Test
    public void userList() {
        MainActivity m = main();
        addMember(m, "Amy");
        addMember(m, "Ben");
        ApSearchActivity a = list();
        assertTrue(a.DeString("Avert") && !a.DeString("Ave"));
        ListView lv = a.findViewById(R.id.lv);
        // Clicking row 0 selects Amy and returns to `MainActivity`, whose user label must then
        // name her.
        lv.performItemClick(null, 0, 0);
        m = Host.await(MainActivity.class, 2000);
        assertEquals("User: Amy", text(m, R.id.UserText));

        a = list();
        // `row` returns the edit dialog, which stays open after the empty name is refused, so
        // "Amelia" is entered into the same dialog.
        AlertDialog d = row(a, 0, R.id.item_modify);
        ((EditText) d.findViewById(R.id.nameEdit)).setText("");
        d.findViewById(R.id.btnEnter).performClick();
        assertEquals(a.getString(R.string.msg_modifyname_fail), ShadowToast.getTextOfLatestToast());
        ((EditText) d.findViewById(R.id.nameEdit)).setText("Amelia");
        d.findViewById(R.id.btnEnter).performClick();
        assertEquals(a.getString(R.string.msg_modifyuser_success), ShadowToast.getTextOfLatestToast());
        // After a successful edit the list screen finishes. Once the pump runs, the screen now in
        // front is taken as the list for the delete steps.
        Host.pump(200);
        assertTrue(a.isFinishing());
        a = (ApSearchActivity) Host.screen();
        assertEquals(List.of("Amelia", "Ben"), names());

        // A wrong password must leave both rows; only `PASSWORD` deletes row 0 (Amelia), leaving
        // just Ben both locally and on the server.
        answer(row(a, 0, R.id.item_del), "wrong");
        assertEquals(2, names().size());
        answer(row(a, 0, R.id.item_del), PASSWORD);
        assertEquals(a.getString(R.string.msg_deluser_success), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("Ben"), names());
        List<MemberData> server = serverMembers();
        assertEquals(1, server.size());
        assertEquals("Ben", ApiEncrypt.decryptData(server.get(0).getmember_name()));
    }

    /** Job 8: an edit that leaves the gender buttons alone keeps the member's gender and account. */
    @Test
    public void editKeepsGenderAndAccount() {
        MainActivity m = main();
        AlertDialog d = click(m, R.id.newuserText);
        d.findViewById(R.id.womanRadio).performClick();
        ((EditText) d.findViewById(R.id.nameEdit)).setText("Amy");
        d.findViewById(R.id.chStatement).performClick();
        d.findViewById(R.id.btnEnter).performClick();
        // The member is edited and confirmed without touching the gender buttons, so the row must
        // still hold `msg_women` and the current account.
        row(list(), 0, R.id.item_modify).findViewById(R.id.btnEnter).performClick();
        HashMap<String, Object> amy = Variable.UserDB.SelectAllUser().get(0);
        assertEquals(List.of(m.getString(R.string.msg_women), Variable.NowSystem.account),
                List.of(amy.get("User_Gender"), amy.get("User_Account")));
    }

    /** Offline, delete shows the network dialog and keeps the row. */
    @Test
    public void deleteNeedsNetwork() {
        MainActivity m = main();
        addMember(m, "Amy");
        online(false);
        // While offline, pressing delete must open the no-network dialog instead of the password
        // prompt.
        AlertDialog d = row(list(), 0, R.id.item_del);
        assertEquals(m.getString(R.string.msg_deluser_nowifi), shadowOf(d).getMessage().toString());
        assertEquals(List.of("Amy"), names());
    }

    /** Job 8 sync: a member and a record added offline reach the server; the lock clears when the uploads are done. */
    @Test
    public void syncPendingUploads() {
        MainActivity m = main();
        // The member is added while offline, so its row is left waiting for upload.
        online(false);
        addMember(m, "Amy");
        // A training record for the same member is built field by field with `UpLoad` set to
        // "false" and inserted, giving sync a second pending row.
        Variable.RecordDB.Member_Code = Variable.UserDB.Member_Code;
        Variable.RecordDB.Training_Date = "2024-05-01 10:00:00";
        Variable.RecordDB.Training_Time = 60;
        Variable.RecordDB.Training_Number = 10;
        Variable.RecordDB.Correct_Number = 8;
        Variable.RecordDB.Correct_Time = "500,600";
        Variable.RecordDB.Correct_Level = "1,1";
        Variable.RecordDB.Ask_Level = "1,1";
        Variable.RecordDB.Integration = "level-1,question-10,correct-8;";
        Variable.RecordDB.Correct_Rate = "80.0";
        Variable.RecordDB.UpLoad = "false";
        Variable.RecordDB.Training_Code = 1L;
        Variable.RecordDB.InsertData();
        online(true);
        ApSearchActivity a = list();
        // The first press starts syncing and shows its toast.
        a.findViewById(R.id.item_synchronize).performClick();
        assertEquals("共1筆資料進行同步中", ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        // A second press during the running sync must not add any toast, because the lock is still
        // held.
        a.findViewById(R.id.item_synchronize).performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // This waits for the completion toast; after it, neither table may hold a pending row, and
        // a third press reports that there is nothing to sync.
        until(() -> "同步完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, Variable.UserDB.SelectUPdateUser().size());
        assertEquals(0, Variable.RecordDB.SelectUPdateUser().size());
        a.findViewById(R.id.item_synchronize).performClick();
        assertEquals("無資料需要同步", ShadowToast.getTextOfLatestToast());
        assertEquals("150", serverMembers().get(0).getheight());
    }
}
