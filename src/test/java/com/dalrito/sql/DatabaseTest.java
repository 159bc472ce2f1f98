package com.dalrito.sql;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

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
        new PrescriptionDB(context);
        new EnhanceDB(context);
        SystemDB system = new SystemDB(context);
        SQLiteDatabase db = new DataBaseClass(context).getReadableDatabase();
        assertEquals(5, count(db, "PRESCRIPTION"));
        assertEquals(4, count(db, "ENHANCE"));
        assertEquals(1, count(db, "SYSTEM"));
        assertEquals("", system.lastMAC);
    }

    private static long count(SQLiteDatabase db, String table) {
        return android.database.DatabaseUtils.queryNumEntries(db, table);
    }
}
