/*
 * Robolectric tests for the app's SQLite layer and two data holders, run against the test
 * application context. Each test builds the database classes on that context, works through their
 * public fields and methods, then checks the outcome. Database outcomes are read back as row
 * counts through a separate DataBaseClass handle, or through the classes' own getters. The last
 * two tests need no database: one checks a parse and a Java serialization round trip, the other
 * checks which keys login saving writes to the default shared preferences.
 */
package com.dalrito.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;

import com.dalrito.LoginPreferences.LoginPreferences;
import com.dalrito.data.AppIdentifierData;
import com.dalrito.data.LoginData;
import com.dalrito.data.MemberData;
import com.dalrito.data.RecordDetailData;
import com.dalrito.library.Variable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {

    /** Start-up (MRAActivity.InitDateBase) creates the database and seeds the plan and the SYSTEM row. */
    @Test
    public void startUpCreatesAndSeedsTheDatabase() {
        Context context = RuntimeEnvironment.getApplication();
        // These two constructors are called only for their effect on the database; the objects are
        // dropped, and the row counts below are what shows they ran.
        new PrescriptionDB(context);
        new EnhanceDB(context);
        SystemDB system = new SystemDB(context);
        // A separate DataBaseClass handle reads the tables, so the counts show what was written to
        // the shared database, not what any helper object holds.
        SQLiteDatabase db = new DataBaseClass(context).getReadableDatabase();
        assertEquals(5, count(db, "PRESCRIPTION"));
        assertEquals(4, count(db, "ENHANCE"));
        assertEquals(1, count(db, "SYSTEM"));
        assertEquals("", system.lastMAC);
    }

    /** Games saved at one date: another item is stored, another member's row is kept, a repeat is merged. */
    @Test
    public void recordsOfOneDateKeepEachMemberAndItem() {
        Context context = RuntimeEnvironment.getApplication();
        RecordDB record = new RecordDB(context);
        save(record, "A", 0, "500,700");
        save(record, "A", 1, "500,700");
        save(record, "B", 0, "300,300");
        // Same member, item and date as the first save, with other times: the test expects this
        // row merged, so RECORD ends with three rows, not four.
        save(record, "A", 0, "600,800");
        SQLiteDatabase db = new DataBaseClass(context).getReadableDatabase();
        assertEquals(3, count(db, "RECORD"));
        // Member A keeps two rows because items 0 and 1 are stored apart.
        assertEquals(2, android.database.DatabaseUtils.queryNumEntries(db, "RECORD", "Member_Code='A'"));
        // The merge of A's later save must leave B's row and its own times untouched.
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "RECORD", "Member_Code='B' and Correct_Time='300,300'"));
        assertEquals(550, record.getCorrect_Time(0));
    }

    @Test
    public void appIdentifiersAreStored() {
        AppIdentifierDB apps = new AppIdentifierDB(RuntimeEnvironment.getApplication());
        AppIdentifierData app = new AppIdentifierData();
        app.setApp_name("soda");
        app.setCourse_beginning("SD");
        app.setIs_enable("1");
        app.setTimestamps(5L);
        // With one row stored at timestamp 5, the largest timestamp read back must be 5.
        assertTrue(apps.insertData(app));
        assertTrue(apps.getDesignationApp("SD").getIs_exist());
        assertEquals(5L, apps.getMaxTimestamps());
    }

    /** Member codes 9 and 12 are stored: the next number is 13. */
    @Test
    public void nextMemberCodeFollowsTheHighestNumber() {
        Context context = RuntimeEnvironment.getApplication();
        // The static Variable fields are set before UserDB is built, as the test arranges.
        Variable.PrescriptionDB = new PrescriptionDB(context);
        Variable.NowSystem = new SystemDB(context);
        UserDB user = new UserDB(context);
        user.User_ID = "1";
        user.Member_Code = "9";
        user.InsertData();
        user.User_ID = "2";
        user.Member_Code = "12";
        user.InsertData();
        // The codes are stored as text: a text comparison would take "9" over "12" and give 10, so
        // 13 shows the highest code is taken as a number.
        assertEquals(13, user.getMaxMemberCode());
    }

    /** A short answer entry ends the parsing; a member with a parsed status passes as a serializable extra. */
    @Test
    public void dataHoldersParseAndSerialize() throws Exception {
        RecordDetailData detail = new RecordDetailData();
        detail.setans_level("a-1,b-3");
        // Neither "a-1" nor "b-3" fills a slot, so the getter gives ten default "0,0;" pairs.
        assertEquals("0,0;0,0;0,0;0,0;0,0;0,0;0,0;0,0;0,0;0,0;", detail.getans_level());
        MemberData member = new MemberData();
        member.setMember_status("{\"subject\":[{\"app_name\":\"soda\",\"is_finish\":\"1\"}]}");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Java serialization round trip: writing fails if MemberData, or anything it holds after
        // the status is parsed, is not serializable.
        new ObjectOutputStream(bytes).writeObject(member);
        MemberData copy = (MemberData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(member.getMember_status(), copy.getMember_status());
    }

    @Test
    public void loginDataKeepsNoPassword() {
        Context context = RuntimeEnvironment.getApplication();
        LoginPreferences.setLoginData(context, new LoginData("a", "secret", "n", "1"));
        // Only the "password" key of the default preferences is checked; the other keys written
        // are not.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("password"));
    }

    /**
     * Fills every RecordDB field and inserts the row. Only member, item and times vary, and all
     * saves share one date, which the merge test relies on.
     */
    private static void save(RecordDB record, String member, int item, String times) {
        record.Member_Code = member;
        record.Training_Date = "2026-12-17 10:00:00";
        record.Training_Item = item;
        record.Training_Level = 1;
        record.Training_Time = 60;
        record.Training_Number = 2;
        record.Correct_Number = 2;
        record.Correct_Time = times;
        record.Score = 10;
        record.Training_Code = 1L;
        record.InsertData();
    }

    private static long count(SQLiteDatabase db, String table) {
        // queryNumEntries with no selection counts every row of the table.
        return android.database.DatabaseUtils.queryNumEntries(db, table);
    }
}
