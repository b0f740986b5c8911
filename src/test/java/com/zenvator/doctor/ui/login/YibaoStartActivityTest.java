/*
 * Drives the launch screen under Robolectric against the test server held by AppRun. The first
 * test checks three things about a first start: the update-check path is called exactly once, the
 * database file holds rows in doctor_title, and the app ends on login with its user, password,
 * login and register views. The second test stops the server before launch and still expects the
 * login screen.
 */
package com.zenvator.doctor.ui.login;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenvator.AppRun;
import com.zenvator.doctor.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class YibaoStartActivityTest {
    /**
     * The rule from AppRun.closing() wraps every test, while each test builds its own AppRun with
     * its own server.
     */
    @org.junit.Rule
    public final org.junit.rules.TestRule closing = AppRun.closing();


    /** The README's start command: the first start, printing what each screen shows. */
    @Test
    public void firstStartChecksVersionCopiesDatabaseAndOpensLogin() throws Exception {
        AppRun run = new AppRun();
        YibaoStartActivity start = run.launch();
        System.out.println(AppRun.describe(start));

        LoginActivity login = AppRun.next(LoginActivity.class);
        // The count must be exactly one, so a repeated update check would fail the test as surely
        // as a missing one.
        assertEquals(1, run.server.count("api-web/v35/version/check/update"));
        File db = start.getDatabasePath("yb_01.db");
        // The database is opened read-only, so the check cannot alter the file. A count above zero
        // shows the file carries data and not only an empty table.
        SQLiteDatabase database = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor cursor = database.rawQuery("select count(*) from doctor_title", null);
        assertTrue(cursor.moveToFirst() && cursor.getInt(0) > 0);
        cursor.close();
        database.close();
        for (int id : new int[]{R.id.et_user_code, R.id.et_pwd, R.id.btn_login, R.id.btn_register}) {
            assertNotNull(login.findViewById(id));
        }
        run.server.stop();
    }

    @Test
    public void startWithTheServerDownStillOpensLogin() throws Exception {
        AppRun run = new AppRun();
        // Because the server is stopped before launch, the update check gets no answer, and the
        // test shows the start still moves on to login.
        run.server.stop();
        run.launch();
        assertNotNull(AppRun.next(LoginActivity.class));
    }
}
